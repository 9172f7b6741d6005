/*
 * Static helpers that fix ActivityMetaData's type parameter for strings, integers and booleans,
 * creating a new reader on each call. Each helper returns null when the key is absent or the
 * component lookup fails.
 */
package com.quarelio.android.dbase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

public final class ActivityMetaDataUtils {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ActivityMetaDataUtils() {

    }

    public static String getString(Activity activity, String key) {
        return new ActivityMetaData<String>().getMetaData(activity, key);
    }

    public static Integer getInt(Activity activity, String key) {
        return new ActivityMetaData<Integer>().getMetaData(activity, key);
    }

    public static String getString(Context pContext, ComponentName pComponent, String pKey) {
        return new ActivityMetaData<String>().getMetaData(pContext, pComponent, pKey);
    }

    public static Boolean getBoolean(Context pContext, ComponentName pComponent, String pKey) {
        return new ActivityMetaData<Boolean>().getMetaData(pContext, pComponent, pKey);
    }

}
