/*
 * Callback contract for scroll position changes and for the start and end of touch gestures.
 */
package com.calmevex.stu.widget.observablescrollview;

/**
 * 监听
 */
public interface ObservableScrollViewCallbacks {
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
	public void onDownMotionEvent();
	public void onUpOrCancelMotionEvent(ScrollState scrollState);
}
