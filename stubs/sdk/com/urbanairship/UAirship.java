// Stand-in for the Urban Airship push SDK, which cannot be had here: only the calls the project makes.
package com.urbanairship;

import android.app.Application;

public class UAirship {

    private static boolean flying = false;

    public static void takeOff(Application application, AirshipConfigOptions options) {
        flying = true;
    }

    public static boolean isFlying() {
        return flying;
    }
}
