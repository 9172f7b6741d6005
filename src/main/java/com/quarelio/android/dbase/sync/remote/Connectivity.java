/*
 * A static check of whether the device's active network is a connected Wi-Fi link.
 */
package com.quarelio.android.dbase.sync.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public final class Connectivity {

    private Connectivity() {
    }

    public static boolean isConnectedViaWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network, the result is false rather than an exception.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
