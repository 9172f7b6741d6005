/*
 * Shows an About screen with the app's version, plus an action-bar submenu that launches feedback
 * e-mail, share, rate and suggestion intents. onCreate fills the version label from the package's
 * PackageInfo. onCreateOptionsMenu registers items with ids 22 to 25, and onOptionsItemSelected
 * switches on those same ids, so the two methods must change together. onStart and onStop open and
 * close a Flurry session over the activity's visible lifetime.
 */
package com.quarelio.android.youtubelib.UI.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.quarelio.android.youtubelib.R;
import com.flurry.android.FlurryAgent;

import roboguice.util.Ln;

public class AboutActivity extends SherlockFragmentActivity {

	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().setTitle("About");
		getSupportActionBar().setLogo(R.drawable.logo);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// With home-as-up enabled, a tap on the logo arrives in onOptionsItemSelected as
		// android.R.id.home, which finishes the activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		versionText = (TextView) findViewById(R.id.aboutLabelVersion);

		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// versionName and versionCode are passed as the first and second format arguments, so
			// lblAboutVersion must expect a string and then a number, in that order.
			versionText.setText(getString(R.string.lblAboutVersion, pInfo.versionName, pInfo.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the label keeps whatever text the layout gave it, and the error
			// is only logged.
			Ln.e(e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// start Flurry session for activity
		FlurryAgent.onStartSession(this, getString(R.string.flurryKey));
	}

	@Override
	protected void onStop() {
		super.onStop();

		// close Flurry session for activity
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Handled ids return true to consume the event. Any other id, including the submenu parent 21,
	 * goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		// Feedback e-mail: the subject comes from resources, the recipient is fixed, and the body
		// lists the app version, the SDK level and the device model.
		case 22:
			Intent intentEmail = new Intent(Intent.ACTION_SEND);
			intentEmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.emailTitle));
			intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{ "feedback@mail.example"});
			// This fallback stays in the body if the package lookup below fails.
			String version = "Not Found";

			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// do nothing
			}

			
			// Build.VERSION.SDK is the API level as a string, so the body reads "Version :
			// <name>", then "Android SDK Version : <level>", then "Device model : <model>", each
			// on its own line.
			intentEmail.putExtra(Intent.EXTRA_TEXT, "Version : " + version + "\nAndroid SDK Version : " + Build.VERSION.SDK + "\nDevice model : " + Build.MODEL);
			intentEmail.setType("application/e-mail");
			// createChooser makes the system show an app picker each time rather than using a
			// remembered default.
			startActivity(Intent.createChooser(intentEmail, "Feedback"));
			break;

		case 23:
			Intent shareIntent = new Intent();
			String shareMessage = getString(R.string.generalShareMessage);

			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
			startActivity(Intent.createChooser(shareIntent, getString(R.string.shareIntentChooserTitle)));
			break;

		// Opens the URL held in R.string.rateItURL with whatever app handles ACTION_VIEW for it.
		case 24:
			Intent rateIntent = new Intent();
			rateIntent.setAction(Intent.ACTION_VIEW);
			rateIntent.setData(Uri.parse(getString(R.string.rateItURL)));
			startActivity(Intent.createChooser(rateIntent, "Rate my app"));
			break;

		// Suggestion e-mail: same fixed recipient as feedback, with its own subject and chooser
		// title, and no body text.
		case 25:
			Intent suggestIntent = new Intent();
			suggestIntent.setAction(Intent.ACTION_SEND);
			suggestIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.suggestTitle));
			suggestIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
			suggestIntent.setType("application/e-mail");
			startActivity(Intent.createChooser(suggestIntent, getString(R.string.suggestIntentChooserTitle)));
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the icon shows in the action bar because the title is empty. The four actions below
		// are children of this submenu.
		SubMenu subMenu = menu.addSubMenu(1, 21, 11, "").setIcon(android.R.drawable.ic_menu_more);
		subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Each child uses the same order value 1, so their relative order comes from the sequence
		// of add calls. Feedback, with id 22, is added last on purpose of position, not id.
		MenuItem shareItem = subMenu.add(1, 23, 1, R.string.menuShare);
		shareItem.setIcon(android.R.drawable.ic_menu_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem rateItem = subMenu.add(1, 24, 1, R.string.menuRateIt);
		rateItem.setIcon(android.R.drawable.ic_menu_myplaces).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem suggestItem = subMenu.add(1, 25, 1, R.string.menuSuggest);
		suggestItem.setIcon(android.R.drawable.ic_menu_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem feedbackItem = subMenu.add(1, 22, 1, R.string.menuFeedback);
		feedbackItem.setIcon(android.R.drawable.ic_menu_send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}
}
