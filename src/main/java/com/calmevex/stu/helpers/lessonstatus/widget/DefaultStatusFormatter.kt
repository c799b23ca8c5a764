/*
 * Turns a lesson status, its start time and the time left before the start into the Chinese label
 * shown by LessonStatusTextView. A waiting lesson gets the formatRelativeDateTime form of its
 * start time. A countdown gets minutes and seconds. In-class and ended lessons get fixed text.
 */
package com.calmevex.stu.helpers.lessonstatus.widget

import app.lesson.status.LessonStatus2


import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import com.calmevex.stu.util.formatRelativeDateTime

class DefaultStatusFormatter : LessonStatusTextView.StatusFormatter {
    override fun format(startTime: LocalDateTime?, status: LessonStatus2, duration: Duration) =
        when (status) {
            // A null start time yields an empty label rather than a date.
            LessonStatus2.WAITING -> startTime?.let { start ->
                formatRelativeDateTime(start) + "上课"
            } ?: ""
            LessonStatus2.COUNT_DOWN -> {
                formatCountdown(duration)
            }
            LessonStatus2.IN_CLASS -> "上课中"
            LessonStatus2.ENDED -> "课程已结束"
        }

    /**
     * If toMinutes() is 2 and seconds is 150, this gives "02:30后开始上课"; below 1 minute, seconds is shown as seconds, or
     * "上课中" when it is zero.
     */
    private fun formatCountdown(duration: Duration): String {
        // A negative duration means the start time has already passed, so nothing is shown.
        return if (duration.isNegative) {
            ""
        } else {
            if (duration.toMinutes() >= 1) {
                val minutes =
                    String.format("%02d", duration.toMinutes())
                val seconds =
                    String.format("%02d", duration.seconds - duration.toMinutes() * 60)
                "$minutes:$seconds" + "后开始上课"
            } else {
                if (duration.seconds != 0L) "距离上课还有" + duration.seconds + "秒" else "上课中"
            }
        }
    }
}
