/*
 * Passes only the end of an Android animation on to the optional AnimationListener as onEnd. Start
 * and repeat events are ignored.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

import android.view.animation.Animation

class EndCallbackListener(
    private val listener: SingingPlayFragment.AnimationListener?
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {}

    /**
     * A null listener makes the end event a no-op.
     */
    override fun onAnimationEnd(animation: Animation?) {
        listener?.onEnd()
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
