/*
 * Links the end of one animation to a slide on a second ImageView. Start calls the optional
 * listener's onStart. End hides the first view and clears its bitmap, then loads
 * sing_mubu_close_right into the second view. The second view is made visible and the supplied
 * TranslateAnimation runs on it.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView

import com.calmevex.stu.R

class MubuRightSlideListener(
    private val hideView: ImageView,
    private val showView: ImageView,
    private val slideAnimation: TranslateAnimation,
    private val listener: SingingPlayFragment.AnimationListener?
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {
        listener?.onStart()
    }

    override fun onAnimationEnd(animation: Animation?) {
        hideView.visibility = View.GONE
        hideView.setImageBitmap(null)
        //开始展示右侧幕布图片
        showView.setImageResource(R.drawable.sing_mubu_close_right)
        showView.visibility = View.VISIBLE

        // Any follow-up after the slide depends on the listener attached to slideAnimation itself.
        showView.startAnimation(slideAnimation)
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
