/*
 * Chains two view animations. The start of the animation it listens to is forwarded to the
 * optional listener. Its end hides hideView and drops its bitmap, puts sing_icon_mubu_right_over
 * on showView, makes it visible and starts the fade animation there. Repeats are ignored.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import com.calmevex.stu.R

class FadeRightListener(
    private val hideView: ImageView, private val showView: ImageView,
    private val fadeAnimation: AlphaAnimation,
    private val listener: AcxSingPlayFragment.AnimationListener?
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        if (listener != null) {
            listener.onStart()
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
        hideView.visibility = View.GONE
        hideView.setImageBitmap(null)
        showView.setImageResource(R.drawable.sing_icon_mubu_right_over)
        showView.visibility = View.VISIBLE
        showView.startAnimation(fadeAnimation)
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
