/*
 * Maps a lesson's times to a LessonStatus2 phase. One method takes a status code and the other
 * takes an end time. Both share one start-time rule: ten or more whole minutes before the start is
 * WAITING, less than that is COUNT_DOWN, and at or after the start is IN_CLASS.
 */
package app.lesson.status

import com.calmevex.stu.data.models.basicdatamapper.ClassSchStatus
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

class LessonStatusResolver {
    companion object {
        fun resolveByStatus(
            startTime: LocalDateTime,
            now: LocalDateTime,
            status: Int
        ): LessonStatus2 {
            if (status == ClassSchStatus.FINISHED.status) {
                return LessonStatus2.ENDED
            }

            val duration = Duration.between(now, startTime)
            return when (true) {
                // toMinutes truncates, so 9 min 59 s before the start gives 9 and falls through to
                // COUNT_DOWN.
                duration.toMinutes() >= 10L -> LessonStatus2.WAITING
                duration.isNegative || duration.isZero -> LessonStatus2.IN_CLASS
                else -> LessonStatus2.COUNT_DOWN
            }
        }

        fun resolveByEndTime(
            startTime: LocalDateTime,
            endTime: LocalDateTime,
            now: LocalDateTime
        ): LessonStatus2 {
            // A now equal to endTime is not yet ENDED.
            if (now > endTime) {
                return LessonStatus2.ENDED
            }

            val duration = Duration.between(now, startTime)
            return when (true) {
                duration.toMinutes() >= 10L -> LessonStatus2.WAITING
                duration.isNegative || duration.isZero -> LessonStatus2.IN_CLASS
                else -> LessonStatus2.COUNT_DOWN
            }
        }
    }
}
