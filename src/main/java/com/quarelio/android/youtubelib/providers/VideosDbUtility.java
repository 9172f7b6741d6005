/*
 * Turns parsed video feed entries into rows of the videos table and offers small reads and flag
 * changes, all through VideosContentProvider.VIDEOS_URI. A row is keyed by video id plus playlist
 * id, so one video can have a row in each playlist. addVideos updates the matching row and inserts
 * only when none exists. The favorite, saved position and new flags are set only on insert, so
 * later refreshes keep them. The lookups and flag changes that take only a video id match that
 * video's rows in every playlist.
 */
package com.quarelio.android.youtubelib.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quarelio.android.youtubelib.beans.VideoXML;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import roboguice.util.Ln;

public final class VideosDbUtility implements DatabaseFields {

    /**
     * One formatter is shared by addVideos and updateVideo. Upload strings are parsed as
     * seconds-precision timestamps.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    static {
        // Upload times are given in UTC.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static void addVideos(Context context, String playlistId, VideoXML videos) {
        for (VideoXML.VideoEntry e : videos.videoList){
            // An update that changes at least one row means the video is already stored, and no
            // insert follows.
            if(!VideosDbUtility.updateVideo(context, playlistId, e)) {
                ContentValues values = new ContentValues();
                values.put(VIDEO_ID, e.mediaGroup.videoId);
                values.put(VIDEO_PLAYLIST_ID, playlistId);
                // Null text becomes "" because these columns are NOT NULL. updateVideo passes the
                // title through without this check.
                values.put(VIDEO_TITLE, e.title == null ? "" : e.title);
                values.put(VIDEO_DESCRIPTION, e.mediaGroup.description == null ? "" : e.mediaGroup.description);
                int maxWidth = 0;
                String imageUrl = "";
                // Keeps the widest thumbnail, and the first one wins on a tie. For widths 120, 480
                // and 480, the first 480 URL is kept. With no thumbnails, or all widths 0, the URL
                // stays "".
                for (VideoXML.VideoEntry.MediaGroup.Thumbnail t : e.mediaGroup.thumbnails) {
                    if(t.width > maxWidth){
                        maxWidth = t.width;
                        imageUrl = t.url;
                    }
                }
                values.put(VIDEO_THUMB, imageUrl);
                values.put(VIDEO_AUTHOR, e.mediaGroup.uploaderId);
                // If parsing fails, the upload time falls back to the current time.
                Date up = new Date();
                try {
                    // Cuts the fractional seconds, so a value shaped like yyyy-MM-ddTHH:mm:ss.SSSZ
                    // becomes yyyy-MM-ddTHH:mm:ss before parsing.
                    String date2Parse = e.mediaGroup.uploaded.substring(0, e.mediaGroup.uploaded.indexOf("."));
                    up = sdf.parse(date2Parse);
                } catch (ParseException e1) {
                    Ln.w(e1);
                }
                // Stored as epoch milliseconds.
                values.put(VIDEO_UPLOADED, up.getTime());
                // The rating is always stored as 0.
                values.put(VIDEO_RATING, 0);
                values.put(VIDEO_VIEW_COUNT, e.statistics == null ? 0 : e.statistics.viewCount);
                values.put(VIDEO_POSITION, e.position);
                // Initial user state: not a favorite, no saved playback position, marked as new.
                values.put(VIDEO_IS_FAVORITE, 0);
                values.put(VIDEO_SAVED_POSITION, 0);
                values.put(VIDEO_NEW, 1);
                context.getContentResolver().insert( VideosContentProvider.VIDEOS_URI, values);
            }
        }
        // A single notification after the whole batch, since the provider's insert and update send
        // none.
        context.getContentResolver().notifyChange(VideosContentProvider.VIDEOS_URI, null);
    }

    public static boolean updateVideo(Context context, String playlistId, VideoXML.VideoEntry entry) {
        ContentValues values = new ContentValues();
        values.put(VIDEO_TITLE, entry.title);
        values.put(VIDEO_DESCRIPTION, entry.mediaGroup.description == null ? "" : entry.mediaGroup.description);
        int maxWidth = 0;
        String imageUrl = "";
        for (VideoXML.VideoEntry.MediaGroup.Thumbnail t : entry.mediaGroup.thumbnails) {
            if(t.width > maxWidth){
                maxWidth = t.width;
                imageUrl = t.url;
            }
        }
        values.put(VIDEO_THUMB, imageUrl);
        values.put(VIDEO_AUTHOR, entry.mediaGroup.uploaderId);
        Date up = new Date();
        try {
            String date2Parse = entry.mediaGroup.uploaded.substring(0, entry.mediaGroup.uploaded.indexOf("."));
            up = sdf.parse(date2Parse);
        } catch (ParseException e1) {
            Ln.w(e1);
        }
        values.put(VIDEO_UPLOADED, up.getTime());
        // A refresh also resets the rating to 0, but it leaves the favorite, saved position and
        // new flag columns untouched.
        values.put(VIDEO_RATING, 0);
        values.put(VIDEO_VIEW_COUNT, entry.statistics == null ? 0 : entry.statistics.viewCount);
        values.put(VIDEO_POSITION, entry.position);

        // Matches on both keys, so the same video in another playlist is left unchanged.
        int updated = context.getContentResolver().update( VideosContentProvider.VIDEOS_URI, values, VIDEO_ID + "=? AND " + VIDEO_PLAYLIST_ID + "=?", new String [] { entry.mediaGroup.videoId, playlistId });
        return (updated > 0);
    }

    public static boolean isEmpty(Context context) {
        Cursor crs = null;
        boolean empty = true;

        try {
            // Fetching only _id is enough to test whether any row exists.
            crs = context.getContentResolver().query(VideosContentProvider.VIDEOS_URI, new String[] { KEY_ID }, null, null, null);

            if(crs != null && crs.getCount() > 0) {
                empty = false;
            }
        } finally {
            if(crs != null) {
                crs.close();
            }
        }
        return empty;
    }

    public static void clearDb(Context context) {
        // Each delete removes every row of its table and notifies that table's URI. There are no
        // foreign keys, so the order does not matter.
        context.getContentResolver().delete(VideosContentProvider.VIDEOS_URI, null, null);
        context.getContentResolver().delete(VideosContentProvider.USERS_URI, null, null);
        context.getContentResolver().delete(VideosContentProvider.PLAYLISTS_URI, null, null);
    }


    public static void setFavorite(Context context, String videoId, boolean newStatus) {
        ContentValues values = new ContentValues();
        values.put(VIDEO_IS_FAVORITE, newStatus ? 1 : 0);
        // Matches on video id only, so the flag changes in every playlist that holds the video.
        context.getContentResolver().update( VideosContentProvider.VIDEOS_URI, values, VIDEO_ID + "=?", new String [] { videoId });
    }

    public static void setPlaybackPosition(Context context, String videoId, long position) {
        ContentValues values = new ContentValues();
        // The value is stored exactly as the caller gives it, with no unit conversion.
        values.put(VIDEO_SAVED_POSITION, position);
        context.getContentResolver().update( VideosContentProvider.VIDEOS_URI, values, VIDEO_ID + "=?", new String [] { videoId });
    }

    public static VideoXML.VideoEntry getVideoEntry(Context context, String videoId) {
        VideoXML.VideoEntry video = null;
        Cursor cursor = null;

        try {
            // If several playlists hold the video, only the first returned row is read.
            cursor = context.getContentResolver().query(VideosContentProvider.VIDEOS_URI, null, VIDEO_ID + "=?", new String [] { videoId }, null);
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the video id and title are filled in; every other field keeps its default.
                // Returns null when no row matches.
                video = new VideoXML.VideoEntry();
                video.mediaGroup = new VideoXML.VideoEntry.MediaGroup();
                video.mediaGroup.videoId = videoId;
                video.title = cursor.getString(cursor.getColumnIndex(VIDEO_TITLE));
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return video;
    }

    public static int getVideoCount(Context context, String playlistId) {

        Cursor cursor = null;
        int count = 0;
        try {
            // The count is the number of matching rows, and 0 when there are none.
            cursor = context.getContentResolver().query(VideosContentProvider.VIDEOS_URI, null, VIDEO_PLAYLIST_ID + "=?", new String [] { playlistId }, null);
            if(cursor != null && cursor.getCount() > 0) {
                count = cursor.getCount();
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public static int getVideoCountByAuthor(Context context, String playlistId, String authorId) {

        Cursor cursor = null;
        int count = 0;
        try {
            // authorId is compared with VIDEO_AUTHOR, which holds the uploaderId stored by
            // addVideos.
            cursor = context.getContentResolver().query(VideosContentProvider.VIDEOS_URI, null, VIDEO_PLAYLIST_ID + "=? AND " + VIDEO_AUTHOR + "=?", new String [] { playlistId, authorId }, null);
            if(cursor != null && cursor.getCount() > 0) {
                count = cursor.getCount();
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public static void updateNewFlag(Context context, String videoId) {
        ContentValues values = new ContentValues();
        // Clears the new flag for this video in every playlist.
        values.put(VIDEO_NEW, 0);
        context.getContentResolver().update( VideosContentProvider.VIDEOS_URI, values, VIDEO_ID + "=?", new String [] { videoId });
    }
}
