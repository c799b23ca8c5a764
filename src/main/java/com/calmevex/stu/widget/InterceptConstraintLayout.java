/*
 * Lets the app switch touch interception on and off. While shouldInterceptAll is set, this layout
 * takes every touch event and its children receive none. Otherwise ConstraintLayout decides as
 * usual.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class InterceptConstraintLayout extends ConstraintLayout {
    private boolean shouldInterceptAll = false;

    public InterceptConstraintLayout(Context context) {
        super(context);
    }

    public InterceptConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (shouldInterceptAll) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Each call flips the state, so callers must pair calls to get back to normal dispatch.
     */
    public void toggleIntercept() {
        shouldInterceptAll = !shouldInterceptAll;
    }
}
