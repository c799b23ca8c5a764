package com.calmevex.stu.ui.lesson.detail.model

/**
 * 课堂进入类型
 *
 * @property label
 */
enum class EntryType(val label: String) {
    /**
     * 进入课程直播间
     */
    LIVE("进教室"),

    /**
     * 课程回放
     */
    REPLAY("课程回放"),

    /**
     * 回去上课
     */
    REPLAY_AS_LIVE("去上课"),

    /**
     * 进入单人AI课堂
     */
    AI("单人AI课堂"),

    /**
     * 立即预约
     */
    NEW_APPOINT("立即预约"),

    /**
     * 再次预约
     */
    APPOINT_AGAIN("再次预约"),

    /**
     * 未知
     */
    UNKNOWN("进入教室")
}
