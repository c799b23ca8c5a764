package com.calmevex.stu.ui.lesson.detail.widget

import app.lesson.status.LessonStatus2
import l.c.a.d_2
import l.c.a.g_2
import com.calmevex.stu.util.formatRelativeDateTime

open class DefaultStatusFormatter : LessonSchStatusView.StatusFormatter {
    override fun formatStatus(now: g_2?, status: LessonStatus2, duration: d_2): String {
        return when (status) {
            // WAITING with no time given yields empty text.
            LessonStatus2.WAITING -> if (now != null) {
                "${formatRelativeDateTime(now)}上课"
            } else ""
            LessonStatus2.COUNT_DOWN -> formatCountdown(duration)
            LessonStatus2.IN_CLASS -> "上课中"
            LessonStatus2.ENDED -> "课程已结束"
        }
    }

    private fun formatCountdown(duration: d_2): String {
        if (duration.b()) {
            return ""
        }
        // Seconds are the remainder over whole 60s. For example, d()=2 and a()=135 give
        // "02:15后开始上课".
        if (duration.d() >= 1) {
            val minutes = "%02d".format(duration.d())
            val seconds = "%02d".format(duration.a() - duration.d() * 60)
            return "$minutes:$seconds" + "后开始上课"
        }
        // Below one d() unit, an a() of zero reads as already in class; otherwise the raw a()
        // count is shown.
        if (duration.a() == 0L) {
            return "上课中"
        }
        return "距离上课还有" + duration.a() + "秒"
    }
}
