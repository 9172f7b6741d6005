// Stand-in for the old Facebook Android SDK, which cannot be had here: only the calls the project
// makes. Login always succeeds and opens a session; the publish dialog keeps what it was given in
// posts while a session is open, and reports a FacebookError without one.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Facebook {

    public static final int FORCE_DIALOG_AUTH = -1;

    public static final List<Bundle> posts = new ArrayList<Bundle>();

    static String accessToken = null;

    private final String appId;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        if (appId == null) {
            throw new IllegalArgumentException("You must specify your application ID");
        }
        this.appId = appId;
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        accessToken = appId + "-" + System.nanoTime();
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        listener.onComplete(values);
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        if (!isSessionValid()) {
            listener.onFacebookError(new FacebookError("No session for " + action));
            return;
        }
        posts.add(parameters);
        Bundle values = new Bundle();
        values.putString("post_id", String.valueOf(posts.size()));
        listener.onComplete(values);
    }
}
