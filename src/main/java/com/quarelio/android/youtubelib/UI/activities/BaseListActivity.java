/*
 * Base for list screens. onCreate loads two five-entry color palettes into static arrays and
 * registers a receiver. The receiver shows or hides the action bar's indeterminate progress
 * spinner whenever an ACTION_UPDATE_PROGRESS broadcast arrives, and onDestroy unregisters it to
 * pair with the registration.
 */
package com.quarelio.android.youtubelib.UI.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.quarelio.android.youtubelib.R;

import roboguice.util.Ln;

public class BaseListActivity extends SherlockFragmentActivity {

	public static final String ACTION_UPDATE_PROGRESS = "com.quarelio.android.youtubelib.action.UPDATE_PROGRESS";

	public static final String EXTRA_SHOW_PROGRESS = "com.quarelio.android.youtubelib.extra.SHOW_PROGRESS";

	/**
	 * These arrays are static, so each new instance overwrites them. Readers see the values from
	 * the most recent onCreate, and both stay null until the first onCreate runs.
	 */
	public static int[] colors;
	public static int[] darkColors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Resources res = getResources();
		colors = new int[] { res.getColor(R.color.videoItem1), res.getColor(R.color.videoItem2), res.getColor(R.color.videoItem3), res.getColor(R.color.videoItem4),
				res.getColor(R.color.videoItem5) };

		darkColors = new int[] { res.getColor(R.color.videoItemDark1), res.getColor(R.color.videoItemDark2), res.getColor(R.color.videoItemDark3),
				res.getColor(R.color.videoItemDark4), res.getColor(R.color.videoItemDark5) };

		// register for progress bar visibility
		IntentFilter updateProgressFilter = new IntentFilter(ACTION_UPDATE_PROGRESS);
		registerReceiver(showProgressReceiver, updateProgressFilter);
	}

	@Override
	protected void onDestroy() {

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. That exception is logged so teardown still reaches super.onDestroy.
		try {
			// unregister from progress bar visibility
			unregisterReceiver(showProgressReceiver);
		} catch (IllegalArgumentException e) {
			Ln.e(e);
		}

		super.onDestroy();
	}

	protected BroadcastReceiver showProgressReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to false, so an ACTION_UPDATE_PROGRESS broadcast without
			// EXTRA_SHOW_PROGRESS hides the spinner.
			final boolean showProgress = intent.getBooleanExtra(EXTRA_SHOW_PROGRESS, false);
			if (showProgress) {
				setSupportProgressBarIndeterminateVisibility(true);
			} else {
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	};
}
