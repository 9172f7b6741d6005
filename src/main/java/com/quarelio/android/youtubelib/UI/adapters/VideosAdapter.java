/*
 * Adapts a list of video entries into rows that each show a remote thumbnail, the title and the
 * description. Rows are kept per position and rebound on every getView call, and each bind picks
 * the widest listed thumbnail before asking the image view to load it.
 */
package com.quarelio.android.youtubelib.UI.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quarelio.android.dbase.views.RemoteImageView;
import com.quarelio.android.youtubelib.R;
import com.quarelio.android.youtubelib.beans.VideoXML;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideosAdapter extends ArrayAdapter<VideoXML.VideoEntry> {

	/**
	 * Holds the one row inflated for each position; entries are never removed, so the map grows to
	 * one view per position ever shown.
	 */
	private final Map<Integer, View> mapViews;
	private final LayoutInflater inflater;
	
	public VideosAdapter(Context context, int textViewResourceId,
			List<VideoXML.VideoEntry> objects) {
		super(context, textViewResourceId, objects);
		mapViews = new HashMap<Integer, View>();
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View reuseableView, ViewGroup parent) {
		// Looks up this position's own stored row rather than using reuseableView, so a row is
		// inflated only the first time its position is drawn and is rebound on later calls.
		View view = mapViews.get(position);
        ViewHolder viewHolder;
        if( view == null ) {
        	view = inflater.inflate(R.layout.playlist_item, parent, false);       
	        viewHolder = new ViewHolder();
	        viewHolder.imageView = (RemoteImageView) view.findViewById(R.id.playlistItemImage);
	        viewHolder.titleView = (TextView) view.findViewById(R.id.playlistItemTitle);
	        viewHolder.descriptionView = (TextView) view.findViewById(R.id.playlistItemDescription);
	        view.setTag(viewHolder);
	        mapViews.put(position, view);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        VideoXML.VideoEntry videoEntry = getItem(position);
        //Pick the widest thumbnail
        int width = 0;
        String url = "";
        // Strict greater-than keeps the first of equal widths; e.g. widths 120, 480, 480 pick the
        // first 480 entry, and if no thumbnail has a positive width the url stays empty.
        for (VideoXML.VideoEntry.MediaGroup.Thumbnail thumbnail: videoEntry.mediaGroup.thumbnails) {
        	if (thumbnail.width > width) {
        		width = thumbnail.width;
        		url = thumbnail.url;
        	}
        }
        viewHolder.imageView.setRemotePath(url);
        viewHolder.imageView.loadImage(true);
        viewHolder.titleView.setText(videoEntry.title);
        viewHolder.descriptionView.setText(videoEntry.mediaGroup.description);
		return view;
	}

	class ViewHolder {
		public RemoteImageView imageView;
		public TextView titleView;
		public TextView descriptionView;
	}
}
