/*
 * Pairs a stuId with a list of course ids for one request.
 */
package com.calmevex.stu.data.requestparam

data class UpdateCourseClick(
    val stuId: Long,
    val courseIds:List<Long>
)
