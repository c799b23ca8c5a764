/*
 * Draws one fading, widening circle per round at the view's centre. onStart() cancels any current
 * round and starts a ValueAnimator from 0 to 1, each update stores the fraction and redraws, and
 * the end of a round that was not cancelled posts nextRound after interval ms. stop(), which also
 * runs on detach, clears the flag, the pending post and the animator, and onDraw draws nothing
 * after that.
 */
package com.calmevex.stu.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calmevex.stu.R;

/**
 * Marks the lesson being studied with a ring that breathes out from the lesson icon: each round
 * grows the ring from the core radius by up to the diffuse width while it fades, over the
 * animation duration, and the next round starts after the interval. The rounds run from
 * onStart until the view leaves the window.
 */
public class BreatheView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private int coreRadius;
    private int diffusMaxWidth;
    /**
     * animDuration is read when a round starts and interval when a round ends, so a change takes
     * effect from the next round.
     */
    private int animDuration = 1500;
    private int interval = 1500;
    private boolean mIsDiffuse;
    private float fraction;
    private ValueAnimator animator;

    private final Runnable nextRound = new Runnable() {
        @Override
        public void run() {
            startRound();
        }
    };

    public BreatheView(Context context) {
        this(context, null);
    }

    public BreatheView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BreatheView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color = ContextCompat.getColor(context, R.color.breathe_view_ring);
        paint.setStyle(Paint.Style.FILL);
    }

    public BreatheView setCoreRadius(int coreRadius) {
        this.coreRadius = coreRadius;
        return this;
    }

    public BreatheView setDiffusMaxWidth(int diffusMaxWidth) {
        this.diffusMaxWidth = diffusMaxWidth;
        return this;
    }

    public BreatheView setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
        return this;
    }

    public BreatheView setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    /** True while the rounds run. */
    public boolean ismIsDiffuse() {
        return mIsDiffuse;
    }

    public void onStart() {
        // Stopping first drops a pending nextRound and the running animator, so calling onStart
        // twice does not run two rounds at once.
        stop();
        mIsDiffuse = true;
        startRound();
    }

    private void startRound() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animDuration);
        animator.addUpdateListener(animation -> {
            fraction = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel() also calls onAnimationEnd, so this flag keeps a cancelled round from
            // posting the next one; each round gets a new listener and so its own flag.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && mIsDiffuse) {
                    postDelayed(nextRound, interval);
                }
            }
        });
        animator.start();
    }

    private void stop() {
        mIsDiffuse = false;
        removeCallbacks(nextRound);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Puts the ring back to its core size for the next onStart.
        fraction = 0f;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsDiffuse) {
            return;
        }
        paint.setColor(color);
        // With coreRadius 40, diffusMaxWidth 20 and fraction 0.5, the circle has radius 50 and
        // half the colour's alpha; at fraction 1 it has radius 60 and is fully transparent.
        paint.setAlpha((int) (Color.alpha(color) * (1f - fraction)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, coreRadius + diffusMaxWidth * fraction, paint);
    }
}
