package com.to.aboomy.pager2banner;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for pager2banner's Indicator: the view a {@link Banner} shows over its pages, told the
 * page count and the page selected.
 */
public interface Indicator {

    View getView();

    /** Where the banner places the view; null for the bottom centre. */
    RelativeLayout.LayoutParams getParams();

    void initIndicatorCount(int pagerCount);

    void onPageSelected(int position);
}
