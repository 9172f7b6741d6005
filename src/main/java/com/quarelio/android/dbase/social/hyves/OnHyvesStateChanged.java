/*
 * Callbacks the Hyves API handler uses to report login state and errors.
 */
package com.quarelio.android.dbase.social.hyves;

public interface OnHyvesStateChanged {
	
	void onLogout();
	void onLogin();
	void onError(int pMessageId);
	void needLogin();

}
