package com.quarelio.android.dbase.UI.swipey;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Tab strip over a ViewPager: one tab per adapter position. Listening to the pager, it marks the
 * current page's tab as selected and scrolls it into view.
 */
public class SwipeyTabs extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabsLayout;
    private int currentPosition = 0;

    public SwipeyTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsLayout);
    }

    public void setAdapter(SwipeyTabsAdapterBase adapter) {
        tabsLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            tabsLayout.addView(adapter.getView(i));
        }
        currentPosition = 0;
        markSelected();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Follows the finger: scrolls between the tab of this page and the next one.
        View tab = tabsLayout.getChildAt(position);
        if (tab != null) {
            scrollTo(tab.getLeft() + (int) (tab.getWidth() * positionOffset), 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        markSelected();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void markSelected() {
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            tabsLayout.getChildAt(i).setSelected(i == currentPosition);
        }
        final View tab = tabsLayout.getChildAt(currentPosition);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft(), 0);
                }
            });
        }
    }
}
