package app.lesson.status

import com.calmevex.stu.data.models.basicdatamapper.ClassSchStatus
import l.c.a.d_2
import l.c.a.g_2

class LessonStatusResolver {
    companion object {
        fun resolveByStatus(
            startTime: g_2,
            now: g_2,
            status: Int
        ): LessonStatus2 {
            // A FINISHED status returns ENDED whatever the times are, so a lesson closed early
            // still shows as ended.
            if (status == ClassSchStatus.FINISHED.status) {
                return LessonStatus2.ENDED
            }

            val duration = d_2.a(now, startTime)
            // Branch order matters: the WAITING threshold is tested before the IN_CLASS check, and
            // COUNT_DOWN is the fallback.
            return when (true) {
                duration.d() >= 10L -> LessonStatus2.WAITING
                duration.b() || duration.c() -> LessonStatus2.IN_CLASS
                else -> LessonStatus2.COUNT_DOWN
            }
        }

        fun resolveByEndTime(
            startTime: g_2,
            endTime: g_2,
            now: g_2
        ): LessonStatus2 {
            // Only a strictly later now ends the lesson, so exactly endTime still goes through the
            // time checks.
            if (now > endTime) {
                return LessonStatus2.ENDED
            }

            val duration = d_2.a(now, startTime)
            return when (true) {
                duration.d() >= 10L -> LessonStatus2.WAITING
                duration.b() || duration.c() -> LessonStatus2.IN_CLASS
                else -> LessonStatus2.COUNT_DOWN
            }
        }
    }
}
