package com.calmevex.stu.ui.lesson.detail.model

/**
 * 学习信息
 *
 * @property isMVP 是否是MVP小朋友
 * @property lessonAward 领取的进步之星数
 */
data class LessonStudyInfo(
    val isMVP: Boolean = false,
    val lessonAward: Int = 0
)
