/*
 * Shows one course as ten lesson stops plus three reward stops and a certificate stop laid over a
 * background picture, and drives booking, cancelling, previewing, reward claiming and sharing from
 * it. On phones the path is vertical and on tablets it is horizontal. Each onResume calls
 * loadStudentLesson; its success sets progress and stuStatus, then starts loadLessonList and
 * loadAwardDetails, and updateProgressView picks the buy or expiry button, scrolls and rebinds the
 * lesson views. Tapping a lesson opens a detail screen or, through loadCourseDetail, a
 * PULessonDetailDialog whose events lead to slot loading, booking through ScheduleSpanCallback and
 * ScheduleSpanSelectListener, unsubscribing or preview. Most requests are guarded by a boolean
 * that is true while idle, false while a request waits, and set back to true in each of its
 * callbacks.
 */
package com.calmevex.stu.ui.lesson.pu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.AwardBean;
import com.calmevex.stu.bean.BookClassBean;
import com.calmevex.stu.bean.CancelClassBean;
import com.calmevex.stu.bean.ListCourseAwardDetailBean;
import com.calmevex.stu.bean.LoginBean;
import com.calmevex.stu.bean.PUCourseDetailBean;
import com.calmevex.stu.bean.PULessonListBean;
import com.calmevex.stu.bean.SchedSpanListBean;
import com.calmevex.stu.bean.StudentLessonBean;
import com.calmevex.stu.data.models.AppShareData;
import com.calmevex.stu.ui.h5.TabWebActivity;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPad;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.preview.PreviewActivity;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.calmevex.stu.ui.main.tablet.TabletMainActivity;
import com.calmevex.stu.util.BitmapUtils;
import com.calmevex.stu.util.CloudAnimUtil;
import com.calmevex.stu.util.CourseNoticeHelper;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.CloudAnim.CloudAnimListener;
import com.calmevex.stu.widget.ScrollViewExtend;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import app.analytics.TrackEventBuilder;
import app.torsanor.ui.TorsanorDialog;
import app.torsanor.ui.MailDialog;
import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.share.data.ShareDataLoader;
import app.share.data.ShareDataType;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.HighlightTextBuilder;
import app.ui.dialog.ResultDialog;
import app.ui.dialog.ShareDialog;
import app.ui.dialog.SpanHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONObject;

public class PULessonListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handed to the tablet cloud entry animation in initUI as its listener. Phones do not play
     * that animation and call loadCourseState straight from initData instead.
     */
    private CloudAnimListener cloudAnimListener = this::loadCourseState;
    /**
     * Lessons from the last non-empty loadLessonList response. Entry i pairs with
     * lessonItemViews[i], and entries past the tenth are never bound to a view.
     */
    private ArrayList<PULessonListBean.LessonInfo> lessonInfos = new ArrayList<>();
    /**
     * Filled with ten views by initLessonViews, where index 0 is the first lesson.
     * updateProgressView also uses progress as an index into this list to pick the stop to scroll
     * to.
     */
    private ArrayList<PULessonItemView> lessonItemViews = new ArrayList<>();
    /**
     * Indices 0 to 2 are reward views, bound with thresholds 3, 6 and 9 in loadAwardDetails. Index
     * 3 is the certificate view, bound with threshold 10 in loadStudentLesson.
     */
    private ArrayList<PUAwardItemView> awardItemViews = new ArrayList<>();
    /**
     * Kept so that loadCourseDetail can refresh a dialog that is still showing instead of opening
     * a second one. The SUB, UNSUB and RESUB events each dismiss it.
     */
    private PULessonDetailDialog lessonDetailDialog;
    /**
     * Package-visible so that ScheduleSpanCallback can create and show it and bookLesson can close
     * it once a booking response arrives.
     */
    TorsanorDialog schedSpanDialog;
    private ConfirmDialog expireDialog;
    private ConfirmDialog buyDialog;
    private ConfirmDialog bookedDialog;
    /**
     * Package-visible like unsubscribeDialog. A new instance is built for each RESUB event, and a
     * new unsubscribeDialog for each UNSUB event.
     */
    ConfirmDialog resubscribeDialog;
    ConfirmDialog unsubscribeDialog;

    private ResultDialog awardDialog;
    private ShareDialog shareDialog;
    /**
     * Sent as courseType to both lesson detail screens and to PreviewActivity, and through
     * ScheduleSpanCallback to the schedule dialog.
     */
    int courseType = 3;
    /**
     * Refreshed on every onResume. These sizes are read only by the scroll centring in
     * updateProgressView.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * These are the request guards for loadCourseDetail, loadSchedSpans, bookLesson, claimAward,
     * loadStudentLesson and enterPreview. True means idle and false means a request is waiting for
     * its response. A second call made while the guard is false does nothing.
     */
    private boolean detailLoading = true;
    boolean schedSpanLoading = true;
    private boolean bookingInFlight = true;
    private boolean awardInFlight = true;
    private boolean lessonInFlight = true;
    private boolean previewInFlight = true;
    /**
     * True until the first successful loadStudentLesson. That response is the only one that
     * auto-scrolls the path and that may open the certificate screen.
     */
    private boolean firstLoad = true;
    /**
     * Read from AppSettings in initData. An empty value makes a tap on the expiry button do
     * nothing.
     */
    private String expireDate;
    /**
     * Number of finished lessons out of ten, taken from studentLesson.studyProgress. It is shown
     * as (progress/10) and passed to every lesson and reward view when they are bound.
     */
    private int progress = 1;
    /**
     * Course state from the server. Values 1 and 3 show the buy button; 2 and 4 show the expiry
     * button, with 2 meaning still valid and 4 meaning expired. The value is 0 before the first
     * load.
     */
    private int stuStatus = 0;
    private long courseId;
    /**
     * Detail of the lesson whose dialog was opened last. The dialog's event handlers and
     * enterPreview read this field, so a later loadCourseDetail changes what they see.
     */
    PUCourseDetailBean.PUCourseDetail courseDetail;
    /**
     * Null until loadStudentLesson succeeds with data. Sharing is refused while it is null, and
     * the certificate screen receives status and date only once it is set.
     */
    private StudentLessonBean.StudentLesson studentLesson = null;

    private FrameLayout lessonContainer;
    private ScrollViewExtend scrollView;
    private HorizontalScrollView horizontalScrollView;
    private ImageView backButton;
    private ImageView expireDateView;
    private ImageView clockInButton;
    private ImageView buyButton;
    private ImageView mailButton;
    private ImageView shareButton;
    private ImageView bgImage;
    private TextView progressText;
    private RelativeLayout progressLayout;
    private TextView titleText;

    private IWXAPI wxApi;

    /**
     * Set on phones by the ShareDataLoader callback. While it is null the share button stays
     * hidden and shareToWeChat stops with a toast.
     */
    private AppShareData shareData;

    @Override
    protected void initData() {
        super.initData();
        // When the courseId extra is missing, the id falls back to 213.
        courseId = getIntent().getLongExtra("courseId", 213);
        // The share loader and the direct loadCourseState call are phone only. shareButton is
        // looked up only in the phone layout, and tablets instead hand loadCourseState to the
        // cloud animation in initUI.
        if (DeviceUtils.isPhone()) {
            ShareDataLoader loader = ShareDataLoader.Companion.create(ShareDataType.COURSE_LIST);
            loader.resolveKey(courseId);
            // The callback returns Unit.INSTANCE because it implements a Kotlin function type. It
            // shows the share button only when share data arrived.
            loader.loadShareData((data) -> {
                this.shareData = data;
                if (shareData != null)
                    shareButton.setVisibility(View.VISIBLE);
                else
                    shareButton.setVisibility(View.GONE);
                return Unit.INSTANCE;
            });
            loadCourseState();
        }
        expireDate = AppSettings.getInstance().getPuExpireDate();

        // shareInBackground checks the installed WeChat's supported API level through this object
        // and shareToWeChat sends through it, so it is created and registered here before any
        // share.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void initUI() {
        super.initUI();
        // Tablets get a landscape layout with a horizontal scroller and play the cloud entry
        // animation. Phones get a portrait layout with a vertical ScrollViewExtend and the share
        // button. Only the views found in the chosen branch exist later, which is why later code
        // branches on DeviceUtils the same way.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.tab_activity_pu_lesson_list);
            horizontalScrollView = findViewById(R.id.HScrollView);
            CloudAnimUtil.playCloudEnterAnim(this, getIntent(), cloudAnimListener);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_pu_lesson_list);
            shareButton = findViewById(R.id.ivShare);
            shareButton.setOnClickListener(this);
            scrollView = findViewById(R.id.scrollView);
        }

        expireDateView = findViewById(R.id.ivExpireDate);
        buyButton = findViewById(R.id.ivBuy);
        mailButton = findViewById(R.id.ivMail);
        backButton = findViewById(R.id.ivBack);
        clockInButton = findViewById(R.id.ivPUClockIn);
        bgImage = findViewById(R.id.ivPUBg);
        lessonContainer = findViewById(R.id.flAddItemView);
        progressText = findViewById(R.id.tvProgress);
        titleText = findViewById(R.id.tvTitle);
        progressLayout = findViewById(R.id.rlProgress);

        // The mail button stays hidden until loadStudentLesson finds stuStatus 2 or 4. The
        // clock-in button is shown only when the sign setting equals 1.
        clockInButton.setVisibility(View.GONE);
        mailButton.setVisibility(View.GONE);

        if (AppSettings.getInstance().getPuSignEnable() == 1) {
            clockInButton.setVisibility(View.VISIBLE);
        } else {
            clockInButton.setVisibility(View.GONE);
        }

        // initLessonViews must run before the layout methods. It fills the view lists they index,
        // and its addView calls into the FrameLayout supply the layout params that the layout
        // methods cast to FrameLayout.LayoutParams and edit.
        initLessonViews();
        if (DeviceUtils.isTablet()) {
            applyTabletLayout();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Glide loads the tablet background at a fixed override size and falls back to
                    // the same drawable on error.
                    Glide.with(PULessonListActivity.this).load(R.drawable.tab_bg_pu_list).error(R.drawable.tab_bg_pu_list).override(3073, 1153).into(bgImage);
                }
            });
        } else {
            applyPhoneLayout();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The phone background is loaded the same way, with a tall override size for
                    // the vertical path.
                    Glide.with(PULessonListActivity.this).load(R.drawable.bg_pu_list).error(R.drawable.bg_pu_list).override(564, 2967).into(bgImage);
                }
            });
        }
        expireDateView.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clockInButton.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every action except back is dropped when AppUtils.isFastClick reports a rapid repeat.
        switch (v.getId()) {
            case R.id.ivBack: {
                this.finish();
                break;
            }
            case R.id.ivExpireDate: {
                if (AppUtils.isFastClick())
                    return;
                if (TextUtils.isEmpty(expireDate))
                    return;

                // The buy button sends the same analytics event with type 0. Here type is 1 for a
                // valid course and 2 for an expired one. Any other status leaves content empty and
                // sends no type.
                HashMap<String, String> params = new HashMap<>();
                params.put("stuId", "" + AppSettings.getInstance().getStuId());
                String content = "";
                if (stuStatus == 2) {
                    content = "课程有效期：" + DateUtils.formatValidity(expireDate, AppSettings.getInstance().getPuIsPermanent());
                    params.put("type", "1");
                } else if (stuStatus == 4) {
                    content = "课程已于" + expireDate + "过期";
                    params.put("type", "2");
                }
                if (DeviceUtils.isPhone())
                    MobclickAgent.onEvent(this, "c2_app_STEM2Detail_StateButton", params);

                // Both buttons only dismiss the dialog. It cannot be cancelled by back or an
                // outside touch, and it shows a single button.
                expireDialog = new ConfirmDialog(this, content, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        expireDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        expireDialog.dismiss();
                    }
                });
                expireDialog.setCancelable(false);
                expireDialog.setSingleButtonText("我知道了");
                expireDialog.show();
                break;
            }
            case R.id.ivBuy: {
                if (AppUtils.isFastClick())
                    return;
                if (DeviceUtils.isPhone()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("stuId", "" + AppSettings.getInstance().getStuId());
                    map.put("type", "0");
                    MobclickAgent.onEvent(this, "c2_app_STEM2Detail_StateButton", map);
                }
                // PUCourseActivity receives the current stuStatus as mStuStatus, which is the same
                // pair of extras the buy dialog from loadStudentLesson sends.
                Intent intent = new Intent(this, PUCourseActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("mStuStatus", stuStatus);
                this.startActivity(intent);
                break;
            }
            case R.id.ivPUClockIn: {
                if (AppUtils.isFastClick())
                    return;
                trackEvent("c2_app_STEM2Detail_CheckinRecord");
                // Phones open the sign URL in WebActivity, while tablets open TabWebActivity with
                // the sign QR code image instead.
                if (DeviceUtils.isPhone()) {
                    Intent intent = new Intent(PULessonListActivity.this, WebActivity.class);
                    intent.putExtra("url", AppSettings.getInstance().getPuSignUrl());
                    this.startActivity(intent);
                } else {
                    Intent intent = new Intent(PULessonListActivity.this, TabWebActivity.class);
                    intent.putExtra("image", AppSettings.getInstance().getPuSignQrCode());
                    this.startActivity(intent);
                }
                break;
            }
            case R.id.ivMail: {
                if (AppUtils.isFastClick())
                    return;
                trackEvent("c2_app_STEM2Detail_CourseIntroduction");

                // Uses the same dialog class as showPurchaseDialog, built with false where that
                // method passes true.
                MailDialog dialog = new MailDialog(this, 3, false);
                dialog.show();
                break;
            }

            case R.id.ivShare:
                if (AppUtils.isFastClick()) return;
                // The click is reported before the studentLesson check, so a refused share is
                // still counted.
                TrackEventBuilder eventBuilder = TrackEventBuilder.obtain();
                eventBuilder.setProject("客户端3.12.0");
                eventBuilder.setType(1);
                eventBuilder.setPageName("移动端课程列表页");
                eventBuilder.setClickName("分享");
                eventBuilder.report();
                if (studentLesson == null) {
                    ToastUtils.showDefaultToastSafely(this, "分享失败，请稍后再试");
                    return;
                }
                // Picking an item starts shareInBackground with the item index and closes the
                // dialog at once. shareToWeChat treats index 1 as the timeline and any other index
                // as a chat.
                shareDialog = new ShareDialog(this, new ShareDialog.ShareItemListener() {
                    @Override
                    public void onItemSelected(int which) {
                        shareInBackground(which);
                        shareDialog.dismiss();
                    }
                });
                // The dialog window is pinned to the bottom edge at full width with no vertical
                // offset.
                Window window = shareDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.y = 0;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                shareDialog.show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WXShareSuccess is a static flag on WXEntryActivity. Clearing it here makes the success
        // toast and the share event fire once per successful share.
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;
            trackEvent("c2_app_STEM2Detail_Share_OK");
        }
        // Screen size is read again on each resume for the centring arithmetic in
        // updateProgressView.
        screenHeight = (int) AppUtils.getScreenHeight(this);
        screenWidth = (int) AppUtils.getScreenWidth(this);
        // Reloading on every resume keeps progress, status and buttons current after the user
        // comes back from purchase, lesson or certificate screens. It also chains into the lesson
        // list and reward reloads.
        loadStudentLesson(courseId);
        if (DeviceUtils.isTablet()) {
            mImmersionBar.transparentNavigationBar().init();
        } else {
            mImmersionBar.navigationBarEnable(false).init();
        }
    }

    /**
     * Binds lesson index to its view with the current progress and replaces the click listener on
     * its main icon. Status 2 or 4 always enters the lesson. Status 1 enters only when that
     * lesson's buyStatus is 0 and otherwise offers the buy dialog. Any other status offers the buy
     * dialog. Example: with stuStatus 1 and buyStatus 0 it calls enterLesson; with buyStatus 2 it
     * shows buyDialog and logs the purchase pop event. Before the first loadStudentLesson success
     * buyDialog is null, so only the event is logged.
     */
    private void bindLessonItemClick(final int index) {
        lessonItemViews.get(index).bindData(lessonInfos.get(index), progress);
        lessonItemViews.get(index).mainIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lessonInfos == null || lessonInfos.size() <= 0)
                    return;
                if (stuStatus == 2 || stuStatus == 4) {
                    enterLesson(index);
                } else if (stuStatus == 1) {
                    if (lessonInfos.get(index).buyStatus != 0) {
                        if (buyDialog != null)
                            buyDialog.show();
                        trackEvent("c2_app_STEM2Detail_PurchasePop");
                    }
                    else {
                        enterLesson(index);
                    }

                } else {
                    if (buyDialog != null)
                        buyDialog.show();
                    trackEvent("c2_app_STEM2Detail_PurchasePop");
                }
            }
        });
    }

    /**
     * Compares the installed WeChat's supported API level with a fixed minimum and shows a toast
     * when it is lower. Otherwise it runs shareToWeChat on a new thread, because that method may
     * download the icon over the network, which Android forbids on the main thread. Exceptions
     * from that thread are only printed.
     */
    private void shareInBackground(final int which) {
        if (wxApi.getWXAppSupportAPI() < 553779201) {
            ToastUtils.showToastSafely(this, "没有安装微信", Toast.LENGTH_SHORT);
        } else {
            Runnable shareToWeChat = new Runnable() {
                @Override
                public void run() {
                    try {
                        shareToWeChat(which);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(shareToWeChat).start();
        }
    }

    /**
     * Phones open LessonDetailActivityPhone for any non-zero lesson status and load the detail
     * dialog for status 0. Tablets load the dialog for status 0 and for status 1 when the lesson
     * is not subscribed. A subscribed status 1, and every other status, opens
     * LessonDetailActivityPad. Example: for status 1 and not subscribed, a phone opens the detail
     * screen while a tablet shows the dialog. Both detail screens receive courseType, the lesson
     * id and subClassSchId.
     */
    private void enterLesson(int index) {
        if (AppUtils.isFastClick())
            return;
        if (DeviceUtils.isPhone()) {
            if (lessonItemViews.get(index).getMyLessonStatus() != 0) {
                Intent intent = new Intent(getContext(), LessonDetailActivityPhone.class);
                intent.putExtra("courseType", courseType);
                intent.putExtra("courseDetailId", lessonInfos.get(index).id);
                intent.putExtra("classSchId", lessonInfos.get(index).subClassSchId);
                startActivity(intent);
            } else {
                loadCourseDetail(AppSettings.getInstance().getStuId(), lessonInfos.get(index).id, index, lessonInfos.get(index).buyStatus);
            }
        } else {
            if (lessonItemViews.get(index).getMyLessonStatus() == 0) {
                loadCourseDetail(AppSettings.getInstance().getStuId(), lessonInfos.get(index).id, index, lessonInfos.get(index).buyStatus);
            } else {
                if (lessonItemViews.get(index).getMyLessonStatus() == 1) {
                    if (lessonItemViews.get(index).getMyLessonIsSub()) {
                        Intent intent = new Intent(getContext(), LessonDetailActivityPad.class);
                        intent.putExtra("courseType", courseType);
                        intent.putExtra("courseDetailId", lessonInfos.get(index).id);
                        intent.putExtra("classSchId", lessonInfos.get(index).subClassSchId);
                        startActivity(intent);
                    } else {
                        loadCourseDetail(AppSettings.getInstance().getStuId(), lessonInfos.get(index).id, index, lessonInfos.get(index).buyStatus);
                    }
                } else {
                    Intent intent = new Intent(getContext(), LessonDetailActivityPad.class);
                    intent.putExtra("courseType", courseType);
                    intent.putExtra("courseDetailId", lessonInfos.get(index).id);
                    intent.putExtra("classSchId", lessonInfos.get(index).subClassSchId);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Creates ten lesson views, three reward views whose taps call claimAward with their index,
     * and one certificate view, then adds all of them to the container.
     */
    private void initLessonViews() {
        for (int i = 0; i < 10; i++) {
            PULessonItemView lesson = new PULessonItemView(this);
            lessonItemViews.add(lesson);
        }

        for (int i = 0; i < 3; i++) {
            PUAwardItemView view = new PUAwardItemView(this, PUAwardItemView.ViewMode.PU_AWARD_ITEM, new PUAwardItemView.ItemClickListener() {
                @Override
                public void onItemClick(PUAwardItemView.ItemKind kind, int index) {
                    if (kind == PUAwardItemView.ItemKind.AWARD) {
                        claimAward(AppSettings.getInstance().getStuId(), index);
                    }
                }
            });
            awardItemViews.add(view);
        }

        // The certificate view opens PUCertificateActivity only when the index it reports is 10 or
        // more; below that, a toast says all lessons must be finished first. Certificate status
        // and date are passed only once studentLesson is loaded.
        PUAwardItemView certificate = new PUAwardItemView(this, PUAwardItemView.ViewMode.PU_CERTIFICATE_ITEM, new PUAwardItemView.ItemClickListener() {
            @Override
            public void onItemClick(PUAwardItemView.ItemKind kind, int index) {
                if (kind == PUAwardItemView.ItemKind.CERTIFICATE) {
                    if (index >= 10) {
                        trackEvent("c2_app_STEM2Detail_Certification");
                        Intent intent = new Intent(PULessonListActivity.this, PUCertificateActivity.class);
                        intent.putExtra("showBottom", false);
                        intent.putExtra("courseId", courseId);
                        if (studentLesson != null) {
                            intent.putExtra("certificateStatus", studentLesson.certificateStatus);
                            intent.putExtra("certificateDate", studentLesson.certificateDate);
                        }
                        PULessonListActivity.this.startActivity(intent);
                    } else {
                        ToastUtils.showDefaultToastSafely(PULessonListActivity.this, "完成全部课程后可领取");
                    }
                }
            }
        });
        awardItemViews.add(certificate);

        // FrameLayout draws later children on top and gives them touches first. Adding from the
        // last stop back to the first therefore puts lesson 0 topmost and the certificate lowest
        // where views overlap. Each reward view is added just before the three lessons that lead
        // up to it.
        lessonContainer.addView(awardItemViews.get(3));
        lessonContainer.addView(lessonItemViews.get(9));

        lessonContainer.addView(awardItemViews.get(2));
        lessonContainer.addView(lessonItemViews.get(8));
        lessonContainer.addView(lessonItemViews.get(7));
        lessonContainer.addView(lessonItemViews.get(6));

        lessonContainer.addView(awardItemViews.get(1));
        lessonContainer.addView(lessonItemViews.get(5));
        lessonContainer.addView(lessonItemViews.get(4));
        lessonContainer.addView(lessonItemViews.get(3));

        lessonContainer.addView(awardItemViews.get(0));
        lessonContainer.addView(lessonItemViews.get(2));
        lessonContainer.addView(lessonItemViews.get(1));
        lessonContainer.addView(lessonItemViews.get(0));
    }

    private void applyPhoneLayout() {
        applyPhoneItemLayout();
        applyPhoneButtonLayout();
    }

    private void applyTabletLayout() {
        applyTabletItemLayout();
        applyTabletButtonLayout();
    }

    /**
     * Phone coordinates use the same 360 base as the 360 by 1898 background, so every stop keeps
     * its place on the picture whatever the screen width. Tops fall from 1651 for lesson 0 to 225
     * for lesson 9 and 117 for the certificate. The path therefore climbs from the bottom, which
     * matches the bottom-first scrolling in updateProgressView.
     */
    private void applyPhoneItemLayout() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bgImage.getLayoutParams();
        lp.width = AppUtils.getScreenWidthRatio(360, 360f);
        lp.height = AppUtils.getScreenWidthRatio(360, 1898f);
        bgImage.setLayoutParams(lp);

        layoutPhoneItem(lessonItemViews.get(0), 100, 1651);
        layoutPhoneItem(lessonItemViews.get(1), 30, 1527);
        layoutPhoneItem(lessonItemViews.get(2), 115, 1406);
        layoutPhoneItem(lessonItemViews.get(3), 118, 1201);

        layoutPhoneItem(lessonItemViews.get(4), 103, 1054);
        layoutPhoneItem(lessonItemViews.get(5), 184, 935);
        layoutPhoneItem(lessonItemViews.get(6), 2, 701);

        layoutPhoneItem(lessonItemViews.get(7), 93, 591);
        layoutPhoneItem(lessonItemViews.get(8), 178, 479);
        layoutPhoneItem(lessonItemViews.get(9), 46, 225);

        layoutPhoneItem(awardItemViews.get(0), 205, 1310);
        layoutPhoneItem(awardItemViews.get(1), 89, 828);
        layoutPhoneItem(awardItemViews.get(2), 119, 356);
        layoutPhoneItem(awardItemViews.get(3), 94, 117);
    }

    /**
     * Tablet coordinates use base 600 on the screen height, matching the 1600 by 600 background.
     * Left offsets grow from 70 for lesson 0 to 1365 for lesson 9 and 1431 for the certificate.
     * The path therefore runs left to right, which matches the left-first scrolling in
     * updateProgressView.
     */
    private void applyTabletItemLayout() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bgImage.getLayoutParams();
        lp.width = AppUtils.getScreenHeightRatio(600, 1600f);
        lp.height = AppUtils.getScreenHeightRatio(600, 600f);
        bgImage.setLayoutParams(lp);

        layoutTabletItem(lessonItemViews.get(0), 70, 211);
        layoutTabletItem(lessonItemViews.get(1), 187, 100);
        layoutTabletItem(lessonItemViews.get(2), 330, 161);
        layoutTabletItem(lessonItemViews.get(3), 392, 385);

        layoutTabletItem(lessonItemViews.get(4), 508, 259);
        layoutTabletItem(lessonItemViews.get(5), 683, 249);
        layoutTabletItem(lessonItemViews.get(6), 941, 144);
        layoutTabletItem(lessonItemViews.get(7), 1104, 82);

        layoutTabletItem(lessonItemViews.get(8), 1154, 241);
        layoutTabletItem(lessonItemViews.get(9), 1365, 353);
        layoutTabletItem(awardItemViews.get(0), 244, 322);

        layoutTabletItem(awardItemViews.get(1), 855, 287);
        layoutTabletItem(awardItemViews.get(2), 1185, 399);
        layoutTabletItem(awardItemViews.get(3), 1431, 202);
    }

    /**
     * Back and clock-in use RelativeLayout params. The four round buttons use LinearLayout params
     * with a bottom margin, so on phones they form a vertical column of equal 58-unit squares.
     */
    private void applyPhoneButtonLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        lp.width = AppUtils.getScreenWidthRatio(360, 51);
        lp.height = AppUtils.getScreenWidthRatio(360, 51);
        lp.leftMargin = AppUtils.getScreenWidthRatio(360, 12);
        lp.topMargin = AppUtils.getScreenWidthRatio(360, 21);
        backButton.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) clockInButton.getLayoutParams();
        lp.width = AppUtils.getScreenWidthRatio(360, 86);
        lp.height = AppUtils.getScreenWidthRatio(360, 52);
        lp.rightMargin = AppUtils.getScreenWidthRatio(360, 6);
        lp.topMargin = AppUtils.getScreenWidthRatio(360, 20);
        clockInButton.setLayoutParams(lp);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) expireDateView.getLayoutParams();
        layoutParams.width = AppUtils.getScreenWidthRatio(360, 58);
        layoutParams.height = AppUtils.getScreenWidthRatio(360, 58);
        layoutParams.bottomMargin = AppUtils.getScreenWidthRatio(360, 11);
        expireDateView.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) buyButton.getLayoutParams();
        layoutParams.width = AppUtils.getScreenWidthRatio(360, 58);
        layoutParams.height = AppUtils.getScreenWidthRatio(360, 58);
        layoutParams.bottomMargin = AppUtils.getScreenWidthRatio(360, 11);
        buyButton.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) mailButton.getLayoutParams();
        layoutParams.width = AppUtils.getScreenWidthRatio(360, 58);
        layoutParams.height = AppUtils.getScreenWidthRatio(360, 58);
        layoutParams.bottomMargin = AppUtils.getScreenWidthRatio(360, 11);
        mailButton.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) shareButton.getLayoutParams();
        layoutParams.width = AppUtils.getScreenWidthRatio(360, 58);
        layoutParams.height = AppUtils.getScreenWidthRatio(360, 58);
        layoutParams.bottomMargin = AppUtils.getScreenWidthRatio(360, 11);
        shareButton.setLayoutParams(layoutParams);
    }

    /**
     * Tablet buttons are sized from the screen height and spaced with a right margin, so they form
     * a row. shareButton is left out because only the phone layout looks it up.
     */
    private void applyTabletButtonLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        lp.width = AppUtils.getScreenHeightRatio(600, 60);
        lp.height = AppUtils.getScreenHeightRatio(600, 60);
        lp.leftMargin = AppUtils.getScreenHeightRatio(600, 29);
        lp.topMargin = AppUtils.getScreenHeightRatio(600, 19);
        backButton.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) clockInButton.getLayoutParams();
        lp.width = AppUtils.getScreenHeightRatio(600, 109);
        lp.height = AppUtils.getScreenHeightRatio(600, 55);
        lp.rightMargin = AppUtils.getScreenHeightRatio(600, 22);
        lp.topMargin = AppUtils.getScreenHeightRatio(600, 33);
        clockInButton.setLayoutParams(lp);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) expireDateView.getLayoutParams();
        layoutParams.width = AppUtils.getScreenHeightRatio(600, 63);
        layoutParams.height = AppUtils.getScreenHeightRatio(600, 63);
        layoutParams.rightMargin = AppUtils.getScreenHeightRatio(600, 13);
        expireDateView.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) buyButton.getLayoutParams();
        layoutParams.width = AppUtils.getScreenHeightRatio(600, 63);
        layoutParams.height = AppUtils.getScreenHeightRatio(600, 63);
        layoutParams.rightMargin = AppUtils.getScreenHeightRatio(600, 13);
        buyButton.setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) mailButton.getLayoutParams();
        layoutParams.width = AppUtils.getScreenHeightRatio(600, 63);
        layoutParams.height = AppUtils.getScreenHeightRatio(600, 63);
        layoutParams.rightMargin = AppUtils.getScreenHeightRatio(600, 13);
        mailButton.setLayoutParams(layoutParams);
    }

    /**
     * Asks CourseNoticeHelper about this course and hands it a callback that opens the purchase
     * MailDialog. The callback returns null to satisfy its function type.
     */
    public void loadCourseState() {
        CourseNoticeHelper.checkCourseNotice(courseId, () -> {
            showPurchaseDialog();
            return null;
        });
    }

    public void showPurchaseDialog() {
        MailDialog dialog = new MailDialog(this, 3, true);
        dialog.show();
    }

    /**
     * Appends the current time in milliseconds to the type, so "webpage" at time 12345 gives
     * "webpage12345"; a null type gives the time alone. Two calls in the same millisecond produce
     * equal ids.
     */
    private String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Runs on the thread started by shareInBackground, which is why the null-data toast is posted
     * to the UI thread. Builds a webpage message from shareData, attaches a thumbnail, reports the
     * chosen channel and sends the request through wxApi.
     */
    public void shareToWeChat(int which) {
        if (shareData == null) {
            PULessonListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showDefaultToastSafely(PULessonListActivity.this, "信息获取失败（数据为空）");
                }
            });
            return;
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            String url = "";
            try {
                // shareUrl is a format string filled with 1101 and the student id. If formatting
                // throws, a toast is shown and nothing is shared.
                url = String.format(shareData.shareUrl, 1101, AppSettings.getInstance().getStuId());
            } catch (Exception e) {
                ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "链接参数配置错误");
                return;
            }
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            Bitmap thumb = null;

            // Without an icon URL the launcher icon is used. Otherwise the icon is downloaded and
            // scaled to 120 by 120. decodeStream returns null for undecodable data,
            // createScaledBitmap then throws, and the catch falls back to the launcher icon, just
            // as it does for a network error.
            if (shareData == null || TextUtils.isEmpty(shareData.icon)) {
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
            } else {
                try {
                    try (InputStream in = new URL(shareData.icon).openStream()) {
                        thumb = BitmapFactory.decodeStream(in);
                    }
                    thumb = Bitmap.createScaledBitmap(thumb, 120, 120, true);
                } catch (Exception e) {
                    thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
                    e.printStackTrace();
                }
            }

            // The thumbnail is shrunk by BitmapUtils.compressToLimit and turned into JPEG bytes
            // before it is attached to the message.
            byte[] thumbData = BitmapUtils.toJpegBytes(BitmapUtils.compressToLimit(thumb), true);
            msg.thumbData = thumbData;
            SendMessageToWX.Req req = new SendMessageToWX.Req();

            req.transaction = buildTransactionId("webpage");
            req.message = msg;

            TrackEventBuilder eventBuilder = TrackEventBuilder.obtain();
            eventBuilder.setProject("客户端3.12.0");
            eventBuilder.setType(1);
            eventBuilder.setPageName("移动端课程列表页");
            eventBuilder.setClickName("分享途径");

            // The reported position keeps 2 and swaps 0 and 1: which 1 (timeline) is reported as
            // 0, and which 0 is reported as 1. Any other value leaves the position unset.
            if (2 == which) {
                eventBuilder.setPosition(which);
            } else if (1 == which || which == 0) {
                eventBuilder.setPosition(which ^ 1);
            }
            eventBuilder.report();

            /**
             * 分享到朋友圈的区别：只能发一条Title消息
             */
            if (which == 1) {
                msg.title = shareData.longTitle;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                // Every index other than 1, including 0 and 2, goes to a chat with the short title
                // and the description.
                msg.title = shareData.shortTitle;
                msg.description = shareData.description;
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            wxApi.sendReq(req);
        }
    }

    /**
     * Posts stuId, the tapped reward index and courseId as JSON. On success with data it closes
     * any reward dialog still showing, shows a new ResultDialog with the awarded count, and
     * reloads the reward views so the claimed reward updates. onError resets the guard silently;
     * onFailed also shows the server message.
     */
    public void claimAward(long stuId, long awardIndex) {
        if (awardInFlight == false) {
            return;
        }
        awardInFlight = false;
        try {
            JSONObject json = new JSONObject();
            json.put("stuId", stuId);
            json.put("awardIndex", awardIndex);
            json.put("courseId", courseId);
            RetrofitManager.getInstance().getService(StudentApi.class).getCourseAward(RetrofitManager.toJsonBody(json))
                    .compose(RxSchedulers.<AwardBean>observableSchedulers())
                    .compose(this.<AwardBean>bindToLifecycle())
                    .subscribe(new ApiObserver<AwardBean>() {
                        @Override
                        protected void onSuccess(AwardBean data) {
                            awardInFlight = true;
                            // A null body still frees the guard, which is reset just above, but
                            // shows nothing.
                            if (data == null || data.data == null)
                                return;
                            if (awardDialog != null) {
                                if (awardDialog.isShowing())
                                    awardDialog.dismiss();
                            }
                            awardDialog = new ResultDialog(PULessonListActivity.this, data.data.awardCnt, new ResultDialog.DialogDismissCallback() {
                                @Override
                                public void onDismiss() {
                                    awardDialog.dismiss();
                                }
                            });
                            awardDialog.show();
                            loadAwardDetails(AppSettings.getInstance().getStuId(), courseId);
                        }

                        @Override
                        protected void onError(int code, String message) {
                            awardInFlight = true;
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            awardInFlight = true;
                            ToastUtils.showToastSafely(PULessonListActivity.this, message, Toast.LENGTH_SHORT);
                        }
                    });
        } catch (Exception e) {
            awardInFlight = true;
            e.printStackTrace();
        }
    }

    /**
     * The classSchId argument carries the lesson id from lessonInfos, passed on through
     * loadCourseDetail and the SUB event, and it is sent as courseDetailId. ScheduleSpanCallback
     * frees the guard and opens the slot dialog, and it keeps stuId and this id for the booking.
     */
    public void loadSchedSpans(long stuId, long classSchId) {
        if (schedSpanLoading == false) {
            return;
        }
        schedSpanLoading = false;
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("courseDetailId", classSchId);
            RetrofitManager.getInstance().getService(StudentApi.class).getSchedSpanList(map)
                    .compose(RxSchedulers.<SchedSpanListBean>observableSchedulers())
                    .subscribe(new ScheduleSpanCallback(PULessonListActivity.this, stuId, classSchId));
        } catch (Exception e) {
            schedSpanLoading = true;
            e.printStackTrace();
        }
    }

    /**
     * Has no request guard; it is called after each student-lesson load and after each reward
     * claim. Binds reward views 0 to 2 with thresholds 3, 6 and 9 and the current progress, so
     * progress must already be up to date; loadStudentLesson sets it before calling. onError is
     * silent, while onFailed shows the message.
     */
    public void loadAwardDetails(long stuId, long courseId) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("stuId", stuId);
            map.put("courseId", courseId);
            RetrofitManager.getInstance().getService(StudentApi.class).listCourseAwardDetail(map)
                    .compose(RxSchedulers.<ListCourseAwardDetailBean>observableSchedulers())
                    .compose(this.<ListCourseAwardDetailBean>bindToLifecycle())
                    .subscribe(new ApiObserver<ListCourseAwardDetailBean>() {
                        @Override
                        protected void onSuccess(ListCourseAwardDetailBean data) {
                            if (data.data != null) {
                                awardItemViews.get(0).bind(PUAwardItemView.ViewMode.PU_AWARD_ITEM, data.data, progress, 3);
                                awardItemViews.get(1).bind(PUAwardItemView.ViewMode.PU_AWARD_ITEM, data.data, progress, 6);
                                awardItemViews.get(2).bind(PUAwardItemView.ViewMode.PU_AWARD_ITEM, data.data, progress, 9);
                            }
                        }

                        @Override
                        protected void onError(int code, String message) {

                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            ToastUtils.showDefaultToastSafely(PULessonListActivity.this, message);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons are hidden first, then exactly one is shown: status 1 or 3 shows buy, and
     * anything else shows the expiry button. The expiry background is chosen by status 2 or 4 and
     * replaced when the permanent setting is 1. Status 0 keeps the layout's background.
     */
    private void updateProgressView(boolean scroll) {
        buyButton.setVisibility(View.GONE);
        expireDateView.setVisibility(View.GONE);

        if (stuStatus == 1 || stuStatus == 3) {
            buyButton.setVisibility(View.VISIBLE);
        } else {
            expireDateView.setVisibility(View.VISIBLE);
            if (stuStatus == 2) {
                expireDateView.setBackgroundResource(R.drawable.bg_pu_expiredate);
            } else if (stuStatus == 4) {
                expireDateView.setBackgroundResource(R.drawable.bg_pu_expiredate_timeout);
            }

            if (AppSettings.getInstance().getPuIsPermanent() == 1) {
                expireDateView.setBackgroundResource(R.drawable.bg_phonics_expiredate);
            }
        }
        // Scrolling is posted so that it runs after layout, when getLeft, getTop and the sizes are
        // measured. progress acts as an index: 0 scrolls to the start, 10 or more to the end, and
        // 1 to 9 centres lessonItemViews[progress], the first lesson not counted in progress.
        if (scroll) {
            if(DeviceUtils.isTablet()) {
                horizontalScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress >= 10) {
                            horizontalScrollView.fullScroll(ScrollViewExtend.FOCUS_RIGHT);
                        } else if (progress < 10) {
                            if (progress == 0) {
                                horizontalScrollView.fullScroll(ScrollViewExtend.FOCUS_LEFT);
                            } else {
                                // Horizontal centring uses scrollX = left - (screenWidth - width)
                                // / 2. Example: left 900, width 200 and screenWidth 1920 give 900
                                // - 860 = 40, so the stop appears from 860 to 1060, centred on
                                // 960.
                                horizontalScrollView.scrollTo(lessonItemViews.get(progress).getLeft() - (screenWidth - lessonItemViews.get(progress).getWidth()) / 2, 0);
                            }
                        }
                    }
                });
            } else {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress >= 10) {
                            scrollView.fullScroll(ScrollViewExtend.FOCUS_UP);
                        } else if (progress < 10) {
                            if (progress == 0) {
                                scrollView.fullScroll(ScrollViewExtend.FOCUS_DOWN);
                            } else {
                                // Vertical centring uses scrollY = top - (screenHeight / 2 -
                                // height / 2). Example: top 3000, height 400 and screenHeight 2000
                                // give 3000 - 800 = 2200, so the stop spans 800 to 1200, centred
                                // on 1000.
                                scrollView.scrollTo(0, lessonItemViews.get(progress).getTop() - (screenHeight / 2 - lessonItemViews.get(progress).getHeight() / 2));
                            }
                        }
                    }
                });
            }

        }

        // Rebinds and re-wires every lesson that has a view. The early return stops at ten views,
        // so any further server lessons are ignored.
        for (int i = 0; i < lessonInfos.size(); i++) {
            if (i >= lessonItemViews.size()) {
                return;
            }
            bindLessonItemClick(i);
        }
    }

    /**
     * Every stop, lesson or reward, gets the same 102 by 194 size in the height-based 600 grid,
     * and left and top place it on the background. The cast relies on the params that addView
     * assigned in initLessonViews.
     */
    private void layoutTabletItem(View view, int left, int top) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.width = AppUtils.getScreenHeightRatio(600, 102f);
        lp.height = AppUtils.getScreenHeightRatio(600, 194f);
        lp.leftMargin = AppUtils.getScreenHeightRatio(600, left);
        lp.topMargin = AppUtils.getScreenHeightRatio(600, top);
        view.setLayoutParams(lp);
    }

    /**
     * Phone counterpart of layoutTabletItem: a 154 by 221 size in the width-based 360 grid.
     */
    private void layoutPhoneItem(View view, int left, int top) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.width = AppUtils.getScreenWidthRatio(360, 154f);
        lp.height = AppUtils.getScreenWidthRatio(360, 221f);
        lp.leftMargin = AppUtils.getScreenWidthRatio(360, left);
        lp.topMargin = AppUtils.getScreenWidthRatio(360, top);
        view.setLayoutParams(lp);
    }

    /**
     * Fetches this student's state for the course. Success with data sets studentLesson, progress
     * and stuStatus, then starts loadLessonList and loadAwardDetails. It also updates the title,
     * progress text and mail button, binds the certificate view, and creates buyDialog once. Every
     * response path frees the guard and hides the wait dialog.
     */
    public void loadStudentLesson(long courseId) {
        showWaitDialog();
        if (lessonInFlight == false) {
            return;
        }
        lessonInFlight = false;
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("stuId", AppSettings.getInstance().getStuId());
            map.put("courseId", courseId);
            RetrofitManager.getInstance().getService(StudentApi.class).getStuLessonByCourse(map)
                    .compose(RxSchedulers.<StudentLessonBean>observableSchedulers())
                    .compose(this.<StudentLessonBean>bindToLifecycle())
                    .subscribe(new ApiObserver<StudentLessonBean>() {
                                   @Override
                                   protected void onSuccess(StudentLessonBean data) {
                                       lessonInFlight = true;
                                       hideWaitDialog();
                                       // A null payload leaves all earlier state and views
                                       // unchanged.
                                       if (data.data == null) {
                                           return;
                                       }
                                       studentLesson = data.data;

                                       if (studentLesson != null) {
                                           progress = studentLesson.studyProgress;
                                           stuStatus = studentLesson.stuStatus;
                                       }

                                       // loadLessonList scrolls only when firstLoad is still true,
                                       // so later resumes keep the user's scroll position.
                                       loadLessonList(AppSettings.getInstance().getStuId(), firstLoad); //更新进度条
                                       loadAwardDetails(AppSettings.getInstance().getStuId(), courseId); // 更新Award状态
                                       // Only on the first load, a finished course (progress 10)
                                       // whose certificateStatus is 0 opens PUCertificateActivity.
                                       // Clearing firstLoad first keeps later resumes from opening
                                       // it again.
                                       if (firstLoad) {
                                           firstLoad = false;
                                           if (progress == 10 && studentLesson != null) {
                                               if (studentLesson.certificateStatus == 0) {
                                                   Intent intent = new Intent(PULessonListActivity.this, PUCertificateActivity.class);
                                                   intent.putExtra("courseId", courseId);
                                                   startActivity(intent);
                                               }
                                           }
                                       }

                                       runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               titleText.setText("" + studentLesson.courseCnName);
                                               // Example: progress 7 shows (7/10).
                                               progressText.setText("(" + progress + "/10)");
                                               if (stuStatus == 2 || stuStatus == 4) {
                                                   mailButton.setVisibility(View.VISIBLE);
                                               } else {
                                                   mailButton.setVisibility(View.GONE);
                                               }
                                           }
                                       });
                                       // The certificate view is bound with threshold 10 and no
                                       // detail data.
                                       awardItemViews.get(3).bind(PUAwardItemView.ViewMode.PU_CERTIFICATE_ITEM, null, progress, 10);

                                       // buyDialog is built once per activity and reused by every
                                       // lesson tap. Its confirm reads the stuStatus field at tap
                                       // time, so it passes the latest status to PUCourseActivity.
                                       if (buyDialog == null) {
                                           buyDialog = new ConfirmDialog(PULessonListActivity.this, PULessonListActivity.this.getString(R.string.dialog_buy_pu), new ConfirmDialog.ConfirmListener() {
                                               @Override
                                               public void onConfirm() {
                                                   buyDialog.dismiss();
                                                   Intent intent = new Intent(PULessonListActivity.this, PUCourseActivity.class);
                                                   intent.putExtra("courseId", courseId);
                                                   intent.putExtra("mStuStatus", stuStatus);
                                                   PULessonListActivity.this.startActivity(intent);
                                               }

                                               @Override
                                               public void onCancel() {
                                                   buyDialog.dismiss();
                                               }
                                           });
                                           buyDialog.setCancelable(false);
                                           buyDialog.setButtonTexts("前往购买", "取消");
                                           buyDialog.setStyle(3);
                                       }
                                   }

                            @Override
                            protected void onError(int code, String message) {
                                lessonInFlight = true;
                                hideWaitDialog();
                            }

                            @Override
                            protected void onFailed(int code, String message) {
                                lessonInFlight = true;
                                ToastUtils.showDefaultToastSafely(PULessonListActivity.this, message);
                                hideWaitDialog();
                            }
                        }
                    );
        } catch (Exception e) {
            lessonInFlight = true;
            hideWaitDialog();
            e.printStackTrace();
        }
    }

    /**
     * Sends a Umeng event with the student id as its only parameter. Only phones send it; tablets
     * send nothing.
     */
    private void trackEvent(String eventName) {
        if (DeviceUtils.isPhone()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("stuId", "" + AppSettings.getInstance().getStuId());
            MobclickAgent.onEvent(this, eventName, params);
        }
    }

    /**
     * Fetches the lesson list for the student; a null or empty list leaves lessonInfos and the
     * views as they were. scroll is true only for the first loadStudentLesson result and false
     * after booking or cancelling, so the path does not jump then. There is no request guard, and
     * each call shows and hides the wait dialog.
     */
    public void loadLessonList(long stuId, boolean scroll) {
        showWaitDialog();
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("stuId", stuId);
            RetrofitManager.getInstance().getService(StudentApi.class).getPrincetonLessonList(map)
                    .compose(RxSchedulers.<PULessonListBean>observableSchedulers())
                    .compose(this.<PULessonListBean>bindToLifecycle())
                    .subscribe(new ApiObserver<PULessonListBean>() {
                        @Override
                        protected void onSuccess(PULessonListBean data) {
                            if (data.data != null && data.data.size() > 0) {
                                lessonInfos.clear();
                                lessonInfos.addAll(data.data);
                                updateProgressView(scroll);
                            }
                            hideWaitDialog();
                        }

                        @Override
                        protected void onError(int code, String message) {
                            hideWaitDialog();
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            hideWaitDialog();
                            ToastUtils.showDefaultToastSafely(PULessonListActivity.this, message);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            hideWaitDialog();
        }
    }

    /**
     * Loads the detail for one lesson. If the detail dialog is already showing, it is updated in
     * place with the new data and buyStatus. Otherwise showLessonDetailDialog opens a new one with
     * the lesson id, index and buyStatus. A null body frees the guard without showing anything.
     */
    public void loadCourseDetail(long stuId, final long courseDetailId, final int index, final int buyStatus) {
        if (detailLoading == false)
            return;
        detailLoading = false;
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("stuId", stuId);
            map.put("courseDetailId", courseDetailId);
            RetrofitManager.getInstance().getService(StudentApi.class).getPrincetonCourseDetail(map)
                    .compose(RxSchedulers.<PUCourseDetailBean>observableSchedulers())
                    .compose(this.<PUCourseDetailBean>bindToLifecycle())
                    .subscribe(new ApiObserver<PUCourseDetailBean>() {
                        @Override
                        protected void onSuccess(PUCourseDetailBean data) {
                            detailLoading = true;
                            if (data == null || data.data == null)
                                return;

                            if (lessonDetailDialog != null) {
                                if (lessonDetailDialog.isShowing()) {
                                    lessonDetailDialog.updateCourse(data.data, buyStatus);
                                    return;
                                }
                            }
                            showLessonDetailDialog(data, courseDetailId, index, buyStatus);
                        }

                        @Override
                        protected void onError(int code, String message) {
                            detailLoading = true;
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            detailLoading = true;
                            ToastUtils.showToastSafely(PULessonListActivity.this, message, Toast.LENGTH_SHORT);
                        }
                    });
        } catch (Exception e) {
            detailLoading = true;
            e.printStackTrace();
        }
    }

    /**
     * Stores the detail in courseDetail, builds the dialog with the current stuStatus and
     * progress, and handles its events in the lambda. classSchId here is the lesson id passed in
     * from loadCourseDetail, and the phone analytics report it under that name.
     */
    private void showLessonDetailDialog(PUCourseDetailBean data, final long classSchId, final int index, final int buyStatus) {
        if (DeviceUtils.isPhone()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("stuId", "" + AppSettings.getInstance().getStuId());
            params.put("classSchId", "" + classSchId);
            MobclickAgent.onEvent(this, "c2_app_STEM2Detail_STEM2ClassDetailPop", params);
        }
        courseDetail = data.data;
        lessonDetailDialog = new PULessonDetailDialog(this, buyStatus, stuStatus, courseDetail, index, progress, (event) -> {
            switch (event) {
                // GOTO_MAIN opens the main screen for the device type with NEW_TASK and CLEAR_TOP,
                // which closes any activities above an existing main instance, and passes the
                // detail's subClassSchId.
                case GOTO_MAIN: {
                    if (AppUtils.isFastClick())
                        break;
                    if (DeviceUtils.isPhone()) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("stuId", "" + AppSettings.getInstance().getStuId());
                        params.put("classSchId", "" + courseDetail.classSchId);
                        MobclickAgent.onEvent(this, "c2_app_STEM2ClassDetailPop_Jump2Table", params);
                    }
                    Intent intent = null;
                    if (DeviceUtils.isTablet()) {
                        intent = new Intent(this, TabletMainActivity.class);
                    } else {
                        intent = new Intent(this, MainPhoneActivity.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("classSchId", courseDetail.subClassSchId);
                    startActivity(intent);
                    break;
                }
                // SUB closes the dialog and fetches open slots for the lesson. Booking then
                // continues in ScheduleSpanCallback and ScheduleSpanSelectListener.
                case SUB: {
                    if (AppUtils.isFastClick())
                        break;
                    if (DeviceUtils.isPhone()) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("stuId", "" + AppSettings.getInstance().getStuId());
                        params.put("classSchId", "" + classSchId);
                        MobclickAgent.onEvent(this, "c2_app_STEM2ClassDetailPop_Subscribe", params);
                    }
                    lessonDetailDialog.dismiss();
                    loadSchedSpans(AppSettings.getInstance().getStuId(), classSchId);
                    break;
                }
                case UNSUB: {
                    // UNSUB dismisses before the fast-click check, so even a dropped tap closes
                    // the dialog. Without both a booked date and a booked time no confirmation is
                    // shown. The prompt embeds that date and time as formatted by
                    // DateUtils.formatRelativeDateTime, and UnsubscribeListener handles the
                    // answer.
                    lessonDetailDialog.dismiss();
                    if (AppUtils.isFastClick())
                        break;

                    if (TextUtils.isEmpty(courseDetail.subClassSchDate) || TextUtils.isEmpty(courseDetail.subClassSchTime))
                        break;
                    if (DeviceUtils.isPhone()) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("stuId", "" + AppSettings.getInstance().getStuId());
                        params.put("classSchId", "" + courseDetail.subClassSchId);
                        MobclickAgent.onEvent(this, "c2_app_STEM2ClassDetailPop_Unsubscribe", params);
                    }
                    unsubscribeDialog = new ConfirmDialog(this, "", new UnsubscribeListener(this));
                    unsubscribeDialog.setButtonTexts("确定取消", "我再想想");
                    SpannableStringBuilder spannable = HighlightTextBuilder.build("确定取消 " + DateUtils.formatRelativeDateTime(courseDetail.subClassSchDate + " " + courseDetail.subClassSchTime) + " 的约课吗？");
                    unsubscribeDialog.setMessage(spannable);
                    unsubscribeDialog.show();
                    break;
                }

                case RESUB: {
                    // RESUB warns that lessonAwardCnt diamonds were already earned for this lesson
                    // and that only the part above that can still be gained. SubscribeListener
                    // receives the lesson id to continue.
                    if (AppUtils.isFastClick())
                        return;
                    if (DeviceUtils.isPhone()) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("stuId", "" + AppSettings.getInstance().getStuId());
                        params.put("classSchId", "" + classSchId);
                        MobclickAgent.onEvent(this, "c2_app_STEM2ClassDetailPop_Subscribe", params);
                    }
                    lessonDetailDialog.dismiss();
                    resubscribeDialog = new ConfirmDialog(this, "你已经获得了" + courseDetail.lessonAwardCnt + "钻石的课程奖励，\n本次上课只能获得超过的部分哦～", new SubscribeListener(this, classSchId));
                    resubscribeDialog.setButtonTexts("继续约课", "取消");
                    resubscribeDialog.show();
                    break;
                }

                case PREVIEW: {
                    if (AppUtils.isFastClick())
                        break;
                    if (DeviceUtils.isPhone()) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("stuId", "" + AppSettings.getInstance().getStuId());
                        params.put("classSchId", "" + classSchId);
                        MobclickAgent.onEvent(this, "c2_app_STEM2ClassDetail_Prepare", params);
                    }
                    // Preview uses classSchId when it is positive and subClassSchId otherwise, and
                    // passes the lesson id through to PreviewActivity.
                    if (courseDetail.classSchId > 0)
                        enterPreview(AppSettings.getInstance().getStuId(), courseDetail.classSchId, classSchId);
                    else
                        enterPreview(AppSettings.getInstance().getStuId(), courseDetail.subClassSchId, classSchId);
                    break;
                }
                default:
                    break;
            }
        });
        lessonDetailDialog.show();
    }

    /**
     * Posts stuId, classSchId and device Android to start preparation. Only on success does it
     * open PreviewActivity with the prepare URL and names from courseDetail, the room id set to
     * classSchId, and the lesson id. It reads courseDetail when the response arrives, so it uses
     * whichever detail was loaded last.
     */
    public void enterPreview(long stuId, long classSchId, final long courseDetailId) {
        if (previewInFlight == false) {
            return;
        }
        previewInFlight = false;
        try {
            JSONObject json = new JSONObject();
            json.put("stuId", stuId);
            json.put("classSchId", classSchId);
            json.put("device", "Android");
            RetrofitManager.getInstance().getService(StudentApi.class).startPrepareDetail(RetrofitManager.toJsonBody(json))
                    .compose(RxSchedulers.<LoginBean>observableSchedulers())
                    .subscribe(new ApiObserver<LoginBean>() {
                        @Override
                        protected void onSuccess(LoginBean data) {
                            previewInFlight = true;
                            Intent intent = new Intent(PULessonListActivity.this, PreviewActivity.class);
                            intent.putExtra("url", courseDetail.courseDetailPrepareUrl);
                            intent.putExtra("RoomId", classSchId);
                            intent.putExtra("courseDetailCnName", courseDetail.courseDetailCnName);
                            intent.putExtra("courseDetailEnName", courseDetail.courseDetailEnName);
                            intent.putExtra("courseType", courseType);
                            intent.putExtra("courseDetailId", courseDetailId);
                            intent.putExtra("tagType", 0);
                            intent.putExtra("courseId", courseId);
                            startActivity(intent);
                        }

                        @Override
                        protected void onError(int code, String message) {
                            previewInFlight = true;
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            previewInFlight = true;
                            ToastUtils.showDefaultToastSafely(PULessonListActivity.this, message);
                        }
                    });
        } catch (Exception e) {
            previewInFlight = true;
            e.printStackTrace();
        }
    }

    /**
     * Books the chosen slot by sending stuId, the lesson id as courseDetailId, classDate, schId
     * and version 2. startTime is not sent; it only fills the confirmation text. On success it
     * refreshes the list without scrolling, shows a dialog that can jump to the main screen with
     * the new classSchId, and closes the slot dialog.
     */
    public void bookLesson(long stuId, long courseDetailId, final String classDate, final String startTime, long schId) {
        if (bookingInFlight == false) {
            return;
        }
        bookingInFlight = false;
        try {
            JSONObject json = new JSONObject();
            json.put("stuId", stuId);
            json.put("courseDetailId", courseDetailId);
            json.put("classDate", classDate);
            json.put("schId", schId);
            json.put("version", 2);
            RetrofitManager.getInstance().getService(StudentApi.class).bookClassSchSub(RetrofitManager.toJsonBody(json))
                    .compose(RxSchedulers.<BookClassBean>observableSchedulers())
                    .subscribe(new ApiObserver<BookClassBean>() {
                        @Override
                        protected void onSuccess(BookClassBean data) {
                            bookingInFlight = true;
                            // A null payload frees the guard, keeps the slot dialog open and shows
                            // nothing.
                            if (data.data == null) {
                                return;
                            }
                            final long classSchId = data.data.classSchId;
                            loadLessonList(AppSettings.getInstance().getStuId(), false);// 刷新状态，false 不自动滚动
                            bookedDialog = new ConfirmDialog(PULessonListActivity.this, "", new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    bookedDialog.dismiss();
                                    Intent intent = null;
                                    if (DeviceUtils.isTablet()) {
                                        intent = new Intent(PULessonListActivity.this, TabletMainActivity.class);
                                    } else {
                                        intent = new Intent(PULessonListActivity.this, MainPhoneActivity.class);
                                    }
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("classSchId", classSchId);
                                    PULessonListActivity.this.startActivity(intent);
                                }

                                @Override
                                public void onCancel() {
                                    bookedDialog.dismiss();
                                }
                            });

                            // Tablets point the user to the home page and phones to the timetable
                            // page. Both texts embed classDate and startTime as formatted by
                            // DateUtils.formatRelativeDateTime and styled by SpanHelper.
                            String contentMsg = "";
                            if (DeviceUtils.isTablet()) {
                                bookedDialog.setButtonTexts("前往首页", "暂时不了");
                                contentMsg = "你已预约 " + DateUtils.formatRelativeDateTime(classDate + " " + startTime) + " 的课程\n请准时前往首页上课";
                            } else {
                                bookedDialog.setButtonTexts("前往课表", "暂时不了");
                                contentMsg = "你已预约 " + DateUtils.formatRelativeDateTime(classDate + " " + startTime) + " 的课程\n请准时前往课表页上课";
                            }
                            SpannableStringBuilder spannable = SpanHelper.createStyledText(contentMsg);
                            bookedDialog.setMessage(spannable);
                            bookedDialog.show();

                            if (schedSpanDialog != null) {
                                if (schedSpanDialog.isShowing())
                                    schedSpanDialog.dismiss();
                            }
                        }

                        // onError closes the slot dialog silently, while onFailed keeps it open
                        // and shows the message.
                        @Override
                        protected void onError(int code, String message) {
                            bookingInFlight = true;
                            if (schedSpanDialog != null) {
                                if (schedSpanDialog.isShowing())
                                    schedSpanDialog.dismiss();
                            }
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            bookingInFlight = true;
                            ToastUtils.showToastSafely(PULessonListActivity.this, message, Toast.LENGTH_SHORT);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the booking for classSchId, with no request guard. A null body or a false result
     * shows the failure toast. A true result refreshes the list without scrolling and shows the
     * success toast. onError is silent.
     */
    public void cancelLesson(long stuId, long classSchId) {
        try {
            JSONObject json = new JSONObject();
            json.put("stuId", stuId);
            json.put("classSchId", classSchId);
            RetrofitManager.getInstance().getService(StudentApi.class).cancelClassSchSub(RetrofitManager.toJsonBody(json))
                    .compose(RxSchedulers.<CancelClassBean>observableSchedulers())
                    .compose(this.<CancelClassBean>bindToLifecycle())
                    .subscribe(new ApiObserver<CancelClassBean>() {
                        @Override
                        protected void onSuccess(CancelClassBean data) {
                            if (data == null || data.data == false) {
                                ToastUtils.showToastSafely(PULessonListActivity.this, "课程取消失败", Toast.LENGTH_SHORT);
                                return;
                            }
                            loadLessonList(AppSettings.getInstance().getStuId(), false);// 刷新状态，false 不自动滚动
                            ToastUtils.showToastSafely(PULessonListActivity.this, "课程取消成功", Toast.LENGTH_SHORT);
                        }

                        @Override
                        protected void onError(int code, String message) {
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            ToastUtils.showToastSafely(PULessonListActivity.this, message, Toast.LENGTH_SHORT);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
