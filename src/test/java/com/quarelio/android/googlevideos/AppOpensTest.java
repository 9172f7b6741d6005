/*
 * Smoke tests that MainActivity and AboutActivity open under Robolectric. The main pager has no
 * pages on an empty database, and the about screen shows the version name and code as "Version 1.0
 * (1)".
 */
package com.quarelio.android.googlevideos;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.quarelio.android.youtubelib.UI.activities.AboutActivity;
import com.quarelio.android.youtubelib.UI.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppOpensTest {

    @Test
    public void mainActivityOpensOnAnEmptyDatabaseWithNoTab() {
        // Acquires a client for the data provider's authority first, so the provider is set up
        // before MainActivity reads from it.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.quarelio.android.googlevideos.providers.data");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // With no stored data the pager adapter has zero pages, so no tab is shown.
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    public void aboutActivityShowsTheVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView label = (TextView) activity.findViewById(R.id.aboutLabelVersion);
        assertEquals("Version 1.0 (1)", label.getText().toString());
    }
}
