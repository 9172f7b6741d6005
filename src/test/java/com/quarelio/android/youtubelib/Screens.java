/*
 * Helpers that drive and read the app's UI under Robolectric. until polls a condition while
 * running the main looper; page and loaded find a ViewPager page fragment; row builds one list
 * row; clickActionBarItem taps an action bar button. row needs a page fragment whose adapter
 * exists, which is why tests reach it through loaded or page after waiting.
 */
package com.quarelio.android.youtubelib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.quarelio.android.youtubelib.UI.fragments.PlaylistItemsFragment;

import java.util.function.BooleanSupplier;

/** Helpers that reach the app's screens as a user does. */
public final class Screens {

    private Screens() {
    }

    /** Lets the main looper and background work run until the condition holds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls in 20 ms steps for up to 15 s. The condition is checked after each idle and before
        // the deadline test, so one last check happens even once time has run out.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * FragmentPagerAdapter tags each page fragment with android:switcher:, the pager id and the
     * index, so the page is found without the adapter. The result is null until the pager has
     * created that page.
     */
    static PlaylistItemsFragment page(FragmentActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return (PlaylistItemsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + index);
    }

    /** The page's rows once it has loaded count of them. */
    static PlaylistItemsFragment loaded(FragmentActivity activity, int index, int count) throws InterruptedException {
        // count must match exactly, so the wait also times out if more rows load than expected.
        until(() -> page(activity, index) != null && page(activity, index).getListAdapter().getCount() == count);
        return page(activity, index);
    }

    /**
     * Asks the adapter for the row at position with no recycled view, so the row reflects the
     * adapter's current data.
     */
    static View row(PlaylistItemsFragment page, int position) {
        return page.getListAdapter().getView(position, null, page.getListView());
    }

    /** Clicks the action bar's own button for a menu item, as a finger would. */
    static void clickActionBarItem(Activity activity, int id) throws Exception {
        // Searches the whole decor view, since action bar buttons live outside the content view.
        View button = find(activity.getWindow().getDecorView(), id);
        if (button == null) {
            throw new AssertionError("no action bar button for " + id);
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, int id) throws Exception {
        // The menu item view is matched by simple class name and its item read with getItemData by
        // reflection, so the search works whichever action bar implementation built it.
        if (view.getClass().getSimpleName().equals("ActionMenuItemView")) {
            MenuItem item = (MenuItem) view.getClass().getMethod("getItemData").invoke(view);
            // A non-matching button ends this branch with null, so the search goes on with its
            // siblings.
            return item.getItemId() == id ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
