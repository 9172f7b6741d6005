/*
 * Base Application that, when created, checks its own manifest meta-data and sets up Urban Airship
 * push only if the USE_URBAN_AIRSHIP entry is true, then calls the subclass's initNotification.
 * The debuggable flag is read from the application info first, because initUrbanAirship uses it to
 * choose between verbose and error-only library logging. Subclasses must supply initNotification
 * and may override initUrbanAirship.
 */
package com.quarelio.android.dbase;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

public abstract class GemoroBaseApplication extends Application implements BaseKeys {

    /**
     * Each flag compares the running SDK level with a platform version once, at class load. For
     * example, on API 10 the Gingerbread, Froyo and Eclair flags are true and the Honeycomb flag
     * is false.
     */
    public static final boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    public static final boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    public static final boolean SUPPORTS_ECLAIR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;

    protected abstract void initNotification();

    private boolean isDebuggable = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // This must run before initUrbanAirship, which reads the field to set the logging level.
        isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        if (usesUrbanAirshipPushMessages()) {
            initUrbanAirship();
            // Runs only when push is enabled, and after the push library has been configured.
            initNotification();
        }
    }

    protected void initUrbanAirship() {
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
        UAirship.takeOff(this, options);
        PushManager.enablePush();

        UAirship.takeOff(this, options);

        // Debuggable builds also log the push id taken from the shared push preferences.
        if (isDebuggable) {
            Logger.logLevel = Log.VERBOSE;
            PushPreferences prefs = PushManager.shared().getPreferences();
            Logger.info("My Application onCreate - App APID: " + prefs.getPushId());
        } else {
            Logger.logLevel = Log.ERROR;
        }
    }

    public boolean isDebuggable() {
        return isDebuggable;
    }

    private boolean usesUrbanAirshipPushMessages() {
        boolean usesUa = false;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai && null != ai.metaData) {
                // Bundle.getBoolean returns false for a missing key, so push is off by default. A
                // failed package lookup also leaves it false.
                usesUa = ai.metaData.getBoolean(USE_URBAN_AIRSHIP);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return usesUa;
    }

}
