/*
 * Sends analytics events: each public method picks an event id and passes it to AnalyticsUtils
 * with the current student id, plus a level or extra string parameters where needed. levelToCode
 * turns a level name into the numeric code that the level events take.
 */
package com.calmevex.stu.util

import app.config.AppSettings
import java.util.Locale

/**
 * 埋点统计的封装工具类。
 * 每个方法负责构建埋点参数和事件 ID，并调用 UMEvent 上报。
 */
class StatEventTracker {

    companion object {

        /**
         * Read on every report, so a changed stuId in AppSettings shows up in the next event.
         */
        private fun getStuId(): Long = AppSettings.getInstance().stuId

        /** 订阅公众号事件 */
        fun reportSubscribeEvent() {
            reportEvent(AnalyticsUtils.myOfficialAccountSubscribe)
        }

        /** 公众号事件 */
        fun reportOfficialAccountEvent() {
            reportEvent(AnalyticsUtils.myOfficialAccount)
        }


        /** 返现点击事件 */
        fun reportCashbackEvent() {
            // A literal event id, unlike the AnalyticsUtils constants used by the other methods.
            reportEvent("c2_app_MITDetail_Cashback")
        }

        /** 带等级的事件，isChooseLevel 决定事件 ID */
        fun reportLevelClick(level: Int, isChooseLevel: Boolean) {
            // true picks the choose-level event id; false picks the detail-switch one, with the
            // same stuId and level.
            val eventId = if (isChooseLevel)
                AnalyticsUtils.chooseLevelChoose
            else
                AnalyticsUtils.accDetailSwitchChooseLevel
            AnalyticsUtils.reportEventWithStuIdAndLevel(eventId, getStuId(), level)
        }

        /** 带等级的事件，isChooseLevel 决定事件 ID */
        fun reportLevelExpose(level: Int, isChooseLevel: Boolean) {
            val eventId = if (isChooseLevel)
                AnalyticsUtils.chooseLevelVideo
            else
                AnalyticsUtils.accDetailSwitchVideo
            AnalyticsUtils.reportEventWithStuIdAndLevel(eventId, getStuId(), level)
        }

        /**
         * Shared path for events that carry only the student id.
         */
        private fun reportEvent(eventId: String) {
            AnalyticsUtils.reportEventWithStuId(eventId, getStuId())
        }


        /** 课表 - 班级团队信息事件 */
        fun reportTeamInfo(courseLevel: Int, classSchId: Long, isTeacher: Int) {
            // All parameters are sent as strings; the "type" key carries isTeacher as given.
            AnalyticsUtils.reportEventWithParams(
                "c2_app_Schedule_TeamInfo",
                mapOf(
                    "stuId" to AppSettings.getInstance().stuId.toString(),
                    "course_level" to courseLevel.toString(),
                    "classSchId" to classSchId.toString(),
                    "type" to isTeacher.toString()
                )
            )
        }

        /**
         * Matching ignores case, so "Starters" gives 1 and "MOVERS" gives 3; any other text gives
         * 0.
         */
        fun levelToCode(levelStr: String): Int = when (levelStr.lowercase(Locale.CHINA)) {
            "starters" -> 1
            "movers"   -> 3
            else       -> 0
        }
    }
}
