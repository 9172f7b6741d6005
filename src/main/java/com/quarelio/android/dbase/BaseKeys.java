/*
 * String constants for an intent-extra key, manifest meta-data entry names, and push-related
 * intent extra and action names. Classes that implement the interface, such as
 * GemoroBaseApplication, use them unqualified.
 */
package com.quarelio.android.dbase;

public interface BaseKeys {

	//        ExtraKeys
    public static final String EXTRA_DATA = "com.gemoro.gemorolib.EXTRA_DATA";
    //        ManifestKeys
    public static final String USE_URBAN_AIRSHIP = "USE_URBAN_AIRSHIP";
    /**
     * These values are only the names of meta-data entries, used as keys into a manifest bundle.
     * They are not the configured values themselves.
     */
    public static final String CONSUMER_KEY = "CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "CONSUMER_SECRET";
    public static final String IS_DOWNLOADING = "IS_DOWNLOADING";
    public static final String FEATURED_APPS = "FEATURED_APPS";
    public static final String BACKGROUND = "BACKGROUND";
    public static final String BUTTON_BACKGROUND = "BUTTON_BACKGROUND";
    public static final String CALLBACK_URL = "CALLBACK_URL";
    //            Intent
    public static final String URBAN_AIRSHIP_NOTIFICATION_EXTRA = "URBAN_AIRSHIP_NOTIFICATION_EXTRA";
    public static final String URBAN_AIRSHIP_SEND_BROADCAST = "URBAN_AIRSHIP_SEND_BROADCAST";
    public static final String URBAN_AIRSHIP_ACTION_NOTIFICATION_OPEN = ".urbanairship.notification_open";
    public static final String URBAN_AIRSHIP_ACTION_PUSH_RECEIVED = "com.gemoro.gemorolib.urbanairship.push_received";
    public static final String URBAN_AIRSHIP_ACTION_REGISTRATION_FINISHED = "com.gemoro.gemorolib.urbanairship.registration_finished";
    public static final String BACKGROUND_DATA_FILTER = "com.gemoro.gemorolib.backgroundData";
}
