/*
 * Binds rows of a video cursor to list items showing thumbnail, title, description, view count,
 * upload date with author, a favourite button, a viewed marker and a new badge. getView moves the
 * shared cursor to the row, builds a video entry from it, and wires click handlers that open the
 * player or the author filter screen, or toggle the favourite and viewed state. Database writes
 * from those toggles, and the clearing of the new flag, go through one single-thread executor in
 * submission order. Row colours cycle through five entries, shifted by the page index.
 */
package com.quarelio.android.youtubelib.UI.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.LruCache;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarelio.android.dbase.views.RemoteImageView;
import com.quarelio.android.youtubelib.R;
import com.quarelio.android.youtubelib.UI.activities.BaseListActivity;
import com.quarelio.android.youtubelib.UI.activities.FilterByUserActivity;
import com.quarelio.android.youtubelib.UI.fragments.PlaylistItemsFragment;
import com.quarelio.android.youtubelib.beans.UserXML;
import com.quarelio.android.youtubelib.beans.VideoXML;
import com.quarelio.android.youtubelib.providers.UsersDbUtility;
import com.quarelio.android.youtubelib.providers.VideosDbUtility;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideosCursorAdapter extends CursorAdapter {
	
	private final LayoutInflater inflater;
	private final LruCache<String, Bitmap> memoryCache;
	/**
	 * Author lookup loaded once when the adapter is built; rows whose uploader is not in it get an
	 * empty author name.
	 */
	private final Map<String, UserXML.Author> authorsMap;
	private final int index;
	private final ExecutorService executor;
	
	/**
	 * position is the pager page index and memoryCache is the bitmap cache shared with the caller;
	 * the true flag asks CursorAdapter to requery automatically.
	 */
	public VideosCursorAdapter(Context context, Cursor cursor, int position, LruCache<String, Bitmap> memoryCache) {
		super(context, cursor, true);
		inflater = LayoutInflater.from(context);
		authorsMap = UsersDbUtility.getAuthors(context);
		// Page offset for the colour cycle, always 0 to 4; e.g. page 7 gives 2.
		index = position % 5;
		this.memoryCache = memoryCache;
		// One thread runs the database writes in the order of the taps.
		executor = Executors.newSingleThreadExecutor();
	}
	
	@Override
	public View getView (int position, View view, ViewGroup parent) {
		//A new view is always inflated, the passed view is not reused
		View returnView = null;
        ViewHolder viewHolder;
        if ( returnView == null ) {
            returnView = inflater.inflate(R.layout.playlist_item, parent, false);
	        viewHolder = new ViewHolder();
	        viewHolder.imageView = (RemoteImageView) returnView.findViewById(R.id.playlistItemImage);
	        viewHolder.titleView = (TextView) returnView.findViewById(R.id.playlistItemTitle);
	        viewHolder.descriptionView = (TextView) returnView.findViewById(R.id.playlistItemDescription);
	        viewHolder.favoriteButton = (ImageButton) returnView.findViewById(R.id.playlistItemFavoriteButton);
	        viewHolder.viewCountText = (TextView) returnView.findViewById(R.id.playlistItemViewCount);
	    	viewHolder.uploadedDateText = (TextView) returnView.findViewById(R.id.playlistItemDate);
	    	viewHolder.viewedImage = (ImageView) returnView.findViewById(R.id.playlistItemViewedImage);
	    	viewHolder.newImage = (ImageView) returnView.findViewById(R.id.playlistItemNewImage);
	        returnView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) returnView.getTag();
        }
        
        //Now we bind the returnView to the appropriate data
        //Load the bitmap
        Cursor cursor = getCursor();
        // getView and getVideoEntry both move the one adapter cursor, so the entry is read right
        // after this move, before anything else repositions it.
        cursor.moveToPosition(position);
        final VideoXML.VideoEntry videoEntry = VideoXML.getVideoEntryFromCursor(getCursor());
        // Colour index mixes page and row; e.g. index 2 and row 4 give (2+4)%5 = 1, so each page
        // starts the five-colour cycle at a different point.
        viewHolder.imageView.setBackgroundColor(BaseListActivity.darkColors[(index+position) % 5]);
        viewHolder.imageView.setRemotePath(videoEntry.imageUrl);
        viewHolder.imageView.setRetainedCache(memoryCache);
        viewHolder.imageView.loadImage(true);
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The URI carries the video id under the ytv scheme, the component is set
				// explicitly to the player activity, and the whole entry travels as an extra.
				Intent lVideoIntent = new Intent(null, Uri.parse("ytv://" + videoEntry.mediaGroup.videoId),
		                mContext, OpenYouTubePlayerActivity.class);
				lVideoIntent.putExtra(PlaylistItemsFragment.EXTRA_VIDEO_ENTRY, videoEntry);
				mContext.startActivity(lVideoIntent);
			}
		});
        //Load the title and description
        viewHolder.titleView.setText(videoEntry.title);
        viewHolder.descriptionView.setText(videoEntry.mediaGroup.description);
        //Load the favorites state
        viewHolder.favoriteButton.setSelected(videoEntry.isFavorite);
        viewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toast reflects the state before the flip: selected means it was a favourite
				// and is now being removed.
				if (v.isSelected()) {
					Toast.makeText(mContext, mContext.getString(R.string.playlistItemToastRemovedFromFavs, videoEntry.title), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.playlistItemToastAddedToFavs, videoEntry.title), Toast.LENGTH_SHORT).show();
				}
				v.setSelected(!v.isSelected());
				// The new state is captured after the flip so the queued write stores what the
				// button now shows.
				final boolean isSelected = v.isSelected();
				executor.execute(new Runnable() {
					@Override
					public void run() {
						VideosDbUtility.setFavorite(mContext, videoEntry.mediaGroup.videoId, isSelected);
					}
				});
				v.invalidate();
			}
		});
        //Load the view count and upload date
        viewHolder.viewCountText.setText(mContext.getString(
        		R.string.playlistItemViewCount,
        		videoEntry.statistics.viewCount));
		// author is null when the uploader is not in authorsMap; the date line then shows an empty
		// name and the click below passes that null value as the extra.
		final UserXML.Author author = authorsMap.get(videoEntry.mediaGroup.uploaderId);
		String authorName = "";
		if (author != null)
			authorName = author.name;
    	viewHolder.uploadedDateText.setText(mContext.getString(
        		R.string.playlistItemUploaded,
        		DateFormat.getDateFormat(mContext).format(videoEntry.uploadedDate), authorName));
    	viewHolder.uploadedDateText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FilterByUserActivity.class);
				intent.putExtra(PlaylistItemsFragment.EXTRA_AUTHOR, author);
				mContext.startActivity(intent);
			}
		});
    	//A saved position of -1 means fully viewed
    	if (videoEntry.videoSavedPosition > 0) {
    		// A positive saved position shows the partial mark; 0 or any negative value other than
    		// -1 falls through to not viewed.
    		viewHolder.viewedImage.setImageResource(R.drawable.video_partial_viewed_checked);
    	} else if (videoEntry.videoSavedPosition == -1) {
    		viewHolder.viewedImage.setImageResource(R.drawable.video_viewed_checked);
    	} else {
    		viewHolder.viewedImage.setImageResource(R.drawable.video_not_viewed_checked);
    	}
    	viewHolder.viewedImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView iv = (ImageView) v;
				// Only a fully viewed entry goes back to 0; a partial or unviewed one is marked
				// fully viewed, so after the first tap the taps alternate between -1 and 0.
				if (videoEntry.videoSavedPosition == -1) {
					Toast.makeText(mContext, mContext.getString(R.string.playlistItemToastMarkAsNotViewed, videoEntry.title), Toast.LENGTH_SHORT).show();
					iv.setImageResource(R.drawable.video_not_viewed_checked);
					// The in-memory entry is updated too, so the next tap on this same row takes
					// the other branch without rereading the cursor.
					videoEntry.videoSavedPosition = 0;
					executor.execute(new Runnable() {
						@Override
						public void run() {
							VideosDbUtility.setPlaybackPosition(mContext, videoEntry.mediaGroup.videoId, 0L);
						}
					});
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.playlistItemToastMarkAsViewed, videoEntry.title), Toast.LENGTH_SHORT).show();
					iv.setImageResource(R.drawable.video_viewed_checked);
					videoEntry.videoSavedPosition = -1;
					executor.execute(new Runnable() {
						@Override
						public void run() {
							VideosDbUtility.setPlaybackPosition(mContext, videoEntry.mediaGroup.videoId, -1L);
						}
					});
				}
			}
		});
    	// The badge shows for this drawing while the stored flag is cleared in the background;
    	// each redraw that still reads 1 from the cursor queues the update again.
    	if (videoEntry.newValue == 1) {
    		viewHolder.newImage.setVisibility(View.VISIBLE);
    		executor.execute(new Runnable() {
				@Override
				public void run() {
					VideosDbUtility.updateNewFlag(mContext, videoEntry.mediaGroup.videoId);
				}
			});
    	} else
    		viewHolder.newImage.setVisibility(View.GONE);
		returnView.setBackgroundColor(BaseListActivity.colors[(index+position) % 5]);
		return returnView;
	}
	
	/**
	 * Repositions the shared cursor, like getView, and builds a fresh entry from that row.
	 */
	public VideoXML.VideoEntry getVideoEntry(int position) {
		getCursor().moveToPosition(position);
		return VideoXML.getVideoEntryFromCursor(getCursor());
	}

	class ViewHolder {
		public RemoteImageView imageView;
		public TextView titleView;
		public TextView descriptionView;
		public ImageButton favoriteButton;
		public TextView viewCountText;
		public TextView uploadedDateText;
		public ImageView viewedImage;
		public ImageView newImage;
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflates the same row layout that getView uses.
		return inflater.inflate(R.layout.playlist_item, parent, false);
	}
}
