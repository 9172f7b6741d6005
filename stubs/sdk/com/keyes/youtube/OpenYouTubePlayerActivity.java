// Stand-in for the YouTube player activity library, which cannot be had here: a plain activity
// that shows the title of the video it was started for.
package com.keyes.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OpenYouTubePlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getDataString());
        setContentView(title);
    }
}
