package com.calmevex.stu.ui.lesson.detail.model

import org.threeten.bp.LocalDateTime

/**
 * 课程状态
 *
 * @property lessonStartTime 课程开始时间
 * @property status 课程时间状态(进行中/已上课/已跳过/未开始等等)
 */
open class LessonTimeStatus(val lessonStartTime: LocalDateTime, val status: String)
