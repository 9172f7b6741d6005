/*
 * Starts the app through AndroidHost after pointing YouTubeStandIn at a catalogue file. It then
 * checks what the sync stored and how the main screen shows it: tab order, full playlists, failure
 * toasts, the once-a-day limit, the progress spinner and the tab strip. launch is the entry point
 * the other test classes share; it returns the newest activity once the host's launch has run,
 * which is MainActivity after a successful sync. The tests read YouTubeStandIn's requests list and
 * set its down flag.
 */
package com.quarelio.android.youtubelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarelio.android.youtubelib.UI.activities.MainActivity;
import com.quarelio.android.youtubelib.providers.UsersDbUtility;
import com.quarelio.android.youtubelib.providers.VideosContentProvider;
import com.quarelio.android.youtubelib.providers.VideosDbUtility;
import com.quarelio.android.youtubelib.services.SyncWithServerService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standins.AndroidHost;
import standins.YouTubeStandIn;

/** The app started as Android starts it, against the YouTube stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncAndStartTest {

    /**
     * The key under which VideosDbUtility counts the PLbig playlist's videos.
     */
    private static final String BIG_LIST = "http://gdata.youtube.com/feeds/api/playlists/PLbig?v=2";

    private final Application app = RuntimeEnvironment.getApplication();

    static MainActivity launch(String catalogue) throws Exception {
        // The catalogue goes through a temp file because YouTubeStandIn.start takes a path.
        Path file = Files.createTempFile("catalogue", ".txt");
        Files.writeString(file, catalogue);
        YouTubeStandIn.start(file);
        AndroidHost host = new AndroidHost();
        host.launch();
        return (MainActivity) host.newest();
    }

    /**
     * Three playlists with positions 2, 0 and 2 test ordering by position and then by title; PLbig
     * gets 26 videos, b1 to b26.
     */
    private static String bigCatalogue() {
        StringBuilder catalogue = new StringBuilder("playlist|PLbig|2|Big\nplaylist|PLz|0|Zeta\nplaylist|PLa|2|Alpha\n"
                + "user|u1|Ann One\nuser|u2|Bob Two\nvideo|PLz|z1|Z|d|u1|2012-01-01T00:00:00.000Z|1\nvideo|PLa|a1|A|d|u2|2012-01-01T00:00:00.000Z|1\n");
        for (int i = 1; i <= 26; i++) {
            // The author u(1 + i % 2) alternates: i=1 gives u2 and i=2 gives u1. The day 1 + i % 9
            // stays within 1 to 9, so the leading 0 keeps two digits. Views are i * 10, from 10 to
            // 260.
            catalogue.append("video|PLbig|b").append(i).append("|Video ").append(i).append("|d|u").append(1 + i % 2)
                    .append("|2012-02-0").append(1 + i % 9).append("T10:00:00.000Z|").append(i * 10).append('\n');
        }
        return catalogue.toString();
    }

    private static String tabTitle(Activity activity, int index) {
        // The tab strip is the first child of swipey_tabs and holds one title view per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.swipey_tabs)).getChildAt(0);
        return ((TextView) strip.getChildAt(index)).getText().toString();
    }

    @Test
    public void launcherSyncsThenOpensOneTabPerPlaylistByPositionThenTitle() throws Exception {
        MainActivity main = launch(bigCatalogue());
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Three tabs: Zeta at position 0 comes first, then Alpha and Big, which share position 2
        // and fall in title order.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Zeta", tabTitle(main, 0));
        assertEquals("Alpha", tabTitle(main, 1));
        assertEquals("Big", tabTitle(main, 2));
    }

    @Test
    public void unreachableFeedShowsTheToastAndOpensNothing() throws Exception {
        YouTubeStandIn.start(Paths.get("stubs/catalogue.txt"));
        // With down set, no MainActivity is created: the launcher is the only activity and it is
        // finishing.
        YouTubeStandIn.down = true;
        AndroidHost host = new AndroidHost();
        Activity launcher = host.launch();
        assertEquals(1, host.activities.size());
        assertTrue(launcher.isFinishing());
        assertEquals("Could not connect to youtube server!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailureAfterThePlaylistsAreStoredIsReportedAndTriedAgainNextStart() throws Exception {
        // The video's author gone has no user line, so the sync fails after the playlist is
        // stored. The toast is shown, and the last update time stays at its default 0, so the next
        // start syncs again.
        launch("playlist|PL1|1|One\nvideo|PL1|v1|V|d|gone|2012-01-01T00:00:00.000Z|1\n");
        assertEquals("Could not connect to youtube server!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getSharedPreferences(SyncWithServerService.PREF_FILE, 0).getLong(SyncWithServerService.PREF_LAST_UPDATE_TIME, 0));
    }

    @Test
    public void syncStoresEveryPageAndEachUploaderOnce() throws Exception {
        launch(bigCatalogue());
        // All 26 PLbig entries are stored, and the two uploaders, each with many videos, make one
        // user row each.
        assertEquals(26, VideosDbUtility.getVideoCount(app, BIG_LIST));
        assertEquals(2, UsersDbUtility.getAuthors(app).size());
        Cursor users = app.getContentResolver().query(VideosContentProvider.USERS_URI, null, null, null, null);
        assertEquals(2, users.getCount());
        users.close();
    }

    @Test
    public void noDownloadWithinADayUnlessForcedAndAnUpdateKeepsTheUsersMarks() throws Exception {
        launch(bigCatalogue());
        // This second host runs the service started below; the launch above has already synced
        // once.
        AndroidHost host = new AndroidHost();
        // These marks on b3 must survive the forced update.
        VideosDbUtility.setFavorite(app, "b3", true);
        VideosDbUtility.setPlaybackPosition(app, "b3", 1234L);
        VideosDbUtility.updateNewFlag(app, "b3");

        // requests is cleared so the empty check covers only the next start: without
        // EXTRA_FORCE_UPDATE, the service downloads nothing soon after a sync.
        YouTubeStandIn.requests.clear();
        app.startService(new Intent(app, SyncWithServerService.class));
        host.runUntilIdle();
        assertTrue(YouTubeStandIn.requests.isEmpty());

        // EXTRA_FORCE_UPDATE makes the service download anyway, and the refreshed b3 keeps
        // favourite 1, position 1234 and new 0.
        app.startService(new Intent(app, SyncWithServerService.class).putExtra(SyncWithServerService.EXTRA_FORCE_UPDATE, true));
        host.runUntilIdle();
        assertFalse(YouTubeStandIn.requests.isEmpty());
        Cursor video = app.getContentResolver().query(VideosContentProvider.VIDEOS_URI, null, "videoId=?", new String[] { "b3" }, null);
        video.moveToFirst();
        assertEquals(1, video.getInt(video.getColumnIndex("videoIsFavorite")));
        assertEquals(1234L, video.getLong(video.getColumnIndex("videoSavedPosition")));
        assertEquals(0, video.getInt(video.getColumnIndex("videoNew")));
        video.close();
    }

    @Test
    public void progressSpinnerFollowsUpdateProgress() throws Exception {
        MainActivity main = launch("playlist|PL1|1|One\nuser|u1|Ann\nvideo|PL1|v1|V|d|u1|2012-01-01T00:00:00.000Z|1\n");
        // The spinner is the platform view with id progress_circular, found through the system
        // resources.
        android.view.View spinner = main.getWindow().getDecorView().findViewById(android.content.res.Resources.getSystem().getIdentifier("progress_circular", "id", "android"));
        // The broadcast is delivered on the main looper, so the looper is idled before each check.
        // An UPDATE_PROGRESS intent without SHOW_PROGRESS hides the spinner.
        main.sendBroadcast(new Intent("com.quarelio.android.youtubelib.action.UPDATE_PROGRESS")
                .putExtra("com.quarelio.android.youtubelib.extra.SHOW_PROGRESS", true));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, spinner.getVisibility());
        main.sendBroadcast(new Intent("com.quarelio.android.youtubelib.action.UPDATE_PROGRESS"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(spinner.getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void tabStripFollowsThePagerAndATapSelectsItsPage() throws Exception {
        MainActivity main = launch(bigCatalogue());
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.swipey_tabs)).getChildAt(0);
        // Moving the pager selects the matching tab and unselects the others, and tapping a tab
        // moves the pager to it.
        pager.setCurrentItem(2);
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());
    }
}
