package com.calmevex.stu.ui.lesson.detail.model

import l.c.a.g_2

/**
 * 课程时间段
 *
 * @property lessonEndTime 课程结束时间
 */
class LessonTimeRange(lessonStartTime: g_2, val lessonEndTime: g_2, status: String) :
    LessonTimeStatus(lessonStartTime, status)
