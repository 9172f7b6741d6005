// Starts the app under Robolectric as Android would, with the YouTube stand-in serving the sample
// catalogue (stubs/catalogue.txt): prints the tabs and each page's rows and saves a screenshot of
// the main screen to target/main-screen.png. Run it with: mvn test -Dtest=AppStart
package standins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        YouTubeStandIn.start(Paths.get("stubs/catalogue.txt"));
        AndroidHost host = new AndroidHost();
        host.launch();
        FragmentActivity main = (FragmentActivity) host.newest();
        ViewPager pager = (ViewPager) main.findViewById(com.quarelio.android.youtubelib.R.id.pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(com.quarelio.android.youtubelib.R.id.swipey_tabs)).getChildAt(0);
        System.out.println("Screen: " + main.getClass().getSimpleName());
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            host.runUntilIdle();
            System.out.println("Tab " + page + ": " + ((TextView) tabs.getChildAt(page)).getText());
            ListFragment fragment = (ListFragment) main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
            ListAdapter rows = fragment.getListAdapter();
            for (int row = 0; row < rows.getCount(); row++) {
                ViewGroup view = (ViewGroup) rows.getView(row, null, fragment.getListView());
                System.out.println("  " + texts(view, new StringBuilder()).toString().trim());
            }
        }
        pager.setCurrentItem(0, false);
        host.runUntilIdle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(main, "target/main-screen.png");
        System.out.println("Screenshot: target/main-screen.png");
    }

    private static StringBuilder texts(View view, StringBuilder into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
