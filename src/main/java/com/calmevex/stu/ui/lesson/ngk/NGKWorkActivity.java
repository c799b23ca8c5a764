/*
 * Loads the homework page built from the student id, class schedule and level once the title is
 * ready, and reports page events to the analytics service. Page errors and evaluation end send
 * fixed quit event names, while eventTracking calls from the page send the event type they carry.
 */
package com.calmevex.stu.ui.lesson.ngk;

import com.calmevex.stu.ui.base.BaseWorkActivity;
import com.calmevex.stu.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.config.ServerUrls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NGKWorkActivity extends BaseWorkActivity {

    @Override
    public void onAppCall(String msgTag, String dataJson) {
        try {
            JSONObject dataObject = new JSONObject(dataJson);
            // Other tags are ignored; malformed JSON is only printed.
            if ("eventTracking".equals(msgTag)) {
                startEvaluate(String.valueOf(dataObject.get("eventType")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startEvaluate(String eventType) {
        // Events are sent only on phones, tagged with student, schedule and level.
        if (DeviceUtils.isPhone()) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("stuId", "" + AppSettings.getInstance().getStuId());
            hashMap.put("classSchId", "" + getClassSchId());
            hashMap.put("Level", "" + getCourseDetailLevel());
            MobclickAgent.onEvent(this, eventType, hashMap);
        }
    }

    @Override
    public void onPageError() {
        startEvaluate("c2_app_HomeWork_Quit_No");
    }

    @Override
    public void onEvaluateEnd() {
        startEvaluate("c2_app_HomeWork_Quit_Yes");
    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void onTitleReady() {
        // For example student 7, schedule 3, level 2 give
        // "?userId=7&classSchid=3&ngklevel=2&device=Android", with "&debug=true" added in debug
        // builds.
        String baseUrl = ServerUrls.getHomeworkUrl() + "?userId=" + getStuId() + "&classSchid="
                + getClassSchId() + "&ngklevel=" + getCourseDetailLevel();
        baseUrl = baseUrl + "&device=Android";
        if (AppSettings.getInstance().isDebug()) {
            baseUrl = baseUrl + "&debug=true";
        }
        loadUrl(baseUrl);

    }
}
