/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.quarelio.android.dbase.social;

public class SocialException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocialException(String message) {
		super(message);
	}
	
}
