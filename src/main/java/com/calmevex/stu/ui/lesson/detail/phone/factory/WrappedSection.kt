package com.calmevex.stu.ui.lesson.detail.phone.factory

import com.calmevex.stu.ui.lesson.detail.model.SectionStatus

/**
 * 课程环节嵌套类型
 */
data class WrappedSection(
    val section: SectionStatus?,
    val title: String?,
    val courseType: Int?,
    val tagType: Int?
)
