/*
 * Lesson row bundling several section statuses into one entry; built from Word, Video and PicBook
 * sections.
 */
package com.calmevex.stu.ui.lesson.detail.pad.factory

import com.calmevex.stu.ui.lesson.detail.model.SectionStatus

class MultiSectionItem(
    itemType: ItemType,
    label: String,
    completed: Boolean,
    awardCnt: Int,
    score: Int,
    courseType: Int,
    courseTagType: Int,
    val sections: List<SectionStatus>
) : LessonItem(itemType, label, completed, awardCnt, score, courseType, courseTagType)
