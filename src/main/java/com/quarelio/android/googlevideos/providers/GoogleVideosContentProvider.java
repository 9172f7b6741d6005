/*
 * Maps content URIs under the googlevideos data authority to MIME types for playlists, videos and
 * users. A static initializer fills the inherited uriMatcher with six patterns, and getType
 * switches on the match code: a bare collection path gives a directory type, and a path with one
 * more segment gives an item type.
 */
package com.quarelio.android.googlevideos.providers;

import android.content.UriMatcher;
import android.net.Uri;

import com.quarelio.android.youtubelib.providers.VideosContentProvider;

public final class GoogleVideosContentProvider extends VideosContentProvider {

	static {

		// The superclass is initialized before this block runs, so this assignment replaces any
		// matcher the superclass set up.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("com.quarelio.android.googlevideos.providers.data", "playlists", PLAYLISTS);
		// The * wildcard matches exactly one path segment, so "playlists/abc" gives PLAYLIST_ID
		// while "playlists/abc/def" matches nothing.
		uriMatcher.addURI("com.quarelio.android.googlevideos.providers.data", "playlists/*", PLAYLIST_ID);
		uriMatcher.addURI("com.quarelio.android.googlevideos.providers.data", "videos", VIDEOS);
		uriMatcher.addURI("com.quarelio.android.googlevideos.providers.data", "videos/*", VIDEO_ID);
		uriMatcher.addURI("com.quarelio.android.googlevideos.providers.data", "users", USERS);
		uriMatcher.addURI("com.quarelio.android.googlevideos.providers.data", "users/*", USER_ID);
	}

	@Override
	public String getType(Uri uri) {
		// Choose the MIME based on the incoming URI pattern
		switch (uriMatcher.match(uri)) {
		case PLAYLISTS:
			return "vnd.android.cursor.dir/vnd.quarelio.android.googlevideos.providers.playlists";

		case PLAYLIST_ID:
			return "vnd.android.cursor.item/vnd.quarelio.android.googlevideos.providers.playlists";

		case VIDEOS:
			return "vnd.android.cursor.dir/vnd.quarelio.android.googlevideos.providers.videos";

		case VIDEO_ID:
			return "vnd.android.cursor.item/vnd.quarelio.android.googlevideos.providers.videos";

		case USERS:
			return "vnd.android.cursor.dir/vnd.quarelio.android.googlevideos.providers.users";

		case USER_ID:
			return "vnd.android.cursor.item/vnd.quarelio.android.googlevideos.providers.users";

		// A URI outside the six patterns, including one with another authority, matches as
		// NO_MATCH and ends up here.
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}
}
