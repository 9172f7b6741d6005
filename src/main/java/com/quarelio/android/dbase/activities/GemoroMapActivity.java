/*
 * Base MapActivity that adds Flurry analytics and a please-wait progress dialog. The debuggable
 * flag and the Flurry key are read in onCreate. onStart and onStop then start and end a Flurry
 * session, plus a timed event named by getScreenName, but only when the build is not debuggable
 * and the key is non-empty. onResume and onPause set the visibility flag that decides whether a
 * new dialog may be created.
 */
package com.quarelio.android.dbase.activities;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.quarelio.android.dbase.R;
import com.quarelio.android.dbase.flurry.FlurryConfig;
import com.quarelio.android.dbase.flurry.FlurryException;
import com.flurry.android.FlurryAgent;
import com.google.android.maps.MapActivity;

import roboguice.util.Ln;

public abstract class GemoroMapActivity extends MapActivity implements GemoroBaseActivity {
    private ProgressDialog progressDialog;
    private String flurryKey = null;
    private String screenName = "";

    private boolean isDebuggable = false;
    private boolean isVisible = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        try {
            // A FlurryException is printed to standard error and leaves the key null, so no
            // analytics run.
            flurryKey = getFlurryKey();
        } catch (FlurryException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        if (!isDebuggable && null != flurryKey && 0 < flurryKey.length()) {
            FlurryAgent.onStartSession(this, flurryKey);
            FlurryAgent.onPageView();
            // Kept so that onStop can end the timed event with the same name.
            screenName = getScreenName();
            if (null != screenName && 0 < screenName.length()) {
                Ln.d("Log event [%s]", screenName);
                FlurryAgent.logEvent(screenName, true);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the onStart test on values set once in onCreate, so start and end calls stay
        // paired.
        if (!isDebuggable && null != flurryKey && 0 < flurryKey.length()) {
            if (null != screenName && 0 < screenName.length()) {
                FlurryAgent.endTimedEvent(screenName);
            }
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isVisible = true;
        super.onResume();
    }

    @Override
    public void showPleaseWaitDialog() {
        // Without an argument, the dialog cannot be cancelled by the user.
        showPleaseWaitDialog(false);
    }

    @Override
    public void showPleaseWaitDialog(boolean canceable) {
        // Dismissal does not depend on visibility, but creation does. For example, calling this
        // while paused closes a showing dialog and leaves none in its place, while progressDialog
        // still holds the old one.
        if(null!=progressDialog && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if(isVisible){
            progressDialog = ProgressDialog.show(GemoroMapActivity.this,
                    null, getResources().getString(R.string.pleaseWaitDialogTitle), true, canceable, null);
        }
    }

    @Override
    public void dismissPleaseWaitDialog() {
        if(null!=progressDialog && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void updatePleaseWaitDialogMessage(String newMessage){
        // Updates only the latest dialog created. Before any show, progressDialog is null and the
        // call does nothing.
        if(null!=progressDialog){
            progressDialog.setMessage(newMessage);
        }
    }

    @Override
    public void updatePleaseWaitDialogMessage(int newMessageId){
        if(null!=progressDialog){
            progressDialog.setMessage(getResources().getString(newMessageId));
        }
    }

    @Override
    public String getFlurryKey() throws FlurryException {
        return FlurryConfig.getKey(this);
    }

    public abstract String getScreenName();
}
