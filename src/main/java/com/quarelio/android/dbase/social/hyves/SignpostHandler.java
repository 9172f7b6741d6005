package com.quarelio.android.dbase.social.hyves;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import roboguice.util.Ln;

/**
 * Signed Hyves calls through signpost. Every failure is logged and answered with null or false.
 */
public final class SignpostHandler {

	private SignpostHandler() {
	}

	public static HttpResponse executeHttpGetWithSignpost(String url, CommonsHttpOAuthConsumer consumer) {
		return execute(new HttpGet(url), consumer);
	}

	public static HttpResponse executeHttpPostWithSignpost(String url, CommonsHttpOAuthConsumer consumer) {
		return execute(new HttpPost(url), consumer);
	}

	private static HttpResponse execute(HttpUriRequest request, CommonsHttpOAuthConsumer consumer) {
		try {
			consumer.sign(request);
			return new DefaultHttpClient().execute(request);
		} catch (Exception e) {
			Ln.e(e);
			return null;
		}
	}

	/**
	 * Answers the URL of the authorize page, or null.
	 */
	public static String retrieveRequestTokenWithSignpost(CommonsHttpOAuthProvider provider, CommonsHttpOAuthConsumer consumer, String callbackUrl) {
		try {
			return provider.retrieveRequestToken(consumer, callbackUrl);
		} catch (Exception e) {
			Ln.e(e);
			return null;
		}
	}

	/**
	 * True when the access token came; the consumer then holds it.
	 */
	public static boolean retrieveAccessTokenWithSignpost(CommonsHttpOAuthProvider provider, CommonsHttpOAuthConsumer consumer, String verifier) {
		try {
			provider.retrieveAccessToken(consumer, verifier);
			return true;
		} catch (Exception e) {
			Ln.e(e);
			return false;
		}
	}
}
