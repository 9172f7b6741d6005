/*
 * Contract for activities that can show and dismiss a please-wait dialog and supply their Context.
 */
package com.quarelio.android.youtubelib.UI.activities;

import android.content.Context;

public interface BaseActivity {
	void showPleaseWaitDialog(String title, String message);
	void dismissPleaseWaitDialog();
	Context getContext();
}
