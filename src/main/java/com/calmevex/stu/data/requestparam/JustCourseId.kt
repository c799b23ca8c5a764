/*
 * Wraps a single course id as a request parameter object.
 */
package com.calmevex.stu.data.requestparam

data class JustCourseId(
    val courseId: Long
)
