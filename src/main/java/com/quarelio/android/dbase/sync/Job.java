/*
 * Holds one download request for DownloadTask: the remote URL, the local target path, the content
 * type, an optional image size limit and the listener. It also carries a retry counter that the
 * worker raises after each failed pass. Equality and hash code depend only on the remote URL,
 * ignoring case.
 */
package com.quarelio.android.dbase.sync;

import java.util.Locale;

public class Job {

    /**
     * Once above ERROR_COUNT, the worker no longer requeues the job.
     */
    private int errorCount = 0;
    private final String remoteUrl;
    private final String localPath;
    private final DownloadListener listener;
    private final DownloadTask.Type type;
    private final ImageMaxSize imageMaxSize;

    public Job(String url, String localPath, DownloadTask.Type type, ImageMaxSize imageMaxSize, DownloadListener listener) {
        this.remoteUrl = url;
        this.listener = listener;
        this.localPath = localPath;
        this.type = type;
        this.imageMaxSize = imageMaxSize;
    }

    @Override
    public final boolean equals(Object o) {
        if (o != null) {
            Job j = (Job) o;
            return this.remoteUrl.equalsIgnoreCase(j.getRemote());
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.remoteUrl.toLowerCase(Locale.US).hashCode();
    }

    public final String getRemote() {
        return this.remoteUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public DownloadTask.Type getType() {
        return type;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public ImageMaxSize getImageMaxSize() {
        return imageMaxSize;
    }
}
