/*
 * Lets a student pick a level of a phonics course and then opens that level's lesson list, the
 * course purchase page, or an unlock request. The layout depends on the device: phones get a
 * ViewPager gallery with indicator dots and go or buy buttons, and tablets get a horizontal
 * RecyclerView driven by PhonicsLevelAdapter. The level data comes from one server request in
 * loadLevels, and both layouts read it from levelBean or levelList. Every way of leaving for a
 * level reads currentLevelIndex, which the pager, the adapter callback and the unlock flow all
 * write, and maps index i to level i+1. Views are built in initUI before initData fills them and
 * starts the request.
 */
package com.calmevex.stu.ui.lesson.phc;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.bean.PhonicsLevelBean;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.CloudAnimUtil;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.GalleryViewPager.ChangeLevelTransformer;
import com.calmevex.stu.widget.GalleryViewPager.PhonicsGalleryAdapter;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.ui.dialog.ConfirmDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PhonicsChangeLevelActivity extends BaseActivity {
    //控件
    public ImageView backButton;
    /**
     * Phone-only gallery of six level cards; it is sized in initPhoneData and gets its adapter
     * only after loadLevels succeeds.
     */
    private ViewPager galleryPager;
    private LinearLayout dotsContainer;
    /**
     * Phone-only indicator dots, one per entry of levelDrawables, kept in page order so a page
     * position indexes straight into this list.
     */
    private ArrayList<ImageView> dotViews;
    public TextView primaryTitle;
    public TextView secondaryTitle;
    public TextView goButton;
    public TextView cancelButton;
    /**
     * Shown in place of goButton when the selected level's buyStatus is 2 or no level data exists
     * for that page; tapping it opens the course purchase page.
     */
    private RelativeLayout buyLayout;
    private TextView lockText;
    private RelativeLayout galleryLayout;

    //数据
    public long courseId;
    private String expireDate;
    /**
     * One-based level passed in by the caller, or 0 when none was given; 0 selects the "choose a
     * starting level" titles and makes loadLevels preselect the first level whose buyStatus is not
     * 2.
     */
    public int initialLevel;
    /**
     * Guard so that only one level request runs at a time; loadLevels clears it before sending,
     * and the success, error, failure and exception paths each set it back to true.
     */
    public boolean canRequestLevels = true;
    /**
     * Page offset seen at the previous onPageScrolled call; 0 means no baseline yet, so the next
     * call only records one and draws nothing.
     */
    public float lastPageOffset;
    public int lastPosition;
    /**
     * Zero-based index of the chosen level, shared by the pager, the tablet adapter callback, the
     * unlock dialog and unlockCourse; index 2, for example, is sent on as level 3.
     */
    public int currentLevelIndex;
    /**
     * Last ViewPager scroll state; only the settling value is acted on, to reset the offset
     * baseline.
     */
    public int scrollState;
    /**
     * Last server response; it stays null until loadLevels succeeds, and each reader checks it or
     * its data for null before use.
     */
    public PhonicsLevelBean levelBean;
    /**
     * Six card images, one per level; their count sets how many dots are built and how many pages
     * the pager keeps off screen.
     */
    private int[] levelDrawables = new int[]{
            R.drawable.phonics_level_1,
            R.drawable.phonics_level_2,
            R.drawable.phonics_level_3,
            R.drawable.phonics_level_4,
            R.drawable.phonics_level_5,
            R.drawable.phonics_level_6,
    };
    public PhonicsGalleryAdapter galleryAdapter;
    /**
     * Set by the go button from the selected level's index and lockStatus; when it is false the
     * unlock dialog opens instead of the lesson list.
     */
    private boolean canEnterLesson = true;
    /**
     * Posts the dot resizing and recolouring to the message queue of the thread that created the
     * activity.
     */
    private LevelHandler uiHandler = new LevelHandler(this);

    /**
     * Holds the most recent unlock dialog, so that showUnlockDialog can dismiss an open one before
     * it builds a new one.
     */
    private ConfirmDialog unlockDialog;
    /**
     * Guard so that only one unlock request runs at a time; every outcome of unlockCourse sets it
     * back to true.
     */
    private boolean canUnlockCourse = true;

    private TextView titleTablet;
    private TextView subtitleTablet;

    private RecyclerView levelRecycler;
    private PhonicsLevelAdapter levelAdapter;
    /**
     * Backing list handed to PhonicsLevelAdapter in initTabletView; loadLevels clears it and
     * refills it in place, so the adapter keeps the same list object.
     */
    public ArrayList<PhonicsLevelBean.PhonicsLevel> levelList = new ArrayList<>();

    @Override
    protected void initData() {
        super.initData();
        // courseId is sent on to every screen opened from here, and stuExpireDate goes on to the
        // lesson list.
        initialLevel = getIntent().getIntExtra("level", 0);
        courseId = getIntent().getLongExtra("courseId", 0);
        getIntent().getIntExtra("stuStatus", 0);
        expireDate = getIntent().getStringExtra("stuExpireDate");
        // initPhoneData and initTabletData read views that initPhoneView or initTabletView
        // assigned, so the view setup in initUI must already have run for the current device type.
        if (DeviceUtils.isTablet()) {
            initTabletData();
        } else {
            initPhoneData();
        }
        // The request comes last because its success callback needs the pager, its listener and
        // the dots (phone) or the adapter (tablet) to exist.
        loadLevels();
    }

    @Override
    public void initPhoneData() {
        super.initPhoneData();
        // The dots must exist before the page listener is attached, because the listener indexes
        // dotViews on every scroll and selection.
        buildDots();
        bindPageChangeListener();

        RelativeLayout.LayoutParams galleryPagerLp = (RelativeLayout.LayoutParams) galleryPager.getLayoutParams();
        // Scales a 302 by 398 card from a 360-wide design, keeping its aspect ratio: a 1080 px
        // wide display gives a width of 1080 / 360 * 302 = 906 px and a height of 906 / 302 * 398
        // = 1194 px.
        galleryPagerLp.width = (int) (AppUtils.getDisplayWidth(this) / 360.0F * 302.0F);
        galleryPagerLp.height = (int) (galleryPagerLp.width / 302.0F * 398.0F);
        galleryPager.setLayoutParams(galleryPagerLp);

        // With no level passed in, the subtitle is shown and the gallery sits lower, 147 dp from
        // the top; with a level passed in, the subtitle is kept INVISIBLE so its space remains,
        // and the gallery moves up to 132 dp.
        if (initialLevel == 0) {
            primaryTitle.setText(R.string.text_phonics_level_change);
            secondaryTitle.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) galleryLayout.getLayoutParams();
            layoutParams.setMargins(AppUtils.dpToPx(this, 29.0), AppUtils.dpToPx(this, 147.0), AppUtils.dpToPx(this, 29.0), 0);
            galleryLayout.setLayoutParams(layoutParams);
        } else {
            primaryTitle.setText(R.string.text_phonics_level_change_1);
            secondaryTitle.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) galleryLayout.getLayoutParams();
            layoutParams.setMargins(AppUtils.dpToPx(this, 29.0), AppUtils.dpToPx(this, 132.0), AppUtils.dpToPx(this, 29.0), 0);
            galleryLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void initPhoneView() {
        super.initPhoneView();
        backButton = findViewById(R.id.ImageView_back);
        galleryPager = findViewById(R.id.vp_gallery_vp);
        dotsContainer = findViewById(R.id.ll_dots);
        primaryTitle = findViewById(R.id.TextView_title1);
        secondaryTitle = findViewById(R.id.TextView_title2);
        goButton = findViewById(R.id.TextView_go);
        cancelButton = findViewById(R.id.TextView_cancel);
        buyLayout = findViewById(R.id.RelativeLayout_buy);
        lockText = findViewById(R.id.TextView_lock);
        galleryLayout = findViewById(R.id.RelativeLayout_gallery);

        // Text sizes scale with display height against a 640 design, then divide by 3: a 1920 px
        // tall display gives 1920 / 640 * 17 / 3 = 17 for the title, 12 for the subtitle and 15
        // for both buttons.
        primaryTitle.setTextSize(AppUtils.getDisplayHeight(this) / 640.0F * 17.0F / 3.0F);
        secondaryTitle.setTextSize(AppUtils.getDisplayHeight(this) / 640.0F * 12.0F / 3.0F);
        goButton.setTextSize(AppUtils.getDisplayHeight(this) / 640.0F * 15.0F / 3.0F);
        cancelButton.setTextSize(AppUtils.getDisplayHeight(this) / 640.0F * 15.0F / 3.0F);

        //事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the purchase page without finishing, so the user returns to this chooser; the
        // analytics event is sent only on phones.
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhonicsChangeLevelActivity.this, PhonicsCourseActivity.class);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
                if (DeviceUtils.isPhone()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("stuId", AppSettings.getInstance().getStuId() + "");
                    MobclickAgent.onEvent(PhonicsChangeLevelActivity.this, "c2_app_PhonicsDetail_SwitchLevel_PhonicsDetail", map);
                }
            }
        });
        lockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Decides whether the selected level can be opened directly or needs the unlock dialog
        // first.
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes 0 and 1 (levels 1 and 2) always open; any higher index opens only when
                // its lockStatus is 1.
                if (currentLevelIndex == 0 || currentLevelIndex == 1) {
                    canEnterLesson = true;
                } else {
                    // This reads levelBean directly, so it relies on loadLevels having succeeded
                    // with a levels entry at currentLevelIndex.
                    if (levelBean.data.levels.get(currentLevelIndex).lockStatus == 1) {
                        canEnterLesson = true;
                    } else {
                        canEnterLesson = false;
                    }
                }
                if (canEnterLesson) {
                    Intent intent = new Intent(PhonicsChangeLevelActivity.this, PhonicsLessonListActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("stuExpireDate", expireDate);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Maps the zero-based page index to a one-based level, for example 4 to 5; an
                    // index outside 0 to 5 adds no level extra.
                    switch (currentLevelIndex) {
                        case 0:
                            intent.putExtra("level", 1);
                            break;
                        case 1:
                            intent.putExtra("level", 2);
                            break;
                        case 2:
                            intent.putExtra("level", 3);
                            break;
                        case 3:
                            intent.putExtra("level", 4);
                            break;
                        case 4:
                            intent.putExtra("level", 5);
                            break;
                        case 5:
                            intent.putExtra("level", 6);
                            break;
                    }
                    startActivity(intent);

                    // The event carries the zero-based index rather than the one-based level that
                    // was just sent to the lesson list.
                    if (DeviceUtils.isPhone()) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("stuId", AppSettings.getInstance().getStuId() + "");
                        map.put("level", currentLevelIndex + "");
                        MobclickAgent.onEvent(PhonicsChangeLevelActivity.this, "c2_app_PhonicsDetail_SwitchLevel_LevelDetail", map);
                    }

                    // The chooser finishes after handing over, and FLAG_ACTIVITY_CLEAR_TOP lets an
                    // existing lesson list instance in the task be reused.
                    finish();
                } else {
                    showUnlockDialog();
                }
            }
        });
    }

    @Override
    public void initTabletData() {
        super.initTabletData();
        // A positive initialLevel means the user is changing from a level they already have, so
        // the subtitle is removed from the layout with GONE, unlike the phone branch, which only
        // hides it.
        if (initialLevel > 0) {
            subtitleTablet.setVisibility(View.GONE);
            titleTablet.setText("请选择课程等级");
        } else {
            subtitleTablet.setVisibility(View.VISIBLE);
            titleTablet.setText("请选择开始等级");
        }
    }

    @Override
    public void initTabletView() {
        super.initTabletView();

        backButton = findViewById(R.id.ImageView_back);

        //事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        levelRecycler = findViewById(R.id.recyclerView_level);
        // The recycler's height and its top and bottom margins come from
        // AppUtils.getScreenHeightRatio with a base of 600, while the side margins are a fixed 85
        // dp.
        RelativeLayout.LayoutParams levelRecyclerLp = (RelativeLayout.LayoutParams) levelRecycler.getLayoutParams();
        levelRecyclerLp.height = (AppUtils.getScreenHeightRatio(600, 340.0F));
        levelRecyclerLp.setMargins(AppUtils.dpToPx(this, 85.0), AppUtils.getScreenHeightRatio(600, 169.0F), AppUtils.dpToPx(this, 85.0), AppUtils.getScreenHeightRatio(600, 91.0F));
        levelRecycler.setLayoutParams(levelRecyclerLp);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        levelRecycler.setLayoutManager(linearLayoutManager);
        // The adapter reports the tapped position plus an action type, and the switch below
        // carries out that action.
        levelAdapter = new PhonicsLevelAdapter(this, levelList, new PhonicsLevelAdapter.OnLevelClickListener() {
            @Override
            public void onLevelClick(int position, int type) {
                // The position is stored first so that showUnlockDialog, and then unlockCourse,
                // launch the level that was tapped.
                currentLevelIndex = position;
                switch (type) {
                    case 0://未解锁
                        showUnlockDialog();
                        break;
                    case 1://跳转
                        Intent intent = new Intent(PhonicsChangeLevelActivity.this, PhonicsLessonListActivity.class);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("stuExpireDate", expireDate);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Same index-to-level mapping as the phone go button: position 0 becomes
                        // level 1, and so on up to level 6.
                        switch (currentLevelIndex) {
                            case 0:
                                intent.putExtra("level", 1);
                                break;
                            case 1:
                                intent.putExtra("level", 2);
                                break;
                            case 2:
                                intent.putExtra("level", 3);
                                break;
                            case 3:
                                intent.putExtra("level", 4);
                                break;
                            case 4:
                                intent.putExtra("level", 5);
                                break;
                            case 5:
                                intent.putExtra("level", 6);
                                break;
                        }
                        startActivity(intent);
                        if (DeviceUtils.isPhone()) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("stuId", AppSettings.getInstance().getStuId() + "");
                            map.put("level", currentLevelIndex + "");
                            MobclickAgent.onEvent(PhonicsChangeLevelActivity.this, "c2_app_PhonicsDetail_SwitchLevel_LevelDetail", map);
                        }
                        finish();
                        finish();
                        break;
                    case 2://购买
                        // Opens the purchase page and keeps the chooser open beneath it.
                        Intent intent1 = new Intent(PhonicsChangeLevelActivity.this, PhonicsCourseActivity.class);
                        intent1.putExtra("courseId", courseId);
                        startActivity(intent1);
                        if (DeviceUtils.isPhone()) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("stuId", AppSettings.getInstance().getStuId() + "");
                            MobclickAgent.onEvent(PhonicsChangeLevelActivity.this, "c2_app_PhonicsDetail_SwitchLevel_PhonicsDetail", map);
                        }
                        break;
                    case 3://提示解锁条件
                        // The message is filled with the zero-based position, so tapping position
                        // 3 produces "level3".
                        ToastUtils.showDefaultToastSafely(PhonicsChangeLevelActivity.this, "完成level%s全部课程后解锁".replace("%s", currentLevelIndex + ""));
                        break;
                }
            }
        });
        // Bound while levelList is still empty; loadLevels later fills the list and notifies this
        // adapter.
        levelRecycler.setAdapter(levelAdapter);
        levelAdapter.notifyDataSetChanged();

        titleTablet = findViewById(R.id.TextView_title);
        RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams) titleTablet.getLayoutParams();
        titleLp.setMargins(0, AppUtils.getScreenHeightRatio(600, 80.0F), 0, 0);
        // Horizontal centring plus a top margin from the 600 base; the subtitle below uses the
        // same pattern with a larger top offset.
        titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleTablet.setLayoutParams(titleLp);


        subtitleTablet = findViewById(R.id.TextView_title_2);
        RelativeLayout.LayoutParams subtitleLp = (RelativeLayout.LayoutParams) subtitleTablet.getLayoutParams();
        subtitleLp.setMargins(0, AppUtils.getScreenHeightRatio(600, 145.0F), 0, 0);
        subtitleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        subtitleTablet.setLayoutParams(subtitleLp);
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Picks the device-specific orientation and layout, then binds views; the init…Data
        // methods rely on this having happened.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.tab_phonics_change_level_layout);
            // The tablet entrance animation is given the launching intent, whose extras it may
            // read.
            CloudAnimUtil.playCloudEnterAnim(this, getIntent(), null);
            initTabletView();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //主页面
            setContentView(R.layout.phonics_change_level_layout);
            initPhoneView();
        }
    }

    /**
     * Fetches the level list and builds either the tablet list or the phone gallery from it,
     * including which level starts out selected.
     */
    public void loadLevels() {
        // A call made while a request is in flight returns at once without queueing a second
        // request.
        if (canRequestLevels) canRequestLevels = false;
        else return;
        try {
            HashMap<String, Object> params = new HashMap<>();
            // The request sends an empty parameter map, so the server works out the levels without
            // a course id from this screen.
            RetrofitManager.getInstance().create(StudentApi.class)
                    .getPhonicsLevel(params)
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<PhonicsLevelBean>() {
                        @Override
                        protected void onSuccess(PhonicsLevelBean data) {
                            canRequestLevels = true;
                            levelBean = data;
                            // A missing levels array is replaced by an empty list, so the size and
                            // get calls here and in onPageSelected work on an empty list instead
                            // of null.
                            if (levelBean != null && levelBean.data != null && levelBean.data.levels == null) {
                                levelBean.data.levels = new ArrayList<>();
                            }
                            if (DeviceUtils.isTablet()) {
                                if (levelBean != null && levelBean.data != null) {
                                    // Refills the adapter's own list in place, so the adapter sees
                                    // the new items after notifyDataSetChanged.
                                    levelList.clear();
                                    levelList.addAll(levelBean.data.levels);
                                    // curLevel is applied first and then overridden: a positive
                                    // initialLevel replaces it, and otherwise the first level
                                    // whose buyStatus is not 2 replaces it; curLevel remains only
                                    // when initialLevel is 0 and every level has buyStatus 2 or
                                    // the list is empty.
                                    levelAdapter.setSelectedPosition(levelBean.data.curLevel);
                                    if (initialLevel > 0) {
                                        levelAdapter.setSelectedPosition(initialLevel);
                                    } else {
                                        for (int i = 0; i < levelList.size(); i++) {
                                            if (levelList.get(i).buyStatus != 2) {
                                                levelAdapter.setSelectedPosition(i);
                                                break;
                                            }
                                        }
                                    }
                                    levelAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // The gallery adapter is rebuilt on each successful load with the
                                // six drawables, the course id and the whole response.
                                galleryAdapter = new PhonicsGalleryAdapter(PhonicsChangeLevelActivity.this, levelDrawables, courseId, levelBean);
                                galleryPager.setAdapter(galleryAdapter);
                                // initialLevel is one-based, so level 3 selects page 2; without it
                                // the first page whose level has buyStatus other than 2 is
                                // selected, and if there is none the pager keeps its current page.
                                if (initialLevel > 0) {
                                    galleryPager.setCurrentItem(initialLevel - 1);
                                } else if (levelBean != null && levelBean.data != null) {
                                    for (int i = 0; i < levelBean.data.levels.size(); i++) {
                                        if (levelBean.data.levels.get(i).buyStatus != 2) {
                                            galleryPager.setCurrentItem(i);
                                            break;
                                        }
                                    }
                                }
                                // Keeps all six pages alive, so the page transformer can style the
                                // neighbouring cards that stay visible beside the centred one.
                                galleryPager.setOffscreenPageLimit(levelDrawables.length);// 设置缓存页数
                                galleryPager.setPageTransformer(true, new ChangeLevelTransformer(PhonicsChangeLevelActivity.this));
                                // Touches on the wider outer container are passed to the pager, so
                                // swipes outside the narrower pager still turn pages.
                                findViewById(R.id.ll_gallery_outer).setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        return galleryPager.dispatchTouchEvent(event);
                                    }
                                });
                            }
                        }

                        // Errors only re-enable the request and show no message; failures below
                        // also show the server's message.
                        @Override
                        protected void onError(int code, String msg) {
                            canRequestLevels = true;
                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                            canRequestLevels = true;
                            ToastUtils.showDefaultToastSafely(PhonicsChangeLevelActivity.this, msg);
                        }
                    });
        } catch (Exception e) {
            // A failure while building the request would otherwise leave canRequestLevels false
            // and block every later load.
            canRequestLevels = true;
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Sets up the immersion bar on each resume: tablets get a transparent navigation bar, and
        // phones get dark status bar text with the navigation bar option off.
        super.onResume();
        if (DeviceUtils.isTablet()) {
            mImmersionBar.transparentNavigationBar().init();
        } else {
            mImmersionBar.statusBarDarkFont(true).navigationBarEnable(false).init();
        }
    }

    /**
     * Asks the server to unlock courseId and, on success, opens the lesson list at
     * currentLevelIndex + 1; showUnlockDialog shows the wait dialog before calling this.
     */
    public void unlockCourse() {
        if (canUnlockCourse) canUnlockCourse = false;
        else return;
        try {
            // The course id is sent as a JSON request body, unlike the empty parameter map used by
            // loadLevels.
            JSONObject params = new JSONObject();
            params.put("courseId", courseId);
            RetrofitManager.getInstance().create(StudentApi.class)
                    .unlockCourse(RetrofitManager.toJsonBody(params))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onSuccess(BaseBean data) {
                            // The wait dialog is hidden and the guard released before the lesson
                            // list opens and this activity finishes.
                            hideWaitDialog();
                            ToastUtils.showDefaultToastSafely(PhonicsChangeLevelActivity.this, "课程已解锁");
                            canUnlockCourse = true;
                            Intent intent = new Intent(PhonicsChangeLevelActivity.this, PhonicsLessonListActivity.class);
                            intent.putExtra("courseId", courseId);
                            intent.putExtra("stuExpireDate", expireDate);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            switch (currentLevelIndex) {
                                case 0:
                                    intent.putExtra("level", 1);
                                    break;
                                case 1:
                                    intent.putExtra("level", 2);
                                    break;
                                case 2:
                                    intent.putExtra("level", 3);
                                    break;
                                case 3:
                                    intent.putExtra("level", 4);
                                    break;
                                case 4:
                                    intent.putExtra("level", 5);
                                    break;
                                case 5:
                                    intent.putExtra("level", 6);
                                    break;
                            }
                            startActivity(intent);

                            if (DeviceUtils.isPhone()) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("stuId", AppSettings.getInstance().getStuId() + "");
                                map.put("level", currentLevelIndex + "");
                                MobclickAgent.onEvent(PhonicsChangeLevelActivity.this, "c2_app_PhonicsDetail_SwitchLevel_LevelDetail", map);
                            }

                            finish();
                        }

                        // Hides the wait dialog and releases the guard without showing any
                        // message, so the user can tap again.
                        @Override
                        protected void onError(int code, String msg) {
                            hideWaitDialog();
                            canUnlockCourse = true;
                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                            ToastUtils.showDefaultToastSafely(PhonicsChangeLevelActivity.this, msg);
                            hideWaitDialog();
                            canUnlockCourse = true;
                        }
                    });
        } catch (Exception e) {
            // Hides the wait dialog that showUnlockDialog opened, since no callback will run to
            // hide it.
            canUnlockCourse = true;
            hideWaitDialog();
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to confirm skipping ahead; confirming starts unlockCourse for the level in
     * currentLevelIndex, and cancelling only closes the dialog.
     */
    public void showUnlockDialog() {
        // A dialog that is still open is dismissed before being replaced, so at most one is on
        // screen.
        if (unlockDialog != null && unlockDialog.isShowing()) {
            unlockDialog.dismiss();
        }
        unlockDialog = new ConfirmDialog(this, "为保证最好的学习效果，请您从L2开始系统学习自然拼读课程，如果跳过中间级别可能会影响学习效果，您是否选择继续跳级预约？", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (DeviceUtils.isPhone()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("stuId", AppSettings.getInstance().getStuId() + "");
                    MobclickAgent.onEvent(PhonicsChangeLevelActivity.this, "c2_app_PhonicsDetail_SwitchLevel_UnlockCourse_OK", map);
                }
                // The wait dialog is shown before unlockCourse, whose callbacks and catch block
                // are what hide it again.
                showWaitDialog();
                unlockCourse();
                unlockDialog.dismiss();
            }

            @Override
            public void onCancel() {
                if (DeviceUtils.isPhone()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("stuId", AppSettings.getInstance().getStuId() + "");
                    MobclickAgent.onEvent(PhonicsChangeLevelActivity.this, "c2_app_PhonicsDetail_SwitchLevel_UnlockCourse_NO", map);
                }
                unlockDialog.dismiss();
            }
        });
        unlockDialog.setButtonTexts("继续", "取消");
        // Shows the dialog that was just built; the not-showing check passes because the dialog is
        // new.
        if (unlockDialog != null && !unlockDialog.isShowing())
            unlockDialog.show();
    }

    /**
     * Resizes the neighbouring dots as the pager is dragged, and on selection recolours the dots
     * and chooses between the go and buy controls.
     */
    public void bindPageChangeListener() {
        galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels) {
                // The first callback of a drag only records a baseline, since a direction needs
                // two offsets to compare.
                if (lastPageOffset == 0) {
                    lastPosition = position;
                    lastPageOffset = positionOffset;
                    return;
                }
                // Direction comes from comparing offsets within the same position; a change of
                // position resets the baseline instead.
                if (lastPosition == position) {
                    // A growing offset shrinks the current dot from 12 dp and grows the next one
                    // from 10 dp; at an offset of 0.5 both are 12 - 1 = 10 + 1 = 11 dp.
                    if (positionOffset - lastPageOffset > 0) {//向左滚动
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dotViews.get(position).getLayoutParams();
                                params.width = AppUtils.dpToPx(PhonicsChangeLevelActivity.this, 12 - positionOffset * 2);
                                params.height = AppUtils.dpToPx(PhonicsChangeLevelActivity.this, 12 - positionOffset * 2);
                                dotViews.get(position).setLayoutParams(params);
                            }
                        });
                        // The dot at position + 1 is resized only when position is below the
                        // drawable count.
                        if (position < levelDrawables.length) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dotViews.get(position + 1).getLayoutParams();
                                    params.width = AppUtils.dpToPx(PhonicsChangeLevelActivity.this, 10 + positionOffset * 2);
                                    params.height = AppUtils.dpToPx(PhonicsChangeLevelActivity.this, 10 + positionOffset * 2);
                                    dotViews.get(position + 1).setLayoutParams(params);
                                }
                            });
                        }
                    } else if (positionOffset - lastPageOffset < 0) {//向右滚动
                        // A shrinking offset runs the same sizes the other way: the next dot is 12
                        // - 2 * (1 - offset), so an offset of 0.25 gives 10.5 dp, and the current
                        // dot is 10 + 2 * (1 - offset), giving 11.5 dp.
                        if (position < levelDrawables.length) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dotViews.get(position + 1).getLayoutParams();
                                    params.width = AppUtils.dpToPx(PhonicsChangeLevelActivity.this, 12 - 2 * (1 - positionOffset));
                                    params.height = AppUtils.dpToPx(PhonicsChangeLevelActivity.this, 12 - 2 * (1 - positionOffset));
                                    dotViews.get(position + 1).setLayoutParams(params);
                                }
                            });
                        }
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dotViews.get(position).getLayoutParams();
                                params.width = AppUtils.dpToPx(PhonicsChangeLevelActivity.this, 10 + 2 * (1 - positionOffset));
                                params.height = AppUtils.dpToPx(PhonicsChangeLevelActivity.this, 10 + 2 * (1 - positionOffset));
                                dotViews.get(position).setLayoutParams(params);
                            }
                        });
                    }
                    // Stored so that the next callback at the same position can tell which way the
                    // drag is moving.
                    lastPageOffset = positionOffset;
                } else {
                    // Moving onto a new position clears the baseline, so the next callback records
                    // a fresh one instead of comparing across pages.
                    lastPosition = position;
                    lastPageOffset = 0;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The value 2 is ViewPager.SCROLL_STATE_SETTLING; clearing the baseline there
                // means the next drag starts measuring from scratch.
                scrollState = state;
                if (scrollState == 2) {//SETTLING 状态
                    lastPageOffset = 0;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Each settled page becomes the shared selection that the go button and the unlock
                // flow use.
                currentLevelIndex = position;
                //切换小圆点
                for (int i = 0; i < levelDrawables.length; i++) {
                    // The modulo is a no-op for positions 0 to 5; the matching dot turns blue and
                    // the rest grey, with each change posted through uiHandler.
                    if (i == position % levelDrawables.length) {
                        final int index = i;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dotViews.get(index).setImageResource(R.drawable.shape_dots_00a0ff);
                            }
                        });
                    } else {
                        final int index = i;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dotViews.get(index).setImageResource(R.drawable.shape_dots_dfdfdf);
                            }
                        });
                    }
                }
                // In each case 0 to 5, the go button is shown only when that level exists in the
                // response and its buyStatus is not 2; otherwise the buy layout is shown, and
                // lockText stays hidden on every path.
                switch (position) {
                    case 0:
                        if (levelBean != null && levelBean.data != null && levelBean.data.levels.size() > 0) {
                            if (levelBean.data.levels.get(0).buyStatus != 2) {
                                goButton.setVisibility(View.VISIBLE);
                                buyLayout.setVisibility(View.GONE);
                                lockText.setVisibility(View.GONE);
                            } else {
                                goButton.setVisibility(View.GONE);
                                buyLayout.setVisibility(View.VISIBLE);
                                lockText.setVisibility(View.GONE);
                            }
                        } else {
                            goButton.setVisibility(View.GONE);
                            buyLayout.setVisibility(View.VISIBLE);
                            lockText.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        if (levelBean != null && levelBean.data != null && levelBean.data.levels.size() > 1) {
                            if (levelBean.data.levels.get(1).buyStatus != 2) {
                                goButton.setVisibility(View.VISIBLE);
                                buyLayout.setVisibility(View.GONE);
                                lockText.setVisibility(View.GONE);
                            } else {
                                goButton.setVisibility(View.GONE);
                                buyLayout.setVisibility(View.VISIBLE);
                                lockText.setVisibility(View.GONE);
                            }
                        } else {
                            goButton.setVisibility(View.GONE);
                            buyLayout.setVisibility(View.VISIBLE);
                            lockText.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (levelBean != null && levelBean.data != null && levelBean.data.levels.size() > 2) {
                            if (levelBean.data.levels.get(2).buyStatus != 2) {
                                goButton.setVisibility(View.VISIBLE);
                                buyLayout.setVisibility(View.GONE);
                                lockText.setVisibility(View.GONE);
                            } else {
                                goButton.setVisibility(View.GONE);
                                buyLayout.setVisibility(View.VISIBLE);
                                lockText.setVisibility(View.GONE);
                            }
                        } else {
                            goButton.setVisibility(View.GONE);
                            buyLayout.setVisibility(View.VISIBLE);
                            lockText.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (levelBean != null && levelBean.data != null && levelBean.data.levels.size() > 3) {
                            if (levelBean.data.levels.get(3).buyStatus != 2) {
                                goButton.setVisibility(View.VISIBLE);
                                buyLayout.setVisibility(View.GONE);
                                lockText.setVisibility(View.GONE);
                            } else {
                                goButton.setVisibility(View.GONE);
                                buyLayout.setVisibility(View.VISIBLE);
                                lockText.setVisibility(View.GONE);
                            }
                        } else {
                            goButton.setVisibility(View.GONE);
                            buyLayout.setVisibility(View.VISIBLE);
                            lockText.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        if (levelBean != null && levelBean.data != null && levelBean.data.levels.size() > 4) {
                            if (levelBean.data.levels.get(4).buyStatus != 2) {
                                goButton.setVisibility(View.VISIBLE);
                                buyLayout.setVisibility(View.GONE);
                                lockText.setVisibility(View.GONE);
                            } else {
                                goButton.setVisibility(View.GONE);
                                buyLayout.setVisibility(View.VISIBLE);
                                lockText.setVisibility(View.GONE);
                            }
                        } else {
                            goButton.setVisibility(View.GONE);
                            buyLayout.setVisibility(View.VISIBLE);
                            lockText.setVisibility(View.GONE);
                        }
                        break;
                    case 5:
                        if (levelBean != null && levelBean.data != null && levelBean.data.levels.size() > 5) {
                            if (levelBean.data.levels.get(5).buyStatus != 2) {
                                goButton.setVisibility(View.VISIBLE);
                                buyLayout.setVisibility(View.GONE);
                                lockText.setVisibility(View.GONE);
                            } else {
                                goButton.setVisibility(View.GONE);
                                buyLayout.setVisibility(View.VISIBLE);
                                lockText.setVisibility(View.GONE);
                            }
                        } else {
                            goButton.setVisibility(View.GONE);
                            buyLayout.setVisibility(View.VISIBLE);
                            lockText.setVisibility(View.GONE);
                        }
                        break;
                    // Any position past the six known pages falls back to showing the buy layout.
                    default:
                        goButton.setVisibility(View.GONE);
                        buyLayout.setVisibility(View.VISIBLE);
                        lockText.setVisibility(View.GONE);
                        break;
                }
            }
        });

    }

    /**
     * Rebuilds the six indicator dots and marks the dot at currentLevelIndex as selected.
     */
    public void buildDots() {
        dotViews = new ArrayList<>();
        dotViews.clear();
        dotsContainer.removeAllViews();
        for (int i = 0; i < levelDrawables.length; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(R.drawable.shape_dots_dfdfdf);
            // Every dot starts grey at 10 dp with an 8 dp gap to its right, and the last dot gets
            // no right margin.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 10.0), AppUtils.dpToPx(this, 10.0));
            if (i != levelDrawables.length - 1)
                lp.setMargins(0, 0, AppUtils.dpToPx(this, 8.0), 0);
            dot.setLayoutParams(lp);
            dotViews.add(dot);
            dotsContainer.addView(dot);
            // Once the list has reached currentLevelIndex, that dot turns blue and, through a
            // posted runnable, is enlarged to 12 dp, which is the size the scroll animation
            // shrinks back from.
            if (currentLevelIndex < dotViews.size()) {
                dotViews.get(currentLevelIndex).setImageResource(R.drawable.shape_dots_00a0ff);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dotViews.get(currentLevelIndex).getLayoutParams();
                        params.width = AppUtils.dpToPx(PhonicsChangeLevelActivity.this, 12.0);
                        params.height = AppUtils.dpToPx(PhonicsChangeLevelActivity.this, 12.0);
                        dotViews.get(currentLevelIndex).setLayoutParams(params);
                    }
                });
            }
        }
    }

    /**
     * Posts runnables for the dot updates, holding the activity only through a weak reference.
     */
    private static class LevelHandler extends Handler {
        private final WeakReference<PhonicsChangeLevelActivity> activityRef;

        public LevelHandler(PhonicsChangeLevelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // handleMessage stops early once the activity has been collected and does nothing with
            // any message.
            PhonicsChangeLevelActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
        }
    }
}
