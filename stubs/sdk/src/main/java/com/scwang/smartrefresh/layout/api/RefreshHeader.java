package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshHeader: the view a {@link RefreshLayout} shows
 * before its content while it is pulled to refresh.
 */
public interface RefreshHeader {
    View getView();
}
