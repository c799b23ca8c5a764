package com.calmevex.stu.ui.lesson.detail.model

import com.calmevex.stu.data.models.LessonDetail

/**
 * 环节状态信息
 *
 * @property isLocked 是否锁定
 * @property isFinished 是否完成
 * @property section 对应的环节内容
 */
open class SectionStatus(
    val isLocked: Boolean,
    val isFinished: Boolean,
    val section: LessonDetail.Section
)
