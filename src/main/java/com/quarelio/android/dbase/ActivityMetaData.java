/*
 * Reads one entry from a component's manifest meta-data and returns it cast to the caller's type
 * T. The Activity overload looks up that activity's own ActivityInfo. The ComponentName overload
 * looks up a broadcast receiver. Both log a warning and return null when the key or the whole
 * bundle is missing, and log the error and return null when the component cannot be found.
 */
package com.quarelio.android.dbase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import roboguice.util.Ln;

public class ActivityMetaData<T> {

    /**
     * The cast to T is unchecked, so a wrong type does not fail here. For example, a String value
     * read through an Integer instance only throws where the caller uses the result as an Integer.
     */
    public T getMetaData(Activity activity, String key) {
        T data = null;
        try {
            ActivityInfo ai = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // the bundle is null when the component declares no meta-data at all
            data = bundle != null ? (T) bundle.get(key) : null;
            if (data == null) {
                Ln.w("Maybe you forgot to add <meta-data android:name=\"%s\" android:resource=\"resource\" or android:value=\"value\"/> in your Android.manifest");
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Ln.e(ex);
        }
        return data;
    }

    public T getMetaData(Context pContext, ComponentName pComponentName, String pMetaDataKey) {
        T data = null;
        try {
            // getReceiverInfo is used, so the ComponentName must name a declared receiver. Any
            // other component name throws NameNotFoundException, which is logged and gives null.
            ActivityInfo ai = pContext.getPackageManager().getReceiverInfo(pComponentName, PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // the bundle is null when the component declares no meta-data at all
            data = bundle != null ? (T) bundle.get(pMetaDataKey) : null;
            if (data == null) {
                Ln.w("Maybe you forgot to add <meta-data android:name=\"%s\" android:resource=\"resource\" or android:value=\"value\"/> in your Android.manifest");
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Ln.e(ex);
        }
        return data;
    }
}
