/*
 * Shows one level of a phonics course as a scrolling map of up to 13 lesson markers over a level
 * background, and lets the student switch levels, open lessons, book, rebook or cancel classes and
 * open homework. Positions are in design units: phones scale to a 360-wide design and scroll
 * vertically, tablets scale to a 600-high design and scroll horizontally, and refreshBackground
 * sizes the background before markers are placed against it. onResume starts loadStudentLesson and
 * loadLevels, and loadLevels ends in loadLessonList on success, error and failure. Each successful
 * response calls refreshLevelView, which rebinds the markers and, when clickLevelChange is true,
 * also updates the level buttons and scrolls to the current lesson. Booking runs from
 * subscribeLesson through SchedSpanListCallback, TorsanorDialog and SubscribeOkCallback to
 * bookClass, and boolean guard fields drop a second request of a kind while one is still running.
 */
package com.calmevex.stu.ui.lesson.sph;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.bean.BookClassBean;
import com.calmevex.stu.bean.CancelClassBean;
import com.calmevex.stu.bean.SPHCourseDetailBean;
import com.calmevex.stu.bean.SPHLevelBean;
import com.calmevex.stu.bean.SPHListBean;
import com.calmevex.stu.bean.StudentLessonBean;
import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPad;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.calmevex.stu.ui.main.tablet.TabletMainActivity;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.CloudAnimUtil;
import com.calmevex.stu.util.CourseNoticeHelper;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.CloudAnim.CloudAnimListener;
import com.calmevex.stu.widget.ScrollViewExtend;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.torsanor.ui.TorsanorDialog;
import app.torsanor.ui.MailDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.ConfirmDialog.ConfirmListener;
import app.ui.dialog.HighlightTextBuilder;
import app.ui.dialog.SpanHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SPHLessonListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Marker size in design units. layoutItemView multiplies each by density and scale, so at
     * density 3 and scale 1.0 a marker is 225 by 492 pixels.
     */
    private static final int ITEM_WIDTH = 75;

    private static final int ITEM_HEIGHT = 164;

    /**
     * Levels run from FIRST_LEVEL to TOTAL_LEVEL. updateLevelButtons hides the previous/next
     * button at these ends, and the click handlers ignore a step past them, keeping level
     * within 1..6 when those buttons are clicked.
     */
    private static final int FIRST_LEVEL = 1;

    private static final int TOTAL_LEVEL = 6;

    private ImageView ivExpireDate;

    private ImageView ivMail;

    private ImageView ivBack;

    private ImageView ivLastLevel;

    private ImageView ivNextLevel;

    private RelativeLayout rlChangeLevel;

    private TextView tvLevel;

    private TextView tvLevelName;

    private ImageView ivPhonicsBg;

    private FrameLayout flItemContainer;

    /**
     * Found only in the tablet layout and stays null on phones. refreshLevelView picks this view
     * or scrollView with the same device check that chose the layout.
     */
    private HorizontalScrollView hScrollView;

    /**
     * Found only in the phone layout and stays null on tablets.
     */
    private ScrollViewExtend scrollView;

    /**
     * Kept so that loadCourseDetail can refresh a dialog that is already showing instead of
     * opening a second one, and so the action lambda can dismiss it.
     */
    private SphCourseDetailDialog classDetailDialog;

    /**
     * Current level. The level buttons keep it within 1 to 6, but the start value comes from the
     * intent unchecked. It is package-private so SubscribeOkCallback can add it to analytics. It
     * picks the background, the design-height divisors in toPhoneY, toPadX and toPadY, and
     * listSize in refreshLevelView.
     */
    int level;

    /**
     * Course id from the intent. It is passed to the course notice check, to loadStudentLesson and
     * to SPHChangeLevelActivity.
     */
    private long courseId;

    /**
     * Read from AppSettings in initData. When it is empty, a click on the expire-date icon does
     * nothing. It is also forwarded to SPHChangeLevelActivity.
     */
    private String expireDate;

    // 学员课程状态
    private int stuStatus = 0;

    /**
     * Passed as courseType to lesson detail, homework and TorsanorDialog. It is package-private so
     * SchedSpanListCallback can read it.
     */
    int courseType = 4;

    /**
     * Screen size in pixels from AppUtils. screenWidth centres the tablet scroll target and
     * screenHeight centres the phone one.
     */
    private int screenWidth = 0;

    private int screenHeight = 0;

    /**
     * Pixels per dp from DisplayMetrics. Together with scale it turns design units into pixels.
     */
    private double density;

    /**
     * Ratio of the screen to the design in dp: screen width over 360 dp on phones, screen height
     * over 600 dp on tablets. Example: a phone 1080 pixels wide at density 3 is 360 dp wide, which
     * gives scale 1.0.
     */
    private double scale;

    /**
     * Background width in pixels. On phones scale*360*density works out to the screen width. On
     * tablets refreshBackground sets it to the level's design width (2100 or 1853) times scale and
     * density. It stays 0 on tablets until refreshBackground runs, so toPadX returns 0 before
     * then.
     */
    private double itemUnitX;

    /**
     * Background height in pixels. On tablets it works out to the screen height. On phones
     * refreshBackground sets it from the level's design height (1942 or 1682). toPhoneY, toPadY
     * and toPadYOffset scale design coordinates by it.
     */
    private double itemUnitY;

    /**
     * Drawable of the current level's background. updateLevelButtons chooses it and
     * refreshBackground loads it through Glide. It is 0 until a level has been applied.
     */
    private int levelBgRes = 0;

    // 关卡列表数据
    public ArrayList<SPHLevelBean.SPHLevel> levels = new ArrayList<>();

    /**
     * Lessons of the shown level in server order. bindItem binds index i to marker i. The list is
     * cleared and refilled only on a successful list response that has data.
     */
    private ArrayList<SPHListBean.SPHListItem> courseItems = new ArrayList<>();

    /**
     * The 13 marker views, created once by initPadLayout or initPhoneLayout and reused for every
     * level. For levels with fewer lessons, bindItem binds null to the extra markers.
     */
    private ArrayList<SPHItemView> itemViews = new ArrayList<>();

    // 关卡是否已解锁
    public boolean levelUnlocked = false;

    /**
     * One-based position of the marker to scroll to. It is the level's server curProgress plus
     * one, or 1 when the level is missing from levels. It is passed to every marker and to the
     * detail dialog.
     */
    private int curProgress = 1;

    /**
     * True until the first onResume has used it. Only the responses to that first resume update
     * the level buttons and scroll.
     */
    private boolean firstLevelLoad = true;

    /**
     * Lets updateLevelButtons go on to refreshBackground. onResume sets it true only around its
     * own updateLevelButtons call. The level buttons set it before reloading, so the new level's
     * background gets laid out when the list arrives.
     */
    private boolean firstBgLoad = true;

    /**
     * Guard fields: each is true while no request of its kind is running. It is set false when a
     * request starts and back to true in the success, error, failure and exception paths, so a
     * call made in between is dropped, not queued. This one guards requestLevelInfo.
     */
    private boolean loadingLevel = true;

    /**
     * Guards loadStudentLesson.
     */
    private boolean loadingLesson = true;

    /**
     * Guards loadCourseDetail.
     */
    private boolean loadingDetail = true;

    /**
     * Guards bookClass.
     */
    private boolean booking = true;

    /**
     * Guards subscribeLesson. It is package-private because SchedSpanListCallback resets it when
     * the slot list response arrives.
     */
    boolean bookingSchedule = true;

    /**
     * Last successful student-lesson response. Its stuStatus is copied into stuStatus.
     */
    private StudentLessonBean.StudentLesson studentLesson = null;

    /**
     * Detail of the lesson whose dialog was last opened. showCourseDetailDialog sets it, and the
     * dialog actions and NeedStorage read it. It is null until a detail has loaded.
     */
    SPHCourseDetailBean.SPHCourseDetail courseDetail;

    private ConfirmDialog expireDialog;

    /**
     * Slot picker opened by SchedSpanListCallback. bookClass dismisses it once the booking answer
     * arrives.
     */
    TorsanorDialog scheduleDialog;

    private ConfirmDialog bookSuccessDialog;

    private ConfirmDialog subWarningDialog;

    ConfirmDialog unsubscribeDialog;

    ConfirmDialog resubscribeDialog;

    /**
     * Runs once the audio permission step passes. It then starts the storage step through
     * CheckStorage, and the homework screen is opened by the NeedStorage override.
     */
    @Override
    public void NeedRecordAudio() {
        super.NeedRecordAudio();
        CheckStorage();
    }

    /**
     * Opens homework for the last loaded course detail, passing its classSchId and courseType. If
     * no detail has loaded yet it shows a retry toast instead. As with every analytics event in
     * this class, the event is sent on phones only.
     */
    @Override
    public void NeedStorage() {
        super.NeedStorage();
        if (courseDetail != null) {
            if (DeviceUtils.isPhone()) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("stuId", "" + AppSettings.getInstance().getStuId());
                hashMap.put("level", "" + level);
                hashMap.put("classSchId", "" + courseDetail.classSchId);
                MobclickAgent.onEvent(this, "c2_app_SPHClassDetailPop_Homework", hashMap);
            }
            Intent pic_intent = new Intent(this, SPHWorkActivity.class);
            pic_intent.putExtra("classSchId", courseDetail.classSchId);
            pic_intent.putExtra("courseType", courseType);
            startActivity(pic_intent);
        }
        else {
            ToastUtils.showDefaultToastSafely(this, "信息获取失败，请重试");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Missing extras give courseId 0 (in initUI) and level 1.
        this.level = getIntent().getIntExtra("level", 1);
        // The expiry date comes from settings, not from the intent, so it reflects whatever was
        // last stored there.
        this.expireDate = AppSettings.getInstance().getSphExpireDate();
        // Reports the starting level to the server. The lesson list loaded from onResume does not
        // wait for this call.
        requestLevelInfo(this.level);
        // Tablets show the notice from cloudAnimListener instead, when the cloud enter animation
        // calls back.
        if (DeviceUtils.isPhone()) {
            showLevelNotice();
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Read before the cloud animation, which with animations off shows the course notice at once.
        this.courseId = getIntent().getLongExtra("courseId", 0);
        // Tablets lock to sensor landscape with a horizontal map, and phones lock to portrait with
        // a vertical map. Only the matching scroll view is looked up, so the other one stays null.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.tab_activity_sph_lesson_list);
            hScrollView = (HorizontalScrollView) findViewById(R.id.HScrollView);
            CloudAnimUtil.playCloudEnterAnim(this, getIntent(), cloudAnimListener);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_sph_lesson_list);
            scrollView = (ScrollViewExtend) findViewById(R.id.scrollView);
        }
        this.ivExpireDate = (ImageView) findViewById(R.id.ivExpireDate);
        this.ivMail = (ImageView) findViewById(R.id.ivMail);
        this.ivBack = (ImageView) findViewById(R.id.ivBack);
        this.ivLastLevel = (ImageView) findViewById(R.id.ivLastLevel);
        this.ivNextLevel = (ImageView) findViewById(R.id.ivNextLevel);
        this.rlChangeLevel = (RelativeLayout) findViewById(R.id.rlChangeLevel);
        this.tvLevel = (TextView) findViewById(R.id.tvLevel);
        this.tvLevelName = (TextView) findViewById(R.id.tvLevelName);
        this.ivPhonicsBg = (ImageView) findViewById(R.id.ivPhonicsBg);

        // Container for the 13 markers. The init layout methods add them here.
        this.flItemContainer = (FrameLayout) findViewById(R.id.flAddItemView);

        // Must run after the views are found, because the layout methods read the screen metrics,
        // fill density and scale, and add the markers to flItemContainer.
        if (DeviceUtils.isTablet()) {
            initPadLayout();
        }
        else {
            initPhoneLayout();
        }
        this.ivExpireDate.setOnClickListener(this);
        this.ivMail.setOnClickListener(this);
        this.ivBack.setOnClickListener(this);
        this.ivLastLevel.setOnClickListener(this);
        this.ivNextLevel.setOnClickListener(this);
        this.rlChangeLevel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivExpireDate:
                // isFastClick drops rapid repeat taps on every control here except back.
                if (AppUtils.isFastClick()) {
                    return;
                }
                // With no stored expiry date there is nothing to show.
                if (TextUtils.isEmpty(expireDate)) {
                    return;
                }
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("stu_id", "" + AppSettings.getInstance().getStuId());
                String title = "";
                // Status 2 shows the validity period, formatted with the permanent flag, and
                // status 4 shows the expiry date. Any other status leaves the title empty, but the
                // dialog is still shown.
                if (stuStatus == 2) {
                    title = "课程有效期：";
                    title += DateUtils.formatValidity(expireDate,
                            AppSettings.getInstance().getSphIsPermanent());
                    hashMap.put("type", "1");
                }
                else if (stuStatus == 4) {
                    title = "课程已于" + expireDate + "过期";
                    hashMap.put("type", "2");
                }
                expireDialog = new ConfirmDialog(this, title, new ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        expireDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        expireDialog.dismiss();
                    }
                });
                // The dialog cannot be cancelled, so it closes only through its button. Confirm
                // and cancel both just dismiss it.
                expireDialog.setCancelable(Boolean.valueOf(false));
                expireDialog.setConfirmText("我知道了");
                expireDialog.show();
                break;
            case R.id.ivMail:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("c2_app_SPHDetail_CourseIntroduction");
                // Opens the course introduction mail dialog. The boolean is false here and true in
                // showNoticeDialog.
                MailDialog dialog = new MailDialog(this, 4, false);
                dialog.show();
                break;
            case R.id.ivLastLevel:
                if (AppUtils.isFastClick()) {
                    return;
                }
                if (this.level <= FIRST_LEVEL) {
                    return;
                }
                trackEvent("c2_app_SPHDetail_PreviousLevel");
                // The button is hidden at the ends, and a click at the first level is ignored. The
                // level changes first, so the server update and the list request both use the new
                // level.
                this.level -= 1;
                requestLevelInfo(this.level);
                // Lets the coming refreshLevelView call reach refreshBackground, which lays out
                // the new level's background and markers.
                this.firstBgLoad = true;
                // Uses progress and lock state from the cached levels. The levels list itself is
                // not fetched again here.
                loadLessonList(AppSettings.getInstance().getStuId(), this.level, true);
                break;
            case R.id.ivNextLevel:
                if (AppUtils.isFastClick()) {
                    return;
                }
                // Same as the previous-level case, at the top of the range.
                if (this.level >= TOTAL_LEVEL) {
                    return;
                }
                trackEvent("c2_app_SPHDetail_NextLevel");
                this.level += 1;
                requestLevelInfo(this.level);
                this.firstBgLoad = true;
                loadLessonList(AppSettings.getInstance().getStuId(), this.level, true);
                break;
            case R.id.rlChangeLevel:
                if (AppUtils.isFastClick()) {
                    return;
                }
                trackEvent("c2_app_SPHDetail_SwitchLevel");
                // Opens the level picker with the current level, course, status and expiry. On
                // return, onResume reloads levels and the list for this.level with
                // clickLevelChange false.
                Intent intent = new Intent(this, SPHChangeLevelActivity.class);
                intent.putExtra("level", level);
                intent.putExtra("courseId", courseId);
                intent.putExtra("stuStatus", this.stuStatus);
                intent.putExtra("stuExpireDate", this.expireDate);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceUtils.isTablet()) {
            mImmersionBar.transparentBar().init();
        }
        else {
            mImmersionBar.navigationBarEnable(false).init();
        }
        // firstBgLoad is forced true only for this call, so the background is laid out if
        // updateLevelButtons runs, which happens only on the first resume. After this it stays
        // false until a level button sets it.
        this.firstBgLoad = true;
        updateLevelButtons(firstLevelLoad);
        this.firstBgLoad = false;
        // Both requests pass firstLevelLoad. Only their responses to the first resume update the
        // buttons and scroll; on later resumes they just rebind the markers.
        loadStudentLesson(this.courseId, firstLevelLoad);
        loadLevels(firstLevelLoad);
        if (firstLevelLoad) {
            firstLevelLoad = false;
        }
    }

    /**
     * Sends an analytics event tagged with the student id on phones only. Tablets send nothing.
     */
    private void trackEvent(String eventName) {
        if (DeviceUtils.isPhone()) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("stuId", "" + AppSettings.getInstance().getStuId());
            MobclickAgent.onEvent(SPHLessonListActivity.this, eventName, hashMap);
        }
    }

    private void initPadLayout() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        this.screenWidth = (int) AppUtils.getScreenWidth(this);
        this.screenHeight = (int) AppUtils.getScreenHeight(this);
        this.density = dm.density;
        // Scale is screen height over a 600 dp design height. Example: 1200 pixels at density 2 is
        // 600 dp, so scale is 1.0, and itemUnitY below is 2*600*1.0 = 1200, the screen height.
        this.scale = this.screenHeight * 1.0 / this.density * 1.0 / 600;
        this.itemUnitY = this.density * 600 * this.scale;

        // Creates thirteen markers, the count level 1 uses, which is the most any level uses. They
        // are created once and repositioned for each level.
        for (int i = 0; i < 13; i++) {
            SPHItemView item = new SPHItemView(this, this.scale, this.density);
            this.flItemContainer.addView(item);
            this.itemViews.add(item);
        }
    }

    private void initPhoneLayout() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        this.screenWidth = (int) AppUtils.getScreenWidth(this);
        this.screenHeight = (int) AppUtils.getScreenHeight(this);
        this.density = dm.density;
        // Scale is screen width over a 360 dp design width. Example: 1080 pixels at density 3
        // gives scale 1.0, and itemUnitX = 1.0*360*3 = 1080.
        this.scale = this.screenWidth * 1.0 / this.density * 1.0 / 360;
        this.itemUnitX = this.scale * 360 * this.density;

        for (int i = 0; i < 13; i++) {
            SPHItemView item = new SPHItemView(this, this.scale, this.density);
            this.flItemContainer.addView(item);
            this.itemViews.add(item);
        }
    }

    /**
     * Sizes the background for the current level, places the markers and nav controls against it,
     * then loads the bitmap. Level 1 uses a longer design than levels 2 to 6, so the unit along
     * the scroll axis is reset here before anything is positioned.
     */
    private void refreshBackground() {
        if (this.level == 1) {
            if (DeviceUtils.isPhone()) {
                // Example: density 3 and scale 1.0 give a level 1 background 3*1942 = 5826 pixels
                // tall. The other levels use 1682, which gives 5046 pixels.
                this.itemUnitY = this.density * 1942 * this.scale;
                setItemSize(this.ivPhonicsBg, this.itemUnitX, this.itemUnitY);
                // Markers and buttons are positioned from itemUnitY, so this call must follow the
                // line that sets it.
                layoutItemsPhone();
                // On phones the nav bar is sized by layoutNavPad, and layoutNavButtons puts the
                // level buttons at the top and bottom of the tall map.
                layoutNavPad();
                layoutNavButtons(this.density);
            }
            else {
                // Tablet level 1 is 2100 design units wide. At density 2 and scale 1.0 that is
                // 4200 pixels.
                this.itemUnitX = this.scale * 2100 * this.density;
                setItemSize(this.ivPhonicsBg, this.itemUnitX, this.itemUnitY);
                layoutItemsPad();
                // On tablets layoutNavPhone sizes the nav bar, and layoutNavPhoneButtons puts the
                // level buttons at the left and right edges.
                layoutNavPhone();
                layoutNavPhoneButtons(this.density);
            }
            // Glide decodes to RGB_565 at a fixed target size per device type and skips both the
            // memory and disk caches. This bounds the decoded size of the large background and
            // keeps the bitmap out of Glide's caches.
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (DeviceUtils.isPhone()) {
                        Glide.with(SPHLessonListActivity.this).asBitmap()
                                .load(SPHLessonListActivity.this.levelBgRes)
                                .format(DecodeFormat.PREFER_RGB_565).centerCrop()
                                .priority(Priority.HIGH).override(564, 3035)
                                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(SPHLessonListActivity.this.ivPhonicsBg);
                    }
                    else {
                        Glide.with(SPHLessonListActivity.this).asBitmap()
                                .load(SPHLessonListActivity.this.levelBgRes)
                                .format(DecodeFormat.PREFER_RGB_565).centerCrop()
                                .priority(Priority.HIGH).override(2688, 769)
                                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(SPHLessonListActivity.this.ivPhonicsBg);
                    }
                }
            });
        }
        else {
            if (DeviceUtils.isPhone()) {
                this.itemUnitY = this.density * 1682 * this.scale;
                setItemSize(this.ivPhonicsBg, this.itemUnitX, this.itemUnitY);
                layoutItemsPhone();
                layoutNavPad();
                layoutNavButtons(this.density);
            }
            else {
                this.itemUnitX = this.scale * 1853 * this.density;
                setItemSize(this.ivPhonicsBg, this.itemUnitX, this.itemUnitY);
                layoutItemsPad();
                layoutNavPhone();
                layoutNavPhoneButtons(this.density);
            }
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (DeviceUtils.isPhone()) {
                        // For levels 2 to 6 the same drawable is also set as the error image.
                        Glide.with(SPHLessonListActivity.this).asBitmap()
                                .load(SPHLessonListActivity.this.levelBgRes)
                                .error(SPHLessonListActivity.this.levelBgRes)
                                .format(DecodeFormat.PREFER_RGB_565).centerCrop()
                                .priority(Priority.HIGH).override(564, 2629)
                                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(SPHLessonListActivity.this.ivPhonicsBg);
                    }
                    else {
                        Glide.with(SPHLessonListActivity.this).asBitmap()
                                .load(SPHLessonListActivity.this.levelBgRes)
                                .error(SPHLessonListActivity.this.levelBgRes)
                                .format(DecodeFormat.PREFER_RGB_565).centerCrop()
                                .priority(Priority.HIGH).override(2375, 769)
                                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(SPHLessonListActivity.this.ivPhonicsBg);
                    }
                }
            });
        }
    }

    /**
     * Tablet design positions of the 13 markers. x comes from toPadX along the background width,
     * and the bottom margin from toPadYOffset in the 600-high design. Example at density 2, scale
     * 1.0, level 1: toPadX(147) = 143/2100*4200 = 286 pixels and toPadYOffset(294) = 263/600*1200
     * = 526 pixels.
     */
    private void layoutItemsPad() {
        layoutItemView(this.itemViews.get(0), toPadX(147), toPadYOffset(294));
        layoutItemView(this.itemViews.get(1), toPadX(284), toPadYOffset(224));
        layoutItemView(this.itemViews.get(2), toPadX(423), toPadYOffset(154));
        layoutItemView(this.itemViews.get(3), toPadX(584), toPadYOffset(200));
        layoutItemView(this.itemViews.get(4), toPadX(732), toPadYOffset(247));
        layoutItemView(this.itemViews.get(5), toPadX(892), toPadYOffset(289));
        layoutItemView(this.itemViews.get(6), toPadX(1044), toPadYOffset(256));
        layoutItemView(this.itemViews.get(7), toPadX(1182), toPadYOffset(199));
        layoutItemView(this.itemViews.get(8), toPadX(1329), toPadYOffset(230));
        layoutItemView(this.itemViews.get(9), toPadX(1483), toPadYOffset(258));
        layoutItemView(this.itemViews.get(10), toPadX(1636), toPadYOffset(292));
        layoutItemView(this.itemViews.get(11), toPadX(1751), toPadYOffset(199));
        layoutItemView(this.itemViews.get(12), toPadX(1902), toPadYOffset(234));
    }

    /**
     * Bottom margins grow with the index, so marker 0 sits near the bottom of the map and marker
     * 12 near the top. Example at density 3, scale 1.0, level 1: toPhoneX(147) = 143/360*1080 =
     * 429 pixels and toPhoneY(119) = 88/1942*5826 = 264 pixels.
     */
    private void layoutItemsPhone() {
        layoutItemView(this.itemViews.get(0), toPhoneX(147), toPhoneY(119));
        layoutItemView(this.itemViews.get(1), toPhoneX(194), toPhoneY(252));
        layoutItemView(this.itemViews.get(2), toPhoneX(76), toPhoneY(340));
        layoutItemView(this.itemViews.get(3), toPhoneX(104), toPhoneY(474));
        layoutItemView(this.itemViews.get(4), toPhoneX(226), toPhoneY(560));
        layoutItemView(this.itemViews.get(5), toPhoneX(133), toPhoneY(667));
        layoutItemView(this.itemViews.get(6), toPhoneX(229), toPhoneY(780));
        layoutItemView(this.itemViews.get(7), toPhoneX(232), toPhoneY(931));
        layoutItemView(this.itemViews.get(8), toPhoneX(110), toPhoneY(1036));
        layoutItemView(this.itemViews.get(9), toPhoneX(100), toPhoneY(1199));
        layoutItemView(this.itemViews.get(10), toPhoneX(149), toPhoneY(1359));
        layoutItemView(this.itemViews.get(11), toPhoneX(69), toPhoneY(1492));
        layoutItemView(this.itemViews.get(12), toPhoneX(145), toPhoneY(1619));
    }

    /**
     * Anchors the view to the container bottom, so bottom is measured up from the lower edge.
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel, so 263.6 becomes
     * 264.
     */
    private void layoutItemView(View view, double left, double bottom) {
        FrameLayout.LayoutParams flp_item_left = new FrameLayout.LayoutParams(
                (int) (ITEM_WIDTH * this.density * this.scale + 0.5),
                (int) (ITEM_HEIGHT * this.density * this.scale + 0.5));
        flp_item_left.gravity = Gravity.BOTTOM;
        flp_item_left.leftMargin = (int) (left + 0.5);
        flp_item_left.bottomMargin = (int) (bottom + 0.5);
        view.setLayoutParams(flp_item_left);
    }

    /**
     * Phone placement of the level buttons: next at the top centre, previous at the bottom centre,
     * each 139 by 58 design units. toPadY divides by the same design height that set itemUnitY, so
     * its margin works out to y*density*scale; toPadY(105) at density 3, scale 1.0 is 315 pixels.
     */
    private void layoutNavButtons(double dpr) {
        FrameLayout.LayoutParams next_level_flp = new FrameLayout.LayoutParams(
                (int) (139 * dpr * this.scale + 0.5), (int) (58 * dpr * this.scale + 0.5));
        next_level_flp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        next_level_flp.topMargin = (int) (toPadY(105) + 0.5);
        this.ivNextLevel.setLayoutParams(next_level_flp);

        FrameLayout.LayoutParams last_level_flp = new FrameLayout.LayoutParams(
                (int) (139 * dpr * this.scale + 0.5), (int) (58 * dpr * this.scale + 0.5));
        last_level_flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        last_level_flp.bottomMargin = (int) (toPadY(36) + 0.5);
        this.ivLastLevel.setLayoutParams(last_level_flp);
    }

    /**
     * Used on phones. It sizes the level title box, back button and the two corner icons as design
     * units times density and scale, while margins use density alone and so do not grow with
     * screen width.
     */
    private void layoutNavPad() {
        RelativeLayout.LayoutParams change_level_rlp = new RelativeLayout.LayoutParams(
                (int) (191 * this.density * this.scale + 0.5),
                (int) (94 * this.density * this.scale + 0.5));
        change_level_rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.rlChangeLevel.setLayoutParams(change_level_rlp);

        RelativeLayout.LayoutParams ivBack_rlp = new RelativeLayout.LayoutParams(
                (int) (51 * this.density * this.scale + 0.5),
                (int) (51 * this.density * this.scale + 0.5));
        ivBack_rlp.leftMargin = (int) (12 * this.density + 0.5);
        ivBack_rlp.topMargin = (int) (21 * this.density + 0.5);
        this.ivBack.setLayoutParams(ivBack_rlp);

        LinearLayout.LayoutParams ivExpireDate_llp = new LinearLayout.LayoutParams(
                (int) (46 * this.density * this.scale + 0.5),
                (int) (59 * this.density * this.scale + 0.5));
        ivExpireDate_llp.bottomMargin = (int) (11 * this.density + 0.5);
        this.ivExpireDate.setLayoutParams(ivExpireDate_llp);

        LinearLayout.LayoutParams ivMail_llp = new LinearLayout.LayoutParams(
                (int) (46 * this.density * this.scale + 0.5),
                (int) (59 * this.density * this.scale + 0.5));
        ivMail_llp.bottomMargin = (int) (11 * this.density + 0.5);
        this.ivMail.setLayoutParams(ivMail_llp);
    }

    /**
     * Used on tablets. It gives the same four controls their own design sizes, and gives the
     * expire icon a right margin instead of a bottom margin.
     */
    private void layoutNavPhone() {
        RelativeLayout.LayoutParams change_level_rlp = new RelativeLayout.LayoutParams(
                (int) (203 * this.density * this.scale + 0.5),
                (int) (104 * this.density * this.scale + 0.5));
        change_level_rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.rlChangeLevel.setLayoutParams(change_level_rlp);

        RelativeLayout.LayoutParams ivBack_rlp = new RelativeLayout.LayoutParams(
                (int) (60 * this.density * this.scale + 0.5),
                (int) (60 * this.density * this.scale + 0.5));
        ivBack_rlp.leftMargin = (int) (29 * this.density + 0.5);
        ivBack_rlp.topMargin = (int) (19 * this.density + 0.5);
        this.ivBack.setLayoutParams(ivBack_rlp);

        LinearLayout.LayoutParams ivExpireDate_llp = new LinearLayout.LayoutParams(
                (int) (46 * this.density * this.scale + 0.5),
                (int) (59 * this.density * this.scale + 0.5));
        ivExpireDate_llp.rightMargin = (int) (14 * this.density + 0.5);
        this.ivExpireDate.setLayoutParams(ivExpireDate_llp);

        LinearLayout.LayoutParams ivMail_llp = new LinearLayout.LayoutParams(
                (int) (46 * this.density * this.scale + 0.5),
                (int) (59 * this.density * this.scale + 0.5));
        this.ivMail.setLayoutParams(ivMail_llp);
    }

    /**
     * Tablet level buttons, 94 by 43 design units, pinned to the left and right edges and centred
     * vertically.
     */
    private void layoutNavPhoneButtons(double dpr) {
        FrameLayout.LayoutParams next_level_flp = new FrameLayout.LayoutParams(
                (int) (94 * dpr * this.scale + 0.5), (int) (43 * dpr * this.scale + 0.5));
        next_level_flp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        this.ivNextLevel.setLayoutParams(next_level_flp);

        FrameLayout.LayoutParams last_level_flp = new FrameLayout.LayoutParams(
                (int) (94 * dpr * this.scale + 0.5), (int) (43 * dpr * this.scale + 0.5));
        last_level_flp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        this.ivLastLevel.setLayoutParams(last_level_flp);
    }

    // 提交当前关卡
    public void requestLevelInfo(int level) {
        // A call made while an update is still running is dropped, so its level is not sent.
        if (this.loadingLevel) {
            this.loadingLevel = false;
            try {
                JSONObject json = new JSONObject();
                json.put("level", level);
                // The response body is not used. Every outcome resets the guard, and only a
                // failure shows the server message.
                RetrofitManager.getInstance()
                        .getService(StudentApi.class).updateSphLevel(RetrofitManager.toJsonBody(json))
                        .compose(RxSchedulers.observableSchedulers())
                        .subscribe(new ApiObserver<BaseBean>() {

                            @Override
                            protected void onError(int errCode, String errMsg) {
                                loadingLevel = true;
                            }

                            @Override
                            protected void onFailed(int errCode, String errMsg) {
                                loadingLevel = true;
                                ToastUtils.showDefaultToastSafely(SPHLessonListActivity.this,
                                        errMsg);
                            }

                            @Override
                            protected void onSuccess(BaseBean response) {
                                loadingLevel = true;
                            }
                        });
            }
            catch (Exception e) {
                // json.put can throw JSONException. The guard is reset so later calls still go
                // out.
                this.loadingLevel = true;
                e.printStackTrace();
            }
        }
    }

    public void showLevelNotice() {
        // Gives CourseNoticeHelper the course id and a callback that opens the notice dialog. The
        // lambda returns null as the callback's result.
        CourseNoticeHelper.checkCourseNotice(courseId, () -> {
            showNoticeDialog();
            return null;
        });
    }

    public void showNoticeDialog () {
        // The same mail dialog as the ivMail click, but with the boolean set to true.
        MailDialog dialog = new MailDialog(this, 4, true);
        dialog.show();
    }
    private void refreshLevelView(boolean clickLevelChange) {
        // updateLevelButtons does nothing unless clickLevelChange is true.
        updateLevelButtons(clickLevelChange);
        // The expire icon is hidden for status 1 and 3 and shown otherwise. Status 4 gets the
        // timeout background and status 2 the normal one. The permanent flag 1 sets the normal one
        // over either.
        this.ivExpireDate.setVisibility(View.GONE);
        if (this.stuStatus != 1 && this.stuStatus != 3) {
            this.ivExpireDate.setVisibility(View.VISIBLE);
            if (this.stuStatus == 2) {
                this.ivExpireDate.setBackgroundResource(R.drawable.bg_phonics_expiredate);
            }
            else if (this.stuStatus == 4) {
                this.ivExpireDate.setBackgroundResource(R.drawable.bg_phonics_expiredate_timeout);
            }
            if (AppSettings.getInstance().getSphIsPermanent() == 1) {
                this.ivExpireDate.setBackgroundResource(R.drawable.bg_phonics_expiredate);
            }
        }
        // Level 1 has 13 lessons and the others 11. A progress at or past that count scrolls fully
        // to the end of the map.
        final int listSize;
        if (this.level == FIRST_LEVEL) {
            listSize = 13;
        }
        else {
            listSize = 11;
        }

        // Scrolling is posted to the scroll view, so it runs after the pending layout pass, once
        // marker getLeft and getTop are set.
        if (clickLevelChange) {
            if (DeviceUtils.isTablet()) {
                this.hScrollView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (SPHLessonListActivity.this.curProgress >= listSize) {
                            SPHLessonListActivity.this.hScrollView
                                    .fullScroll(View.FOCUS_RIGHT);
                        }
                        else if (SPHLessonListActivity.this.curProgress < listSize) {
                            if (SPHLessonListActivity.this.curProgress == 1) {
                                SPHLessonListActivity.this.hScrollView
                                        .fullScroll(View.FOCUS_LEFT);
                            }
                            else {
                                // Centres marker curProgress-1 horizontally. Example: left 2000,
                                // width 150 and screen width 2000 scroll to 2000 - 925 = 1075.
                                SPHLessonListActivity.this.hScrollView
                                        .scrollTo(
                                                itemViews.get(curProgress - 1).getLeft()
                                                        - (screenWidth
                                                                - itemViews.get(curProgress - 1)
                                                                        .getWidth())
                                                                / 2,
                                                0);
                            }
                        }
                    }
                });
            }
            else {
                this.scrollView.post(new Runnable() {

                    @Override
                    public void run() {
                        // The phone map starts at the bottom, so the end is FOCUS_UP and the first
                        // lesson is FOCUS_DOWN.
                        if (SPHLessonListActivity.this.curProgress >= listSize) {
                            SPHLessonListActivity.this.scrollView.fullScroll(View.FOCUS_UP);
                        }
                        else if (SPHLessonListActivity.this.curProgress < listSize) {
                            if (SPHLessonListActivity.this.curProgress == 1) {
                                SPHLessonListActivity.this.scrollView
                                        .fullScroll(View.FOCUS_DOWN);
                            }
                            else {

                                // Centres the marker vertically, using integer halves. Example:
                                // top 3000, height 492 and screen height 2340 scroll to 3000 -
                                // (1170 - 246) = 2076.
                                SPHLessonListActivity.this.scrollView
                                        .scrollTo(
                                                0,
                                                itemViews.get(curProgress - 1).getTop()
                                                		- (screenHeight/2 
                                                		  - itemViews.get(curProgress - 1).getHeight()/2));
                            }
                        }
                    }
                });
            }
        }
        // Rebinds all 13 markers on every call, whether or not clickLevelChange is set.
        for (int i = 0; i < this.itemViews.size(); i++) {
            bindItem(i);
        }
    }

    /**
     * 更新关卡标题、切换按钮和背景
     */
    private void updateLevelButtons(boolean clickLevelChange) {
        // When clickLevelChange is false the whole method is skipped, so later resumes and
        // post-booking reloads keep the current title, buttons and background.
        if (clickLevelChange) {
            // Hides the previous button at the first level and the next button at the last.
            if (this.level == FIRST_LEVEL) {
                this.ivLastLevel.setVisibility(View.GONE);
            }
            else {
                this.ivLastLevel.setVisibility(View.VISIBLE);
            }
            if (this.level == TOTAL_LEVEL) {
                this.ivNextLevel.setVisibility(View.GONE);
            }
            else {
                this.ivNextLevel.setVisibility(View.VISIBLE);
            }
            this.tvLevel.setText("Level " + this.level);
            String levelName = "";
            // A level outside 1 to 6 leaves the name empty, and the next switch then keeps the old
            // drawables and levelBgRes.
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
                    break;
            }
            this.tvLevelName.setText(levelName);
            // For each level and device type, picks the arrow drawables and the background that
            // refreshBackground loads later.
            switch (this.level) {
                case 1:
                    if (DeviceUtils.isPhone()) {
                        this.ivLastLevel.setBackgroundResource(R.drawable.icon_phonics_last_level_1);
                        this.ivNextLevel.setBackgroundResource(R.drawable.icon_phonics_next_level_1);
                        this.levelBgRes = R.drawable.bg_sph_list_1;
                    }
                    else {
                        this.ivLastLevel
                                .setBackgroundResource(R.drawable.tab_icon_phonics_last_level_1);
                        this.ivNextLevel
                                .setBackgroundResource(R.drawable.tab_icon_phonics_next_level_1);
                        this.levelBgRes = R.drawable.tab_bg_sph_list_1;
                    }

                    break;
                case 2:
                    if (DeviceUtils.isPhone()) {
                        this.ivLastLevel.setBackgroundResource(R.drawable.icon_phonics_last_level_2);
                        this.ivNextLevel.setBackgroundResource(R.drawable.icon_phonics_next_level_2);
                        this.levelBgRes = R.drawable.bg_sph_list_2;
                    }
                    else {
                        this.ivLastLevel
                                .setBackgroundResource(R.drawable.tab_icon_phonics_last_level_2);
                        this.ivNextLevel
                                .setBackgroundResource(R.drawable.tab_icon_phonics_next_level_2);
                        this.levelBgRes = R.drawable.tab_bg_sph_list_2;
                    }

                    break;
                case 3:
                    if (DeviceUtils.isPhone()) {
                        this.ivLastLevel.setBackgroundResource(R.drawable.icon_phonics_last_level_3);
                        this.ivNextLevel.setBackgroundResource(R.drawable.icon_phonics_next_level_3);
                        this.levelBgRes = R.drawable.bg_sph_list_3;
                    }
                    else {
                        this.ivLastLevel
                                .setBackgroundResource(R.drawable.tab_icon_phonics_last_level_3);
                        this.ivNextLevel
                                .setBackgroundResource(R.drawable.tab_icon_phonics_next_level_3);
                        this.levelBgRes = R.drawable.tab_bg_sph_list_3;
                    }
                    break;
                case 4:
                    if (DeviceUtils.isPhone()) {
                        this.ivLastLevel.setBackgroundResource(R.drawable.icon_phonics_last_level_4);
                        this.ivNextLevel.setBackgroundResource(R.drawable.icon_phonics_next_level_4);
                        this.levelBgRes = R.drawable.bg_sph_list_4;
                    }
                    else {
                        this.ivLastLevel
                                .setBackgroundResource(R.drawable.tab_icon_phonics_last_level_4);
                        this.ivNextLevel
                                .setBackgroundResource(R.drawable.tab_icon_phonics_next_level_4);
                        this.levelBgRes = R.drawable.tab_bg_sph_list_4;
                    }
                    break;
                case 5:
                    if (DeviceUtils.isPhone()) {
                        this.ivLastLevel.setBackgroundResource(R.drawable.icon_phonics_last_level_5);
                        this.ivNextLevel.setBackgroundResource(R.drawable.icon_phonics_next_level_5);
                        this.levelBgRes = R.drawable.bg_sph_list_5;
                    }
                    else {
                        this.ivLastLevel
                                .setBackgroundResource(R.drawable.tab_icon_phonics_last_level_5);
                        this.ivNextLevel
                                .setBackgroundResource(R.drawable.tab_icon_phonics_next_level_5);
                        this.levelBgRes = R.drawable.tab_bg_sph_list_5;
                    }
                    break;
                case 6:
                    if (DeviceUtils.isPhone()) {
                        this.ivLastLevel.setBackgroundResource(R.drawable.icon_phonics_last_level_6);
                        this.ivNextLevel.setBackgroundResource(R.drawable.icon_phonics_next_level_6);
                        this.levelBgRes = R.drawable.bg_sph_list_6;
                    }
                    else {
                        this.ivLastLevel
                                .setBackgroundResource(R.drawable.tab_icon_phonics_last_level_6);
                        this.ivNextLevel
                                .setBackgroundResource(R.drawable.tab_icon_phonics_next_level_6);
                        this.levelBgRes = R.drawable.tab_bg_sph_list_6;
                    }
                    break;
                default:
                    break;
            }
            // The background is laid out again only when firstBgLoad is set. Otherwise its size,
            // marker positions and image stay as they are.
            if (!this.firstBgLoad) {
                return;
            }
            refreshBackground();
        }
    }

    // 关卡列表
    public void loadLevels(final boolean clickLevelChange) {
        // Requests progress and lock status for all levels, with an empty parameter map.
        HashMap<String, Object> maps = new HashMap<>();
        RetrofitManager.getInstance().getService(StudentApi.class)
                .getSphLevel(maps)
                .compose(RxSchedulers.observableSchedulers())
                .subscribe(new ApiObserver<SPHLevelBean>() {

                    @Override
                    protected void onSuccess(SPHLevelBean response) {
                        // A missing or empty list keeps the cached levels. On first load the cache
                        // is empty, so loadLessonList falls back to progress 1 and locked.
                        if (response != null && response.data != null
                                && response.data.levels != null && response.data.levels.size() > 0) {
                            SPHLessonListActivity.this.levels.clear();
                            SPHLessonListActivity.this.levels.addAll(response.data.levels);
                        }
                        // The lesson list loads after this request on success, error and failure
                        // alike, so it always reads levels after this response has been handled.
                        loadLessonList(AppSettings.getInstance().getStuId(),
                                SPHLessonListActivity.this.level, clickLevelChange);
                    }

                    @Override
                    protected void onError(int errCode, String errMsg) {
                        loadLessonList(AppSettings.getInstance().getStuId(),
                                SPHLessonListActivity.this.level, clickLevelChange);
                    }

                    @Override
                    protected void onFailed(int errCode, String errMsg) {
                        loadLessonList(AppSettings.getInstance().getStuId(),
                                SPHLessonListActivity.this.level, clickLevelChange);
                    }
                });
    }

    // 课程列表
    public void loadLessonList(long stuId, int level, final boolean clickLevelChange) {
        try {
            // Progress and unlock are worked out from the cached levels before the request.
            // Example: an entry with curProgress 3 and lockStatus 0 gives curProgress 4 and
            // levelUnlocked true. A level missing from levels gives 1 and false.
            this.curProgress = 1;
            this.levelUnlocked = false;
            if (this.levels != null && this.levels.size() > 0) {
                for (int i = 0; i < this.levels.size(); i++) {
                    // If a level appears twice, the last entry sets the progress, and unlock is
                    // true if any matching entry has lockStatus 0.
                    if (this.levels.get(i).level == level) {
                        if (this.levels.get(i).lockStatus == 0) {
                            this.levelUnlocked = true;
                        }
                        this.curProgress = this.levels.get(i).curProgress + 1;
                    }
                }
            }
            // The wait dialog is hidden in every callback and in the catch.
            this.showWaitDialog(true);
            Map<String, Object> map = new HashMap<>();
            map.put("stuId", stuId);
            map.put("level", level);
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .getSphLessonList(map)
                    .compose(RxSchedulers.observableSchedulers()).compose(bindToLifecycle())
                    .subscribe(new ApiObserver<SPHListBean>() {

                        @Override
                        protected void onSuccess(SPHListBean response) {
                            // A null body leaves the old lessons bound and skips refreshLevelView.
                            if (response != null && response.data != null) {
                                SPHLessonListActivity.this.courseItems.clear();
                                SPHLessonListActivity.this.courseItems.addAll(response.data);
                                refreshLevelView(clickLevelChange);
                            }
                            SPHLessonListActivity.this.hideWaitDialog();
                        }

                        @Override
                        protected void onError(int errCode, String errMsg) {
                            SPHLessonListActivity.this.hideWaitDialog();
                        }

                        @Override
                        protected void onFailed(int errCode, String errMsg) {
                            ToastUtils.showDefaultToastSafely(SPHLessonListActivity.this, errMsg);
                            SPHLessonListActivity.this.hideWaitDialog();
                        }
                    });
        }
        catch (Exception e) {
            e.printStackTrace();
            this.hideWaitDialog();
        }
    }

    private void bindItem(final int index) {
        // With no lessons nothing is rebound, so earlier bindings stay.
        if (this.courseItems != null && this.courseItems.size() > 0) {
            if (index < this.courseItems.size()) {
                // Each marker gets its lesson plus the level, progress and unlock flag.
                this.itemViews.get(index).bindItem(this.courseItems.get(index), this.level,
                        this.curProgress, this.levelUnlocked);
                this.itemViews.get(index).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (SPHLessonListActivity.this.courseItems != null
                                && SPHLessonListActivity.this.courseItems.size() > 0) {
                            // Status 2 or 4 opens any lesson, and status 1 only lessons with
                            // buyStatus 0. Any other status, including 0 before the student lesson
                            // has loaded, shows the locked toast.
                            if (SPHLessonListActivity.this.stuStatus == 2
                                    || SPHLessonListActivity.this.stuStatus == 4) {
                                SPHLessonListActivity.this.openLesson(index);
                            }
                            else if (SPHLessonListActivity.this.stuStatus == 1) {
                                if (SPHLessonListActivity.this.courseItems.get(index).buyStatus != 0) {
                                    ToastUtils.showDefaultToastSafely(
                                            SPHLessonListActivity.this, "课程还未解锁哦");
                                }
                                else {
                                    SPHLessonListActivity.this.openLesson(index);
                                }
                            }
                            else {
                                ToastUtils.showDefaultToastSafely(SPHLessonListActivity.this,
                                        "课程还未解锁哦");
                            }
                        }
                    }
                });
            }
            else {
                // Markers past the lesson count are bound to null.
                this.itemViews.get(index).bindItem(null, this.level, this.curProgress,
                        this.levelUnlocked);
            }
        }
    }

    private void openLesson(int position) {
        if (AppUtils.isFastClick()) {
            return;
        }
        // On phones, any marker status other than 0 opens the lesson detail page, and status 0
        // loads the course detail dialog.
        if (DeviceUtils.isPhone()) {
            if (this.itemViews.get(position).getMyLessonStatus() != 0) {
                Intent intent = new Intent(getContext(), LessonDetailActivityPhone.class);
                intent.putExtra("courseType", this.courseType);
                // The page gets the lesson id and the subscribed class schedule id.
                intent.putExtra("courseDetailId", this.courseItems.get(position).id);
                intent.putExtra("classSchId", this.courseItems.get(position).subClassSchId);
                startActivity(intent);
            }
            else {
                this.loadCourseDetail(AppSettings.getInstance().getStuId(),
                        this.courseItems.get(position).id, position);
            }
        }
        else {
            // On tablets, status 0 and unsubscribed status 1 load the detail dialog. Subscribed
            // status 1 and any other status open the detail page.
            if (this.itemViews.get(position).getMyLessonStatus() == 0) {
                this.loadCourseDetail(AppSettings.getInstance().getStuId(),
                        this.courseItems.get(position).id, position);
            }
            else if (this.itemViews.get(position).getMyLessonStatus() == 1) {
                if (this.itemViews.get(position).getMyLessonIsSub()) {
                    Intent intent = new Intent(getContext(), LessonDetailActivityPad.class);
                    intent.putExtra("courseType", this.courseType);
                    intent.putExtra("courseDetailId", this.courseItems.get(position).id);
                    intent.putExtra("classSchId", this.courseItems.get(position).subClassSchId);
                    startActivity(intent);
                }
                else {
                    this.loadCourseDetail(AppSettings.getInstance().getStuId(),
                            this.courseItems.get(position).id, position);
                }
            }
            else {
                Intent intent = new Intent(getContext(), LessonDetailActivityPad.class);
                intent.putExtra("courseType", this.courseType);
                intent.putExtra("courseDetailId", this.courseItems.get(position).id);
                intent.putExtra("classSchId", this.courseItems.get(position).subClassSchId);
                startActivity(intent);
            }
        }
    }

    // 课程详情
    public void loadCourseDetail(long stuId, final long courseDetailId, final int position) {
        // While a detail request is running, taps on other markers are dropped.
        if (this.loadingDetail) {
            this.loadingDetail = false;
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("stuId", stuId);
                map.put("courseDetailId", courseDetailId);// 课程详情ID
                RetrofitManager.getInstance().getService(StudentApi.class)
                        .getSphCourseDetail(map)
                        .compose(RxSchedulers.observableSchedulers()).compose(bindToLifecycle())
                        .subscribe(new ApiObserver<SPHCourseDetailBean>() {

                            @Override
                            protected void onSuccess(SPHCourseDetailBean response) {
                                SPHLessonListActivity.this.loadingDetail = true;
                                if (response != null && response.data != null) {
                                    // If the dialog is already showing, its content is refreshed
                                    // instead of opening a second dialog. courseDetail keeps its
                                    // old value in that case.
                                    if (SPHLessonListActivity.this.classDetailDialog != null
                                            && SPHLessonListActivity.this.classDetailDialog
                                                    .isShowing()) {
                                        SPHLessonListActivity.this.classDetailDialog
                                                .setCourseDetail(response.data);
                                    }
                                    else {
                                        SPHLessonListActivity.this.showCourseDetailDialog(response,
                                                courseDetailId, position);
                                    }
                                }
                            }

                            @Override
                            protected void onError(int errCode, String errMsg) {
                                SPHLessonListActivity.this.loadingDetail = true;
                            }

                            @Override
                            protected void onFailed(int errCode, String errMsg) {
                                SPHLessonListActivity.this.loadingDetail = true;
                                ToastUtils.showToastSafely(SPHLessonListActivity.this, errMsg,
                                        Toast.LENGTH_SHORT);
                            }
                        });
            }
            catch (Exception e) {
                this.loadingDetail = true;
                e.printStackTrace();
            }
        }
    }

    private void showCourseDetailDialog(SPHCourseDetailBean response, final long courseDetailId,
            final int position) {
        // Stores the detail for NeedStorage and the actions, then builds the dialog with the
        // status, position, progress and unlock flag. The lambda maps each dialog action to its
        // next step, and inside it this is the activity.
        if (DeviceUtils.isPhone()) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("stuId", "" + AppSettings.getInstance().getStuId());
            // The classSchId key carries the course detail id here, as it does in the SUB and
            // RESUB events.
            hashMap.put("classSchId", "" + courseDetailId);
            MobclickAgent.onEvent(this, "c2_app_SPHDetail_SPHClassDetailPop", hashMap);
        }
        this.courseDetail = response.data;
        classDetailDialog = new SphCourseDetailDialog(SPHLessonListActivity.this, stuStatus,
                this.courseDetail, position, this.curProgress, this.levelUnlocked, action -> {
                    switch (action) {
                        case UNSUB:// 取消约课
                            classDetailDialog.dismiss();
                            // Cancelling needs a booked date and time for the confirmation text.
                            // Without them the dialog closes and nothing else happens.
                            if (TextUtils.isEmpty(courseDetail.subClassSchDate)
                                    || TextUtils.isEmpty(courseDetail.subClassSchTime)) {
                                break;
                            }
                            if (DeviceUtils.isPhone()) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("stuId", "" + AppSettings.getInstance().getStuId());
                                hashMap.put("level", "" + level);
                                hashMap.put("classSchId", "" + courseDetail.subClassSchId);
                                MobclickAgent.onEvent(this,
                                        "c2_app_SPHClassDetailPop_Unsubscribe", hashMap);
                            }
                            // UnsubscribeCallback gets the activity. The message highlights the
                            // booked date and time formatted relative to now.
                            unsubscribeDialog = new ConfirmDialog(this, "",
                                    new UnsubscribeCallback(this));
                            unsubscribeDialog.setButtonTexts("确定取消", "我再想想");
                            SpannableStringBuilder spannableString = HighlightTextBuilder.build(
                                    "确定取消 " + DateUtils.formatRelativeDateTime(courseDetail.subClassSchDate
                                            + " "
                                            + courseDetail.subClassSchTime)
                                            + " 的约课吗？");
                            unsubscribeDialog.setMessage(spannableString);
                            unsubscribeDialog.show();
                            break;
                        case RESUB:// 重约课
                            if (DeviceUtils.isPhone()) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("stuId", "" + AppSettings.getInstance().getStuId());
                                hashMap.put("level", "" + level);
                                hashMap.put("classSchId", "" + courseDetailId);
                                MobclickAgent.onEvent(this,
                                        "c2_app_SPHClassDetailPop_Subscribe", hashMap);
                            }
                            classDetailDialog.dismiss();
                            // Rebooking first shows how many diamonds lessonAwardCnt says were
                            // already earned. Confirming goes through SubscribeCallback with the
                            // course detail id.
                            resubscribeDialog = new ConfirmDialog(this,
                                    "你已经获得了" + courseDetail.lessonAwardCnt + "钻石的课程奖励，\n本次上课只能获得超过的部分哦～",
                                    new SubscribeCallback(this, courseDetailId));
                            resubscribeDialog.setButtonTexts("继续约课", "取消");
                            resubscribeDialog.show();
                            break;
                        case SUB:// 约课
                            if (DeviceUtils.isPhone()) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("stuId", "" + AppSettings.getInstance().getStuId());
                                hashMap.put("level", "" + level);
                                hashMap.put("classSchId", "" + courseDetailId);
                                MobclickAgent.onEvent(this,
                                        "c2_app_SPHClassDetailPop_Subscribe", hashMap);
                            }
                            classDetailDialog.dismiss();
                            // A first booking skips confirmation and goes straight to the slot
                            // list.
                            subscribeLesson(AppSettings.getInstance().getStuId(), courseDetailId);
                            break;
                        case GOTO_MAIN:// 跳转到首页
                            if (DeviceUtils.isPhone()) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("stuId", "" + AppSettings.getInstance().getStuId());
                                hashMap.put("classSchId", "" + courseDetail.classSchId);
                                MobclickAgent.onEvent(this,
                                        "c2_app_SPHClassDetailPop_Jump2Table", hashMap);
                            }
                            Intent intent;
                            if (DeviceUtils.isTablet()) {
                                intent = new Intent(SPHLessonListActivity.this,
                                        TabletMainActivity.class);
                            }
                            else {
                                intent = new Intent(SPHLessonListActivity.this,
                                        MainPhoneActivity.class);
                            }
                            // NEW_TASK with CLEAR_TOP brings up the main activity, clearing any
                            // activities above it, and passes the subscribed class schedule id.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("classSchId", this.courseDetail.subClassSchId);
                            startActivity(intent);
                            break;
                        case WORK:// 作业
                            // Homework goes through the permission checks first; NeedRecordAudio
                            // and then NeedStorage carry on from there.
                            SPHLessonListActivity.this.CheckRecordAudio();
                            break;
                        default:
                            break;
                    }
                });
        classDetailDialog.show();
    }

    // 约课
    public void subscribeLesson(long stuId, long courseDetailId) {
        // Ignored while a slot request is running. SchedSpanListCallback resets the flag in each
        // outcome, and the catch resets it if building the request throws.
        if (this.bookingSchedule) {
            this.bookingSchedule = false;
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("courseDetailId", courseDetailId);
                RetrofitManager.getInstance().getService(StudentApi.class)
                        .getSchedSpanList(map)
                        .compose(RxSchedulers.observableSchedulers()).compose(bindToLifecycle())
                        .subscribe(new SchedSpanListCallback(this, stuId, courseDetailId));
            }
            catch (Exception e) {
                this.bookingSchedule = true;
                e.printStackTrace();
            }
        }
    }

    public void bookClass(long stuId, long courseDetailId, final String date, final String time,
            final long schId) {
        // Books the slot picked in TorsanorDialog. SubscribeOkCallback passes the date, time and
        // schedule id, and the time is used only in the success text.
        if (this.booking) {
            this.booking = false;
            try {
                JSONObject json = new JSONObject();
                json.put("stuId", stuId);// 学生ID
                json.put("courseDetailId", courseDetailId);// 课程详情ID
                json.put("classDate", date);// 约课日期
                json.put("schId", schId);// 排课ID
                json.put("version", 2);
                RetrofitManager.getInstance().getService(StudentApi.class)
                        .bookClassSchSub(RetrofitManager.toJsonBody(json))
                        .compose(RxSchedulers.observableSchedulers()).compose(bindToLifecycle())
                        .subscribe(new ApiObserver<BookClassBean>() {

                            @Override
                            protected void onSuccess(BookClassBean response) {
                                SPHLessonListActivity.this.booking = true;
                                // With no data the guard is reset, but no dialog appears and the
                                // picker stays open.
                                if (response.data != null) {
                                    final long classSchId = response.data.classSchId;
                                    // The reload passes false, so the markers are rebound without
                                    // changing the buttons, background or scroll.
                                    loadLessonList(AppSettings.getInstance().getStuId(),
                                            SPHLessonListActivity.this.level, false);
                                    bookSuccessDialog = new ConfirmDialog(SPHLessonListActivity.this,
                                            "", new ConfirmListener() {

                                                @Override
                                                public void onConfirm() {
                                                    bookSuccessDialog.dismiss();
                                                    Intent intent;
                                                    if (DeviceUtils.isTablet()) {
                                                        intent = new Intent(
                                                                SPHLessonListActivity.this,
                                                                TabletMainActivity.class);
                                                    }
                                                    else {
                                                        intent = new Intent(
                                                                SPHLessonListActivity.this,
                                                                MainPhoneActivity.class);
                                                    }
                                                    intent.addFlags(
                                                            Intent.FLAG_ACTIVITY_NEW_TASK
                                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    // classSchId from the booking response is captured
                                                    // as final for the confirm handler, which opens the
                                                    // main activity for it.
                                                    intent.putExtra("classSchId", classSchId);
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void onCancel() {
                                                    bookSuccessDialog.dismiss();
                                                }
                                            });
                                    String detail = "";
                                    // Tablets and phones get different button labels and message
                                    // texts, in line with the different main activity each device
                                    // opens.
                                    if (DeviceUtils.isTablet()) {
                                        bookSuccessDialog.setButtonTexts("前往首页", "暂时不了");
                                        detail = "你已预约 "
                                                + DateUtils.formatRelativeDateTime(date + " " + time)
                                                + " 的课程\n请准时前往首页上课";
                                    }
                                    else {
                                        bookSuccessDialog.setButtonTexts("前往课表", "暂时不了");
                                        detail = "你已预约 "
                                                + DateUtils.formatRelativeDateTime(date + " " + time)
                                                + " 的课程\n请准时前往课表页上课";
                                    }
                                    SpannableStringBuilder spannableString = SpanHelper
                                            .createStyledText(detail);
                                    bookSuccessDialog.setMessage(spannableString);
                                    bookSuccessDialog.show();
                                    // The picker is closed only after the success dialog is shown.
                                    if (SPHLessonListActivity.this.scheduleDialog != null
                                            && SPHLessonListActivity.this.scheduleDialog
                                                    .isShowing()) {
                                        SPHLessonListActivity.this.scheduleDialog.dismiss();
                                    }
                                }
                            }

                            @Override
                            protected void onError(int errCode, String errMsg) {
                                SPHLessonListActivity.this.booking = true;
                                if (SPHLessonListActivity.this.scheduleDialog != null
                                        && SPHLessonListActivity.this.scheduleDialog
                                                .isShowing()) {
                                    SPHLessonListActivity.this.scheduleDialog.dismiss();
                                }
                            }

                            @Override
                            protected void onFailed(int errCode, String errMsg) {
                                SPHLessonListActivity.this.booking = true;
                                if (SPHLessonListActivity.this.scheduleDialog != null
                                        && SPHLessonListActivity.this.scheduleDialog
                                                .isShowing()) {
                                    SPHLessonListActivity.this.scheduleDialog.dismiss();
                                }
                                // Error code 2010 gets a yes/no dialog whose confirm calls
                                // subscribeLesson again to pick another slot. Any other code shows
                                // the server message as a toast.
                                if (errCode == 2010) {
                                    subWarningDialog = new ConfirmDialog(SPHLessonListActivity.this,
                                            "一天只能学习一堂新课哦~\n是否要把这堂课预约在其他时间。",
                                            new ConfirmListener() {

                                                @Override
                                                public void onConfirm() {
                                                    if (DeviceUtils.isPhone()) {
                                                        HashMap<String, String> hashMap = new HashMap<String, String>();
                                                        hashMap.put("stuId", ""
                                                                + AppSettings.getInstance()
                                                                        .getStuId());
                                                        hashMap.put("level", "" + level);
                                                        hashMap.put("classSchId", "" + courseDetailId);
                                                        MobclickAgent.onEvent(
                                                                SPHLessonListActivity.this,
                                                                "c2_app_SPHClassDetailPop_SubWarningPop",
                                                                hashMap);
                                                    }
                                                    subWarningDialog.dismiss();
                                                    subscribeLesson(AppSettings.getInstance()
                                                            .getStuId(), courseDetailId);
                                                }

                                                @Override
                                                public void onCancel() {
                                                    subWarningDialog.dismiss();
                                                }
                                            });
                                    subWarningDialog.setButtonTexts("是", "否");
                                    subWarningDialog.show();
                                }
                                else {
                                    ToastUtils.showToastSafely(SPHLessonListActivity.this, errMsg,
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        });
            }
            catch (Exception e) {
                this.booking = true;
                e.printStackTrace();
            }
        }
    }

    public void cancelClass(long stuId, long classSchId) {
        // data is read as a boolean: true reloads the list and shows the success toast, false
        // shows the failure toast. Errors are silent, and failures show the server message.
        try {
            JSONObject json = new JSONObject();
            json.put("stuId", stuId);// 学生ID
            json.put("classSchId", classSchId);// 班级排课ID
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .cancelClassSchSub(RetrofitManager.toJsonBody(json))
                    .compose(RxSchedulers.observableSchedulers()).compose(bindToLifecycle())
                    .subscribe(new ApiObserver<CancelClassBean>() {

                        @Override
                        protected void onSuccess(CancelClassBean response) {
                            if (response != null && response.data) {
                                loadLessonList(AppSettings.getInstance().getStuId(),
                                        SPHLessonListActivity.this.level, false);
                                ToastUtils.showToastSafely(SPHLessonListActivity.this, "课程取消成功",
                                        Toast.LENGTH_SHORT);
                            }
                            else {
                                ToastUtils.showToastSafely(SPHLessonListActivity.this, "课程取消失败",
                                        Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        protected void onError(int errCode, String errMsg) {
                        }

                        @Override
                        protected void onFailed(int errCode, String errMsg) {
                            ToastUtils.showToastSafely(SPHLessonListActivity.this, errMsg,
                                    Toast.LENGTH_SHORT);
                        }
                    });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadStudentLesson(long stuId, final boolean clickLevelChange) {
        // The first parameter is sent as courseId, and the student id comes from AppSettings.
        if (loadingLesson) {
            this.loadingLesson = false;
            try {
                Map<String, Object> maps = new HashMap<>();
                maps.put("stuId", AppSettings.getInstance().getStuId());
                maps.put("courseId", stuId);
                RetrofitManager.getInstance().getService(StudentApi.class)
                        .getStuLessonByCourse(maps)
                        .compose(RxSchedulers.<StudentLessonBean>observableSchedulers())
                        .compose(bindToLifecycle())
                        .subscribe(new ApiObserver<StudentLessonBean>() {

                            @Override
                            protected void onSuccess(StudentLessonBean response) {
                                loadingLesson = true;
                                // stuStatus is copied only when data is present. A null body
                                // leaves it at its previous value, which is 0 at start.
                                if (response.data != null) {
                                    SPHLessonListActivity.this.studentLesson = response.data;
                                    SPHLessonListActivity.this.stuStatus = SPHLessonListActivity.this.studentLesson.stuStatus;
                                    // Runs refreshLevelView again, so the expire icon and the
                                    // marker click rules follow the new status whichever response
                                    // arrives first.
                                    refreshLevelView(clickLevelChange);
                                }
                            }

                            @Override
                            protected void onError(int errCode, String errMsg) {
                                loadingLesson = true;
                            }

                            @Override
                            protected void onFailed(int errCode, String errMsg) {
                                loadingLesson = true;
                                ToastUtils.showDefaultToastSafely(SPHLessonListActivity.this,
                                        errMsg);
                            }
                        });
            }
            catch (Exception e) {
                this.loadingLesson = true;
                e.printStackTrace();
            }
        }
    }

    // 设计稿坐标换算为像素
    private double toPhoneX(int x) {
        // Removes a 4-unit origin offset and scales by background width over the 360 design width.
        return (x - 4) * 1.0 / 360 * itemUnitX;
    }

    /**
     * Removes a 31-unit offset and scales by the level's design height: 1942 for level 1, 1682 for
     * the others.
     */
    private double toPhoneY(int y) {
        if (this.level == 1) {
            return (y - 31) * 1.0 / 1942 * itemUnitY;
        }
        return (y - 31) * 1.0 / 1682 * itemUnitY;
    }

    /**
     * Removes the 4-unit offset and scales by the level's design width, 2100 for level 1 and 1853
     * otherwise.
     */
    private double toPadX(int x) {
        if (this.level == 1) {
            return (x - 4) * 1.0 / 2100 * itemUnitX;
        }
        return (x - 4) * 1.0 / 1853 * itemUnitX;
    }

    /**
     * No offset is removed here, so the result is y*density*scale once refreshBackground has set
     * itemUnitY on a phone.
     */
    private double toPadY(int y) {
        if (this.level == 1) {
            return y * 1.0 / 1942 * itemUnitY;
        }
        return y * 1.0 / 1682 * itemUnitY;
    }

    /**
     * Measures against the 600-high tablet design and removes the same 31-unit offset as toPhoneY.
     */
    private double toPadYOffset(int y) {
        return (y - 31) * 1.0 / 600 * itemUnitY;
    }

    /**
     * Replaces the view's params with a plain FrameLayout size, rounding to the nearest pixel.
     */
    private void setItemSize(View view, double width, double height) {
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams((int) (width + 0.5),
                (int) (height + 0.5));
        view.setLayoutParams(rlp);
    }

    /**
     * Called back by the tablet cloud enter animation. Tablets show the course notice from here
     * instead of from initData.
     */
    private CloudAnimListener cloudAnimListener = () -> SPHLessonListActivity.this.showLevelNotice();
}
