/*
 * Plays a lesson preview video full screen in a PreviewView. initUI sets orientation and the
 * player listener, then initData reads the launching Intent and requests subtitles, which in turn
 * hands the URL to the player. Network callbacks from the base activity pause playback and ask for
 * confirmation when TypeMobile fires, and onResume only auto-plays under net type 0 once that
 * dialog was confirmed. When playback ends, completion is reported either as a section finish
 * (course types 5 and 6) or as a prepare-detail end, each guarded by flags against repeat
 * requests. On destroy the playback position and accumulated foreground time are posted to the
 * server.
 */
package com.calmevex.stu.ui.lesson.preview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;

import com.gyf.immersionbar.BarHide;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.bean.EndResultBean;
import com.calmevex.stu.bean.GetSubtitleBean;
import com.calmevex.stu.data.models.SaveVideoAward;
import com.calmevex.stu.data.requestparam.FinishSectionParam;
import com.calmevex.stu.data.subscriber.SingleSubscriber;
import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPad;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.preview.subtitle.SubtitleLoader;
import com.calmevex.stu.ui.lesson.preview.subtitle.SubtitleParser;
import com.calmevex.stu.ui.lesson.presections.transition.PreSectionTransitionActivity;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.LineUrlSwitcher;
import com.calmevex.stu.util.NetworkDiagnoser;
import com.calmevex.stu.util.ToastUtils;

import app.core.common.log.Logger;
import app.config.AppSettings;
import app.analytics.TrackEventBuilder;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.ResultDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewActivity extends BaseActivity {
    /**
     * Video address after LineUrlSwitcher has rewritten it in initData; passed to every loadVideo
     * call.
     */
    public String url;
    private PreviewView playerView;
    public long roomId;

    // 是否不要提交播放结束
    public boolean onlyPlayVideo;
    /**
     * Starts true and is cleared in initData when the IsEnd extra is present and non-empty; passed
     * to the player as its last loadVideo argument.
     */
    public boolean notEnded = true;
    public long courseDetailId;
    public long stuId;

    public String courseDetailCnName;
    public int level = 0;
    public int courseType = 0;
    public int tagType = 0;
    public long courseId = 0;
    public long unitId = 0;

    /**
     * Together with fromAccSectionVideo, selects which page name trackExit reports; when neither
     * is set, no exit event is sent.
     */
    public boolean fromACC = false;
    public boolean fromAccSectionVideo = false;

    /**
     * Sent, narrowed to int, as the section to finish for course types 5 and 6.
     */
    private long sectionId = 0;
    private ResultDialog awardDialog;

    private ConfirmDialog trafficDialog;
    //网络通知播放提示是否直接播放
    private boolean mobileDataAllowed;
    /**
     * Set only by the dialog's Continue button; lets onResume start playback while getNetType()
     * returns 0.
     */
    private boolean trafficConfirmed = false;
    private String enSubTitle;
    private String cnSubTitle;
    private boolean hasNextLesson;
    /**
     * Stays -1 unless hasNextLesson is true, in which case it is read from the same courseDetailId
     * extra as courseDetailId.
     */
    private long nextLessonDetailId = -1;

    /**
     * Reports a back click with the given position value (0 from the back button, 1 from
     * onComplete) and the player's duration in seconds; unitId is narrowed to int for the event
     * id.
     */
    private void trackExit(int percentage) {
        if (fromACC) {
            TrackEventBuilder builder = TrackEventBuilder.obtain();
            builder.setType(1);
            builder.setPageName("ACC单元视频");
            builder.setClickName("返回");
            builder.setId((int) unitId);
            builder.setPosition(percentage);
            builder.setLength(playerView.durationSeconds);
            builder.setProject("客户端 3.9.0");
            builder.report();
        } else if (fromAccSectionVideo) {
            TrackEventBuilder builder = TrackEventBuilder.obtain();
            builder.setType(1);
            builder.setPageName("ACC预习视频");
            builder.setClickName("返回");
            builder.setCourseDetailId(courseDetailId);
            builder.setId((int) unitId);
            builder.setPosition(percentage);
            builder.setLength(playerView.durationSeconds);
            builder.setProject("客户端 3.9.0");
            builder.report();
        }
    }

    /**
     * Dismisses any dialog still showing before replacing the field, so at most one traffic prompt
     * is on screen and the listener's trafficDialog reference points at the visible one.
     */
    private void showTrafficDialog() {
        if (!this.isFinishing()) {
            if (trafficDialog != null && trafficDialog.isShowing()) {
                trafficDialog.dismiss();
            }
        }
        trafficDialog = new ConfirmDialog(this, true, "你正在使用数据流量，可能会产生流量费用，是否继续？", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Fetching subtitles is what eventually calls loadVideo, so the video only starts
                // after the user accepts mobile data.
                loadSubtitle(courseDetailId);
                trafficDialog.dismiss();
                mobileDataAllowed = true;
                trafficConfirmed = true;
                mImmersionBar.hideBar(BarHide.FLAG_HIDE_BAR).init();
            }

            @Override
            public void onCancel() {
                // Cancel opens system settings but still sets mobileDataAllowed, so TypeMobile
                // will not prompt again; trafficConfirmed stays false, so onResume will not
                // auto-play under net type 0.
                goAndroidSet(PreviewActivity.this);
                mobileDataAllowed = true;
                trafficDialog.dismiss();
                mImmersionBar.hideBar(BarHide.FLAG_HIDE_BAR).init();
            }
        });
        trafficDialog.setButtonTexts("继续", "设置网络");
        if (!this.isFinishing()) {
            if (trafficDialog != null && !trafficDialog.isShowing()) {
                trafficDialog.show();
            }
        }
    }

    /**
     * Only for ACC unit videos: posts the courseUnitId as played and ignores every outcome;
     * bindToLifecycle ties the request to this activity's lifecycle.
     */
    private void reportUnitPlayed() {
        if (fromACC) {
            JSONObject object = new JSONObject();
            try {
                object.put("courseUnitId", unitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RetrofitManager.getInstance()
                    .getService(StudentApi.class)
                    .saveCourseUnitDetail(RetrofitManager.toJsonBody(object))
                    .compose(RxSchedulers.observableSchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onSuccess(BaseBean result) {

                        }

                        @Override
                        protected void onError(int errorCode, String errorMessage) {

                        }

                        @Override
                        protected void onFailed(int errorCode, String errorMessage) {

                        }
                    });
        }
    }

    /**
     * One-shot guard that is never reset, even after a failed request, so finishSection sends at
     * most one request per activity instance.
     */
    private boolean sectionFinishRequested = false;

    /**
     * Posts the section end and, when the response carries an award count above zero, shows the
     * award dialog with that count; failures show the server message as a toast.
     */
    private void finishSection() {
        if (!sectionFinishRequested) {
            sectionFinishRequested = true;
            FinishSectionParam p = new FinishSectionParam((int) sectionId);
            RetrofitManager.getInstance()
                    .getService(StudentApi.class)
                    .endSectionDetail(p)
                    .compose(RxSchedulers.singleSchedulers())
                    .subscribe(new SingleSubscriber<SaveVideoAward>() {
                        @Override
                        protected void onRequestSuccess(SaveVideoAward object) {
                            int count = object.awardCnt;
                            if (count > 0) {
                                showAwardDialog(count);
                            }
                        }

                        @Override
                        protected void onRequestFailed(int errorCode, String errorMessage) {
                            ToastUtils.showDefaultToastSafely(getApplicationContext(), errorMessage);
                        }
                    });
        }
    }

    /**
     * Pauses on the call-state callbacks; the null check covers callbacks that arrive before
     * initUI has assigned playerView.
     */
    @Override
    public void Call_IDLE() {
        super.Call_IDLE();
        if (playerView != null) {
            playerView.pause();
        }
    }

    @Override
    public void Call_RINGING() {
        super.Call_RINGING();
        if (playerView != null) {
            playerView.pause();
        }
    }

    /**
     * While mobile data has not been allowed, playback pauses and the prompt appears; either way
     * the player is told the network is present (false), whereas TypeNone passes true.
     */
    @Override
    public void TypeMobile() {
        super.TypeMobile();
        //暂停播放 弹出提示是否播放
        if (!mobileDataAllowed) {
            playerView.pause();
            showTrafficDialog();
        }
        playerView.setNetWorkState(false);
    }

    @Override
    public void TypeNone() {
        super.TypeNone();
        ToastUtils.showDefaultToastSafely(this, "网络开小差了，请检查网络设置");
        playerView.setNetWorkState(true);
    }

    @Override
    public void TypeWifi() {
        super.TypeWifi();
        playerView.setNetWorkState(false);
    }

    /**
     * Uses playerView, so it relies on initUI having already run.
     */
    @Override
    protected void initData() {
        super.initData();
        // Capture the page entry time; it is sent later as inPrepareTime when progress is saved in
        // onDestroy.
        startTime = DateUtils.formatNow("yyyy-MM-dd HH:mm:ss");
        url = getIntent().getStringExtra("url");
        url = LineUrlSwitcher.switchLineUrl(url);
        Logger.debug("----> PreviewActivity " + url);
        onlyPlayVideo = getIntent().getBooleanExtra("onlyPlayVideo", false);
        getIntent().getBooleanExtra("accPrepare", false);
        hasNextLesson = getIntent().getBooleanExtra("hasNextLesson", false);
        if (hasNextLesson) {
            nextLessonDetailId = getIntent().getLongExtra("courseDetailId", -1);
        }
        playerView.updateEndButton(onlyPlayVideo, hasNextLesson);

        NetworkDiagnoser diagnoser = new NetworkDiagnoser();
        diagnoser.setHeaderAndDetail("PreviewIjkActivity", url);
        // Posting to a Handler on the current looper defers the diagnosis until after initData
        // returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                diagnoser.runDiagnosis();
            }
        });

        level = getIntent().getIntExtra("level", 0);
        courseType = getIntent().getIntExtra("courseType", 0);
        roomId = getIntent().getLongExtra("RoomId", 0);
        courseDetailId = getIntent().getLongExtra("courseDetailId", 0);
        getIntent().getStringExtra("courseDetailEnName");
        courseDetailCnName = getIntent().getStringExtra("courseDetailCnName");
        tagType = getIntent().getIntExtra("tagType", 0);
        courseId = getIntent().getLongExtra("courseId", 0);
        unitId = getIntent().getLongExtra("unitId", 0);
        fromACC = getIntent().getBooleanExtra("fromACC", false);
        fromAccSectionVideo = getIntent().getBooleanExtra("fromAccSectionVideo", false);
        sectionId = getIntent().getLongExtra("sectionId", 0);
        enSubTitle = getIntent().getStringExtra("enSubTitle");
        cnSubTitle = getIntent().getStringExtra("cnSubTitle");
        boolean showVideoPlayEndBlock = getIntent().getBooleanExtra("showVideoPlayEndBlock", true);
        playerView.setShowPlayEndBlock(showVideoPlayEndBlock);

        stuId = AppSettings.getInstance().getStuId();
        // Any non-empty value, whatever its content, marks the lesson as already ended.
        if (getIntent().getStringExtra("IsEnd") != null && (!"".equals(getIntent().getStringExtra("IsEnd")))) {
            notEnded = false;
        }
        // When the net type is 0, subtitles, and with them the video, are only loaded after the
        // traffic dialog's Continue.
        if (getNetType() != 0) {
            loadSubtitle(courseDetailId);
        }
        playerView.setCourseName(courseDetailCnName);

        reportUnitPlayed();
    }

    /**
     * Orientation is requested before setContentView, and portrait mode for the player is derived
     * from the requested orientation, so a missing Intent leaves the default orientation and
     * non-portrait mode.
     */
    @Override
    protected void initUI() {
        super.initUI();
        if (getIntent() != null) {
            boolean video_portrait = getIntent().getBooleanExtra("video_portrait", false);
            if (video_portrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        setContentView(R.layout.activity_preview_ijk);
        playerView = findViewById(R.id.pcvPlayerView);
        playerView.setPortraitMode(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        playerView.setListener(new PreviewView.PreviewListener() {
            @Override
            public void onBack() {
                trackExit(0);
                finish();
            }

            // With a next lesson, opens the phone or tablet detail screen as course type 6 for
            // nextLessonDetailId before tracking the exit and closing.
            @Override
            public void onComplete() {
                if (hasNextLesson) {
                    Intent intent;
                    if (DeviceUtils.isTablet()) {
                        intent = new Intent(PreviewActivity.this, LessonDetailActivityPad.class);
                    } else {
                        intent = new Intent(PreviewActivity.this, LessonDetailActivityPhone.class);
                    }
                    intent.putExtra("courseType", 6);
                    intent.putExtra("courseDetailId", nextLessonDetailId);
                    startActivity(intent);
                }
                trackExit(1);
                finish();
            }

            // onlyPlayVideo suppresses all completion reporting; course types 5 and 6 finish a
            // section, and every other type submits the prepare-detail end.
            @Override
            public void onPlayEnd() {
                if (!onlyPlayVideo) {
                    if (courseType == 5 || courseType == 6) {
                        finishSection();
                    } else {
                        submitPlayEnd(stuId, roomId);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the subtitle loader and parser state held outside this activity.
        SubtitleLoader.clear();
        SubtitleParser.clear();
        if (playerView != null) {
            // Player times are in milliseconds and are sent as whole seconds, e.g. position 95500
            // ms becomes 95; playedMillis already includes the last onPause, which runs before
            // onDestroy.
            saveVideoProgress(roomId, playerView.getCurrentPosition() / 1000, playerView.getDuration() / 1000, startTime, (int) (playedMillis / 1000));
        }
        if (playerView != null) {
            playerView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adds the time since the last onResume, e.g. resumed at 10000 and paused at 70000 adds
        // 60000 ms of foreground time.
        playedMillis += System.currentTimeMillis() - resumeTime;
        playerView.pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mImmersionBar.hideBar(BarHide.FLAG_HIDE_BAR).init();
        // Starts the next foreground interval that onPause will add to playedMillis.
        resumeTime = System.currentTimeMillis();
        if (getNetType() == 0) {
            if (trafficConfirmed) {
                playerView.play();
            }
        } else {
            playerView.play();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * canSubmitEnd blocks a second request while one is in flight and is restored on every
     * outcome; endSubmitted becomes true only on success, after which submitPlayEnd always returns
     * early.
     */
    private boolean canSubmitEnd = true;
    private boolean endSubmitted = false;

    /**
     * The dialog's own dismiss callback closes it; it is not shown once the activity is finishing.
     */
    public void showAwardDialog(int score) {
        awardDialog = new ResultDialog(this, true, score, new ResultDialog.DialogDismissCallback() {
            @Override
            public void onDismiss() {
                awardDialog.dismiss();
            }
        });
        if (!this.isFinishing()) {
            awardDialog.show();
        }
    }

    private String startTime = "";
    private long playedMillis = 0;
    private long resumeTime = 0;

    /**
     * classSchId receives roomId and duration receives foreground seconds; the request is not
     * bound to the lifecycle, so it can still complete after onDestroy, and only onFailed shows a
     * toast.
     */
    public void saveVideoProgress(long classSchId, int videoPosition, int videoTotal, String inPrepareTime, int duration) {
        try {
            JSONObject object = new JSONObject();
            object.put("stuId", AppSettings.getInstance().getStuId());
            object.put("classSchId", classSchId);
            object.put("videoPosition", videoPosition);
            object.put("videoTotal", videoTotal);
            object.put("inPrepareTime", inPrepareTime);//yyyy-MM-dd HH:mm:ss
            object.put("duration", duration);

            RetrofitManager.getInstance()
                    .getService(StudentApi.class)
                    .savePrepareItem(RetrofitManager.toJsonBody(object))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onSuccess(BaseBean result) {

                        }

                        @Override
                        protected void onError(int errorCode, String errorMessage) {

                        }

                        @Override
                        protected void onFailed(int errorCode, String errorMessage) {
                            ToastUtils.showDefaultToastSafely(PreviewActivity.this, errorMessage);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In-flight guard for loadSubtitle, restored by every callback so a later call can fetch
     * again.
     */
    public boolean canLoadSubtitle = true;

    /**
     * Each callback ends in loadVideo, so the video starts whether or not subtitles arrive; errors
     * and empty responses pass empty subtitle strings.
     */
    public void loadSubtitle(long courseDetailId) {
        if (canLoadSubtitle) {
            canLoadSubtitle = false;
        } else {
            return;
        }
        try {
            RetrofitManager.getInstance()
                    .getService(StudentApi.class)
                    .getSubtitle(courseDetailId)
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<GetSubtitleBean>() {
                        @Override
                        protected void onSuccess(GetSubtitleBean results) {
                            canLoadSubtitle = true;
                            if (results != null && results.data != null) {
                                results.data.cnSubtitle = LineUrlSwitcher.switchLineUrl(results.data.cnSubtitle);
                                results.data.enSubtitle = LineUrlSwitcher.switchLineUrl(results.data.enSubtitle);
                                // Course types 5 and 6 use the subtitle addresses from the Intent
                                // extras; the fetched, line-switched ones are used only for other
                                // course types.
                                if (courseType == 5 || courseType == 6) {
                                    playerView.loadVideo(url, cnSubTitle, enSubTitle, notEnded);
                                } else {
                                    playerView.loadVideo(url, results.data.cnSubtitle, results.data.enSubtitle, notEnded);
                                }
                            } else {
                                playerView.loadVideo(url, "", "", notEnded);
                            }
                        }

                        @Override
                        protected void onError(int errorCode, String errorMessage) {
                            canLoadSubtitle = true;
                            playerView.loadVideo(url, "", "", notEnded);
                        }

                        @Override
                        protected void onFailed(int errorCode, String errorMessage) {
                            canLoadSubtitle = true;
                            playerView.loadVideo(url, "", "", notEnded);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the prepare-detail end with type fixed at 0; classSchId is only included when roomId
     * is positive, e.g. 0 omits the field.
     */
    public void submitPlayEnd(long stuId, Long roomId) {
        int type = 0;
        if (canSubmitEnd && !endSubmitted) {
            canSubmitEnd = false;
        } else {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("stuId", stuId);
            if (roomId > 0)
                object.put("classSchId", roomId);
            object.put("type", type);
            object.put("courseDetailId", courseDetailId);

            RetrofitManager.getInstance()
                    .getService(StudentApi.class)
                    .endPrepareDetail(RetrofitManager.toJsonBody(object))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<EndResultBean>() {
                        @Override
                        protected void onSuccess(EndResultBean results) {
                            canSubmitEnd = true;
                            endSubmitted = true;
                            // On success, opens the transition screen with the forwarded section
                            // list and the award data, then closes this screen after a 1000 ms
                            // delay.
                            Intent intent = new Intent(PreviewActivity.this, PreSectionTransitionActivity.class);
                            intent.putExtra("preSectionList", getIntent().getParcelableArrayListExtra("preSectionList"));
                            intent.putExtra("AwardDiamond", results.data);
                            startActivity(intent);
                            playerView.postDelayed(() -> finish(), 1000);
                        }

                        @Override
                        protected void onError(int errorCode, String errorMessage) {
                            canSubmitEnd = true;
                        }

                        @Override
                        protected void onFailed(int errorCode, String errorMessage) {
                            canSubmitEnd = true;
                            ToastUtils.showDefaultToastSafely(PreviewActivity.this, errorMessage);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
