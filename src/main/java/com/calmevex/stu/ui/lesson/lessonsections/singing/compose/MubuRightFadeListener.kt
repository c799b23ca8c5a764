/*
 * Hands over from one ImageView to another when an animation ends. Start notifies the optional
 * listener's onStart. End hides the first view and clears its bitmap, then sets
 * sing_icon_mubu_right_over on the second view. The second view is shown and the supplied
 * AlphaAnimation is started on it.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView

import com.calmevex.stu.R

class MubuRightFadeListener(
    private val hideView: ImageView,
    private val showView: ImageView,
    private val fadeAnimation: AlphaAnimation,
    private val listener: SingingPlayFragment.AnimationListener?
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {
        listener?.onStart()
    }

    override fun onAnimationEnd(animation: Animation?) {
        hideView.visibility = View.GONE
        //释放原来的bitmap
        hideView.setImageBitmap(null)
        //开始展示右侧幕布图片
        showView.setImageResource(R.drawable.sing_icon_mubu_right_over)
        showView.visibility = View.VISIBLE

        // The fade is started on the second view, not the first. The first view stays GONE
        // afterwards.
        showView.startAnimation(fadeAnimation)
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
