package com.quarelio.android.dbase.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quarelio.android.dbase.sync.DownloadListener;
import com.quarelio.android.dbase.sync.DownloadTask;
import com.quarelio.android.dbase.sync.DownloadTask.Priority;
import com.quarelio.android.dbase.sync.DownloadTask.Type;
import com.quarelio.android.dbase.sync.local.StorageUtil;

import java.io.File;

import roboguice.util.Ln;

/**
 * An ImageView that retrives an image from the web without blocking the UI thread.
 * Uses {@link DownloadTask} to asynchronously download the image.
 */
public class RemoteImageView extends ImageView {

  private String remoteUrl;
  private String localPath;

  private Bitmap imageViewBitmap;
  private LruCache<String, Bitmap> retainedCache;

  private static final int MAX_FAILED_COUNT = 4;
  private int failedCount = 0;

  private boolean hasImage;

  public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public RemoteImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void setRetainedCache(LruCache<String, Bitmap> retainedCache) {
    this.retainedCache = retainedCache;
  }

  /**
   * The remote url from which the picture is to be loaded.
   */
  public void setRemotePath(String r) {
    remoteUrl = r;
  }

  /**
   * The local path where the picture is store to/loaded from
   */
  public void setLocalPath(String l) {
    localPath = l;
  }

  /**
   * Loads the image to the local storage and the calls {@link ImageView#setImageBitmap(Bitmap)}.
   * @param high
   *          High priority for the image. If true the image will preempt the remaining items in the queue.
   */
  public void loadImage(boolean high) {

    // Only the URL is required; a missing local path is derived from it.
    if (remoteUrl == null) {
      throw new IllegalArgumentException("You must set the remote and local paths!");
    }

    if (localPath == null) {
      // Example: a URL whose hashCode is 12345 maps to <cache path>/temp/12345.jpg.
      localPath = StorageUtil.getBestCachePath(getContext()) + "/temp/" + remoteUrl.hashCode() + ".jpg";
    }

    // The retained cache is keyed by local path, not by URL.
    if (retainedCache != null && retainedCache.get(localPath) != null) {
      setFromLocal(retainedCache.get(localPath));
    } else {
      File file = new File(localPath);
      // A file already on disk still goes through DownloadTask; the high flag only affects this
      // case, and missing files always queue at HighTail.
      if (file.exists()) {
        Ln.d("Image found on local storage : [%s]", localPath);
        if (high) {
          queue(Priority.HighHead);
        } else {
          queue(Priority.HighTail);
        }
      } else {
        // Creates the temp folder before the download writes into it.
        file.getParentFile().mkdirs();
        Ln.i("Image not found on local storage. Start download!");

        queue(Priority.HighTail);
      }
    }
  }

  @Override
  public void finalize() {
  }

  private void queue(final Priority priority) {
    DownloadTask downloader = DownloadTask.getInstance(getContext());
    downloader.enqueue(remoteUrl, localPath, new DownloadListener() {
      @Override
      public void failed() {
        // Retries with the same priority until four failures; the count spans every load of this
        // view and clearImage does not reset it.
        failedCount++;
        if (failedCount < MAX_FAILED_COUNT) {
          queue(priority);
        }
      }

      @Override
      public void onSucces(final Bitmap bmp, String local) {
        // Keeps an existing cache entry rather than replacing it.
        if (retainedCache != null && retainedCache.get(local) == null) {
          retainedCache.put(local, bmp);
        }

        setFromLocal(bmp);
      }
    }, Type.Image, priority);
  }

  private void setFromLocal(final Bitmap bitmap){
    // Only the first bitmap is shown until clearImage resets hasImage. The context must be an
    // Activity, and the bitmap is set on its UI thread whatever thread calls this.
    if(!hasImage && bitmap != null){
      ((Activity)getContext()).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          setImageBitmap(bitmap);
        }
      });
      imageViewBitmap = bitmap;
      hasImage = true;
    }
  }

  public void clearImage(){
    setImageBitmap(null);
    // A bitmap that the retained cache still holds is served again, so it is not recycled.
    if(imageViewBitmap!=null && (retainedCache==null || !retainedCache.snapshot().containsValue(imageViewBitmap)))
      imageViewBitmap.recycle();

    // The next loadImage then derives the path from the URL again.
    localPath = null;
    hasImage = false;
  }
}
