/*
 * Callback that receives the outcome of one queued download job.
 */
package com.quarelio.android.dbase.sync;

import android.graphics.Bitmap;

public interface DownloadListener {
    void onSucces(Bitmap b, String localPath);
    void failed();
}
