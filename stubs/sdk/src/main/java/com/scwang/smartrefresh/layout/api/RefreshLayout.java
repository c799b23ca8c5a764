package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout: the setters and finishers the app calls on
 * a refresh layout.
 */
public interface RefreshLayout {

    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setRefreshFooter(RefreshFooter footer);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Lets the content be pulled past its ends even where refresh or load-more is off. */
    RefreshLayout setEnableOverScrollDrag(boolean enabled);

    /** Pulls only move the content and spring back; no listener is called. */
    RefreshLayout setEnablePureScrollMode(boolean enabled);

    /** Kept for the callers; the stand-in has no fling, so there is nothing to bounce. */
    RefreshLayout setEnableOverScrollBounce(boolean enabled);

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMore(int delayed);
}
