/*
 * Shows every stored playlist as a swipeable tab, each page being a PlaylistItemsFragment with
 * favorites turned on. onCreate sets up the action bar and calls initViewPager to create the pager
 * and its adapter. It then reads the playlists from PlaylistsDbUtility, adds one tab per playlist
 * and collects the titles in the same order for the SwipeyTabs strip. The menu offers Share and
 * About, and onStart and onStop wrap a Flurry session.
 */
package com.quarelio.android.youtubelib.UI.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.quarelio.android.dbase.UI.swipey.SwipeyTabs;
import com.quarelio.android.dbase.UI.swipey.SwipeyTabsAdapter;
import com.quarelio.android.youtubelib.R;
import com.quarelio.android.youtubelib.UI.adapters.MainPagerAdapter;
import com.quarelio.android.youtubelib.UI.fragments.PlaylistItemsFragment;
import com.quarelio.android.youtubelib.beans.PlaylistXML;
import com.quarelio.android.youtubelib.providers.PlaylistsDbUtility;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class FavoritesActivity extends BaseListActivity {

	private ViewPager pager;
	private MainPagerAdapter pagerAdapter;
	private SwipeyTabs swipeyTabs;
	private SwipeyTabsAdapter swipeyTabsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().setLogo(R.drawable.logo);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.menuFavorites);
		
		
		// initViewPager must run before the loop below, because it creates pagerAdapter and looks
		// up swipeyTabs.
		initViewPager();
		pager.setOnPageChangeListener(swipeyTabs);

		// An empty list gives zero tabs and an empty titles array.
		List<PlaylistXML.Playlist> playlistsList = PlaylistsDbUtility.getPlaylists(this);

		// Every playlist becomes a tab, so titles and tabs match one to one. For example, three
		// playlists give titles[0..2] for tabs 0..2.
		String[] titles = new String[playlistsList.size()];

		int i = 0;

		for (PlaylistXML.Playlist playlist : playlistsList) {
			Bundle bundle = new Bundle();
			bundle.putString(PlaylistItemsFragment.EXTRA_PLAYLIST_CONTENT, playlist.content.url);
			// EXTRA_INDEX is this tab's position, the same slot that receives its title two lines
			// below. i is only incremented after both have used it.
			bundle.putInt(PlaylistItemsFragment.EXTRA_INDEX, i);
			bundle.putBoolean(PlaylistItemsFragment.EXTRA_SHOW_FAVORITES, true);

			pagerAdapter.addTab(PlaylistItemsFragment.class, bundle);

			titles[i++] = playlist.title;
		}

		swipeyTabsAdapter = new SwipeyTabsAdapter(this, titles, pager);
		swipeyTabs.setAdapter(swipeyTabsAdapter);

		// swipeyTabs is registered again as the page listener now that it has its adapter.
		pager.setOnPageChangeListener(swipeyTabs);
	}

	
	@Override
	protected void onStart() {
		super.onStart();

		// start Flurry session for activity
		FlurryAgent.onStartSession(this, getString(R.string.flurryKey));
	}

	@Override
	protected void onStop() {
		super.onStop();

		// close Flurry session for activity
		FlurryAgent.onEndSession(this);
	}
	
	
	private void initViewPager() {
		pager = (ViewPager) findViewById(R.id.pager);

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(pagerAdapter);
		// The pager has no pages yet at this point, because onCreate adds the tabs after this
		// method returns.
		pager.setCurrentItem(0);
		// The gap between pages is given in pixels.
		pager.setPageMargin(1);

		swipeyTabs = (SwipeyTabs) findViewById(R.id.swipey_tabs);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// save the selected tab's index
		outState.putInt("tab", getSupportActionBar().getSelectedNavigationIndex());
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 22 and 23 must match the cases in onOptionsItemSelected. They stand for
		// different actions than the same ids do in AboutActivity.
		SubMenu subMenu = menu.addSubMenu(1, 21, 11, "Menu").setIcon(android.R.drawable.ic_menu_more);
		subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		
		MenuItem shareItem = subMenu.add(1, 22, 1, "Share");
		shareItem.setIcon(android.R.drawable.ic_menu_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		
		MenuItem aboutItem = subMenu.add(1, 23, 1, "About");
		aboutItem.setIcon(android.R.drawable.ic_menu_info_details).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);		
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		
		case android.R.id.home:
			finish();
			break;
			
		// Shares a fixed promotional text through an app picker.
		case 22:
			Intent shareIntent = new Intent();
			String shareMessage = "Watching board games reviews with https://play.google.com/store/apps/details?id=app.example.boardgamesreview";

			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
			startActivity(Intent.createChooser(shareIntent, "Share with friends"));
			break;

		// Opens AboutActivity on top of this screen.
		case 23:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
}
