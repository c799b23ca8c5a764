/*
 * Image view that plays the shake_bounce animator on itself in an endless loop. The end listener
 * restarts the animator while needResume is true, and stop() or detaching clears that flag before
 * ending it. lastStatusAnimated records that start() was the last call, so a view detached while
 * looping starts again when it is reattached. The pivot is the top centre, so any scaling or
 * rotation in the animator turns around that point.
 */
package com.calmevex.stu.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.calmevex.stu.R;

public class PopShakeImageView extends AppCompatImageView {

    private boolean needResume = true;
    /**
     * Survives detaching; only stop() clears it.
     */
    private boolean lastStatusAnimated = false;
    private Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (needResume) {
                animator.start();
            }
        }
    };

    private Animator animator;

    public PopShakeImageView(Context context) {
        this(context, null);
    }

    public PopShakeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopShakeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator = AnimatorInflater.loadAnimator(getContext(), R.animator.shake_bounce);
        animator.addListener(listener);
        animator.setTarget(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (lastStatusAnimated) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared before end(), whose end listener would otherwise start the animator again on
        // the detached view.
        needResume = false;
        if (animator != null) {
            animator.end();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer division, so an odd width such as 101 puts the pivot at 50, not 50.5.
        setPivotX(getMeasuredWidth() / 2);
        setPivotY(0);
    }

    public void start() {
        lastStatusAnimated = true;
        needResume = true;
        animator.start();
    }

    public void stop() {
        // Cleared before end(), whose end listener would otherwise start the animator again.
        needResume = false;
        if (animator != null) {
            animator.end();
        }
        // Cleared after end() so that a later attach does not restart the loop.
        lastStatusAnimated = false;
    }
}
