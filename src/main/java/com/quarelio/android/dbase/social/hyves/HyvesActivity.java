package com.quarelio.android.dbase.social.hyves;

import android.content.Intent;
import android.os.Bundle;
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
import com.flurry.android.FlurryAgent;

/**
 * Screen for sharing text on Hyves: it shows the text passed as EXTRA_TEXT in an editable field
 * and posts it when the share button is pressed. onCreate asks the shared HyvesAPIHandler to check
 * the stored login, and the handler answers through the OnHyvesStateChanged methods here, from its
 * worker threads. needLogin starts the web login, onLogin and onLogout set loggedIn, and onClick
 * only posts while loggedIn is true.
 */
public class HyvesActivity extends GemoroActivity implements HyvesInterface, OnHyvesStateChanged, View.OnClickListener, FlurryEvents, BaseKeys
{
	private EditText edit;
	private Button btnCancel;
	private Button btnWWW;
	private String www;
	/**
	 * Volatile because the state callbacks write it from worker threads while onClick reads it on
	 * the UI thread.
	 */
	private volatile boolean loggedIn = false;
	private RelativeLayout contentLayout;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//Remove title bar from this activity
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features must be requested before setContentView, so the title bar request comes
		// first.
		setContentView(R.layout.hyves);

		// May be null when the launching intent carries no text.
		www = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		edit = (EditText)findViewById(R.id.editTextHyvesMessage);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnWWW = (Button)findViewById(R.id.btnHyvesShare);
		contentLayout = (RelativeLayout)findViewById(R.id.hyvesContentLayout);
		
		//Override default background if needed.
		Integer backgroundId = getBackgroundId();
		// Only positive resource IDs replace the layout background; null or 0 from missing
		// meta-data keeps the default.
		if(backgroundId!=null&&backgroundId.intValue()>0)
		{
			contentLayout.setBackgroundResource(backgroundId);
		}
		
		//Override default button background if needed.
		Integer buttonBackgroundId = getButtonBackgroundId();
		if(buttonBackgroundId!=null&&buttonBackgroundId.intValue()>0)
		{
			btnCancel.setBackgroundResource(buttonBackgroundId);
			btnWWW.setBackgroundResource(buttonBackgroundId);
		}	
		
		//set the message from the intent.
		edit.setText(www);
		
		//make the connection with hyves
		HyvesAPIHandler.getInstance(this, this, this).checkLoggedIn();

		//Set button listeners.
		btnCancel.setOnClickListener(this);
		btnWWW.setOnClickListener(this);
	}


	public void onStart()
	{
		super.onStart();
		FlurryAgent.logEvent("Hyves");
	}

	public void onStop()
	{
		super.onStop();
	}

	private void postWWW()
	{
		String message = edit.getText().toString();
		// An empty field shows an error toast and leaves the screen open.
		if(message!=null && message.length()>0)
		{
			// The post runs on its own thread, so the completed toast and finish happen as soon as
			// it starts, before any server response.
			HyvesAPIHandler.getInstance(this, this, this).executePostWWW(message);
			Toast.makeText(this, R.string.hyvesPostCompleted, Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			Toast.makeText(this, R.string.hyvesPostError, Toast.LENGTH_SHORT).show();
		}
	}

	public Integer getBackgroundId()
	{
		return ActivityMetaDataUtils.getInt(this, BACKGROUND);
	}
	
	public Integer getButtonBackgroundId()
	{
		return ActivityMetaDataUtils.getInt(this, BUTTON_BACKGROUND);
	}

	@Override
	public String getConsumerKey() throws HyvesException 
	{
		// Read from this activity's manifest meta-data; a missing or empty value throws, and the
		// handler's threads catch and print it.
		String consumerKey = ActivityMetaDataUtils.getString(this, CONSUMER_KEY);
		if(consumerKey==null||consumerKey.length()==0)
		{
			throw new HyvesException("You must specify the CONSUMER_KEY in AndroidManifest.xml like: <meta-data android:name=\"CONSUMER_KEY\" android:value=\"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\"/>");
		}
		return consumerKey;
	}

	@Override
	public String getConsumerSecret() throws HyvesException 
	{
		String consumerSecret = ActivityMetaDataUtils.getString(this, CONSUMER_SECRET);
		if(consumerSecret==null||consumerSecret.length()==0)
		{
			throw new HyvesException("You must specify the CONSUMER_SECRET in AndroidManifest.xml like: <meta-data android:name=\"CONSUMER_SECRET\" android:value=\"XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\"/>");
		}
		return consumerSecret;
	}

	@Override
	public void onLogout() 
	{
		loggedIn = false;
	}

	@Override
	public void onLogin() 
	{
		loggedIn = true;
	}

	@Override
	public void onError(final int pMessageId) 
	{
		// Callbacks arrive on worker threads, so the toast and finish are posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(HyvesActivity.this, pMessageId, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by resource ID; sharing only posts after a login has been
		// confirmed.
		if(v.getId()==btnCancel.getId()){
			finish();
		}else if(v.getId()==btnWWW.getId()){
			if(loggedIn)
			{
				postWWW();
			}
			else
			{
				Toast.makeText(this, R.string.hyvesNotLoggedIn, Toast.LENGTH_SHORT).show();
			}
		}		
	}


	@Override
	public void needLogin() {
		loggedIn = false;
		// Runs on checkLoggedIn's worker thread; retrieveRequestToken starts another thread and
		// then shows the login dialog on the UI thread.
		HyvesAPIHandler.getInstance(this, this, this).retrieveRequestToken(); 	
	}


	@Override
	public String getScreenName() {
		return "Hyves activity";
	}
}
