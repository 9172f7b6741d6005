/*
 * Before each test, installs two packages that accept plain-text ACTION_SEND and starts
 * AboutActivity. The tests then exercise ShareDialog: its list of those apps and the send intent a
 * row starts, and the row checkboxes that feature apps in a strip persisted under the
 * FEATURED_APPS preference. They also cover the Twitter, Hyves and Facebook buttons. Further tests
 * check FacebookManager's wall post fields, its logout and its need for FACEBOOK_APPID manifest
 * metadata, and BitLyHelper's link shortening against ShortenerStandIn. Facebook.posts is static
 * and is cleared before each test that reads it.
 */
package com.quarelio.android.dbase.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.quarelio.android.youtubelib.Screens.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.quarelio.android.dbase.R;
import com.quarelio.android.dbase.social.dialogs.ShareDialog;
import com.quarelio.android.dbase.social.facebook.FacebookException;
import com.quarelio.android.dbase.social.facebook.FacebookManager;
import com.quarelio.android.dbase.social.facebook.FacebookMessage;
import com.quarelio.android.dbase.social.hyves.HyvesActivity;
import com.quarelio.android.dbase.social.twitter.TwitterActivity;
import com.quarelio.android.youtubelib.UI.activities.AboutActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standins.AndroidHost;
import standins.ShortenerStandIn;

/** The share dialog, the Facebook wall post and link shortening. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void openAnActivityWithTwoTextApps() throws Exception {
        // The packages are installed before the activity starts so the dialog's app query finds
        // them.
        for (String app : new String[] { "org.example.mail", "org.example.chat" }) {
            install(app);
        }
        activity = new AndroidHost().start(new Intent(app, AboutActivity.class));
    }

    private void install(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // substring(12) drops the 12-character "org.example." prefix, giving the labels "mail" and
        // "chat" that the list test looks for.
        info.applicationInfo.nonLocalizedLabel = packageName.substring(12);
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        // A .Send activity whose filter takes ACTION_SEND, CATEGORY_DEFAULT and text/plain is what
        // makes the package manager offer the package as a text share target. The tests check for
        // the .Send suffix on started intents.
        ComponentName sender = new ComponentName(packageName, packageName + ".Send");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sender);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sender, filter);
    }

    /**
     * Sets the message before showing, then waits for the app list to become visible before any
     * test reads it.
     */
    private ShareDialog show(String message) throws Exception {
        ShareDialog dialog = ShareDialog.create(activity);
        dialog.setMessageToPost(message);
        dialog.show();
        final ListView apps = (ListView) dialog.findViewById(R.id.listViewAvailableApps);
        until(() -> apps.getVisibility() == View.VISIBLE);
        return dialog;
    }

    @Test
    public void listsTextAppsAndStartsTheChosenOneWithTheMessage() throws Exception {
        ShareDialog dialog = show("Dixit is great");
        dialog.setTitle("Share the review");
        assertEquals("Share the review", ((TextView) dialog.findViewById(R.id.socialShareDialogTitle)).getText().toString());
        ListView apps = (ListView) dialog.findViewById(R.id.listViewAvailableApps);
        // Only the two installed packages match the send filter, so the adapter holds exactly two
        // rows.
        assertEquals(2, apps.getAdapter().getCount());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) apps.getAdapter().getView(i, null, apps).findViewById(R.id.socialShareListRowTitleTextView)).getText().toString());
        }
        assertTrue(names.contains("mail") && names.contains("chat"));

        // The click starts ACTION_SEND with the message as EXTRA_TEXT at that row's Send activity.
        // Which app sits in row 1 is not assumed, only the .Send suffix.
        apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("Dixit is great", started.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(started.getComponent().getClassName().endsWith(".Send"));
    }

    @Test
    public void rowCheckboxKeepsFeaturedAppsForTheNextShowing() throws Exception {
        ShareDialog dialog = show("hi");
        ListView apps = (ListView) dialog.findViewById(R.id.listViewAvailableApps);
        LinearLayout strip = (LinearLayout) dialog.findViewById(R.id.featuredAppsLayout);
        CheckBox first = (CheckBox) apps.getAdapter().getView(0, null, apps).findViewById(R.id.socialShareListRowCheckbox);
        CheckBox second = (CheckBox) apps.getAdapter().getView(1, null, apps).findViewById(R.id.socialShareListRowCheckbox);
        first.setChecked(true);
        second.setChecked(true);
        // The counts across this test (6 with two apps featured, 5 with one, 4 with none) show the
        // strip keeps 4 fixed children plus one per featured app. The separator is shown only
        // while at least one app is featured.
        assertEquals(6, strip.getChildCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.socialShareDialogVerticalSeparator).getVisibility());
        second.setChecked(false);
        assertEquals(5, strip.getChildCount());
        // FEATURED_APPS is split on ';', and after one box is cleared a single entry remains.
        String featured = PreferenceManager.getDefaultSharedPreferences(app).getString("FEATURED_APPS", "");
        assertEquals(1, featured.split(";").length);
        dialog.dismiss();

        ShareDialog again = show("hi");
        LinearLayout newStrip = (LinearLayout) again.findViewById(R.id.featuredAppsLayout);
        // A new dialog rebuilds the strip from the stored preference. The featured app sits at
        // child 4, after the fixed children, tagged with its package name.
        assertEquals(5, newStrip.getChildCount());
        assertEquals(featured.split(";")[0], newStrip.getChildAt(4).getTag());
        // Clicking a featured entry sends the message straight to that package's Send activity.
        newStrip.getChildAt(4).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(featured.split(";")[0] + ".Send", started.getComponent().getClassName());
        assertEquals("hi", started.getStringExtra(Intent.EXTRA_TEXT));
        ListView list = (ListView) again.findViewById(R.id.listViewAvailableApps);
        CheckBox stored = null;
        // Scans for the row restored as checked, so the test does not depend on row order.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((CheckBox) row.findViewById(R.id.socialShareListRowCheckbox)).isChecked()) {
                stored = (CheckBox) row.findViewById(R.id.socialShareListRowCheckbox);
            }
        }
        stored.setChecked(false);
        // Clearing the last featured app leaves only the fixed children and hides the separator.
        assertEquals(4, newStrip.getChildCount());
        assertEquals(View.GONE, again.findViewById(R.id.socialShareDialogVerticalSeparator).getVisibility());
    }

    @Test
    public void socialButtonsStartTheirSharesWithTheMessage() throws Exception {
        ShareDialog dialog = show("Read this");
        // Each social button starts its own activity with the message as EXTRA_TEXT. The Twitter
        // button also dismisses the dialog.
        dialog.findViewById(R.id.btnTwitter).performClick();
        Intent twitter = shadowOf(app).getNextStartedActivity();
        assertEquals(TwitterActivity.class.getName(), twitter.getComponent().getClassName());
        assertEquals("Read this", twitter.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());

        ShareDialog hyves = show("Read this");
        hyves.findViewById(R.id.btnHyves).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HyvesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Read this", started.getStringExtra(Intent.EXTRA_TEXT));

        // Clearing the static list makes index 0 this test's post.
        Facebook.posts.clear();
        ShareDialog facebook = show("Read this");
        facebook.findViewById(R.id.btnFacebook).performClick();
        assertEquals("Read this", Facebook.posts.get(0).getString("description"));
        assertFalse(facebook.isShowing());
        // Clears the stored Facebook login so it does not carry into other tests.
        new FacebookManager(activity, null).clearCredentials();
    }

    @Test
    public void facebookLogsInThenPostsTheNonEmptyFieldsAndLogsOut() throws Exception {
        Facebook.posts.clear();
        // The empty and null arguments are what leave link and caption out of the post below.
        FacebookManager manager = new FacebookManager(activity, new FacebookMessage("Reviews", "", null, "Dixit is great", "http://i.ytimg.com/vi/v1/default.jpg"));
        // The app id is read from the FACEBOOK_APPID manifest metadata, as the next test shows.
        assertEquals("googlevideos-app", manager.getAppId());
        manager.saveToWall();
        Bundle post = Facebook.posts.get(0);
        assertEquals("Reviews", post.getString("name"));
        assertEquals("Dixit is great", post.getString("description"));
        assertEquals("http://i.ytimg.com/vi/v1/default.jpg", post.getString("picture"));
        assertFalse(post.containsKey("link"));
        assertFalse(post.containsKey("caption"));
        assertEquals("Posted to Facebook", ShadowToast.getTextOfLatestToast());

        // After clearCredentials, postToWall on a manager with no message adds nothing, so the
        // list still holds one post.
        manager.clearCredentials();
        new FacebookManager(activity, null).postToWall();
        assertEquals(1, Facebook.posts.size());
    }

    @Test
    public void facebookNeedsTheAppIdFromTheManifest() throws Exception {
        // Removes the metadata from the package info the shadow package manager hands out, so the
        // constructor must throw a FacebookException that names the key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("FACEBOOK_APPID");
        try {
            new FacebookManager(activity, null);
            throw new AssertionError("made a manager without an app id");
        } catch (FacebookException expected) {
            assertTrue(expected.getMessage().contains("FACEBOOK_APPID"));
        }
    }

    @Test
    public void bitLyHelperShortensEachLinkAndLeavesOtherTextAlone() throws Exception {
        ShortenerStandIn.start();
        final List<String> results = new ArrayList<String>();
        BitLyHelper.OnShortenerCompleted collect = new BitLyHelper.OnShortenerCompleted() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }
        };
        // Results are checked by index, so the three calls are expected to complete in the order
        // they were started.
        new BitLyHelper(app, collect, "See http://example.com/a and https://example.org/b?x=1 too").execute();
        new BitLyHelper(app, collect, "No links here").execute();
        new BitLyHelper(app, collect, "See http://example.net/azul, then http://example.net/x.").execute();
        until(() -> results.size() == 3);
        // Each URL, query string included, is replaced in place by the short link ShortenerStandIn
        // recorded for it, and the surrounding text is kept.
        assertEquals("See " + ShortenerStandIn.links.get("http://example.com/a") + " and "
                + ShortenerStandIn.links.get("https://example.org/b?x=1") + " too", results.get(0));
        assertTrue(results.get(0).matches("See http://bit.ly/\\w+ and http://bit.ly/\\w+ too"));
        // Text without links comes back unchanged, and nothing is shortened for it.
        assertEquals("No links here", results.get(1));
        assertNull(ShortenerStandIn.links.get("No links here"));
        // A trailing comma or period stays outside the shortened link, so "azul," and "x." keep
        // their punctuation after the short form.
        assertTrue(results.get(2).matches("See http://bit.ly/\\w+, then http://bit.ly/\\w+\\."));
    }
}
