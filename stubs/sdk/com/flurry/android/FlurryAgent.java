// Stand-in for the Flurry analytics SDK, which cannot be had here: only the calls the project
// makes. It sends nothing; it keeps each call in calls, so a run can see what was reported.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    public static final List<String> calls = new ArrayList<String>();

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        calls.add("startSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        calls.add("endSession");
    }

    public static void onPageView() {
        calls.add("pageView");
    }

    public static void logEvent(String eventId) {
        calls.add("event " + eventId);
    }

    public static void logEvent(String eventId, boolean timed) {
        calls.add("event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        calls.add("event " + eventId + " " + parameters);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        calls.add("event " + eventId + " " + parameters);
    }

    public static void endTimedEvent(String eventId) {
        calls.add("endEvent " + eventId);
    }
}
