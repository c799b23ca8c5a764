/*
 * Runs a live class. It reads the class details from the launching intent, sizes the stage to the
 * screen and may play a guide video first; it then hands the session to LiveClassPresenter through
 * startClass. The courseware runs in a WebView whose JavaScript calls reach the presenter through
 * the JsToAndroid bridge. The presenter calls back through the LiveRoomView methods, many of which
 * post to the UI thread and forward to LiveRoomLayout. Toolbar buttons open dialogs for line
 * switching, complaints, muting, refresh, skin, signal and help, and focus mode swaps toolbars
 * behind an SVGA animation. The main exits go through finishClass, which tears down the engine,
 * uploads logs and sets the result the caller reads.
 */
package com.calmevex.stu.ui.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.ClassDetailWrapper;
import com.calmevex.stu.bean.EndClassBean;
import com.calmevex.stu.bean.H5ProgressBarBean;
import com.calmevex.stu.bean.H5StageBean;
import com.calmevex.stu.bean.NewLineConfigBean;
import com.calmevex.stu.bean.WebSocketResultBean;
import com.calmevex.stu.data.ApiResult;
import com.calmevex.stu.data.models.AppShareData;
import com.calmevex.stu.data.subscriber.SingleSubscriber;
import com.calmevex.stu.ui.afterclassshare.common.LessonLauncher;
import com.calmevex.stu.ui.afterclassshare.pad.ShareLessonStudyActivityPad;
import com.calmevex.stu.ui.afterclassshare.phone.ShareLessonStudyActivityPhone;
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage;
import com.calmevex.stu.ui.live.bean.H5EvaluateBean;
import com.calmevex.stu.ui.live.bean.H5MonitorVolume;
import com.calmevex.stu.ui.live.bean.WSGetAward;
import com.calmevex.stu.ui.live.dialog.LineSwitchDialog;
import com.calmevex.stu.ui.live.dialog.SkinSwitchDialog;
import com.calmevex.stu.ui.live.dialog.TeacherChangeDialog;
import com.calmevex.stu.util.ActivityUtils;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.JsonUtils;
import com.calmevex.stu.util.LineUrlSwitcher;
import com.calmevex.stu.util.LiveRoomTransition;
import com.calmevex.stu.util.LogReporter;
import com.calmevex.stu.util.ScreenRecorder;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.util.offline.OfflineH5Handler;
import com.calmevex.stu.video.ExoVideoView;
import com.calmevex.stu.video.PlayerManager;
import com.calmevex.stu.widget.classroomtools.ClassRoomToolsViewPad;
import com.calmevex.stu.widget.classroomtools.ClassRoomToolsViewPhone;

import app.config.AppSettings;
import app.config.ServerUrls;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.analytics.TrackEventBuilder;
import app.share.data.ShareDataLoader;
import app.share.data.ShareDataType;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.CustomDialog;
import app.ui.dialog.TeamStatusDialog;
import app.lesson.cache.LessonPrefetchManager;
import app.core.common.log.Logger;
import app.core.kit.error.ThrowableFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONObject;

public class LiveRoomActivity extends BaseActivity implements LiveRoomView {
    /**
     * The identity hash code in hex keeps log lines from two instances of this screen apart. The
     * same tag is handed to the presenter, so its lines can be matched to this instance.
     */
    public final String logTag = "LiveRoomActivity@" + Integer.toHexString(hashCode());
    private FrameLayout rootLayout;
    private LinearLayout contentLayout;
    private LiveRoomLayout liveRoomLayout;
    private LiveOverView overView;
    private LiveDiamondLayout diamondLayout;

    private ImageView logoView;
    private ClassRoomToolsViewPhone toolsViewPhone;
    private ClassRoomToolsViewPad toolsViewPad;
    private LinearLayout phoneToolsLayout;
    private LiveToolsFocusView focusToolsView;

    private long courseId;
    private long classSchId;
    private boolean isFirstClass;
    /**
     * Replaced in onCreate by the intent's sectionList extra, which may be null. It is forwarded
     * unchanged to the follow-up lesson screens and to the end-result view.
     */
    private ArrayList<SectionPage> sectionPages = new ArrayList<>();
    private int evaluateOnline;
    private long courseDetailId;
    private long classStartTime;
    private long classEndTime;
    private String courseDetailEnName;
    private int courseType;
    /**
     * Starts true and is only ever cleared, in showEndClass. Its value at that point goes to the
     * end-result view and, as the isMVP extra, to the share screen.
     */
    private boolean isMvp = true;
    private int courseDetailWorkTemplate;

    private TeamStatusDialog teamDialog;

    private TeacherChangeDialog loadingDialog;
    private ConfirmDialog quitDialog;
    private ConfirmDialog duplicateRuleDialog;
    private CustomDialog customerServiceDialog;
    private WebView webView;
    private WebSocketResultBean webSocketBean;
    LiveClassPresenter presenter;
    /**
     * True until the first main-frame load error has been reported. onReceivedError clears it, so
     * the 20003 report is sent at most once per activity, while the per-error type 4 report is
     * sent every time.
     */
    private boolean mainFrameErrorReported = true;
    private ConfirmDialog reconnectDialog;
    /**
     * Line choices from the server config or the stored or built-in fallback. loadLineConfig and
     * loadLineConfigFallback fill it, and showLineDialog hands it to the picker.
     */
    private ArrayList<NewLineConfigBean.replacement> replacements;
    private LineSwitchDialog lineDialog;
    private ConfirmDialog muteStudentDialog;
    private ConfirmDialog exitDialog;
    private ConfirmDialog netDialog;
    private SkinSwitchDialog skinDialog;
    private ConfirmDialog refreshDialog;
    private CustomDialog signalDialog;
    private ConfirmDialog complainDialog;
    private ImageView backButton;
    private ConfirmDialog muteOthersDialog;
    ConfirmDialog videoTimeoutDialog;
    /**
     * Set when the user starts a network diagnosis from either toolbar. Together with an active
     * NetDetectManager detection, it makes showRefreshDialog refuse with a toast.
     */
    private boolean diagnoseRequested = false;
    /**
     * Key for offline courseware. When it is empty, onCreate turns offline loading off, so
     * OfflineH5Handler is never asked for a response.
     */
    private String accIndexInfo;
    private int courseTagType;
    private int courseDetailLevel;
    private int hasClassAfter;
    /**
     * Filled asynchronously by loadReportImage. While it is still null, the continue button falls
     * back to LessonLauncher, and the end-result view receives whatever value it holds at that
     * moment.
     */
    private AppShareData shareData;
    /**
     * True from the moment focus mode is entered, even before its animation ends. showAward and
     * the end-of-class tracking read it.
     */
    private boolean focusMode = false;
    private ExoVideoView videoView;
    private ImageView videoBackButton;
    private String classGuideVideo;

    private SVGAImageView focusSvgaView;
    private SVGAParser svgaParser;
    /**
     * Counts entries into focus mode made within 10 seconds of the previous one.
     * enterFocusModeAction resets it after a run of quick entries or after a slow one.
     */
    private int focusClickCount = 0;
    /**
     * Time of the last counted focus-mode entry. During the 5-minute lockout it holds a future
     * time, which blocks further entries until the clock passes it.
     */
    private long lastFocusClickTime = 0L;
    private boolean showTransitionAnimation = false;

    /**
     * Created while the activity is constructed on the main thread, so its runnables run on the
     * main looper. Focus-mode timing and the delayed markPrompted are posted here, and onDestroy
     * clears them all.
     */
    private WeakHandler uiHandler = new WeakHandler(this);
    /**
     * Holds the activity only through a WeakReference. handleMessage does nothing beyond the null
     * check, so the work done through this handler comes from runnables posted with postDelayed.
     */
    private static class WeakHandler extends Handler{
        private final WeakReference<LiveRoomActivity> activityRef;
        public WeakHandler(LiveRoomActivity activity){
            activityRef = new WeakReference<LiveRoomActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveRoomActivity activity = activityRef.get();
            if(activity == null){
                return;
            }

        }

    }

    @Override
    public void TypeMobile() {
        super.TypeMobile();
        Logger.info(logTag, "======> \u7f51\u7edc\u72b6\u6001\u6539\u53d8\uff1a\u79fb\u52a8\u7f51\u7edc ----");
        if (!isShowNetDialog) {
            if (netDialog != null && netDialog.isShowing()) {
                netDialog.dismiss();
            }
            netDialog = new ConfirmDialog(this, true, "\u4f60\u6b63\u5728\u4f7f\u7528\u6570\u636e\u6d41\u91cf\uff0c\u53ef\u80fd\u4f1a\u4ea7\u751f\u6d41\u91cf\u8d39\u7528\uff0c\u662f\u5426\u7ee7\u7eed\uff1f", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Logger.info(logTag, "======> \u4f7f\u7528\u79fb\u52a8\u7f51\u7edc\u8fdb\u884c\u4e0a\u8bfe <======");
                    netDialog.dismiss();
                    isShowNetDialog = true;
                    presenter.reconnectSocket("\u79fb\u52a8\u7f51\u7edc\u5f39\u7a97");
                    hideSystemBar();
                }

                @Override
                public void onCancel() {
                    netDialog.dismiss();
                    goAndroidSet(LiveRoomActivity.this);
                    isShowNetDialog = true;
                    hideSystemBar();
                }
            });
            netDialog.setButtonTexts("\u7ee7\u7eed", "\u8bbe\u7f6e\u7f51\u7edc");
            // Showing a dialog on a finishing activity would fail to attach a window, so the
            // dialog is built but not shown in that case.
            if (!isFinishing()) {
                netDialog.show();
            }
        }
    }

    @Override
    public void TypeWifi() {
        super.TypeWifi();
        Logger.info(logTag, "======> \u7f51\u7edc\u72b6\u6001\u6539\u53d8\uff1aWIFI\u7f51\u7edc <======");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Request 1000 refreshes the classroom through the presenter, whatever the result code
            // or data.
            case 1000:
                if (presenter != null) {
                    presenter.refreshClassroom();
                }
                break;
            // For request 18, the result is passed to getMediaProjection, which accepts only a
            // screen-capture consent result. With RESULT_OK and data, the projection is stored on
            // ScreenRecorder and recording starts on API 21 and up. Any other answer files the
            // complaint without a recording. Each branch sends its own tracking event first.
            case 18:
                if (resultCode == RESULT_OK && null != data) {
                    if (presenter != null) {
                        presenter.sendEventTracking("c2_app_Class_Complain_Yes");
                    }
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ScreenRecorder.projection = ScreenRecorder.projectionManager.getMediaProjection(resultCode, data);
                        ScreenRecorder.startRecording();
                    }
                } else {
                    if (presenter != null) {
                        presenter.sendEventTracking("c2_app_Class_Complain_No");
                    }
                    ScreenRecorder.complainWithoutRecord(LiveRoomActivity.this, classSchId, "", webSocketBean.student);
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        if(PlayerManager.getInstance().isPlaying()){
            PlayerManager.getInstance().stop();
            PlayerManager.getInstance().release();
            finishClass("\u5f15\u5bfc\u89c6\u9891\u79bb\u5f00");
        } else if (presenter != null && presenter.isLastPage()) {
            TrackEventBuilder builder = TrackEventBuilder.obtain();
            builder.setProject("\u5ba2\u6237\u7aef3.12.0");
            builder.setKindByCode(1);
            builder.setPageName("\u76f4\u64ad\u95f4");
            builder.setClickName("\u9000\u51fa");
            builder.setCourseDetailId(courseDetailId);
            builder.setKind(1);
            builder.report();

            presenter.endClass();
        } else {
            if (presenter != null && !presenter.isClassEnded()) {

                showQuitDialog();
            } else {
                TrackEventBuilder builder = TrackEventBuilder.obtain();
                builder.setProject("\u5ba2\u6237\u7aef3.12.0");
                builder.setKindByCode(1);
                builder.setPageName("\u76f4\u64ad\u95f4");
                builder.setClickName("\u9000\u51fa");
                builder.setCourseDetailId(courseDetailId);
                builder.setKind(0);
                builder.report();
                finishClass("\u6b63\u5e38\u79bb\u5f00");
            }
        }
    }

    private boolean useOfflineResource = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and flags come before super.onCreate and setContentView, because a
        // window feature must be requested before any content is added. Keep-screen-on and
        // fullscreen stay on for the whole class.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Phones and tablets use different layouts. Views found only in one layout come back null
        // from findViewById, which is why the tool views are null-checked throughout.
        if (DeviceUtils.isPhone()) {
            setContentView(R.layout.live_room_activity);
        } else {

            setContentView(R.layout.live_room_activity_pad);
        }

        // Without the class_detail extra, every class field keeps its default, so classSchId,
        // courseId and both class times stay 0.
        ClassDetailWrapper classDetailWrapper = (ClassDetailWrapper) getIntent().getSerializableExtra("class_detail");
        if(classDetailWrapper != null) {
            accIndexInfo = classDetailWrapper.getAccIndexInfo();
            classSchId = classDetailWrapper.id;
            classStartTime = classDetailWrapper.classStartTime;
            classEndTime = classDetailWrapper.classEndTime;
            courseTagType = classDetailWrapper.courseTagType;
            courseType = classDetailWrapper.courseType;
            courseId = classDetailWrapper.courseId;
            courseDetailId = classDetailWrapper.courseDetailId;
            courseDetailLevel = classDetailWrapper.courseDetailLevel;
            courseDetailEnName = classDetailWrapper.courseDetailEnName;
            String courseDetailCnName = classDetailWrapper.courseDetailCnName;

            courseDetailWorkTemplate = classDetailWrapper.courseDetailWorkTemplate;
            hasClassAfter = classDetailWrapper.isHasClassAfter;
        }
        // courseType 0 or 7 counts as a normal course, and isFirstClass then stays false whatever
        // the intent says. With courseType 3, for example, the isFirstClass extra is read.
        boolean isNormalCourse = courseType == 0 || courseType == 7;
        if (!isNormalCourse) {
            isFirstClass = getIntent().getBooleanExtra("isFirstClass", false);
        }

        evaluateOnline = getIntent().getIntExtra("evaluate_online", 0);
        sectionPages = getIntent().getParcelableArrayListExtra("sectionList");
        classGuideVideo = getIntent().getStringExtra("class_guide_video");
        isShowNetDialog = getIntent().getBooleanExtra("isShowNetDialog",false);
        useOfflineResource = getIntent().getBooleanExtra("is_use_offline_resource",false);

        showTransitionAnimation = getIntent().getBooleanExtra("is_show_transition_animation",false);
        // Offline loading needs accIndexInfo as its key. A null or empty value overrides the
        // intent flag, so shouldInterceptRequest always goes to the network.
        if(TextUtils.isEmpty(accIndexInfo)){
            useOfflineResource = false;
        }
        if(showTransitionAnimation){
            LiveRoomTransition.TransitionHelper.showEnterAnimation(this, null);
        }

        // Logs a framed banner with the room id, course id and level, so the start of a session is
        // easy to find in the log.
        String buffer = "\n\u250f\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u4e0a\u8bfe\u5f00\u59cb \u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2513\n\u2523    RoomId="
                + classSchId + "; courseId=" + courseId + "; courseDetailLevel=" + courseDetailLevel
                + "\n\u2517\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u4e0a\u8bfe\u5f00\u59cb \u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u251b";
        Logger.info(logTag, buffer);
        // Views are bound before the presenter exists. The listeners set here reach the presenter
        // only when clicked, and most of them check it for null.
        initViews();
        initToolViews();
        initDebugTools();
        // Only the toolbar present in the inflated layout receives the room id; the other lookup
        // is null.
        if(toolsViewPhone!=null){
            toolsViewPhone.setClassSchId(classSchId);
        }
        if(toolsViewPad!=null){
            toolsViewPad.setClassSchId(classSchId);
        }
        // The presenter gets this activity as context and as its LiveRoomView. It must exist
        // before resetVideoView runs below, because that method calls presenter.startClass.
        presenter = new LiveClassPresenter(LiveRoomActivity.this, LiveRoomActivity.this,this,logTag);
        // The end time passed on is classEndTime plus 15 minutes, that is 900,000 ms. For example,
        // classEndTime 1,000,000 gives 1,900,000.
        presenter.setClassInfo(classSchId, courseType,courseId, courseDetailLevel,courseTagType, evaluateOnline, classEndTime + 15 * 60 * 1000,useOfflineResource, accIndexInfo);
        // The guide video plays only when a URL is given and the class starts more than 70 seconds
        // (70,000 ms) from now. A start 5 minutes away plays it; a start 60 seconds away, or one
        // already past, goes straight to the class.
        if(!TextUtils.isEmpty(classGuideVideo) && classStartTime - System.currentTimeMillis() > 70 * 1000){
            //判断引导视频
            backButton.setVisibility(View.GONE);
            if (logoView != null) {
                logoView.setVisibility(View.GONE);
            }
            videoView.setVisibility(View.VISIBLE);
            videoBackButton.setVisibility(View.VISIBLE);
            // The wait dialog stays up until the player reports its first state change or an
            // error.
            showWaitDialog(); //显示加载中
            PlayerManager.getInstance().playUrl(this,classGuideVideo,true);
            // Every state change hides the wait dialog and refreshes the video view. When playback
            // ends, the class starts and presence is reported. On an error, the class starts
            // without a presence report.
            PlayerManager.getInstance().addListener(new PlayerManager.PlayerListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    hideWaitDialog();
                    videoView.refresh();
                    // 4: playback ended
                    if(playbackState == 4) {
                        resetVideoView();
                        reportStudentPresence();
                    }
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    hideWaitDialog();
                    resetVideoView();
                }
            });
            videoView.setPlayer(PlayerManager.getInstance().getPlayer());
        }else{
            // No guide video, so resetVideoView hides the video area, applies the stored skin and
            // starts the class at once.
            resetVideoView();
        }
        // Both requests run in the background. Their results, the line list and the share data,
        // are read only later, when a dialog opens or the class ends.
        loadLineConfig();
        loadReportImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
        if (presenter != null) {
            presenter.release();
        }
        if(liveRoomLayout != null){
            liveRoomLayout.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().stop();
            PlayerManager.getInstance().release();
            resetVideoView();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemBar();
    }
    private void initViews() {
        rootLayout = (FrameLayout) findViewById(R.id.flRoot);
        backButton = (ImageView) findViewById(R.id.ivBack);
        contentLayout = (LinearLayout) findViewById(R.id.llContainer);
        liveRoomLayout = (LiveRoomLayout) findViewById(R.id.liveRoomLayout);
        overView = (LiveOverView) findViewById(R.id.liveEndView);
        diamondLayout = (LiveDiamondLayout) findViewById(R.id.liveDiamondLayout);
        videoView = (ExoVideoView) findViewById(R.id.evvVideoView);
        videoBackButton = (ImageView) findViewById(R.id.ivVideoBack);

        // Phones letterbox the stage to 16:9. A 2340x1080 screen (ratio 2.17) gets 1920x1080, and
        // a 1280x800 screen (ratio 1.6) gets 1280x720. Tablets take the full height at 4:3, so a
        // 1536-pixel height gives a width of 2048.
        int screenWidth = (int) AppUtils.getScreenWidth(LawApplication.getAppContext());
        int scnreenHeight = (int) AppUtils.getScreenHeight(LawApplication.getAppContext());

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        if (DeviceUtils.isPhone()) {

            float screenRatio = screenWidth * 1f / scnreenHeight;
            if (screenRatio > 16.0f / 9) {

                layoutParams.height = scnreenHeight;
                layoutParams.width = (int)(scnreenHeight * 16.0f / 9);
            } else {

                layoutParams.width = screenWidth;
                layoutParams.height = (int)(screenWidth * 9.0f / 16);
            }
        } else {

            layoutParams.height = scnreenHeight;
            layoutParams.width = (int)(scnreenHeight * 4.0f / 3);
        }
        contentLayout.setLayoutParams(layoutParams);

        // The guide video shares the stage's layout params, so it occupies the same box as the
        // class content.
        videoView.setLayoutParams(layoutParams);

        if(DeviceUtils.isTablet()) {
            videoBackButton.setImageResource(R.drawable.icon_playback_tab_back);
            videoBackButton.setPadding(0,0,0,0);
        }else{
            videoBackButton.setImageResource(R.drawable.preview_back_phone);
        }

        // The room's back button goes through onBackPressed, so it follows the same three exit
        // paths as the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Any tap on the root re-hides the system bars, which covers bars revealed by a swipe.
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hideSystemBar();
            }
        });
        // Leaves straight through finish, bypassing finishClass, so no result is set and no logs
        // are uploaded.
        videoBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerManager.getInstance().stop();
                PlayerManager.getInstance().release();
                finish();
            }
        });
        // The local user gets the computed stage size, with the student id and room id cast to
        // int. The last argument is always 0 here.
        liveRoomLayout.setLocalUser(layoutParams.width, layoutParams.height, (int) AppSettings.getInstance().getStuId(), (int) classSchId, 0);
        // onOperationChanged passes the tapped student's current hidden state to setStudentMuted.
        // onOperation ignores its click value and opens the team dialog.
        liveRoomLayout.setListener(new LiveRoomLayout.LiveRoomListener() {
            @Override
            public void onOperationChanged(int studentId, boolean isHideVideo) {
                setStudentMuted(studentId, isHideVideo);
            }

            @Override
            public void onH5ProgressClick(int action) {
                if (presenter != null) {
                    presenter.callProgressBar(action);
                }
            }

            @Override
            public void onOperation(int click) {
                showTeamDialog();
            }

        });

        // When the user stops a recording, the presenter is told to stop evaluation. When the
        // countdown reaches its go point, basic sound 16 is played.
        liveRoomLayout.setUserStopRecordListener(() -> {
            if (presenter != null) {
                presenter.stopEvaluate();
            }
        });
        liveRoomLayout.setCountDownPlayAudioGoListener(() -> {
            if (presenter != null) {
                presenter.playBasicSoundById(16);
            }
        });

        // The WebView belongs to LiveRoomLayout. initWebView configures that same instance, so
        // loadCourseware in the layout uses these settings and this bridge.
        webView = liveRoomLayout.getWebView();
        initWebView();

        overView.setListener(new LiveOverView.OverViewListener() {
            @Override
            public void onNextClick(int courseType) {
                TrackEventBuilder builder = TrackEventBuilder.obtain();
                builder.setProject("\u5ba2\u6237\u7aef3.12.0");
                builder.setKindByCode(1);
                builder.setPageName("\u76f4\u64ad\u95f4");
                builder.setClickName("\u7ee7\u7eed");
                builder.setCourseId(courseId);
                builder.setCourseDetailId(courseDetailId);
                builder.setClassSchId(classSchId);
                builder.report();

                if (shareData != null) {
                    final Class<?> targetClass = DeviceUtils.isPhone() ?
                            ShareLessonStudyActivityPhone.class :
                            ShareLessonStudyActivityPad.class;
                    Intent intent = new Intent(LiveRoomActivity.this, targetClass);

                    intent.putExtra("courseType", courseType);
                    intent.putExtra("courseTagType", courseTagType);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("courseDetailId", courseDetailId);
                    intent.putExtra("courseDetailLevel", courseDetailLevel);
                    intent.putExtra("courseDetailWorkTemplate", courseDetailWorkTemplate);
                    intent.putExtra("classSchId", classSchId);
                    intent.putExtra("isMVP", isMvp);
                    intent.putExtra("isHasClassAfter", hasClassAfter);

                    intent.putExtra("sectionList", sectionPages);
                    intent.putExtra("isFirstClass", isFirstClass);
                    startActivity(intent);
                } else if ((sectionPages != null && sectionPages.size() > 0) || hasClassAfter != 0) {
                    LessonLauncher.Companion.launch(LiveRoomActivity.this, hasClassAfter, sectionPages, courseType, courseTagType, courseId, courseDetailId, classSchId, courseDetailLevel, courseDetailWorkTemplate, isFirstClass);
                }
                // The next screen is started before this one finishes. finishClass returns early
                // if the activity is already finishing.
                finishClass("\u4e0b\u8bfe-\u7ee7\u7eed");
            }

            @Override
            public void onInstructionClick() {
                // A rule dialog with a close button, a custom confirm label, a 3-second countdown
                // and a title. Both buttons only dismiss it and re-hide the bars.
                duplicateRuleDialog = new ConfirmDialog(LiveRoomActivity.this,true,"1\u3001\u9488\u5bf9\u5b66\u4e50\u5e73\u53f0\u7684\u8bfe\u7a0b\uff0c\u5728\u8fdb\u5165\u8fc7\u6559\u5ba4\u540e\uff0c\u518d\u6b21\u4e0a\u8bfe\u5219\u4e3a\u91cd\u590d\u4e0a\u8bfe\uff1b\n2\u3001\u91cd\u590d\u4e0a\u8bfe\u65f6\uff0c\u4e0a\u8bfe\u8fc7\u7a0b\u4e2d\u663e\u793a\u5168\u90e8\u83b7\u5f97\u7684\u94bb\u77f3\uff1b\u8bfe\u7a0b\u7ed3\u675f\u65f6\uff0c\u663e\u793a\u672c\u6b21\u8bfe\u7a0b\u4e2d\u6240\u83b7\u7684\u7684\u5168\u90e8\u94bb\u77f3\u6570\uff1b\u5728\u5b9e\u9645\u7ed3\u7b97\u65f6\uff0c\u4ec5\u53ef\u83b7\u5f97\u518d\u6b21\u4e0a\u8bfe\u8d85\u51fa\u90e8\u5206\u94bb\u77f3\u3002\u4f8b\uff1a\u9996\u6b21\u4e0a\u8bfe\u5df2\u83b710\u9897\u94bb\u77f3\uff0c\u518d\u6b21\u4e0a\u8bfe\u83b7\u5f9720\u9897\u94bb\u77f3\uff0c\u5219\u7ed3\u7b97\u65f6\u589e\u52a010\u9897\u94bb\u77f3\uff1b\u9996\u6b21\u4e0a\u8bfe\u5df2\u83b7\u5f9720\u9897\u94bb\u77f3\uff0c\u518d\u6b21\u4e0a\u8bfe\u83b7\u5f9710\u9897\u94bb\u77f3\uff0c\u5219\u7ed3\u7b97\u65f6\u4e0d\u518d\u589e\u52a0\u94bb\u77f3\u3002", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        duplicateRuleDialog.dismiss();
                        hideSystemBar();
                    }
                    @Override
                    public void onCancel() {
                        duplicateRuleDialog.dismiss();
                        hideSystemBar();
                    }
                });
                duplicateRuleDialog.setShowCloseButton(true);
                duplicateRuleDialog.setConfirmText("\u6211\u77e5\u9053\u4e86");
                duplicateRuleDialog.setCountdownSeconds(3);
                duplicateRuleDialog.setTitle("\u91cd\u590d\u4e0a\u8bfe\u89c4\u5219");

                if (!isFinishing() && duplicateRuleDialog != null) {
                    duplicateRuleDialog.show();
                    presenter.sendEventTracking("c2_app_Class_ClassEnd_DuplicatedButton");
                }
            }
        });
        // The focus-mode animation parts exist only on phones. The view plays once and keeps its
        // last frame after stopping, until the focus code hides the view.
        if (DeviceUtils.isPhone()) {
            svgaParser = new SVGAParser(LawApplication.getAppContext());
            focusSvgaView = (SVGAImageView) findViewById(R.id.svgaFocusTrans);
            focusSvgaView.setLoops(1);
            focusSvgaView.setClearsAfterStop(false);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideWaitDialog();
                if (presenter != null) {
                    presenter.setPageLoaded(true);
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        JSONObject json = new JSONObject();
                        json.put("url", url);
                        json.put("type", 0);
                        json.put("errorCode", 0);
                        LogReporter.reportWithType(classSchId, json, 4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showWaitDialog();
                liveRoomLayout.showWebLoading();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (request.isForMainFrame()) {
                            liveRoomLayout.showWebError();
                        }
                    } else {
                        liveRoomLayout.showWebError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (request.isForMainFrame()) {
                            if (mainFrameErrorReported) {
                                mainFrameErrorReported = false;
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("errorCode", 20003);
                                    json.put("errorMessage", "\u8bfe\u4ef6\u52a0\u8f7d\u5931\u8d25 url:" + request.getUrl());
                                    LogReporter.reportWithType(classSchId, json, 2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            JSONObject json = new JSONObject();
                            json.put("url", request.getUrl());
                            json.put("type", 0);
                            json.put("errorCode", error.getErrorCode());
                            LogReporter.reportWithType(classSchId, json, 4);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if(useOfflineResource){
                    WebResourceResponse webResourceResponse = OfflineH5Handler.interceptRequest(courseType,accIndexInfo,url);
                    if(webResourceResponse == null) {
                        return super.shouldInterceptRequest(view, url);
                    }else{
                        return webResourceResponse;
                    }
                }else{
                    return super.shouldInterceptRequest(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on for the courseware, and media may play without a user
        // gesture. The cache mode bypasses the HTTP cache, so every load goes to the network
        // unless shouldInterceptRequest serves it offline.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Compatibility mode lets a secure page load some insecure subresources rather than
        // blocking all of them.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Load progress from 0 to 100 goes to the layout's progress display.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (liveRoomLayout != null) {
                    liveRoomLayout.setWebProgress(newProgress);
                }
            }

        });
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Pages reach the bridge as the JsToAndroid object, calling its postMessage or prompt
        // methods.
        webView.addJavascriptInterface(new JsBridge(), "JsToAndroid");

        // Appends a client marker to the default user agent, so the pages can tell they run inside
        // this app.
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + " ACAndroidClient/3.14.1");
    }
    public final class JsBridge {
        @JavascriptInterface
        public void postMessage(String msg) {
            try {
                Logger.debug("---> postMessage " + msg);
                if (presenter != null) {
                    presenter.handleH5Message(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String prompt(String msg) {
            try {
                Logger.debug("---> prompt " + msg);
                return presenter != null ? presenter.handleH5Message(msg) : "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Runs only after the guide video has played to the end. It sends the student id, and every
     * outcome is ignored. bindToLifecycle drops the response if the activity has gone by then.
     */
    private void reportStudentPresence() {
        try {
            JSONObject json = new JSONObject();
            json.put("stuId", AppSettings.getInstance().getStuId());
            StudentApi api = RetrofitManager.getInstance().getService(StudentApi.class);
            api.updateGuideVideoStatus(RetrofitManager.toJsonBody(json)).compose(RxSchedulers.<ApiResult<Void>>singleSchedulers())
                    .compose(LiveRoomActivity.this.<ApiResult<Void>>bindToLifecycle()).subscribe(new SingleSubscriber<Void>() {
                @Override
                protected void onRequestSuccess(Void value) {

                }
                @Override
                protected void onRequestException(int errorCode, String errorMessage) {
                }
                @Override
                protected void onRequestFailed(int errorCode, String errorMessage) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the list of server lines. A reply with both original and replacement is saved as the
     * bare config JSON and used. A reply missing either part, a request exception or a failed
     * request all fall back to loadLineConfigFallback.
     */
    private void loadLineConfig() {
        StudentApi api = RetrofitManager.getInstance().getService(StudentApi.class);
        api.getLineConfig().compose(RxSchedulers.<ApiResult<NewLineConfigBean>> singleSchedulers())
                .compose(LiveRoomActivity.this.<ApiResult<NewLineConfigBean>> bindToLifecycle()).subscribe(new SingleSubscriber<NewLineConfigBean>() {

            @Override
            protected void onRequestSuccess(NewLineConfigBean data) {
                if (data.original != null && data.replacement != null) {
                    AppSettings.getInstance().setDnsResult(JsonUtils.toJson(data));
                    replacements = data.replacement;
                } else {
                    loadLineConfigFallback();
                }
            }

            @Override
            protected void onRequestException(int errorCode, String errorMessage) {
                loadLineConfigFallback();
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                loadLineConfigFallback();
            }
        });
    }

    /**
     * Picks a line config from one of three sources. If no config is stored, a built-in default is
     * used. Otherwise the stored config is used, read either as a full API reply or as a bare
     * config. If anything throws, the built-in default is used. Only the replacement list is taken
     * from the result.
     */
    private void loadLineConfigFallback() {
        Gson gsonParser = new Gson();
        ApiResult<NewLineConfigBean> apiResult;
        try {
            if (TextUtils.isEmpty(AppSettings.getInstance().getDnsResult())) {
                apiResult = gsonParser.fromJson("{\"errorCode\":0,\"data\":{\"original\":{\"name\":\"\u539f\u59cb\u5730\u5740\",\"oss\":\"oss.classroom.example\",\"api\":\"api.classroom.example\",\"ws\":\"socket.classroom.example\",\"kj\":\"kj.classroom.example\",\"client\":\"client.classroom.example\"},\"replacement\":[{\"id\":1,\"desc\":\"\",\"name\":\"\u539f\u59cb\u5730\u5740\",\"type\":0,\"oss\":\"oss.classroom.example\",\"api\":\"api.classroom.example\",\"ws\":\"socket.classroom.example\",\"kj\":\"kj.classroom.example\",\"client\":\"client.classroom.example\"}]},\"currentTime\":\"2019-08-3014: 50: 49\",\"currentTimestamp\":1567147849460,\"success\":true}", new TypeToken<ApiResult<NewLineConfigBean>>() {
                }.getType());
                } else {
                TypeToken<ApiResult<NewLineConfigBean>> typeToken = new TypeToken<ApiResult<NewLineConfigBean>>() {
                };
                apiResult = gsonParser.fromJson(AppSettings.getInstance().getDnsResult(), typeToken.getType());
                // loadLineConfig stores the bare config, which has no data key, so reading it as
                // an API reply leaves data null. It is then read again as NewLineConfigBean and
                // wrapped.
                if (apiResult.getData() == null) {
                    NewLineConfigBean data = gsonParser.fromJson(AppSettings.getInstance().getDnsResult(), NewLineConfigBean.class);
                    apiResult = new ApiResult<NewLineConfigBean>();
                    apiResult.setData(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiResult = gsonParser.fromJson("{\"errorCode\":0,\"data\":{\"original\":{\"name\":\"\u539f\u59cb\u5730\u5740\",\"oss\":\"oss.classroom.example\",\"api\":\"api.classroom.example\",\"ws\":\"socket.classroom.example\",\"kj\":\"kj.classroom.example\",\"client\":\"client.classroom.example\"},\"replacement\":[{\"id\":1,\"desc\":\"\",\"name\":\"\u539f\u59cb\u5730\u5740\",\"type\":0,\"oss\":\"oss.classroom.example\",\"api\":\"api.classroom.example\",\"ws\":\"socket.classroom.example\",\"kj\":\"kj.classroom.example\",\"client\":\"client.classroom.example\"}]},\"currentTime\":\"2019-08-3014: 50: 49\",\"currentTimestamp\":1567147849460,\"success\":true}", new TypeToken<ApiResult<NewLineConfigBean>>() {
            }.getType());
        }
        // A result with no data leaves replacements as it was.
        if (apiResult.getData() != null) {
            replacements = apiResult.getData().replacement;
        }
    }

    private void loadReportImage() {
        // Phones and pads request different share data types, keyed by the course id. The callback
        // only stores the result; Unit.INSTANCE satisfies the Kotlin function type.
        ShareDataLoader loader = ShareDataLoader.Companion.create(
                DeviceUtils.isPhone() ?
                ShareDataType.CLASS_ROOM_REPORT_IMAGE_PHONE :
                ShareDataType.CLASS_ROOM_REPORT_PAD);
        loader.resolveKey(courseId);

        loader.loadShareData(appShareData -> {
            shareData = appShareData;
            return Unit.INSTANCE;
        });
    }

    final void hideSystemBar() {
        // Uses the immersion bar set up by the base activity. Dialogs and taps call this again
        // after they close, to keep the room fullscreen.
        mImmersionBar.hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    private void showLineDialog() {
        // Each dialog method below follows one pattern: return if finishing, dismiss any copy
        // still showing, then build a fresh dialog, so only one copy is on screen.
        if (isFinishing()) return;
        if (lineDialog != null && lineDialog.isShowing()) {
            lineDialog.dismiss();
        }
        lineDialog = new LineSwitchDialog(LiveRoomActivity.this, replacements, new LineSwitchDialog.LineSelectListener() {

            @Override
            public void onClose() {
                hideSystemBar();
            }
            @Override
            public void onSelect(NewLineConfigBean.replacement replacement) {
                AppSettings.getInstance().setCurrentDnsLineId(replacement.id);
                AppSettings.getInstance().setDnsReplace(JsonUtils.toJson(replacement));
                ToastUtils.showDefaultToastSafely(LiveRoomActivity.this.getContext(), "\u5df2\u6210\u529f\u5207\u6362\u7ebf\u8def");
                RetrofitManager.getInstance().init(ServerUrls.getApiBaseUrl());
                if (presenter != null) {
                    presenter.switchLine(replacement.name);
                }
                hideSystemBar();
            }
        });
        lineDialog.show();
    }
    /**
     * Confirming starts a complaint through ScreenRecorder, but only once a socket result has
     * arrived, because the student data comes from webSocketBean. Cancelling only closes the
     * dialog.
     */
    private void showComplainDialog() {
        if (isFinishing()) return;
        if (complainDialog != null && complainDialog.isShowing()) {
            complainDialog.dismiss();
        }
        Logger.info(logTag, "======> \u4e3e\u62a5\u6309\u94ae-\u5c55\u793a\u5f39\u7a97 <======");

        complainDialog = new ConfirmDialog(LiveRoomActivity.this, true, "\u4e3e\u62a5\u65f6\u60a8\u4f1a\u6682\u65f6\u79bb\u5f00\u6559\u5ba4\n\u786e\u5b9a\u8981\u4e3e\u62a5\u5417\uff1f", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                complainDialog.dismiss();

                hideSystemBar();
                if (webSocketBean != null) {
                    ScreenRecorder.requestComplain(LiveRoomActivity.this, classSchId, webSocketBean.student);
                }
            }

            @Override
            public void onCancel() {
                hideSystemBar();
                complainDialog.dismiss();
            }
        });
        complainDialog.setShowCloseButton(true);
        if (!isFinishing() && !complainDialog.isShowing()) {
            complainDialog.show();
        }
    }
    /**
     * Unlike the other dialogs, this one is built once and reused. Each time it appears, a quit
     * event is tracked. Leaving tracks the yes event and reports the presenter's current page
     * index; staying tracks the no event.
     */
    private void showQuitDialog() {
        if (isFinishing()) return;
        if (quitDialog == null) {
            quitDialog = new ConfirmDialog(LiveRoomActivity.this, true, "\u8fd8\u6ca1\u4e0b\u8bfe\u54e6!\n\u786e\u5b9a\u8981\u79bb\u5f00\u6559\u5ba4\u5417\uff1f", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Logger.info(logTag, "======> \u786e\u8ba4\u79bb\u5f00 <======");
                    quitDialog.dismiss();
                    finishClass("\u4e2d\u9014\u79bb\u5f00");
                    if (presenter != null) {
                        presenter.sendEventTracking("c2_app_Class_Quit_Yes");
                    }
                    TrackEventBuilder builder = TrackEventBuilder.obtain();
                    builder.setProject("\u5ba2\u6237\u7aef 3.9.0");
                    builder.setKindByCode(1);
                    builder.setPageName("\u76f4\u64ad\u95f4");
                    builder.setClickName("\u786e\u8ba4\u9000\u51fa");
                    builder.setCourseDetailId(courseDetailId);
                    builder.setPage(presenter.getPageIndex());
                    builder.report();
                    hideSystemBar();
                }
                @Override
                public void onCancel() {
                    if (presenter != null) {
                        presenter.sendEventTracking("c2_app_Class_Quit_No");
                    }
                    quitDialog.dismiss();
                    hideSystemBar();
                }
            });
            quitDialog.setShowCloseButton(true);
            quitDialog.setButtonTexts("\u79bb\u5f00", "\u7559\u4e0b");
        }
        if (quitDialog != null && !quitDialog.isShowing()) {
            Logger.info(logTag, "======> \u786e\u8ba4\u79bb\u5f00\u5f39\u7a97 <======");
            quitDialog.show();
            if (presenter != null) {
                presenter.sendEventTracking("c2_app_Class_Quit");
            }
        }
    }
    /**
     * The help dialog uses the pad or phone layout, and can be cancelled by back or an outside
     * tap. Opening it always tracks a consult event.
     */
    private void showCustomerServiceDialog() {
        if (isFinishing()) return;

        if (presenter != null) {
            presenter.sendEventTracking("c2_app_Class_Consult");
        }
        if (customerServiceDialog != null && customerServiceDialog.isShowing()) {
            customerServiceDialog.dismiss();
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        int resId = DeviceUtils.isTablet() ? R.layout.dialog_class_help_pad : R.layout.dialog_class_help;
        builder.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        builder.setContentView(resId);
        builder.setTheme(R.style.CommProgressDialog);
        builder.setClickListener(R.id.ImageView_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerServiceDialog.dismiss();
                hideSystemBar();
            }
        });

        customerServiceDialog = builder.create();
        // The QR code URL is rewritten for the current line before Glide loads it into the
        // dialog's image view.
        String url = LineUrlSwitcher.switchLineUrl(AppSettings.getInstance().getHelpQrCodeUrl());
        Glide.with(LiveRoomActivity.this).load(url).into((ImageView) customerServiceDialog.contentView.findViewById(R.id.ImageView_help));
        customerServiceDialog.show();
    }

    /**
     * Works as a toggle. If everyone is already muted, sound is restored at once without asking,
     * and both toolbars show the unmuted state. Otherwise a confirmation is shown first, and its
     * confirm button mutes the others and updates both toolbars.
     */
    private void showMuteOthersDialog() {
        if (isFinishing() || presenter == null) return;
        if (presenter.isMuteAll()) {
            ToastUtils.showDefaultToastSafely(LiveRoomActivity.this, "\u5176\u4ed6\u540c\u5b66\u58f0\u97f3\u5df2\u6062\u590d");
            try {
                presenter.setAllMuted(false);
                if (toolsViewPhone != null) {
                    toolsViewPhone.setSilenceStatus(false);
                }
                if (toolsViewPad != null) {
                    toolsViewPad.setSilenceStatus(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            muteOthersDialog = new ConfirmDialog(LiveRoomActivity.this, true, "\u786e\u5b9a\u9759\u97f3\u5176\u4ed6\u540c\u5b66\u5417\uff1f", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    muteOthersDialog.dismiss();
                    presenter.sendEventTracking("c2_app_Class_Mute_Yes");
                    hideSystemBar();
                    try {
                        if (toolsViewPhone != null) {
                            toolsViewPhone.setSilenceStatus(true);
                        }
                        if (toolsViewPad != null) {
                            toolsViewPad.setSilenceStatus(true);
                        }
                        presenter.setAllMuted(true);
                        ToastUtils.showDefaultToastSafely(LiveRoomActivity.this, "\u5176\u4ed6\u540c\u5b66\u5df2\u9759\u97f3");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onCancel() {
                    muteOthersDialog.dismiss();
                    presenter.sendEventTracking("c2_app_Class_Mute_No");
                    hideSystemBar();
                }
            });
            muteOthersDialog.setShowCloseButton(true);
            muteOthersDialog.show();
        }
    }
    /**
     * Refresh is refused while a user-started network detection is running. Otherwise, confirming
     * refreshes the classroom through the presenter. Both answers are tracked.
     */
    private void showRefreshDialog() {
        if (isFinishing()) return;
        if (NetDetectManager.getInstance().isDetecting() && diagnoseRequested) {
            ToastUtils.showDefaultToastSafely(this, "\u7f51\u7edc\u68c0\u6d4b\u4e2d\uff0c\u8be5\u64cd\u4f5c\u65e0\u6cd5\u8fdb\u884c");
            return;
        }
        if (refreshDialog != null && refreshDialog.isShowing()) {
            refreshDialog.dismiss();
        }
        refreshDialog = new ConfirmDialog(LiveRoomActivity.this, true, "\u6559\u5ba4\u5f02\u5e38\u65f6\uff0c\u53ef\u4ee5\u5c1d\u8bd5\u5237\u65b0\u54e6~\n\u786e\u5b9a\u8981\u5237\u65b0\u6559\u5ba4\u561b\uff1f", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                refreshDialog.dismiss();
                presenter.refreshClassroom();
                presenter.sendEventTracking("c2_app_Class_Reset_Yes");
                hideSystemBar();
            }
            @Override
            public void onCancel() {
                refreshDialog.dismiss();
                presenter.sendEventTracking("c2_app_Class_Reset_No");
                hideSystemBar();
            }
        });
        refreshDialog.setButtonTexts("\u5237\u65b0", "\u53d6\u6d88");
        refreshDialog.setShowCloseButton(true);
        if (!isFinishing() && !refreshDialog.isShowing()) {
            refreshDialog.show();
        }
    }
    /**
     * Shows a fixed pad layout; the only wired control is its close text.
     */
    private void showSignalDialog() {
        if (isFinishing()) return;
        if (signalDialog != null && signalDialog.isShowing()) {
            signalDialog.dismiss();
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        builder.setContentView(R.layout.live_dialog_signal_pad);
        builder.setTheme(R.style.CommProgressDialog);
        builder.setClickListener(R.id.tvClose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signalDialog.dismiss();
                hideSystemBar();
            }
        });
        signalDialog = builder.create();
        if (!isFinishing() && signalDialog != null && !signalDialog.isShowing()) {
            signalDialog.show();
        }
    }
    /**
     * A confirmed skin is tracked with kind 1 for skin 0 and kind 0 for any other skin, then
     * applied at once.
     */
    private void showSkinDialog() {
        if (isFinishing()) return;
        if (skinDialog != null && skinDialog.isShowing()) {
            skinDialog.dismiss();
        }
        skinDialog = new SkinSwitchDialog(LiveRoomActivity.this, new SkinSwitchDialog.SkinSelectListener() {
            @Override
            public void onClose() {
                hideSystemBar();
            }

            @Override
            public void onConfirm(int skin) {
                trackEvent("\u786e\u8ba4\u76ae\u80a4", -1, skin == 0 ? 1 : 0);
                applySkin(skin);

                hideSystemBar();
            }
        });

        skinDialog.show();
    }
    /**
     * The team dialog is built once and reused. The team icon event is tracked on every tap, even
     * when the dialog is already showing.
     */
    private void showTeamDialog() {
        if(teamDialog == null){
            teamDialog = new TeamStatusDialog(this);
        }
        if(!isFinishing() && teamDialog != null && !teamDialog.isShowing()) {
            teamDialog.show();
        }
        if(presenter != null){
            presenter.trackEvent("c2_app_Class_TeamIcon", "" + AppSettings.getInstance().getStuId());
        }
    }
    private void enterFocusModeAction() {
        // after 3 quick switches the mode is locked for 5 minutes
        if(focusClickCount >= 3){
            focusClickCount = 0;
            lastFocusClickTime = System.currentTimeMillis() + 5 * 60 * 1000;
            ToastUtils.showDefaultToastSafely(this, "\u64cd\u4f5c\u8fc7\u4e8e\u9891\u7e41\uff0c5\u5206\u949f\u540e\u518d\u8bd5");
            return;
        }
        if(lastFocusClickTime > System.currentTimeMillis()){
            ToastUtils.showDefaultToastSafely(this, "\u64cd\u4f5c\u8fc7\u4e8e\u9891\u7e41\uff0c5\u5206\u949f\u540e\u518d\u8bd5");
            return;
        }else{
            if(System.currentTimeMillis() - lastFocusClickTime < 10 * 1000){
                lastFocusClickTime = System.currentTimeMillis();
                focusClickCount ++;
            }else{
                lastFocusClickTime = System.currentTimeMillis();
                focusClickCount = 0;
            }
        }
        TrackEventBuilder builder = TrackEventBuilder.obtain();
        builder.setProject("\u5ba2\u6237\u7aef3.13.0");
        builder.setKindByCode(1);
        builder.setPageName("\u76f4\u64ad\u95f4");
        builder.setClickName("\u8fdb\u5165\u4e13\u6ce8\u6a21\u5f0f");
        builder.setCourseDetailId(courseDetailId);
        builder.report();

        // focusMode becomes true before the animation finishes, so showAward already filters
        // rewards while the toolbars are still switching.
        focusMode = true;
        // With system animations off, the toolbars swap and sound is muted immediately, with no
        // SVGA playback.
        if(ActivityUtils.isAnimationDisabled(this)){
            phoneToolsLayout.setVisibility(View.GONE);
            focusToolsView.setVisibility(View.VISIBLE);
            liveRoomLayout.setFocusMode(true);
            presenter.setFocusMute(true);
        }else {
            // Skin 0 uses the dark animation asset; any other skin uses the light one.
            String fileName = AppSettings.getInstance().getSkinMode() == 0 ?
                    "live_focus_on_dark.svga" :
                    "live_focus_on_light.svga";
            svgaParser.decodeFromAssets(fileName, new SVGAParser.ParseCallback() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADynamicEntity dyEntity = new SVGADynamicEntity();
                    SVGADrawable drawable = new SVGADrawable(videoItem, dyEntity);
                    focusSvgaView.setVisibility(View.VISIBLE);
                    focusSvgaView.setImageDrawable(drawable);
                    focusSvgaView.startAnimation();
                    // Sound is muted as the animation starts. The toolbars swap at 2120 ms, and
                    // the animation view is hidden 240 ms later, at 2360 ms. Both steps are posted
                    // on uiHandler, so onDestroy cancels them.
                    presenter.setFocusMute(true);
                    ToastUtils.showDefaultToastSafely(LiveRoomActivity.this, "\u4e13\u6ce8\u6a21\u5f0f\u4e0b\uff0c\u5df2\u81ea\u52a8\u5c4f\u853d\u5176\u4ed6\u540c\u5b66");

                    uiHandler.postDelayed(() -> {
                        phoneToolsLayout.setVisibility(View.GONE);
                        focusToolsView.setVisibility(View.VISIBLE);
                        liveRoomLayout.setFocusMode(true);
                    }, 2120);

                    uiHandler.postDelayed(() -> focusSvgaView.setVisibility(View.GONE), 2360);
                }

                @Override
                public void onError() {
                    focusSvgaView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Mirrors enterFocusModeAction with the off animations and the same 2120 ms and 2360 ms
     * timing. Leaving is not rate-limited and does not touch the click counters.
     */
    private void exitFocusMode() {
        TrackEventBuilder builder = TrackEventBuilder.obtain();
        builder.setProject("\u5ba2\u6237\u7aef3.13.0");
        builder.setKindByCode(1);
        builder.setPageName("\u76f4\u64ad\u95f4");
        builder.setClickName("\u9000\u51fa\u4e13\u6ce8\u6a21\u5f0f");
        builder.setCourseDetailId(courseDetailId);
        builder.report();

        focusMode = false;
        if(ActivityUtils.isAnimationDisabled(this)){
            phoneToolsLayout.setVisibility(View.VISIBLE);
            focusToolsView.setVisibility(View.GONE);
            liveRoomLayout.setFocusMode(false);
            presenter.setFocusMute(false);
        }else {
            String fileName = AppSettings.getInstance().getSkinMode() == 0 ?
                    "live_focus_off_dark.svga" :
                    "live_focus_off_light.svga";
            svgaParser.decodeFromAssets(fileName, new SVGAParser.ParseCallback() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADynamicEntity dyEntity = new SVGADynamicEntity();
                    SVGADrawable drawable = new SVGADrawable(videoItem, dyEntity);
                    focusSvgaView.setVisibility(View.VISIBLE);
                    focusSvgaView.setImageDrawable(drawable);
                    focusSvgaView.startAnimation();
                    presenter.setFocusMute(false);

                    uiHandler.postDelayed(() -> {
                        phoneToolsLayout.setVisibility(View.VISIBLE);
                        focusToolsView.setVisibility(View.GONE);
                        liveRoomLayout.setFocusMode(false);
                    }, 2120);

                    uiHandler.postDelayed(() -> focusSvgaView.setVisibility(View.GONE), 2360);
                }

                @Override
                public void onError() {
                    focusSvgaView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void resetVideoView(){
        // Releases the player if it is playing or the video view is still visible. It then
        // restores the room's chrome, applies the stored skin and starts the class. onCreate, the
        // end of the guide video, a player error and onPause all call it, so the presenter must
        // already exist.
        if(PlayerManager.getInstance().isPlaying() || videoView.getVisibility() == View.VISIBLE) {
            PlayerManager.getInstance().stop();
            PlayerManager.getInstance().release();
        }

        videoView.setVisibility(View.GONE);
        videoBackButton.setVisibility(View.GONE);

        backButton.setVisibility(View.VISIBLE);
        if (logoView != null) {
            logoView.setVisibility(View.VISIBLE);
        }
        contentLayout.setVisibility(View.VISIBLE);

        applySkin(AppSettings.getInstance().getSkinMode());
        presenter.startClass();
    }

    private void applySkin(int skin) {
        // Skin 0 is the dark theme and any other value is light. Every themed part is switched
        // together. Tablets swap the back button image, while phones swap its background.
        if (skin == 0) {
            liveRoomLayout.setToolsTheme(false);
            if(logoView!=null) {
                logoView.setImageResource(R.drawable.live_room_icon_logo);
            }

            if(toolsViewPhone!=null){
                toolsViewPhone.changeSkin(false);
            }
            if(toolsViewPad!=null){
                toolsViewPad.changeSkin(false);
            }
            if(focusToolsView != null){
                focusToolsView.applyTheme(false);
            }

            if (DeviceUtils.isTablet()) {
                backButton.setImageResource(R.drawable.live_room_icon_back);
            } else {
                backButton.setBackgroundResource(R.drawable.bg_live_room_tools_night_phone);
            }
            rootLayout.setBackgroundColor(getResources().getColor(R.color.live_skin_dark));
        } else {
            liveRoomLayout.setToolsTheme(true);
            if (logoView != null) {
                logoView.setImageResource(R.drawable.live_room_icon_logo_light);
            }
            if (toolsViewPhone != null) {
                toolsViewPhone.changeSkin(true);
            }
            if(toolsViewPad!=null){
                toolsViewPad.changeSkin(true);
            }

            if(focusToolsView != null){
                focusToolsView.applyTheme(true);
            }

            if (DeviceUtils.isTablet()) {
                backButton.setImageResource(R.drawable.live_room_icon_back_light);
            } else {
                backButton.setBackgroundResource(R.drawable.bg_live_room_tools_light_phone);
            }
            rootLayout.setBackgroundColor(getResources().getColor(R.color.live_skin_light));
        }
    }
    private void initDebugTools() {
        // Debug builds only: shows a panel of buttons that toggle debug info, end the class, put
        // this student on stage at 191x143, take everyone off stage with userId 0, and play a test
        // reward of 3. A toast reports whether offline courseware is in use.
        if (AppSettings.getInstance().isDebug()) {
            ((LinearLayout) findViewById(R.id.llDebug)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvDebugInfo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    liveRoomLayout.toggleDebugInfo();
                }
            });
            ((TextView) findViewById(R.id.tvClassOver)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.endClass();
                    }
                }
            });
            ((TextView) findViewById(R.id.tvStageOn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    H5StageBean bean = new H5StageBean();
                    bean.userId = (int) AppSettings.getInstance().getStuId();
                    bean.width = 191;
                    bean.height = 143;
                    liveRoomLayout.showStage(bean);
                }
            });
            ((TextView) findViewById(R.id.tvStageOff)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    H5StageBean bean = new H5StageBean();
                    bean.userId = 0;
                    liveRoomLayout.showStage(bean);
                }
            });
            TextView tvDiamond = (TextView) findViewById(R.id.tvDiamond);
            if (tvDiamond != null) {
                tvDiamond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        diamondLayout.playReward((int) AppSettings.getInstance().getStuId(), 3, 3, liveRoomLayout.getDiamondStart(), liveRoomLayout.getStudentView(0), liveRoomLayout.getStudentNameView(0), 1);
                    }
                });
            }
            if(useOfflineResource){
                ToastUtils.showDefaultToastSafely(this,"\u5f53\u524d\u4f7f\u7528\u79bb\u7ebf\u52a0\u8f7d");
            }else{
                ToastUtils.showDefaultToastSafely(this,"\u5f53\u524d\u4f7f\u7528\u5728\u7ebf\u52a0\u8f7d");
            }
        }
    }
    private void initToolViews() {
        // Looks up the toolbars present in the current layout. The focus-mode views are looked up
        // only on phones and stay null on pads.
        logoView = (ImageView) findViewById(R.id.ivLogoPad);
        toolsViewPhone = (ClassRoomToolsViewPhone) findViewById(R.id.toolsViewPhone);
        toolsViewPad = (ClassRoomToolsViewPad) findViewById(R.id.toolsViewPad);
        if (DeviceUtils.isPhone()) {
            phoneToolsLayout = (LinearLayout) findViewById(R.id.llToolsPhone);
            focusToolsView = (LiveToolsFocusView) findViewById(R.id.liveFocusTools);
        }
        if(toolsViewPhone != null) {
            // The expanded phone toolbar may use the screen height less 72 dp. For example, 1080
            // px at density 3 leaves 1080 - 216 = 864 px.
            toolsViewPhone.setAfterExpandHeight((int) AppUtils.getScreenHeight(LawApplication.getAppContext()) - AppUtils.dipToPx(72));
        }
        // One listener serves both the phone and pad toolbars, so each button opens the same
        // dialog on either device.
        ClassRoomToolsViewPhone.OnOptionListener onOptionListener = new ClassRoomToolsViewPhone.OnOptionListener() {
            @Override
            public void onLineClick(View view) {
                showLineDialog();
            }
            @Override
            public void onComplainClick(View view) {
                showComplainDialog();
            }
            @Override
            public void onSilenceClick(View view) {
                showMuteOthersDialog();
            }
            @Override
            public void onCurrentNetworkClick(View view) {
                showSignalDialog();
            }
            @Override
            public void onCustomerServiceClick(View view) {
                showCustomerServiceDialog();
            }
            @Override
            public void onFocusModeClick(View view) {
                enterFocusModeAction();
            }
            @Override
            public void onRefreshClick(View view) {
                showRefreshDialog();
            }
            @Override
            public void onChangeSkinClick(View view) {
                showSkinDialog();
            }
            @Override
            public void onDiagnoseClick(View view) {
                // Starting a diagnosis sets diagnoseRequested, starts the presenter's volume
                // report and shows the layout's network check.
                if(presenter != null) {
                    diagnoseRequested = true;
                    presenter.startVolumeReport();
                    liveRoomLayout.showNetCheck();
                }
            }
        };
        if(toolsViewPhone != null) {
            toolsViewPhone.setOptionClickListener(onOptionListener);
        }
        if(toolsViewPad != null){
            toolsViewPad.setOptionClickListener(onOptionListener);
        }

        if(focusToolsView != null){
            // The focus toolbar shares most actions. Its focus button leaves focus mode, and its
            // back button follows onBackPressed.
            focusToolsView.setOptionClickListener(new LiveToolsFocusView.OptionClickListener() {
                @Override
                public void onFocusClick(View view) {
                    exitFocusMode();
                }
                @Override
                public void onBackClick(View view) {
                    onBackPressed();
                }

                @Override
                public void onLineClick(View view) {
                    showLineDialog();
                }

                @Override
                public void onCustomerServiceClick(View view) {
                    showCustomerServiceDialog();
                }
                @Override
                public void onRefreshClick(View view) {
                    showRefreshDialog();
                }
                @Override
                public void onChangeSkinClick(View view) {
                    showSkinDialog();
                }
                @Override
                public void onDiagnoseClick(View view) {
                    if(presenter != null) {
                        diagnoseRequested = true;
                        presenter.startVolumeReport();
                        liveRoomLayout.showNetCheck();
                    }
                }
            });
        }
    }

    @Override
    public void clearAwardAnimation() {
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.clearAwardAnimation();
            }
        });
    }

    @Override
    public void showEvaluateError() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ConfirmDialog errorDialog = new ConfirmDialog(LiveRoomActivity.this, "\u8bed\u97f3\u8bc4\u6d4b\u529f\u80fd\u51fa\u9519\uff0c\u8bf7\u5c1d\u8bd5\u5378\u8f7d\u540e\u91cd\u65b0\u5b89\u88c5\u5b66\u4e50APP\u89e3\u51b3\u6b64\u95ee\u9898", new DismissDialogListener(LiveRoomActivity.this));
                errorDialog.setShowCloseButton(false);
                errorDialog.setSingleButtonText("\u6211\u77e5\u9053\u4e86");
                errorDialog.show();
            }
        });
    }
    @Override
    public void showStartWaitDialog() {
        showWaitDialog();
    }

    @Override
    public void showNetCheckStarted() {
        runOnUiThread(() -> liveRoomLayout.showNetCheckStarted());
    }

    @Override
    public void showNetCheckResult(int courseRank, int videoRank) {
        runOnUiThread(() -> {
            liveRoomLayout.showNetCheckResult(courseRank, videoRank);
            if (courseRank == 3 || videoRank == 3) {
                if (toolsViewPhone != null) {
                    toolsViewPhone.setNetworkStatus(false);
                }
                if (toolsViewPad != null) {
                    toolsViewPad.setNetworkStatus(false);
                }
            } else {
                if (toolsViewPhone != null) {
                    toolsViewPhone.setNetworkStatus(true);
                }
                if (toolsViewPad != null) {
                    toolsViewPad.setNetworkStatus(true);
                }
            }
        });
    }
    @Override
    public void showVideoTimeout(int timeoutSeconds) {
        runOnUiThread(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("errorCode", 10002);
                json.put("errorMessage", "\u58f0\u7f51\u8fde\u63a5\u8d85\u65f6");
                LogReporter.reportWithType(classSchId, json, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (videoTimeoutDialog != null && videoTimeoutDialog.isShowing()) {
                videoTimeoutDialog.dismiss();
            }
            // First reports errorCode 10002 as type 2. Then any timeout dialog still showing is
            // replaced by a new one, which passes the timeout seconds to FirstFrameTimeoutCallback.
            videoTimeoutDialog = new ConfirmDialog(LiveRoomActivity.this, true, "\u89c6\u9891\u8fde\u63a5\u8d85\u65f6", new FirstFrameTimeoutCallback(LiveRoomActivity.this, timeoutSeconds));
            videoTimeoutDialog.setButtonTexts("\u5237\u65b0", "\u7b49\u5f85");
            if (!isFinishing() && !videoTimeoutDialog.isShowing()) {
                videoTimeoutDialog.show();
            }
        });
    }
    /**
     * Shows the changing state of the shared loading dialog. showTeacherChanged turns it into
     * success only while it is still showing, and hideLoading dismisses it.
     */
    @Override
    public void showTeacherChanging() {
        runOnUiThread(() -> {
            if(isFinishing()) {
                return;
            }
            if (loadingDialog == null) {
                loadingDialog = new TeacherChangeDialog(this);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.showChanging();
            }
        });
    }
    @Override
    public void handleCommand(WebSocketResultBean result) {
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.handleCommand(result);
            }
        });
    }

    @Override
    public void handleBroadcast(WebSocketResultBean result) {
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.handleBroadcast(result);
            }
        });
    }
    /**
     * loadingDialog is created only in showTeacherChanging.
     */
    @Override
    public void hideLoading() {
        runOnUiThread(() -> {
            if(isFinishing()) {
                return;
            }

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            hideSystemBar();
        });
    }
    @Override
    public void loadCourseware(String courseUrl) {
        runOnUiThread(() -> {
            try {
                Logger.info(logTag, "======> \u52a0\u8f7d\u8bfe\u4ef6\uff1a " + courseUrl + " <======");
                if (liveRoomLayout != null) {
                    liveRoomLayout.loadCourseware(courseUrl);
                }
            } catch (Exception e) {
                Logger.info(logTag, "======> \u52a0\u8f7d\u8bfe\u4ef6\u51fa\u9519 <======\n" + ThrowableFormat.format(e));
            }
        });
    }

    @Override
    public void setVideoState(int state) {
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.setVideoState(state);
            }
        });
    }
    @Override
    public void showToast(String msg) {
    }
    @Override
    public void updateNetworkSignal(final int txQuality, final int rxQuality) {
        runOnUiThread(() -> {
            if (toolsViewPad != null) {
                toolsViewPad.setNetworkSignal(Math.max(txQuality, rxQuality));
            }
        });
    }
    @Override
    public void showTeacherChanged() {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            if (loadingDialog == null) {
                return;
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.showSuccess();
            }
        });
    }

    /**
     * Leaves the room only once. The isFinishing check stops a second destroyEngine and leave report
     * when several exit paths fire. Result code 1 with the course extras is set only when the
     * class has ended, which lets the caller tell a finished class from an early exit.
     */
    private void finishClass(String reason) {
        if (isFinishing()) {
            return;
        }
        if (presenter != null) {
            presenter.destroyEngine();
            presenter.uploadLogs(reason);
            if (presenter.isClassEnded()) {
                Intent intent = new Intent();
                intent.putExtra("courseType", courseType);
                intent.putExtra("courseId", courseId);
                intent.putExtra("isFirstClass", isFirstClass);
                intent.putExtra("courseDetailId", courseDetailId);
                setResult(1, intent);
            }
            finish();
        } else {
            // With no presenter, only the guide video player is torn down before finishing.
            PlayerManager.getInstance().stop();
            PlayerManager.getInstance().release();
            finish();
        }
    }

    @Override
    public void handleSocketResultWithIds(WebSocketResultBean result, ArrayList<String> list) {
        webSocketBean = result;
        try {
            if (presenter != null) {
                if (toolsViewPhone != null) {
                    toolsViewPhone.setSilenceStatus(presenter.isMuteAll());
                }
                if (toolsViewPad != null) {
                    toolsViewPad.setSilenceStatus(presenter.isMuteAll());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // wait until the scheduled class start time
        long delay = classStartTime - result.currentTimestamp * 1000L;
        // At the start time the class counts as prompted, so its class-started reminder does not
        // show while the child is in it; a start time already past marks it at once. If the
        // activity is destroyed first, the delayed mark never runs, because onDestroy clears every
        // callback on uiHandler.
        if (delay > 0L) {
            uiHandler.postDelayed(() -> LessonPrefetchManager.LessonPrefetchCompanion.getInstance().markPrompted(classSchId), delay);
        } else {
            LessonPrefetchManager.LessonPrefetchCompanion.getInstance().markPrompted(classSchId);
        }
        // The layout update is posted to the UI thread. The volume report below starts on the
        // calling thread without waiting for it.
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.handleSocketResultWithIds(result, list);
            }
        });
        if (presenter != null) {
            presenter.startVolumeReport();
        }
    }

    @Override
    public void logEvent(String eventName) {

        if(presenter != null){
            presenter.destroyEngine();
        }
        finish();
    }

    @Override
    public void updateUserVolume(final int uid, final int volume) {
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.updateUserVolume(uid,volume);
            }
        });
    }
    @Override
    public void onPageWillTurn() {
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.onPageWillTurn();
            }
        });
    }
    @Override
    public void handleUserOffline(final int uid) {
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.handleUserOffline(uid);
            }
        });
    }
    @Override
    public void showNotice(String msg) {
        hideWaitDialog();
        exitDialog = new ConfirmDialog(this, true, msg, new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                exitDialog.dismiss();
                finishClass("\u5f02\u5e38\u79bb\u5f00");
            }
            @Override
            public void onCancel() {

            }
        });

        exitDialog.setSingleButtonText("\u79bb\u5f00");
        exitDialog.setCancelable(false);
        exitDialog.setCanceledOnTouchOutside(false);

        if (!isFinishing()) {
            exitDialog.show();
        }
    }
    @Override
    public void showWarning(String msg) {
        if (isFinishing()) {
            return;
        }
        hideWaitDialog();

        if (reconnectDialog != null && reconnectDialog.isShowing()) {
            reconnectDialog.dismiss();
        }
        reconnectDialog = new ConfirmDialog(this, true, msg, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                reconnectDialog.dismiss();
                if (presenter != null) {
                    presenter.reconnectSocket("\u91cd\u8bd5\u5f39\u7a97");
                    Logger.info(logTag, "======> \u786e\u5b9a\u91cd\u8fde <======");
                    presenter.sendEventTracking("c2_app_Class_Reset_Yes");
                }

                hideSystemBar();
            }
            @Override
            public void onCancel() {
                reconnectDialog.dismiss();
                finishClass("\u91cd\u8bd5\u79bb\u5f00");
                Logger.info(logTag, "======> \u53d6\u6d88\u91cd\u8fde <======");
                hideSystemBar();
            }
        });
        reconnectDialog.setButtonTexts("\u91cd\u8bd5", "\u53d6\u6d88");
        reconnectDialog.setCancelable(false);
        reconnectDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            reconnectDialog.show();
        }
    }
    @Override
    public void handleSocketResult(WebSocketResultBean result) {
        runOnUiThread(() -> {

            if(liveRoomLayout != null){
                liveRoomLayout.handleSocketResult(result);
            }
        });
    }
    @Override
    public void attachVideoView(int uid, SurfaceView surfaceV) {
        Logger.debug("-------> onAgoraUserJoined uid= " + uid + ";  surfaceV= " + surfaceV);
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.attachVideoView(uid, surfaceV);
            }
        });
    }
    @Override
    public void setAudioState(int volume) {
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.setAudioState(volume);
            }
        });
    }

    @Override
    public void evaluateJs(String js, ValueCallback<String> callback) {
        if(liveRoomLayout != null){
            liveRoomLayout.evaluateJs(js,callback);
        }
    }

    @Override
    public void showStage(final H5StageBean bean) {
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.showStage(bean);
            }
        });
    }

    @Override
    public void showEvaluate(final H5EvaluateBean bean) {
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.showEvaluate(bean);
            }
        });
    }
    @Override
    public void showAward(final WSGetAward wsGetAward, final List<WebSocketResultBean.Student> students) {
        runOnUiThread(() -> {
            if(students == null || wsGetAward == null || wsGetAward.student == null) {
                return;
            }

            liveRoomLayout.showAward(wsGetAward, students);

            int count = wsGetAward.count;
            int userId = wsGetAward.student.userId;
            int totalCount = wsGetAward.student.awardCount;
            for (int i = 0; i < students.size(); i++) {
                if (userId == students.get(i).userId) {
                    if (students.get(i).online == 1) {
                        Logger.info(logTag, "======> \u94bb\u77f3\u52a8\u753b userId=" + userId + " count=" + count);
                        if(focusMode){
                            if(userId == AppSettings.getInstance().getStuId()){
                                diamondLayout.playReward(userId, count, totalCount, liveRoomLayout.getDiamondStart(), liveRoomLayout.getStudentView(i), liveRoomLayout.getStudentNameView(i), 1);
                            }
                        }else {
                            diamondLayout.playReward(userId, count, totalCount, liveRoomLayout.getDiamondStart(), liveRoomLayout.getStudentView(i), liveRoomLayout.getStudentNameView(i), 0);
                        }
                    }
                }
            }
        });
    }
    @Override
    public void finishWithMessage(String msg) {
        if (isFinishing()) {
            return;
        }
        if(presenter != null){
            presenter.destroyEngine();
        }
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        setResult(105, intent);
        finish();
    }

    @Override
    public void showAwardAnimation(int style, String title, float centerX, float centerY) {
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.showAwardAnimation(style, title,centerX,centerY);
            }
        });
    }
    /**
     * isHideVideo is the student's current state. A hidden video is shown again at once, without
     * asking; a visible one needs confirmation before it is hidden. Each step is tracked with the
     * student id and no kind.
     */
    private void setStudentMuted(int uid, boolean isHideVideo) {
        if (isHideVideo) {
            trackEvent("\u91cd\u65b0\u6253\u5f00\u89c6\u9891", uid, -1);
            Logger.info(logTag, "======> \u53d6\u6d88\u5c4f\u853d\u5b66\u751f\uff1a" + uid + " <======");
            if (presenter != null) {
                presenter.muteStudent(uid, false);
            }
            liveRoomLayout.onMuteClickInternal((long) uid, false);
        } else {
            trackEvent("\u5c4f\u853d", uid, -1);
            muteStudentDialog = new ConfirmDialog(LiveRoomActivity.this, true, "\u786e\u5b9a\u8981\u5c4f\u853d\u8be5\u7528\u6237\u7684\u89c6\u9891\u5417\uff1f", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    trackEvent("\u786e\u8ba4\u5c4f\u853d", uid, -1);
                    muteStudentDialog.dismiss();
                    if (presenter != null) {
                        Logger.info(logTag, "======> \u5c4f\u853d\u5b66\u751f\uff1a" + uid + " <======");
                        presenter.muteStudent(uid, true);
                    }
                    liveRoomLayout.onMuteClickInternal((long) uid, true);
                    hideSystemBar();
                }

                @Override
                public void onCancel() {
                    muteStudentDialog.dismiss();
                    hideSystemBar();
                }
            });
            muteStudentDialog.setShowCloseButton(true);
            if (!isFinishing()) {
                muteStudentDialog.show();
            }
        }
    }
    @Override
    public void startCountDown(final int counts, final int type) {

        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.startCountDown(counts, type );
            }
        });
    }
    @Override
    public void showMonitorVolume(final H5MonitorVolume asr) {
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.showMonitorVolume(asr);
            }
        });
    }
    @Override
    public void showChoiceWinCrown(final float centerX, final float top) {
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.showChoiceWinCrown(centerX,top);
            }
        });
    }

    @Override
    public void showProgressBar(final H5ProgressBarBean progressBarBean) {
        runOnUiThread(() -> {
            if(liveRoomLayout != null){
                liveRoomLayout.showProgressBar(progressBarBean);
            }
        });
    }
    @Override
    public void showEndClass(final EndClassBean endClassBean, final List<WebSocketResultBean.Student> studentList, int myPosition) {
        runOnUiThread(() -> {
            Logger.info(logTag, "======> \u663e\u793a\u4e0b\u8bfeUI <======");
            TrackEventBuilder builder = TrackEventBuilder.obtain();
            builder.setProject("\u5ba2\u6237\u7aef3.10.0");
            builder.setKindByCode(0);
            builder.setPageName("\u76f4\u64ad\u95f4");
            builder.setClickName("\u4e0b\u8bfe");
            builder.setStatus(focusMode ? 0 : 1);
            builder.setCourseId(courseId);
            builder.setClassSchId(classSchId);
            builder.report();
            if(liveRoomLayout != null){
                liveRoomLayout.showEndClass(endClassBean,studentList,myPosition);
            }
            if(overView != null){
                // myPosition is this student's index in studentList. MVP is lost when another
                // student has strictly more awards, or when this student has none; a tie keeps it.
                // Example: award counts [5, 5, 3] with myPosition 0 stay MVP, but [0, 0] do not.
                if (myPosition < studentList.size()) {
                    for(int i = 0 ;i < studentList.size() ;i ++){
                        if((myPosition != i && studentList.get(myPosition).awardCount < studentList.get(i).awardCount) || studentList.get(myPosition).awardCount == 0){
                            isMvp = false;
                        }
                    }
                }
                // An empty list clears MVP. A myPosition past the end of the list leaves isMvp as
                // it is and passes a null student to the result view.
                if(studentList.size() == 0){
                    isMvp = false;
                }
                if(myPosition < studentList.size()) {
                    overView.showEndResult(endClassBean, studentList.get(myPosition), isMvp, isFirstClass, courseType, courseDetailEnName, sectionPages, shareData, hasClassAfter);
                }else{
                    overView.showEndResult(endClassBean, null, isMvp, isFirstClass, courseType, courseDetailEnName, sectionPages,shareData, hasClassAfter);
                }
            }
        });
    }
    /**
     * A negative id or kind is left out of the event. For example, trackEvent with a name, uid and
     * -1 sets the id but no kind, and the skin dialog passes -1 as the id.
     */
    private void trackEvent(String clickName, int id, int kind) {
        TrackEventBuilder builder = TrackEventBuilder.obtain();
        builder.setProject("\u5ba2\u6237\u7aef3.10.0");
        builder.setKindByCode(1);
        builder.setPageName("\u76f4\u64ad\u95f4");
        builder.setClickName(clickName);
        builder.setCourseId(courseId);
        builder.setClassSchId(classSchId);
        if (id >= 0) {
            builder.setId(id);
        }
        if (kind >= 0) {
            builder.setKind(kind);
        }
        builder.report();
    }
}
