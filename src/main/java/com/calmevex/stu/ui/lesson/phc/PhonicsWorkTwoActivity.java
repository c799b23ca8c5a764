/*
 * Hosts a web-based phonics homework page and relays its bridge calls to the app. onTitleReady
 * adds a loading overlay, reads the start URL and work type from the intent and starts the load;
 * onPageLoaded removes the overlay and the wait dialog. onAppCall routes "eventTracking" calls to
 * the analytics event in startEvaluate and "saveHomeworkProgress" calls to showEvaluateViews,
 * which posts one answer result through saveWorkDetail. The canSubmit flag is shared between the
 * save request and its callbacks so that only one save is in flight at a time.
 */
package com.calmevex.stu.ui.lesson.phc;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevex.stu.R;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PhonicsWorkTwoActivity extends BaseWorkActivity {

    private ImageView returnImage;//返回按钮
    private RelativeLayout loadingLayout;//加载

    /**
     * Read from the "type" intent extra in onTitleReady, defaulting to 0, and sent with both the
     * save request and analytics events.
     */
    private int workType;

    /**
     * Cleared when a save starts and set again on error, failure, success or a local exception;
     * saves arriving while it is false are dropped, not queued.
     */
    private boolean canSubmit = true;

    //保存评测数据
    public void showEvaluateViews(int index, int isRight) {
        if (canSubmit) {
            canSubmit = false;
        } else {
            return;
        }
        try {
            // The body carries the class schedule id, the answer index, whether it was right, a
            // fixed device tag and the work type.
            JSONObject jObject = new JSONObject();
            jObject.put("classSchId", getClassSchId());
            jObject.put("index", index);
            jObject.put("isRight", isRight);
            jObject.put("device", "Android");
            jObject.put("type", workType);
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .saveWorkDetail(RetrofitManager.toJsonBody(jObject))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onError(int code, String message) {
                            canSubmit = true;
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            canSubmit = true;
                            // Only the failure path shows the server message to the user; onError
                            // just reopens submission.
                            ToastUtils.showDefaultToastSafely(PhonicsWorkTwoActivity.this, message);
                        }

                        @Override
                        protected void onSuccess(BaseBean baseBean) {
                            canSubmit = true;
                        }
                    });

        } catch (Exception e) {
            canSubmit = true;
            e.printStackTrace();
        }
    }

    public void startEvaluate(String title) {
        // Analytics events are sent only on phones; on tablets this method does nothing.
        if (DeviceUtils.isPhone()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("stuId", "" + AppSettings.getInstance().getStuId());
            map.put("classSchId", "" + this.getClassSchId());
            map.put("Level", "" + getCourseDetailLevel());
            map.put("type", "" + workType);
            MobclickAgent.onEvent(this, title, map);
        }
    }

    @Override
    public void onEvaluateEnd() {
        startEvaluate("c2_app_PhonicsHomework_HomePage_Quit_Yes");
    }

    @Override
    public void onTitleReady() {
        // The overlay and return button are set up only when a content layout exists, which is why
        // onPageLoaded null-checks loadingLayout.
        if (getContentLayout() != null) {
            View view = LayoutInflater.from(this).inflate(R.layout.phonics_work_loading_layout, null);
            getContentLayout().addView(view);

            returnImage = findViewById(R.id.ImageView_return);
            loadingLayout = findViewById(R.id.HWRelativeLayout_phonics_first);
            loadingLayout.setVisibility(View.VISIBLE);

            returnImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        }
        // A missing "firstUrl" extra yields null, which is passed to loadUrl unchanged.
        String firstUrl = getIntent().getStringExtra("firstUrl");
        workType = getIntent().getIntExtra("type", 0);

        loadUrl(firstUrl);
        showWaitDialog(true);
    }

    @Override
    public void onPageError() {
    }

    @Override
    public void onPageLoaded() {
        // Posted to the UI thread so the view changes run there whichever thread reports the load.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideWaitDialog();
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onAppCall(String method, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if ("eventTracking".equals(method)) {
                // The page's eventType value becomes the analytics event name.
                String eventType = String.valueOf(jsonObject.get("eventType"));
                startEvaluate(eventType);
                if (AppSettings.getInstance().isDebug()) {
                    ToastUtils.showDefaultToastSafely(PhonicsWorkTwoActivity.this, "title:" + jsonObject.get("eventType") + "\n" +
                            "stu_id:" + AppSettings.getInstance().getStuId() + "\n" +
                            "class_sch_id:" + getClassSchId() + "\n" +
                            "type:0" + "\n");
                }
            } else if ("saveHomeworkProgress".equals(method)) {
                // Missing "index" or "isRight" keys throw JSONException, caught below, so no save
                // is attempted.
                showEvaluateViews(jsonObject.getInt("index"), jsonObject.getInt("isRight"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
