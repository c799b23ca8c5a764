/*
 * Carries the student profile fields that UpdateStuInfoUseCase sends and caches; portrait may be
 * null.
 */
package com.calmevex.stu.ui.set.usecase

data class StuInfo(
    val stuId: Long,

    val enName: String,

    val cnName: String,
    /**
     * 出生年月日
     */
    val birDate: String,

    val sex: Int,
    /**
     * 头像
     */
    val portrait: String?
)
