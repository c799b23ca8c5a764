package com.calmevex.stu.util

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The award a newly obtained achievement gets in the growth list: its cover pops up and back
 * with the achievement sound.
 */
object AwardAnimator {

    @JvmStatic
    fun playAward(container: FrameLayout, cover: ImageView) {
        // The cover is lifted above its siblings in the item so the pop is not clipped by them.
        cover.bringToFront()
        container.clipChildren = false
        val scaleX = ObjectAnimator.ofFloat(cover, "scaleX", 1f, 1.3f, 1f)
        val scaleY = ObjectAnimator.ofFloat(cover, "scaleY", 1f, 1.3f, 1f)
        AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 600
            start()
        }
        SoundManager.playGetAchieve()
    }
}
