/*
 * Builds a one-second countdown effect. It grows a view to 1.5 times its size around its own
 * centre while fading it from fully opaque to 0.2 alpha. Each call returns a new set, so callers
 * never share animation state.
 */
package com.calmevex.stu.bean;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class AllAnimation extends Animation {

    public Animation CountDownAnimation() {
        // Passing true makes the scale and alpha animations share the set's interpolator, so both
        // change at the same pace.
        AnimationSet countdownAnimationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(1000);
        countdownAnimationSet.addAnimation(scaleAnimation);

        //alpha的范围在0-1之间（没有变化--透明）
        AlphaAnimation countDownAlphaAnimation = new AlphaAnimation(1, 0.2f);
        countDownAlphaAnimation.setDuration(1000);
        countdownAnimationSet.addAnimation(countDownAlphaAnimation);

        countdownAnimationSet.setDuration(1000);
        // With fill before and fill after both off, the view returns to its normal size and
        // opacity when the second ends, so the effect can start again from the same state.
        countdownAnimationSet.setFillAfter(false);
        countdownAnimationSet.setFillBefore(false);

        return countdownAnimationSet;
    }
}
