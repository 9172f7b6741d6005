package com.quarelio.android.dbase.social.hyves;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.quarelio.android.dbase.R;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpResponse;

/**
 * Runs the Hyves OAuth flow and API calls through signpost. Each call starts its own thread, and
 * OnHyvesStateChanged callbacks arrive on that thread.
 */
public final class HyvesAPIHandler 
{
	private static HyvesAPIHandler instance = null;

	private final Activity activity;
	private final HyvesInterface hyves;
	private final OnHyvesStateChanged hyvesStateChanged;

	private CommonsHttpOAuthConsumer consumer = null;
	private CommonsHttpOAuthProvider provider = null;

	private HyvesAPIHandler(Activity pActivity, HyvesInterface pHyves, OnHyvesStateChanged pHyvesState)
	{
		hyves = pHyves;
		activity = pActivity;
		hyvesStateChanged = pHyvesState;
	}

	/**
	 * One instance per activity: a new activity gets its own, so its callbacks are the ones called.
	 * @param pActivity
	 * @param pHyves
	 * @param pHyvesStateChanged
	 * @return the HyvesAPIHandler.
	 */
	public static HyvesAPIHandler getInstance(Activity pActivity, HyvesInterface pHyves, OnHyvesStateChanged pHyvesStateChanged)
	{
		// Calls from the same activity get the same instance, with its consumer and provider.
		if(instance==null || instance.activity!=pActivity) instance = new HyvesAPIHandler(pActivity, pHyves, pHyvesStateChanged);
		return instance;
	}

	/**
	 * Checks whether user has already logged into Hyves.
	 */
	public void checkLoggedIn()
	{
		new Thread() {
			public void run() {
				// OnLoginComplete stores the token and secret under "hyves-sessions", and
				// executeLogout removes them.
				SharedPreferences prefs = activity.getSharedPreferences("hyves-sessions", Context.MODE_PRIVATE);
				String token = prefs.getString("hyves_oauth_token" , null);
				String secret = prefs.getString("hyves_oauth_token_secret", null);
				// If either value is absent, the user is sent to needLogin.
				if(token!=null&&secret!=null)
				{
					try
					{
						consumer = new CommonsHttpOAuthConsumer(hyves.getConsumerKey(), hyves.getConsumerSecret());
						consumer.setTokenWithSecret(token, secret);
						// A signed friends.get call tests the stored token. Only HTTP 200 counts
						// as logged in; a refused token asks for a new login, and a null response
						// reports logout.
						HttpResponse response = SignpostHandler.executeHttpGetWithSignpost("https://data.hyves-api.nl/?ha_method=friends.get&ha_version=2.0&ha_format=json&ha_fancylayout=false", consumer);
						if(response!=null && 200==response.getStatusLine().getStatusCode())
						{
							hyvesStateChanged.onLogin();
						}
						else if(response!=null)
						{
							hyvesStateChanged.needLogin();
						}
						else
						{
							hyvesStateChanged.onLogout();
						}
					}
					catch (HyvesException e) 
					{
						// A missing consumer key or secret ends the check without any state
						// callback.
						e.printStackTrace();
					}
				}
				else
				{
					hyvesStateChanged.needLogin();
				}
			}
		}.start();
	}

	/**
	 * Retrieves the request token for Hyves authentication. 
	 * The user will be routed to a webview where he can manually log into Hyves.
	 */
	public void retrieveRequestToken()
	{
		new Thread() 
		{
			public void run() 
			{
				try
				{
					consumer = new CommonsHttpOAuthConsumer(hyves.getConsumerKey(), hyves.getConsumerSecret());
					provider = new CommonsHttpOAuthProvider("https://data.hyves-api.nl/?strict_oauth_spec_response=true&methods=users.get,friends.get,wwws.create&ha_method=auth.requesttoken&ha_version=2.0", "https://data.hyves-api.nl/?strict_oauth_spec_response=true&ha_method=auth.accesstoken&ha_version=2.0", "https://www.hyves.nl/mini/api/authorize/");
					// The callback must match the prefix LoginDialog intercepts to collect the
					// verifier.
					final String authUrl = SignpostHandler.retrieveRequestTokenWithSignpost(provider, consumer, "connect://success");
					if(authUrl==null)
					{
						// Called on this worker thread; the receiver has to move to the UI thread
						// itself.
						hyvesStateChanged.onError(R.string.hyvesErrorCouldNotRetrieveHost);
					}
					else
					{
						// The dialog is created on the UI thread, not on this worker.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								new LoginDialog(activity, authUrl, new OnLoginComplete()).show();
							}
						});
					}
				}
				catch (HyvesException e) 
				{
					e.printStackTrace();
				}	
			}
		}.start();
	}

	/**
	 * Posts a WWW message to Hyves of the authenticated user.
	 * @param www
	 */
	public void executePostWWW(final String www)
	{		
		new Thread() {
			public void run() 
			{
				// The text is URL-encoded into the emotion parameter. Needs consumer set by
				// checkLoggedIn or retrieveRequestToken first.
				String wwwPost = "https://data.hyves-api.nl/?ha_method=wwws.create&visibility=friends_of_friends&ha_version=2.0&ha_format=json&ha_fancylayout=false&emotion="+GenUtil.encodeForURL(www);
				SignpostHandler.executeHttpPostWithSignpost(wwwPost, consumer);		
			}
		}.start();
	}

	/**
	 * Logout the user from this application.
	 */
	public void executeLogout() 
	{
		new Thread() {
			public void run() 
			{
				String revoke = "https://data.hyves-api.nl/?ha_method=auth.revokeSelf&ha_version=2.0&ha_format=json";
				HttpResponse response = SignpostHandler.executeHttpGetWithSignpost(revoke, consumer);		
				// Any response, even an error status, counts as logged out; local cookies and
				// tokens are cleared only in that case.
				if(response!=null)
				{
					hyvesStateChanged.onLogout();
					//Clear the cookies and the stored token.
					GenUtil.clearCookies(activity);
					SharedPreferences.Editor editor = activity.getSharedPreferences("hyves-sessions", Context.MODE_PRIVATE).edit();
					editor.remove("hyves_oauth_token");
					editor.remove("hyves_oauth_token_secret");
					// commit writes synchronously, which is acceptable on this worker thread.
					editor.commit();
				}					
			}
		}.start();
	}


	/**
	 * LoginDialog calls this once the redirect carries oauth_verifier.
	 */
	public class OnLoginComplete 
	{
		public void loginComplete(Bundle values)
		{
			final String sCode = values.getString("oauth_verifier");
			new Thread() {
				public void run() 
				{
					// Exchanges the verifier using the provider and consumer from
					// retrieveRequestToken; the token is stored only when the exchange succeeds.
					if(SignpostHandler.retrieveAccessTokenWithSignpost(provider, consumer, sCode))
					{
						hyvesStateChanged.onLogin();
						SharedPreferences.Editor editor = activity.getSharedPreferences("hyves-sessions", Context.MODE_PRIVATE).edit();
						editor.putString("hyves_oauth_token", consumer.getToken());
						editor.putString("hyves_oauth_token_secret", consumer.getTokenSecret());
						editor.putString("user_id", provider.getResponseParameters().getFirst("userid"));
						editor.commit();
					}		
				}
			}.start();
		}
	}
}
