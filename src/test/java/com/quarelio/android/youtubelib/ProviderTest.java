/*
 * Checks the app's content provider through the application's ContentResolver: the MIME type for
 * each URI, insert, query, update and delete by row URI and by selection, and refusal of unknown
 * paths. It then checks VideosDbUtility's helpers against a synced catalogue. Collection URIs end
 * in playlists, videos or users, and a row URI appends the numeric row id.
 */
package com.quarelio.android.youtubelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quarelio.android.youtubelib.beans.VideoXML;
import com.quarelio.android.youtubelib.providers.PlaylistsDbUtility;
import com.quarelio.android.youtubelib.providers.UsersDbUtility;
import com.quarelio.android.youtubelib.providers.VideosContentProvider;
import com.quarelio.android.youtubelib.providers.VideosDbUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.AndroidHost;

/** The content provider, through the app's content resolver, and VideosDbUtility. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    /**
     * Authority prefix of every provider URI; the table name, and optionally a slash and row id,
     * follows it.
     */
    private static final String BASE = "content://com.quarelio.android.googlevideos.providers.data/";

    private ContentResolver resolver;

    @Before
    public void createProviders() throws Exception {
        // The host is built before the resolver is taken, so the app's setup is in place; the
        // instance itself is not kept.
        new AndroidHost();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void mimeTypePerUri() {
        // Each table has a dir type for the collection and an item type for a single row, whatever
        // the id.
        assertEquals("vnd.android.cursor.dir/vnd.quarelio.android.googlevideos.providers.playlists", resolver.getType(Uri.parse(BASE + "playlists")));
        assertEquals("vnd.android.cursor.item/vnd.quarelio.android.googlevideos.providers.playlists", resolver.getType(Uri.parse(BASE + "playlists/3")));
        assertEquals("vnd.android.cursor.dir/vnd.quarelio.android.googlevideos.providers.videos", resolver.getType(Uri.parse(BASE + "videos")));
        assertEquals("vnd.android.cursor.item/vnd.quarelio.android.googlevideos.providers.videos", resolver.getType(Uri.parse(BASE + "videos/3")));
        assertEquals("vnd.android.cursor.dir/vnd.quarelio.android.googlevideos.providers.users", resolver.getType(Uri.parse(BASE + "users")));
        assertEquals("vnd.android.cursor.item/vnd.quarelio.android.googlevideos.providers.users", resolver.getType(Uri.parse(BASE + "users/3")));
    }

    @Test
    public void insertAnswersTheRowUriThenQueryUpdateAndDeleteWork() {
        ContentValues user = new ContentValues();
        user.put("userId", "u1");
        user.put("userName", "Ann");
        // The first insert into an empty users table gets row id 1, and insert answers the row URI
        // built from it.
        Uri inserted = resolver.insert(VideosContentProvider.USERS_URI, user);
        assertEquals(BASE + "users/1", inserted.toString());

        Cursor one = resolver.query(inserted, null, null, null, null);
        one.moveToFirst();
        assertEquals("Ann", one.getString(one.getColumnIndex("userName")));
        one.close();

        ContentValues bob = new ContentValues();
        bob.put("userId", "u2");
        bob.put("userName", "Bob");
        Uri other = resolver.insert(VideosContentProvider.USERS_URI, bob);

        ContentValues renamed = new ContentValues();
        renamed.put("userName", "Anne");
        // Update and delete by row URI each touch exactly one row. The selection-based calls then
        // rename and remove Ann by userId and by her new name.
        assertEquals(1, resolver.update(inserted, renamed, null, null));
        assertEquals(1, resolver.delete(other, null, null));
        assertEquals(1, resolver.update(VideosContentProvider.USERS_URI, renamed, "userId=?", new String[] { "u1" }));
        assertEquals(1, resolver.delete(VideosContentProvider.USERS_URI, "userName=?", new String[] { "Anne" }));
        // With Bob deleted by URI and Ann by selection, the table is left empty.
        Cursor none = resolver.query(VideosContentProvider.USERS_URI, null, null, null, null);
        assertEquals(0, none.getCount());
        none.close();
    }

    @Test
    public void videosDbUtilityAnswersFromTheStoredVideos() throws Exception {
        // Syncs PlaylistPageTest.CATALOGUE, so PL1 holds v1 to v3.
        SyncAndStartTest.launch(PlaylistPageTest.CATALOGUE);
        Context app = RuntimeEnvironment.getApplication();
        String family = "http://gdata.youtube.com/feeds/api/playlists/PL1?v=2";
        assertFalse(VideosDbUtility.isEmpty(app));
        // getVideoEntry rebuilds a VideoEntry from the stored row, and answers null for an id that
        // is not stored.
        VideoXML.VideoEntry entry = VideosDbUtility.getVideoEntry(app, "v2");
        assertEquals("Agricola", entry.title);
        assertEquals("v2", entry.mediaGroup.videoId);
        assertNull(VideosDbUtility.getVideoEntry(app, "nope"));
        assertEquals(3, VideosDbUtility.getVideoCount(app, family));
        // u1 authored v1 and v3 in PL1; u3 is not in the catalogue, so its count is zero.
        assertEquals(2, VideosDbUtility.getVideoCountByAuthor(app, family, "u1"));
        assertEquals(0, VideosDbUtility.getVideoCountByAuthor(app, family, "u3"));
        // clearDb empties videos, playlists and users alike.
        VideosDbUtility.clearDb(app);
        assertTrue(VideosDbUtility.isEmpty(app));
        assertTrue(PlaylistsDbUtility.getPlaylists(app).isEmpty());
        assertTrue(UsersDbUtility.getAuthors(app).isEmpty());
    }

    @Test
    public void unknownUriIsRefused() {
        Uri unknown = Uri.parse(BASE + "reviews");
        // Each of the five resolver calls must throw an IllegalArgumentException whose message
        // contains Unsupported URI. If a call returns, the AssertionError thrown next is not an
        // IllegalArgumentException, so the catch lets it through and the test fails.
        for (Runnable call : new Runnable[] {
                () -> resolver.getType(unknown),
                () -> resolver.query(unknown, null, null, null, null),
                () -> resolver.insert(unknown, new ContentValues()),
                () -> resolver.update(unknown, new ContentValues(), null, null),
                () -> resolver.delete(unknown, null, null) }) {
            try {
                call.run();
                throw new AssertionError("accepted " + unknown);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().contains("Unsupported URI"));
            }
        }
    }
}
