/*
 * Reads the Flurry key from the flurryKey string resource and reports a missing key through a
 * checked FlurryException that callers must handle.
 */
package com.quarelio.android.dbase.flurry;

import android.content.Context;

import com.quarelio.android.dbase.R;

/**
 * The app's Flurry key, from the flurryKey string.
 */
public final class FlurryConfig {

	private FlurryConfig() {
	}

	public static String getKey(Context context) throws FlurryException {
		String key = context.getString(R.string.flurryKey);
		// An empty value counts as missing, the same as null.
		if (key == null || key.length() == 0) {
			throw new FlurryException("You must specify the flurryKey string resource");
		}
		return key;
	}
}
