package com.calmevex.stu.ui.lesson.detail.model

/**
 * 课程基础信息（包含课程信息，老师信息）
 *
 * @property lessonCover 课程封面图地址
 * @property lessonLevel 课程等级
 * @property lessonEnName 课程英文名字
 * @property lessonCnName 课程中文名字
 * @property lessonDes 课程描述信息
 * @property tchEnName 老师名字
 * @property tchPortrait 老师头像地址
 * @property tchDes 老师描述信息
 */
data class LessonBasicInfo(
    val lessonCover: String = "",
    val lessonLevel: String = "",
    val lessonEnName: String = "",
    val lessonCnName: String = "",
    val lessonDes: String = "",
    val tchEnName: String = "",
    val tchPortrait: String = "",
    val tchDes: String = ""
)
