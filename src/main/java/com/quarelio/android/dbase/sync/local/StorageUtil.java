package com.quarelio.android.dbase.sync.local;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where downloads are cached.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /**
     * The external cache folder when external storage is mounted, else the app's own cache folder.
     */
    public static String getBestCachePath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
