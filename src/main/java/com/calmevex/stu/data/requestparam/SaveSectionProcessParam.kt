/*
 * Pairs a course section id with a nullable section type.
 */
package com.calmevex.stu.data.requestparam

data class SaveSectionProcessParam(
        val sectionType: Int?,
        val courseSectionId: Long
)
