/*
 * Hosts a homework web page and forwards the page's tracking calls to analytics. onTitleReady
 * builds the page URL from the student, class schedule and level values plus device and debug
 * flags, and loads it. The page's eventTracking calls reach onAppCall, which passes eventType to
 * startEvaluate, and startEvaluate sends a MobclickAgent event on phones.
 */
package com.calmevex.stu.ui.lesson.xkb;

import com.calmevex.stu.ui.base.BaseWorkActivity;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.config.ServerUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XKBWorkActivity extends BaseWorkActivity {

    /**
     * Only eventTracking is handled. A param that is not valid JSON, or that lacks eventType,
     * throws JSONException and is logged and dropped; in debug builds the tracked values are also
     * echoed as a toast.
     */
    @Override
    public void onAppCall(String funcName, String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            if ("eventTracking".equals(funcName)) {
                startEvaluate(String.valueOf(jsonObject.get("eventType")));
                if (AppSettings.getInstance().isDebug()) {
                    ToastUtils.showDefaultToastSafely(XKBWorkActivity.this,
                            "title:" + jsonObject.get("eventType") + "\n" +
                                    "stu_id:" + AppSettings.getInstance().getStuId() + "\nclass_sch_id:" + getClassSchId() + "\ntype:0\n");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void startEvaluate(String mediaInfo){
        // Events are sent only on phones, so tablets skip tracking entirely.
        if (DeviceUtils.isPhone()) {
            Map<String, String> baseParam = new HashMap<>();
            baseParam.put("stuId", "" + AppSettings.getInstance().getStuId());
            baseParam.put("classSchId", "" + getClassSchId());
            baseParam.put("Level", "" + getCourseDetailLevel());
            MobclickAgent.onEvent(this, mediaInfo, baseParam);
        }
    }

    @Override
    public void onTitleReady() {
        // Example: stuId 5, classSchId 9 and level 2 give
        // ?userId=5&classSchid=9&ngklevel=2&device=Android, with &debug=true appended in debug
        // builds.
        String url = ServerUrls.getHomeworkUrl() + "?userId=" + getStuId() + "&classSchid=" + getClassSchId() + "&ngklevel=" + getCourseDetailLevel();
        url = url + "&device=Android";
        if (AppSettings.getInstance().isDebug()) {
            url = url + "&debug=true";
        }
        loadUrl(url);
    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void onPageError() {

    }

    @Override
    public void onEvaluateEnd() {

    }
}
