/*
 * Robolectric tests of the DownloadTask singleton queue, run against the YouTubeStandIn HTTP
 * server. They cover priority order, reuse of files already on disk, Wi-Fi gating of low
 * priorities, retries, image decoding and scaling, raw copying of other media, and the broadcasts
 * around a network download. Each test starts with a new queue, a new temporary folder and a Wi-Fi
 * network. Listeners report from the worker thread into a synchronized list, and the test thread
 * waits on CountDownLatch timeouts. Native graphics mode gives real bitmap decoding, so image
 * sizes can be checked.
 */
package com.quarelio.android.dbase;

import static com.quarelio.android.youtubelib.Screens.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quarelio.android.dbase.sync.DownloadListener;
import com.quarelio.android.dbase.sync.DownloadTask;
import com.quarelio.android.dbase.sync.DownloadTask.Priority;
import com.quarelio.android.dbase.sync.DownloadTask.Type;
import com.quarelio.android.dbase.sync.ImageMaxSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import standins.YouTubeStandIn;

/** DownloadTask's queue rules, against the YouTube stand-in's feeds and thumbnails. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTaskTest {

    /**
     * THUMB is served as image bytes. FEED is a text feed that does not decode as an image.
     */
    static final String THUMB = "http://i.ytimg.com/vi/vid0001/hqdefault.jpg";
    static final String FEED = "http://gdata.youtube.com/feeds/api/users/anna";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because listeners add from the download thread while assertions read from the
     * test thread.
     */
    private final List<String> done = Collections.synchronizedList(new ArrayList<String>());
    private DownloadTask task;
    private File dir;

    @Before
    public void freshQueue() throws Exception {
        YouTubeStandIn.start(Paths.get("stubs/catalogue.txt"));
        // DownloadTask keeps its instance in a private static field. Stopping and clearing it by
        // reflection keeps one test's queue and worker from carrying into the next.
        Field instance = DownloadTask.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DownloadTask) instance.get(null)).stop();
            instance.set(null, null);
        }
        task = DownloadTask.getInstance(app);
        dir = Files.createTempDirectory("downloads").toFile();
        // Tests start on Wi-Fi, so low-priority jobs are not held back unless a test switches
        // networks.
        network(ConnectivityManager.TYPE_WIFI);
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network reported by ConnectivityManager. TYPE_MOBILE makes it
        // connected but not Wi-Fi.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private DownloadListener record(final String name, final CountDownLatch finished) {
        return new DownloadListener() {
            @Override
            public void onSucces(Bitmap b, String localPath) {
                // An entry is "name WxH" when a bitmap arrives, for example "small 120x90", and
                // plain "name" when the bitmap is null.
                done.add(name + (b == null ? "" : " " + b.getWidth() + "x" + b.getHeight()));
                finished.countDown();
            }

            @Override
            public void failed() {
                done.add(name + " failed");
                finished.countDown();
            }
        };
    }

    private String path(String name) {
        return new File(dir, name).getPath();
    }

    /**
     * Fetches a URL directly, so saved files can be compared byte for byte with what the server
     * sends.
     */
    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void highBeforeLowAndHeadBeforeTail() throws Exception {
        // The first job's listener blocks the worker until release fires. The next four jobs
        // therefore sit in the queue together, and the order they finish in shows how the queue
        // sorts.
        final CountDownLatch release = new CountDownLatch(1);
        CountDownLatch finished = new CountDownLatch(4);
        task.enqueue(FEED, path("block.xml"), new DownloadListener() {
            @Override
            public void onSucces(Bitmap b, String localPath) {
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void failed() {
            }
        }, Type.Text, Priority.HighTail);
        // Gives the worker time to take the blocking job before the others are queued.
        Thread.sleep(500);
        task.enqueue(FEED, path("a.xml"), record("lowTail", finished), Type.Text, Priority.LowTail);
        task.enqueue(FEED, path("b.xml"), record("lowHead", finished), Type.Text, Priority.LowHead);
        task.enqueue(FEED, path("c.xml"), record("highTail", finished), Type.Text, Priority.HighTail);
        task.enqueue(FEED, path("d.xml"), record("highHead", finished), Type.Text, Priority.HighHead);
        release.countDown();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // High runs before low, and within each level Head runs before Tail, although the jobs
        // were queued in the reverse order.
        assertEquals(List.of("highHead", "highTail", "lowHead", "lowTail"), done);
    }

    @Test
    public void existingFilesAreDecodedNotFetched() throws Exception {
        // An 8x6 PNG and a text file already exist at the target paths.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(path("have.png")));
        Files.writeString(Paths.get(path("have.txt")), "kept");
        CountDownLatch finished = new CountDownLatch(2);
        task.enqueue(THUMB, path("have.png"), record("image", finished), Type.Image, Priority.LowTail);
        task.enqueue(FEED, path("have.txt"), record("text", finished), Type.Text, Priority.LowTail);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // Both jobs succeed with no request reaching the server, and the text file keeps its
        // content.
        assertEquals(List.of("image 8x6", "text"), done);
        assertTrue(YouTubeStandIn.requests.isEmpty());
        assertEquals("kept", Files.readString(Paths.get(path("have.txt"))));
    }

    @Test
    public void lowPriorityWaitsForWifiHighDoesNot() throws Exception {
        // On mobile data, only the high job may run. The low job must neither call back nor be
        // fetched.
        network(ConnectivityManager.TYPE_MOBILE);
        CountDownLatch finished = new CountDownLatch(1);
        task.enqueue(FEED, path("low.xml"), record("low", finished), Type.Text, Priority.LowTail);
        task.enqueue(FEED, path("high.xml"), record("high", finished), Type.Text, Priority.HighTail);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // The extra wait gives the low job time to run, so its absence afterwards means something.
        Thread.sleep(500);
        assertEquals(List.of("high"), done);
        assertEquals(1, YouTubeStandIn.requests.size());
        assertFalse(new File(path("low.xml")).exists());
    }

    @Test
    public void aFailedDownloadIsTriedFourTimesInAll() throws Exception {
        // With a null listener, the only thing to observe is the server's request count.
        task.enqueue("http://i.ytimg.com/vi/missing/default.jpg", path("missing.png"), null, Type.Image, Priority.HighTail);
        until(() -> YouTubeStandIn.requests.size() >= 4);
        Thread.sleep(500);
        // Exactly four requests: the wait after reaching four shows that no fifth follows.
        assertEquals(4, YouTubeStandIn.requests.size());
    }

    @Test
    public void anUndecodableImageFailsAndLeavesNoFile() throws Exception {
        // The latch counts four because failed is called on each of the four tries.
        CountDownLatch finished = new CountDownLatch(4);
        task.enqueue(FEED, path("feed.png"), record("feed", finished), Type.Image, Priority.HighTail);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // FEED is not an image, so every decode fails, and no file is left at the target path.
        assertEquals(Collections.nCopies(4, "feed failed"), done);
        assertEquals(4, YouTubeStandIn.requests.size());
        assertFalse(new File(path("feed.png")).exists());
    }

    @Test
    public void jobsThatCannotBeSavedDoNotHoldUpTheQueue() throws Exception {
        // A plain file named "plain" means plain/under.txt can never get its folder.
        Files.writeString(Paths.get(path("plain")), "not a folder");
        // A file: URL, so these three jobs need no server.
        String local = new File(path("plain")).toURI().toString();
        CountDownLatch finished = new CountDownLatch(2);
        // A job with neither a local path nor a listener.
        task.enqueue(local, null, null, Type.Text, Priority.HighTail);
        task.enqueue(local, path("plain/under.txt"), record("blocked", finished), Type.Text, Priority.HighTail);
        task.enqueue(local, path("copy.txt"), record("copied", finished), Type.Text, Priority.HighTail);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // The blocked job fails and the job after it still completes, so neither a null path nor a
        // folder failure stops the worker.
        assertEquals(List.of("blocked failed", "copied"), done);
        // Stops the queue and waits for its worker thread to end, so the thread does not outlive
        // this test.
        Field worker = DownloadTask.class.getDeclaredField("downloadThread");
        worker.setAccessible(true);
        task.stop();
        ((Thread) worker.get(task)).join(10000);
    }

    @Test
    public void textAudioAndVideoAreCopied() throws Exception {
        CountDownLatch finished = new CountDownLatch(3);
        // Non-image types are saved unchanged. The image bytes of THUMB are stored as-is under the
        // mp3 and mp4 names.
        task.enqueue(FEED, path("feed.txt"), record("text", finished), Type.Text, Priority.HighTail);
        task.enqueue(THUMB, path("sound.mp3"), record("audio", finished), Type.Audio, Priority.HighTail);
        task.enqueue(THUMB, path("clip.mp4"), record("video", finished), Type.Video, Priority.HighTail);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("text", "audio", "video"), done);
        assertArrayEquals(served(FEED), Files.readAllBytes(Paths.get(path("feed.txt"))));
        assertArrayEquals(served(THUMB), Files.readAllBytes(Paths.get(path("sound.mp3"))));
        assertArrayEquals(served(THUMB), Files.readAllBytes(Paths.get(path("clip.mp4"))));
    }

    @Test
    public void imagesAreScaledDownToTheMaxSize() throws Exception {
        CountDownLatch finished = new CountDownLatch(2);
        // THUMB is 480x360. With a maximum of 120x90, it halves to 240x180 and then to 120x90,
        // since both steps stay at or above the maximum. Without a maximum it stays 480x360.
        task.enqueue(THUMB, path("small.png"), record("small", finished), Type.Image, Priority.HighTail, new ImageMaxSize(120, 90));
        task.enqueue(THUMB, path("full.png"), record("full", finished), Type.Image, Priority.HighTail);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("small 120x90", "full 480x360"), done);
        // The saved file has the scaled width, not just the bitmap handed to the listener.
        assertEquals(120, BitmapFactory.decodeFile(path("small.png")).getWidth());
    }

    @Test
    public void eachNetworkDownloadIsBroadcast() throws Exception {
        final List<Boolean> duringDownload = new ArrayList<Boolean>();
        final CountDownLatch finished = new CountDownLatch(1);
        task.enqueue(FEED, path("feed.xml"), new DownloadListener() {
            @Override
            public void onSucces(Bitmap b, String localPath) {
                // Records the flag of the latest broadcast while the listener runs, that is,
                // before the download is reported finished.
                duringDownload.add(lastBroadcast().getBooleanExtra(BaseKeys.IS_DOWNLOADING, false));
                finished.countDown();
            }

            @Override
            public void failed() {
            }
        }, Type.Text, Priority.HighTail);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // Gives the closing broadcast time to be sent after the listener returns.
        Thread.sleep(200);
        assertEquals(List.of(true), duringDownload);
        // Exactly two broadcasts: IS_DOWNLOADING true before the download and false after it.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
        assertFalse(lastBroadcast().getBooleanExtra(BaseKeys.IS_DOWNLOADING, true));
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        // Every broadcast inspected must carry the BACKGROUND_DATA_FILTER action.
        assertEquals(BaseKeys.BACKGROUND_DATA_FILTER, last.getAction());
        return last;
    }
}
