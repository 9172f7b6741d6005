/*
 * Lets the user post a message of at most 140 characters to Twitter, prefilled from the launching
 * intent's EXTRA_TEXT. When no access token is stored in the "twitter-sessions" preferences,
 * TwitterOauthTask fetches a request token and opens TwitterWebView on the authorization URL. The
 * callback URL comes back through onNewIntent, and TwitterRetrieveTokenTask trades its verifier
 * for an access token and stores it. The consumer and provider fields written by the first task
 * are read by the second, so both must run in that order on the same instance. Once a token
 * exists, BitLyHelper's result replaces the message through onSuccess, and the share button runs
 * TwitterAsyncTask to post it.
 */
package com.quarelio.android.dbase.social.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarelio.android.dbase.ActivityMetaDataUtils;
import com.quarelio.android.dbase.BaseKeys;
import com.quarelio.android.dbase.R;
import com.quarelio.android.dbase.activities.GemoroActivity;
import com.quarelio.android.dbase.flurry.FlurryEvents;
import com.quarelio.android.dbase.social.BitLyHelper;
import com.quarelio.android.dbase.social.SocialGlobals;
import com.flurry.android.FlurryAgent;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import roboguice.util.Ln;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterActivity extends GemoroActivity implements FlurryEvents,
		View.OnClickListener, TwitterInterface, BitLyHelper.OnShortenerCompleted, BaseKeys {
	/**
	 * Upper bound on the message length, checked both while typing and again when share is
	 * pressed.
	 */
	private static final int TWITTER_MESSAGE_LENGTH = 140;
	/**
	 * Created fresh for each post by TwitterAsyncTask.
	 */
	private Twitter twitter;
	/**
	 * Holds the consumer key and secret, and after TwitterRetrieveTokenTask also the access token
	 * and secret that get written to preferences.
	 */
	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private OAuthProvider httpOauthprovider;
	private EditText editTextMessage;
	/**
	 * Replaced in turn by the intent extra, the helper's result and the edited text; it is null
	 * when the launching intent has no EXTRA_TEXT.
	 */
	private String message = "";
	private Button btnShare, btnCancel;
	private RelativeLayout contentLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hide activity title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.twitter);

		message = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		editTextMessage = (EditText) findViewById(R.id.editTextTwitterMessage);
		btnShare = (Button) findViewById(R.id.btnTwitterShare);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		contentLayout = (RelativeLayout) findViewById(R.id.twitterContentLayout);

		// set activity background if exists
		Integer backgroundId = getBackgroundId();

		// An absent meta-data value, or one of zero or below, leaves the layout's default
		// background.
		if ((backgroundId != null) && (backgroundId > 0))
			contentLayout.setBackgroundDrawable(getResources().getDrawable(
					backgroundId));

		// set button drawable from AndroidManifest's BUTTON_BACKGROUND if exists
		Integer buttonBackgroundId = getButtonBackgroundId();

		if ((buttonBackgroundId != null) && (buttonBackgroundId > 0)) {
			btnShare.setBackgroundResource(buttonBackgroundId);
			btnCancel.setBackgroundResource(buttonBackgroundId);
		}

		// Runs after every edit: a 141-character text disables the share button and shows a toast,
		// and trimming it back to 140 enables the button again. The watcher is attached before the
		// prefill below, so the initial text is checked too.
		editTextMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > TWITTER_MESSAGE_LENGTH) {
					btnShare.setEnabled(false);
					Toast.makeText(getApplicationContext(),
							R.string.twitterMessageTooLong, Toast.LENGTH_SHORT)
							.show();
				} else { // good for posting
					btnShare.setEnabled(true);
				}
			}
		});

		// set message from share content
		editTextMessage.setText(message);

		btnShare.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// A stored token skips authorization, and the helper starts on the prefilled message at
		// once.
		AccessToken token = getAccessTokenFromPref(this);

		if (token == null) // no stored token yet
			// make twitter connection
			doOauth();
		else { // app's been authenticated
			BitLyHelper bitLyHelper = new BitLyHelper(this, this, message);
			bitLyHelper.execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.logEvent("Twitter");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Returns null when no token is stored; otherwise it pairs the stored token with its secret,
	 * read from the same private preferences file that TwitterRetrieveTokenTask writes.
	 */
	public static AccessToken getAccessTokenFromPref(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"twitter-sessions", MODE_PRIVATE);

		return (sharedPref.getString("twitter_oauth_token", null) != null) ? new AccessToken(
				sharedPref.getString("twitter_oauth_token", null),
				sharedPref.getString("twitter_oauth_token_secret", null))
				: null;
	}

	private void doOauth() {
		(new TwitterOauthTask()).execute();
	}

	/**
	 * Receives the redirect URL that TwitterWebView forwards. It also receives the plain intent
	 * sent when the user backs out of the web view; that intent carries no data, so uri is null
	 * and the activity finishes.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Uri uri = intent.getData();

		try {
			if (uri != null && uri.toString().startsWith(getCallbackUrl())) {
				// A "denied" query parameter means the user refused access.
				if (uri.getQueryParameter("denied") != null) {
					// user denied authentication
					finish();
				} else {
					String verifier = uri.getQueryParameter("oauth_verifier");
					TwitterRetrieveTokenTask task = new TwitterRetrieveTokenTask();
					task.execute(verifier);
				}
			} else {
				// not a callback from the authentication page
				finish();
			}
		} catch (TwitterException e) {
			// A missing CALLBACK_URL meta-data value throws from getCallbackUrl and ends up here,
			// so neither branch runs and the activity stays open.
			e.printStackTrace();
		}

		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btnCancel.getId())
			finish();
		else if (v.getId() == btnShare.getId()) {
			message = editTextMessage.getText().toString();

			// Rechecked at click time, so a text over the limit is never posted.
			if (message.length() > TWITTER_MESSAGE_LENGTH) // cannot be posted
				Toast.makeText(getApplicationContext(),
						R.string.twitterMessageTooLong, Toast.LENGTH_SHORT)
						.show();
			else
				new TwitterAsyncTask().execute();
		}
	}

	/**
	 * Reads the key from the manifest meta-data; an absent or empty value throws, and the tasks
	 * that call this catch it and treat it as a failure.
	 */
	@Override
	public String getConsumerKey() throws TwitterException {
		String consumerKey = ActivityMetaDataUtils.getString(this,
				CONSUMER_KEY);

		if ((consumerKey == null) || (consumerKey.length() == 0))
			throw new TwitterException(
					"You must specify the CONSUMER_KEY in AndroidManifest.xml like: <meta-data android:name=\"CONSUMER_KEY\" android:value=\"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\"/>");

		return consumerKey;
	}

	@Override
	public String getConsumerSecret() throws TwitterException {
		String consumerSecret = ActivityMetaDataUtils.getString(this,
				CONSUMER_SECRET);

		if ((consumerSecret == null) || (consumerSecret.length() == 0))
			throw new TwitterException(
					"You must specify the CONSUMER_SECRET in AndroidManifest.xml like: <meta-data android:name=\"CONSUMER_SECRET\" android:value=\"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\"/>");

		return consumerSecret;
	}

	@Override
	public String getCallbackUrl() throws TwitterException {
		String callBackUrl = ActivityMetaDataUtils.getString(this,
				CALLBACK_URL);

		if ((callBackUrl == null) || (callBackUrl.length() == 0))
			throw new TwitterException(
					"You must specify the CALLBACK_URL in AndroidManifest.xml like: <meta-data android:name=\"CALLBACK_URL\" android:value=\"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\"/>");

		return callBackUrl;
	}

	@Override
	public Integer getBackgroundId() {
		return ActivityMetaDataUtils.getInt(this, BACKGROUND);
	}

	@Override
	public Integer getButtonBackgroundId() {
		return ActivityMetaDataUtils.getInt(this, BUTTON_BACKGROUND);
	}

	/**
	 * Called with the helper's result; setting the text re-runs the watcher, so a result over 140
	 * characters disables sharing.
	 */
	@Override
	public void onSuccess(String result) {
		editTextMessage.setText(result);
		message = result;
	}

	/**
	 * First step of authorization: obtains a request token and the authorization URL off the main
	 * thread, then opens the web view on that URL.
	 */
	private class TwitterOauthTask extends AsyncTask<Void, Void, Boolean> {
		private String authUrl = "", error = "";

		@Override
		protected void onPreExecute() {
			showPleaseWaitDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = true;

			try {
				httpOauthConsumer = new CommonsHttpOAuthConsumer(
						getConsumerKey(), getConsumerSecret());
				// Twitter's request-token, access-token and authorize endpoints; OAuth 1.0a mode
				// makes the provider send the verifier from the callback when it later retrieves
				// the access token.
				httpOauthprovider = new DefaultOAuthProvider(
						"https://api.twitter.com/oauth/request_token",
						"https://api.twitter.com/oauth/access_token",
						"https://api.twitter.com/oauth/authorize");
				httpOauthprovider.setOAuth10a(true);
				this.authUrl = httpOauthprovider.retrieveRequestToken(
						httpOauthConsumer, getCallbackUrl());

			} catch (Exception e) {
				e.printStackTrace();
				// Kept so that onPostExecute can show it in a toast.
				error = e.getMessage();
				success = false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissPleaseWaitDialog();

			if (result) {
				Intent intent = new Intent(getBaseContext(),
						TwitterWebView.class);
				intent.putExtra("TWITTER_AUTH_URL", this.authUrl);

				try {
					intent.putExtra("CALLBACK_URL", getCallbackUrl());
				} catch (TwitterException e) {
					Ln.e(e);
				}

				startActivityForResult(intent, SocialGlobals.Twitter.TWITTER_WEB_VIEW);
			} else
				Toast.makeText(TwitterActivity.this, this.error,
						Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Second step: exchanges the verifier in params[0] for an access token, using the consumer and
	 * provider from TwitterOauthTask, and persists the token pair with commit() before control
	 * returns to the main thread.
	 */
	private class TwitterRetrieveTokenTask extends
			AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			showPleaseWaitDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = true;

			try {
				// If the fields are null because this instance never ran TwitterOauthTask, the
				// call throws and is reported as a failure.
				httpOauthprovider.retrieveAccessToken(httpOauthConsumer,
						params[0]);

				SharedPreferences sharedPref = getSharedPreferences(
						"twitter-sessions", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("twitter_oauth_token",
						httpOauthConsumer.getToken());
				editor.putString("twitter_oauth_token_secret",
						httpOauthConsumer.getTokenSecret());
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissPleaseWaitDialog();

			if (!result) { // whenever failed
				Toast.makeText(TwitterActivity.this, R.string.twitterNotDone,
						Toast.LENGTH_LONG).show();

				finish();
			} else if (message != null && message.length() > 0) { // share message
				BitLyHelper bitLyHelper = new BitLyHelper(TwitterActivity.this,
						TwitterActivity.this, message);
				bitLyHelper.execute();
			}
		}
	}

	/**
	 * Posts the edited text with the stored token. It returns the toast text, or an empty string
	 * when no token is stored or the consumer key or secret is missing.
	 */
	private class TwitterAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			showPleaseWaitDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			AccessToken token = TwitterActivity.getAccessTokenFromPref(TwitterActivity.this);

			if (token != null) {
				twitter = new TwitterFactory().getInstance();

				try {
					twitter.setOAuthConsumer(getConsumerKey(), getConsumerSecret());
					twitter.setOAuthAccessToken(token);

					try {
						// Trimmed before posting, so the text sent can be shorter than the one
						// checked in onClick.
						message = editTextMessage.getText().toString().trim();
						twitter.updateStatus(message);

						return getResources().getString(R.string.twitterDone);
					} catch (twitter4j.TwitterException e) {
						return getResources().getString(R.string.twitterNotDone);
					} catch (Exception e) {
						return getResources().getString(R.string.twitterNotDone);
					}
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			dismissPleaseWaitDialog();

			// The activity closes whatever the outcome; the toast uses the base context rather
			// than the finishing activity.
			finish();

			if (result != null && result.length() > 0)
				Toast.makeText(getBaseContext(), result, Toast.LENGTH_LONG)
						.show();
		}
	}

	@Override
	public String getScreenName() {
		return "Twitter activity";
	}
}
