/*
 * Bundles a lesson detail with one class schedule entry, shaped like OpenClassRoomParam.
 */
package com.calmevex.stu.ui.lesson.detail.viewmodel

import com.calmevex.stu.data.models.LessonDetail

data class OpenReplayParam(val detail: LessonDetail, val sch: LessonDetail.ClassSch)
