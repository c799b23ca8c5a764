package com.calmevex.stu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows either its content (state 0) or the view that the provider gives for another state, such
 * as 1 for an empty list. A state the provider has no view for shows the content. Each state's
 * view is made once and kept.
 */
public class StateLayout extends FrameLayout {

    public interface StateViewProvider {
        /** The view for the state, not yet attached to the container, or null for none. */
        View getViewByState(int state, StateLayout container);
    }

    private final SparseArray<View> stateViews = new SparseArray<>();
    private final List<View> hiddenContent = new ArrayList<>();
    private StateViewProvider stateViewProvider;

    public StateLayout(Context context) {
        super(context);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StateViewProvider getStateViewProvider() {
        return stateViewProvider;
    }

    public void setStateViewProvider(StateViewProvider stateViewProvider) {
        this.stateViewProvider = stateViewProvider;
    }

    public void switchState(int state) {
        View shown = state == 0 ? null : stateViews.get(state);
        if (state != 0 && shown == null && stateViewProvider != null) {
            shown = stateViewProvider.getViewByState(state, this);
            if (shown != null) {
                stateViews.put(state, shown);
                addView(shown);
            }
        }
        for (int i = 0; i < stateViews.size(); i++) {
            View view = stateViews.valueAt(i);
            view.setVisibility(view == shown ? VISIBLE : GONE);
        }
        if (shown == null) {
            for (View view : hiddenContent) {
                view.setVisibility(VISIBLE);
            }
            hiddenContent.clear();
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (stateViews.indexOfValue(child) < 0 && child.getVisibility() == VISIBLE) {
                    child.setVisibility(GONE);
                    hiddenContent.add(child);
                }
            }
        }
    }
}
