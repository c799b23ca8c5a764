/*
 * Shows the lessons of one course, chosen by the courseId intent extra: a vertical list under a
 * fading header on phones, and a horizontal RecyclerView with a progress bar and award badges on
 * tablets. initUI picks the layout and finds the views, and initData builds the dialogs and
 * adapters. Every onResume then starts four independent requests: student lesson, lesson list,
 * claimed awards and cashback. Their callbacks write shared fields such as studentLesson,
 * studyProgress, courseStatus and lessonList, then refresh the views. Lesson taps from either
 * adapter go through onAction into cancelling, booking, award claims, lesson detail, the
 * certificate or the main screen. Booking runs loadSchedSpans, then SchedSpanSubscriber, a
 * TorsanorDialog, SchedSpanSelectCallback and finally bookClassDate, and the subscribing flag
 * blocks a second slot fetch in between.
 */
package com.calmevex.stu.ui.lesson.nasa;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.bumptech.glide.util.Util;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.AwardBean;
import com.calmevex.stu.bean.BookClassBean;
import com.calmevex.stu.bean.CancelClassBean;
import com.calmevex.stu.bean.ListCourseAwardDetailBean;
import com.calmevex.stu.bean.MitCashBackBean;
import com.calmevex.stu.bean.NASALessonListBean;
import com.calmevex.stu.bean.StudentLessonBean;
import com.calmevex.stu.data.models.AppShareData;
import com.calmevex.stu.data.subscriber.SingleSubscriber;
import com.calmevex.stu.ui.h5.TabWebActivity;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPad;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.calmevex.stu.ui.main.tablet.TabletMainActivity;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.BitmapUtils;
import com.calmevex.stu.util.CloudAnimUtil;
import com.calmevex.stu.util.CourseNoticeHelper;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.StatEventTracker;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.AtMostListView;
import com.calmevex.stu.widget.CloudAnim.CloudAnimListener;
import com.calmevex.stu.widget.ScrollViewExtend;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.share.data.ShareDataLoader;
import app.share.data.ShareDataType;
import app.analytics.TrackEventBuilder;
import app.torsanor.ui.TorsanorDialog;
import app.torsanor.ui.MailDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.HighlightTextBuilder;
import app.ui.dialog.ResultDialog;
import app.ui.dialog.ShareDialog;
import app.ui.dialog.SpanHelper;

import kotlin.Unit;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the back, mail and share buttons. It is also the phone
 * adapter's lesson action listener and the scroll listener that fades the phone title bar as the
 * page scrolls.
 */
public class NASALessonListActivity extends BaseActivity implements View.OnClickListener, LessonListAdapter.OnLessonActionListener, ScrollViewExtend.OnScollChangedListener {
    /**
     * Time-slot picker used for booking. It is package-private because SchedSpanSubscriber assigns
     * it when slots arrive, and bookClassDate dismisses it after a successful booking.
     */
    TorsanorDialog spanDialog;
    private ScrollViewExtend scrollView;
    private ImageView backButton;
    private ImageView mailButton;
    private ImageView shareButton;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageView headerBgImage;
    private ImageView headerImage;
    private TextView courseNameText;
    private TextView learningRateText;
    private TextView endTimeText;
    private ImageView cashBackImage;
    private AtMostListView lessonListView;
    private LessonListAdapter listAdapter;
    private PadLessonListAdapter tabletAdapter;
    private RecyclerView recyclerView;
    private ImageView progressImage;
    private ImageView award1Image;
    private ImageView award2Image;
    private ImageView award3Image;
    private ImageView award4Image;
    private RelativeLayout nasaLayout;
    /**
     * Claimed awards from the last non-empty award-detail response. Only tablets store the list
     * here; phones hand the same data to listAdapter instead.
     */
    private ArrayList<ListCourseAwardDetailBean.CourseAwardDetail> courseAwardDetails;
    /**
     * Each flag is set once an award with index 3, 6 or 9 appears in courseAwardDetails, and
     * nothing in this class sets it back to false. While a flag is false, tapping the matching
     * tablet badge requests that award.
     */
    private boolean award3Claimed;
    private boolean award6Claimed;
    private boolean award9Claimed;
    private ShareDialog shareDialog;
    /**
     * Share content for WeChat, filled asynchronously on phones only. While it is null, doShare
     * stops with a toast instead of sending anything.
     */
    private AppShareData shareData;
    private int scrollThreshold = 0; //滑动达到的阈值
    /**
     * True while no student-lesson request is in flight. loadStudentLesson clears it before
     * sending and every callback sets it back, so overlapping onResume calls send only one
     * request.
     */
    private boolean requesting = true;
    /**
     * A single list object shared by reference with whichever adapter gets created. Every update
     * clears and refills it in place instead of assigning a new list, so the adapter keeps seeing
     * the current rows.
     */
    private ArrayList<NASALessonListBean.LessonInfo> lessonList = new ArrayList<>();
    /**
     * The student's latest record for this course. It is null until the first successful
     * loadStudentLesson, and lesson-card taps are ignored until then.
     */
    private StudentLessonBean.StudentLesson studentLesson;
    /**
     * Read from the courseId intent extra, defaulting to 0 when the extra is absent. loadCashBack
     * returns without a request while it is 0.
     */
    private long courseId = 0;
    /**
     * Last cashback response. The cashback image click opens a page only when this value, its
     * activityInfo and a non-empty jumpUrl are all present.
     */
    private MitCashBackBean cashBackBean = null;

    private boolean firstLoad = true;//第一次加载
    /**
     * Lessons studied so far, copied from studentLesson. It drives the progress art, award
     * unlocking, the auto-scroll target and the first-load certificate check against totalLessons.
     */
    private int studyProgress = 0;
    /**
     * Fixed lesson count shown in the phone summary and used in the first-load certificate check.
     * updateAwards and the fourth badge compare against the literal 10 instead.
     */
    private int totalLessons = 10;
    /**
     * Package-private so SchedSpanSubscriber can set it back to true. False means a slot request
     * is pending, and loadSchedSpans ignores further calls until then.
     */
    boolean subscribing = true;
    private boolean scrollPending = true; //使用时，必须置为true
    /**
     * Copied from studentLesson.stuStatus and stays 2 until the first load. The code's own notes
     * mark 3 as not purchased and 4 as expired; booking and the mail button depend on it.
     */
    private int courseStatus = 2;

    /**
     * Created only in initPhoneData, so the WeChat share path, like the share button, exists on
     * phones only.
     */
    private IWXAPI wxApi;

    /**
     * Relies on initUI having already assigned shareButton and cashBackImage, since both are used
     * here. It loads share data on phones, builds the purchase dialog, runs the device-specific
     * data setup and wires the cashback image click.
     */
    @Override
    protected void initData() {
        super.initData();
        courseId = getIntent().getLongExtra("courseId", 0);

        // The share button shows only once the asynchronous loader returns data and is hidden when
        // it returns null. Until the callback arrives, the button keeps its layout visibility.
        if (DeviceUtils.isPhone()) {
            ShareDataLoader loader = ShareDataLoader.Companion.create(ShareDataType.COURSE_LIST);
            loader.resolveKey(courseId);
            loader.loadShareData(data -> {
                shareData = data;
                if (shareData != null) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
                return Unit.INSTANCE;
            });
        }

        // Any buy dialog still showing is dismissed before the field is replaced, so the old
        // instance is not left on screen.
        if (buyDialog != null && buyDialog.isShowing()) {
            buyDialog.dismiss();
        }
        // Confirming opens NASACourseActivity for this course with FLAG_ACTIVITY_CLEAR_TOP. Both
        // lesson action listeners show this dialog when the current courseStatus does not allow
        // booking.
        buyDialog = new ConfirmDialog(NASALessonListActivity.this, getString(R.string.dialog_buy_nasa), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent nasaIntent = new Intent(NASALessonListActivity.this, NASACourseActivity.class);
                nasaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nasaIntent.putExtra("courseId", courseId);
                startActivity(nasaIntent);
                buyDialog.dismiss();
            }

            @Override
            public void onCancel() {
                buyDialog.dismiss();
            }
        });
        buyDialog.setButtonTexts("前往购买", "取消");
        buyDialog.setCancelable(Boolean.valueOf(false));
        buyDialog.setStyle(3);

        // Tablets get the RecyclerView adapter, and their reward notice is checked through
        // cloudAnimListener. Phones get the list adapter and check the notice right away through
        // loadRewardAnim.
        if (DeviceUtils.isTablet()) {
            initTabletData();
        } else {
            initPhoneData();
            loadRewardAnim();
        }

        cashBackImage.setOnClickListener((view) -> {
            // The click does nothing until a cashback response with a non-empty jumpUrl has
            // arrived. Phones open WebActivity, tablets open TabWebActivity in full mode, and each
            // opened page is reported through StatEventTracker.
            if (cashBackBean != null && cashBackBean.activityInfo != null && !TextUtils.isEmpty(cashBackBean.activityInfo.jumpUrl)) {
                Intent i;
                if (DeviceUtils.isPhone()) {
                    i = new Intent(this, WebActivity.class);
                } else {
                    i = new Intent(this, TabWebActivity.class);
                    i.putExtra("isFull", true);
                }
                i.putExtra("url", cashBackBean.activityInfo.jumpUrl);
                this.startActivity(i);
                StatEventTracker.Companion.reportCashbackEvent();
            }
        });
    }

    /**
     * Sets the 80dp title-fade distance used by onScrollChanged and attaches the list adapter to
     * the shared lessonList. It also creates and registers the WeChat API object used by the share
     * flow.
     */
    @Override
    public void initPhoneData() {
        super.initPhoneData();
        scrollThreshold = AppUtils.dpToPx(this, 80);
        listAdapter = new LessonListAdapter(this, lessonList);
        listAdapter.setListener(this);
        lessonListView.setAdapter(listAdapter);
        // The list usually has no rows yet at this point. Rows appear once loadLessonList fills
        // lessonList and posts listRefresher.
        listAdapter.notifyDataSetChanged();

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将该app注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Finds the phone header, list and title views and makes this activity the scroll listener. It
     * also builds errorDialog, which exists only in this phone setup.
     */
    @Override
    public void initPhoneView() {
        super.initPhoneView();
        scrollView = (ScrollViewExtend) findViewById(R.id.scrollView);
        titleLayout = findViewById(R.id.rlTitle);
        titleText = findViewById(R.id.tv_title);
        shareButton = findViewById(R.id.iv_share);
        headerImage = findViewById(R.id.iv_header);
        headerBgImage = findViewById(R.id.iv_header_bg);
        lessonListView = findViewById(R.id.listview);
        courseNameText = findViewById(R.id.tv_course_cn_name);
        learningRateText = findViewById(R.id.tv_rate_of_learning);
        endTimeText = findViewById(R.id.tv_end_time);
        cashBackImage = findViewById(R.id.ivCashBack);
        scrollView.setOnScollChangedListener(this);

        shareButton.setOnClickListener(this);

        // Any error dialog still showing is dismissed before the field is replaced. bookClassDate
        // shows this dialog only for failure code 6001.
        if (null != errorDialog && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        errorDialog = new ConfirmDialog(NASALessonListActivity.this, getString(R.string.tip_error_during_the_Spring_Festival), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                errorDialog.dismiss();
            }

            @Override
            public void onCancel() {
                errorDialog.dismiss();
            }
        });
        errorDialog.setSingleButtonText("我知道了");
    }

    /**
     * Passed to CloudAnimUtil.playCloudEnterAnim on tablets. When the animation code invokes it,
     * it runs loadRewardAnim, which phones instead call directly from initData.
     */
    private CloudAnimListener cloudAnimListener = () -> loadRewardAnim();

    /**
     * Builds the tablet adapter with an inline listener that mirrors onAction. It applies the same
     * guards, but lesson cards open LessonDetailActivityPad and no Umeng events are sent.
     */
    @Override
    public void initTabletData() {
        super.initTabletData();
        tabletAdapter = new PadLessonListAdapter(this, lessonList, new PadLessonListAdapter.OnPadLessonActionListener() {
            @Override
            public void onAction(LessonListAdapter.LessonAction action, NASALessonListBean.LessonInfo lessonInfo, int index, boolean unlocked) {
                switch (action) {
                    case TORSANOR_CANCLE://课程取消操作
                        // A lesson without a scheduled date has no booking to cancel, so the tap
                        // is ignored.
                        if (!TextUtils.isEmpty(lessonInfo.subClassSchDate)) {
                            // diff is the time left before the booked slot starts, in
                            // milliseconds. Slots that have already started (diff <= 0) or are
                            // less than 600000 ms (10 minutes) away cannot be cancelled; a slot 5
                            // minutes away gives diff = 300000 and shows the second toast.
                            long diff = DateUtils.parseDateTime(lessonInfo.subClassSchDate, lessonInfo.subClassSchTime) - System.currentTimeMillis();
                            if (diff <= 0) {
                                ToastUtils.showDefaultToastSafely(NASALessonListActivity.this, "课程已经开始了，不能取消预约哦~");
                                break;
                            }
                            if (diff < 10*60*1000) {
                                ToastUtils.showDefaultToastSafely(NASALessonListActivity.this, "课程马上开始了，不能取消预约哦~");
                                break;
                            }

                            if (null != cancelDialog && cancelDialog.isShowing()) {
                                cancelDialog.dismiss();
                            }
                            // The message is set below from the slot's date and time. Confirming
                            // calls cancelClass with the booked subClassSchId.
                            cancelDialog = new ConfirmDialog(NASALessonListActivity.this, "", new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    cancelDialog.dismiss();
                                    cancelClass(AppSettings.getInstance().getStuId(), lessonInfo.subClassSchId);
                                }

                                @Override
                                public void onCancel() {
                                    cancelDialog.dismiss();
                                }
                            });
                            cancelDialog.setButtonTexts("确定取消", "我再想想");
                            // formatRelativeDateTime receives the date and time joined by a space,
                            // and the highlighted sentence asks the student to confirm cancelling
                            // that slot.
                            SpannableStringBuilder builder = HighlightTextBuilder.build("确定取消 " + DateUtils.formatRelativeDateTime(lessonInfo.subClassSchDate + " " + lessonInfo.subClassSchTime) + " 的约课吗？");
                            cancelDialog.setMessage(builder);
                            cancelDialog.show();
                        }
                        break;
                    case AWARD://奖励操作
                        // Locked awards are ignored. Otherwise the adapter position plus one
                        // becomes the award index, so position 0 requests award 1.
                        if (!unlocked) {
                            break;
                        }
                        requestAward(AppSettings.getInstance().getStuId(), index + 1);
                        break;
                    case TORSANOR://预约操作
                        // Booking rules by courseStatus: 4 (expired) shows a toast and 3 (not
                        // purchased) shows the buy dialog. In status 1 only the lesson at index 0
                        // can be booked, and index 1 or higher also shows the buy dialog. Any
                        // other state goes on to fetch time slots.
                        if (courseStatus == 4) { //过期提示
                            ToastUtils.showToastSafely(NASALessonListActivity.this, "课程已过期", Toast.LENGTH_SHORT);
                            break;
                        }
                        if (courseStatus == 3) { //未购买提示
                            buyDialog.show();
                            break;
                        }
                        if (courseStatus == 1 && index >= 1) {
                            buyDialog.show();
                            break;
                        }
                        // loadSchedSpans drops this tap when an earlier slot request is still
                        // pending.
                        loadSchedSpans(AppSettings.getInstance().getStuId(), lessonInfo.id);
                        break;
                    // Lesson cards need loaded course data and an unlocked lesson. A locked lesson
                    // tells the student to finish the previous one first.
                    case CARD_VIEW:
                        if (studentLesson == null) {
                            break;
                        }
                        if (!unlocked) {
                            ToastUtils.showToastSafely(NASALessonListActivity.this, "需要完成上节课才能解锁哦", Toast.LENGTH_SHORT);
                            break;
                        }

                        //检查网络状态
                        if (getNetType() == -1) {
                            Toast.makeText(NASALessonListActivity.this, "网络开小差了", Toast.LENGTH_LONG).show();
                            break;
                        }
                        // Repeated taps that AppUtils.isFastClick flags are dropped, so one burst
                        // of taps does not open several screens.
                        if (AppUtils.isFastClick()) {
                            break;
                        }
                        // The pad detail screen receives the course type, the lesson id as
                        // courseDetailId and the booked schedule id.
                        Intent intent = new Intent(getContext(), LessonDetailActivityPad.class);
                        intent.putExtra("courseType", studentLesson.courseType);
                        intent.putExtra("courseDetailId", lessonInfo.id);
                        intent.putExtra("classSchId", lessonInfo.subClassSchId);
                        startActivity(intent);
                        break;
                    case CERTIFICATE: //显示证书
                        if (!unlocked) {
                            ToastUtils.showToastSafely(NASALessonListActivity.this, "完成全部课程后可领取", Toast.LENGTH_SHORT);
                            break;
                        }
                        if (AppUtils.isFastClick()) {
                            break;
                        }
                        // Certificate status and date are attached only once studentLesson has
                        // loaded. showBottom is passed as false on this path.
                        intent = new Intent(NASALessonListActivity.this, NASACertificateActivity.class);
                        intent.putExtra("showBottom", false);
                        intent.putExtra("courseId", courseId);
                        if (studentLesson != null) {
                            intent.putExtra("certificateStatus", studentLesson.certificateStatus);
                            intent.putExtra("certificateDate", studentLesson.certificateDate);
                        }
                        startActivity(intent);
                        break;
                    case GOTO_MAIN://前往主界面
                        if (AppUtils.isFastClick()) {
                            break;
                        }
                        if (DeviceUtils.isTablet()) {
                            intent = new Intent(NASALessonListActivity.this, TabletMainActivity.class);
                        } else {
                            intent = new Intent(NASALessonListActivity.this, MainPhoneActivity.class);
                        }
                        // NEW_TASK together with CLEAR_TOP brings the main screen forward with the
                        // booked schedule id, and this list is then finished.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("classSchId", lessonInfo.subClassSchId);
                        startActivity(intent);
                        NASALessonListActivity.this.finish();
                        break;
                }
            }
        });

        recyclerView.setAdapter(tabletAdapter);
        tabletAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the tablet progress bar, award badges and list. It lays the RecyclerView out
     * horizontally and applies the margins from adjustLayoutMargins.
     */
    @Override
    public void initTabletView() {
        super.initTabletView();
        recyclerView = findViewById(R.id.recyclerView_nasa);
        progressImage = findViewById(R.id.ImageView_progress);
        award1Image = findViewById(R.id.ImageView_award_1);
        award2Image = findViewById(R.id.ImageView_award_2);
        award3Image = findViewById(R.id.ImageView_award_3);
        award4Image = findViewById(R.id.ImageView_award_4);
        nasaLayout = findViewById(R.id.RelativeLayout_nasa);
        // The tablet layout has its own end-date and cashback views, so they are looked up again
        // here under the same ids.
        endTimeText = findViewById(R.id.tv_end_time);
        cashBackImage = findViewById(R.id.ivCashBack);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adjustLayoutMargins();
    }

    /**
     * Orientation and layout are chosen by device type before any findViewById, because the two
     * layouts hold different views. Only tablets play the cloud entry animation. The back and mail
     * buttons are looked up in both layouts.
     */
    @Override
    protected void initUI() {
        super.initUI();
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); //使用该方式可以正确识别横竖屏并旋转
            setContentView(R.layout.tab_activity_nasa_lesson_list);
            CloudAnimUtil.playCloudEnterAnim(this, getIntent(), cloudAnimListener);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_nasa_lesson_list);
        }
        backButton = (ImageView) findViewById(R.id.iv_back);
        mailButton = (ImageView) findViewById(R.id.iv_show_mail);
        backButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);

        if (DeviceUtils.isTablet()) {
            initTabletView();
        } else {
            initPhoneView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_show_mail:
                if (AppUtils.isFastClick()) {
                    break;
                }
                // Opens the course mail dialog. It takes the same arguments as showTipDialog,
                // except that the last argument is false here.
                MailDialog mailDialog = new MailDialog(this, 1, false);
                mailDialog.show();
                if (DeviceUtils.isPhone()) {
                    //友盟事件统计
                    Map<String, String> map = new HashMap<>();
                    map.put("stuId", "" + AppSettings.getInstance().getStuId());
                    MobclickAgent.onEvent(this, "c2_app_MITDetail_CourseIntroduction", map);
                }
                break;
            case R.id.iv_share:
                // The share click is reported before the fast-click check, so every tap is tracked
                // even when the tap is then dropped.
                TrackEventBuilder builder = TrackEventBuilder.obtain();
                builder.setProject("客户端3.12.0");
                builder.setType(1);
                builder.setPageName("移动端课程列表页");
                builder.setClickName("分享");
                builder.report();

                if (AppUtils.isFastClick()) {
                    break;
                }
                // The dialog passes the chosen type to shareToWeChat. doShare sends type 1 to the
                // WeChat timeline and any other type to a chat session.
                shareDialog = new ShareDialog(this, type -> {
                    shareToWeChat(type);
                    shareDialog.dismiss();
                });

                // Pins the share dialog to the bottom edge at full screen width with no vertical
                // offset.
                Window window = shareDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams params = window.getAttributes();
                params.y = 0;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
                shareDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Reapplies the status bar styling and reloads all four data sets on every resume, so coming
     * back from detail, booking or certificate screens shows fresh state. The student-lesson load
     * is skipped while one is still in flight.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (DeviceUtils.isTablet()) {
            // The immersion bar treats the title layout as the title bar. Tablets get a
            // transparent navigation bar, while phones turn navigation-bar handling off.
            mImmersionBar.titleBar(findViewById(R.id.rlTitle)).transparentNavigationBar().init();
        } else {
            mImmersionBar.titleBar(findViewById(R.id.rlTitle)).navigationBarEnable(false).init();
        }

        // WXShareSuccess is a static flag on WXEntryActivity. Clearing it here means the success
        // toast and the event fire once per share.
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;
            if (DeviceUtils.isPhone()) {

                //友盟事件统计-分享成功
                Map<String, String> map = new HashMap<String, String>();
                map.put("stuId", "" + AppSettings.getInstance().getStuId());
                MobclickAgent.onEvent(this, "c2_app_MITDetail_Share_OK", map);
            }
        }

        loadStudentLesson(courseId);
        loadLessonList(AppSettings.getInstance().getStuId());
        loadAwardDetails(AppSettings.getInstance().getStuId(), courseId);
        loadCashBack();
    }

    /**
     * Fades the phone title bar from transparent to white over the first scrollThreshold pixels of
     * scroll. y is clamped to 0..scrollThreshold and divided by the threshold. With a threshold of
     * 240 and y = 120, value is 0.50 and alpha is 127, and since 0.50 is not above 0.5 the light
     * icons stay.
     */
    @Override
    public void onScrollChanged(ScrollViewExtend scrollView, int x, int y, int oldx, int oldy, boolean cx, boolean cy) {
        int v;
        if (y < 0) {
            v = 0;
        } else if (y <= scrollThreshold) {
            v = y;
        } else {
            v = scrollThreshold;
        }

        // BigDecimal rounds half-up to two decimals, so the bar's opacity changes in steps of
        // 0.01.
        BigDecimal b = new BigDecimal(v / (float) scrollThreshold);
        float value = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        titleLayout.setBackgroundColor(Color.argb((int) (value * 255), 255, 255, 255));
        titleText.setAlpha(value);
        // Above half opacity the header icons switch to their dark variants and the status bar to
        // LIGHT_STATUS_BAR. On API 23 and later, both branches also make the status bar
        // transparent and draw the layout under it.
        if (value > 0.5) {// change over half-transparent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0);
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            backButton.setImageResource(R.drawable.ic_new_common_back_phone);
            mailButton.setImageResource(R.drawable.icon_show_mail_g);
            shareButton.setImageResource(R.drawable.icon_share_g);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(0);
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            backButton.setImageResource(R.drawable.ic_new_common_back_light_phone);
            mailButton.setImageResource(R.drawable.icon_show_mail);
            shareButton.setImageResource(R.drawable.icon_share);
        }
    }

    /**
     * Builds a WeChat transaction id from the type followed by the current millisecond count, for
     * example "webpage" plus the digits. A null type yields only the digits.
     */
    private String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    /**
     * Shows a not-installed toast when the API level that wxApi reports is below the fixed
     * threshold. Otherwise doShare runs on a new thread, because it downloads the icon and Android
     * rejects network access on the main thread. Exceptions from doShare are only printed.
     */
    private void shareToWeChat(final int type) {
        if (wxApi.getWXAppSupportAPI() < 553779201) {
            ToastUtils.showToastSafely(this, "没有安装微信", Toast.LENGTH_SHORT);
        } else {
            final Runnable networkTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        doShare(type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(networkTask).start();
        }
    }

    /**
     * Requires studentLesson to be loaded. It caches the expiry date, copies stuStatus into
     * courseStatus and sets the end-date text and mail button for each status. The phone branch
     * also fills the header text and images.
     */
    private void updateCourseInfo() {
        AppSettings.getInstance().setNasaExpireDate(studentLesson.expireDate); //缓存有效期
        courseStatus = studentLesson.stuStatus;
        if (DeviceUtils.isTablet()) {
            // The tablet text is cleared first, so states 1 and 2 show nothing, while states 3 and
            // 4 show the expiry date.
            endTimeText.setText("");
            if (courseStatus == 2) {
                mailButton.setVisibility(View.VISIBLE);
            } else if (courseStatus == 4) {// 4 课程过期
                endTimeText.setText("已于" + studentLesson.expireDate + "到期");
                mailButton.setVisibility(View.VISIBLE);
            } else if (courseStatus == 1) {
                mailButton.setVisibility(View.GONE);
            } else if (courseStatus == 3) {//3 = 未购买
                endTimeText.setText("已于" + studentLesson.expireDate + "到期");
                mailButton.setVisibility(View.GONE);
            }
        } else {
            courseNameText.setText(studentLesson.courseCnName);
            // With the defaults and studyProgress 3, this reads 共10课 | 已学习3课.
            learningRateText.setText("共" + totalLessons + "课 | 已学习" + studyProgress + "课");
            if (courseStatus == 2) {
                endTimeText.setText("课程有效期：" + DateUtils.formatValidity(studentLesson.expireDate, studentLesson.isPermanent));
                mailButton.setVisibility(View.VISIBLE);
            } else if (courseStatus == 4) {// 4 课程过期
                endTimeText.setText("已于" + studentLesson.expireDate + "到期");
                mailButton.setVisibility(View.VISIBLE);
            } else if (courseStatus == 1) {
                endTimeText.setText("课程有效期：" + DateUtils.formatValidity(studentLesson.expireDate, studentLesson.isPermanent));
                mailButton.setVisibility(View.GONE);
            } else if (courseStatus == 3) {//3 = 未购买
                endTimeText.setText("已于" + studentLesson.expireDate + "到期");
                mailButton.setVisibility(View.GONE);
            }
            titleText.setText(studentLesson.courseShortName);
            // Glide loads are issued only on the main thread; called from any other thread, the
            // header images keep their previous content.
            if (Util.isOnMainThread()) {
                try {
                    com.bumptech.glide.Glide.with(this).load(studentLesson.thumbnailsPhoto).centerCrop().into(headerImage);
                    // The cover photo is blurred with BlurTransformation at radius 10 and sampling
                    // 20 to form the header background.
                    com.bumptech.glide.Glide.with(this).load(studentLesson.coverHPhoto).centerCrop().transform(new jp.wasabeef.glide.transformations.BlurTransformation(10, 20)).into(headerBgImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Phone counterpart of the tablet listener, with the same guards and targets. It adds Umeng
     * events, and lesson cards open LessonDetailActivityPhone.
     */
    @Override
    public void onAction(LessonListAdapter.LessonAction action, NASALessonListBean.LessonInfo lessonInfo, int index, boolean unlocked) {
        switch (action) {
            case TORSANOR_CANCLE://课程取消操作
                if (!TextUtils.isEmpty(lessonInfo.subClassSchDate)) {
                    // Same cancel window as the tablet path: no dialog for a slot that has already
                    // started or is under 600000 ms away.
                    long diff = DateUtils.parseDateTime(lessonInfo.subClassSchDate, lessonInfo.subClassSchTime) - System.currentTimeMillis();
                    if (diff <= 0) {
                        ToastUtils.showDefaultToastSafely(NASALessonListActivity.this, "课程已经开始了，不能取消预约哦~");
                        break;
                    }
                    if (diff < 10*60*1000) {
                        ToastUtils.showDefaultToastSafely(NASALessonListActivity.this, "课程马上开始了，不能取消预约哦~");
                        break;
                    }

                    if (null != cancelDialog && cancelDialog.isShowing()) {
                        cancelDialog.dismiss();
                    }
                    cancelDialog = new ConfirmDialog(NASALessonListActivity.this, "", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            cancelDialog.dismiss();
                            cancelClass(AppSettings.getInstance().getStuId(), lessonInfo.subClassSchId);
                        }

                        @Override
                        public void onCancel() {
                            cancelDialog.dismiss();
                        }
                    });
                    cancelDialog.setButtonTexts("确定取消", "我再想想");
                    SpannableStringBuilder builder = HighlightTextBuilder.build("确定取消 " + DateUtils.formatRelativeDateTime(lessonInfo.subClassSchDate + " " + lessonInfo.subClassSchTime) + " 的约课吗？");
                    cancelDialog.setMessage(builder);
                    cancelDialog.show();
                }
                break;
            case AWARD://奖励操作
                if (!unlocked) {
                    break;
                }
                requestAward(AppSettings.getInstance().getStuId(), index + 1);
                break;
            case TORSANOR://预约操作
                // Same courseStatus booking rules as the tablet path: 4 shows a toast, 3 shows the
                // buy dialog, and status 1 allows only index 0.
                if (courseStatus == 4) { //过期提示
                    ToastUtils.showToastSafely(this, "课程已过期", Toast.LENGTH_SHORT);
                    break;
                }
                if (courseStatus == 3) { //未购买提示
                    buyDialog.show();
                    break;
                }
                if (courseStatus == 1 && index >= 1) {
                    buyDialog.show();
                    break;
                }

                loadSchedSpans(AppSettings.getInstance().getStuId(), lessonInfo.id);
                // The event is sent even when loadSchedSpans drops the tap because a slot request
                // is still pending.
                if (DeviceUtils.isPhone()) {
                    //友盟事件统计-预约按钮点击
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("stuId", "" + AppSettings.getInstance().getStuId());
                    map.put("classSchId", "" + lessonInfo.id);
                    MobclickAgent.onEvent(this, "c2_app_MITDetail_Subscribe", map);
                }
                break;
            case CARD_VIEW:
                // Card taps wait for studentLesson, because the detail intent needs its
                // courseType.
                if (studentLesson == null) {
                    break;
                }
                if (!unlocked) {
                    ToastUtils.showToastSafely(NASALessonListActivity.this, "需要完成上节课才能解锁哦", Toast.LENGTH_SHORT);
                    break;
                }

                //检查网络状态
                if (getNetType() == -1) {
                    Toast.makeText(NASALessonListActivity.this, "网络开小差了", Toast.LENGTH_LONG).show();
                    break;
                }
                if (AppUtils.isFastClick()) {
                    break;
                }
                Intent intent = new Intent(getContext(), LessonDetailActivityPhone.class);
                intent.putExtra("courseType", studentLesson.courseType);
                intent.putExtra("courseDetailId", lessonInfo.id);
                intent.putExtra("classSchId", lessonInfo.subClassSchId);
                startActivity(intent);
                if (DeviceUtils.isPhone()) {
                    //友盟事件统计-点击课程卡片
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("stuId", "" + AppSettings.getInstance().getStuId());
                    map.put("classSchId", "" + lessonInfo.id);
                    MobclickAgent.onEvent(this, "c2_app_MITDetail_ClassDetail", map);
                }
                break;
            // The event is logged before navigation. The main screen then gets the booked schedule
            // id, and this list finishes.
            case GOTO_MAIN://前往主界面
                if (AppUtils.isFastClick()) {
                    break;
                }
                if (DeviceUtils.isPhone()) {
                    //友盟事件统计-前往课表按钮点击
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("stuId", "" + AppSettings.getInstance().getStuId());
                    map.put("classSchId", "" + lessonInfo.id);
                    MobclickAgent.onEvent(this, "c2_app_MITDetail_Jump2Table", map);
                }
                if (DeviceUtils.isTablet()) {
                    intent = new Intent(NASALessonListActivity.this, TabletMainActivity.class);
                } else {
                    intent = new Intent(NASALessonListActivity.this, MainPhoneActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("classSchId", lessonInfo.subClassSchId);
                startActivity(intent);
                NASALessonListActivity.this.finish();
                break;
            // Certificate taps need the lesson unlocked and pass the fast-click check. The event
            // is logged before the certificate screen opens.
            case CERTIFICATE: //显示证书
                if (!unlocked) {
                    ToastUtils.showToastSafely(this, "完成全部课程后可领取", Toast.LENGTH_SHORT);
                    break;
                }
                if (AppUtils.isFastClick()) {
                    break;
                }
                if (DeviceUtils.isPhone()) {
                    //友盟事件统计-点击课程证书
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("stuId", "" + AppSettings.getInstance().getStuId());
                    MobclickAgent.onEvent(this, "c2_app_MITDetail_Certification", map);
                }
                intent = new Intent(NASALessonListActivity.this, NASACertificateActivity.class);
                intent.putExtra("showBottom", false);
                intent.putExtra("courseId", courseId);
                if (studentLesson != null) {
                    intent.putExtra("certificateStatus", studentLesson.certificateStatus);
                    intent.putExtra("certificateDate", studentLesson.certificateDate);
                }
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    /**
     * Fetches the cashback promotion for this course. When show is 1, an animated asset for the
     * device type goes into cashBackImage; any other value clears and hides the image. The
     * response is kept in cashBackBean for the click handler.
     */
    public void loadCashBack() {
        if (0 == courseId) {
            return;
        }
        RetrofitManager.getInstance().getService(StudentApi.class)
                .getCourseCashBack(courseId)
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(new SingleSubscriber<MitCashBackBean>() {
                    @Override
                    protected void onRequestSuccess(MitCashBackBean data) {
                        cashBackBean = data;
                        if (data.show == 1) {
                            try {
                                // The asset path differs for phone and tablet. Because the
                                // listener returns false, Glide still places the loaded drawable
                                // into the view itself.
                                String url = DeviceUtils.isPhone() ? "file:///android_asset/mit_cash_back_phone.png" : "file:///android_asset/mit_cash_back_tablet.png";
                                com.bumptech.glide.Glide.with(NASALessonListActivity.this).load(url).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        if (resource instanceof APNGDrawable) {
                                            APNGDrawable gifDrawable = (APNGDrawable) resource;
                                            // For an APNGDrawable from the penfeizhou library, the
                                            // loop limit is set to 0 before the view is made
                                            // visible.
                                            gifDrawable.setLoopLimit(0);
                                            cashBackImage.setVisibility(View.VISIBLE);
                                        }
                                        return false;
                                    }
                                }).into(cashBackImage);
                                // Visibility is also set right after the request is queued,
                                // without waiting for the listener.
                                cashBackImage.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Clearing the bitmap means a withdrawn promotion disappears on the
                            // next resume instead of keeping the old image.
                            cashBackImage.setImageBitmap(null);
                            cashBackImage.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String msg) {
                        ToastUtils.showDefaultToastSafely(NASALessonListActivity.this, msg);
                    }
                });
    }

    /**
     * Posts stuId and classSchId as a JSON body, with the request bound to the activity lifecycle.
     * A true data flag reports success and reloads the lesson list, a null bean or false flag
     * reports failure, and onError does nothing.
     */
    public void cancelClass(long stuId, long classSchId) {
        try {
            JSONObject json = new JSONObject();
            json.put("stuId", stuId);
            json.put("classSchId", classSchId);
            RetrofitManager.getInstance()
                    .getService(StudentApi.class)
                    .cancelClassSchSub(RetrofitManager.toJsonBody(json))
                    .compose(RxSchedulers.observableSchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(new ApiObserver<CancelClassBean>() {
                        @Override
                        protected void onSuccess(CancelClassBean bean) {
                            if (null == bean || !bean.data) {
                                ToastUtils.showToastSafely(NASALessonListActivity.this, "课程取消失败", Toast.LENGTH_SHORT);
                            } else {
                                ToastUtils.showToastSafely(NASALessonListActivity.this, "课程取消成功", Toast.LENGTH_SHORT);
                                loadLessonList(AppSettings.getInstance().getStuId());
                            }
                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                            ToastUtils.showToastSafely(NASALessonListActivity.this, msg, Toast.LENGTH_SHORT);
                        }

                        @Override
                        protected void onError(int code, String msg) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Books the chosen slot, sending version 2 in the JSON body, with the request bound to the
     * activity lifecycle. On success it shows a confirmation naming the slot, reloads the lesson
     * list and closes the slot picker. A response without data does nothing.
     */
    public void bookClassDate(long stuId, final long courseDetailId, String date, final String schedSpan, long classSchId) {
        try {
            JSONObject json = new JSONObject();
            json.put("stuId", stuId);
            json.put("courseDetailId", courseDetailId);
            json.put("classDate", date);
            json.put("schId", classSchId);
            json.put("version", 2);
            RetrofitManager.getInstance()
                    .getService(StudentApi.class)
                    .bookClassSchSub(RetrofitManager.toJsonBody(json))
                    .compose(RxSchedulers.observableSchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(new ApiObserver<BookClassBean>() {
                        @Override
                        protected void onSuccess(BookClassBean bean) {
                            BookClassBean.BookData data = bean.data;
                            if (data != null) {
                                // The booked schedule id comes from the response and shadows the
                                // parameter. It is the id the main screen receives.
                                final long classSchId = data.classSchId;
                                if (null != bookDialog && bookDialog.isShowing()) {
                                    bookDialog.dismiss();
                                }
                                bookDialog = new ConfirmDialog(NASALessonListActivity.this, "", new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        //友盟事件统计-"前往我的课表"点击
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("stuId", "" + AppSettings.getInstance().getStuId());
                                        // The event records courseDetailId under the classSchId
                                        // key.
                                        map.put("classSchId", "" + courseDetailId);
                                        MobclickAgent.onEvent(NASALessonListActivity.this, "c2_app_Pop_MITSub_2Table", map);

                                        bookDialog.dismiss();
                                        Intent intent;
                                        if (DeviceUtils.isTablet()) {
                                            intent = new Intent(NASALessonListActivity.this, TabletMainActivity.class);
                                        } else {
                                            intent = new Intent(NASALessonListActivity.this, MainPhoneActivity.class);
                                        }
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("classSchId", classSchId);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onCancel() {
                                        bookDialog.dismiss();
                                    }
                                });
                                String tips = "";
                                // Tablets point the student to the home page and phones to the
                                // timetable. Both messages embed the slot through
                                // formatRelativeDateTime of the date and span joined by a space.
                                if (DeviceUtils.isTablet()) {
                                    bookDialog.setButtonTexts("前往首页", "暂时不了");
                                    tips = "你已预约 " + DateUtils.formatRelativeDateTime(date + " " + schedSpan) + " 的课程\n请准时前往首页上课";
                                } else {
                                    bookDialog.setButtonTexts("前往课表", "暂时不了");
                                    tips = "你已预约 " + DateUtils.formatRelativeDateTime(date + " " + schedSpan) + " 的课程\n请准时前往课表页上课";
                                }
                                SpannableStringBuilder builder = SpanHelper.createStyledText(tips);
                                bookDialog.setMessage(builder);
                                bookDialog.show();
                                loadLessonList(AppSettings.getInstance().getStuId());
                                // The slot picker closes only after a successful booking with
                                // data, so it stays open when a booking fails.
                                if (spanDialog != null && spanDialog.isShowing()) {
                                    spanDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        protected void onError(int code, String msg) {

                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                            // Failure code 6001 shows errorDialog instead of the server message.
                            // errorDialog is built only in initPhoneView, so on tablets this case
                            // shows nothing.
                            if (code == 6001) {
                                if (errorDialog != null) {
                                    NASALessonListActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            errorDialog.show();
                                        }
                                    });
                                }
                            } else {
                                ToastUtils.showToastSafely(NASALessonListActivity.this, msg, Toast.LENGTH_SHORT);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the posted listRefresher and tabletRefresher. It holds the activity only through a
     * WeakReference, and handleMessage returns once the activity has been collected.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<NASALessonListActivity> activityRef;

        public ActivityHandler(NASALessonListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NASALessonListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
        }
    }

    /**
     * Runs on the worker thread started by shareToWeChat. It formats the share URL, builds a
     * webpage message with a thumbnail, reports the chosen channel and sends the request through
     * wxApi.
     */
    public void doShare(final int type) {
        if (shareData == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showDefaultToastSafely(NASALessonListActivity.this, "信息获取失败（数据为空）");
                }
            });
            return;
        }

        WXWebpageObject webpageobj = new WXWebpageObject();
        String webpageUrl = "";
        final int shareViewType = 1101;
        final long stuId = AppSettings.getInstance().getStuId();
        try {
            String url = shareData.shareUrl;
            // shareUrl is a format template. The first placeholder receives 1101 and the second
            // the student id. If formatting fails only a toast is shown and nothing is shared.
            webpageUrl = String.format(url, shareViewType,  stuId);
        } catch (Exception e) {
            ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "链接参数配置错误");
            return;
        }

        webpageobj.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpageobj);
        // The icon is downloaded and scaled to 120x120 without keeping its aspect ratio. An empty
        // icon or any failure uses the launcher icon instead, and the stream is closed in finally
        // either way.
        Bitmap thumb = null;
        if (shareData != null && !TextUtils.isEmpty(shareData.icon)) {
            //使用图片链接
            InputStream inputStream = null;
            try {
                URL downUrl = new URL(shareData.icon);
                inputStream = downUrl.openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                int thumbWidth = 120;// 压缩图片大小
                int thumbHeight = thumbWidth;
                thumb = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
            } catch (Exception e) {
                e.printStackTrace();
                thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher1);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher1);
        }
        // The thumbnail is JPEG-encoded and then compressed before being attached to the message.
        msg.thumbData = BitmapUtils.compressBytes(BitmapUtils.toJpegBytes(thumb, false), true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;

        TrackEventBuilder builder = TrackEventBuilder.obtain();
        builder.setProject("客户端3.12.0");
        builder.setType(1);
        builder.setPageName("移动端课程列表页");
        builder.setClickName("分享途径");
        // Reported position: type 2 stays 2, while 1 and 0 are swapped by XOR with 1, so 1 reports
        // 0 and 0 reports 1. Other types report no position.
        if (2 == type) {
            builder.setPosition(type);
        } else if (1 == type || 0 == type) {
            builder.setPosition(type ^ 1);
        }
        builder.report();
        // Type 1 goes to the WeChat timeline with the long title only. Every other type goes to a
        // chat session with the short title and description.
        if (type == 1) {
            msg.title = shareData.longTitle;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            msg.title = shareData.shortTitle;
            msg.description = shareData.description;
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
    }

    /**
     * Asks CourseNoticeHelper about a notice for this course. When the helper invokes the
     * callback, showTipDialog opens the mail dialog in tip mode.
     */
    public void loadRewardAnim() {
        CourseNoticeHelper.checkCourseNotice(courseId, () -> {
            showTipDialog();
            return null;
        });
    }

    /**
     * Draws tablet progress and award state from studyProgress and courseAwardDetails, then wires
     * the badge clicks. Everything runs inside one try block, so an exception skips all later
     * steps.
     */
    public void updateAwards() {
        try {
            // Eleven drawables for progress 0 through 10, indexed directly by studyProgress.
            int[] progressArray = {R.drawable.tab_progress0, R.drawable.tab_progress1, R.drawable.tab_progress2, R.drawable.tab_progress3, R.drawable.tab_progress4, R.drawable.tab_progress5, R.drawable.tab_progress6, R.drawable.tab_progress7, R.drawable.tab_progress8, R.drawable.tab_progress9, R.drawable.tab_progress10};
            if (studyProgress > progressArray.length) {
                return;
            }
            progressImage.setBackground(getResources().getDrawable(progressArray[studyProgress]));

            // Unlock thresholds: progress above 2 unlocks badge 1, above 5 badges 1 and 2, and
            // above 8 all three. Progress 7 gives badges 1 and 2 the unlocked art and leaves badge
            // 3 as it was.
            if (studyProgress > 8) {
                award1Image.setBackground(getResources().getDrawable(R.drawable.tab_nasa_award_3));
                award2Image.setBackground(getResources().getDrawable(R.drawable.tab_nasa_award_3));
                award3Image.setBackground(getResources().getDrawable(R.drawable.tab_nasa_award_3));
            } else if (studyProgress > 5) {
                award1Image.setBackground(getResources().getDrawable(R.drawable.tab_nasa_award_3));
                award2Image.setBackground(getResources().getDrawable(R.drawable.tab_nasa_award_3));
            } else if (studyProgress > 2) {
                award1Image.setBackground(getResources().getDrawable(R.drawable.tab_nasa_award_3));
            }

            // Claimed awards override the unlocked art and set their flags: index 3 maps to badge
            // 1, 6 to badge 2 and 9 to badge 3. With progress 7 and only award 3 claimed, badge 1
            // shows the claimed art and badge 2 keeps the unlocked art.
            if (courseAwardDetails != null && courseAwardDetails.size() > 0) {
                for (int i = 0; i < courseAwardDetails.size(); i++) {
                    if (courseAwardDetails.get(i).awardIndex == 3) {
                        award3Claimed = true;
                        award1Image.setBackground(getResources().getDrawable(R.drawable.tab_nasa_award_2));
                    } else if (courseAwardDetails.get(i).awardIndex == 6) {
                        award6Claimed = true;
                        award2Image.setBackground(getResources().getDrawable(R.drawable.tab_nasa_award_2));
                    } else if (courseAwardDetails.get(i).awardIndex == 9) {
                        award9Claimed = true;
                        award3Image.setBackground(getResources().getDrawable(R.drawable.tab_nasa_award_2));
                    }
                }
            }

            // Badge taps request award 3, 6 or 9 while that award is unclaimed. Progress is not
            // checked here, and requestAward shows any failure message it receives.
            award1Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!award3Claimed) {
                        requestAward(AppSettings.getInstance().getStuId(), 3);
                    }
                }
            });
            award2Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!award6Claimed) {
                        requestAward(AppSettings.getInstance().getStuId(), 6);
                    }
                }
            });
            award3Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!award9Claimed) {
                        requestAward(AppSettings.getInstance().getStuId(), 9);
                    }
                }
            });
            // The fourth badge leads to the certificate. It gets its art only at progress 10, and
            // before that a tap shows the finish-all-lessons toast.
            if (studyProgress == 10) {
                award4Image.setBackground(getResources().getDrawable(R.drawable.tab_nasa_award_5));
            }
            award4Image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (studyProgress != 10) {
                        ToastUtils.showToastSafely(NASALessonListActivity.this, "完成全部课程后可领取", Toast.LENGTH_SHORT);
                    } else {
                        if (AppUtils.isFastClick()) {
                            return;
                        }
                        if (DeviceUtils.isPhone()) {
                            //友盟事件统计-点击课程证书
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("stuId", "" + AppSettings.getInstance().getStuId());
                            MobclickAgent.onEvent(NASALessonListActivity.this, "c2_app_MITDetail_Certification", map);
                        }
                        Intent intent = new Intent(NASALessonListActivity.this, NASACertificateActivity.class);
                        intent.putExtra("showBottom", false);
                        intent.putExtra("courseId", courseId);
                        if (studentLesson != null) {
                            intent.putExtra("certificateStatus", studentLesson.certificateStatus);
                            intent.putExtra("certificateDate", studentLesson.certificateDate);
                        }
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the same mail dialog as the header button, but with the last argument true.
     */
    public void showTipDialog() {
        new MailDialog(this, 1, true).show();
    }

    /**
     * Sets the top and bottom margins of nasaLayout from AppUtils.getScreenHeightRatio, using 125
     * and 157 each against 600. Left and right margins are zero.
     */
    public void adjustLayoutMargins() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nasaLayout.getLayoutParams();
        layoutParams.setMargins(0, AppUtils.getScreenHeightRatio(600, 125), 0, AppUtils.getScreenHeightRatio(600, 157));
        nasaLayout.setLayoutParams(layoutParams);
    }

    /**
     * Claims one award for this course, with the request bound to the activity lifecycle. On
     * success it shows a ResultDialog with the award count and reloads award details to refresh
     * the claimed state. Failures show the server message, and errors are ignored.
     */
    public void requestAward(long stuId, long awardIndex) {
        try {
            JSONObject json = new JSONObject();
            json.put("stuId", stuId);
            json.put("awardIndex", awardIndex);
            json.put("courseId", courseId);
            RetrofitManager.getInstance()
                    .getService(StudentApi.class)
                    .getCourseAward(RetrofitManager.toJsonBody(json))
                    .compose(RxSchedulers.observableSchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(new ApiObserver<AwardBean>() {
                        @Override
                        protected void onSuccess(AwardBean bean) {
                            // A null bean or null data shows no dialog and skips the reload.
                            if (bean != null && bean.data != null) {
                                AwardBean.Award award = bean.data;
                                awardDialog = new ResultDialog(NASALessonListActivity.this, award.awardCnt, new ResultDialog.DialogDismissCallback()  {
                                    @Override
                                    public void onDismiss() {
                                        awardDialog.dismiss();
                                    }
                                });
                                awardDialog.show();
                                //获取已领取的奖励
                                loadAwardDetails(AppSettings.getInstance().getStuId(), courseId);
                            }
                        }
                        @Override
                        protected void onFailed(int code, String msg) {
                            ToastUtils.showToastSafely(NASALessonListActivity.this, msg, Toast.LENGTH_SHORT);
                        }
                        @Override
                        protected void onError(int code, String msg) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the available time slots for one lesson. subscribing is cleared before the request
     * and set back only by SchedSpanSubscriber, so taps in between are ignored. The subscriber
     * opens the TorsanorDialog when slots exist.
     */
    public void loadSchedSpans(long stuId, final long courseDetailId) {
        if (subscribing) {
            subscribing = false;
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("courseDetailId", courseDetailId);
                RetrofitManager.getInstance()
                        .getService(StudentApi.class)
                        .getSchedSpanList(map)
                        .compose(RxSchedulers.observableSchedulers())
                        .compose(bindToLifecycle())
                        .subscribe(new SchedSpanSubscriber(this, stuId, courseDetailId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the student's record for this course. The result updates progress, awards, header info
     * and the adapters' current index. On the first successful load it may also open the
     * certificate screen.
     */
    public void loadStudentLesson(long courseId) {
        if (requesting) {
            requesting = false;
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("stuId", AppSettings.getInstance().getStuId());
                map.put("courseId", courseId);
                RetrofitManager.getInstance()
                        .getService(StudentApi.class)
                        .getStuLessonByCourse(map)
                        .compose(RxSchedulers.observableSchedulers())
                        .subscribe(new ApiObserver<StudentLessonBean>() {
                            @Override
                            protected void onSuccess(StudentLessonBean bean) {
                                // The guard is released before any processing, so a later request
                                // can start even if the updates below throw.
                                requesting = true;
                                StudentLessonBean.StudentLesson data = bean.data;
                                if (data != null) {
                                    studentLesson = data;
                                    studyProgress = studentLesson.studyProgress; //当前学习课程
                                    // Both updates run on every device: updateAwards works on the
                                    // tablet badge views, and updateCourseInfo fills whichever
                                    // views the layout has.
                                    updateAwards();
                                    updateCourseInfo();
                                    if (DeviceUtils.isTablet()) {
                                        if (tabletAdapter != null) {
                                            // The adapter learns the current lesson before
                                            // lessonList is refilled in place with the same
                                            // elements in the same order, and then the refresh is
                                            // posted.
                                            tabletAdapter.setCurrentIndex(studyProgress);
                                            ArrayList<NASALessonListBean.LessonInfo> tmpList = new ArrayList<>();
                                            tmpList.addAll(lessonList);
                                            lessonList.clear();
                                            lessonList.addAll(tmpList);
                                            handler.post(tabletRefresher);
                                        }
                                    } else {
                                        if (listAdapter != null) {
                                            listAdapter.setCurrentIndex(studyProgress);
                                            ArrayList<NASALessonListBean.LessonInfo> tmpList = new ArrayList<>();
                                            tmpList.addAll(lessonList);
                                            lessonList.clear();
                                            lessonList.addAll(tmpList);
                                            handler.post(listRefresher);
                                        }
                                    }

                                    // Only the first successful load can open the certificate, so
                                    // later resumes do not reopen it. At progress 10 of 10 with
                                    // certificateStatus 0, it opens.
                                    if (firstLoad) { //这部分逻辑只在初次显示课程列表时执行
                                        firstLoad = false;
                                        if (studyProgress == totalLessons && studentLesson.certificateStatus == 0) { //完课并且未生成证书
                                            Intent intent = new Intent(NASALessonListActivity.this, NASACertificateActivity.class);
                                            intent.putExtra("courseId", courseId);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            }

                            @Override
                            protected void onError(int code, String msg) {
                                requesting = true;
                            }

                            @Override
                            protected void onFailed(int code, String msg) {
                                requesting = true;
                                ToastUtils.showDefaultToastSafely(NASALessonListActivity.this, msg);
                            }
                        });
            } catch (Exception e) {
                requesting = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the claimed awards. A null or empty list changes nothing, so the earlier claim state
     * stays. Tablets store the list and redraw the badges, while phones pass it to listAdapter and
     * post a list refresh.
     */
    public void loadAwardDetails(long stuId, long courseId) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("stuId", stuId);
            map.put("courseId", courseId);
            RetrofitManager.getInstance()
                    .getService(StudentApi.class)
                    .listCourseAwardDetail(map)
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<ListCourseAwardDetailBean>() {
                        @Override
                        protected void onSuccess(ListCourseAwardDetailBean bean) {
                            if (bean.data != null && bean.data.size() > 0) {
                                if (DeviceUtils.isTablet()) {
                                    courseAwardDetails = bean.data;
                                    updateAwards();
                                } else {
                                    if (listAdapter != null) {
                                        listAdapter.setAwardDetails(bean.data);
                                        ArrayList<NASALessonListBean.LessonInfo> tmpList = new ArrayList<>();
                                        tmpList.addAll(lessonList);
                                        lessonList.clear();
                                        lessonList.addAll(tmpList);
                                        handler.post(listRefresher);
                                    }
                                }
                            }
                        }

                        @Override
                        protected void onError(int code, String msg) {
                        }
                        @Override
                        protected void onFailed(int code, String msg) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces lessonList only when the response has lessons, so an empty response keeps the
     * current rows. The refresher for the device type is posted only when its adapter exists.
     */
    public void loadLessonList(long stuId) {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("stuId", stuId);
            RetrofitManager.getInstance()
                    .getService(StudentApi.class)
                    .getNasaLessonList(map)
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<NASALessonListBean>() {
                        @Override
                        protected void onSuccess(NASALessonListBean bean) {
                            if (bean.data != null && bean.data.size() > 0) {
                                lessonList.clear();
                                lessonList.addAll(bean.data);
                                if (DeviceUtils.isTablet()) {
                                    if (tabletAdapter != null) {
                                        handler.post(tabletRefresher);
                                    }
                                } else {
                                    if (listAdapter != null) {
                                        handler.post(listRefresher);
                                    }
                                }
                            }
                        }

                        @Override
                        protected void onError(int code, String msg) {

                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                            ToastUtils.showDefaultToastSafely(NASALessonListActivity.this, msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the phone list, then scrolls the page to the current lesson once while
     * scrollPending is true. The offset is the sum of the measured heights of rows 0 to
     * studyProgress-1; three rows of 200 px give 600. The smooth scroll is posted 500 ms later on
     * the scroll view.
     */
    Runnable listRefresher = new Runnable() {
        @Override
        public void run() {
            synchronized (scrollView) {
                listAdapter.notifyDataSetChanged();
                // Auto-scroll needs progress above 1 and at least one lesson, and it happens only
                // once, because scrollPending is cleared here and never set back in this class.
                if (studyProgress > 1 && lessonList != null && lessonList.size() > 0 && scrollPending) {
                    scrollPending = false;
                    // The page jumps to the top first, so the delayed smooth scroll always starts
                    // from offset 0.
                    scrollView.scrollTo(0, 0);
                    int top = 0;
                    for (int i = 0; i < studyProgress; i++) {
                        // getView gets a null convertView, so each row is built fresh just for
                        // measuring. measure(0, 0) passes unspecified specs, which yields the
                        // row's natural height.
                        View view = listAdapter.getView(i, null, lessonListView);
                        view.measure(0, 0);
                        top += view.getMeasuredHeight();
                    }
                    final int tmp = top;
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, tmp);
                        }
                    }, 500);
                }
            }
        }
    };

    /**
     * Tablet counterpart of listRefresher. It refreshes the adapter and, once while scrollPending
     * is true, jumps the RecyclerView to position studyProgress when progress is above 1.
     */
    Runnable tabletRefresher = new Runnable() {
        @Override
        public void run() {
            synchronized (recyclerView) {
                tabletAdapter.notifyDataSetChanged();
                if (studyProgress > 1 && lessonList != null && lessonList.size() > 0 && scrollPending) {
                    scrollPending = false;
                    recyclerView.scrollToPosition(studyProgress);
                }
            }
        }
    };

    /**
     * Each dialog field is dismissed if showing before it is replaced, and its listeners call
     * dismiss through the field, so they close the instance stored there.
     */
    private ConfirmDialog errorDialog, cancelDialog, bookDialog, buyDialog;
    private ResultDialog awardDialog;
    /**
     * TorsanorDialog type read by SchedSpanSubscriber.
     */
    int dialogType = 1;
    /**
     * Created while the activity is constructed, so it uses the main thread's Looper. Refreshers
     * posted to it from network callbacks run on that thread.
     */
    private ActivityHandler handler = new ActivityHandler(this);

}
