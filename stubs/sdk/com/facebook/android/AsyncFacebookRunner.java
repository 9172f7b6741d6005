// Stand-in for the old Facebook Android SDK, which cannot be had here: only the calls the project
// makes. Logout closes the session and answers "true".
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onFileNotFoundException(FileNotFoundException e);

        void onMalformedURLException(MalformedURLException e);

        void onFacebookError(FacebookError e);
    }

    public AsyncFacebookRunner(Facebook facebook) {
    }

    public void logout(Context context, final RequestListener listener) {
        Facebook.accessToken = null;
        listener.onComplete("true");
    }
}
