/*
 * Side drawer that slides three stacked children together: a header, a ToggleLayout overlay, and
 * drawer content parked just left of the screen. open and close flip the opened flag, then
 * animateDrawer translates all three views by the content's measured width. Opening starts the
 * slide and checks the toggle at once. Closing first unchecks the toggle and starts the slide back
 * only from the toggle's end callback, so the overlay's own slide-out finishes before the drawer
 * moves.
 */
package com.calmevex.stu.ui.main.tablet.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class AirDrawer extends FrameLayout {
    private View headerView;
    private ToggleLayout toggleView;
    private View drawerContent;
    private boolean opened;
    private ValueAnimator animator;

    public AirDrawer(Context context) {
        super(context);
    }

    public AirDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A new animator is built for every open or close so its range always reflects the current
     * measured width and direction.
     */
    private void animateDrawer() {
        // Ending rather than cancelling jumps the running slide to its final translation, so the
        // new animation starts from a settled position.
        if (animator != null && animator.isRunning()) animator.end();
        // Opening animates 0 to width and closing width to 0; with a 400 px wide content, the
        // content moves from x -400..0 into 0..400 and the header and toggle shift right by the
        // same 400 px.
        animator = ValueAnimator.ofInt(opened ? 0 : drawerContent.getMeasuredWidth(), opened ? drawerContent.getMeasuredWidth() : 0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            headerView.setTranslationX(value);
            toggleView.setTranslationX(value);
            drawerContent.setTranslationX(value);
        });
        if (opened) {
            animator.start();
            toggleView.setChecked(true, null);
        } else {
            toggleView.setChecked(false, () -> {
                // The null check covers the toggle finishing after this view was detached, when
                // onDetachedFromWindow has already cleared the animator.
                if (animator != null) animator.start();
            });
        }
    }

    public void close() {
        opened = false;
        animateDrawer();
    }

    public boolean isOpen() {
        return opened;
    }

    public void open() {
        opened = true;
        animateDrawer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && animator.isRunning()) animator.cancel();
        animator = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Layout and animation address children strictly by index 0, 1, 2, and index 1 is cast to
        // ToggleLayout, so the XML must declare exactly these three in that order.
        if (getChildCount() != 3) {
            throw new IllegalStateException("unexpected children count");
        }
        headerView = getChildAt(0);
        toggleView = (ToggleLayout) getChildAt(1);
        drawerContent = getChildAt(2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        headerView.layout(0, 0, r - l, b - t);
        toggleView.layout(0, 0, r - l, b - t);
        // The content's right edge is pinned to x = 0, keeping it fully off-screen until
        // animateDrawer translates it by its own width.
        drawerContent.layout(-drawerContent.getMeasuredWidth(), 0, 0, b - t);
    }
}
