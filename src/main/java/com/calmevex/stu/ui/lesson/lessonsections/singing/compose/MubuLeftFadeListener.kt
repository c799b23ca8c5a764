/*
 * Chains one ImageView's animation into another's. When the watched animation starts, the optional
 * listener's onStart is called. When it ends, the first view is hidden and its bitmap cleared, and
 * the second view gets sing_icon_mubu_left_over. The second view is then shown and the given fade
 * animation is started on it.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView

import com.calmevex.stu.R

class MubuLeftFadeListener(
    private val hideView: ImageView,
    private val showView: ImageView,
    private val fadeAnimation: AlphaAnimation,
    private val listener: SingingPlayFragment.AnimationListener?
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {
        listener?.onStart()
    }

    override fun onAnimationEnd(animation: Animation?) {
        // The view is hidden before its image is cleared, so the emptied view is never drawn.
        hideView.visibility = View.GONE
        //释放原来的bitmap
        hideView.setImageBitmap(null)
        //开始展示左侧幕布图片
        showView.setImageResource(R.drawable.sing_icon_mubu_left_over)
        showView.visibility = View.VISIBLE

        // Only the fade's own listener, if one is set, is told when this fade ends. This class is
        // not.
        showView.startAnimation(fadeAnimation)
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
