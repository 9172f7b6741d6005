// The Android host's part, which Robolectric leaves to its caller: creates the manifest's content
// providers as a process start does, starts the launcher activity, and delivers the services and
// activities that the app starts, while its AsyncTasks run to their end.
package standins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

public final class AndroidHost {

    /** The activities this host started, oldest first; finished ones are destroyed. */
    public final List<Activity> activities = new ArrayList<>();
    /** Started intents that name no activity of the app, such as choosers. */
    public final List<Intent> otherIntents = new ArrayList<>();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId = 0;

    public AndroidHost() throws Exception {
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority);
        }
    }

    /** Starts the manifest's launcher activity and runs until the app is idle. */
    public Activity launch() throws Exception {
        Activity launcher = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        runUntilIdle();
        return launcher;
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        activities.add(controller.get());
        return controller.get();
    }

    public Activity newest() {
        return activities.get(activities.size() - 1);
    }

    /** Delivers started services and activities until nothing is pending and no AsyncTask runs. */
    public void runUntilIdle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean work = deliver();
            quiet = work || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : quiet + 1;
            Thread.sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the intent to a running activity of a single-top or single-task kind, else starts one. */
    private void open(Intent intent) throws Exception {
        if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
            for (ActivityController<? extends Activity> controller : controllers) {
                if (controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    controller.newIntent(intent);
                    return;
                }
            }
        }
        start(intent);
    }

    @SuppressWarnings("unchecked")
    private boolean deliver() throws Exception {
        boolean work = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing()) {
                controllers.remove(controller);
                controller.pause().stop().destroy();
                work = true;
            }
        }
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, ++startId);
            work = true;
        }
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())
                    && intent.getComponent().getClassName().startsWith("com.quarelio.")) {
                open(intent);
            } else {
                otherIntents.add(intent);
            }
            work = true;
        }
        return work;
    }
}
