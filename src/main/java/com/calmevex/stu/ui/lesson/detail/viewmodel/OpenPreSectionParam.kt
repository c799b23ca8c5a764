/*
 * Bundles a lesson detail with a list of sections as one value.
 */
package com.calmevex.stu.ui.lesson.detail.viewmodel

import com.calmevex.stu.data.models.LessonDetail

data class OpenPreSectionParam(val detail: LessonDetail, val sectionList: List<LessonDetail.Section>)
