package com.calmevex.stu.ui.lesson.detail.pad.factory

/**
 * Base row of the lesson section list. itemType decides how the row is treated, e.g.
 * clickability.
 */
open class LessonItem(
    val itemType: ItemType,
    val label: String,
    val completed: Boolean,
    val awardCnt: Int,
    score: Int,
    val courseType: Int,
    val courseTagType: Int
)
