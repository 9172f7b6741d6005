package com.quarelio.android.dbase.flurry;

/**
 * Marks the screens that log their own Flurry events.
 */
public interface FlurryEvents {
}
