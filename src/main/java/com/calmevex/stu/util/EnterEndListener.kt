/*
 * Wraps an optional AnimatorListener for the enter animation and forwards every callback to it
 * while updating the shared SharedElementTransition state. On start it raises the animating flag,
 * shows the start view and hides the end view. On end it clears the flag before the wrapped
 * listener runs and resets the shared references after it.
 */
package com.calmevex.stu.util

import android.animation.Animator
import android.view.View

/**
 * 动画结束引用需要释放
 */
 class EnterEndListener(private val listener: Animator.AnimatorListener?) :
    Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
        listener?.onAnimationRepeat(animator)
    }

    override fun onAnimationEnd(animator: Animator) {
        SharedElementTransition.animating = false
        listener?.onAnimationEnd(animator)
        // reset runs after the wrapped listener, so that listener still sees the registered views.
        SharedElementTransition.reset() // 动画结束，释放引用视图，免得内存泄漏
    }

    /**
     * Nothing is cleaned up here because the framework follows a cancel with onAnimationEnd.
     */
    override fun onAnimationCancel(animator: Animator) {
        listener?.onAnimationCancel(animator)
    }

    override fun onAnimationStart(animator: Animator) {
        SharedElementTransition.animating = true
        SharedElementTransition.startImageView?.visibility = View.VISIBLE
        SharedElementTransition.endImageView?.visibility = View.INVISIBLE
        listener?.onAnimationStart(animator)
    }
}
