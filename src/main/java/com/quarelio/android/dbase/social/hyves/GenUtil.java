package com.quarelio.android.dbase.social.hyves;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import roboguice.util.Ln;

/**
 * URL and cookie helpers for the Hyves login.
 */
public final class GenUtil {

	private GenUtil() {
	}

	public static String encodeForURL(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Ln.e(e);
			return text;
		}
	}

	/**
	 * Removes the web view's cookies, so the next login asks for the user again.
	 */
	public static void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * The query and fragment parameters of a callback URL such as
	 * connect://success?oauth_token=a&oauth_verifier=b; the scheme is read as http so that the URL
	 * parses.
	 */
	public static Bundle parseUrl(String url, String scheme) {
		Bundle values = new Bundle();
		try {
			URL parsed = new URL(url.replaceFirst(scheme + "://", "http://"));
			values.putAll(decodeParameters(parsed.getQuery()));
			values.putAll(decodeParameters(parsed.getRef()));
		} catch (MalformedURLException e) {
			Ln.e(e);
		}
		return values;
	}

	private static Bundle decodeParameters(String parameters) {
		Bundle values = new Bundle();
		if (parameters != null) {
			for (String pair : parameters.split("&")) {
				String[] keyValue = pair.split("=", 2);
				if (keyValue.length == 2) {
					try {
						values.putString(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						Ln.e(e);
					}
				}
			}
		}
		return values;
	}
}
