// Stand-in for the Urban Airship push SDK, which cannot be had here: only the calls the project makes.
package com.urbanairship.push;

import java.util.UUID;

public class PushPreferences {

    private final String pushId = UUID.randomUUID().toString();
    private boolean pushEnabled = false;

    public String getPushId() {
        return pushId;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }
}
