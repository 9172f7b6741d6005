/*
 * Carries only a message, and is thrown when a required Twitter meta-data value is missing from
 * the manifest.
 */
package com.quarelio.android.dbase.social.twitter;

import com.quarelio.android.dbase.social.SocialException;

public class TwitterException extends SocialException {
	private static final long serialVersionUID = 1L;

	public TwitterException(String msg) {
		super(msg);
	}
}
