/*
 * Runs off the main thread. It finds every http or https link in a text and replaces each one with
 * the short link returned by a GET to the configured shortening API. The rewritten text then goes
 * to the listener on the main thread. Links are shortened one after another, with one request
 * each. A failed request, a non-200 status or a blank answer keeps the original link.
 */
package com.quarelio.android.dbase.social;

import android.content.Context;
import android.os.AsyncTask;

import com.quarelio.android.dbase.R;
import com.quarelio.android.dbase.social.hyves.GenUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import roboguice.util.Ln;

/**
 * Replaces each link in a text with its short form from the link-shortening API named by the
 * bitly settings. A link the service does not shorten stays as it is.
 */
public class BitLyHelper extends AsyncTask<Void, Void, String> {

	public interface OnShortenerCompleted {
		void onSuccess(String result);
	}

	// Trailing sentence punctuation stays in the text, after the link.
	private static final Pattern LINK = Pattern.compile("https?://\\S*[^\\s.,;:!?]");

	private final Context context;
	private final OnShortenerCompleted listener;
	private final String text;

	public BitLyHelper(Context context, OnShortenerCompleted listener, String text) {
		this.context = context;
		this.listener = listener;
		this.text = text;
	}

	@Override
	protected String doInBackground(Void... params) {
		// A null text sends no requests, and the listener then receives null.
		if (text == null) {
			return null;
		}
		StringBuffer result = new StringBuffer();
		Matcher matcher = LINK.matcher(text);
		while (matcher.find()) {
			matcher.appendReplacement(result, Matcher.quoteReplacement(shorten(matcher.group())));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	private String shorten(String link) {
		String url = context.getString(R.string.bitlyApiUrl)
				+ "?login=" + GenUtil.encodeForURL(context.getString(R.string.bitlyLogin))
				+ "&apiKey=" + GenUtil.encodeForURL(context.getString(R.string.bitlyApiKey))
				+ "&longUrl=" + GenUtil.encodeForURL(link) + "&format=txt";
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			String shortLink = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
			// A non-200 status or a blank body falls through and returns the original link.
			if (response.getStatusLine().getStatusCode() == 200 && shortLink.length() > 0) {
				return shortLink;
			}
		} catch (Exception e) {
			Ln.e(e);
		}
		return link;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread, so the listener may touch views.
		listener.onSuccess(result);
	}
}
