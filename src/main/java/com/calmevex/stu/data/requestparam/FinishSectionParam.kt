/*
 * Carries one course section id as a request parameter object.
 */
package com.calmevex.stu.data.requestparam

data class FinishSectionParam(
    val courseSectionId: Int
)
