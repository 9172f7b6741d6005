package com.quarelio.android.googlevideos;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
