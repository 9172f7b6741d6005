/*
 * Posts a prepared message to the user's Facebook wall through the Facebook SDK's web dialog,
 * logging in first when needed. The constructor reads the app ID from the manifest meta-data and
 * creates the SDK client. saveToWall then picks between loginAndPostToWall, which authorizes and
 * posts on success, and postToWall, which expects a valid session. Every path uses the one
 * Facebook client and the message given at construction, and clearCredentials logs out
 * asynchronously.
 */
package com.quarelio.android.dbase.social.facebook;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.quarelio.android.dbase.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.flurry.android.FlurryAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookManager {
	
	private final Activity activity;
	private final FacebookMessage message;
	/**
	 * Permission requested at login so the wall post can be published.
	 */
	private static final String[] PERMISSIONS = new String[] { "publish_stream" };
	private Facebook facebook = null;
	
	
	/**
	 * Creates a new Facebook manager.
	 */
	public FacebookManager(Activity pActivity, FacebookMessage pMessage) throws FacebookException
	{
		activity = pActivity;
		message = pMessage;
		// getAppId reads through activity, so activity must be assigned before this line; a
		// missing ID makes the constructor throw.
		facebook = new Facebook(getAppId());
	}
	
	/**
	 * Save the message to the wall.
	 */
	public void saveToWall()
	{
		// A session that is not valid goes through login first; otherwise the publish dialog opens
		// at once.
		if(!facebook.isSessionValid())
		{
			loginAndPostToWall();
		}
		else
		{
			postToWall();
		}			
	}
	
	/**
	 * Login and post to the wall.
	 */
	public void loginAndPostToWall()
	{
	    // Errors and cancellation during login have empty handlers, so the user sees nothing when
	    // login fails or is cancelled.
	    facebook.authorize(activity, PERMISSIONS, Facebook.FORCE_DIALOG_AUTH, new Facebook.DialogListener()
		{
	        public void onComplete(Bundle values) 
	        {
	        		// After login the post only follows when the message has a non-empty
	        		// description; otherwise login completes with nothing posted.
	        		if(message != null && message.getDescription() != null && message.getDescription().length()>0)
	        		{
	        			postToWall();
	        		}
	        }
	        public void onFacebookError(FacebookError e) {}
	        public void onError(DialogError e) {}
	        public void onCancel() {}
	    });
	}
	
	/**
	 * Post the message to the wall (assume that the user is logged into facebook.
	 */
	public void postToWall()
	{
		// The analytics event is logged on every call, even when message is null and nothing is
		// posted.
		FlurryAgent.logEvent("Facebook");
		if(message != null)
		{
			// Only non-empty fields become parameters; for example, a message with just a name and
			// a link sends two keys.
			Bundle parameters = new Bundle();

			if(message.getName()!=null&&message.getName().length()>0)
			{
				parameters.putString("name", message.getName());
			}

			if(message.getLink()!=null&&message.getLink().length()>0)
			{
				parameters.putString("link", message.getLink());
			}
			
			if(message.getCaption()!=null&&message.getCaption().length()>0)
			{
				parameters.putString("caption", message.getCaption());
			}
			
			if(message.getDescription()!=null&&message.getDescription().length()>0)
			{
				parameters.putString("description", message.getDescription());
			}
			
			if(message.getPicture()!=null&&message.getPicture().length()>0)
			{
				parameters.putString("picture", message.getPicture());
			}

			// Only completion and Facebook errors show a toast; dialog errors and cancellation are
			// only logged.
			facebook.dialog(activity, "stream.publish", parameters, new Facebook.DialogListener() 
				{	
	    			public void onComplete(Bundle values){
	    				Log.d("FacebookActivity", "onFacebookComplete ");
	    						
	    				CharSequence text = activity.getApplicationContext().getText(R.string.onFacebookComplete);
	    				int duration = Toast.LENGTH_SHORT;
	    				Toast toast = Toast.makeText(activity.getApplicationContext(), text, duration);
	    				toast.show();
	    			}
	    			
	    			public void onFacebookError(FacebookError e) {
	    				Log.d("FacebookActivity", "onFacebookError "+e);
	    				CharSequence text = activity.getApplicationContext().getText(R.string.onFacebookError);
	    				int duration = Toast.LENGTH_SHORT;
	    				Toast toast = Toast.makeText(activity.getApplicationContext(), text, duration);
	    				toast.show();
	    			}
	    				
	    			public void onError(DialogError e) {
	    				Log.d("FacebookActivity", "onError "+e);
	    			}
	    				//Called when dialog(Web Dialog) is canceled by the user.
	    			public void onCancel() {
	    				Log.d("FacebookActivity", "onFacebookCancel ");
	    			}
	    		});
		}
	}
	
	/**
	 * Loggs the user out from Facebook.
	 */
	public void clearCredentials()
	{
	    // Listeners hear of the logout before the request starts; the request runs through the
	    // async runner and every callback is empty.
	    SessionEvents.onLogoutBegin();
	    
	    AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
	    asyncRunner.logout(activity, new AsyncFacebookRunner.RequestListener() {
	        @Override
	        public void onComplete(String response) {}

	        @Override
	        public void onIOException(IOException e) {}

	        @Override
	        public void onFileNotFoundException(FileNotFoundException e) {}

	        @Override
	        public void onMalformedURLException(MalformedURLException e) {}

	        @Override
	        public void onFacebookError(FacebookError e) {}
	      });
	}

	public String getAppId() throws FacebookException
	{
		String appId = "";
		try 
		{
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			// A manifest without meta-data gives null, and a missing package leaves the empty
			// string; both reach the exception below.
			appId = ai.metaData == null ? null : ai.metaData.getString("FACEBOOK_APPID");
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();			
		}
		
		if(appId==null || appId.length()==0)
		{
			throw new FacebookException("You must specify the FACEBOOK_APPID in AndroidManifest.xml like: <meta-data android:name=\"FACEBOOK_APPID\" android:value=\"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\"/>");
		}
		
		return appId;
	}
}
