/*
 * Exposes the three tables through a ContentProvider whose URIs are built at runtime from the
 * providerAuthority string resource. onCreate fills the static URI fields and opens one writable
 * database, which query, insert, delete and update then share. Those four methods are synchronized
 * on the provider instance. Each operation maps the code from uriMatcher to a table, and the
 * single-row codes narrow the operation to one _id. This class only reads uriMatcher, so a
 * subclass must assign it and register these codes before any call arrives.
 */
package com.quarelio.android.youtubelib.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.quarelio.android.youtubelib.R;

import roboguice.util.Ln;

public abstract class VideosContentProvider extends ContentProvider implements DatabaseFields {

    /**
     * These URIs stay null until onCreate runs, and the utility classes read them directly.
     */
    public static Uri PLAYLISTS_URI;

    public static Uri USERS_URI;

    public static Uri VIDEOS_URI;

    /**
     * Each table has a collection code and a single-row code, returned by uriMatcher.match.
     */
    protected static final int PLAYLISTS = 1;

    protected static final int PLAYLIST_ID = 2;

    protected static final int VIDEOS = 3;

    /**
     * Inside this class, VIDEO_ID and USER_ID are these int codes. They hide the DatabaseFields
     * column-name strings of the same names.
     */
    protected static final int VIDEO_ID = 4;

    protected static final int USERS = 5;

    protected static final int USER_ID = 6;

    protected static UriMatcher uriMatcher;

    /**
     * The one connection used by every operation. It is null when opening failed, and onCreate
     * then returns false.
     */
    private SQLiteDatabase sqLiteDatabase;

    @Override
    public boolean onCreate() {
        boolean initialized = false;
        Context context = getContext();
        // Taking the authority from resources lets each app that embeds the library declare its
        // own.
        String providerAuthority = context.getString(R.string.providerAuthority);
        PLAYLISTS_URI = Uri.parse("content://" + providerAuthority + "/playlists");
        USERS_URI = Uri.parse("content://" + providerAuthority + "/users");
        VIDEOS_URI = Uri.parse("content://" + providerAuthority + "/videos");

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        try {
            // Opening here may create or upgrade the schema through DatabaseHelper.
            sqLiteDatabase = dbHelper.getWritableDatabase();
            initialized = true;
        } catch (SQLiteException e) {
            sqLiteDatabase = null;
            Ln.e(e, "Database Opening exception");
        }

        return initialized;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sort) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String orderBy;

        // Create the query based on the provided URI type
        switch (uriMatcher.match(uri)) {
            // Query all playlists
            case PLAYLISTS:
                queryBuilder.setTables(DatabaseFields.PLAYLIST_TABLE_NAME);
                break;

            // Query a single playlist
            case PLAYLIST_ID:
                queryBuilder.setTables(DatabaseFields.PLAYLIST_TABLE_NAME);
                queryBuilder.appendWhere(KEY_ID + "=");
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;

            // Query all videos
            case VIDEOS:
                queryBuilder.setTables(DatabaseFields.VIDEO_TABLE_NAME);
                break;

            // Query a single video
            case VIDEO_ID:
                queryBuilder.setTables(DatabaseFields.VIDEO_TABLE_NAME);
                queryBuilder.appendWhere(KEY_ID + "=");
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;

            // Query all users
            case USERS:
                queryBuilder.setTables(DatabaseFields.USERS_TABLE_NAME);
                break;

            // Query a single user
            case USER_ID:
                queryBuilder.setTables(DatabaseFields.USERS_TABLE_NAME);
                queryBuilder.appendWhere(KEY_ID + "=");
                queryBuilder.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;

            default:
                // Unknown URIs fail before the database is touched.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // If no sort order is specified use the default
        if (TextUtils.isEmpty(sort)) {
            // Without a sort, rows come back in _id order.
            orderBy = KEY_ID + " ASC";
        } else {
            orderBy = sort;
        }
        // Apply the query to the underlying database.
        Cursor cursor = queryBuilder.query(sqLiteDatabase, projection, selection, selectionArgs, null, null, orderBy);
        // Register the contexts ContentResolver to be notified if the cursor result set changes
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // Return a cursor to the query result
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues initialValues) {
        String tableName;
        switch (uriMatcher.match(uri)) {
            case PLAYLISTS:
            // A single-row URI is accepted too; its id segment is ignored and the row goes into
            // the table.
            case PLAYLIST_ID:
                tableName = PLAYLIST_TABLE_NAME;
                break;

            case VIDEOS:
            case VIDEO_ID:
                tableName = VIDEO_TABLE_NAME;
                break;

            case USERS:
            case USER_ID:
                tableName = USERS_TABLE_NAME;
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // The second argument is SQLiteDatabase's nullColumnHack. insert returns -1 when the row
        // could not be added.
        long rowID = sqLiteDatabase.insert(tableName, "nullhack", initialValues);
        // If record is added successfully
        if(rowID > 0) {
            return ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority() + "/" + tableName), rowID);
        }
        // A failed insert throws instead of returning null.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public synchronized int delete(Uri uri, String where, String[] whereArgs) {
        String tableName;
        switch (uriMatcher.match(uri)) {
            case PLAYLISTS:
            case PLAYLIST_ID:
                tableName = PLAYLIST_TABLE_NAME;
                break;

            case VIDEOS:
            case VIDEO_ID:
                tableName = VIDEO_TABLE_NAME;
                break;

            case USERS:
            case USER_ID:
                tableName = USERS_TABLE_NAME;
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // A row URI's id segment narrows the change to that row.
        if (uri.getPathSegments().size() > 1) {
            where = DatabaseUtils.concatenateWhere(where, KEY_ID + "=?");
            whereArgs = DatabaseUtils.appendSelectionArgs(whereArgs, new String[] { uri.getPathSegments().get(1) });
        }
        int count = sqLiteDatabase.delete(tableName, where, whereArgs);
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int update(Uri uri,
                                   ContentValues values, String where, String[] whereArgs) {
        String tableName;

        switch (uriMatcher.match(uri)) {
            case PLAYLISTS:
            case PLAYLIST_ID:
                tableName = PLAYLIST_TABLE_NAME;
                break;

            case VIDEOS:
            case VIDEO_ID:
                tableName = VIDEO_TABLE_NAME;
                break;

            case USERS:
            case USER_ID:
                tableName = USERS_TABLE_NAME;
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // A row URI's id segment narrows the change to that row.
        if (uri.getPathSegments().size() > 1) {
            where = DatabaseUtils.concatenateWhere(where, KEY_ID + "=?");
            whereArgs = DatabaseUtils.appendSelectionArgs(whereArgs, new String[] { uri.getPathSegments().get(1) });
        }
        // No notifyChange is sent for updates.
        return sqLiteDatabase.update(tableName, values, where, whereArgs);
    }
}
