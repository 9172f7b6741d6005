/*
 * Shows one playlist's videos from VideosContentProvider in a list through a single loader (id 0),
 * whose query onCreateLoader rebuilds from the fragment arguments plus an optional Bundle. The
 * arguments supply the playlist content value, which is the only selection argument, along with a
 * color index, a favorites flag and an optional author that narrows the base selection. The search
 * box and the menu items each restart loader 0 with a Bundle holding either an extra selection
 * clause or a sort order. onLoadFinished swaps the result into the adapter and shows or hides the
 * empty-list text. The bitmap cache is handed to the adapter in onActivityCreated, so a cache set
 * after that point does not reach the current adapter.
 */
package com.quarelio.android.youtubelib.UI.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.quarelio.android.youtubelib.R;
import com.quarelio.android.youtubelib.UI.activities.BaseListActivity;
import com.quarelio.android.youtubelib.UI.adapters.VideosCursorAdapter;
import com.quarelio.android.youtubelib.beans.UserXML;
import com.quarelio.android.youtubelib.beans.VideoXML;
import com.quarelio.android.youtubelib.providers.VideosContentProvider;
import com.flurry.android.FlurryAgent;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import java.util.HashMap;
import java.util.Map;

public class PlaylistItemsFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>{


    /**
     * Read from EXTRA_INDEX in both onCreateView and onActivityCreated; it picks the background
     * color, is passed to the adapter and is logged with the analytics event.
     */
    private int index = 0;
    /**
     * The playlist content value from the arguments, bound to videoPlaylistId=? in every query
     * this fragment builds.
     */
    private String content;
    private boolean showFavorites;
    private VideosCursorAdapter videoCursorAdapter;
    /**
     * Set to true right after initLoader, so the first onStart does not requery; every later
     * onStart restarts the loader with null args.
     */
    private boolean isFirstLoad;
    /**
     * Bundle key for an SQL clause that is appended directly after the base selection, so the
     * clause must begin with AND.
     */
    private final String KEY_SELECTION = "KEY_SELECTION";
    private final String KEY_ORDER = "KEY_ORDER";
    private TextView noItemFoundText;
    private UserXML.Author author;

    /**
     * Bitmap cache given to the adapter when it is created; it is public and also reachable
     * through the getter and setter below.
     */
    public LruCache<String, Bitmap> retainedCache;


    private EditText searchView;



    public static final String EXTRA_PLAYLIST_CONTENT = "com.quarelio.android.videos.extra.playlist_content";
    public static final String EXTRA_VIDEO_ENTRY = "com.quarelio.android.videos.extra.video_entry";
    public static final String EXTRA_INDEX = "com.quarelio.android.videos.extra.index";
    public static final String EXTRA_SHOW_FAVORITES = "com.quarelio.android.videos.extra.show_favorites";
    public static final String EXTRA_AUTHOR =  "com.quarelio.android.videos.extra.author";



    /**
     * Fragments are re-created through a no-argument constructor, so all inputs travel in the
     * arguments Bundle instead.
     */
    public PlaylistItemsFragment() {
        super();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A retained instance keeps its fields, including the adapter and cache, across
        // configuration changes, and onCreate does not run again for it.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.playlist_list, container, false);
        index = getArguments().getInt(EXTRA_INDEX, 0);
        // index % 5 limits the lookup to five colors; for example, index 7 uses colors[2].
        v.setBackgroundColor(BaseListActivity.colors[index % 5]);

        noItemFoundText = (TextView) v.findViewById(R.id.noItemFound);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        index = getArguments().getInt(EXTRA_INDEX, 0);
        content = getArguments().getString(EXTRA_PLAYLIST_CONTENT);
        showFavorites = getArguments().getBoolean(EXTRA_SHOW_FAVORITES, false);
        author = (UserXML.Author) getArguments().getSerializable(EXTRA_AUTHOR);

        // The adapter starts with no cursor, and rows appear once the loader delivers one.
        videoCursorAdapter = new VideosCursorAdapter(getActivity(), null, index, retainedCache);
        setListAdapter(videoCursorAdapter);

        // Null args make onCreateLoader build the unfiltered query in the default order; an
        // existing loader 0 is reused rather than rebuilt.
        getLoaderManager().initLoader(0, null, this);
        isFirstLoad = true;
    }


    @Override
    public void onStart() {
        // Starts a timed analytics event keyed by name; onStop ends it with that same name.
        Map<String,String>  params = new HashMap<String,String>();
        params.put("Playlist",content);
        if(author != null)
            params.put("Author",author.name);
        params.put("Favorites",String.valueOf(showFavorites));
        params.put("Index",String.valueOf(index));
        FlurryAgent.logEvent("PlaylistFragment",params,true);
        if(isFirstLoad)
            isFirstLoad = false;
        else
            getLoaderManager().restartLoader(0, null, this);
        super.onStart();
    }

    @Override
    public void onStop() {
        FlurryAgent.endTimedEvent("PlaylistFragment");
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection;
        // Favorites take precedence over author; each base selection ends in a space so an
        // appended clause stays a separate token.
        if(showFavorites)
            selection = "videoPlaylistId=? AND videoIsFavorite=1 ";
        else if(author != null)
            selection = "videoPlaylistId=? AND videoAuthor='"+author.id+"' ";
        else
            selection = "videoPlaylistId=? ";



        // The initial load and every onStart restart land here: no extra clause and a null sort
        // order.
        if(args == null)
            return new CursorLoader(getActivity(), VideosContentProvider.VIDEOS_URI, null, selection, new String[]{content}, null);

        // extra selection is appended to the base selection, order may be null
        String searchTerm = args.getString(KEY_SELECTION);
        String order = args.getString(KEY_ORDER);

        Loader<Cursor> loader;
        // Each caller in this class puts only one key in the Bundle, so a sort drops an active
        // search or viewed filter, and a filter returns to the default order. For example, a
        // favorites list searched for "cat" queries "videoPlaylistId=? AND videoIsFavorite=1 AND
        // videoTitle LIKE '%cat%'".
        if(searchTerm != null)
            loader = new CursorLoader(getActivity(), VideosContentProvider.VIDEOS_URI, null, selection + searchTerm, new String[]{content}, order);
        else
            loader = new CursorLoader(getActivity(), VideosContentProvider.VIDEOS_URI, null, selection, new String[]{content}, order);


        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // swapCursor does not close the previous cursor; the loader owns and closes the cursors it
        // delivers. An empty result is swapped in too, so no row of the closed cursor stays.
        videoCursorAdapter.swapCursor(cursor);
        // The empty-list text is shown only when the new cursor has no rows.
        if(cursor.getCount() > 0) {
            videoCursorAdapter.notifyDataSetChanged();
            noItemFoundText.setVisibility(View.GONE);
        } else
            noItemFoundText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so it stops reading a cursor the loader is about to close.
        videoCursorAdapter.swapCursor(null);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebinds and redraws the existing rows without requerying.
        videoCursorAdapter.notifyDataSetChanged();
        getListView().invalidate();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        VideoXML.VideoEntry videoEntry = videoCursorAdapter.getVideoEntry(position);

        // The whole entry travels as a Serializable extra; the URI carries the video id.
        Intent lVideoIntent = new Intent(null,Uri.parse("ytv://" + videoEntry.mediaGroup.videoId), getActivity(), OpenYouTubePlayerActivity.class);
        lVideoIntent.putExtra(EXTRA_VIDEO_ENTRY, videoEntry);
        startActivity(lVideoIntent);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Item ids 31, 12–14, 16, 17 and 18 must match the cases in onOptionsItemSelected; the
        // sort and filter items sit inside submenu 11.
        menu
                .add(0, 31, 3, "")
                .setIcon(android.R.drawable.ic_menu_search)
                .setActionView(R.layout.collapsible_edittext)
                .setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS
                                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        SubMenu sub = menu.addSubMenu(1, 11, 10, "").setIcon(
                android.R.drawable.ic_menu_sort_alphabetically);
        MenuItem item = sub.getItem();
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        sub.add(1, 12, 1, R.string.menuSortByName).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        sub.add(1, 13, 1, R.string.menuSortByViews).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        sub.add(1, 14, 1, R.string.menuSortByDate).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);


        sub.add(1, 17, 1, R.string.menuShowNotViewed).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        sub.add(1, 18, 1, R.string.menuShowOnlyViewed).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        sub.add(1, 16, 1, R.string.menuReset).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean status;
        switch (item.getItemId()) {
        case 12:
            sortByName();
            status = true;
            break;
        case 13:
            sortByViewCount();
            status = true;
            break;
        case 14:
            sortByDate();
            status = true;
            break;
        case 16:
            // Reset restarts the loader with only a videoPosition order, which also clears any
            // search or viewed filter.
            sortByPosition();
            status = true;
            break;

        case 17:
            showNotViewed();
            status = true;
            break;
        case 18:
            showViewed();
            status = true;
            break;


        case 31:
            // Choosing the search item only wires the expanded text box; the query runs later,
            // when the keyboard's search action fires. The listener is replaced each time the item
            // is chosen.
            searchView = (EditText) item.getActionView().findViewById(
                    R.id.actionBarSearchBox);
            searchView
            .setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        performSearch(searchView.getText().toString());
                        item.collapseActionView();
                        return true;
                    }
                    // Returning false for other editor actions lets the default handling run.
                    return false;
                }
            });
            status = true;
            break;
        default:
            status = super.onOptionsItemSelected(item);

        }
        return status;

    }


    private void performSearch(final CharSequence searchTerm) {

        Bundle args = new Bundle();
        // Single quotes are doubled inside the LIKE literal, so the term O'Neil becomes
        // '%O''Neil%'.
        args.putString(KEY_SELECTION , "AND videoTitle LIKE '%"+searchTerm.toString().replace("'", "''")+"%'");
        getLoaderManager().restartLoader(0, args, this);
    }


    /**
     * Each sort and filter method builds a fresh one-key Bundle and restarts loader 0; the
     * KEY_ORDER text goes to the provider unchanged as the sort order, so "videoViewCount DESC"
     * puts the most-viewed rows first.
     */
    public void sortByName() {
        Bundle args = new Bundle();
        args.putString(KEY_ORDER , "videoTitle");
        getLoaderManager().restartLoader(0, args, this);
    }

    public void sortByViewCount() {

        Bundle args = new Bundle();
        args.putString(KEY_ORDER , "videoViewCount DESC");
        getLoaderManager().restartLoader(0, args, this);
    }

    public void sortByPosition() {

        Bundle args = new Bundle();
        args.putString(KEY_ORDER , "videoPosition");
        getLoaderManager().restartLoader(0, args, this);

    }

    public void sortByDate() {
        Bundle args = new Bundle();
        args.putString(KEY_ORDER , "videoUploaded DESC");
        getLoaderManager().restartLoader(0, args, this);

    }

    public void showNotViewed() {
        Bundle args = new Bundle();
        // Keeps rows whose videoSavedPosition is 0; showViewed keeps the rows where it is
        // non-zero.
        args.putString(KEY_SELECTION , "AND videoSavedPosition =0");
        getLoaderManager().restartLoader(0, args, this);
    }

    public void showViewed() {
        Bundle args = new Bundle();
        args.putString(KEY_SELECTION , "AND videoSavedPosition != 0");
        getLoaderManager().restartLoader(0, args, this);
    }

    /**
     * Only a cache set before onActivityCreated reaches the adapter.
     */
    public LruCache<String, Bitmap> getRetainedCache() {
        return retainedCache;
    }

    public void setRetainedCache(LruCache<String, Bitmap> retainedCache) {
        this.retainedCache = retainedCache;
    }

}
