/*
 * Stores and reads playlists through the content provider's PLAYLISTS_URI rather than the database
 * directly. A playlist's content URL serves as its identity. Adding first tries an update matched
 * on that URL and inserts only if that update did not change exactly one row. Reading returns rows
 * sorted by position and then title, each turned into a bean by PlaylistXML.getPlaylistFromCursor.
 */
package com.quarelio.android.youtubelib.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quarelio.android.youtubelib.beans.PlaylistXML;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistsDbUtility implements DatabaseFields {

    public static Uri addPlaylist(Context context, PlaylistXML.Playlist playlist) {
        Uri newUri = null;
        // An update counts as found only when it changed exactly one row. Zero matches, or two or
        // more rows sharing the URL, lead to an insert.
        if(!PlaylistsDbUtility.updatePlaylist(context, playlist)) {
            ContentValues values = new ContentValues();

            values.put(PLAYLIST_TITLE, playlist.title);
            values.put(PLAYLIST_CONTENT, playlist.content.url);
            values.put(PLAYLIST_POSITION, playlist.position);

            newUri = context.getContentResolver().insert( VideosContentProvider.PLAYLISTS_URI, values);
        }
        // Returns null when an existing row was updated, so null does not signal failure here.
        return newUri;
    }

    public static boolean updatePlaylist(Context context, PlaylistXML.Playlist playlist) {
        ContentValues values = new ContentValues();
        values.put(PLAYLIST_TITLE, playlist.title);
        values.put(PLAYLIST_CONTENT, playlist.content.url);
        values.put(PLAYLIST_POSITION, playlist.position);
        // Title and position are overwritten. The URL is rewritten with the same value, since it
        // is also the match key.
        int updated = context.getContentResolver().update( VideosContentProvider.PLAYLISTS_URI, values, PLAYLIST_CONTENT + "=?", new String [] { playlist.content.url });
        return (updated == 1);
    }

    public static List<PlaylistXML.Playlist> getPlaylists(Context context) {
        List<PlaylistXML.Playlist> playlists = new ArrayList<PlaylistXML.Playlist>();
        Cursor crs = null;
        try {
            // The explicit sort replaces the provider's default _id ordering.
            crs = context.getContentResolver().query(VideosContentProvider.PLAYLISTS_URI, null, null, null, PLAYLIST_POSITION + " ASC, " + PLAYLIST_TITLE + " ASC");

            // A null or empty cursor yields an empty list. The finally block closes the cursor
            // even if converting a row throws.
            if(crs != null && crs.getCount() > 0) {
                for (crs.moveToFirst(); !crs.isAfterLast(); crs.moveToNext())
                {
                    // Retrieve the row values
                    PlaylistXML.Playlist playlist = PlaylistXML.getPlaylistFromCursor(crs);
                    // Store in temp list
                    playlists.add(playlist);
                }
            }
        } finally {
            if(crs != null) {
                crs.close();
            }
        }
        return playlists;
    }
}
