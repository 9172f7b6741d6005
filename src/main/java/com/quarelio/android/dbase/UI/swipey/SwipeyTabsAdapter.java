/*
 * Provides tab header views for a swipey tab strip. Each call inflates a new TextView, labels it
 * with the title at that position, and makes a tap move the bound ViewPager to the same page. The
 * tab count is the length of the titles array.
 */
package com.quarelio.android.dbase.UI.swipey;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarelio.android.dbase.R;

public class SwipeyTabsAdapter implements SwipeyTabsAdapterBase {
    private final Activity context;
    private final LayoutInflater inflater;
    private final ViewPager viewPager;
    private final String[] titles;

    public SwipeyTabsAdapter(Activity ctx, String[] titles, ViewPager viewPager) {
        this.context = ctx;
        this.titles = titles;
        this.viewPager = viewPager;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position) {
        // A new view is inflated on every call, with no parent and no reuse. The layout's root
        // must be a TextView, or the cast throws.
        TextView tab = (TextView) inflater.inflate(R.layout.tab_swipey, null);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });
        // A position at or past the end of titles keeps the layout's own text instead of throwing.
        if(position<titles.length)
            tab.setText(titles[position]);
        return tab;
    }

    @Override
    public int getCount() {
        return  titles.length;
    }
}
