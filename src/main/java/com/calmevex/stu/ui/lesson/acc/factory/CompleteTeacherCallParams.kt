/*
 * Carries the course id and level id for completing a teacher call.
 */
package com.calmevex.stu.ui.lesson.acc.factory

data class CompleteTeacherCallParams(val courseId : Int, val levelId: Int)
