/*
 * Shows Twitter's authorization page in a window that nearly fills the screen and hands the
 * callback redirect back to TwitterActivity. The auth and callback URLs arrive as intent extras.
 * When the page navigates to a URL starting with the callback, this activity finishes and starts
 * TwitterActivity with that URL as its data. Pausing or pressing back also closes it, and back
 * restarts TwitterActivity without any data.
 */
package com.quarelio.android.dbase.social.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quarelio.android.dbase.R;

public class TwitterWebView extends Activity {
	private ProgressBar progressBar;
	private String callbackUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hide activity title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The window is 50 px shorter and 10 px narrower than the display, e.g. an 800 px display
		// gives a 750 px window, centred.
		params.height = display.getHeight() - 50;
		params.width = display.getWidth() - 10;
		params.gravity = Gravity.CENTER;

		getWindow().setAttributes(params);

		setContentView(R.layout.twitter_webview);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		WebView webView = (WebView) findViewById(R.id.webViewTwitter);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;

				// The match is a prefix, so the query parameters carrying the verifier or the
				// denial stay in the forwarded URL.
				if (url.startsWith(callbackUrl)) {
					finish();

					Intent intent = new Intent(TwitterWebView.this,
							TwitterActivity.class);

					intent.setData(Uri.parse(url));
					startActivity(intent);

					// Returning true stops the web view from loading the callback URL itself.
					result = true;
				} else
					result = super.shouldOverrideUrlLoading(view, url);

				return result;
			}
		});

		String url = getIntent().getStringExtra("TWITTER_AUTH_URL");
		callbackUrl = getIntent().getStringExtra("CALLBACK_URL");
		webView.loadUrl(url);

		// Reported as success up front; only the back key changes it to cancelled.
		setResult(Activity.RESULT_OK);
	}

	/**
	 * Closes the page whenever it leaves the foreground, including right after a callback redirect
	 * starts TwitterActivity.
	 */
	@Override
	protected void onPause() {
		finish();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also launches TwitterActivity with an intent that has no data, which onNewIntent,
		// where it is delivered, treats as not being a callback and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);

			finish();

			Intent intent = new Intent(TwitterWebView.this,
					TwitterActivity.class);
			startActivity(intent);

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
