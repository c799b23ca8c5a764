/*
 * A frame layout that shakes itself in a loop with the animator loaded from
 * R.animator.translate_shake. The animator's end listener restarts it for as long as keepShaking
 * is set. shakeRequested records that startShake was called, so a view that is detached and
 * attached again resumes shaking. Detaching only pauses the loop, while stopShake also clears the
 * request.
 */
package com.calmevex.stu.ui.afterclassshare.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;

import com.calmevex.stu.R;
import com.calmevex.stu.widget.soundeffect.MultiFunctionFrameLayout;

public class ShakeFrameLayout extends MultiFunctionFrameLayout {

    private Animator shakeAnimator;
    /**
     * Checked by the end listener; clearing it is what lets end() finish the loop instead of
     * restarting it.
     */
    private boolean keepShaking = true;
    /**
     * Survives detaching, unlike keepShaking, so onAttachedToWindow knows whether to resume.
     */
    private boolean shakeRequested = false;

    public ShakeFrameLayout(Context context) {
        this(context, null);
    }

    public ShakeFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShakeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shakeAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.translate_shake);
        shakeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (keepShaking) {
                    shakeAnimator.start();
                }
            }
        });
        shakeAnimator.setTarget(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shakeRequested) {
            startShake();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared before end(), whose end listener would otherwise start the shake again on the
        // detached view.
        keepShaking = false;
        if (shakeAnimator != null) {
            shakeAnimator.end();
        }
    }

    public void startShake() {
        shakeRequested = true;
        keepShaking = true;
        shakeAnimator.start();
    }

    public void stopShake() {
        // Cleared before end(), whose end listener would otherwise start the shake again.
        keepShaking = false;
        if (shakeAnimator != null) {
            shakeAnimator.end();
        }
        // Cleared last so a later reattach does not restart the shake.
        shakeRequested = false;
    }
}
