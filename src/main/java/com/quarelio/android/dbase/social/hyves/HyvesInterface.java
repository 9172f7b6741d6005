/*
 * Supplies OAuth consumer credentials and optional background resource IDs for the Hyves screen.
 */
package com.quarelio.android.dbase.social.hyves;

public interface HyvesInterface {
	
	String getConsumerKey() throws HyvesException;
	String getConsumerSecret() throws HyvesException;
	Integer getBackgroundId();
	Integer getButtonBackgroundId();

}
