/*
 * Bundles a lesson detail with one class schedule entry as a single value.
 */
package com.calmevex.stu.ui.lesson.detail.viewmodel

import com.calmevex.stu.data.models.LessonDetail

data class OpenClassRoomParam(val lesson: LessonDetail, val sch: LessonDetail.ClassSch)
