/*
 * Settings a Twitter screen reads: the OAuth consumer credentials and callback URL, whose getters
 * throw when the value is absent, and optional background resource ids.
 */
package com.quarelio.android.dbase.social.twitter;

public interface TwitterInterface {
	public String getConsumerKey() throws TwitterException;
	public String getConsumerSecret() throws TwitterException;
	public String getCallbackUrl() throws TwitterException;
	public Integer getBackgroundId();
	public Integer getButtonBackgroundId();
}
