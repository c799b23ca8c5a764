package com.calmevex.stu.helpers.lessonstatus.widget

import app.lesson.status.LessonStatus2


import l.c.a.d_2
import l.c.a.g_2
import com.calmevex.stu.util.formatRelativeDateTime

class DefaultStatusFormatter : LessonStatusTextView.StatusFormatter {
    override fun format(startTime: g_2?, status: LessonStatus2, duration: d_2) =
        when (status) {
            // With no start time, WAITING shows an empty string.
            LessonStatus2.WAITING -> startTime?.let { ct ->
                formatRelativeDateTime(ct) + "上课"
            } ?: ""
            LessonStatus2.COUNT_DOWN -> {
                formatCountdown(duration)
            }
            LessonStatus2.IN_CLASS -> "上课中"
            LessonStatus2.ENDED -> "课程已结束"
        }

    /**
     * If d() is 2 and a() is 150, this gives "02:30后开始上课"; below 1, a() is shown as seconds, or
     * "上课中" when it is zero.
     */
    private fun formatCountdown(duration: d_2): String {
        return if (duration.b()) {
            ""
        } else {
            if (duration.d() >= 1) {
                val minutes =
                    String.format("%02d", duration.d())
                val seconds =
                    String.format("%02d", duration.a() - duration.d() * 60)
                "$minutes:$seconds" + "后开始上课"
            } else {
                if (duration.a() != 0L) "距离上课还有" + duration.a() + "秒" else "上课中"
            }
        }
    }
}
