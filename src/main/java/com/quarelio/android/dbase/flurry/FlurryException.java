package com.quarelio.android.dbase.flurry;

/**
 * Thrown when the app has no Flurry key.
 */
public class FlurryException extends Exception {

	private static final long serialVersionUID = 1L;

	public FlurryException(String message) {
		super(message);
	}
}
