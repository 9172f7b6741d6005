/*
 * Contract shared by the activity bases: controlling the please-wait dialog, the source of the
 * Flurry key, and the screen name used as the Flurry timed event.
 */
package com.quarelio.android.dbase.activities;

import com.quarelio.android.dbase.flurry.FlurryException;

public interface GemoroBaseActivity{
    void showPleaseWaitDialog();
    void showPleaseWaitDialog(boolean cancelable);
    void dismissPleaseWaitDialog();
    void updatePleaseWaitDialogMessage(String newMessage);
    void updatePleaseWaitDialogMessage(int newMessageId);
    String getFlurryKey() throws FlurryException;

    String getScreenName();
}
