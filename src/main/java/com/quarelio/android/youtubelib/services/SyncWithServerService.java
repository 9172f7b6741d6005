/*
 * Checks whether playlist data from the server needs refreshing and, if so, runs
 * GetPlaylistsAsyncTask, acting as both its context and its result listener. start reads the time
 * of the last successful update from private preferences. If that is more than a day old, or
 * EXTRA_FORCE_UPDATE is set, it launches the download. Otherwise it broadcasts END_LOADING with
 * START_APP and stops. The success callback records the current time before stopping, while the
 * failure callback shows a toast and broadcasts END_LOADING without START_APP.
 */
package com.quarelio.android.youtubelib.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.quarelio.android.youtubelib.UI.activities.BaseActivity;
import com.quarelio.android.youtubelib.tasks.GetPlaylistsAsyncTask;

import roboguice.util.Ln;

public class SyncWithServerService extends Service
		implements BaseActivity, GetPlaylistsAsyncTask.onGetPlaylistsListener {

	public static final String PREF_FILE = "BoardgamesReviewPref";
	public static final String PREF_LAST_UPDATE_TIME = "PREF_LAST_UPDATE_TIME";

	// Service specific extra
	public static final String EXTRA_FORCE_UPDATE = "com.quarelio.android.videos.extra.FORCE_UPDATE";

	private SharedPreferences sharedPref;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// start and onGetPlaylistsSuccess both rely on sharedPref, so it has to be opened here
		// before any start command arrives.
		sharedPref = getSharedPreferences(PREF_FILE, MODE_PRIVATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		start(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		start(intent);
		// With START_STICKY the system may restart the service with a null intent, which start
		// treats as a non-forced request.
		return START_STICKY;
	}

	private void start(Intent intent) {
		// The default of 0 makes a first run always count as stale, because the difference then
		// far exceeds one day.
		long lastUpdateTime = sharedPref.getLong(PREF_LAST_UPDATE_TIME, 0);
		boolean forceUpdate = false;
		if (intent != null) {
			forceUpdate = intent.getBooleanExtra(EXTRA_FORCE_UPDATE, false);
		}
		// Example: if the last update was 20 hours ago, the difference is 72,000,000 ms, below
		// DAY_IN_MILLIS (86,400,000), so the download runs only when forced.
		if (System.currentTimeMillis() - lastUpdateTime > DateUtils.DAY_IN_MILLIS
				|| forceUpdate) {
			// forceDownload is passed as true because the task downloads nothing when it is false.
			new GetPlaylistsAsyncTask(this, true, this).execute();
		} else {
			Ln.d("We don't do the update now!");
			Intent intentEndLoading = new Intent(
					"com.quarelio.android.youtubelib.action.END_LOADING");
			intentEndLoading.putExtra("com.quarelio.android.youtubelib.extra.START_APP", true);
			sendBroadcast(intentEndLoading);
			stopSelf();
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Left empty because a service has no window, yet the task still calls these before and after
	 * its work.
	 */
	@Override
	public void showPleaseWaitDialog(String title, String message) {
	}

	@Override
	public void dismissPleaseWaitDialog() {
	}

	@Override
	public void onGetPlaylistsSuccess() {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putLong(PREF_LAST_UPDATE_TIME, System.currentTimeMillis());
		// The timestamp is written only after a full successful download, so a failed run is
		// retried on the next start.
		editor.commit();
		stopSelf();
	}

	@Override
	public void onGetPlaylistsFailed(String errorMessage) {
		Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		sendBroadcast(new Intent("com.quarelio.android.youtubelib.action.END_LOADING"));
		stopSelf();
	}

}
