/*
 * Checked exception carrying a message; getAppId throws it when no Facebook app ID is configured.
 */
package com.quarelio.android.dbase.social.facebook;

public class FacebookException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public FacebookException(String pMessage)
	{
		super(pMessage);
	}
	

}
