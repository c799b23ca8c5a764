/*
 * Wraps a single popupInfoId as a request parameter object.
 */
package com.calmevex.stu.data.requestparam

data class JustPushTipId(
    val popupInfoId: Long
)
