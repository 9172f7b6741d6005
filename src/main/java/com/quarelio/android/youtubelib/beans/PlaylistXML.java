/*
 * Maps a feed root with repeated entry elements into Playlist objects using Simple XML
 * annotations, and can also rebuild a Playlist from a database row. Because strict=false, unknown
 * elements and attributes are skipped rather than failing the parse.
 */
package com.quarelio.android.youtubelib.beans;

import android.database.Cursor;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="feed",strict=false)
public class PlaylistXML implements Serializable  {

	private static final long serialVersionUID = 8358969817149096218L;
	
	@ElementList(entry="entry", inline=true)
	public List<Playlist> playlistList;
	
	
	/**
	 * Reads the cursor's current row by column name, so the cursor must already be positioned on a
	 * row. The playlistContent column fills content.url, and content.type stays null.
	 */
	public static Playlist getPlaylistFromCursor(Cursor cursor) {
		
		String playlistTitle = cursor.getString(cursor.getColumnIndex("playlistTitle"));
		String playlistUrl =  cursor.getString(cursor.getColumnIndex("playlistContent"));
		int playlistPositions = cursor.getInt(cursor.getColumnIndex("playlistPositions"));
		
		Playlist playlist = new Playlist();
		playlist.title = playlistTitle;
		playlist.position = playlistPositions;
		playlist.content = new Playlist.PlaylistContent();
		playlist.content.url = playlistUrl;
		
		return playlist;
	}
	
	@Root(strict = false)
	public static class Playlist implements Serializable  {
		
		private static final long serialVersionUID = -880203729883211979L;

		@Element(name="title")
		public String title;
		
		/**
		 * Optional in the XML; when the element is absent, position stays 0.
		 */
		@Element(name="position", required = false)
		public int position;
		
		@Element(name="content")
		public PlaylistContent content;

		@Root(strict = false)
		public static class PlaylistContent implements Serializable {
			
			@Attribute(name="src", empty  ="" ,required =false)
			public String url;
			
			@Attribute(name="type", empty  ="" ,required =false)
			public String type;
		}
	}

}
