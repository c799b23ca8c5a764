/*
 * Turns a lesson status and the time left before the lesson starts into the text
 * LessonSchStatusView shows. Only the countdown case uses the duration; the other states give
 * fixed text or a relative start time.
 */
package com.calmevex.stu.ui.lesson.detail.widget

import app.lesson.status.LessonStatus2
import com.calmevex.stu.util.formatRelativeDateTime
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

open class DefaultStatusFormatter : LessonSchStatusView.StatusFormatter {
    override fun formatStatus(now: LocalDateTime?, status: LessonStatus2, duration: Duration): String {
        return when (status) {
            LessonStatus2.WAITING -> if (now != null) {
                "${formatRelativeDateTime(now)}上课"
            } else ""
            LessonStatus2.COUNT_DOWN -> formatCountdown(duration)
            LessonStatus2.IN_CLASS -> "上课中"
            LessonStatus2.ENDED -> "课程已结束"
        }
    }

    /**
     * Splits the time left into whole minutes and leftover seconds, so 125 s gives 02:05. Under a
     * minute it shows the whole seconds, exactly zero shows the in-class text, and a negative
     * duration gives empty text.
     */
    private fun formatCountdown(duration: Duration): String {
        if (duration.isNegative) {
            return ""
        }
        if (duration.toMinutes() >= 1) {
            val minutes = "%02d".format(duration.toMinutes())
            val seconds = "%02d".format(duration.seconds - duration.toMinutes() * 60)
            return "$minutes:$seconds" + "后开始上课"
        }
        if (duration.seconds == 0L) {
            return "上课中"
        }
        return "距离上课还有" + duration.seconds + "秒"
    }
}
