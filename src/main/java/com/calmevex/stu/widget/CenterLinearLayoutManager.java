/*
 * A linear layout manager whose smooth scrolling runs through a SmoothCenterScroller. A new
 * scroller is built on each call and is handed the public listener field.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 能指定滚动到中间
 */

public class CenterLinearLayoutManager extends LinearLayoutManager {

    /**
     * Read each time smoothScrollToPosition runs, so it must be assigned before that call for the
     * scroll to see it. If it was never set, null is passed on.
     */
    public SmoothCenterScroller.SmoothScrollListener listener;

    public CenterLinearLayoutManager(Context context) {
        super(context);
    }

    public CenterLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built per call, because it takes the target position and the listener
        // as they stand at this moment.
        RecyclerView.SmoothScroller smoothScroller = new SmoothCenterScroller(recyclerView.getContext(), listener);

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

}
