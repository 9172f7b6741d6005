/*
 * Runs one background worker that fetches queued jobs to local files, one at a time. enqueue puts
 * a Job at the head or tail of a high or low list and calls wakeUp. The worker drains the high
 * list before the low one. When the local file already exists it skips the network; otherwise it
 * calls download, which writes the data (images re-encoded as PNG, optionally downsampled) and
 * reports to the job's listener. Low jobs are fetched only over Wi-Fi, and failed jobs are
 * requeued at most ERROR_COUNT times. Between drains the worker waits on lockThread until wakeUp
 * or stop.
 */
package com.quarelio.android.dbase.sync;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.quarelio.android.dbase.BaseKeys;
import com.quarelio.android.dbase.sync.local.DirNotCreatedException;
import com.quarelio.android.dbase.sync.remote.Connectivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import roboguice.util.Ln;

public final class DownloadTask {

	/**
	 * Head variants insert at index 0, so the job runs next within its list; Tail variants append.
	 * High jobs are taken first and download on any connection.
	 */
	public enum Priority {
		HighHead, HighTail, LowHead, LowTail
	}

	/**
	 * Image content is decoded and re-encoded as PNG; Text and Audio are copied byte for byte;
	 * Video is copied and also gets a PNG thumbnail beside it.
	 */
	public enum Type {
		Image, Video, Text, Audio
	}

	// block size for downloading and for file creation
	private static final int BUFFER_SIZE = 4096;
	private static final int FILE_BUFFER_SIZE = 8192;
	/**
	 * Passed to Bitmap.compress for every PNG written here.
	 */
	private static final int BITMAP_QUALITY = 100;
	/**
	 * Bounds both the in-download retries for an output file that cannot be opened and the number
	 * of times a failed job is put back in its list.
	 */
	private static final int ERROR_COUNT = 3;
	/**
	 * Milliseconds to sleep between those in-download retries.
	 */
	private static final int SLEEP_INTERVAL = 1000;

	/**
	 * Set from the first getInstance call only; used for the Wi-Fi check and to send broadcasts.
	 */
	private Context context;
	/**
	 * Set by wakeUp and cleared by the worker before each drain, so jobs added during a drain keep
	 * the worker from waiting.
	 */
	private volatile boolean needRefresh = true;
	/**
	 * Once set by stop, the worker leaves its loop; wakeUp clears it again.
	 */
	private volatile boolean forceStop = false;
	private final Thread downloadThread;
	/**
	 * Read and changed by callers and by the worker; Vector synchronizes each single add or
	 * remove.
	 */
	private final Vector<Job> jobsHigh;
	private final Vector<Job> jobsLow;
	/**
	 * Monitor the worker waits on between drains; wakeUp and stop notify it.
	 */
	private final Object lockThread;
	/**
	 * Reused for every broadcast; its IS_DOWNLOADING extra is overwritten before each send.
	 */
	private final Intent intent;

	private DownloadTask(Context currentContext) {
		this.context = currentContext;
		this.forceStop = false;
		this.lockThread = new Object();
		this.intent = new Intent(BaseKeys.BACKGROUND_DATA_FILTER);
		jobsLow = new Vector<Job>();
		jobsHigh = new Vector<Job>();
		// Daemon worker at lowest priority, started at once so jobs can be enqueued as soon as the
		// instance exists.
		downloadThread = new Thread(new DownloadThread(), "DownloadImagesTask");
		downloadThread.setPriority(Thread.MIN_PRIORITY);
		downloadThread.setDaemon(true);
		downloadThread.start();
	}

	private static volatile DownloadTask sInstance = null;

	/**
	 * Creates the instance on the first call; later calls return it and ignore their context
	 * argument.
	 */
	public static DownloadTask getInstance(Context currentContext) {
		if (sInstance == null) {
			sInstance = new DownloadTask(currentContext);
		}
		return sInstance;
	}

	/**
	 * Same as the six-argument form with no size limit, so images are stored at full resolution.
	 */
	public void enqueue(String url, String localPath, DownloadListener listener, Type type, Priority priority) {
		enqueue(url, localPath, listener, type, priority, null);
	}

	/**
	 * Adds the job to the list chosen by priority, then wakes the worker. Example: enqueuing A
	 * then B with LowHead leaves B before A; with LowTail, A before B.
	 */
	public void enqueue(String url, String localPath, DownloadListener listener, Type type, Priority priority, ImageMaxSize imageMaxSize) {
		Job job = new Job(url, localPath, type, imageMaxSize, listener);
		switch (priority) {
		case HighTail:
			jobsHigh.add(job);
			break;
		case LowHead:
			jobsLow.add(0, job);
			break;
		case LowTail:
			jobsLow.add(job);
			break;
		case HighHead:
			jobsHigh.add(0, job);
			break;
		}
		wakeUp();
	}

	/**
	 * needRefresh is set under the lock before notifying, so a worker that has just finished a
	 * drain sees it and drains again instead of waiting.
	 */
	public void wakeUp() {
		this.forceStop = false;
		synchronized (lockThread) {
			this.needRefresh = true;
			lockThread.notify();
		}
	}

	/**
	 * Sets the flag under the lock and wakes a waiting worker, which then leaves its loop; a
	 * download already running is not interrupted.
	 */
	public void stop() {
		synchronized (lockThread) {
			forceStop = true;
			lockThread.notifyAll();
		}
	}

	/**
	 * Fetches one job to its local path and tells its listener the outcome; returns true only
	 * after a successful write. A malformed URL, a connection that cannot be opened, a null local
	 * path or any other escaping exception returns false without calling the listener.
	 */
	private boolean download(Job job) {
		try {
			int scale = 0;
			Bitmap thumb = null;

			URL url = new URL(job.getRemote());
			InputStream inputStream = url.openStream();

			if (job.getLocalPath() == null) {
				// nowhere to save the download
				return false;
			}
			boolean downloadSuccessFlag = false;
			boolean needRetry = true;
			int retries = 0;
			// A missing directory or a file that cannot be opened is retried every SLEEP_INTERVAL
			// ms, at most ERROR_COUNT times; then the job fails. Other IO errors end in failure.
			do {
				// Reset on each pass; only the two catch blocks below set it to ask for another
				// attempt.
				needRetry = false;
				OutputStream outputStream = null;
				try {
					File localFileStream = new File(job.getLocalPath());
					// Missing parent directories are created here; a failed mkdirs becomes a
					// retry.
					if (localFileStream.getParentFile() != null
							&& !localFileStream.getParentFile().exists()) {
						Ln.e("Dir [%s] not exists. Create!", localFileStream.getParent());
						if (!localFileStream.getParentFile().mkdirs()) {
							throw new DirNotCreatedException();
						}
					}
					// A FileNotFoundException from opening the file is thrown outside the inner
					// try and lands straight in the retrying catch below.
					outputStream = new BufferedOutputStream(new FileOutputStream(job.getLocalPath()), FILE_BUFFER_SIZE);
					try {
						Ln.d("Downloading [%s] from [%s] into [%s]",
								job.getType().toString(), job.getRemote(), job.getLocalPath());
						if (job.getType() == Type.Image) {
							if (job.getImageMaxSize() != null) {
								BitmapFactory.Options o = new BitmapFactory.Options();
								// Reads only the dimensions into o, without allocating pixels.
								o.inJustDecodeBounds = true;
								BitmapFactory.decodeStream(inputStream, null, o);
								int width_tmp = o.outWidth;
								int height_tmp = o.outHeight;

								Ln.i("Image size is: width=[%d] height=[%d]", width_tmp, height_tmp);

								// Halves both sides while each half still reaches the limit.
								// Example: 1000x800 with limit 200x200 goes to 500x400 (scale 1),
								// then 250x200 (scale 2), then stops since 125 < 200.
								if (width_tmp > job.getImageMaxSize().getWidth()
										|| height_tmp > job.getImageMaxSize().getHeight()) {
									while (true) {
										if (width_tmp / 2 < job.getImageMaxSize().getWidth()
												|| height_tmp / 2 < job.getImageMaxSize().getHeight())
											break;
										width_tmp /= 2;
										height_tmp /= 2;
										scale++;
									}
								}

								// The bounds pass used the stream up, so the image is fetched again.
								inputStream.close();
								inputStream = url.openStream();
								BitmapFactory.Options o2 = new BitmapFactory.Options();
								// A power-of-two sample size: scale 2 gives 4, and scale 0 (no
								// shrinking) gives 1.
								o2.inSampleSize = (int) Math.pow(2, scale);
								o2.inPurgeable = true;
								Ln.i("Will resize image with scale=[%d]", o2.inSampleSize);
								Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, o2);
								if (bitmap != null) {
									bitmap.compress(CompressFormat.PNG, BITMAP_QUALITY, outputStream);
								} else {
									// Caught just below, so it is logged, not retried, and the job
									// ends as failed.
									throw new IOException("Could not decode image " + job.getRemote());
								}
							} else {
								Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
								if (bitmap != null) {
									bitmap.compress(CompressFormat.PNG, BITMAP_QUALITY, outputStream);
								} else {
									throw new IOException("Could not decode image " + job.getRemote());
								}
							}
						} else if (job.getType() == Type.Text) {
							read(inputStream, outputStream);
						} else if (job.getType() == Type.Audio) {
							read(inputStream, outputStream);
						} else if (job.getType() == Type.Video) {
							read(inputStream, outputStream);
							// thumb
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
								// Builds a MINI_KIND thumbnail from the file at the job's local
								// path.
								thumb = VersionHelper.getThumb(job);
								if (thumb != null) {
									// The thumbnail path replaces the text after the last dot.
									// Example: /data/clip.mp4 gives /data/clip.png.
									int dot = job.getLocalPath().lastIndexOf(".");
									String thumbPath = job.getLocalPath().substring(0, dot) + ".png";
									OutputStream outputStream2 = null;
									try {
										outputStream2 = new BufferedOutputStream(new FileOutputStream(thumbPath), FILE_BUFFER_SIZE);
										thumb.compress(CompressFormat.PNG, BITMAP_QUALITY, outputStream2);
									} finally {
										if (outputStream2 != null) {
											outputStream2.flush();
											outputStream2.close();
										}
									}
								}
							}
						}
						// Reached only when the branch for the type threw nothing.
						downloadSuccessFlag = true;
					} catch (FileNotFoundException fnfe) {
						// handled by the retry below
						throw fnfe;
					} catch (IOException ioe) {
						// downloadSuccessFlag stays false and needRetry false, so the loop ends
						// and the failure path below runs.
						Ln.e(ioe);
					} finally {
						inputStream.close();
						outputStream.flush();
						outputStream.close();
					}
				} catch (DirNotCreatedException dnce) {
					Ln.e(dnce);
					needRetry = true;
					try {
						Ln.e("Directory could not be created! Sleep for 1 sec!");
						Thread.sleep(SLEEP_INTERVAL);
					} catch (InterruptedException ignoredException) {
						Ln.w(dnce);
					}
				} catch (FileNotFoundException fnfe) {
					Ln.e(fnfe);
					needRetry = true;
					try {
						Ln.e("File not found! Sleep for 1 sec!");
						Thread.sleep(SLEEP_INTERVAL);
					} catch (InterruptedException ignoredException) {
						Ln.w(ignoredException);
					}
				}
			} while (needRetry && ++retries <= ERROR_COUNT);
			if (!downloadSuccessFlag) {
				// A partly written file would pass for a finished download on the next try.
				new File(job.getLocalPath()).delete();
				if (job.getListener() != null) {
					job.getListener().failed();
				}
				return false;
			} else {
				// Images are decoded again from the saved PNG, so the listener gets the stored,
				// possibly downsampled bitmap; other types report a null bitmap.
				Bitmap b = null;
				if (job.getType() == Type.Image) {
					b = BitmapFactory.decodeFile(job.getLocalPath());
				}
				if (job.getListener() != null) {
					job.getListener().onSucces(b, job.getLocalPath());
				}
				return true;
			}

		} catch (MalformedURLException e) {
			Ln.e(e);
			return false;
		} catch (IOException e) {
			Ln.e(e);
			return false;
		} catch (Exception e) {
			Ln.e(e);
			return false;
		}
	}

	/**
	 * Read errors are logged and passed on, so the caller treats the download as failed.
	 */
	private void read(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead;
		try {
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			Ln.e(e);
			throw e;
		}
	}

	/**
	 * Serves an image already on disk: onSucces with the decoded bitmap, or failed if it cannot be
	 * decoded. Does nothing for other types or for jobs without a listener.
	 */
	private void decode(Job job) {
		if (job.getType() == Type.Image && job.getListener() != null) {
			Ln.d("Decode file [%s]", job.getLocalPath());
			Bitmap b = BitmapFactory.decodeFile(job.getLocalPath());
			if (b != null) {
				job.getListener().onSucces(b, job.getLocalPath());
			} else {
				job.getListener().failed();
			}
		}
	}

	/**
	 * Creates a MINI_KIND video thumbnail from the job's local file; called only on FROYO or
	 * later.
	 */
	static class VersionHelper {
		static Bitmap getThumb(Job job) {
			return ThumbnailUtils.createVideoThumbnail(job.getLocalPath(), MediaStore.Images.Thumbnails.MINI_KIND);
		}
	}

	/**
	 * Drains both lists, then waits on lockThread unless new work or a stop arrived meanwhile, and
	 * repeats until stopped.
	 */
	private class DownloadThread implements Runnable {
		@Override
		public void run() {
			while (!forceStop) {
				// cleared before draining; wakeUp() sets it again for new jobs
				needRefresh = false;
				boolean done;
				// Checked before each job, so stop takes effect between jobs.
				while (!forceStop && (jobsLow.size() + jobsHigh.size()) > 0) {
					Job job = null;
					boolean high = false;
					// A low job is taken only when the high list is empty at that moment.
					if (jobsHigh.size() > 0) {
						job = jobsHigh.remove(0);
						high = true;
						Ln.d("Take [%s] from HIGH!", job.getType().toString());
					}
					if (job == null) {
						job = jobsLow.remove(0);
						Ln.d("Take [%s] from LOW!", job.getType().toString());
					}

					if (job != null) {
						// An existing file counts as a finished download and is served without the
						// network; a null path goes to download, which returns false for it.
						File file = job.getLocalPath() == null ? null : new File(job.getLocalPath());
						if (file != null && file.exists()) {
							if (job.getType() == Type.Image) {
								decode(job);
							} else {
								if (job.getListener() != null) {
									job.getListener().onSucces(null, file.getPath());
								}
							}
							done = true;
						} else if (high || Connectivity.isConnectedViaWifi(context)) {
							// Each fetch sits between a broadcast of IS_DOWNLOADING true and one
							// of false.
							intent.putExtra(BaseKeys.IS_DOWNLOADING, true);
							context.sendBroadcast(intent);
							done = download(job);
							intent.putExtra(BaseKeys.IS_DOWNLOADING, false);
							context.sendBroadcast(intent);
						} else {
							Ln.i("Device is not connected via WiFi. We will download only High Priority data!");
							// Counted as a failure, so a low job that finds no Wi-Fi on four
							// passes is dropped.
							done = false;
						}

						// A failed job goes back to the tail of its own list until its errorCount
						// passes ERROR_COUNT, giving up to four tries; then it leaves the queue.
						if (!done) {
							job.setErrorCount(job.getErrorCount() + 1);
							if (job.getErrorCount() <= ERROR_COUNT) {
								if (high) {
									jobsHigh.add(job);
								} else {
									jobsLow.add(job);
								}
							}
						}
					}
				}
				synchronized (lockThread) {
					// If wakeUp set needRefresh during the drain, the wait is skipped and the new
					// jobs are picked up at once.
					if (!forceStop && !needRefresh) {
						try {
							Ln.i("Refresh end! Waiting...");
							lockThread.wait();
						} catch (InterruptedException e) {
							Ln.w(e);
						}
					}
				}
			}
		}
	}

}
