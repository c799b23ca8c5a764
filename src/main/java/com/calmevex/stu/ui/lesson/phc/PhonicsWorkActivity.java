/*
 * Activity for a phonics homework page with two entries: speak (type 1) and practice (type 2).
 * initData reads the lesson ids from the launching intent and starts two requests. One fills in
 * each type's saved progress and score. The other fetches the courseDetailNo that practice URLs
 * need. onResume repeats both requests so scores refresh when the user comes back. Tapping an
 * entry either resumes saved progress or resets it through submitAnswer(0, 0), then opens
 * PhonicsWorkTwoActivity with a URL built from a server base, the debug flag and the progress.
 * Three boolean flags allow at most one request of each kind in flight.
 */
package com.calmevex.stu.ui.lesson.phc;

import android.app.Activity;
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

public class PhonicsWorkActivity extends BaseActivity {
    private RelativeLayout rootLayout;
    private ImageView returnButton;
    private float screenRatio;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * classSchId comes from the intent and userId from AppSettings; a zero in either makes
     * initData show the exit dialog.
     */
    public long classSchId, userId;
    public ConfirmDialog errorDialog;
    public ConfirmDialog continueDialog;
    private TextView doScoreText, speakScoreText;
    private RelativeLayout speakLayout, doLayout;

    private PhonicsWorkDetailBean detailBean;
    /**
     * Hold the list items with type 1 and type 2 from the detail response. They stay null until
     * that response arrives, and while null a tap starts from the first page instead of offering
     * to resume.
     */
    private PhonicsWorkDetailBean.PhonicsWorkDetail speakDetail, practiceDetail;
    /**
     * 1 means speak and 2 means practice. It is set on each tap and read later by submitAnswer and
     * its success callback, so it must be set before submitAnswer runs.
     */
    private int homeworkType;
    private long courseId, courseDetailId;
    private int courseType;
    private boolean isFirstClass;

    public int courseDetailLevel;
    /**
     * homeUrl and practiceUrl are the server bases set in initData. firstUrl is rebuilt before
     * every launch of PhonicsWorkTwoActivity.
     */
    public String homeUrl, practiceUrl,
            firstUrl;
    /**
     * true means no request of that kind is pending. Each flag is cleared when its request starts
     * and restored in every callback and in the catch block, so a call made while one is pending
     * is dropped, not queued.
     */
    private boolean submitting = true, detailRequestReady = true, infoRequestReady = true;
    /**
     * Stays empty until requestWorkInfo succeeds; the practice entry ignores taps while it is
     * empty.
     */
    private String courseDetailNo = "";

    public PhonicsWorkActivity() {
        String tag = "PhonicsWorkActivity " + this + " :";
    }


    @Override
    protected void initData() {
        super.initData();
        userId = AppSettings.getInstance().getStuId();

        // Missing extras fall back to 0 or false.
        classSchId = getIntent().getLongExtra("classSchId", 0);
        courseDetailLevel = getIntent().getIntExtra("courseDetailLevel", 0);
        courseType = getIntent().getIntExtra("courseType", 0);
        courseId = getIntent().getLongExtra("courseId", 0);
        isFirstClass = getIntent().getBooleanExtra("isFirstClass", false);
        courseDetailId = getIntent().getLongExtra("courseDetailId", 0);
        // The dialog only offers to leave. Execution continues below, so both requests still run
        // with the ids as read.
        if (classSchId == 0 || userId == 0) {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = new ConfirmDialog(this, "获取信息错误，请退出重试", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    errorDialog.dismiss();
                    Intent i = new Intent();
                    // On a first class, the result carries the course ids back with
                    // RESULT_FIRST_USER. Otherwise it is RESULT_CANCELED with an empty intent.
                    if (isFirstClass) {
                        i.putExtra("courseType", courseType);
                        i.putExtra("courseId", courseId);
                        i.putExtra("isFirstClass", isFirstClass);
                        i.putExtra("courseDetailId", courseDetailId);
                        setResult(Activity.RESULT_FIRST_USER, i);
                    } else {
                        setResult(Activity.RESULT_CANCELED, i);
                    }
                    finish();
                }

                @Override
                public void onCancel() {
                    errorDialog.dismiss();
                }
            });
            errorDialog.setTitle("退出");
            // Shows the dialog only while the activity is not finishing and the dialog is not
            // already visible.
            if (!isFinishing() && !errorDialog.isShowing()) {
                errorDialog.show();
            }
        }

        // These two calls and the ones in onResume share the ready flags, so whichever call comes
        // second is skipped while the first is still pending.
        requestWorkDetail();
        requestWorkInfo();

        practiceUrl = ServerUrls.getPracticeUrl();
        homeUrl = ServerUrls.getSpeakUrl();

    }


    @Override
    protected void initUI() {
        super.initUI();
        // Lets the hardware volume keys control the music stream during this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.phonics_work_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.HWRelativeLayout_phonics_first);
        // Needs rootLayout, which is looked up just above.
        adjustLayout();
        returnButton = (ImageView) findViewById(R.id.ImageView_return);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The back arrow and the back key both finish with RESULT_OK and an empty intent.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        speakLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_speak);
        doLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_do);
        doScoreText = (TextView) findViewById(R.id.TextView_do);
        speakScoreText = (TextView) findViewById(R.id.TextView_speak);
        speakLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so one tap cannot launch the next screen twice.
                if (AppUtils.isFastClick()) {
                    return;
                }


                trackEvent("c2_app_PhonicsHomework_HomePage_Speak", "");

                // Set before the dialog is built, because its reset path calls submitAnswer, which
                // sends homeworkType and reads it on success.
                homeworkType = 1;
                if (continueDialog != null && !continueDialog.isShowing()) {
                    continueDialog.dismiss();
                }
                continueDialog = new ConfirmDialog(PhonicsWorkActivity.this, "是否继续上次保存的进度？", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                        trackEvent("c2_app_PhonicsHomework_HomePage_ContinuePop_Continue", "1");

                        continueDialog.dismiss();
                        if (AppSettings.getInstance().isDebug()) {
                            firstUrl = homeUrl + "?debug=true";
                        } else {
                            firstUrl = homeUrl;
                        }
                        Intent i = new Intent(PhonicsWorkActivity.this, PhonicsWorkTwoActivity.class);
                        i.putExtra("firstUrl", firstUrl);
                        i.putExtra("type", homeworkType);
                        i.putExtra("classSchId",classSchId);
                        i.putExtra("courseDetailLevel",courseDetailLevel);
                        startActivity(i);
                    }

                    @Override
                    public void onCancel() {
                        trackEvent("c2_app_PhonicsHomework_HomePage_ContinuePop_Restart", "1");

                        continueDialog.dismiss();
                        // Resets saved progress by saving index 0. Only a successful save opens
                        // the speak page; on error nothing opens.
                        submitAnswer(0, 0);
                    }
                });
                continueDialog.setButtonTexts("继续", "重做");
                continueDialog.setCancelable(Boolean.valueOf(true));
                // Offers to resume only when a saved index above 0 exists. Otherwise the speak
                // page opens at once. Both paths use the same speak URL, because it carries no
                // page number.
                if (speakDetail != null && speakDetail.index > 0) {
                    if (!isFinishing() && !continueDialog.isShowing())
                        continueDialog.show();
                } else {
                    if (AppSettings.getInstance().isDebug()) {
                        firstUrl = homeUrl + "?debug=true";
                    } else {
                        firstUrl = homeUrl;
                    }
                    Intent i = new Intent(PhonicsWorkActivity.this, PhonicsWorkTwoActivity.class);
                    i.putExtra("firstUrl", firstUrl);
                    i.putExtra("type", homeworkType);
                    i.putExtra("classSchId",classSchId);
                    i.putExtra("courseDetailLevel",courseDetailLevel);
                    startActivity(i);
                }

            }
        });
        doLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isFastClick()) {
                    return;
                }


                trackEvent("c2_app_PhonicsHomework_HomePage_Practice", "");

                homeworkType = 2;
                // Practice URLs need courseDetailNo, so the tap does nothing until requestWorkInfo
                // has delivered it.
                if (TextUtils.isEmpty(courseDetailNo)) {
                    return;
                }
                if (continueDialog != null && !continueDialog.isShowing()) {
                    continueDialog.dismiss();
                }
                continueDialog = new ConfirmDialog(PhonicsWorkActivity.this, "是否继续上次保存的进度？", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                        trackEvent("c2_app_PhonicsHomework_HomePage_ContinuePop_Continue", "2");

                        continueDialog.dismiss();
                        if (AppSettings.getInstance().isDebug()) {
                            // practiceDetail is non-null here, because this dialog is shown only
                            // when its index is above 0. A saved index of 2 resumes at
                            // "/page3?hid=" plus courseDetailNo.
                            firstUrl = practiceUrl + "/page" + (practiceDetail.index + 1) + "?hid=" + courseDetailNo + "&debug=true";
                        } else {
                            firstUrl = practiceUrl + "/page" + (practiceDetail.index + 1) + "?hid=" + courseDetailNo;
                        }
                        Intent i = new Intent(PhonicsWorkActivity.this, PhonicsWorkTwoActivity.class);
                        i.putExtra("firstUrl", firstUrl);
                        i.putExtra("type", homeworkType);
                        i.putExtra("classSchId",classSchId);
                        i.putExtra("courseDetailLevel",courseDetailLevel);
                        startActivity(i);
                    }

                    @Override
                    public void onCancel() {
                        trackEvent("c2_app_PhonicsHomework_HomePage_ContinuePop_Restart", "2");

                        continueDialog.dismiss();
                        // Same reset as for speak. After a successful save, submitAnswer opens
                        // practice at /page1.
                        submitAnswer(0, 0);
                    }
                });
                continueDialog.setButtonTexts("继续", "重做");
                continueDialog.setCancelable(Boolean.valueOf(true));
                if (practiceDetail != null && practiceDetail.index > 0) {
                    if (!isFinishing() && !continueDialog.isShowing())
                        continueDialog.show();
                } else {
                    if (AppSettings.getInstance().isDebug()) {
                        firstUrl = practiceUrl + "/page1?hid=" + courseDetailNo + "&debug=true";
                    } else {
                        firstUrl = practiceUrl + "/page1?hid=" + courseDetailNo;
                    }
                    Intent i = new Intent(PhonicsWorkActivity.this, PhonicsWorkTwoActivity.class);
                    i.putExtra("firstUrl", firstUrl);
                    i.putExtra("type", homeworkType);
                    i.putExtra("classSchId",classSchId);
                    i.putExtra("courseDetailLevel",courseDetailLevel);
                    startActivity(i);
                }
            }
        });

    }

    /**
     * Sizes the root layout to the largest 16:9 area that fits the screen. For example, a
     * 2340x1080 screen (ratio above 16/9) gets height 1080 and width 1080/9*16 = 1920. A 1280x800
     * screen gets width 1280 and height 1280/16*9 = 720.
     */
    public void adjustLayout() {
        screenRatio = AppUtils.getScreenWidth(this) / AppUtils.getScreenHeight(this);
        layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // Keep a 16:9 area that fits inside the screen
        if (screenRatio >= (16f / 9f)) {
            layoutParams.height = (int) AppUtils.getScreenHeight(this);
            layoutParams.width = (int) (AppUtils.getScreenHeight(this) / 9 * 16);
            AppUtils.getScreenHeight(this);
            AppUtils.getScreenHeight(this);
        } else {
            layoutParams.width = (int) AppUtils.getScreenWidth(this);
            layoutParams.height = (int) (AppUtils.getScreenWidth(this) / 16 * 9);
            AppUtils.getScreenWidth(this);
            AppUtils.getScreenWidth(this);
        }
        rootLayout.setLayoutParams(layoutParams);
    }

    /**
     * Returns RESULT_OK, the same as the on-screen back arrow.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reloads scores and progress each time the screen comes back, for example after
     * PhonicsWorkTwoActivity closes, and hides the system bars again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        requestWorkDetail();
        requestWorkInfo();

        mImmersionBar.hideBar(BarHide.FLAG_HIDE_BAR).init();

    }

    /**
     * Fetches courseDetailNo for classSchId. On a network error the flag is reset silently. On a
     * failure the server message is shown as a toast. Either way a later call can retry.
     */
    public void requestWorkInfo() {
        if (infoRequestReady) {
            infoRequestReady = false;
            try {
                RetrofitManager.getInstance().getService(StudentApi.class).getPhonicsWorkInfo(classSchId)
                        .compose(RxSchedulers.observableSchedulers()).subscribe(new ApiObserver<PhonicsWorkInfoBean>() {
                    @Override
                    protected void onSuccess(PhonicsWorkInfoBean result) {
                        infoRequestReady = true;
                        // Assumes result.data is present; this value unlocks the practice entry.
                        courseDetailNo = result.data.courseDetailNo;
                    }

                    @Override
                    protected void onError(int httpStatus, String errMsg) {
                        infoRequestReady = true;
                    }

                    @Override
                    protected void onFailed(int errorCode, String msg) {
                        infoRequestReady = true;
                        ToastUtils.showDefaultToastSafely(PhonicsWorkActivity.this, msg);
                    }
                });

            } catch (Exception e) {
                infoRequestReady = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts classSchId and walks the returned list. Items of type 1 and type 2 become speakDetail
     * and practiceDetail, and their scores appear as whole numbers out of 5. A score of 3.6 shows
     * as "3/5", because the cast truncates. Other types are ignored, and if a type appears twice
     * the later item wins.
     */
    public void requestWorkDetail() {
        if (detailRequestReady) {
            detailRequestReady = false;
            try {

                Map<String, Object> submitMap = new HashMap<>();
                // The id is sent as a map body, unlike requestWorkInfo, which passes it directly.
                submitMap.put("classSchId", classSchId);

                RetrofitManager.getInstance().getService(StudentApi.class).getWorkDetail(submitMap)
                        .compose(RxSchedulers.observableSchedulers()).subscribe(new ApiObserver<PhonicsWorkDetailBean>() {
                    @Override
                    protected void onSuccess(PhonicsWorkDetailBean result) {
                        detailRequestReady = true;
                        detailBean = result;
                        if (detailBean != null && detailBean.data != null) {
                            for (int i = 0; i < detailBean.data.size(); i++) {
                                switch (detailBean.data.get(i).type) {
                                    case 1:
                                        speakDetail = detailBean.data.get(i);
                                        speakScoreText.setText(((int) detailBean.data.get(i).score) + "/5");
                                        break;
                                    case 2:
                                        practiceDetail = detailBean.data.get(i);
                                        doScoreText.setText(((int) detailBean.data.get(i).score) + "/5");
                                        break;
                                }
                            }
                        }
                    }

                    @Override
                    protected void onError(int httpStatus, String errMsg) {
                        detailRequestReady = true;
                    }

                    @Override
                    protected void onFailed(int errorCode, String msg) {
                        detailRequestReady = true;
                        ToastUtils.showDefaultToastSafely(PhonicsWorkActivity.this, msg);
                    }
                });

            } catch (Exception e) {

                detailRequestReady = true;
                e.printStackTrace();
            }
        }

    }

    /**
     * Saves progress for the current homeworkType as JSON: starNum goes in "index" and score in
     * "isRight". In this class it is only called with (0, 0), from the reset buttons. On success
     * it opens the chosen type at its start. Calls made while a save is pending are dropped.
     */
    public void submitAnswer(int starNum, int score) {
        if (submitting) {
            submitting = false;
            try {

                JSONObject submitMap = new JSONObject();
                submitMap.put("classSchId", classSchId);
                submitMap.put("index", starNum);
                submitMap.put("isRight", score);
                submitMap.put("device", "Android");
                submitMap.put("type", homeworkType);

                // toJsonBody turns the JSONObject into the request body for saveWorkDetail.
                RetrofitManager.getInstance().getService(StudentApi.class).saveWorkDetail(RetrofitManager.toJsonBody(submitMap))
                        .compose(RxSchedulers.observableSchedulers()).subscribe(new ApiObserver<BaseBean>() {
                    @Override
                    protected void onSuccess(BaseBean result) {
                        submitting = true;
                        // Speak restarts at the base speak URL. Practice restarts at /page1, which
                        // needs courseDetailNo; the practice tap already required it to be
                        // non-empty.
                        if (homeworkType == 1) {
                            if (AppSettings.getInstance().isDebug()) {
                                firstUrl = homeUrl + "?debug=true";
                            } else {
                                firstUrl = homeUrl;
                            }
                            Intent i = new Intent(PhonicsWorkActivity.this, PhonicsWorkTwoActivity.class);
                            i.putExtra("firstUrl", firstUrl);
                            i.putExtra("type", homeworkType);
                            i.putExtra("classSchId",classSchId);
                            i.putExtra("courseDetailLevel",courseDetailLevel);
                            startActivity(i);
                        }
                        else if (homeworkType == 2) {
                            if (AppSettings.getInstance().isDebug()) {
                                firstUrl = practiceUrl + "/page1?hid=" + courseDetailNo + "&debug=true";
                            } else {
                                firstUrl = practiceUrl + "/page1?hid=" + courseDetailNo;
                            }
                            Intent i = new Intent(PhonicsWorkActivity.this, PhonicsWorkTwoActivity.class);
                            i.putExtra("firstUrl", firstUrl);
                            i.putExtra("type", homeworkType);
                            i.putExtra("courseDetailLevel",courseDetailLevel);
                            i.putExtra("classSchId",classSchId);
                            startActivity(i);
                        }
                    }

                    @Override
                    protected void onError(int httpStatus, String errMsg) {
                        // Only the flag is reset. No page opens and no message is shown.
                        submitting = true;
                    }

                    @Override
                    protected void onFailed(int errorCode, String msg) {
                        submitting = true;
                        ToastUtils.showDefaultToastSafely(PhonicsWorkActivity.this, msg);
                    }
                });

            } catch (Exception e) {

                submitting = true;
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends an analytics event through MobclickAgent, only on phone devices. The event carries
     * stuId, classSchId and Level, plus "type" when value is non-empty. For example, continuing
     * practice sends type "2", while the plain entry taps pass "" and omit it.
     */
    private void trackEvent(String key, String value) {
        if (DeviceUtils.isPhone()) {
            Map<String, String> map = new HashMap<>();
            map.put("stuId", "" + AppSettings.getInstance().getStuId());
            map.put("classSchId", "" + classSchId);
            map.put("Level", "" + courseDetailLevel);
            if (!TextUtils.isEmpty(value)) {
                map.put("type", value);
            }
            MobclickAgent.onEvent(this, key, map);
        }
    }

}
