/*
 * Chains the end of one ImageView animation into a slide on another view. Start is reported to the
 * optional listener's onStart. At the end, the first view is hidden and its bitmap cleared, and
 * the second view shows sing_mubu_close_left. That view is made visible and starts the given
 * TranslateAnimation.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView

import com.calmevex.stu.R

/** 幕布滑动左边动画监听 */
class MubuLeftSlideListener(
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
        // Clearing the bitmap means the hidden view no longer holds a reference to its old image.
        hideView.setImageBitmap(null)
        //开始展示左侧幕布图片
        showView.setImageResource(R.drawable.sing_mubu_close_left)
        showView.visibility = View.VISIBLE

        // The slide starts only after the view is visible and its image is set, so the translation
        // runs on the new image.
        showView.startAnimation(slideAnimation)
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
