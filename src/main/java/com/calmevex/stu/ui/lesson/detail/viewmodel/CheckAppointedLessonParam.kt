package com.calmevex.stu.ui.lesson.detail.viewmodel

/**
 * 已预约
 */
data class CheckAppointedLessonParam(val startTime: String, val schId: Long)
