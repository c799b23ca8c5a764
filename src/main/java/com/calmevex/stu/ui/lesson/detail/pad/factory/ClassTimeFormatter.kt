/*
 * Turns a lesson detail into the class time status shown for it, choosing by detail subtype and by
 * whether a schedule exists. When the schedule list has entries, only the first one is read.
 * Otherwise the time is LocalDateTime.MAX and the text holds a labelled relative start time, a
 * fixed prompt string, or nothing. Because it is a function object, it can be passed straight to a
 * LiveData map.
 */
package com.calmevex.stu.ui.lesson.detail.pad.factory

import com.calmevex.stu.data.models.LessonDetail
import com.calmevex.stu.data.models.LessonDetailPlatform
import com.calmevex.stu.data.models.LessonDetailSystem
import com.calmevex.stu.ui.lesson.detail.model.LessonIndexedTime
import com.calmevex.stu.ui.lesson.detail.model.LessonTimeRange
import com.calmevex.stu.ui.lesson.detail.model.LessonTimeStatus
import com.calmevex.stu.ui.lesson.detail.viewmodel.LessonTypes
import com.calmevex.stu.util.formatRelativeDateTime
import org.threeten.bp.LocalDateTime

object ClassTimeFormatter : (LessonDetail) -> LessonTimeStatus {
    override fun invoke(lessonDetail: LessonDetail): LessonTimeStatus {
        val classSchList = lessonDetail.classSchList
        return when {
            // A non-empty schedule list wins over course type: platform details give the first
            // entry's start time and the detail's schedule status, system details give that
            // entry's start and end, and any other subtype gives LocalDateTime.MAX with empty
            // text.
            classSchList.isNullOrEmpty().not() ->
                lessonDetail.classSchList[0].run {
                    when (lessonDetail) {
                        is LessonDetailPlatform -> LessonIndexedTime(
                            classStartTime,
                            lessonDetail.classSchStatus,
                            ""
                        )
                        is LessonDetailSystem -> LessonTimeRange(
                            classStartTime,
                            classEndTime,
                            ""
                        )
                        else -> LessonTimeStatus(LocalDateTime.MAX, "")
                    }
                }
            LessonTypes.getPlatformCourseTypes().contains(
                lessonDetail.courseType
            ) -> {
                // Only a platform detail with classSchStartTime set gets a label followed by the
                // relative start date. For example, a platform course with no schedule entries but
                // a start time lands here.
                if (lessonDetail is LessonDetailPlatform && lessonDetail.classSchStartTime != null) {
                    LessonTimeStatus(
                        LocalDateTime.MAX,
                        "上课时间：${formatRelativeDateTime(lessonDetail.classSchStartTime!!)}"
                    )
                } else {
                    val statusFormatter =
                        when (lessonDetail) {
                            is LessonDetailPlatform -> "请先预约开课时间"
                            else -> ""
                        }
                    LessonTimeStatus(LocalDateTime.MAX, statusFormatter)
                }
            }
            else -> {
                // Same result as the else branch of the course-type case: platform details get the
                // prompt string and every other subtype gets empty text.
                val statusFormatter =
                    when (lessonDetail) {
                        is LessonDetailPlatform -> "请先预约开课时间"
                        else -> ""
                    }
                LessonTimeStatus(LocalDateTime.MAX, statusFormatter)
            }
        }
    }
}
