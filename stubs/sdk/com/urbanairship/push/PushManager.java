// Stand-in for the Urban Airship push SDK, which cannot be had here: only the calls the project makes.
package com.urbanairship.push;

public class PushManager {

    private static final PushManager instance = new PushManager();
    private final PushPreferences preferences = new PushPreferences();

    public static void enablePush() {
        instance.preferences.setPushEnabled(true);
    }

    public static PushManager shared() {
        return instance;
    }

    public PushPreferences getPreferences() {
        return preferences;
    }
}
