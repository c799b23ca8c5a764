/*
 * Carries the loaded share data together with course and session ids, which shareCourse posts as a
 * one-shot Event.
 */
package com.calmevex.stu.ui.lesson.detail.phone.factory

import com.calmevex.stu.data.models.AppShareData

data class ShareCourseLessonParam(
    val shareData: AppShareData,
    val courseType: Int,
    val courseId: Long,
    val schId: Long,
    val courseDetailId: Long,
    val courseDetailCover: String,
    val courseDetailEnName: String
)
