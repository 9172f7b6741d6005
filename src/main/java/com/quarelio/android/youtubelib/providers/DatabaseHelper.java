/*
 * Creates and versions the SQLite schema through the platform's SQLiteOpenHelper. On first open it
 * creates the playlists, users and videos tables. When the stored version is older than
 * DATABASE_VERSION, it drops and recreates all three tables, which discards every cached row. The
 * content provider builds one instance and keeps the writable database it returns.
 */
package com.quarelio.android.youtubelib.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import roboguice.util.Ln;

public final class DatabaseHelper extends SQLiteOpenHelper implements DatabaseFields {

    /**
     * Raising this number makes the next open run onUpgrade, which empties every table.
     */
    public static final int DATABASE_VERSION = 8;

    private static final String PLAYLISTS_TABLE_CREATE = "CREATE TABLE " + PLAYLIST_TABLE_NAME + " (" +
            KEY_ID + " INTEGER PRIMARY KEY, " +
            PLAYLIST_TITLE + " TEXT NOT NULL, " +
            PLAYLIST_CONTENT + " TEXT NOT NULL, " +
            PLAYLIST_POSITION + " INTEGER NOT NULL " +
            ")";

    private static final String USERS_TABLE_CREATE = "CREATE TABLE " + USERS_TABLE_NAME + " (" +
            KEY_ID + " INTEGER PRIMARY KEY, " +
            USER_ID + " TEXT NOT NULL, " +
            USER_NAME + " TEXT NOT NULL " +
            ")";

    /**
     * Videos point to playlists only through the VIDEO_PLAYLIST_ID text column. There is no
     * foreign key, so removing a playlist leaves its videos in place.
     */
    private static final String VIDEOS_TABLE_CREATE = "CREATE TABLE " + VIDEO_TABLE_NAME + " (" +
            KEY_ID + " INTEGER PRIMARY KEY, " +
            VIDEO_ID + " TEXT NOT NULL, " +
            VIDEO_PLAYLIST_ID + " TEXT NOT NULL, " +
            VIDEO_TITLE + " TEXT NOT NULL, " +
            VIDEO_DESCRIPTION + " TEXT NOT NULL, " +
            VIDEO_THUMB + " TEXT NOT NULL, " +
            VIDEO_AUTHOR + " TEXT NOT NULL, " +
            VIDEO_RATING + " REAL NOT NULL, " +
            VIDEO_VIEW_COUNT + " INTEGER NOT NULL, " +
            VIDEO_UPLOADED + " INTEGER NOT NULL, " +
            VIDEO_POSITION + " INTEGER NOT NULL, " +
            VIDEO_IS_FAVORITE + " INTEGER NOT NULL, " +
            VIDEO_SAVED_POSITION + " INTEGER NOT NULL, " +
            VIDEO_NEW + " INTEGER NOT NULL " +
            ")";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(PLAYLISTS_TABLE_CREATE);
        sqLiteDatabase.execSQL(USERS_TABLE_CREATE);
        sqLiteDatabase.execSQL(VIDEOS_TABLE_CREATE);
    }

    /**
     * Keeps no data across versions. The old tables are dropped and recreated empty, so the cache
     * has to be refilled afterwards.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Ln.w("Upgrading database from version [%d] to [%d], which will destroy all old data",
                oldVersion, newVersion);
        sqLiteDatabase.execSQL("drop table " + PLAYLIST_TABLE_NAME);
        sqLiteDatabase.execSQL("drop table " + VIDEO_TABLE_NAME);
        sqLiteDatabase.execSQL("drop table " + USERS_TABLE_NAME);

        // The creation order does not matter, because no table references another.
        sqLiteDatabase.execSQL(USERS_TABLE_CREATE);
        sqLiteDatabase.execSQL(PLAYLISTS_TABLE_CREATE);
        sqLiteDatabase.execSQL(VIDEOS_TABLE_CREATE);
    }
}
