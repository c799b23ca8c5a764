/*
 * Holds a course id and a level as one immutable value.
 */
package com.calmevex.stu.ui.lesson.acc.factory

data class UpdateLevelTestFirstPopupParams(
        val courseId: Long, val level: Int)
