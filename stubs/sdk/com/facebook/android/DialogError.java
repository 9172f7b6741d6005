// Stand-in for the old Facebook Android SDK, which cannot be had here: only the calls the project makes.
package com.facebook.android;

public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
