package com.calmevex.stu.ui.lesson.detail.model

import org.threeten.bp.LocalDateTime

/**
 * 课程时间段
 *
 * @property lessonEndTime 课程结束时间
 */
class LessonTimeRange(lessonStartTime: LocalDateTime, val lessonEndTime: LocalDateTime, status: String) :
    LessonTimeStatus(lessonStartTime, status)
