/*
 * Downloads the playlist index, then every page of videos in each playlist and the profile of each
 * distinct uploader, and stores all of them through the Db utility classes on a background thread.
 * Progress is signalled by ACTION_UPDATE_PROGRESS broadcasts around each stage. END_LOADING with
 * START_APP is sent once the playlists are stored, before any videos are fetched. The host
 * BaseActivity supplies the Context and the wait-dialog hooks. The listener learns the outcome in
 * onPostExecute on the UI thread.
 */
package com.quarelio.android.youtubelib.tasks;

import android.content.Intent;
import android.os.AsyncTask;

import com.quarelio.android.youtubelib.R;
import com.quarelio.android.youtubelib.UI.activities.BaseActivity;
import com.quarelio.android.youtubelib.UI.activities.BaseListActivity;
import com.quarelio.android.youtubelib.beans.PlaylistXML;
import com.quarelio.android.youtubelib.beans.UserXML;
import com.quarelio.android.youtubelib.beans.VideoXML;
import com.quarelio.android.youtubelib.providers.PlaylistsDbUtility;
import com.quarelio.android.youtubelib.providers.UsersDbUtility;
import com.quarelio.android.youtubelib.providers.VideosDbUtility;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import roboguice.util.Ln;

public class GetPlaylistsAsyncTask extends AsyncTask<Void, Void, PlaylistXML> {

	public interface onGetPlaylistsListener {
		public void onGetPlaylistsSuccess();

		public void onGetPlaylistsFailed(String errorMessage);
	}

	private final BaseActivity baseActivity;
	private final boolean forceDownload;
	private final onGetPlaylistsListener listener;

	private String errorMessage;
	/**
	 * Keyed by uploaderId and kept per task instance, so each uploader's profile is requested and
	 * stored at most once per run.
	 */
	private Map<String, UserXML.Author> authorsMap = new HashMap<String, UserXML.Author>();

	public GetPlaylistsAsyncTask(BaseActivity baseActivity,
			boolean forceDownload, onGetPlaylistsListener listener) {
		this.baseActivity = baseActivity;
		this.forceDownload = forceDownload;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		baseActivity.showPleaseWaitDialog("Downloading", "Please wait...");
		super.onPreExecute();
	}

	@Override
	protected PlaylistXML doInBackground(Void... params) {
		PlaylistXML playlistXML = null;
		try {
			// When forceDownload is false nothing is fetched and null is returned, so the listener
			// gets onGetPlaylistsFailed with a null message.
			if (forceDownload) {
				updateProgress(true);
				playlistXML = getPlaylistXML();
				for (PlaylistXML.Playlist playlist : playlistXML.playlistList) {
					PlaylistsDbUtility.addPlaylist(
							baseActivity.getContext(), playlist);
				}
				updateProgress(false);

				Intent intentEndLoading = new Intent(
						"com.quarelio.android.youtubelib.action.END_LOADING");
				intentEndLoading.putExtra("com.quarelio.android.youtubelib.extra.START_APP", true);
				// Sent before the videos are fetched, so receivers can start the app while the
				// slower per-video and per-user downloads continue.
				baseActivity.getContext().sendBroadcast(intentEndLoading);

				for (PlaylistXML.Playlist playlist : playlistXML.playlistList) {
					Ln.d("Download [%s]", playlist.title);
					// Paging starts at 1 because the start-index query parameter counts results
					// from 1.
					int startIndex = 1;
					if (forceDownload) {
						updateProgress(true);
						do {
							String playlistURL = playlist.content.url
									+ "&start-index=" + startIndex
									+ "&max-results=25";

							VideoXML videoXML = getVideoXML(playlistURL);
							// Videos are stored under the playlist's base URL rather than the
							// paged URL, so all pages of one playlist share the same key.
							VideosDbUtility.addVideos(baseActivity.getContext(),
									playlist.content.url, videoXML);
							for (VideoXML.VideoEntry videoEntry : videoXML.videoList) {
								Ln.d("Video info downloaded for [%s]",
										videoEntry.title);

								if (!authorsMap
										.containsKey(videoEntry.mediaGroup.uploaderId)) {
									UserXML userXML = getUserXML(videoEntry.mediaGroup.uploaderId);
									authorsMap
											.put(videoEntry.mediaGroup.uploaderId,
													userXML.author);

									UsersDbUtility.addUser(
											baseActivity.getContext(),

											videoEntry.mediaGroup.uploaderId,
											userXML);
								}
							}

							startIndex += 25;
							// Example: with totalResults 60, pages start at 1, 26 and 51, after
							// which startIndex becomes 76 and the loop ends; with totalResults 50,
							// only the pages at 1 and 26 are fetched.
							if (startIndex > videoXML.totalResults) {
								break;
							}
						} while (true);
						updateProgress(false);
					}
				}
			}
		} catch (Exception ex) {
			// Any exception ends the whole download and is reported as a failure, even after the
			// playlists were stored.
			Ln.e(ex);
			// The same message is used whatever the cause, and it is what the listener receives.
			errorMessage = "Could not connect to youtube server!";
			playlistXML = null;
		}
		// Success is judged only by a non-null result, and only the playlist index is returned
		// because the videos and users have already been stored.
		return playlistXML;
	}

	@Override
	protected void onPostExecute(PlaylistXML result) {
		baseActivity.dismissPleaseWaitDialog();
		if (result != null) {
			listener.onGetPlaylistsSuccess();
		} else {
			listener.onGetPlaylistsFailed(errorMessage);
		}
		super.onPostExecute(result);
	}

	private PlaylistXML getPlaylistXML() throws Exception {
		HttpClient lClient = new DefaultHttpClient();
		// The index URL comes from a string resource, so changing the source needs no code change.
		String url = baseActivity.getContext().getString(R.string.playlistXMLURL);
		HttpGet lGetMethod = new HttpGet(url);
		HttpResponse lResp = lClient.execute(lGetMethod);

		ByteArrayOutputStream lBOS = new ByteArrayOutputStream();
		// The whole response body is buffered in memory and decoded as UTF-8 before the Simple XML
		// Persister maps it onto the bean class; getVideoXML and getUserXML follow the same steps.
		lResp.getEntity().writeTo(lBOS);
		String lInfoStr = lBOS.toString("UTF-8");
		Serializer serializer = new Persister();

		return serializer.read(PlaylistXML.class, new StringReader(lInfoStr));
	}

	private VideoXML getVideoXML(String playlistURL) throws Exception {
		HttpClient lClient = new DefaultHttpClient();
		HttpGet lGetMethod = new HttpGet(playlistURL);
		HttpResponse lResp = lClient.execute(lGetMethod);

		ByteArrayOutputStream lBOS = new ByteArrayOutputStream();
		lResp.getEntity().writeTo(lBOS);
		String lInfoStr = lBOS.toString("UTF-8");
		Serializer serializer = new Persister();

		return serializer.read(VideoXML.class, new StringReader(lInfoStr));
	}

	private UserXML getUserXML(String userId) throws Exception {
		HttpClient lClient = new DefaultHttpClient();
		HttpGet lGetMethod = new HttpGet(
				"http://gdata.youtube.com/feeds/api/users/" + userId);
		HttpResponse lResp = lClient.execute(lGetMethod);

		ByteArrayOutputStream lBOS = new ByteArrayOutputStream();
		lResp.getEntity().writeTo(lBOS);
		String lInfoStr = lBOS.toString("UTF-8");
		Serializer serializer = new Persister();

		return serializer.read(UserXML.class, new StringReader(lInfoStr));
	}

	private void updateProgress(boolean show) {
		Intent intentShowProgress = new Intent(BaseListActivity.ACTION_UPDATE_PROGRESS);
		intentShowProgress.putExtra(BaseListActivity.EXTRA_SHOW_PROGRESS, show);
		// Receivers of ACTION_UPDATE_PROGRESS read EXTRA_SHOW_PROGRESS to show or hide their
		// indicator, and each true sent here is followed by a false once its stage ends without an
		// exception.
		baseActivity.getContext().sendBroadcast(intentShowProgress);
	}

}
