/*
 * Shows one phonics level as a path of 15 lesson nodes over a level background, scrolled
 * vertically on phones and horizontally on tablets, and lets the student step between levels 1 to
 * 6, open lessons, book or cancel classes and, on phones, share the course. onResume drives each
 * refresh: loadStudentLesson fetches the student's status for the course, while loadLevels fetches
 * per-level progress and then loadLessonList fetches the level's lessons, and either reply
 * repaints through refreshLevelUi. A node tap goes through bindItem and openLesson to a lesson
 * detail screen or to the course detail dialog, whose actions lead to booking through
 * subscribeClass, SchedSpanCallback, SubscribeListener and confirmBooking. Each request guarded by
 * a boolean loading flag drops repeat calls until its reply or error sets the flag back to true.
 */
package com.calmevex.stu.ui.lesson.phc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.bean.BookClassBean;
import com.calmevex.stu.bean.CancelClassBean;
import com.calmevex.stu.bean.PhonicsCourseDetailBean;
import com.calmevex.stu.bean.PhonicsLevelBean;
import com.calmevex.stu.bean.PhonicsListBean;
import com.calmevex.stu.bean.StudentLessonBean;
import com.calmevex.stu.data.models.AppShareData;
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
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.CloudAnim.CloudAnimListener;
import com.calmevex.stu.widget.PhonicsItemView;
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
import app.ui.dialog.ShareDialog;
import app.ui.dialog.SpanHelper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * Lesson path screen; the fields below hold the layout sizes, the shown level and its progress,
 * the student's status and one flag per guarded request.
 */
public class PhonicsLessonListActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private ImageView ivLastLevel;
    private ImageView ivNextLevel;
    private RelativeLayout rlChangeLevel;
    private TextView tvLevel;
    private TextView tvLevelName;
    private ImageView ivPhonicsBg;
    private ConfirmDialog expireDialog;
    private IWXAPI wxApi;
    /**
     * Pixel size of the whole background artwork, not of the display: on phones 360 by 2114 design
     * dp, on tablets 2400 by 600, each multiplied by itemScale and density.
     */
    private double screenWidth;
    private double screenHeight;
    private double density;
    /**
     * Ratio of real dp to design dp: the phone width in dp over 360, or the tablet height in dp
     * over 600. A 1080 px wide phone at density 3 gives 360 / 360 = 1.0.
     */
    private double itemScale;
    private ConfirmDialog buyDialog;
    private FrameLayout flAddItemView;
    /**
     * Detail of the lesson last shown in the detail dialog; NeedStorage and the dialog's actions
     * read it, and it stays null until a detail request has succeeded.
     */
    PhonicsCourseDetailBean.PhonicsCourseDetail courseDetail;
    private ScrollViewExtend scrollView;
    private HorizontalScrollView hScrollView;
    private PhonicsSubscribeDialog classDetailDialog;
    /**
     * Slot picker stored by SchedSpanCallback; every booking reply closes it if it is still
     * showing.
     */
    TorsanorDialog classListDialog;
    private ConfirmDialog bookSuccessDialog;
    ConfirmDialog resubDialog;
    private ConfirmDialog subWarningDialog;
    ConfirmDialog unsubDialog;
    private ShareDialog shareDialog;
    /**
     * Level shown now, kept in 1 to 6 by the arrows; SubscribeListener also reads it for tracking.
     */
    int level;
    private long courseId;
    private AppShareData shareData;
    private String expireDate;
    private ImageView ivExpireDate;
    private ImageView ivBuy;
    private ImageView ivMail;
    private ImageView ivShare;
    /**
     * Lessons of the shown level from the last successful list reply; it is refilled in place, so
     * click handlers set earlier read the current list.
     */
    private ArrayList<PhonicsListBean.PhonicsListItem> items = new ArrayList<>();
    /**
     * The 15 node views created once by the layout step; node i shows items.get(i).
     */
    private ArrayList<PhonicsItemView> itemViews = new ArrayList<>();
    /**
     * Each of these loading flags is true when no request of its kind is pending; the method that
     * starts the request sets it false and each reply path, and the catch block, set it back.
     */
    private boolean detailLoading = true;
    boolean classSpanLoading = true;
    private boolean bookLoading = true;
    private boolean levelLoading = true;
    /**
     * 1-based position of the student's next lesson in this level, curProgress plus one,
     * recomputed by every loadLessonList call; 15 or more means the path is finished.
     */
    private int currentIndex = 1;
    /**
     * Student status for the course from loadStudentLesson, 0 until that reply arrives. Statuses 1
     * and 3 show the buy button, and nodes open for 2 and 4, and for 1 only when the lesson's
     * buyStatus is 0.
     */
    private int stuStatus = 0;
    /**
     * Not changed in this class; passed to the homework screen and to the slot picker.
     */
    int courseType = 2;
    private boolean studentLessonLoading = true;
    private StudentLessonBean.StudentLesson studentLesson = null;
    /**
     * Real display size in pixels, used to centre the current node when scrolling.
     */
    private int screenWidthPx = 0;
    private int screenHeightPx = 0;
    /**
     * Drawable of the shown level's background, chosen by updateLevelButtons and loaded by Glide.
     */
    private int bgResId = 0;
    /**
     * Per-level lock state and progress from loadLevels; kept from the previous reply when a new
     * one is empty or fails.
     */
    public ArrayList<PhonicsLevelBean.PhonicsLevel> levels = new ArrayList<>();
    /**
     * True when the shown level's entry has lockStatus 0; passed on to the nodes and the detail
     * dialog.
     */
    public boolean unlocked = false;
    /**
     * True only until the first onResume ends, so only that resume resets the scroll position and
     * the background.
     */
    private boolean firstResume = true;
    /**
     * Lets updateLevelButtons reload the background; onResume sets it for its own call and then
     * clears it, and the level arrows set it before reloading.
     */
    private boolean forceRefresh = true;
    /**
     * On tablets the expiry check runs when the cloud entry animation calls this listener, while
     * phones call checkCourseExpiry directly from initData.
     */
    private CloudAnimListener cloudAnimListener = this::checkCourseExpiry;

    @Override
    public void NeedRecordAudio() {
        super.NeedRecordAudio();
        // After the recording step, the storage check follows; NeedStorage is the step that opens
        // homework.
        CheckStorage();
    }

    @Override
    public void NeedStorage() {
        super.NeedStorage();
        // Homework opens for the lesson whose detail was last shown; with no detail loaded yet,
        // the user gets a retry toast instead.
        if (this.courseDetail != null) {
            if (DeviceUtils.isPhone()) {
                HashMap hashMap = new HashMap();
                hashMap.put("stuId", "" + AppSettings.getInstance().getStuId());
                hashMap.put("level", "" + this.level);
                hashMap.put("classSchId", "" + this.courseDetail.classSchId);
                MobclickAgent.onEvent(this, "c2_app_PhonicsClassDetailPop_Homework", hashMap);
            }
            Intent intent = new Intent(this, PhonicsWorkActivity.class);
            intent.putExtra("classSchId", this.courseDetail.classSchId);
            intent.putExtra("courseType", this.courseType);
            startActivity(intent);
            return;
        }
        ToastUtils.showDefaultToastSafely(this, "信息获取失败，请重试");
    }

    /**
     * Missing extras give level 1 and (in initUI) courseId 0. The starting level is reported as
     * viewed straight away.
     */
    @Override
    protected void initData() {
        super.initData();
        this.level = getIntent().getIntExtra("level", 1);
        if (DeviceUtils.isPhone()) {
            // On phones the share button appears only after share data has loaded for this course,
            // and it is hidden when the loader returns null.
            ShareDataLoader shareLoader = ShareDataLoader.Companion.create(ShareDataType.COURSE_LIST);
            shareLoader.resolveKey(this.courseId);
            shareLoader.loadShareData(appShareData -> {
                this.shareData = appShareData;
                if (this.shareData != null) {
                    this.ivShare.setVisibility(View.VISIBLE);
                } else {
                    this.ivShare.setVisibility(View.GONE);
                }
                return Unit.INSTANCE;
            });
            checkCourseExpiry();
        }
        // Kept for the expiry dialog and passed to the level picker; while it is empty the expiry
        // button does nothing.
        this.expireDate = AppSettings.getInstance().getPhonicsExpireDate();
        markLevelViewed(this.level);
        // Created and registered once here, so shareToWeChat and doShare can use wxApi later.
        this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Tablets turn with the sensor in landscape, and phones stay in portrait. setContentView must
     * come before every findViewById call.
     */
    @Override
    @SuppressLint({"SourceLockedOrientationActivity"})
    protected void initUI() {
        super.initUI();
        // Read before the cloud animation, which with animations off checks the course's expiry at once.
        this.courseId = getIntent().getLongExtra("courseId", 0L);
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.tab_activity_phonics_lesson_list);
            this.hScrollView = (HorizontalScrollView) findViewById(R.id.HScrollView);
            CloudAnimUtil.playCloudEnterAnim(this, getIntent(), this.cloudAnimListener);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_phonics_lesson_list);
            this.ivShare = (ImageView) findViewById(R.id.ivShare);
            this.ivShare.setOnClickListener(this);
            this.scrollView = (ScrollViewExtend) findViewById(R.id.scrollView);
        }
        // These views exist in both layouts and the layout helpers below size them, so they must
        // be found before those helpers run.
        this.ivExpireDate = (ImageView) findViewById(R.id.ivExpireDate);
        this.ivBuy = (ImageView) findViewById(R.id.ivBuy);
        this.ivMail = (ImageView) findViewById(R.id.ivMail);
        this.ivBack = (ImageView) findViewById(R.id.ivBack);
        this.ivLastLevel = (ImageView) findViewById(R.id.ivLastLevel);
        this.ivNextLevel = (ImageView) findViewById(R.id.ivNextLevel);
        this.rlChangeLevel = (RelativeLayout) findViewById(R.id.rlChangeLevel);
        this.tvLevel = (TextView) findViewById(R.id.tvLevel);
        this.tvLevelName = (TextView) findViewById(R.id.tvLevelName);
        this.ivPhonicsBg = (ImageView) findViewById(R.id.ivPhonicsBg);
        this.flAddItemView = (FrameLayout) findViewById(R.id.flAddItemView);
        // Creates the 15 nodes and sizes everything from the display: tablets scale by its height,
        // phones by its width.
        if (DeviceUtils.isTablet()) {
            initTabletLayout();
        } else {
            initPhoneLayout();
        }
        this.ivExpireDate.setOnClickListener(this);
        this.ivBuy.setOnClickListener(this);
        this.ivMail.setOnClickListener(this);
        this.ivBack.setOnClickListener(this);
        this.ivLastLevel.setOnClickListener(this);
        this.ivNextLevel.setOnClickListener(this);
        this.rlChangeLevel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Message for the expiry dialog; it stays empty for statuses other than 2 and 4.
        String str2 = "";
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                return;
            case R.id.ivBuy:
                // isFastClick drops quick repeat taps; every action except back goes through it.
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (DeviceUtils.isPhone()) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("stuId", "" + AppSettings.getInstance().getStuId());
                    hashMap.put("type", "0");
                    MobclickAgent.onEvent(this, "c2_app_PhonicsDetail_StateButton", hashMap);
                }
                // Opens the course purchase screen with the current status.
                Intent intent = new Intent(this, PhonicsCourseActivity.class);
                intent.putExtra("courseId", this.courseId);
                intent.putExtra("mStuStatus", this.stuStatus);
                startActivity(intent);
                return;
            case R.id.ivExpireDate:
                // Nothing happens until an expiry date is known.
                if (AppUtils.isFastClick() || TextUtils.isEmpty(this.expireDate)) {
                    return;
                }
                HashMap hashMap2 = new HashMap();
                hashMap2.put("stuId", "" + AppSettings.getInstance().getStuId());
                int i2 = this.stuStatus;
                if (i2 == 2) {
                    // Status 2 shows the validity period, which also depends on the permanent
                    // flag; status 4 shows the date the course expired.
                    str2 = "课程有效期：" + DateUtils.formatValidity(this.expireDate, AppSettings.getInstance().getPhcIsPermanent());
                    hashMap2.put("type", "1");
                } else if (i2 == 4) {
                    str2 = "课程已于" + this.expireDate + "过期";
                    hashMap2.put("type", "2");
                }
                if (DeviceUtils.isPhone()) {
                    MobclickAgent.onEvent(this, "c2_app_PhonicsDetail_StateButton", hashMap2);
                }
                // Both buttons only close the dialog, and setCancelable(false) leaves them as the
                // only way to close it.
                this.expireDialog = new ConfirmDialog(this, str2, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        PhonicsLessonListActivity.this.expireDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        PhonicsLessonListActivity.this.expireDialog.dismiss();
                    }
                });
                this.expireDialog.setCancelable(false);
                this.expireDialog.setConfirmText("我知道了");
                this.expireDialog.show();
                return;
            // The level moves by one, and a step below level 1 or above level 6 is ignored.
            // updateLevelButtons hides this arrow at level 1 and the next arrow at level 6.
            // forceRefresh makes the reload swap the background, and passing true resets the
            // scroll.
            case R.id.ivLastLevel:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (this.level <= 1) {
                    return;
                }
                trackEvent("c2_app_PhonicsDetail_PreviousLevel");
                this.level--;
                markLevelViewed(this.level);
                this.forceRefresh = true;
                loadLessonList(AppSettings.getInstance().getStuId(), this.level, true);
                return;
            case R.id.ivMail:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("c2_app_PhonicsDetail_CourseIntroduction");
                // The false passed here differs from the true that showMailDialog passes after the
                // expiry check.
                new MailDialog(this, 2, false).show();
                return;
            case R.id.ivNextLevel:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (this.level >= 6) {
                    return;
                }
                trackEvent("c2_app_PhonicsDetail_NextLevel");
                this.level++;
                markLevelViewed(this.level);
                this.forceRefresh = true;
                loadLessonList(AppSettings.getInstance().getStuId(), this.level, true);
                return;
            case R.id.ivShare:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // studentLesson is required even though doShare reads shareData, so sharing waits
                // until loadStudentLesson has replied.
                if (this.studentLesson == null) {
                    ToastUtils.showDefaultToastSafely(this, "分享失败，请稍后再试");
                    return;
                }
                trackEvent("c2_app_PhonicsDetail_Share");
                // The chosen item index goes to shareToWeChat, which checks the installed version
                // and then shares on a new thread.
                this.shareDialog = new ShareDialog(this, new ShareDialog.ShareItemListener() {
                    @Override
                    public void onItemSelected(int which) {
                        PhonicsLessonListActivity.this.shareToWeChat(which);
                        PhonicsLessonListActivity.this.shareDialog.dismiss();
                    }
                });
                // Shows the dialog as a full-width bottom sheet.
                Window window = this.shareDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.y = 0;
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);
                this.shareDialog.show();
                return;
            case R.id.rlChangeLevel:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("c2_app_PhonicsDetail_SwitchLevel");
                // The level picker gets the level, status and expiry date it draws from; when this
                // screen comes back, onResume reloads with the current level.
                Intent intent2 = new Intent(this, PhonicsChangeLevelActivity.class);
                intent2.putExtra("level", this.level);
                intent2.putExtra("courseId", this.courseId);
                intent2.putExtra("stuStatus", this.stuStatus);
                intent2.putExtra("stuExpireDate", this.expireDate);
                startActivity(intent2);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceUtils.isTablet()) {
            this.mImmersionBar.transparentNavigationBar().init();
        } else {
            this.mImmersionBar.navigationBarEnable(false).init();
        }
        // The flag is read and cleared here, so a finished share is reported once, on the first
        // resume after it.
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;
            trackEvent("c2_app_PhonicsDetail_Share_OK");
        }
        // forceRefresh is true only for this call, and updateLevelButtons does nothing unless
        // firstResume is true, so the background is decoded on the first resume only.
        this.forceRefresh = true;
        updateLevelButtons(this.firstResume);
        this.forceRefresh = false;
        // Both requests run at the same time and each can call refreshLevelUi; passing firstResume
        // makes only the first resume scroll to the current lesson.
        loadStudentLesson(this.courseId, this.firstResume);
        loadLevels(this.firstResume);
        if (this.firstResume) {
            this.firstResume = false;
        }
    }

    /**
     * Builds a per-request id from the prefix followed by the millisecond clock; a null prefix
     * gives just the digits.
     */
    private String generateTransaction(String prefix) {
        if (prefix == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return prefix + System.currentTimeMillis();
    }

    /**
     * Maps a phone design x in dp to a left margin in pixels: the x less 4, as a share of the 360
     * dp width, times the artwork width. At 1080 px wide, 147 gives 143 / 360 × 1080 = 429 px.
     */
    private double pathOffsetX(int designX) {
        return ((designX - 4.0d) / 360.0d) * this.screenWidth;
    }

    /**
     * Tablet form on the 2400 dp wide grid: with a 4800 px wide artwork, 147 gives 143 / 2400 ×
     * 4800 ≈ 286 px.
     */
    private double tabletPathOffsetX(int designX) {
        return ((designX - 4.0d) / 2400.0d) * this.screenWidth;
    }

    /**
     * Scales a phone design y to pixels without the 31 dp shift; with a 6342 px tall artwork (2114
     * × 3) each dp is 3 px, so 105 gives 315 px.
     */
    private double dpToPathY(int designY) {
        return (designY / 2114.0d) * this.screenHeight;
    }

    /**
     * Bottom margin of a phone node: the y less 31, scaled like dpToPathY. With 3 px per dp, 119
     * gives 88 × 3 = 264 px.
     */
    private double phoneYOffset(int designY) {
        return ((designY - 31) / 2114.0d) * this.screenHeight;
    }

    /**
     * Bottom margin of a tablet node on the 600 dp tall grid; at 1200 px tall, 294 gives 263 / 600
     * × 1200 = 526 px.
     */
    private double tabletYOffset(int designY) {
        return ((designY - 31) / 600.0d) * this.screenHeight;
    }

    /**
     * Pushes lesson i, the level, progress and lock state into node i and routes its tap by
     * stuStatus: 2 or 4 open the lesson, 1 opens it only when its buyStatus is 0, and any other
     * status, including 0 before loadStudentLesson replies, logs the purchase event and shows the
     * buy dialog if it has been built yet. The size check runs at tap time because later replies
     * refill items.
     */
    private void bindItem(final int i2) {
        this.itemViews.get(i2).setData(this.items.get(i2), this.level, this.currentIndex, this.unlocked);
        this.itemViews.get(i2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList arrayList = PhonicsLessonListActivity.this.items;
                if (arrayList != null) {
                    if (arrayList.size() > i2) {
                        if (PhonicsLessonListActivity.this.stuStatus == 2 || PhonicsLessonListActivity.this.stuStatus == 4) {
                            PhonicsLessonListActivity.this.openLesson(i2);
                            return;
                        } else if (PhonicsLessonListActivity.this.stuStatus == 1) {
                            if (((PhonicsListBean.PhonicsListItem) PhonicsLessonListActivity.this.items.get(i2)).buyStatus != 0) {
                                if (PhonicsLessonListActivity.this.buyDialog != null) {
                                    PhonicsLessonListActivity.this.buyDialog.show();
                                }
                                PhonicsLessonListActivity.this.trackEvent("c2_app_PhonicsDetail_PurchasePop");
                                return;
                            }
                            PhonicsLessonListActivity.this.openLesson(i2);
                            return;
                        } else {
                            if (PhonicsLessonListActivity.this.buyDialog != null) {
                                PhonicsLessonListActivity.this.buyDialog.show();
                            }
                            PhonicsLessonListActivity.this.trackEvent("c2_app_PhonicsDetail_PurchasePop");
                            return;
                        }
                    }
                }
            }
        });
    }

    private void shareToWeChat(final int shareTarget) {
        // Minimum WeChat API level required for sharing
        if (this.wxApi.getWXAppSupportAPI() < 553779201) {
            ToastUtils.showToastSafely(this, "没有安装微信", 0);
            return;
        }
        // doShare opens a network stream for the icon, so it runs on a new thread; any exception
        // it throws is printed and nothing is sent.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    PhonicsLessonListActivity.this.doShare(shareTarget);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Chooses between the lesson detail screen and the course detail dialog by the node's lesson
     * status. On phones any non-zero status opens the detail screen. On tablets status 0 loads the
     * dialog, status 1 opens the detail screen only when the node is subscribed and otherwise
     * loads the dialog, and any other status opens the detail screen.
     */
    private void openLesson(int index) {
        if (AppUtils.isFastClick()) {
            return;
        }
        if (DeviceUtils.isPhone()) {
            if (this.itemViews.get(index).getMyLessonStatus() != 0) {
                Intent intent = new Intent(getContext(), LessonDetailActivityPhone.class);
                // studentLesson is set here: openLesson is reached only for stuStatus 1, 2 or 4,
                // and stuStatus changes only where loadStudentLesson stores studentLesson.
                intent.putExtra("courseType", this.studentLesson.courseType);
                intent.putExtra("courseDetailId", this.items.get(index).id);
                intent.putExtra("classSchId", this.items.get(index).subClassSchId);
                startActivity(intent);
                return;
            }
            // Status 0 needs the detail dialog, so its data is fetched first and the dialog opens
            // on the reply.
            loadCourseDetail(AppSettings.getInstance().getStuId(), this.items.get(index).id, index);
        } else if (this.itemViews.get(index).getMyLessonStatus() == 0) {
            loadCourseDetail(AppSettings.getInstance().getStuId(), this.items.get(index).id, index);
        } else if (this.itemViews.get(index).getMyLessonStatus() == 1) {
            if (this.itemViews.get(index).getMyLessonIsSub()) {
                Intent intent2 = new Intent(getContext(), LessonDetailActivityPad.class);
                intent2.putExtra("courseType", this.studentLesson.courseType);
                intent2.putExtra("courseDetailId", this.items.get(index).id);
                intent2.putExtra("classSchId", this.items.get(index).subClassSchId);
                startActivity(intent2);
                return;
            }
            loadCourseDetail(AppSettings.getInstance().getStuId(), this.items.get(index).id, index);
        } else {
            Intent intent3 = new Intent(getContext(), LessonDetailActivityPad.class);
            intent3.putExtra("courseType", this.studentLesson.courseType);
            intent3.putExtra("courseDetailId", this.items.get(index).id);
            intent3.putExtra("classSchId", this.items.get(index).subClassSchId);
            startActivity(intent3);
        }
    }

    /**
     * Sizes the phone artwork to the display width, then adds and places the 15 nodes, the buttons
     * and the level arrows. The nodes must exist before layoutPhoneItems, which reads itemViews by
     * index.
     */
    private void initPhoneLayout() {
        WindowManager windowManager = (WindowManager) getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidthPx = (int) AppUtils.getScreenWidth(this);
        this.screenHeightPx = (int) AppUtils.getScreenHeight(this);
        this.density = displayMetrics.density;
        // The phone artwork is laid out on a 360 x 2114 dp grid scaled to the screen width
        this.itemScale = this.screenWidthPx * 1.0d / this.density * 1.0d / 360.0d;
        // These work back to the display width: at 1080 px and density 3, itemScale is 1.0, the
        // width is 1080 px and the height 2114 × 3 = 6342 px.
        this.screenWidth = 360.0d * this.itemScale * this.density;
        this.screenHeight = this.density * 2114.0d * this.itemScale;
        // Fixed at 15 nodes to match the positions in layoutPhoneItems; refreshLevelUi binds no
        // more than this many.
        for (int i = 0; i < 15; i++) {
            PhonicsItemView phonicsItemView = new PhonicsItemView(this, this.itemScale, this.density);
            this.flAddItemView.addView(phonicsItemView);
            this.itemViews.add(phonicsItemView);
        }
        // The background covers the whole artwork so it scrolls together with the nodes.
        setFixedLayout(this.ivPhonicsBg, this.screenWidth, this.screenHeight);
        layoutPhoneItems();
        layoutPhoneButtons();
        layoutNavButtonsPhone(this.density);
    }

    /**
     * Tablet counterpart of initPhoneLayout, scaling a 2400 by 600 dp artwork to the display
     * height so the path scrolls sideways.
     */
    private void initTabletLayout() {
        WindowManager windowManager = (WindowManager) getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidthPx = (int) AppUtils.getScreenWidth(this);
        this.screenHeightPx = (int) AppUtils.getScreenHeight(this);
        this.density = displayMetrics.density;
        // The tablet artwork is laid out on a 2400 x 600 dp grid scaled to the screen height
        this.itemScale = this.screenHeightPx * 1.0d / this.density * 1.0d / 600.0d;
        // At 1200 px tall and density 2, itemScale is 1.0, so the artwork is 4800 px wide and 1200
        // px tall.
        this.screenWidth = 2400.0d * this.itemScale * this.density;
        this.screenHeight = this.density * 600.0d * this.itemScale;
        for (int i = 0; i < 15; i++) {
            PhonicsItemView phonicsItemView = new PhonicsItemView(this, this.itemScale, this.density);
            this.flAddItemView.addView(phonicsItemView);
            this.itemViews.add(phonicsItemView);
        }
        // The height here is the measured display height rather than screenHeight; the two differ
        // only by rounding.
        setFixedLayout(this.ivPhonicsBg, this.screenWidth, this.screenHeightPx);
        layoutTabletItems();
        layoutTabletButtons();
        layoutNavButtons(this.density);
    }

    /**
     * Sizes the level title and side buttons from design dp times itemScale, rounding by adding
     * 0.5 before the cast: 191 dp at density 3 and scale 1 gives 573.5, so 573 px. The back
     * button's margins and the bottom margins use density alone, so they do not grow with
     * itemScale.
     */
    private void layoutPhoneButtons() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) ((this.density * 191.0d * this.itemScale) + 0.5d), (int) ((this.density * 94.0d * this.itemScale) + 0.5d));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.rlChangeLevel.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) ((this.density * 51.0d * this.itemScale) + 0.5d), (int) ((this.density * 51.0d * this.itemScale) + 0.5d));
        layoutParams2.leftMargin = (int) ((12.0d * this.density) + 0.5d);
        layoutParams2.topMargin = (int) ((this.density * 21.0d) + 0.5d);
        this.ivBack.setLayoutParams(layoutParams2);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) ((this.density * 46.0d * this.itemScale) + 0.5d), (int) ((this.density * 59.0d * this.itemScale) + 0.5d));
        layoutParams3.bottomMargin = (int) ((this.density * 11.0d) + 0.5d);
        this.ivExpireDate.setLayoutParams(layoutParams3);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) ((this.density * 46.0d * this.itemScale) + 0.5d), (int) ((this.density * 59.0d * this.itemScale) + 0.5d));
        layoutParams4.bottomMargin = (int) ((this.density * 11.0d) + 0.5d);
        this.ivBuy.setLayoutParams(layoutParams4);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int) ((this.density * 46.0d * this.itemScale) + 0.5d), (int) ((this.density * 59.0d * this.itemScale) + 0.5d));
        layoutParams5.bottomMargin = (int) ((this.density * 11.0d) + 0.5d);
        this.ivMail.setLayoutParams(layoutParams5);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams((int) ((this.density * 46.0d * this.itemScale) + 0.5d), (int) ((this.density * 59.0d * this.itemScale) + 0.5d));
        layoutParams6.bottomMargin = (int) ((this.density * 11.0d) + 0.5d);
        // ivShare is found only in the phone layout, and this method runs only on phones.
        this.ivShare.setLayoutParams(layoutParams6);
    }

    /**
     * Tablet sizes for the same buttons; the share button is left out since initUI finds it only
     * on phones, and the mail button gets no margin.
     */
    private void layoutTabletButtons() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) ((this.density * 203.0d * this.itemScale) + 0.5d), (int) ((this.density * 104.0d * this.itemScale) + 0.5d));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.rlChangeLevel.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) ((this.density * 60.0d * this.itemScale) + 0.5d), (int) ((this.density * 60.0d * this.itemScale) + 0.5d));
        layoutParams2.leftMargin = (int) ((this.density * 29.0d) + 0.5d);
        layoutParams2.topMargin = (int) ((this.density * 19.0d) + 0.5d);
        this.ivBack.setLayoutParams(layoutParams2);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) ((this.density * 46.0d * this.itemScale) + 0.5d), (int) ((this.density * 59.0d * this.itemScale) + 0.5d));
        layoutParams3.rightMargin = (int) ((this.density * 14.0d) + 0.5d);
        this.ivExpireDate.setLayoutParams(layoutParams3);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) ((this.density * 46.0d * this.itemScale) + 0.5d), (int) ((this.density * 59.0d * this.itemScale) + 0.5d));
        layoutParams4.rightMargin = (int) ((this.density * 14.0d) + 0.5d);
        this.ivBuy.setLayoutParams(layoutParams4);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int) ((this.density * 46.0d * this.itemScale) + 0.5d), (int) ((this.density * 59.0d * this.itemScale) + 0.5d));
        this.ivMail.setLayoutParams(layoutParams5);
    }

    /**
     * Places the nodes from the bottom of the artwork upward: x is the left margin and y the
     * bottom margin, so node 0 sits lowest and node 14 near the top, and the path reads from
     * bottom to top.
     */
    private void layoutPhoneItems() {
        layoutItemView(this.itemViews.get(0), pathOffsetX(147), phoneYOffset(119));
        layoutItemView(this.itemViews.get(1), pathOffsetX(194), phoneYOffset(252));
        layoutItemView(this.itemViews.get(2), pathOffsetX(76), phoneYOffset(340));
        layoutItemView(this.itemViews.get(3), pathOffsetX(104), phoneYOffset(474));
        layoutItemView(this.itemViews.get(4), pathOffsetX(226), phoneYOffset(560));
        layoutItemView(this.itemViews.get(5), pathOffsetX(133), phoneYOffset(667));
        layoutItemView(this.itemViews.get(6), pathOffsetX(229), phoneYOffset(780));
        layoutItemView(this.itemViews.get(7), pathOffsetX(232), phoneYOffset(931));
        layoutItemView(this.itemViews.get(8), pathOffsetX(110), phoneYOffset(1036));
        layoutItemView(this.itemViews.get(9), pathOffsetX(100), phoneYOffset(1197));
        layoutItemView(this.itemViews.get(10), pathOffsetX(224), phoneYOffset(1299));
        layoutItemView(this.itemViews.get(11), pathOffsetX(110), phoneYOffset(1404));
        layoutItemView(this.itemViews.get(12), pathOffsetX(82), phoneYOffset(1549));
        layoutItemView(this.itemViews.get(13), pathOffsetX(164), phoneYOffset(1668));
        layoutItemView(this.itemViews.get(14), pathOffsetX(147), phoneYOffset(1815));
    }

    /**
     * On tablets the nodes run left to right, x growing from 147 to 2199 dp, while y sets each
     * node's height above the bottom edge.
     */
    private void layoutTabletItems() {
        layoutItemView(this.itemViews.get(0), tabletPathOffsetX(147), tabletYOffset(294));
        layoutItemView(this.itemViews.get(1), tabletPathOffsetX(284), tabletYOffset(224));
        layoutItemView(this.itemViews.get(2), tabletPathOffsetX(423), tabletYOffset(154));
        layoutItemView(this.itemViews.get(3), tabletPathOffsetX(584), tabletYOffset(200));
        layoutItemView(this.itemViews.get(4), tabletPathOffsetX(732), tabletYOffset(247));
        layoutItemView(this.itemViews.get(5), tabletPathOffsetX(892), tabletYOffset(289));
        layoutItemView(this.itemViews.get(6), tabletPathOffsetX(1044), tabletYOffset(256));
        layoutItemView(this.itemViews.get(7), tabletPathOffsetX(1182), tabletYOffset(199));
        layoutItemView(this.itemViews.get(8), tabletPathOffsetX(1329), tabletYOffset(230));
        layoutItemView(this.itemViews.get(9), tabletPathOffsetX(1483), tabletYOffset(258));
        layoutItemView(this.itemViews.get(10), tabletPathOffsetX(1636), tabletYOffset(292));
        layoutItemView(this.itemViews.get(11), tabletPathOffsetX(1751), tabletYOffset(199));
        layoutItemView(this.itemViews.get(12), tabletPathOffsetX(1902), tabletYOffset(234));
        layoutItemView(this.itemViews.get(13), tabletPathOffsetX(2048), tabletYOffset(289));
        layoutItemView(this.itemViews.get(14), tabletPathOffsetX(2199), tabletYOffset(296));
    }

    /**
     * Reports the viewed level to the server. While a report is pending, further calls return at
     * once, so a second level change made before the reply is not reported.
     */
    public void markLevelViewed(final int viewedLevel) {
        if (!this.levelLoading) {
            return;
        }
        this.levelLoading = false;
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("level", viewedLevel);
            // The reply only clears the flag; onFailed alone also shows the server message.
            RetrofitManager.getInstance().getService(StudentApi.class).updatePhonicsLevel(RetrofitManager.toJsonBody(jSONObject)).compose(RxSchedulers.observableSchedulers()).subscribe(new ApiObserver<BaseBean>() {
                @Override
                protected void onSuccess(BaseBean baseBean) {
                    PhonicsLessonListActivity.this.levelLoading = true;
                }

                @Override
                protected void onError(int code, String msg) {
                    PhonicsLessonListActivity.this.levelLoading = true;
                }

                @Override
                protected void onFailed(int code, String msg) {
                    PhonicsLessonListActivity.this.levelLoading = true;
                    ToastUtils.showDefaultToastSafely(PhonicsLessonListActivity.this, msg);
                }
            });
        } catch (Exception e) {
            this.levelLoading = true;
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread started by shareToWeChat. Builds a web page message from shareData: a
     * formatted link, a 120 × 120 thumbnail read from the icon URL or taken from the launcher
     * icon, and titles that depend on the target. It then reports the choice to analytics and
     * hands the request to wxApi.
     */
    public void doShare(int shareTarget) {
        Bitmap bitmap;
        if (this.shareData == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showDefaultToastSafely(PhonicsLessonListActivity.this, "信息获取失败（数据为空）");
                }
            });
            return;
        }
        WXWebpageObject wXWebpageObject = new WXWebpageObject();
        String webpageUrl = "";
        try {
            // shareUrl must hold two format placeholders: an int (1101) and a long (the student
            // id). If formatting throws, nothing is sent.
            webpageUrl = String.format(this.shareData.shareUrl, Integer.valueOf(1101), Long.valueOf(AppSettings.getInstance().getStuId()));
        } catch (Exception unused) {
            ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "链接参数配置错误");
            return;
        }
        wXWebpageObject.webpageUrl = webpageUrl;
        WXMediaMessage wXMediaMessage = new WXMediaMessage(wXWebpageObject);
        AppShareData appShareData = this.shareData;
        // Any exception while opening or decoding the icon falls back to the launcher icon, so the
        // message still gets a thumbnail.
        if (appShareData != null && !TextUtils.isEmpty(appShareData.icon)) {
            try {
                try (InputStream inputStream = new URL(this.shareData.icon).openStream()) {
                    bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(inputStream), 120, 120, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
            }
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
        }
        // The thumbnail is encoded as JPEG and then passed through compressBytes before being
        // attached.
        wXMediaMessage.thumbData = BitmapUtils.compressBytes(BitmapUtils.toJpegBytes(bitmap, false), true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction("webpage");
        req.message = wXMediaMessage;
        // The tracking report is sent before the request goes to wxApi.
        TrackEventBuilder tracker = TrackEventBuilder.obtain();
        tracker.setProject("客户端3.12.0");
        tracker.setType(1);
        tracker.setPageName("移动端课程列表页");
        tracker.setClickName("分享途径");
        // The tracked position swaps 0 and 1 and keeps 2: shareTarget 0 gives 1, shareTarget 1
        // gives 0, and any other value records no position.
        if (2 == shareTarget) {
            tracker.setPosition(shareTarget);
        } else if (1 == shareTarget || shareTarget == 0) {
            tracker.setPosition(shareTarget ^ 1);
        }
        tracker.report();
        // Target 1 gets only the long title and scene 1; every other target gets the short title,
        // the description and scene 0.
        if (shareTarget == 1) {
            wXMediaMessage.title = this.shareData.longTitle;
            req.scene = 1;
        } else {
            AppShareData currentShareData = this.shareData;
            wXMediaMessage.title = currentShareData.shortTitle;
            wXMediaMessage.description = currentShareData.description;
            req.scene = 0;
        }
        this.wxApi.sendReq(req);
    }

    /**
     * Does nothing unless resetView is true. It hides the arrows at level 1 and level 6 and picks
     * the arrow icons and background for the device. A level outside 1 to 6 keeps the previous
     * bgResId.
     */
    private void updateLevelButtons(boolean resetView) {
        if (resetView) {
            if (this.level == 1) {
                this.ivLastLevel.setVisibility(View.GONE);
            } else {
                this.ivLastLevel.setVisibility(View.VISIBLE);
            }
            if (this.level == 6) {
                this.ivNextLevel.setVisibility(View.GONE);
            } else {
                this.ivNextLevel.setVisibility(View.VISIBLE);
            }
            switch (this.level) {
                case 1:
                    if (DeviceUtils.isPhone()) {
                        this.ivLastLevel.setBackgroundResource(R.drawable.icon_phonics_last_level_1);
                        this.ivNextLevel.setBackgroundResource(R.drawable.icon_phonics_next_level_1);
                        this.bgResId = R.drawable.bg_phonics_list_1;
                        break;
                    } else {
                        this.ivLastLevel.setBackgroundResource(R.drawable.tab_icon_phonics_last_level_1);
                        this.ivNextLevel.setBackgroundResource(R.drawable.tab_icon_phonics_next_level_1);
                        this.bgResId = R.drawable.tab_bg_phonics_list_1;
                        break;
                    }
                case 2:
                    if (DeviceUtils.isPhone()) {
                        this.ivLastLevel.setBackgroundResource(R.drawable.icon_phonics_last_level_2);
                        this.ivNextLevel.setBackgroundResource(R.drawable.icon_phonics_next_level_2);
                        this.bgResId = R.drawable.bg_phonics_list_2;
                        break;
                    } else {
                        this.ivLastLevel.setBackgroundResource(R.drawable.tab_icon_phonics_last_level_2);
                        this.ivNextLevel.setBackgroundResource(R.drawable.tab_icon_phonics_next_level_2);
                        this.bgResId = R.drawable.tab_bg_phonics_list_2;
                        break;
                    }
                case 3:
                    if (DeviceUtils.isPhone()) {
                        this.ivLastLevel.setBackgroundResource(R.drawable.icon_phonics_last_level_3);
                        this.ivNextLevel.setBackgroundResource(R.drawable.icon_phonics_next_level_3);
                        this.bgResId = R.drawable.bg_phonics_list_3;
                        break;
                    } else {
                        this.ivLastLevel.setBackgroundResource(R.drawable.tab_icon_phonics_last_level_3);
                        this.ivNextLevel.setBackgroundResource(R.drawable.tab_icon_phonics_next_level_3);
                        this.bgResId = R.drawable.tab_bg_phonics_list_3;
                        break;
                    }
                case 4:
                    if (DeviceUtils.isPhone()) {
                        this.ivLastLevel.setBackgroundResource(R.drawable.icon_phonics_last_level_4);
                        this.ivNextLevel.setBackgroundResource(R.drawable.icon_phonics_next_level_4);
                        this.bgResId = R.drawable.bg_phonics_list_4;
                        break;
                    } else {
                        this.ivLastLevel.setBackgroundResource(R.drawable.tab_icon_phonics_last_level_4);
                        this.ivNextLevel.setBackgroundResource(R.drawable.tab_icon_phonics_next_level_4);
                        this.bgResId = R.drawable.tab_bg_phonics_list_4;
                        break;
                    }
                case 5:
                    if (DeviceUtils.isPhone()) {
                        this.ivLastLevel.setBackgroundResource(R.drawable.icon_phonics_last_level_5);
                        this.ivNextLevel.setBackgroundResource(R.drawable.icon_phonics_next_level_5);
                        this.bgResId = R.drawable.bg_phonics_list_5;
                        break;
                    } else {
                        this.ivLastLevel.setBackgroundResource(R.drawable.tab_icon_phonics_last_level_5);
                        this.ivNextLevel.setBackgroundResource(R.drawable.tab_icon_phonics_next_level_5);
                        this.bgResId = R.drawable.tab_bg_phonics_list_5;
                        break;
                    }
                case 6:
                    if (DeviceUtils.isPhone()) {
                        this.ivLastLevel.setBackgroundResource(R.drawable.icon_phonics_last_level_6);
                        this.ivNextLevel.setBackgroundResource(R.drawable.icon_phonics_next_level_6);
                        this.bgResId = R.drawable.bg_phonics_list_6;
                        break;
                    } else {
                        this.ivLastLevel.setBackgroundResource(R.drawable.tab_icon_phonics_last_level_6);
                        this.ivNextLevel.setBackgroundResource(R.drawable.tab_icon_phonics_next_level_6);
                        this.bgResId = R.drawable.tab_bg_phonics_list_6;
                        break;
                    }
                default:
                    break;
            }
            // The arrow icons change on every reset, while the background reloads only when
            // forceRefresh is set.
            if (!this.forceRefresh) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (DeviceUtils.isPhone()) {
                        // Decodes at a fixed size in RGB_565, 2 bytes a pixel, and skips both
                        // caches: the phone image of 564 × 3304 takes about 3.7 MB and the tablet
                        // one of 3073 × 769 about 4.7 MB.
                        Glide.with(PhonicsLessonListActivity.this)
                                .asBitmap().load(Integer.valueOf(PhonicsLessonListActivity.this.bgResId))
                                .format(DecodeFormat.PREFER_RGB_565).centerCrop().priority(Priority.HIGH)
                                .override(564, 3304).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(PhonicsLessonListActivity.this.ivPhonicsBg);
                    } else {
                        Glide.with(PhonicsLessonListActivity.this)
                                .asBitmap().load(Integer.valueOf(PhonicsLessonListActivity.this.bgResId))
                                .format(DecodeFormat.PREFER_RGB_565).centerCrop().priority(Priority.HIGH)
                                .override(3073, 769).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(PhonicsLessonListActivity.this.ivPhonicsBg);
                    }
                }
            });
        }
    }

    /**
     * Repaints the level title, the buy and expiry buttons and the nodes. It scrolls to the
     * current lesson only when resetView is true.
     */
    private void refreshLevelUi(boolean resetView) {
        String levelName;
        updateLevelButtons(resetView);
        // Both buttons are hidden first and then exactly one is shown: buy for status 1 or 3,
        // expiry for every other status.
        this.ivBuy.setVisibility(8);
        this.ivExpireDate.setVisibility(8);
        int i2 = this.stuStatus;
        if (i2 == 1 || i2 == 3) {
            this.ivBuy.setVisibility(0);
        } else {
            this.ivExpireDate.setVisibility(0);
            int i3 = this.stuStatus;
            if (i3 == 2) {
                this.ivExpireDate.setBackgroundResource(R.drawable.bg_phonics_expiredate);
            } else if (i3 == 4) {
                this.ivExpireDate.setBackgroundResource(R.drawable.bg_phonics_expiredate_timeout);
            }
            // A permanent course keeps the normal expiry background, even at status 4.
            if (AppSettings.getInstance().getPhcIsPermanent() == 1) {
                this.ivExpireDate.setBackgroundResource(R.drawable.bg_phonics_expiredate);
            }
        }
        this.tvLevel.setText("Level " + this.level);
        switch (this.level) {
            case 1:
                levelName = "字母表";
                break;
            case 2:
                levelName = "短元音与辅音";
                break;
            case 3:
                levelName = "辅音连读";
                break;
            case 4:
                levelName = "魔法e组合与元音字母组合";
                break;
            case 5:
                levelName = "复合辅音";
                break;
            case 6:
                levelName = "带R的元音";
                break;
            default:
                levelName = "";
                break;
        }
        this.tvLevelName.setText(levelName);
        if (resetView) {
            if (DeviceUtils.isTablet()) {
                // Posted so the scroll runs after layout, when the node's position and width are
                // known.
                this.hScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // 15 or more scrolls to the right end and 1 to the left start; any other
                        // value centres node currentIndex - 1, so left 2000, a 1920 px display and
                        // a 150 px node give scrollTo(2000 - 885).
                        if (PhonicsLessonListActivity.this.currentIndex >= 15) {
                            PhonicsLessonListActivity.this.hScrollView.fullScroll(View.FOCUS_RIGHT);
                        } else if (PhonicsLessonListActivity.this.currentIndex < 15) {
                            if (PhonicsLessonListActivity.this.currentIndex == 1) {
                                PhonicsLessonListActivity.this.hScrollView.fullScroll(View.FOCUS_LEFT);
                            } else {
                                PhonicsLessonListActivity.this.hScrollView.scrollTo(PhonicsLessonListActivity.this.itemViews.get(PhonicsLessonListActivity.this.currentIndex - 1).getLeft() - ((PhonicsLessonListActivity.this.screenWidthPx - PhonicsLessonListActivity.this.itemViews.get(PhonicsLessonListActivity.this.currentIndex - 1).getWidth()) / 2), 0);
                            }
                        }
                    }
                });
            } else {
                this.scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The phone path climbs upward, so a finished level scrolls to the top and
                        // lesson 1 to the bottom; otherwise the node is centred, so top 3000, a
                        // 2340 px display and a 492 px node give 3000 - (1170 - 246) = 2076.
                        if (PhonicsLessonListActivity.this.currentIndex >= 15) {
                            PhonicsLessonListActivity.this.scrollView.fullScroll(View.FOCUS_UP);
                        } else if (PhonicsLessonListActivity.this.currentIndex < 15) {
                            if (PhonicsLessonListActivity.this.currentIndex == 1) {
                                PhonicsLessonListActivity.this.scrollView.fullScroll(View.FOCUS_DOWN);
                            } else {
                                PhonicsLessonListActivity.this.scrollView.scrollTo(0, PhonicsLessonListActivity.this.itemViews.get(PhonicsLessonListActivity.this.currentIndex - 1).getTop() - ((PhonicsLessonListActivity.this.screenHeightPx / 2) - (PhonicsLessonListActivity.this.itemViews.get(PhonicsLessonListActivity.this.currentIndex - 1).getHeight() / 2)));
                            }
                        }
                    }
                });
            }
        }
        // Binds one node per lesson, stopping at the 15 nodes that exist.
        for (int i = 0; i < this.items.size(); i++) {
            if (i >= this.itemViews.size()) {
                return;
            }
            bindItem(i);
        }
    }

    /**
     * Passes courseId to CourseNoticeHelper with a callback that opens the mail dialog; when the
     * callback runs is up to the helper.
     */
    public void checkCourseExpiry() {
        CourseNoticeHelper.checkCourseNotice(this.courseId, () -> {
            showMailDialog();
            return null;
        });
    }

    /**
     * Analytics events are sent only on phones, with the student id as their single attribute.
     */
    private void trackEvent(String eventId) {
        if (DeviceUtils.isPhone()) {
            HashMap hashMap = new HashMap();
            hashMap.put("stuId", "" + AppSettings.getInstance().getStuId());
            MobclickAgent.onEvent(this, eventId, hashMap);
        }
    }

    /**
     * Fetches the lock state and progress of every level, then goes on to loadLessonList whatever
     * the outcome, so the lesson list still loads when this request fails.
     */
    public void loadLevels(final boolean resetView) {
        HashMap<String, Object> hashMap = new HashMap<>();
        RetrofitManager.getInstance().getService(StudentApi.class).getPhonicsLevel(hashMap).compose(RxSchedulers.observableSchedulers()).subscribe(new ApiObserver<PhonicsLevelBean>() {
            @Override
            protected void onSuccess(PhonicsLevelBean phonicsLevelBean) {
                // A missing or empty list keeps the cached levels instead of clearing them.
                if (phonicsLevelBean != null && phonicsLevelBean.data != null && phonicsLevelBean.data.levels != null && phonicsLevelBean.data.levels.size() > 0) {
                    PhonicsLessonListActivity.this.levels.clear();
                    PhonicsLessonListActivity.this.levels.addAll(phonicsLevelBean.data.levels);
                }
                PhonicsLessonListActivity.this.loadLessonList(AppSettings.getInstance().getStuId(), PhonicsLessonListActivity.this.level, resetView);
            }

            @Override
            protected void onError(int code, String msg) {
                PhonicsLessonListActivity.this.loadLessonList(AppSettings.getInstance().getStuId(), PhonicsLessonListActivity.this.level, resetView);
            }

            @Override
            protected void onFailed(int code, String msg) {
                PhonicsLessonListActivity.this.loadLessonList(AppSettings.getInstance().getStuId(), PhonicsLessonListActivity.this.level, resetView);
            }
        });
    }

    /**
     * i2 is the level to load. currentIndex and unlocked are set from the cached levels before the
     * request, so the nodes bound on the reply use the progress known at call time.
     */
    public void loadLessonList(long stuId, final int i2, final boolean resetView) {
        try {
            this.currentIndex = 1;
            this.unlocked = false;
            // With no matching entry the level counts as locked with lesson 1 current; with
            // duplicate entries the last one wins.
            if (this.levels != null && this.levels.size() > 0) {
                for (int i3 = 0; i3 < this.levels.size(); i3++) {
                    if (this.levels.get(i3).level == i2) {
                        if (this.levels.get(i3).lockStatus == 0) {
                            this.unlocked = true;
                        }
                        // curProgress counts finished lessons: a progress of 4 makes lesson 5
                        // current.
                        this.currentIndex = this.levels.get(i3).curProgress + 1;
                    }
                }
            }
            showWaitDialog(true);
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("stuId", Long.valueOf(stuId));
            hashMap.put("level", Integer.valueOf(i2));
            RetrofitManager.getInstance().getService(StudentApi.class).getPhonicsLessonList(hashMap).compose(RxSchedulers.observableSchedulers()).compose(bindToLifecycle()).subscribe(new ApiObserver<PhonicsListBean>() {
                @Override
                protected void onSuccess(PhonicsListBean phonicsListBean) {
                    // The wait dialog is hidden on every outcome, including a null body.
                    if (phonicsListBean != null && phonicsListBean.data != null) {
                        // The list is cleared and refilled only when the reply has data, so a null
                        // body keeps the lessons already shown.
                        PhonicsLessonListActivity.this.items.clear();
                        PhonicsLessonListActivity.this.items.addAll(phonicsListBean.data);
                        PhonicsLessonListActivity.this.refreshLevelUi(resetView);
                    }
                    PhonicsLessonListActivity.this.hideWaitDialog();
                }

                @Override
                protected void onError(int code, String msg) {
                    PhonicsLessonListActivity.this.hideWaitDialog();
                }

                @Override
                protected void onFailed(int code, String msg) {
                    ToastUtils.showDefaultToastSafely(PhonicsLessonListActivity.this, msg);
                    PhonicsLessonListActivity.this.hideWaitDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            hideWaitDialog();
        }
    }

    public void showMailDialog() {
        new MailDialog(this, 2, true).show();
    }

    /**
     * Fetches one lesson's detail for the detail dialog; index is the node position passed on to
     * it. Repeat taps while a request is pending are dropped.
     */
    public void loadCourseDetail(long stuId, final long courseDetailId, final int index) {
        if (!this.detailLoading) {
            return;
        }
        this.detailLoading = false;
        try {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("stuId", Long.valueOf(stuId));
            hashMap.put("courseDetailId", Long.valueOf(courseDetailId));
            RetrofitManager.getInstance().getService(StudentApi.class).getPhonicsCourseDetail(hashMap).compose(RxSchedulers.observableSchedulers()).compose(bindToLifecycle()).subscribe(new ApiObserver<PhonicsCourseDetailBean>() {
                @Override
                protected void onSuccess(PhonicsCourseDetailBean phonicsCourseDetailBean) {
                    PhonicsLessonListActivity.this.detailLoading = true;
                    if (phonicsCourseDetailBean != null && phonicsCourseDetailBean.data != null) {
                        // A dialog already on screen is updated in place instead of a second one
                        // being stacked over it.
                        if (PhonicsLessonListActivity.this.classDetailDialog == null || !PhonicsLessonListActivity.this.classDetailDialog.isShowing()) {
                            PhonicsLessonListActivity.this.showClassDetailDialog(phonicsCourseDetailBean, courseDetailId, index);
                        } else {
                            PhonicsLessonListActivity.this.classDetailDialog.setCourseDetail(phonicsCourseDetailBean.data);
                        }
                    }
                }

                @Override
                protected void onError(int code, String msg) {
                    PhonicsLessonListActivity.this.detailLoading = true;
                }

                @Override
                protected void onFailed(int code, String msg) {
                    PhonicsLessonListActivity.this.detailLoading = true;
                    ToastUtils.showToastSafely(PhonicsLessonListActivity.this, msg, 0);
                }
            });
        } catch (Exception e) {
            this.detailLoading = true;
            e.printStackTrace();
        }
    }

    /**
     * Stores the detail in courseDetail, where NeedStorage and the actions read it, then builds
     * the dialog from the status, node index, progress and lock state and handles its button
     * actions.
     */
    private void showClassDetailDialog(PhonicsCourseDetailBean phonicsCourseDetailBean, final long courseDetailId, final int i2) {
        if (DeviceUtils.isPhone()) {
            HashMap hashMap = new HashMap();
            hashMap.put("stuId", "" + AppSettings.getInstance().getStuId());
            hashMap.put("classSchId", "" + courseDetailId);
            MobclickAgent.onEvent(this, "c2_app_PhonicsDetail_PhonicsClassDetailPop", hashMap);
        }
        this.courseDetail = phonicsCourseDetailBean.data;
        this.classDetailDialog = new PhonicsSubscribeDialog(this, this.stuStatus, this.courseDetail, i2, this.currentIndex, this.unlocked, buttonAction -> {
            switch (buttonAction) {
                // Opens the main screen for the device with the lesson's subClassSchId.
                case GOTO_MAIN: {
                    if (DeviceUtils.isPhone()) {
                        HashMap hashMap2 = new HashMap();
                        hashMap2.put("stuId", "" + AppSettings.getInstance().getStuId());
                        hashMap2.put("classSchId", "" + this.courseDetail.classSchId);
                        MobclickAgent.onEvent(this, "c2_app_PhonicsClassDetailPop_Jump2Table", hashMap2);
                    }
                    Intent intent;
                    if (DeviceUtils.isTablet()) {
                        intent = new Intent(this, TabletMainActivity.class);
                    } else {
                        intent = new Intent(this, MainPhoneActivity.class);
                    }
                    intent.addFlags(335544320);
                    intent.putExtra("classSchId", this.courseDetail.subClassSchId);
                    startActivity(intent);
                    break;
                }
                // SUB closes the dialog and starts booking by fetching the bookable slots.
                case SUB:
                    if (DeviceUtils.isPhone()) {
                        HashMap hashMap3 = new HashMap();
                        hashMap3.put("stuId", "" + AppSettings.getInstance().getStuId());
                        hashMap3.put("level", "" + this.level);
                        hashMap3.put("classSchId", "" + courseDetailId);
                        MobclickAgent.onEvent(this, "c2_app_PhonicsClassDetailPop_Subscribe", hashMap3);
                    }
                    this.classDetailDialog.dismiss();
                    subscribeClass(AppSettings.getInstance().getStuId(), courseDetailId);
                    break;
                // UNSUB asks for confirmation only when the booked date and time are both set;
                // otherwise the dialog just closes.
                case UNSUB:
                    this.classDetailDialog.dismiss();
                    if (!TextUtils.isEmpty(this.courseDetail.subClassSchDate) && !TextUtils.isEmpty(this.courseDetail.subClassSchTime)) {
                        if (DeviceUtils.isPhone()) {
                            HashMap hashMap4 = new HashMap();
                            hashMap4.put("stuId", "" + AppSettings.getInstance().getStuId());
                            hashMap4.put("level", "" + this.level);
                            hashMap4.put("classSchId", "" + this.courseDetail.subClassSchId);
                            MobclickAgent.onEvent(this, "c2_app_PhonicsClassDetailPop_Unsubscribe", hashMap4);
                        }
                        this.unsubDialog = new ConfirmDialog(this, "", new UnsubscribeCallback(this));
                        this.unsubDialog.setButtonTexts("确定取消", "我再想想");
                        SpannableStringBuilder message = HighlightTextBuilder.build("确定取消 " + DateUtils.formatRelativeDateTime(this.courseDetail.subClassSchDate + " " + this.courseDetail.subClassSchTime) + " 的约课吗？");
                        this.unsubDialog.setMessage(message);
                        this.unsubDialog.show();
                    }
                    break;
                // RESUB shows the award count already earned before booking again; EnrollCallback
                // gets courseDetailId for that booking.
                case RESUB:
                    if (DeviceUtils.isPhone()) {
                        HashMap hashMap5 = new HashMap();
                        hashMap5.put("stuId", "" + AppSettings.getInstance().getStuId());
                        hashMap5.put("level", "" + this.level);
                        hashMap5.put("classSchId", "" + courseDetailId);
                        MobclickAgent.onEvent(this, "c2_app_PhonicsClassDetailPop_Subscribe", hashMap5);
                    }
                    this.classDetailDialog.dismiss();
                    this.resubDialog = new ConfirmDialog(this, "你已经获得了" + this.courseDetail.lessonAwardCnt + "钻石的课程奖励，\n本次上课只能获得超过的部分哦～", new EnrollCallback(this, courseDetailId));
                    this.resubDialog.setButtonTexts("继续约课", "取消");
                    this.resubDialog.show();
                    break;
                // WORK calls CheckRecordAudio; the homework screen itself is opened by
                // NeedStorage.
                case WORK:
                    CheckRecordAudio();
                    break;
                default:
                    break;
            }
        });
        this.classDetailDialog.show();
    }

    /**
     * First step of booking: fetches the open slots for the lesson, and SchedSpanCallback shows
     * them and clears classSpanLoading on every reply.
     */
    public void subscribeClass(long stuId, long courseDetailId) {
        if (!this.classSpanLoading) {
            return;
        }
        this.classSpanLoading = false;
        try {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("courseDetailId", Long.valueOf(courseDetailId));
            RetrofitManager.getInstance().getService(StudentApi.class).getSchedSpanList(hashMap).compose(RxSchedulers.observableSchedulers()).compose(bindToLifecycle()).subscribe(new SchedSpanCallback(this, stuId, courseDetailId));
        } catch (Exception e) {
            this.classSpanLoading = true;
            e.printStackTrace();
        }
    }

    /**
     * Every node gets the same 75 × 164 design dp box, 225 × 492 px at density 3 and scale 1,
     * anchored to the bottom edge so the margins count from the left and the bottom.
     */
    private void layoutItemView(View view, double left, double bottom) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) ((this.density * 75.0d * this.itemScale) + 0.5d), (int) ((this.density * 164.0d * this.itemScale) + 0.5d));
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = (int) (left + 0.5d);
        layoutParams.bottomMargin = (int) (bottom + 0.5d);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Tablet level arrows, both 94 × 43 design dp times itemScale; only their gravity differs.
     */
    private void layoutNavButtons(double density) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) ((94.0d * density * this.itemScale) + 0.5d), (int) ((43.0d * density * this.itemScale) + 0.5d));
        layoutParams.gravity = 21;
        this.ivNextLevel.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams((int) ((94.0d * density * this.itemScale) + 0.5d), (int) ((density * 43.0d * this.itemScale) + 0.5d));
        layoutParams2.gravity = 19;
        this.ivLastLevel.setLayoutParams(layoutParams2);
    }

    /**
     * Books the chosen slot. classDate and classTime go only into the success message. A call while a booking is pending is ignored.
     */
    public void confirmBooking(final long stuId, final long courseDetailId, final String classDate, final String classTime, final long schId) {
        if (!this.bookLoading) {
            return;
        }
        this.bookLoading = false;
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("stuId", stuId);
            jSONObject.put("courseDetailId", courseDetailId);
            jSONObject.put("classDate", classDate);
            jSONObject.put("schId", schId);
            jSONObject.put("version", 2);
            RetrofitManager.getInstance().getService(StudentApi.class).bookClassSchSub(RetrofitManager.toJsonBody(jSONObject)).compose(RxSchedulers.observableSchedulers()).compose(bindToLifecycle()).subscribe(new ApiObserver<BookClassBean>() {
                @Override
                protected void onSuccess(BookClassBean bookClassBean) {
                    PhonicsLessonListActivity.this.bookLoading = true;
                    // A reply without data only clears the flag and leaves the slot picker open.
                    if (bookClassBean.data != null) {
                        final long classSchId = bookClassBean.data.classSchId;
                        // The list reloads without resetting the scroll, so the booked lesson's
                        // node is redrawn where the student is looking.
                        PhonicsLessonListActivity.this.loadLessonList(AppSettings.getInstance().getStuId(), PhonicsLessonListActivity.this.level, false);
                        PhonicsLessonListActivity.this.bookSuccessDialog = new ConfirmDialog(PhonicsLessonListActivity.this, "", new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent;
                                PhonicsLessonListActivity.this.bookSuccessDialog.dismiss();
                                if (DeviceUtils.isTablet()) {
                                    intent = new Intent(PhonicsLessonListActivity.this, TabletMainActivity.class);
                                } else {
                                    intent = new Intent(PhonicsLessonListActivity.this, MainPhoneActivity.class);
                                }
                                intent.addFlags(335544320);
                                intent.putExtra("classSchId", classSchId);
                                PhonicsLessonListActivity.this.startActivity(intent);
                            }

                            @Override
                            public void onCancel() {
                                PhonicsLessonListActivity.this.bookSuccessDialog.dismiss();
                            }
                        });
                        String message;
                        if (DeviceUtils.isTablet()) {
                            PhonicsLessonListActivity.this.bookSuccessDialog.setButtonTexts("前往首页", "暂时不了");
                            message = "你已预约 " + DateUtils.formatRelativeDateTime(classDate + " " + classTime) + " 的课程\n请准时前往首页上课";
                        } else {
                            PhonicsLessonListActivity.this.bookSuccessDialog.setButtonTexts("前往课表", "暂时不了");
                            message = "你已预约 " + DateUtils.formatRelativeDateTime(classDate + " " + classTime) + " 的课程\n请准时前往课表页上课";
                        }
                        PhonicsLessonListActivity.this.bookSuccessDialog.setMessage(SpanHelper.createStyledText(message));
                        PhonicsLessonListActivity.this.bookSuccessDialog.show();
                        // The slot picker closes only after the success dialog is shown.
                        if (PhonicsLessonListActivity.this.classListDialog != null && PhonicsLessonListActivity.this.classListDialog.isShowing()) {
                            PhonicsLessonListActivity.this.classListDialog.dismiss();
                        }
                    }
                }

                @Override
                protected void onError(int code, String msg) {
                    PhonicsLessonListActivity.this.bookLoading = true;
                    if (PhonicsLessonListActivity.this.classListDialog != null && PhonicsLessonListActivity.this.classListDialog.isShowing()) {
                        PhonicsLessonListActivity.this.classListDialog.dismiss();
                    }
                }

                @Override
                protected void onFailed(int code, String msg) {
                    PhonicsLessonListActivity.this.bookLoading = true;
                    if (PhonicsLessonListActivity.this.classListDialog != null && PhonicsLessonListActivity.this.classListDialog.isShowing()) {
                        PhonicsLessonListActivity.this.classListDialog.dismiss();
                    }
                    // Code 2010 offers to pick another time, and confirming starts subscribeClass
                    // again for the same lesson; any other failure shows the server message.
                    if (code == 2010) {
                        PhonicsLessonListActivity.this.subWarningDialog = new ConfirmDialog(PhonicsLessonListActivity.this, "一天只能学习一堂新课哦~\n是否要把这堂课预约在其他时间。", new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (DeviceUtils.isPhone()) {
                                    HashMap hashMap = new HashMap();
                                    hashMap.put("stuId", "" + AppSettings.getInstance().getStuId());
                                    hashMap.put("level", "" + PhonicsLessonListActivity.this.level);
                                    hashMap.put("classSchId", "" + courseDetailId);
                                    MobclickAgent.onEvent(PhonicsLessonListActivity.this, "c2_app_PhonicsClassDetailPop_SubWarningPop", hashMap);
                                }
                                PhonicsLessonListActivity.this.subWarningDialog.dismiss();
                                PhonicsLessonListActivity.this.subscribeClass(AppSettings.getInstance().getStuId(), courseDetailId);
                            }

                            @Override
                            public void onCancel() {
                                PhonicsLessonListActivity.this.subWarningDialog.dismiss();
                            }
                        });
                        PhonicsLessonListActivity.this.subWarningDialog.setButtonTexts("是", "否");
                        PhonicsLessonListActivity.this.subWarningDialog.show();
                        return;
                    }
                    ToastUtils.showToastSafely(PhonicsLessonListActivity.this, msg, 0);
                }
            });
        } catch (Exception e) {
            this.bookLoading = true;
            e.printStackTrace();
        }
    }

    /**
     * Cancels a booked class. Success needs a true data flag, after which the list reloads without
     * scrolling. It has no loading flag, so each call sends its own request.
     */
    public void cancelClass(long stuId, long classSchId) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("stuId", stuId);
            jSONObject.put("classSchId", classSchId);
            RetrofitManager.getInstance().getService(StudentApi.class).cancelClassSchSub(RetrofitManager.toJsonBody(jSONObject)).compose(RxSchedulers.observableSchedulers()).compose(bindToLifecycle()).subscribe(new ApiObserver<CancelClassBean>() {
                @Override
                protected void onSuccess(CancelClassBean cancelClassBean) {
                    if (cancelClassBean == null || !cancelClassBean.data) {
                        ToastUtils.showToastSafely(PhonicsLessonListActivity.this, "课程取消失败", 0);
                        return;
                    }
                    PhonicsLessonListActivity.this.loadLessonList(AppSettings.getInstance().getStuId(), PhonicsLessonListActivity.this.level, false);
                    ToastUtils.showToastSafely(PhonicsLessonListActivity.this, "课程取消成功", 0);
                }

                @Override
                protected void onError(int code, String msg) {
                }

                @Override
                protected void onFailed(int code, String msg) {
                    ToastUtils.showToastSafely(PhonicsLessonListActivity.this, msg, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * j2 is the course id and z the resetView flag passed to refreshLevelUi. Stores the student's
     * lesson record and status, builds the buy dialog once and then repaints.
     */
    public void loadStudentLesson(final long j2, final boolean z) {
        if (!this.studentLessonLoading) {
            return;
        }
        this.studentLessonLoading = false;
        try {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put("stuId", Long.valueOf(AppSettings.getInstance().getStuId()));
            hashMap.put("courseId", Long.valueOf(j2));
            RetrofitManager.getInstance().getService(StudentApi.class).getStuLessonByCourse(hashMap).compose(RxSchedulers.observableSchedulers()).compose(bindToLifecycle()).subscribe(new ApiObserver<StudentLessonBean>() {
                @Override
                protected void onSuccess(StudentLessonBean studentLessonBean) {
                    PhonicsLessonListActivity.this.studentLessonLoading = true;
                    StudentLessonBean.StudentLesson data = studentLessonBean.data;
                    if (data != null) {
                        PhonicsLessonListActivity.this.studentLesson = data;
                        PhonicsLessonListActivity phonicsLessonListActivity = PhonicsLessonListActivity.this;
                        phonicsLessonListActivity.stuStatus = phonicsLessonListActivity.studentLesson.stuStatus;
                        // Built only once: its confirm button keeps the course id given to the
                        // first successful call but reads stuStatus when pressed.
                        if (PhonicsLessonListActivity.this.buyDialog == null) {
                            PhonicsLessonListActivity phonicsLessonListActivity2 = PhonicsLessonListActivity.this;
                            phonicsLessonListActivity2.buyDialog = new ConfirmDialog(phonicsLessonListActivity2, phonicsLessonListActivity2.getString(R.string.dialog_buy_phonics), new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    PhonicsLessonListActivity.this.buyDialog.dismiss();
                                    Intent intent = new Intent(PhonicsLessonListActivity.this, PhonicsCourseActivity.class);
                                    intent.putExtra("courseId", j2);
                                    intent.putExtra("mStuStatus", PhonicsLessonListActivity.this.stuStatus);
                                    PhonicsLessonListActivity.this.startActivity(intent);
                                }

                                @Override
                                public void onCancel() {
                                    PhonicsLessonListActivity.this.buyDialog.dismiss();
                                }
                            });
                            // It can be closed only through its two buttons.
                            PhonicsLessonListActivity.this.buyDialog.setCancelable(false);
                            PhonicsLessonListActivity.this.buyDialog.setButtonTexts("前往购买", "取消");
                            PhonicsLessonListActivity.this.buyDialog.setStyle(3);
                        }
                        PhonicsLessonListActivity.this.refreshLevelUi(z);
                    }
                }

                @Override
                protected void onError(int code, String msg) {
                    PhonicsLessonListActivity.this.studentLessonLoading = true;
                }

                @Override
                protected void onFailed(int code, String msg) {
                    PhonicsLessonListActivity.this.studentLessonLoading = true;
                    ToastUtils.showDefaultToastSafely(PhonicsLessonListActivity.this, msg);
                }
            });
        } catch (Exception e) {
            this.studentLessonLoading = true;
            e.printStackTrace();
        }
    }

    /**
     * Rounds the width and height to the nearest pixel.
     */
    private void setFixedLayout(View view, double width, double height) {
        view.setLayoutParams(new FrameLayout.LayoutParams((int) (width + 0.5d), (int) (height + 0.5d)));
    }

    /**
     * Phone level arrows, 139 × 58 design dp times itemScale; the next arrow gets a top margin of
     * dpToPathY(105) and the previous arrow a bottom margin of dpToPathY(36), which at 3 px per dp
     * are 315 px and 108 px.
     */
    private void layoutNavButtonsPhone(double density) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) ((139.0d * density * this.itemScale) + 0.5d), (int) ((58.0d * density * this.itemScale) + 0.5d));
        layoutParams.gravity = 49;
        layoutParams.topMargin = (int) (dpToPathY(105) + 0.5d);
        this.ivNextLevel.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams((int) ((139.0d * density * this.itemScale) + 0.5d), (int) ((density * 58.0d * this.itemScale) + 0.5d));
        layoutParams2.gravity = 81;
        layoutParams2.bottomMargin = (int) (dpToPathY(36) + 0.5d);
        this.ivLastLevel.setLayoutParams(layoutParams2);
    }
}
