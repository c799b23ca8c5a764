package com.calmevex.stu.ui.lesson.detail.model

import l.c.a.g_2

/**
 * 带课程索引信息的课程时间状态
 *
 * @property index
 */
class LessonIndexedTime(lessonStartTime: g_2, val index: Int, status: String) :
    LessonTimeStatus(lessonStartTime, status)
