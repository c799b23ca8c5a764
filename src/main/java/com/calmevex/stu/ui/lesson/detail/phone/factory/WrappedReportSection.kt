/*
 * Pairs the detected report section with its display title and label.
 */
package com.calmevex.stu.ui.lesson.detail.phone.factory

import com.calmevex.stu.ui.lesson.detail.model.SectionStatus

data class WrappedReportSection(
    val title: String,
    val label: String,
    val section: SectionStatus
)
