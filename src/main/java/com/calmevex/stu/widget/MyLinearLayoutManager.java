package com.calmevex.stu.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Smooth scrolls bring the target item to the start of the list, moved on by the offset in pixels
 * (the unit lists move the current lesson's slot into view this way).
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    private int offset;

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return boxStart - viewStart + offset;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
