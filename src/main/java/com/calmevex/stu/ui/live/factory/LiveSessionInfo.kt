/*
 * Carries a live session's state flags and linked content details as one Java-serializable object.
 */
package com.calmevex.stu.ui.live.factory

import java.io.Serializable

/**
 * Only active must be given; paused defaults to false, the rest to null.
 */
class LiveSessionInfo(
    // 状态部分
    var active: Boolean,
    var paused: Boolean = false,
    // 关联的内容信息
    var title: String? = null,     // 标题
    var userId: Long? = null,      // 用户 id
    var url: String? = null,
    var startTime: Long? = null
): Serializable
