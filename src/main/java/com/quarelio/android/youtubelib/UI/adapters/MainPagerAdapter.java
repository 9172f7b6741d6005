/*
 * Pager adapter over two parallel lists, classes and arguments, which addTab fills in step. The
 * pager asks getItem for a new fragment by position.
 */
package com.quarelio.android.youtubelib.UI.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per addTab call, in order; each page's fragment is made from its class with its
 * arguments.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	private final Context context;
	private final List<Class<?>> classes = new ArrayList<Class<?>>();
	private final List<Bundle> arguments = new ArrayList<Bundle>();

	public MainPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	public void addTab(Class<?> fragmentClass, Bundle args) {
		classes.add(fragmentClass);
		arguments.add(args);
		// Tells the attached pager that the count changed, so the new page shows.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// The position indexes both lists alike, so position 2 gets the class and Bundle from the
		// third addTab call.
		return Fragment.instantiate(context, classes.get(position).getName(), arguments.get(position));
	}

	@Override
	public int getCount() {
		return classes.size();
	}
}
