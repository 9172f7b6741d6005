/*
 * Constant names for the SQLite database file, its three tables and their columns. The helper, the
 * content provider and the three utility classes implement this interface so they can use these
 * names without qualifying them.
 */
package com.quarelio.android.youtubelib.providers;

public interface DatabaseFields {

    /**
     * Primary key column name shared by all three tables; the provider's single-row URIs match
     * against this column.
     */
    String KEY_ID = "_id";

    String DATABASE_NAME = "bgreviews.db";
    String PLAYLIST_TABLE_NAME = "playlists";
    String USERS_TABLE_NAME = "users";
    String VIDEO_TABLE_NAME = "videos";

    // Playlists table
    String PLAYLIST_TITLE = "playlistTitle";
    String PLAYLIST_CONTENT = "playlistContent";
    /**
     * The stored column name is plural even though the constant is singular, so raw SQL must use
     * "playlistPositions".
     */
    String PLAYLIST_POSITION = "playlistPositions";

    // Videos table
    String VIDEO_ID = "videoId";
    String VIDEO_PLAYLIST_ID = "videoPlaylistId";
    String VIDEO_TITLE = "videoTitle";
    String VIDEO_DESCRIPTION = "videoDescription";
    String VIDEO_THUMB = "videoThumb";
    String VIDEO_AUTHOR = "videoAuthor";
    String VIDEO_RATING = "videoRating";
    String VIDEO_UPLOADED = "videoUploaded";
    String VIDEO_VIEW_COUNT = "videoViewCount";
    String VIDEO_POSITION = "videoPosition";
    String VIDEO_IS_FAVORITE = "videoIsFavorite";
    String VIDEO_SAVED_POSITION = "videoSavedPosition";
    String VIDEO_NEW = "videoNew";

    // Users table
    String USER_ID = "userId";
    String USER_NAME = "userName";
}
