/*
 * Tests the first page of the main screen, the Family playlist PL1, by reading rows built by its
 * adapter, tapping them, using the sort and filter menu items and the search box. After each
 * action it checks both the rows and the stored video rows. CATALOGUE is the text the sync reads,
 * one |-separated line per record: playlists give id, position and title; users give id and name;
 * videos give playlist, id, title, description, author id, upload time and view count.
 * Screens.until follows every action because list reloads and database writes land asynchronously.
 * The helpers title and column read current row text and stored integer columns.
 */
package com.quarelio.android.youtubelib;

import static com.quarelio.android.youtubelib.Screens.clickActionBarItem;
import static com.quarelio.android.youtubelib.Screens.loaded;
import static com.quarelio.android.youtubelib.Screens.row;
import static com.quarelio.android.youtubelib.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.quarelio.android.youtubelib.UI.activities.BaseListActivity;
import com.quarelio.android.youtubelib.UI.activities.MainActivity;
import com.quarelio.android.youtubelib.UI.fragments.PlaylistItemsFragment;
import com.quarelio.android.youtubelib.beans.VideoXML;
import com.quarelio.android.youtubelib.providers.VideosContentProvider;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A playlist page of the main screen, used with taps, menus and the search box. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistPageTest {

    /**
     * Shared with the other test classes. PL1 gets v1 to v3 and PL2 only v4, so page 0 shows three
     * rows, and u1 owns v1, v3 and v4. Sorting the PL1 videos alphabetically, most viewed first
     * (900, 300, 50) or newest first all give Agricola, Carcassonne, Dixit, which differs from the
     * catalogue order.
     */
    static final String CATALOGUE = "playlist|PL1|1|Family\nplaylist|PL2|2|Strategy\n"
            + "user|u1|Ann Jansen\nuser|u2|Bob Smit\n"
            + "video|PL1|v1|Carcassonne|Tiles|u1|2012-03-04T10:00:00.000Z|300\n"
            + "video|PL1|v2|Agricola|Farms|u2|2012-05-01T10:00:00.000Z|900\n"
            + "video|PL1|v3|Dixit|Pictures|u1|2012-01-09T10:00:00.000Z|50\n"
            + "video|PL2|v4|Puerto Rico|Goods|u1|2011-12-24T10:00:00.000Z|70\n";

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private PlaylistItemsFragment page;

    @Before
    public void launch() throws Exception {
        main = SyncAndStartTest.launch(CATALOGUE);
        // Waits until page 0 exists and holds all three PL1 rows.
        page = loaded(main, 0, 3);
    }

    /**
     * Title text of a row the adapter builds on request, so it follows the adapter's current data.
     */
    private String title(int position) {
        return ((TextView) row(page, position).findViewById(R.id.playlistItemTitle)).getText().toString();
    }

    /**
     * Query by videoId, moved to its first row; the caller closes the cursor.
     */
    private Cursor video(String id) {
        Cursor cursor = app.getContentResolver().query(VideosContentProvider.VIDEOS_URI, null, "videoId=?", new String[] { id }, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Reads one integer column of a stored video and closes the cursor, so it can be polled
     * repeatedly inside until.
     */
    private int column(String id, String column) {
        Cursor cursor = video(id);
        int value = cursor.getInt(cursor.getColumnIndex(column));
        cursor.close();
        return value;
    }

    @Test
    public void rowShowsTheVideo() {
        View row = row(page, 0);
        assertEquals("Carcassonne", ((TextView) row.findViewById(R.id.playlistItemTitle)).getText().toString());
        assertEquals("Tiles", ((TextView) row.findViewById(R.id.playlistItemDescription)).getText().toString());
        // The view count is the last catalogue field with views appended.
        assertEquals("300 views", ((TextView) row.findViewById(R.id.playlistItemViewCount)).getText().toString());
        // The date line is the upload time in short date form, followed by by and the author name
        // looked up from the user id.
        assertEquals("3/4/12 by Ann Jansen", ((TextView) row.findViewById(R.id.playlistItemDate)).getText().toString());
        // A freshly synced video is not viewed, is new and is not a favourite.
        assertEquals(R.drawable.video_not_viewed_checked, shadowOf(((ImageView) row.findViewById(R.id.playlistItemViewedImage)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row.findViewById(R.id.playlistItemNewImage).getVisibility());
        assertFalse(row.findViewById(R.id.playlistItemFavoriteButton).isSelected());
        // Rows alternate the two colours of BaseListActivity.colors by position.
        assertEquals(BaseListActivity.colors[0], ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(BaseListActivity.colors[1], ((ColorDrawable) row(page, 1).getBackground()).getColor());
    }

    @Test
    public void sortsAndViewedFilters() throws Exception {
        // Because the three orders coincide, the checks after items 12, 13 and 14 only show that
        // the order left the catalogue order. Item 16 brings back Carcassonne, Agricola, Dixit.
        shadowOf(main).clickMenuItem(12);
        until(() -> title(0).equals("Agricola"));
        shadowOf(main).clickMenuItem(13);
        until(() -> title(0).equals("Agricola") && title(2).equals("Dixit"));
        shadowOf(main).clickMenuItem(14);
        until(() -> title(0).equals("Agricola") && title(1).equals("Carcassonne"));
        shadowOf(main).clickMenuItem(16);
        until(() -> title(0).equals("Carcassonne") && title(2).equals("Dixit"));

        // Marking Agricola viewed stores -1 as its saved position.
        row(page, 1).findViewById(R.id.playlistItemViewedImage).performClick();
        until(() -> column("v2", "videoSavedPosition") == -1);
        // Item 18 then keeps only the viewed row, and item 17 only the two unviewed ones,
        // Carcassonne and Dixit.
        shadowOf(main).clickMenuItem(18);
        until(() -> page.getListAdapter().getCount() == 1 && title(0).equals("Agricola"));
        shadowOf(main).clickMenuItem(17);
        until(() -> page.getListAdapter().getCount() == 2 && title(1).equals("Dixit"));
    }

    @Test
    public void searchBoxFindsTitles() throws Exception {
        // The search box sits behind action bar item 31, so its button is tapped before the box
        // can be found in the decor view.
        clickActionBarItem(main, 31);
        EditText box = (EditText) main.getWindow().getDecorView().findViewById(R.id.actionBarSearchBox);
        // rico matches inside Agricola, so the search matches any part of a title.
        box.setText("rico");
        // The search runs on the IME search action, as from the keyboard's search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> page.getListAdapter().getCount() == 1 && title(0).equals("Agricola"));
        box.setText("ix");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> page.getListAdapter().getCount() == 1 && title(0).equals("Dixit"));
    }

    @Test
    public void favouriteToggleToastsAndIsStored() throws Exception {
        // Row 2 is Dixit. The toast and selected state change at once, while the stored flag is
        // polled for.
        View favourite = row(page, 2).findViewById(R.id.playlistItemFavoriteButton);
        favourite.performClick();
        assertEquals("Dixit added to favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(favourite.isSelected());
        until(() -> column("v3", "videoIsFavorite") == 1);
        // A second click undoes it: the toast says removed and the flag returns to 0.
        favourite.performClick();
        assertEquals("Dixit removed from favorites", ShadowToast.getTextOfLatestToast());
        until(() -> column("v3", "videoIsFavorite") == 0);
    }

    @Test
    public void viewedToggleChangesTheIconAndIsStored() throws Exception {
        // Viewed toggles videoSavedPosition between -1 and 0 and swaps the icon at once.
        ImageView viewed = (ImageView) row(page, 0).findViewById(R.id.playlistItemViewedImage);
        viewed.performClick();
        assertEquals(R.drawable.video_viewed_checked, shadowOf(viewed.getDrawable()).getCreatedFromResId());
        assertEquals("Carcassonne marked as viewed", ShadowToast.getTextOfLatestToast());
        until(() -> column("v1", "videoSavedPosition") == -1);
        // Item 16 reloads the rows, so the icon now comes from the stored state; the null check
        // covers the time before the drawable is set.
        shadowOf(main).clickMenuItem(16);
        until(() -> ((ImageView) row(page, 0).findViewById(R.id.playlistItemViewedImage)).getDrawable() != null
                && shadowOf(((ImageView) row(page, 0).findViewById(R.id.playlistItemViewedImage)).getDrawable()).getCreatedFromResId() == R.drawable.video_viewed_checked);
        ImageView again = (ImageView) row(page, 0).findViewById(R.id.playlistItemViewedImage);
        // Clicking again stores 0 and shows the not-viewed icon.
        again.performClick();
        assertEquals(R.drawable.video_not_viewed_checked, shadowOf(again.getDrawable()).getCreatedFromResId());
        until(() -> column("v1", "videoSavedPosition") == 0);
    }

    @Test
    public void newBadgeShowsOnceThenIsCleared() throws Exception {
        // The badge shows on first display and the stored videoNew is cleared afterwards, so after
        // a reload the row hides the badge with GONE.
        assertEquals(View.VISIBLE, row(page, 0).findViewById(R.id.playlistItemNewImage).getVisibility());
        until(() -> column("v1", "videoNew") == 0);
        shadowOf(main).clickMenuItem(16);
        until(() -> row(page, 0).findViewById(R.id.playlistItemNewImage).getVisibility() == View.GONE);
    }

    @Test
    public void rowAndThumbnailOpenThePlayerWithTheEntry() {
        // An item click at position 1 and a thumbnail tap on row 2 both start
        // OpenYouTubePlayerActivity. Each carries the video id in the data URI and the full
        // VideoEntry as a serializable extra.
        page.getListView().performItemClick(row(page, 1), 1, 1);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenYouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("ytv://v2", player.getDataString());
        assertEquals("Agricola", ((VideoXML.VideoEntry) player.getSerializableExtra(PlaylistItemsFragment.EXTRA_VIDEO_ENTRY)).title);

        row(page, 2).findViewById(R.id.playlistItemImage).performClick();
        Intent fromThumbnail = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenYouTubePlayerActivity.class.getName(), fromThumbnail.getComponent().getClassName());
        assertEquals("ytv://v3", fromThumbnail.getDataString());
        assertEquals("Dixit", ((VideoXML.VideoEntry) fromThumbnail.getSerializableExtra(PlaylistItemsFragment.EXTRA_VIDEO_ENTRY)).title);
    }
}
