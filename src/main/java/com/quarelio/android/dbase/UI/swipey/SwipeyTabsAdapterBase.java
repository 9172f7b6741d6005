package com.quarelio.android.dbase.UI.swipey;

import android.view.View;

/**
 * Supplies tab views for positions 0 to getCount() minus one.
 */
public interface SwipeyTabsAdapterBase {
    // Necessary method to return the view. Pass the position for your own sanity.
    public View getView(int position) ;
    // Necessary method to return the total number of tabs to allocate for
    public int getCount() ;
}
