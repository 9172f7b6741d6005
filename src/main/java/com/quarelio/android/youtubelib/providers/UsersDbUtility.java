/*
 * Caches pairs of user id and display name through the provider's USERS_URI. addUser first updates
 * the name on the row whose userId matches, and inserts a new row only when that update did not
 * change exactly one row. getAuthors reads every row back into a map keyed by user id.
 */
package com.quarelio.android.youtubelib.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quarelio.android.youtubelib.beans.UserXML;

import java.util.HashMap;
import java.util.Map;

import roboguice.util.Ln;

public final class UsersDbUtility implements DatabaseFields {

    public static Uri addUser(Context context, String userId, UserXML user) {

        Uri newUri = null;
        // Zero matching rows, or duplicate rows for one userId, both lead to an insert.
        if(!updateUser(context, userId, user)) {
            Ln.d("Insert new user [%s]=[%s]", userId, user.author.name);
            ContentValues values = new ContentValues();
            values.put(USER_NAME, user.author.name);
            values.put(USER_ID, userId);

            newUri = context.getContentResolver().insert( VideosContentProvider.USERS_URI, values);
        } else {
            Ln.d("User [%s]=[%s] updated!", userId, user.author.name);
        }
        // Returns null when the user already existed and was updated.
        return newUri;
    }

    public static boolean updateUser(Context context, String userId, UserXML user) {
        ContentValues values = new ContentValues();
        values.put(USER_NAME, user.author.name);
        // Only the name changes; the userId is the match key.
        int updated = context.getContentResolver().update( VideosContentProvider.USERS_URI, values, USER_ID + "=?", new String [] { userId });
        return (updated == 1);
    }

    public static Map<String, UserXML.Author> getAuthors(Context context) {
        Map<String, UserXML.Author> authorsMap = new HashMap<String, UserXML.Author>();
        Cursor crs = null;
        try {
            // The fixed projection puts USER_ID at index 0 and USER_NAME at index 1, which the
            // reads below rely on.
            crs = context.getContentResolver().query(VideosContentProvider.USERS_URI, new String[] { USER_ID, USER_NAME }, null, null, null);

            if(crs != null && crs.getCount() > 0) {
                for (crs.moveToFirst(); !crs.isAfterLast(); crs.moveToNext())
                {
                    // Retrieve the row values
                    String userId = crs.getString(0);
                    UserXML.Author author = new UserXML.Author();
                    author.name = crs.getString(1);
                    author.id = userId;
                    // Store in temp list
                    authorsMap.put(userId, author);
                }
            }
        } finally {
            if(crs != null) {
                crs.close();
            }
        }
        return authorsMap;
    }
}
