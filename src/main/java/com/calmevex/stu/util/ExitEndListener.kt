/*
 * Wraps an optional AnimatorListener for the exit animation. On start it raises the shared
 * animating flag. On end it clears the flag, shows the start view again, calls the wrapped
 * listener and then drops all shared view references.
 */
package com.calmevex.stu.util

import android.animation.Animator
import android.view.View

class ExitEndListener(private val listener: Animator.AnimatorListener?) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
        listener?.onAnimationRepeat(animator)
    }

    override fun onAnimationEnd(animator: Animator) {
        SharedElementTransition.animating = false
        // The start view must be made visible before reset(), since reset nulls this reference.
        SharedElementTransition.startImageView?.visibility = View.VISIBLE
        listener?.onAnimationEnd(animator)
        SharedElementTransition.reset()
    }

    override fun onAnimationCancel(animator: Animator) {
        listener?.onAnimationCancel(animator)
    }

    override fun onAnimationStart(animator: Animator) {
        SharedElementTransition.animating = true
        listener?.onAnimationStart(animator)
    }
}
