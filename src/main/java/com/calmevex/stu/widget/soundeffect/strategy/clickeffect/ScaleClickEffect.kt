/*
 * Scales the view's X and Y together over MultiFuncConfig.ANIMATION_TIME, 200 ms. A press grows it
 * from 1.0 to scaleRatio, and a release shrinks it back. For example, with 1.2 the view goes to
 * 120% size and then returns to 100%. Each getter builds a new AnimatorSet, but the base class
 * calls each one only once.
 */
package com.calmevex.stu.widget.soundeffect.strategy.clickeffect

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.calmevex.stu.widget.soundeffect.config.MultiFuncConfig
import com.calmevex.stu.widget.soundeffect.strategy.IFuncStrategy

class ScaleClickEffect(view: View, private val scaleRatio: Float, clickDelayStrategy: IFuncStrategy? = null) : BaseClickEffectStrategy(view, clickDelayStrategy) {

    override fun getPressedAnimator(): Animator {
        // ObjectAnimator finds the setter from the property name, so these strings must match the
        // View's scaleX and scaleY properties.
        val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, scaleRatio)
        val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, scaleRatio)
        return AnimatorSet().apply {
            duration = MultiFuncConfig.ANIMATION_TIME.toLong()
            playTogether(scaleXAnimator, scaleYAnimator)
        }
    }

    override fun getUnpressedAnimator(): Animator {
        val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleRatio, 1.0f)
        val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleRatio, 1.0f)
        return AnimatorSet().apply {
            duration = MultiFuncConfig.ANIMATION_TIME.toLong()
            playTogether(scaleXAnimator, scaleYAnimator)
        }
    }
}
