/*
 * Maps a feed of video entries into VideoEntry objects: the feed has a required title, an optional
 * subtitle and total, and an inline entry list. Each entry must have a title, a position and a
 * group containing videoid and an inline thumbnail list, and it may have statistics. Fields
 * without annotations (saved position, favorite flag, upload date, newValue, imageUrl) are never
 * read from XML. getVideoEntryFromCursor fills those fields, and several others, from a database
 * row instead.
 */
package com.quarelio.android.youtubelib.beans;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name="feed",strict=false)
public class VideoXML implements Serializable {
	
	@Element(name="title")
	public String title;
	
	@Element(name="subtitle", required = false)
	public String subtitle;
	
	@Element(name="totalResults", required = false)
	public int totalResults;
	
	@ElementList(entry="entry", inline=true, required=false)
	public List<VideoEntry> videoList;
	
	@Root(strict = false)
	public static class VideoEntry implements Serializable {
		
		@Element(name="title")
		public String title;
		
		/**
		 * Required when parsing XML; entries built from a cursor leave it at 0.
		 */
		@Element(name="position")
		public int position; 
		
		public long videoSavedPosition;
		
		public boolean isFavorite;
		
		public Date uploadedDate;
		
		@Element(name="group")
		public MediaGroup mediaGroup;
		
		@Element(name="statistics", required = false)
		public Statistics statistics;
		
		public int newValue;
		
		public String imageUrl;
		
		@Root(strict = false)
		public static class Statistics implements Serializable  {
			
			/**
			 * Optional; when the attribute is absent, viewCount stays 0.
			 */
			@Attribute(name =  "viewCount", empty="0", required = false)
			public int viewCount;
			
		}
		
		@Root(strict = false)
		public static class MediaGroup implements Serializable {
			
			@Element(name="videoid")
			public String videoId;
			
			@Element(name="description", required = false)
			public String description;
			
			@Element(name="uploaded", required = false)
			public String uploaded;
			
			@Element(name="duration", required = false)
			public Duration duration;
			
			@Element(name="uploaderId", required = false)
			public String uploaderId;
			
			/**
			 * Required when parsing XML; cursor-built entries leave this list null and carry a
			 * single imageUrl instead.
			 */
			@ElementList(entry="thumbnail", inline=true)
			public List<Thumbnail> thumbnails;
			
			@Root(strict = false)
			public static class Category implements Serializable {
				
				@Attribute(name =  "label")
				public String label;
			}
			
			@Root(strict = false)
			public static class Duration implements Serializable  {
				
				/**
				 * Required whenever a duration element is present, so a duration without seconds
				 * fails to parse.
				 */
				@Attribute(name =  "seconds")
				public int seconds;
				
			}
			
			@Root(strict = false)
			public static class Thumbnail implements Serializable  {
				
				@Attribute(name =  "url",required = false)
				public String url;
				
				@Attribute(name =  "height", required = false)
				public int height;
				
				@Attribute(name =  "width", required = false)
				public int width;
			}
			
		}
		
		/**
		 * Bound to the gd namespace; average starts at 0.0 when no value is read.
		 */
		@Root(name = "rating", strict = false)
		@Namespace(prefix = "gd", reference = "http://schemas.google.com/g/2005")
		public static class Rating implements Serializable  {
			
			@Attribute(name =  "average",empty="0", required = false)
			public double average  = 0.0d;
			
		}
		
		/**
		 * Bound to the yt namespace; like and dislike counts stay 0 when the attributes are
		 * absent.
		 */
		@Namespace(prefix = "yt", reference = "http://gdata.youtube.com/schemas/2007")
		@Root(strict = false)
		public static class LikeRating implements Serializable  {
			
			@Attribute(name =  "numLikes",empty="0", required = false)
			public int likes;
			
			@Attribute(name =  "numDislikes",empty="0", required = false)
			public int dislikes;
		}
		
	}



	/**
	 * Reads the cursor's current row by column name into a new entry. It always creates mediaGroup
	 * and statistics, so callers such as the fragment can read mediaGroup.videoId and
	 * statistics.viewCount directly. It never sets position, duration, the uploaded string or
	 * thumbnails.
	 */
	public static VideoEntry getVideoEntryFromCursor(Cursor cursor) {
		
		String videoId = cursor.getString(cursor.getColumnIndex("videoId"));
		String videoTitle =  cursor.getString(cursor.getColumnIndex("videoTitle"));
		String videoDescription =  cursor.getString(cursor.getColumnIndex("videoDescription"));
		String videoThumbUrl = cursor.getString(cursor.getColumnIndex("videoThumb"));
		int  videoIsFavorite = cursor.getInt(cursor.getColumnIndex("videoIsFavorite"));
		int  videoViewCount = cursor.getInt(cursor.getColumnIndex("videoViewCount"));
		long  videoUploaded = cursor.getLong(cursor.getColumnIndex("videoUploaded"));
		
		long videoSavedPosition = cursor.getLong(cursor.getColumnIndex("videoSavedPosition"));
		String videoAuthorId = cursor.getString(cursor.getColumnIndex("videoAuthor"));
		int videoNew = cursor.getInt(cursor.getColumnIndex("videoNew"));
		
		
		VideoEntry entry = new VideoEntry(); 
		entry.title = videoTitle;
		// Only values above 0 count as a favorite, so 1 gives true and 0 or negative values give
		// false.
		entry.isFavorite = videoIsFavorite > 0;
		entry.imageUrl = videoThumbUrl;
		// The stored value is read as milliseconds since the epoch, so a row holding 1000 becomes
		// one second after it.
		entry.uploadedDate = new Date(videoUploaded);
		entry.videoSavedPosition = videoSavedPosition;
		entry.mediaGroup  = new VideoEntry.MediaGroup();
		entry.mediaGroup.videoId =  videoId;
		entry.mediaGroup.description = videoDescription;
		entry.mediaGroup.uploaderId = videoAuthorId;
		entry.statistics = new VideoEntry.Statistics();
		entry.statistics.viewCount =  videoViewCount;
		entry.newValue = videoNew;
		
		
		return entry;
	}


}
