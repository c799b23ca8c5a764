/*
 * Groups a course id, an integer level and an integer debug value.
 */
package com.calmevex.stu.data.requestparam

data class UpdateAccLevel(
    val courseId: Long,
    val level: Int,
    val debug: Int
)
