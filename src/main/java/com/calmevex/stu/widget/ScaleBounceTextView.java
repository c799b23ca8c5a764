/*
 * Gives the text a bundled font, keeping the current style, and can play a scale-bounce animator
 * over and over on this view. The loop comes from the animator's end listener, which starts it
 * again while needResume is true. stopBounce and onDetachedFromWindow clear that flag before
 * ending the animator, so the end callback does not restart it. lastStatusAnimated records whether
 * bouncing was last requested, so a view that was bouncing starts again when it is reattached.
 */
package com.calmevex.stu.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calmevex.stu.R;
import com.calmevex.stu.util.FontUtil;

/**
 * 带弹跳效果的文字View
 */
public class ScaleBounceTextView extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Inflated on the first startBounce, aimed at this view and reused afterwards; stays null
     * until then, so the stop paths check for null.
     */
    Animator animator;

    /**
     * Read by the end listener: while true, every end of the animator starts it again.
     */
    boolean needResume = true;
    /**
     * Set only by startBounce and stopBounce, so detaching does not change it and
     * onAttachedToWindow can resume the bounce.
     */
    private boolean lastStatusAnimated = false;

    public ScaleBounceTextView(Context context) {
        super(context);
        replaceFont();

    }

    private void replaceFont() {
        // A style of 0 is used when no typeface is set yet; otherwise the current style, such as
        // bold, carries over to the new font.
        int textStyle = 0;
        Typeface oldTypeface = getTypeface();
        if (oldTypeface != null) {
            textStyle = oldTypeface.getStyle();
        }
        setTypeface(FontUtil.getTypeface("cuti.TTF", getContext()), textStyle);
    }

    public ScaleBounceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceFont();
    }

    public ScaleBounceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        replaceFont();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (lastStatusAnimated) {
            startBounce();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared before end(), whose end listener would otherwise restart the loop while
        // detached.
        needResume = false;
        if (animator != null) {
            animator.end();
        }
    }

    public void startBounce() {
        if (animator == null) {
            animator = AnimatorInflater.loadAnimator(getContext(), R.animator.scale_bounce);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (needResume) {
                        // Restarts the same shared animator object, which is the one this listener
                        // is attached to.
                        animator.start();
                    }
                }
            });
            animator.setTarget(this);
        }
        lastStatusAnimated = true;
        // Set again here because stopBounce or a detach may have cleared it, and the listener
        // needs it to keep looping.
        needResume = true;
        animator.start();
    }

    public void stopBounce() {
        // Cleared before end(), whose end listener would otherwise start the bounce again.
        needResume = false;
        if (animator != null) {
            animator.end();
        }
        lastStatusAnimated = false;
    }
}
