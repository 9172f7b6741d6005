/*
 * Checks thumbnail loading in RemoteImageView against YouTubeStandIn's recorded requests and the
 * cache directory from StorageUtil, plus VideosAdapter and SwipeyTabsPagerAdapter on their own.
 * NATIVE graphics mode makes Robolectric decode real bitmaps, so a loaded thumbnail shows up as a
 * BitmapDrawable. Every test starts from a MainActivity synced with PlaylistPageTest.CATALOGUE.
 */
package com.quarelio.android.youtubelib;

import static com.quarelio.android.youtubelib.Screens.loaded;
import static com.quarelio.android.youtubelib.Screens.row;
import static com.quarelio.android.youtubelib.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarelio.android.dbase.UI.swipey.SwipeyTabsPagerAdapter;
import com.quarelio.android.dbase.sync.local.StorageUtil;
import com.quarelio.android.dbase.views.RemoteImageView;
import com.quarelio.android.youtubelib.UI.activities.MainActivity;
import com.quarelio.android.youtubelib.UI.adapters.VideosAdapter;
import com.quarelio.android.youtubelib.beans.VideoXML;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standins.YouTubeStandIn;

/** Thumbnails through RemoteImageView and DownloadTask, and the list adapters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailsAndAdaptersTest {

    private MainActivity main;

    @Before
    public void launch() throws Exception {
        main = SyncAndStartTest.launch(PlaylistPageTest.CATALOGUE);
    }

    /**
     * A RemoteImageView counts as showing its image once its drawable is a BitmapDrawable.
     */
    private static boolean shows(View image) {
        return ((RemoteImageView) image).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void thumbnailIsDownloadedIntoTheCacheShownAndThenTakenFromTheRetainedCache() throws Exception {
        // Row 0 is Carcassonne, v1, whose thumbnail URL is the hqdefault image under that id.
        final View image = row(loaded(main, 0, 3), 0).findViewById(R.id.playlistItemImage);
        String url = "http://i.ytimg.com/vi/v1/hqdefault.jpg";
        until(() -> shows(image));
        // The downloaded file is saved in the temp folder under the cache path, named by the URL's
        // hashCode plus .jpg.
        assertTrue(new File(StorageUtil.getBestCachePath(main) + "/temp/" + url.hashCode() + ".jpg").exists());

        // A second row for the same URL must show the bitmap at once, and 300 ms later no new
        // request may have been made.
        int requests = YouTubeStandIn.requests.size();
        View again = row(Screens.page(main, 0), 0).findViewById(R.id.playlistItemImage);
        assertTrue(shows(again));
        Thread.sleep(300);
        assertEquals(requests, YouTubeStandIn.requests.size());

        ((RemoteImageView) image).clearImage();
        assertFalse(((BitmapDrawable) ((RemoteImageView) again).getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void videosAdapterShowsEachEntryWithItsWidestThumbnail() throws Exception {
        VideoXML.VideoEntry entry = new VideoXML.VideoEntry();
        entry.title = "Dixit";
        entry.mediaGroup = new VideoXML.VideoEntry.MediaGroup();
        entry.mediaGroup.description = "Pictures";
        entry.mediaGroup.thumbnails = new ArrayList<VideoXML.VideoEntry.MediaGroup.Thumbnail>();
        // Widths 120, 480 and 320 are added out of order, so only a pick by width chooses
        // hqdefault at 480.
        for (String size : Arrays.asList("default:120", "hqdefault:480", "mqdefault:320")) {
            VideoXML.VideoEntry.MediaGroup.Thumbnail thumbnail = new VideoXML.VideoEntry.MediaGroup.Thumbnail();
            thumbnail.url = "http://i.ytimg.com/vi/v3/" + size.split(":")[0] + ".jpg";
            thumbnail.width = Integer.parseInt(size.split(":")[1]);
            entry.mediaGroup.thumbnails.add(thumbnail);
        }
        List<VideoXML.VideoEntry> entries = Arrays.asList(entry);
        // Built directly from a hand-made entry, outside any page.
        VideosAdapter adapter = new VideosAdapter(main, R.layout.playlist_item, entries);
        ListView list = new ListView(main);
        final View row = adapter.getView(0, null, list);
        assertEquals("Dixit", ((TextView) row.findViewById(R.id.playlistItemTitle)).getText().toString());
        assertEquals("Pictures", ((TextView) row.findViewById(R.id.playlistItemDescription)).getText().toString());
        until(() -> shows(row.findViewById(R.id.playlistItemImage)));
        assertTrue(YouTubeStandIn.requests.contains("/vi/v3/hqdefault.jpg"));
        // Asking again for position 0 with no recycled view returns the same row object, so the
        // adapter keeps its own view per position.
        assertSame(row, adapter.getView(0, null, list));
    }

    @Test
    public void swipeyTabsPagerAdapterHasAFixedCountOfAddedFragments() {
        // The count comes from the constructor, 3, not from how many fragments were added; the
        // unfilled slot 1 answers null.
        SwipeyTabsPagerAdapter adapter = new SwipeyTabsPagerAdapter(main.getSupportFragmentManager(), 3);
        Fragment first = new Fragment();
        Fragment last = new Fragment();
        adapter.addFragment(0, first);
        adapter.addFragment(2, last);
        assertEquals(3, adapter.getCount());
        assertSame(first, adapter.getItem(0));
        assertNull(adapter.getItem(1));
        assertSame(last, adapter.getItem(2));
    }
}
