// Stand-in for the Google Maps add-on's MapActivity, which cannot be had here: a plain activity.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
