package com.calmevex.stu.ui.lesson.detail.viewmodel

/**
 * Course types by how their lessons are scheduled: 0/7 NGK/XKB, 1 NASA, 2 Phonics, 3 PU, 4 SPH are
 * platform courses (LessonDetailPlatform); of these, 1 to 4 book their class times (class-sch-sub).
 */
object LessonTypes {
    private val platformCourseTypes = listOf(0, 1, 2, 3, 4, 7)
    private val appointCourseTypes = listOf(1, 2, 3, 4)

    fun getPlatformCourseTypes(): List<Int> = platformCourseTypes

    fun courseTypes(): List<Int> = platformCourseTypes

    fun appointCourseTypes(): List<Int> = appointCourseTypes
}
