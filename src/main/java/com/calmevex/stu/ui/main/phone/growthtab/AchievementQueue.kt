/*
 * Copies the given achievements and shows them one popup at a time. Each popup's close calls
 * showNext again, and once the list is drained the listener's onQueueEmpty fires.
 */
package com.calmevex.stu.ui.main.phone.growthtab

import android.app.Activity
import com.calmevex.stu.data.models.Achievement

/**
 * 关于队列的总行为控制
 */
class AchievementQueue(
    private val activity: Activity,
    data: List<Achievement>,
    private val listener: QueueListener
) {

    interface QueueListener {
        fun onQueueEmpty()
    }

    private val queue: MutableList<Achievement> = mutableListOf()

    init {
        data.size
        queue.addAll(data)
    }

    /**
     * 显示下一个成就弹窗，队列为空时通知监听器
     * 在成就弹窗结束显示后调用即可
     */
    fun showNext() {
        if (queue.isNotEmpty()) {
            // Taking index 0 shows the popups in the order of the given list.
            val popup = queue[0]
            queue.remove(popup)
            AchievementPopup(activity, popup, this).show()
        } else {
            listener.onQueueEmpty()
        }
    }
}
