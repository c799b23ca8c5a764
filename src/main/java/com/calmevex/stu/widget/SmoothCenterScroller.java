/*
 * A RecyclerView smooth scroller that brings the target item's center to the center of the
 * scrolling box, and tells an optional listener when the scroll stops.
 */
package com.calmevex.stu.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * 平滑滚动对齐中间，以便获取对齐中间的item
 */
public class SmoothCenterScroller extends LinearSmoothScroller {

    /**
     * Public and can be replaced at any time; null skips the callback.
     */
    public SmoothScrollListener listener;

    public SmoothCenterScroller(Context context, SmoothScrollListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {

        // Ignores snapPreference and returns the gap between the midpoints: box 0..1000 and view
        // 700..900 give 500 - 800 = -300.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listener != null) {
            // Called after the base class has done its own stop handling.
            listener.onStop();
        }
    }

    public interface SmoothScrollListener {
        /**
         * SmoothScroller停止之后执行的方法
         */
        void onStop();
    }
}
