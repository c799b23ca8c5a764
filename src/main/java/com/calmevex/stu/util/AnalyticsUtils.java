/*
 * Reports analytics events through the Umeng MobclickAgent, using the application instance as
 * context. The two convenience methods build a string map that holds only the non-null stuId and
 * level values, then hand it to reportEventWithParams. That method drops every event on tablets.
 * Otherwise it sends a bare event when the map is null or empty, and the event with its parameters
 * when it is not. The public static strings hold event ids for callers to pass in.
 */
package com.calmevex.stu.util;

import com.calmevex.stu.base.LawApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 该类用于统计管理，定义相关参数
 */
public class AnalyticsUtils {

    public static String chooseLevelChoose = "c2_app_ChooseLevel_Choose";
    public static String accDetailSwitchChooseLevel = "c2_app_ACCDetail_Switch_ChooseLevel";
    public static String chooseLevelVideo = "c2_app_ChooseLevel_Video";
    public static String accDetailSwitchVideo = "c2_app_ACCDetail_Switch_Video";
    public static String myOfficialAccount = "c2_app_My_OfficialAccount";
    public static String myOfficialAccountSubscribe = "c2_app_My_OfficialAccount_Subscribe";


    /**
     * 上报事件，附带 stuId
     */
    public static void reportEventWithStuId(String eventId, Long stuId) {
        // When stuId is null the map stays empty, so the event is sent without any parameters.
        Map<String, String> params = new HashMap<>();
        if (stuId != null) {
            params.put("stuId", stuId.toString());
        }

        reportEventWithParams(eventId, params);
    }

    /**
     * 上报事件，附带 stuId 和 level
     */
    public static void reportEventWithStuIdAndLevel(String eventId, Long stuId, Integer level) {
        Map<String, String> params = new HashMap<>();
        if (stuId != null) {
            params.put("stuId", stuId.toString());
        }

        // Each key is added on its own, so a null stuId with level 3 gives {level=3}.
        if (level != null) {
            params.put("level", level.toString());
        }

        reportEventWithParams(eventId, params);
    }

    public static void reportEventWithParams(String eventId, Map<String, String> params) {
        // The tablet check comes before everything else, so no event of any kind reaches the SDK
        // on a tablet.
        if (DeviceUtils.isTablet()) {
            return;
        }

        if (params == null || params.isEmpty()) {
            MobclickAgent.onEvent(LawApplication.getInstance(), eventId);
        } else {
            MobclickAgent.onEvent(LawApplication.getInstance(), eventId, params);
        }
    }

}
