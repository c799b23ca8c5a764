package com.calmevex.stu.ui.lesson.detail.model

import org.threeten.bp.LocalDateTime

/**
 * 带课程索引信息的课程时间状态
 *
 * @property index
 */
class LessonIndexedTime(lessonStartTime: LocalDateTime, val index: Int, status: String) :
    LessonTimeStatus(lessonStartTime, status)
