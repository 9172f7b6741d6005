// Stand-in for the Urban Airship push SDK, which cannot be had here: only the calls the project makes.
package com.urbanairship;

import android.util.Log;

public class Logger {

    public static int logLevel = Log.INFO;

    public static void info(String message) {
        if (logLevel <= Log.INFO) {
            Log.i("UALib", message);
        }
    }
}
