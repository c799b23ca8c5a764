/*
 * Bundles a student id and channel id; equality compares both.
 */
package com.calmevex.stu.ui.main.tablet

data class CourseMarketParam(val stuId: Long, val channelId: Int)
