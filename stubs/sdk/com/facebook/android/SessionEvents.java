// Stand-in for the old Facebook Android SDK, which cannot be had here: only the calls the project makes.
package com.facebook.android;

public class SessionEvents {

    public static void onLogoutBegin() {
    }
}
