/*
 * Drives the screens reached from the main screen's menus and rows (favourites, one author's
 * videos and About) and checks the intents each menu item starts. Every test begins from a
 * MainActivity synced against PlaylistPageTest.CATALOGUE, so PL1 holds three videos and PL2 one.
 * Clicks go through Robolectric shadows. The intent a click starts is read back from the
 * application with getNextStartedActivity and, where a new screen is wanted, handed to
 * AndroidHost.start to build it. The same menu id picks different items on different screens, as
 * the per-screen assertions show.
 */
package com.quarelio.android.youtubelib;

import static com.quarelio.android.youtubelib.Screens.loaded;
import static com.quarelio.android.youtubelib.Screens.row;
import static com.quarelio.android.youtubelib.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.quarelio.android.youtubelib.UI.activities.AboutActivity;
import com.quarelio.android.youtubelib.UI.activities.FavoritesActivity;
import com.quarelio.android.youtubelib.UI.activities.FilterByUserActivity;
import com.quarelio.android.youtubelib.UI.activities.MainActivity;
import com.quarelio.android.youtubelib.UI.fragments.PlaylistItemsFragment;
import com.quarelio.android.youtubelib.providers.VideosContentProvider;
import com.quarelio.android.youtubelib.providers.VideosDbUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.AndroidHost;

/** The Favorites, author and About screens and the share menus. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * The application whose started-activity queue and content resolver every check reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private AndroidHost host;

    /**
     * Runs before each test, so each test starts from a freshly synced catalogue and a new host.
     */
    @Before
    public void launch() throws Exception {
        main = SyncAndStartTest.launch(PlaylistPageTest.CATALOGUE);
        host = new AndroidHost();
    }

    /**
     * Clicks menuItem on from, checks that the started intent names expected, then starts it
     * through host and returns the new activity for the caller to cast. If the click started
     * nothing, intent is null and the component lookup throws.
     */
    private Activity open(Activity from, int menuItem, Class<?> expected) throws Exception {
        shadowOf(from).clickMenuItem(menuItem);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return host.start(intent);
    }

    /**
     * Share menus start a chooser wrapping an ACTION_SEND intent; this unwraps it through
     * EXTRA_INTENT and compares the shared text.
     */
    private static void assertShares(Intent chooser, String text) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(text, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Page count of the screen's ViewPager adapter, which the tests compare with how many
     * playlists the screen should cover.
     */
    private static int pages(Activity activity) {
        return ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount();
    }

    @Test
    public void favoritesScreenShowsOnlyFavourites() throws Exception {
        // Marks row 1 of the Family page, Agricola, as favourite. The wait needs PL1 still at
        // three videos and exactly one row with videoIsFavorite=1, so the write has landed before
        // the favourites screen opens.
        row(loaded(main, 0, 3), 1).findViewById(R.id.playlistItemFavoriteButton).performClick();
        until(() -> VideosDbUtility.getVideoCount(app, "http://gdata.youtube.com/feeds/api/playlists/PL1?v=2") == 3
                && app.getContentResolver().query(VideosContentProvider.VIDEOS_URI, null, "videoIsFavorite=1", null, null).getCount() == 1);
        // On the main screen, item 22 opens FavoritesActivity.
        FragmentActivity favorites = (FragmentActivity) open(main, 22, FavoritesActivity.class);
        // Two pages for the two playlists, even though only Family has a favourite.
        assertEquals(2, pages(favorites));
        PlaylistItemsFragment family = loaded(favorites, 0, 1);
        assertEquals("Agricola", ((TextView) row(family, 0).findViewById(R.id.playlistItemTitle)).getText().toString());
        // The Strategy page has no favourite, so once built it must show the noItemFound view. The
        // null check lets the wait run past the time before the pager has made that page.
        until(() -> Screens.page(favorites, 1) != null
                && Screens.page(favorites, 1).getView().findViewById(R.id.noItemFound).getVisibility() == View.VISIBLE);

        // On the favourites screen, item 22 shares instead, and item 23 opens About.
        shadowOf(favorites).clickMenuItem(22);
        assertShares(shadowOf(app).getNextStartedActivity(), "Watching board games reviews with https://play.google.com/store/apps/details?id=app.example.boardgamesreview");
        open(favorites, 23, AboutActivity.class);
    }

    @Test
    public void authorLineOpensThatAuthorsVideosOnly() throws Exception {
        // Tapping the date line of row 0, Carcassonne by u1, opens that author's filtered screen.
        row(loaded(main, 0, 3), 0).findViewById(R.id.playlistItemDate).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FilterByUserActivity.class.getName(), intent.getComponent().getClassName());
        SherlockFragmentActivity filtered = (SherlockFragmentActivity) host.start(intent);
        // The action bar title is the author's name, looked up from user u1.
        assertEquals("Ann Jansen", filtered.getSupportActionBar().getTitle());
        // u1 has two videos in PL1 (v1 and v3) and one in PL2 (v4), so both pages appear with
        // those row counts.
        assertEquals(2, pages(filtered));
        loaded(filtered, 0, 2);
        loaded(filtered, 1, 1);

        // On this screen the ids differ from the favourites screen: 22 opens favourites, 23 shares
        // and 24 opens About.
        open(filtered, 22, FavoritesActivity.class);
        shadowOf(filtered).clickMenuItem(23);
        assertShares(shadowOf(app).getNextStartedActivity(), "Watching board games reviews with https://play.google.com/store/apps/details?id=app.example.boardgamesreview");
        open(filtered, 24, AboutActivity.class);

        // Row 1 of the main page is Agricola by u2, whose only video is in PL1. That screen
        // therefore gets a single page and a single tab in the strip.
        row(Screens.page(main, 0), 1).findViewById(R.id.playlistItemDate).performClick();
        FragmentActivity bob = (FragmentActivity) host.start(shadowOf(app).getNextStartedActivity());
        assertEquals(1, pages(bob));
        assertEquals(1, ((ViewGroup) ((ViewGroup) bob.findViewById(R.id.swipey_tabs)).getChildAt(0)).getChildCount());
    }

    @Test
    public void shareMenuOffersTheShareMessage() {
        // On the main screen, item 23 shares the app's general share message from resources.
        shadowOf(main).clickMenuItem(23);
        assertShares(shadowOf(app).getNextStartedActivity(), app.getString(R.string.generalShareMessage));
    }

    @Test
    public void aboutMenuMailsSharesAndRates() throws Exception {
        // Item 24 opens About; its items 22 to 25 each start a chooser, which the checks below
        // unwrap.
        Activity about = open(main, 24, AboutActivity.class);

        shadowOf(about).clickMenuItem(22);
        // The feedback mail body is built from the app version, the running SDK level and the
        // device model, and the mail goes to one fixed recipient.
        Intent feedback = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Version : 1.0\nAndroid SDK Version : " + Build.VERSION.SDK + "\nDevice model : " + Build.MODEL,
                feedback.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("feedback@mail.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadowOf(about).clickMenuItem(23);
        assertShares(shadowOf(app).getNextStartedActivity(), app.getString(R.string.generalShareMessage));

        shadowOf(about).clickMenuItem(24);
        Intent rate = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Item 24 wraps a view intent on the app's market page.
        assertEquals("market://details?id=com.quarelio.android.googlevideos", rate.getDataString());

        shadowOf(about).clickMenuItem(25);
        Intent suggest = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Item 25 wraps a mail whose subject is Suggestion.
        assertEquals("Suggestion", suggest.getStringExtra(Intent.EXTRA_SUBJECT));

        // The home item finishes About.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
