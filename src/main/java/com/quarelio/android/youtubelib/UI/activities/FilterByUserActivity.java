/*
 * Shows tabs for one author passed in the launching intent, one tab for each stored playlist that
 * holds at least one video by that author. onCreate reads the author and titles the action bar
 * with the author's name. For each playlist it asks VideosDbUtility how many of the author's
 * videos it contains, and adds a PlaylistItemsFragment tab only when that count is positive. The
 * titles are collected in the same order and cut down to the kept count for SwipeyTabs. The menu
 * links to Favorites, Share and About, and onStart and onStop wrap a Flurry session.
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
import com.quarelio.android.youtubelib.beans.UserXML;
import com.quarelio.android.youtubelib.providers.PlaylistsDbUtility;
import com.quarelio.android.youtubelib.providers.VideosDbUtility;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.List;

public class FilterByUserActivity extends BaseListActivity {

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
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initViewPager();
		pager.setOnPageChangeListener(swipeyTabs);

		// The caller must put a serializable UserXML.Author under EXTRA_AUTHOR. If it is absent,
		// author is null and the next line throws a NullPointerException.
		UserXML.Author author = (UserXML.Author) getIntent().getSerializableExtra(PlaylistItemsFragment.EXTRA_AUTHOR);

		getSupportActionBar().setTitle(author.name);

		List<PlaylistXML.Playlist> playlistsList = PlaylistsDbUtility.getPlaylists(this);

		// Sized for the case where every playlist qualifies. Only the first i slots get filled.
		String[] titles = new String[playlistsList.size()];

		int i = 0;

		// If no playlist qualifies, both the pager and the tab strip stay empty.
		for (PlaylistXML.Playlist playlist : playlistsList) {
			int videoCount = VideosDbUtility.getVideoCountByAuthor(this, playlist.content.url, author.id);

			// A playlist with no video by this author gets no tab and does not advance i, so tab
			// positions stay contiguous. For playlists A with 2 videos, B with 0 and C with 5, A
			// gets index 0, C gets index 1, and titles is [A, C, null] before the copy.
			if (videoCount > 0) {
				Bundle bundle = new Bundle();
				bundle.putString(PlaylistItemsFragment.EXTRA_PLAYLIST_CONTENT, playlist.content.url);
				// This is the position among the kept tabs, not the playlist's position in the
				// full list.
				bundle.putInt(PlaylistItemsFragment.EXTRA_INDEX, i);
				// Unlike FavoritesActivity, favorites are turned off here, and the author is
				// passed along with each tab.
				bundle.putBoolean(PlaylistItemsFragment.EXTRA_SHOW_FAVORITES, false);
				bundle.putSerializable(PlaylistItemsFragment.EXTRA_AUTHOR, author);

				pagerAdapter.addTab(PlaylistItemsFragment.class, bundle);

				titles[i++] = playlist.title;
			}
		}

		// Only the kept playlists' titles, one per tab.
		swipeyTabsAdapter = new SwipeyTabsAdapter(this, Arrays.copyOf(titles, i), pager);
		swipeyTabs.setAdapter(swipeyTabsAdapter);

		pager.setOnPageChangeListener(swipeyTabs);
	}

	private void initViewPager() {
		pager = (ViewPager) findViewById(R.id.pager);

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 22, 23 and 24 map to Favorites, Share and About in onOptionsItemSelected, and must
		// stay in step with those cases.
		SubMenu subMenu = menu.addSubMenu(1, 21, 11, "Menu").setIcon(android.R.drawable.ic_menu_more);
		subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem favoritesItem = subMenu.add(1, 22, 1, "Favorites");
		favoritesItem.setIcon(android.R.drawable.ic_menu_agenda).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem shareItem = subMenu.add(1, 23, 1, "Share");
		shareItem.setIcon(android.R.drawable.ic_menu_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem aboutItem = subMenu.add(1, 24, 1, "About");
		aboutItem.setIcon(android.R.drawable.ic_menu_info_details).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The home-as-up tap set up in onCreate arrives here and closes this screen.
		case android.R.id.home:
			finish();
			break;
			
		// Starts FavoritesActivity without finishing this screen, so Back returns to this author's
		// tabs.
		case 22:
			Intent favoritesIntent = new Intent(this, FavoritesActivity.class);
			startActivity(favoritesIntent);
			break;

		case 23:
			Intent shareIntent = new Intent();
			String shareMessage = "Watching board games reviews with https://play.google.com/store/apps/details?id=app.example.boardgamesreview";

			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
			startActivity(Intent.createChooser(shareIntent, "Share with friends"));
			break;

		case 24:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}
}
