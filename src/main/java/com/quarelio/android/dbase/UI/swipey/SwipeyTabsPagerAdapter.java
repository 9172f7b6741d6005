/*
 * Fragment pager adapter whose page count is fixed at construction. Its pages are fragments
 * registered by position beforehand through addFragment.
 */
package com.quarelio.android.dbase.UI.swipey;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.HashMap;
import java.util.Map;

public class SwipeyTabsPagerAdapter extends FragmentPagerAdapter {


    private final Map<Integer, Fragment> fragmentMap;
    private int size;


    public SwipeyTabsPagerAdapter(FragmentManager fm, int size) {
        super(fm);
        this.size= size;
        fragmentMap= new HashMap<Integer, Fragment>();
    }


    public void addFragment(int position, Fragment fragment){
        // Registering the same position again replaces the earlier fragment.
        fragmentMap.put(position, fragment);
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null for a position that was never registered, so callers register positions 0
        // through size-1 before the pager requests them.
        return fragmentMap.get(position);
    }
}
