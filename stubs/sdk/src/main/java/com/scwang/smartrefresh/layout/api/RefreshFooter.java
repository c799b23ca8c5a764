package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshFooter: the view a {@link RefreshLayout} shows
 * after its content while it is pulled to load more.
 */
public interface RefreshFooter {
    View getView();
}
