/*
 * Animator listener that scrolls a view sideways, frame by frame. a decides whether scrolling is
 * possible and returns itself or null. onAnimationUpdate applies each step.
 */
package com.scwang.smartrefresh.horizontal;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.AbsListView;

public class b extends com.scwang.smartrefresh.layout.impl.a {
    b(View view) {
        super(view);
    }

    /**
     * Returns null when c is null, the offset is zero, or c_2 reports that c cannot move that way.
     * A negative offset checks d, a positive one checks c. Otherwise it stores the offset in f and
     * returns this listener.
     */
    @Override
    public ValueAnimator.AnimatorUpdateListener a(int offset) {
        if (c != null && offset != 0) {
            if (offset < 0) {
                if (!c_2.d(c)) {
                    return null;
                }
            } else if (offset > 0 && !c_2.c(c)) {
                return null;
            }
            f = offset;
            return this;
        }
        return null;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Scrolls only by the change since the last frame. Example: f = 100 and a frame value of
        // 60 scroll by -40, then f becomes 60.
        int value = ((Integer) animation.getAnimatedValue()).intValue();
        try {
            if (c instanceof AbsListView) {
                com.scwang.smartrefresh.layout.h.b.a((AbsListView) c, value - f);
            } else {
                c.scrollBy(value - f, 0);
            }
        } catch (Throwable ignored) {
        }
        f = value;
    }
}
