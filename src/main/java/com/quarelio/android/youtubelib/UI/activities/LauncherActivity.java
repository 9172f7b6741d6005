package com.quarelio.android.youtubelib.UI.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.quarelio.android.youtubelib.services.SyncWithServerService;

/**
 * The launcher: starts the sync and opens MainActivity once the sync says the playlists are
 * stored. On a failed sync it only finishes; the service has shown its toast.
 */
public class LauncherActivity extends Activity {

	private final BroadcastReceiver endLoadingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("com.quarelio.android.youtubelib.extra.START_APP", false)) {
				startActivity(new Intent(LauncherActivity.this, MainActivity.class));
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(endLoadingReceiver, new IntentFilter("com.quarelio.android.youtubelib.action.END_LOADING"));
		startService(new Intent(this, SyncWithServerService.class));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(endLoadingReceiver);
		super.onDestroy();
	}
}
