/*
 * Robolectric tests of the library's base application and activities, written as an app would
 * subclass them. They cover push set-up driven by manifest meta-data and the debuggable flag,
 * Flurry session calls across a screen's lifecycle, the please-wait dialog, and
 * ActivityMetaDataUtils lookups. Each test changes the shared ApplicationInfo of the Robolectric
 * application (its flags and meta-data) before it starts components, so the order of set-up steps
 * inside a test matters.
 */
package com.quarelio.android.dbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.quarelio.android.dbase.activities.GemoroActivity;
import com.quarelio.android.dbase.activities.GemoroBaseActivity;
import com.quarelio.android.dbase.activities.GemoroFragmentActivity;
import com.quarelio.android.dbase.activities.GemoroMapActivity;
import com.quarelio.android.dbase.social.twitter.TwitterActivity;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Push set-up, the base activities and the meta-data readers, as an app uses them. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivitiesTest {

    /** An app's application, as one using the library writes it. */
    public static class PushApplication extends GemoroBaseApplication {
        /**
         * Counts initNotification calls, so the tests can see whether onCreate chose to set up
         * push.
         */
        int notificationSetUps = 0;

        @Override
        protected void initNotification() {
            notificationSetUps++;
        }
    }

    /**
     * One minimal subclass per base activity kind, so each test can loop over the same behaviour.
     * All three report "Screen" as the name that Flurry logs.
     */
    public static class Screen extends GemoroActivity {
        @Override
        public String getScreenName() {
            return "Screen";
        }
    }

    public static class FragmentScreen extends GemoroFragmentActivity {
        @Override
        public String getScreenName() {
            return "Screen";
        }
    }

    public static class MapScreen extends GemoroMapActivity {
        @Override
        public String getScreenName() {
            return "Screen";
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The list that the screen loops in the tests run over.
     */
    private final List<Class<? extends Activity>> screens = Arrays.asList(Screen.class, FragmentScreen.class, MapScreen.class);

    /**
     * Reaches the package manager's own ApplicationInfo, so values put into its meta-data are seen
     * by later readers. A new Bundle is installed when the manifest declares none.
     */
    private Bundle manifestMetaData() {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        return info.metaData;
    }

    /**
     * Builds a new application on each call and attaches it by reflection to the Robolectric base
     * context. It then runs onCreate, which sees the debuggable flag and meta-data as they stand
     * at that moment.
     */
    private PushApplication startApplication(boolean debuggable) {
        setDebuggable(debuggable);
        PushApplication push = new PushApplication();
        ReflectionHelpers.callInstanceMethod(Application.class, push, "attach", ClassParameter.from(Context.class, app.getBaseContext()));
        push.onCreate();
        return push;
    }

    private void setDebuggable(boolean debuggable) {
        ApplicationInfo info = app.getApplicationInfo();
        // Sets or clears FLAG_DEBUGGABLE alone and keeps the other flag bits.
        info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @Test
    public void pushIsSetUpOnlyWhenTheManifestAsksForIt() {
        // Both an absent key and an explicit false leave push unset and UAirship not flying.
        assertEquals(0, startApplication(false).notificationSetUps);
        manifestMetaData().putBoolean(BaseKeys.USE_URBAN_AIRSHIP, false);
        assertEquals(0, startApplication(false).notificationSetUps);
        assertFalse(UAirship.isFlying());

        manifestMetaData().putBoolean(BaseKeys.USE_URBAN_AIRSHIP, true);
        // With the key set to true, set-up runs once and push is enabled. The logger stays at
        // ERROR for a release build and becomes VERBOSE once the debuggable flag is on.
        assertEquals(1, startApplication(false).notificationSetUps);
        assertTrue(UAirship.isFlying());
        assertTrue(PushManager.shared().getPreferences().isPushEnabled());
        assertEquals(Log.ERROR, Logger.logLevel);
        startApplication(true);
        assertEquals(Log.VERBOSE, Logger.logLevel);
    }

    @Test
    public void flurryReportsScreensOnlyInReleaseBuilds() {
        // Each screen is started and stopped twice. The debuggable run must make no Flurry calls
        // at all, and the release run must make the full session in exactly the listed order.
        for (Class<? extends Activity> screen : screens) {
            setDebuggable(true);
            // FlurryAgent.calls is static, so it is cleared per screen. The release run's list is
            // compared whole, which depends on this clear.
            FlurryAgent.calls.clear();
            Robolectric.buildActivity(screen).setup().stop();
            assertTrue(FlurryAgent.calls.isEmpty());

            setDebuggable(false);
            Robolectric.buildActivity(screen).setup().stop();
            assertEquals(Arrays.asList("startSession GOOGLEVIDEOS_FLURRY_KEY", "pageView", "event Screen", "endEvent Screen", "endSession"), FlurryAgent.calls);
        }
    }

    @Test
    public void pleaseWaitDialogIsShownUpdatedAndDismissed() {
        for (Class<? extends Activity> screen : screens) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            GemoroBaseActivity activity = (GemoroBaseActivity) controller.get();
            activity.showPleaseWaitDialog();
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Only the plain activity's dialog may be cancelled; the fragment and map variants are
            // not.
            assertEquals(screen == Screen.class, shadowOf(dialog).isCancelable());
            assertEquals("Please wait…", shadowOf(dialog).getMessage().toString());
            activity.updatePleaseWaitDialogMessage("Loading");
            assertEquals("Loading", shadowOf(dialog).getMessage().toString());
            // The resource overload shows the text of the id, not the number.
            activity.updatePleaseWaitDialogMessage(R.string.twitterDone);
            assertEquals("Posted to Twitter", shadowOf(dialog).getMessage().toString());
            activity.dismissPleaseWaitDialog();
            assertFalse(dialog.isShowing());

            // After pause, showing the dialog again must reuse the same dialog instance rather
            // than create a new one.
            controller.pause();
            activity.showPleaseWaitDialog(true);
            assertTrue(ShadowDialog.getLatestDialog() == dialog);
        }
    }

    @Test
    public void metaDataOfActivitiesAndReceivers() {
        // get() without setup is enough here, because the lookup only needs the activity's
        // manifest entry.
        Activity twitter = Robolectric.buildActivity(TwitterActivity.class).get();
        assertEquals("googlevideos-twitter-key", ActivityMetaDataUtils.getString(twitter, BaseKeys.CONSUMER_KEY));
        // A key absent from the activity's meta-data gives null, not 0.
        assertEquals(null, ActivityMetaDataUtils.getInt(twitter, BaseKeys.BACKGROUND));

        // A receiver registered at runtime with its own meta-data, used to check lookup by
        // ComponentName.
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = app.getPackageName();
        receiver.name = "com.quarelio.android.googlevideos.PushReceiver";
        receiver.metaData = new Bundle();
        receiver.metaData.putBoolean(BaseKeys.URBAN_AIRSHIP_SEND_BROADCAST, true);
        receiver.metaData.putString(BaseKeys.URBAN_AIRSHIP_NOTIFICATION_EXTRA, "review");
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        ComponentName name = new ComponentName(app.getPackageName(), receiver.name);
        assertEquals(Boolean.TRUE, ActivityMetaDataUtils.getBoolean(app, name, BaseKeys.URBAN_AIRSHIP_SEND_BROADCAST));
        assertEquals("review", ActivityMetaDataUtils.getString(app, name, BaseKeys.URBAN_AIRSHIP_NOTIFICATION_EXTRA));
        // A missing key on a known receiver and an unknown component both answer null rather than
        // throwing.
        assertEquals(null, ActivityMetaDataUtils.getString(app, name, BaseKeys.CALLBACK_URL));
        assertEquals(null, ActivityMetaDataUtils.getString(app, new ComponentName(app.getPackageName(), "Missing"), BaseKeys.CALLBACK_URL));
    }
}
