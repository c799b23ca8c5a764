package com.calmevex.stu.ui.lesson.detail.model

/**
 * 课程组队配置
 *
 * @property visible 是否展示组队按钮
 * @property enable  是否可组队
 */
data class LessonTeamConfig(
    val visible: Boolean = false,
    val enable: Boolean = false
)
