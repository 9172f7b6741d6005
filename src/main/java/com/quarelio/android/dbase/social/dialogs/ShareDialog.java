/*
 * Dialog that offers several ways to share messageToPost as plain text: three fixed buttons, a row
 * of featured app icons, and a list of every activity that accepts a text/plain ACTION_SEND.
 * onCreate binds the views, rebuilds the featured row from the ';'-joined FEATURED_APPS
 * preference, and starts a background query whose result fills the list through
 * AvailableAppsAdapter. The adapter's checkboxes call back into addFeaturedApp and
 * removeFeaturedApp, which keep the featured row and the stored string in step. Each launch from
 * the featured row or the list goes through startActivityInfo, which logs an analytics event
 * before starting the target.
 */
package com.quarelio.android.dbase.social.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarelio.android.dbase.BaseKeys;
import com.quarelio.android.dbase.R;
import com.quarelio.android.dbase.social.facebook.FacebookException;
import com.quarelio.android.dbase.social.facebook.FacebookManager;
import com.quarelio.android.dbase.social.facebook.FacebookMessage;
import com.quarelio.android.dbase.social.hyves.HyvesActivity;
import com.quarelio.android.dbase.social.twitter.TwitterActivity;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.util.Ln;

public class ShareDialog extends Dialog implements AvailableAppsAdapter.OnCheckBoxClicked, AdapterView.OnItemClickListener, View.OnClickListener, BaseKeys {
	/**
	 * Text passed as EXTRA_TEXT on every share path and used to build the Facebook message; stays
	 * empty unless setMessageToPost is called.
	 */
	private String messageToPost = "";
	private AvailableAppsAdapter adapter;
	private LayoutInflater inflater;
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private ListView listViewApps;
	private LinearLayout featuredAppsLayout;
	private View verticalSeparator;
	private PackageManager packageManager;
	/**
	 * Filled on a worker thread by GetActivitiesAsyncTask and null until that query finishes;
	 * onItemClick indexes it by list position.
	 */
	private List<ResolveInfo> activityList;
	private ImageButton facebookButton;
	private ImageButton twitterButton;
	private ImageButton hyvesButton;
	private TextView titleTextView;
	/**
	 * Built from messageToPost on the first Facebook click unless setFacebookMessage supplied one,
	 * then reused, so later changes to messageToPost do not reach it.
	 */
	private FacebookMessage facebookMessage;
	/**
	 * Kept alongside getContext() because FacebookManager is constructed with an Activity.
	 */
	private Activity activity;
	
	/**
	 * Only stores the activity; every view field stays null until onCreate runs.
	 */
	public ShareDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; the title is shown in the layout's own text view, which
		// both setTitle overrides write to.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.social_share_dialog);
		
		packageManager = getContext().getPackageManager();
		
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		listViewApps = (ListView) findViewById(R.id.listViewAvailableApps);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		featuredAppsLayout = (LinearLayout) findViewById(R.id.featuredAppsLayout);
		facebookButton = (ImageButton) findViewById(R.id.btnFacebook);
		twitterButton = (ImageButton) findViewById(R.id.btnTwitter);
		hyvesButton = (ImageButton) findViewById(R.id.btnHyves);
		titleTextView = (TextView) findViewById(R.id.socialShareDialogTitle);
		verticalSeparator = findViewById(R.id.socialShareDialogVerticalSeparator);
		
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		hyvesButton.setOnClickListener(this);
		listViewApps.setOnItemClickListener(this);
		
		// An empty preference splits into a single empty entry, so inflateIcon is still called
		// once even when nothing is stored.
		String[] apps = sharedPref.getString(FEATURED_APPS, "").split(";");
		for(String app: apps) {
			inflateIcon(app);
	    }
		
	    // The package query runs off the UI thread, and the list stays hidden and empty until
	    // onPostExecute installs the adapter.
	    new GetActivitiesAsyncTask().execute();
	}
	
	/**
	 * Adds one featured icon for a package name read from the preference, tagged with that name so
	 * removeFeaturedApp can find it later. A package that can't be resolved is logged and gets no
	 * icon, and the separator's visibility is left as it was.
	 */
	private void inflateIcon(final String packageName) {
        
        ImageButton button = (ImageButton) inflater.inflate(R.layout.social_share_featured_item, null);
        
        try {
            Drawable appIconDrawable = packageManager.getApplicationIcon(packageName);
            
            button.setTag(packageName);
            button.setImageDrawable(appIconDrawable);
            // A restored icon starts its app's share activity as addFeaturedApp's icon does.
            button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the package name is known here, so the first activity in that package
					// that accepts a text/plain ACTION_SEND is the one launched.
					Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName);
					startActivityInfo(packageManager.queryIntentActivities(send, 0).get(0), true);
				}
			});
            
            featuredAppsLayout.addView(button);
            verticalSeparator.setVisibility(View.VISIBLE);
            
            featuredAppsLayout.invalidate();
            
        } catch (PackageManager.NameNotFoundException e) {
            Ln.e("Could not find package [%s] icon!", packageName);
            Ln.d(e);
        }
    }
	
	/**
	 * Runs when a list checkbox is unchecked: removes the icon tagged with the package, then drops
	 * the package from the stored string and writes it back.
	 */
	@Override
	public void removeFeaturedApp(ResolveInfo info) {
		View v = featuredAppsLayout.findViewWithTag(info.activityInfo.packageName);
		if(v != null) {
			featuredAppsLayout.removeView(v);
		}
		String featuredAppsStr = sharedPref.getString(FEATURED_APPS, "");
		// Removes the entry equal to the package name. Example: removing b from "a;b;c" gives "a;c".
		List<String> featuredApps = new ArrayList<String>(Arrays.asList(featuredAppsStr.split(";")));
		// List.remove(Object) drops only the first entry equal to the package name; a name not
		// present leaves the list unchanged.
		featuredApps.remove(info.activityInfo.packageName);
		featuredAppsStr = TextUtils.join(";", featuredApps);
		
		SharedPreferences.Editor ed =  sharedPref.edit();
		ed.putString(FEATURED_APPS, featuredAppsStr);
		ed.commit();
		
		// Only this exact child count hides the separator; any other count leaves its visibility
		// as it is.
		if (featuredAppsLayout.getChildCount() == 4) {
			verticalSeparator.setVisibility(View.GONE);
		}
	    
		featuredAppsLayout.invalidate();
	}

	/**
	 * Runs when a list checkbox is checked: adds an icon that launches this exact activity and
	 * appends its package to the stored string. Example: adding c to "a;b" stores "a;b;c", adding
	 * c to "" stores "c", and a package that is already a whole entry leaves the string unchanged.
	 */
	@Override
	public void addFeaturedApp(final ResolveInfo info) {
		ImageButton button = (ImageButton) inflater.inflate(R.layout.social_share_featured_item, null);
		
        try {
            Drawable appIconDrawable = packageManager.getApplicationIcon(info.activityInfo.packageName);
            
            button.setTag(info.activityInfo.packageName);
            button.setImageDrawable(appIconDrawable);
            button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivityInfo(info, true);
				}
			});
            
            featuredAppsLayout.addView(button);

            //------ save the package name string to SharedPreferences ------
            String featuredAppsStr = sharedPref.getString(FEATURED_APPS, "");
            //if the FEATURED_APPS string does NOT contain the package name, we add it
            if (!Arrays.asList(featuredAppsStr.split(";")).contains(info.activityInfo.packageName)) {
				//separate from already stored packages with ';', otherwise just add it
				if (featuredAppsStr.length() > 0) {
					featuredAppsStr = featuredAppsStr + ";" + info.activityInfo.packageName;
				} else {
					featuredAppsStr = featuredAppsStr + info.activityInfo.packageName;
				}
			}
			//----------------------------------------------------------------
			
			SharedPreferences.Editor ed =  sharedPref.edit();
			ed.putString(FEATURED_APPS, featuredAppsStr);
			ed.commit();
			
            // Shown after every successful add; only removeFeaturedApp hides it again.
            verticalSeparator.setVisibility(View.VISIBLE);
            
            featuredAppsLayout.invalidate();
            
        } catch (PackageManager.NameNotFoundException e) {
            // When the icon lookup fails, nothing is added to the layout and the preference is not
            // written.
            e.printStackTrace();
        }
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions match activityList because the adapter was built over that same list.
		ResolveInfo info = activityList.get(position);
		startActivityInfo(info, false);
	}
	
	/**
	 * Logs which package was chosen and whether the launch came from a featured icon, then sends
	 * messageToPost to exactly that activity by naming its component explicitly.
	 */
	private void startActivityInfo(ResolveInfo info, boolean isFeatured) {
		ActivityInfo newActivityInfo = info.activityInfo;
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("Package", newActivityInfo.applicationInfo.packageName);
		map.put("PromotedApp", String.valueOf(isFeatured));
		FlurryAgent.logEvent("OtherApp", map);
		
		ComponentName name = new ComponentName(newActivityInfo.applicationInfo.packageName, newActivityInfo.name);
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Marks the started activity to be cleared from its task when that task is reset.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
		intent.setComponent(name);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, messageToPost);
		
		getContext().startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id, and each branch closes the dialog after starting its
		// share.
		if(v.getId() == facebookButton.getId()) {
		    if(facebookMessage == null) {
		        facebookMessage = new FacebookMessage("Example Company", null, null, messageToPost, "http://company.example/images/logo.png");
		    }
		    
		    try {
		        FacebookManager facebookManager = new FacebookManager(activity, facebookMessage);
		        facebookManager.saveToWall();
	        } catch (FacebookException e) {
                // A Facebook failure is only logged; the dialog is still dismissed below.
                Ln.e(e);
            }
			
			dismiss();
		} else if(v.getId() == twitterButton.getId()) {
			
			// TwitterActivity and HyvesActivity receive the text as EXTRA_TEXT.
			Intent iTwitter = new Intent(this.getContext(), TwitterActivity.class);
			iTwitter.putExtra(Intent.EXTRA_TEXT, messageToPost);
			getContext().startActivity(iTwitter);
			
			dismiss();
		} else if(v.getId() == hyvesButton.getId()) {
			
			Intent iHyves = new Intent(this.getContext(), HyvesActivity.class);
			iHyves.putExtra(Intent.EXTRA_TEXT, messageToPost);
			getContext().startActivity(iHyves);
			
			dismiss();
		}
	}

	public String getMessageToPost() {
		return messageToPost;
	}

	public void setMessageToPost(String messageToPost) {
		this.messageToPost = messageToPost;
	}

	/**
	 * titleTextView is bound in onCreate, so both setTitle overrides need the dialog to have been
	 * created first.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleTextView.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		titleTextView.setText(titleId);
	}

	public FacebookMessage getFacebookMessage() {
		return facebookMessage;
	}

	public void setFacebookMessage(FacebookMessage facebookMessage) {
		this.facebookMessage = facebookMessage;
	}
	
	/**
	 * Logs the ShareDialog analytics event each time the dialog starts, before the superclass's
	 * start handling.
	 */
	@Override
	protected void onStart() {
		FlurryAgent.logEvent("ShareDialog");
		super.onStart();
	}

	/**
	 * doInBackground runs the package query on a worker thread, while onPreExecute and
	 * onPostExecute run on the UI thread to show and hide the progress bar and install the
	 * adapter.
	 */
	private class GetActivitiesAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			Intent igetAppsActionSent = new Intent(Intent.ACTION_SEND);
			igetAppsActionSent.setType("text/plain");
			activityList = packageManager.queryIntentActivities(igetAppsActionSent, 0);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressBar.setVisibility(View.GONE);
			
			// ShareDialog.this is the checkbox callback, which routes row changes to
			// addFeaturedApp and removeFeaturedApp.
			adapter = new AvailableAppsAdapter(
					getContext(), 
					R.layout.social_share_list_row,
					R.id.socialShareListRowTitleTextView,
					activityList,
					packageManager,
					ShareDialog.this);
			
			listViewApps.setAdapter(adapter);
			listViewApps.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Static factory that does nothing beyond calling the constructor.
	 */
	public static ShareDialog create(Activity activity) {
		return new ShareDialog(activity);
	}
	
	
}
