/*
 * Immutable holder for the five wall-post fields, set once in the constructor and read through
 * getters. No field is checked, so any of them may be null or empty.
 */
package com.quarelio.android.dbase.social.facebook;

/**
 * The fields of a wall post; FacebookManager sends only the non-empty ones.
 */
public class FacebookMessage {

	private final String name;
	private final String link;
	private final String caption;
	private final String description;
	private final String picture;

	/**
	 * The order is name, link, caption, description, picture. All five are Strings, so a swapped
	 * argument compiles unnoticed.
	 */
	public FacebookMessage(String name, String link, String caption, String description, String picture) {
		this.name = name;
		this.link = link;
		this.caption = caption;
		this.description = description;
		this.picture = picture;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public String getCaption() {
		return caption;
	}

	public String getDescription() {
		return description;
	}

	public String getPicture() {
		return picture;
	}
}
