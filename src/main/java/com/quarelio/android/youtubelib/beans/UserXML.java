/*
 * Maps an entry element with a required author and optional names; Author.id has no annotation, so
 * parsing never fills it, and the fragment compares it against videoAuthor.
 */
package com.quarelio.android.youtubelib.beans;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="entry",strict=false)
public class UserXML implements Serializable {
	
	@Element(name="author")
	public Author author;
	
	@Element(name="firstName", required = false)
	public String firstName;
	
	@Element(name="lastName", required = false)
	public String lastName;
	
	
	@Root(strict=false)
	public static class Author implements Serializable {
		
		@Element(name="name", required = false)
		public String name;
		
		public String id;
		
	}

}
