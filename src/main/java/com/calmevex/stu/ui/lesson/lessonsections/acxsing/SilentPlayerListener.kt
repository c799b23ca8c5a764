package com.calmevex.stu.ui.lesson.lessonsections.acxsing

import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.AcxSingPlayFragment

/**
 * 空实现的动画监听器（实现所有接口方法）
 */
open class SilentPlayerListener : AcxSingPlayFragment.AnimationListener {
    // 动画结束时回调
    override fun onEnd() {
    }

    // 动画开始时回调
    override fun onStart() {
    }

}
