/*
 * Shows the SPH homework home screen with two entries, speak and practice, each with a score out
 * of five. Tapping an entry opens SPHWorkTwoActivity with a start URL for that part. Work detail
 * (each part's score and saved index) and work info (the courseDetailNo used as the practice hid)
 * are fetched when data is set up and again on each resume. Three busy flags keep each kind of
 * request from overlapping itself. When a saved index is above zero, a tap asks whether to
 * continue; restarting posts index 0 through saveProgress, whose success callback reads the shared
 * type field to pick the page to open.
 */
package com.calmevex.stu.ui.lesson.sph;

import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.BarHide;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.bean.PhonicsWorkDetailBean;
import com.calmevex.stu.bean.PhonicsWorkInfoBean;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.config.ServerUrls;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.ui.dialog.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SPH 作业
 */
public class SPHWorkActivity extends BaseActivity {
    private String info = "SPHWorkActivity " + this + " :";

    private ImageView returnButton;
    private RelativeLayout containerLayout;
    private RelativeLayout.LayoutParams containerParams;

    private PhonicsWorkDetailBean workDetail;
    /**
     * Last detail response, plus its entries of type 1 (speak) and type 2 (practice); all stay
     * null until a response arrives.
     */
    private PhonicsWorkDetailBean.PhonicsWorkDetail speakDetail, practiceDetail;

    public long classSchId;
    public long stuId;
    public int courseDetailLevel;
    /**
     * Set to 1 by the speak entry and 2 by the practice entry before any dialog or save, and read
     * later by saveProgress and by its success callback.
     */
    private int type;

    /**
     * Each flag is true while no request of its kind is in flight. A call that finds it false does
     * nothing, and every observer callback and the catch block set it back to true.
     */
    private boolean isSaving = true;
    private boolean isDetailIdle = true;
    private boolean isInfoIdle = true;

    private float screenRatio;

    private RelativeLayout speakLayout, doLayout;
    private TextView doText, speakText;
    /**
     * Filled by loadWorkInfo; while it is empty the practice entry ignores taps, since the
     * practice URL needs it as hid.
     */
    private String courseDetailNo = "";
    public ConfirmDialog errorDialog;

    public String currentUrl;
    public ConfirmDialog continueDialog;
    /**
     * startUrl opens the speak part; pageBaseUrl is the prefix that practice page paths and the
     * hid query are appended to.
     */
    public String startUrl, pageBaseUrl;
    private int courseType;
    private long courseId;
    private boolean isFirstClass;
    private long courseDetailId;

    @Override
    protected void initData() {
        super.initData();

        // Student id comes from settings, the rest from the launch intent; a missing extra reads
        // as 0 or false.
        stuId = AppSettings.getInstance().getStuId();
        classSchId = getIntent().getLongExtra("classSchId", 0);
        courseDetailLevel = getIntent().getIntExtra("courseDetailLevel", 0);

        courseType = getIntent().getIntExtra("courseType", 0);
        courseId = getIntent().getLongExtra("courseId", 0);
        isFirstClass = getIntent().getBooleanExtra("isFirstClass", false);
        courseDetailId = getIntent().getLongExtra("courseDetailId", 0);

        // Without a class or student id the work cannot be loaded, so a one-button dialog offers
        // to exit; the loads below still run.
        if (classSchId == 0 || stuId == 0) {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = new ConfirmDialog(this, "获取信息错误，请退出重试", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    errorDialog.dismiss();
                    Intent intent = new Intent();

                    // First-class launches return result 1 and echo the course values back, other
                    // launches return 0, so the caller can tell the two apart.
                    if (isFirstClass) {
                        intent.putExtra("courseType", courseType);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("isFirstClass", isFirstClass);
                        intent.putExtra("courseDetailId", courseDetailId);
                        setResult(1, intent);
                    } else {
                        setResult(0, intent);
                    }
                    finish();
                }

                @Override
                public void onCancel() {
                    errorDialog.dismiss();
                }
            });
            errorDialog.setSingleButtonText("退出");
            if (!isFinishing() && !errorDialog.isShowing()) errorDialog.show();
        }

        // Either load is skipped if a request of the same kind is still running.
        loadWorkDetail();
        loadWorkInfo();

        // These URLs are only read when an entry is tapped or a restart save succeeds.
        pageBaseUrl = ServerUrls.getSphPracticeUrl();
        startUrl = ServerUrls.getSphSpeakUrl();
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Hardware volume keys then adjust the media stream instead of the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.sph_work_layout);

        containerLayout = findViewById(R.id.HWRelativeLayout_phonics_first);
        // Must follow setContentView and the container lookup, because it reads and rewrites the
        // container's layout params.
        adjustLayoutSize();
        returnButton = findViewById(R.id.ImageView_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Leaving through this button or back reports RESULT_OK, unlike the error dialog,
                // which reports 0 or 1.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        speakLayout = findViewById(R.id.RelativeLayout_speak);
        doLayout = findViewById(R.id.RelativeLayout_do);
        doText = findViewById(R.id.TextView_do);
        speakText = findViewById(R.id.TextView_speak);

        speakLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps in quick succession are dropped so only one dialog or screen opens.
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("c2_app_SPHHomework_HomePage_Speak", "");
                // Set before the dialog so that a restart posts type 1 and the save callback opens
                // the speak page.
                type = 1;

                if (continueDialog != null && !continueDialog.isShowing())
                    continueDialog.dismiss();
                continueDialog = new ConfirmDialog(SPHWorkActivity.this, "是否继续上次保存的进度？", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        trackEvent("c2_app_SPHHomework_HomePage_ContinuePop_Continue", "1");
                        continueDialog.dismiss();
                        // Speak has a single start URL with no page index, so continuing and
                        // starting fresh open the same address; debug builds add debug=true.
                        if (AppSettings.getInstance().isDebug()) {
                            currentUrl = startUrl + "?debug=true";
                        } else {
                            currentUrl = startUrl;
                        }
                        Intent intent = new Intent(SPHWorkActivity.this, SPHWorkTwoActivity.class);
                        intent.putExtra("firstUrl", currentUrl);
                        intent.putExtra("type", type);
                        intent.putExtra("classSchId", classSchId);
                        intent.putExtra("courseDetailLevel", courseDetailLevel);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        trackEvent("c2_app_SPHHomework_HomePage_ContinuePop_Restart", "1");
                        continueDialog.dismiss();
                        // Restart resets saved progress to index 0. The speak page is opened only
                        // from saveProgress's success callback, so a failed save opens nothing.
                        saveProgress(0, 0);
                    }
                });
                continueDialog.setButtonTexts("继续", "重做");
                continueDialog.setShowCancel(true);
                // A saved index above zero means earlier progress exists; with no detail loaded
                // yet or index 0, the page opens straight away.
                if (speakDetail != null && speakDetail.index > 0) {
                    if (!SPHWorkActivity.this.isFinishing() && !continueDialog.isShowing())
                        continueDialog.show();
                } else {
                    if (AppSettings.getInstance().isDebug()) {
                        currentUrl = startUrl + "?debug=true";
                    } else {
                        currentUrl = startUrl;
                    }
                    Intent intent = new Intent(SPHWorkActivity.this, SPHWorkTwoActivity.class);
                    intent.putExtra("firstUrl", currentUrl);
                    intent.putExtra("type", type);
                    intent.putExtra("classSchId", classSchId);
                    intent.putExtra("courseDetailLevel", courseDetailLevel);
                    startActivity(intent);
                }

            }
        });
        doLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("c2_app_SPHHomework_HomePage_Practice", "");
                // Practice uses type 2 both for saving and for choosing which page the save
                // callback opens.
                type = 2;

                // Until loadWorkInfo has filled courseDetailNo the practice URL cannot be built,
                // so the tap ends here.
                if (TextUtils.isEmpty(courseDetailNo)) {
                    return;
                }

                if (continueDialog != null && !continueDialog.isShowing())
                    continueDialog.dismiss();
                continueDialog = new ConfirmDialog(SPHWorkActivity.this, "是否继续上次保存的进度？", new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        trackEvent("c2_app_SPHHomework_HomePage_ContinuePop_Continue", "2");
                        continueDialog.dismiss();
                        if (AppSettings.getInstance().isDebug()) {
                            // Pages are numbered from 1 and the saved index from 0, so a saved
                            // index of 3 opens /page4?hid=<courseDetailNo>.
                            currentUrl = pageBaseUrl + "/page" + (practiceDetail.index + 1) + "?hid=" + courseDetailNo + "&debug=true";
                        } else {
                            currentUrl = pageBaseUrl + "/page" + (practiceDetail.index + 1) + "?hid=" + courseDetailNo;
                        }
                        Intent intent = new Intent(SPHWorkActivity.this, SPHWorkTwoActivity.class);
                        intent.putExtra("firstUrl", currentUrl);
                        intent.putExtra("type", type);
                        intent.putExtra("classSchId", classSchId);
                        intent.putExtra("courseDetailLevel", courseDetailLevel);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        trackEvent("c2_app_SPHHomework_HomePage_ContinuePop_Restart", "2");
                        continueDialog.dismiss();
                        // On success, the save callback opens practice page1.
                        saveProgress(0, 0);
                    }
                });
                continueDialog.setButtonTexts("继续", "重做");
                continueDialog.setShowCancel(true);
                if (practiceDetail != null && practiceDetail.index > 0) {
                    if (!SPHWorkActivity.this.isFinishing() && !continueDialog.isShowing())
                        continueDialog.show();
                } else {
                    if (AppSettings.getInstance().isDebug()) {
                        // A fresh practice start opens page1.
                        currentUrl = pageBaseUrl + "/page1?hid=" + courseDetailNo + "&debug=true";
                    } else {
                        currentUrl = pageBaseUrl + "/page1?hid=" + courseDetailNo;
                    }
                    Intent intent = new Intent(SPHWorkActivity.this, SPHWorkTwoActivity.class);
                    intent.putExtra("firstUrl", currentUrl);
                    intent.putExtra("type", type);
                    intent.putExtra("classSchId", classSchId);
                    intent.putExtra("courseDetailLevel", courseDetailLevel);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fits the largest 16:9 box on the screen. A 2340x1080 screen has a ratio of about 2.17, which
     * is at or above 16/9 (1.7777778), so the box is 1080 high and 1080/9*16 = 1920 wide. A
     * 1024x768 screen (ratio about 1.33) gets a box 1024 wide and 1024/16*9 = 576 high.
     */
    public void adjustLayoutSize() {
        //根据屏幕的宽高比，决定页面元素的大小
        screenRatio = AppUtils.getScreenWidth(this) / AppUtils.getScreenHeight(this);
        containerParams = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
        if (screenRatio >= 1.7777778f) {
            //宽于16:9的屏, 高度对准, 宽度按16:9计算
            containerParams.height = (int) AppUtils.getScreenHeight(this);
            containerParams.width = (int) ((AppUtils.getScreenHeight(this) / 9) * 16);

            AppUtils.getScreenHeight(this);
            AppUtils.getScreenHeight(this);
        } else {
            //窄于16:9的屏, 宽度对准, 高度按16:9计算
            containerParams.width = (int) AppUtils.getScreenWidth(this);
            containerParams.height = (int) ((AppUtils.getScreenWidth(this) / 16) * 9);

            AppUtils.getScreenWidth(this);
            AppUtils.getScreenWidth(this);
        }
        // The params must be set back for the new size to take effect.
        containerLayout.setLayoutParams(containerParams);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetches scores, saved indexes and courseDetailNo on each return to this screen, such
        // as after the second screen closes.
        loadWorkDetail();
        loadWorkInfo();
        // Hides the status and navigation bars again, since they may have been shown while the
        // screen was away.
        mImmersionBar
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }

    /**
     * 获取SPH作业信息
     */
    public void loadWorkInfo() {

        if (isInfoIdle) {
            isInfoIdle = false;
            // If building or subscribing throws, the catch resets the flag so later calls are not
            // locked out.
            try {
                RetrofitManager.getInstance().getService(StudentApi.class)
                        .getPhonicsWorkInfo(classSchId)
                        .compose(RxSchedulers.observableSchedulers())
                        .subscribe(new ApiObserver<PhonicsWorkInfoBean>() {
                            @Override
                            protected void onSuccess(PhonicsWorkInfoBean bean) {
                                isInfoIdle = true;

                                courseDetailNo = bean.data.courseDetailNo;

                            }

                            @Override
                            protected void onError(int code, String msg) {
                                isInfoIdle = true;
                            }

                            @Override
                            protected void onFailed(int code, String msg) {
                                isInfoIdle = true;
                                ToastUtils.showDefaultToastSafely(SPHWorkActivity.this, msg);
                            }
                        });
            } catch (Exception e) {
                isInfoIdle = true;
                e.printStackTrace();
            }
        }

    }

    /**
     * 获取SPH作业详情
     */
    public void loadWorkDetail() {
        if (isDetailIdle) {
            isDetailIdle = false;
            try {
                Map<String, Object> params = new HashMap();
                params.put("classSchId", classSchId);
                RetrofitManager.getInstance()
                        .getService(StudentApi.class)
                        .getWorkDetail(params)
                        .compose(RxSchedulers.observableSchedulers())
                        .subscribe(new ApiObserver<PhonicsWorkDetailBean>() {
                            @Override
                            protected void onSuccess(PhonicsWorkDetailBean bean) {
                                isDetailIdle = true;
                                workDetail = bean;
                                // A null body or data list leaves the earlier entries and labels
                                // unchanged.
                                if (workDetail != null && workDetail.data != null) {
                                    for (int i = 0; i < workDetail.data.size(); i++) {
                                        // Type 1 feeds the speak entry and type 2 the practice
                                        // entry; other types are ignored. The score is cast to
                                        // int, so 3.8 shows as 3/5.
                                        switch (workDetail.data.get(i).type) {
                                            case 1:
                                                speakDetail = workDetail.data.get(i);

                                                speakText.setText((int) workDetail.data.get(i).score + "/5");
                                                break;
                                            case 2:
                                                practiceDetail = workDetail.data.get(i);
                                                doText.setText((int) workDetail.data.get(i).score + "/5");
                                                break;
                                        }
                                    }
                                }
                            }

                            @Override
                            protected void onError(int code, String msg) {
                                isDetailIdle = true;
                            }

                            @Override
                            protected void onFailed(int code, String msg) {
                                isDetailIdle = true;
                                ToastUtils.showDefaultToastSafely(SPHWorkActivity.this, msg);
                            }
                        });
            } catch (Exception e) {
                isDetailIdle = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存作业进度
     */
    public void saveProgress(int index, int isRight) {
        if (isSaving) {
            isSaving = false;
            try {
                JSONObject params = new JSONObject();
                params.put("classSchId", classSchId);
                params.put("index", index);
                params.put("isRight", isRight);
                params.put("device", "Android");
                params.put("type", type);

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
                                ToastUtils.showDefaultToastSafely(SPHWorkActivity.this, msg);
                            }

                            @Override
                            protected void onSuccess(BaseBean bean) {
                                isSaving = true;
                                // On success it opens the start of the part named by type: the
                                // speak URL for 1, practice page1 for 2, and nothing for other
                                // values.
                                if (type == 1) {
                                    if (AppSettings.getInstance().isDebug()) {
                                        currentUrl = startUrl + "?debug=true";
                                    } else {
                                        currentUrl = startUrl;
                                    }
                                    Intent intent = new Intent(SPHWorkActivity.this, SPHWorkTwoActivity.class);
                                    intent.putExtra("firstUrl", currentUrl);
                                    intent.putExtra("type", type);
                                    intent.putExtra("classSchId", classSchId);
                                    intent.putExtra("courseDetailLevel", courseDetailLevel);
                                    startActivity(intent);
                                } else if (type == 2) {
                                    if (AppSettings.getInstance().isDebug()) {
                                        currentUrl = pageBaseUrl + "/page1?hid=" + courseDetailNo + "&debug=true";
                                    } else {
                                        currentUrl = pageBaseUrl + "/page1?hid=" + courseDetailNo;
                                    }
                                    Intent intent = new Intent(SPHWorkActivity.this, SPHWorkTwoActivity.class);
                                    intent.putExtra("firstUrl", currentUrl);
                                    intent.putExtra("type", type);
                                    intent.putExtra("classSchId", classSchId);
                                    intent.putExtra("courseDetailLevel", courseDetailLevel);
                                    startActivity(intent);
                                }
                            }
                        });
            } catch (Exception e) {
                isSaving = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * 事件统计
     */
    private void trackEvent(String eventName, String extra) {
        if (DeviceUtils.isPhone()) {
            Map<String, String> map = new HashMap<>();
            map.put("stuId", AppSettings.getInstance().getStuId() + "");
            map.put("classSchId", classSchId + "");
            map.put("Level", courseDetailLevel + "");
            if (!TextUtils.isEmpty(extra)) {
                map.put("type", extra);
            }
            MobclickAgent.onEvent(this, eventName, map);
        }
    }
}
