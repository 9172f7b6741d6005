package com.quarelio.android.dbase.social;

/**
 * Values shared by the social screens.
 */
public final class SocialGlobals {

	private SocialGlobals() {
	}

	public static final class LoginDialogGUI {
		/** {width, height} in dp. */
		public static final float[] DIMENSIONS_PORTRAIT = { 280, 420 };
		public static final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
	}

	public static final class Twitter {
		/** Request code of the Twitter login web view. */
		public static final int TWITTER_WEB_VIEW = 1;
	}
}
