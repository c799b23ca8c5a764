/*
 * Lesson row for exactly one section, keeping its SectionStatus so the row can reach that
 * section's data.
 */
package com.calmevex.stu.ui.lesson.detail.pad.factory

import com.calmevex.stu.ui.lesson.detail.model.SectionStatus

class SingleSectionItem(
    itemType: ItemType,
    label: String,
    completed: Boolean,
    awardCnt: Int,
    score: Int,
    courseType: Int,
    courseTagType: Int,
    val section: SectionStatus
) : LessonItem(itemType, label, completed, awardCnt, score, courseType, courseTagType)
