/*
 * Forwards the end of a slide animation to the optional AnimationListener as onEnd. Start and
 * repeat events are ignored.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

import android.view.animation.Animation

class SlideEndCallbackListener(
    private val listener: SingingPlayFragment.AnimationListener?
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        listener?.onEnd()
    }

    override fun onAnimationRepeat(animation: Animation?) {}

}
