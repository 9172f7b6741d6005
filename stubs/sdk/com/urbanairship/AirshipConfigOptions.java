// Stand-in for the Urban Airship push SDK, which cannot be had here: only the calls the project makes.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        return new AirshipConfigOptions();
    }
}
