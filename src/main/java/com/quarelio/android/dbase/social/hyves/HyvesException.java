/*
 * Exception HyvesActivity throws when a consumer key or secret is missing from the manifest.
 */
package com.quarelio.android.dbase.social.hyves;

import com.quarelio.android.dbase.social.SocialException;

public class HyvesException extends SocialException
{
	private static final long serialVersionUID = 1L;
	
	public HyvesException(String pMessage)
	{
		super(pMessage);
	}
	


}
