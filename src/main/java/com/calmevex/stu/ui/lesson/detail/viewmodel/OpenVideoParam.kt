/*
 * Bundles a lesson detail, one single section and a section list together.
 */
package com.calmevex.stu.ui.lesson.detail.viewmodel

import com.calmevex.stu.data.models.LessonDetail

data class OpenVideoParam(val detail: LessonDetail, val section: LessonDetail.Section, val sectionList: List<LessonDetail.Section>)
