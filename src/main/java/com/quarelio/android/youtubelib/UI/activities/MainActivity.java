package com.quarelio.android.youtubelib.UI.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.view.Window;
import com.quarelio.android.dbase.UI.swipey.SwipeyTabs;
import com.quarelio.android.dbase.UI.swipey.SwipeyTabsAdapter;
import com.quarelio.android.youtubelib.R;
import com.quarelio.android.youtubelib.UI.adapters.MainPagerAdapter;
import com.quarelio.android.youtubelib.UI.fragments.PlaylistItemsFragment;
import com.quarelio.android.youtubelib.beans.PlaylistXML;
import com.quarelio.android.youtubelib.providers.PlaylistsDbUtility;
import com.quarelio.android.youtubelib.services.SyncWithServerService;
import com.flurry.android.FlurryAgent;

import java.util.List;

/**
 * This is the app's main activity, it will contains a view pager 
 * and a view that simulates tabs and when tapping on a tab, an action 
 * is set on the view pager to go to the selected tab.
 */
public class MainActivity extends BaseListActivity {

	// Thumbnails shared by every page, handed to each page as it is attached.
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(100);
	private ViewPager pager;
	private MainPagerAdapter pagerAdapter;
	private SwipeyTabs swipeyTabs;
	private SwipeyTabsAdapter swipeyTabsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main_activity);
		
		Intent service = new Intent(this, SyncWithServerService.class);
		// Runs on every onCreate, including recreation after rotation. Android delivers another
		// start request to an already running service rather than creating a second instance.
		startService(service);//Starting service to keep sync with server
		
		//Setting the action bar navigation mode to standard
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		//Configuring action bar look,a and feel
		getSupportActionBar().setLogo(R.drawable.logo);
		// Only the logo is shown. The title is hidden, and the home area is neither clickable nor
		// shows an up arrow.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		//Initializing all the view pager and fragments
		initViewPager();
		// swipeyTabs is looked up inside initViewPager, so the listener can only be attached after
		// that call; earlier it would still be null.
		pager.setOnPageChangeListener(swipeyTabs);
		// Must run after initViewPager because it fills pagerAdapter and binds the tab strip to
		// pager and swipeyTabs.
		refreshScreen();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof PlaylistItemsFragment) {
			((PlaylistItemsFragment) fragment).setRetainedCache(memoryCache);
		}
	}

	/**
	 * Creates the pager and its adapter and looks up the tabs view.
	 */
	private void initViewPager() {
		pager = (ViewPager)findViewById(R.id.pager);
		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		pager.setPageMargin(1);
		swipeyTabs = (SwipeyTabs) findViewById(R.id.swipey_tabs);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key "tab".
		outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
	}
	
	@Override
	protected void onStart(){
		super.onStart();
        // Paired with onEndSession in onStop, so each period the activity is visible counts as one
        // session.
        FlurryAgent.onStartSession(this, getString(R.string.flurryKey));
    }
    @Override
    protected void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
	
	/**
     * Creates the options menu with a "more" submenu holding the favorites, share and about items.
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 21 to 24 are matched in onOptionsItemSelected, so changing one here needs the
		// matching case changed there. The "more" submenu itself (21) has no case and goes to
		// super.
		SubMenu moreMenuItem = menu.addSubMenu(Menu.FIRST, 21, 11, "").setIcon(android.R.drawable.ic_menu_more);
		moreMenuItem.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		moreMenuItem.add(Menu.FIRST, 22, 1, R.string.menuFavorites)
				.setIcon(android.R.drawable.ic_menu_agenda)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        moreMenuItem.add(Menu.FIRST, 23, 1, R.string.menuShare)
				.setIcon(android.R.drawable.ic_menu_share)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        moreMenuItem.add(Menu.FIRST, 24, 1, R.string.menuAbout)
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        
        return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Fired when a item is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		Intent intent = null;
		switch (item.getItemId()) {
		case 22:
			//Launch the favorites activity
			intent = new Intent(this, FavoritesActivity.class);
			startActivity(intent);
			break;
		case 23:
			//Launch a intent chooser for sharing the app's share message
			intent = new Intent();
			String shareMessage = getString(R.string.generalShareMessage);
			intent.setAction(Intent.ACTION_SEND);
			// A plain text type lets the chooser list every app that accepts shared text.
			intent.setType("text/plain"); 
		    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
	    	startActivity(Intent.createChooser(intent, getString(R.string.shareIntentChooserTitle)));
		    break;
		case 24:
			//Launch the about activity
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}	
		
		// True for the three handled items; any other id returns what super decides.
		return returnValue;  
	}
	
	/**
	 * Adds one pager page per stored playlist, in the order returned, and gives the tab strip the
	 * matching titles. An empty list yields no pages and an empty title array.
	 */
	private void refreshScreen() {
		List<PlaylistXML.Playlist> playlists = PlaylistsDbUtility.getPlaylists(this);
		String tabsTextArray[] = new String[playlists.size()];
		int index = 0;
		for (PlaylistXML.Playlist playlist: playlists) {
			Bundle args = new Bundle();
			args.putString(PlaylistItemsFragment.EXTRA_PLAYLIST_CONTENT, playlist.content.url);
			// The same counter fills the title array below, so page i and title i always describe
			// the same playlist.
			args.putInt(PlaylistItemsFragment.EXTRA_INDEX, index);
			pagerAdapter.addTab(PlaylistItemsFragment.class, args);
			tabsTextArray[index++] = playlist.title;
		}
		// Built only after the loop, so the array length equals the number of pages added.
		swipeyTabsAdapter = new SwipeyTabsAdapter(this, tabsTextArray, pager);
		swipeyTabs.setAdapter(swipeyTabsAdapter);
	}
}
