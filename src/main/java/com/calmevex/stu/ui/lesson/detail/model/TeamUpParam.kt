package com.calmevex.stu.ui.lesson.detail.model

import org.threeten.bp.LocalDateTime

/**
 * 组队配置
 *
 * @property courseType   课程类型
 * @property courseTagType 课程依托类型
 * @property courseId      课程Id
 * @property courseDetailId  课程详情ID
 * @property classSchId   课程(课表)Id
 * @property classSchStartTime 课程开始时间
 * @property thumbnail 课程封面图地址
 * @property lessonEnName 课程英文名字
 */
data class TeamUpParam(
    val courseType: Int,
    val courseTagType: Int,
    val courseId: Long,
    val courseDetailId: Long,
    val classSchId: Long,
    val classSchStartTime: LocalDateTime,
    val thumbnail: String,
    val lessonEnName: String,
)
