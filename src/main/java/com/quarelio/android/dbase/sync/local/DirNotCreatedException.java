package com.quarelio.android.dbase.sync.local;

/**
 * Thrown when a download's folder cannot be made.
 */
public class DirNotCreatedException extends Exception {

    private static final long serialVersionUID = 1L;
}
