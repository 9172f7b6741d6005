// Stand-in for the old Facebook Android SDK, which cannot be had here: only the calls the project makes.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
