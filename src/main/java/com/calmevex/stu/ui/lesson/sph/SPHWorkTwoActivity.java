/*
 * Hosts the SPH homework web page. When the title is ready it loads the URL passed as firstUrl and
 * keeps the type passed with it. The page calls back through onAppCall: eventTracking forwards the
 * event name to analytics through startEvaluate, and saveHomeworkProgress posts index and isRight
 * to the server through showEvaluateViews. Both calls include workType, so they report the right
 * part only after onTitleReady has run.
 */
package com.calmevex.stu.ui.lesson.sph;

import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.ui.base.BaseWorkActivity;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SPH 作业
 */
public class SPHWorkTwoActivity extends BaseWorkActivity {
    /**
     * True while no save is in flight; progress reports that arrive during a save are dropped, not
     * queued.
     */
    private boolean isSaving = true;
    private int workType;

    @Override
    public void onPageLoaded() {
        // Posted to the UI thread so the wait dialog is hidden there, whichever thread the page
        // callback arrives on.
        runOnUiThread(() -> hideWaitDialog());
    }

    @Override
    public void onPageError() {

    }

    @Override
    public void onEvaluateEnd() {
        startEvaluate("c2_app_SPHHomework_HomePage_Quit_Yes");
    }

    @Override
    public void onTitleReady() {
        String url = getIntent().getStringExtra("firstUrl");
        // Stored for every later save and analytics event; 1 is speak and 2 is practice, as sent
        // by SPHWorkActivity.
        workType = getIntent().getIntExtra("type", 0);
        loadUrl(url);
    }

    @Override
    public void onAppCall(String method, String params) {
        // Params arrive as a JSON string; malformed JSON or a missing key lands in the catch and
        // the call is ignored.
        try {
            JSONObject jsonObject = new JSONObject(params);
            if ("eventTracking".equals(method)) {
                startEvaluate(String.valueOf(jsonObject.get("eventType")));

                if (AppSettings.getInstance().isDebug())
                    ToastUtils.showDefaultToastSafely(this, "title:" + jsonObject.get("eventType")
                            + "\nstu_id:" + AppSettings.getInstance().getStuId()
                            + "\nclass_sch_id:" + getClassSchId()
                            + "\ntype:" + 0
                            + "\n");
            } else if ("saveHomeworkProgress".equals(method)) {
                showEvaluateViews(jsonObject.getInt("index"), jsonObject.getInt("isRight"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存进度
     */
    public void showEvaluateViews(int index, int isRight) {
        if (isSaving) {
            isSaving = false;
            try {
                JSONObject params = new JSONObject();
                params.put("classSchId", getClassSchId());
                params.put("index", index);
                params.put("isRight", isRight);
                params.put("device", "Android");
                params.put("type", workType);

                RetrofitManager.getInstance().getService(StudentApi.class)
                        .saveWorkDetail(RetrofitManager.toJsonBody(params))
                        .compose(RxSchedulers.observableSchedulers())
                        .subscribe(new ApiObserver<BaseBean>() {
                            @Override
                            protected void onError(int code, String msg) {
                                isSaving = true;
                            }

                            @Override
                            protected void onFailed(int code, String msg) {
                                isSaving = true;
                                ToastUtils.showDefaultToastSafely(SPHWorkTwoActivity.this, msg);
                            }

                            @Override
                            protected void onSuccess(BaseBean bean) {
                                isSaving = true;
                            }
                        });
            } catch (Exception e) {
                isSaving = true;
                e.printStackTrace();
            }

        }
    }

    /**
     * 事件上报
     */
    public void startEvaluate(String eventName) {
        if (DeviceUtils.isPhone()) {
            Map<String, String> map = new HashMap<>();
            map.put("stuId", AppSettings.getInstance().getStuId() + "");
            map.put("classSchId", getClassSchId() + "");
            map.put("Level", getCourseDetailLevel() + "");
            map.put("type", workType + "");
            MobclickAgent.onEvent(this, eventName, map);
        }
    }
}
