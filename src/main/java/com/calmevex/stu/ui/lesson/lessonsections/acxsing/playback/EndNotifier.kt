/*
 * Forwards only the end of an Android view animation to the optional play-fragment listener; start
 * and repeat are ignored, and a null listener makes it inert.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback

import android.view.animation.Animation

class EndNotifier(private val listener: AcxSingPlayFragment.AnimationListener?) :
        Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {
        if (listener != null) {
            listener.onEnd()
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
