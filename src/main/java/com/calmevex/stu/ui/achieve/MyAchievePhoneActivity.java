/*
 * Phone screen listing the student's personal and activity achievements in two grids, with the
 * achievement point total, a rules link and an entry to the award list. initUI sets the layout and
 * wires views and adapters; each onResume refetches the achievements and the new-award flag.
 * Tapping a grid item opens its detail screen by id and, on phones, logs an analytics event. As
 * the page scrolls, the title bar fades from transparent to white over scrollRange and the status
 * bar icons and back icon switch between light and dark at the halfway point.
 */
package com.calmevex.stu.ui.achieve;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.HasNewAwardBean;
import com.calmevex.stu.bean.StuAchieveBean;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.widget.AtMostGridView;
import com.calmevex.stu.widget.ScrollViewExtend;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.config.ServerUrls;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class MyAchievePhoneActivity extends BaseActivity implements View.OnClickListener, ScrollViewExtend.OnScollChangedListener {
    private ScrollViewExtend scrollView;
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private TextView titleText;
    private ImageView ruleButton;
    private RelativeLayout awardEntry;
    private TextView pointsText;
    private ImageView newAwardDot;
    private LinearLayout emptyView;

    private AtMostGridView personalGrid;
    private AtMostGridView activityGrid;

    private ArrayList<StuAchieveBean.AchieveBean> tempAchieves = new ArrayList<>();
    /**
     * Both lists are owned here and shared with their adapters; loadAchieves refills them in
     * place.
     */
    private ArrayList<StuAchieveBean.AchieveBean> personalAchieves = new ArrayList<>();
    private ArrayList<StuAchieveBean.AchieveBean> activityAchieves = new ArrayList<>();

    private AchieveListAdapter personalAdapter;
    private AchieveListAdapter activityAdapter;

    /**
     * Scroll distance in pixels over which the title fades in; set from 100dp in initViews.
     */
    private int scrollRange = 0;

    @Override
    protected void initData() {
        super.initData();
        // Shows the locally stored point total.
        pointsText.setText(AppSettings.getInstance().getAchievePointCnt() + "");
    }

    @Override
    protected void initUI() {
        super.initUI();
        // The content view must be set before initViews looks up views, and initViews must run
        // before listeners are attached, or the fields would be null.
        setContentView(R.layout.activity_myachieve);
        initViews();
        backButton.setOnClickListener(this);
        ruleButton.setOnClickListener(this);
        awardEntry.setOnClickListener(this);
    }

    private void initViews() {
        scrollView = findViewById(R.id.scrollView);
        titleLayout = findViewById(R.id.rlTitle);
        backButton = findViewById(R.id.iv_back);
        titleText = findViewById(R.id.tv_title);
        ruleButton = findViewById(R.id.ivRule);
        pointsText = findViewById(R.id.tvAchievePoint);
        awardEntry = findViewById(R.id.rlShowAward);
        newAwardDot = findViewById(R.id.ivPoint);
        emptyView = findViewById(R.id.llNoValue);
        personalGrid = findViewById(R.id.gvPersonalAchieve);
        activityGrid = findViewById(R.id.gvActivityAchieve);


        personalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen with only the achievement id, passed as the extra named
                // id.
                StuAchieveBean.AchieveBean bean = personalAchieves.get(position);
                Intent intent = new Intent(MyAchievePhoneActivity.this, AchieveDetailActivity.class);
                intent.putExtra("id", bean.id);

                startActivity(intent);

                // On phones, logs the detail view with student id, achievement id and current
                // level as strings.
                if (DeviceUtils.isPhone()) {
                    HashMap<String, String> eventData = new HashMap<>();
                    eventData.put("stuId", AppSettings.getInstance().getStuId() + "");
                    eventData.put("achieveId", bean.id + "");
                    eventData.put("level", bean.currentLevel + "");
                    MobclickAgent.onEvent(MyAchievePhoneActivity.this, "c2_app_Achieve_AchieveDetail", eventData);
                }
            }
        });

        activityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same as the personal grid, but reads from activityAchieves.
                StuAchieveBean.AchieveBean bean = activityAchieves.get(position);
                Intent intent = new Intent(MyAchievePhoneActivity.this, AchieveDetailActivity.class);
                intent.putExtra("id", bean.id);
                startActivity(intent);

                if (DeviceUtils.isPhone()) {
                    HashMap<String, String> eventData = new HashMap<>();
                    eventData.put("stuId", AppSettings.getInstance().getStuId() + "");
                    eventData.put("achieveId", bean.id + "");
                    eventData.put("level", bean.currentLevel + "");
                    MobclickAgent.onEvent(MyAchievePhoneActivity.this, "c2_app_Achieve_AchieveDetail", eventData);
                }
            }
        });

        // Adapters wrap the lists now while they are empty; loadAchieves fills them later.
        personalAdapter = new AchieveListAdapter(this, personalAchieves);
        personalGrid.setAdapter(personalAdapter);
        personalAdapter.notifyDataSetChanged();

        activityAdapter = new AchieveListAdapter(this, activityAchieves);
        activityGrid.setAdapter(activityAdapter);
        activityAdapter.notifyDataSetChanged();

        scrollView.setOnScollChangedListener(this);
        scrollRange = AppUtils.dpToPx(this, 100.0);
        if (scrollView != null) {
            // Starts the page at the top.
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Fetches both achievement lists with the subscription bound to the activity lifecycle;
     * onError is silent and onFailed shows a toast.
     */
    public void loadAchieves() {
        try {
            RetrofitManager.getInstance().getService(StudentApi.class).getAchieve()
                    .compose(RxSchedulers.observableSchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(new ApiObserver<StuAchieveBean>() {
                        @Override
                        protected void onError(int code, String msg) {
                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                            ToastUtils.showDefaultToastSafely(MyAchievePhoneActivity.this, msg);
                        }

                        @Override
                        protected void onSuccess(StuAchieveBean result) {
                            if (isFinishing()) {
                                return;
                            }
                            if (result.data != null) {
                                // Both lists are cleared and refilled together so the grids always
                                // show a single response.
                                personalAchieves.clear();
                                activityAchieves.clear();
                                personalAchieves.addAll(result.data.personalAchieve);
                                activityAchieves.addAll(result.data.activityAchieve);
                                personalAdapter.notifyDataSetChanged();
                                activityAdapter.notifyDataSetChanged();
                                // Only the activity list decides the empty view; an empty personal
                                // list just leaves its grid blank.
                                if (activityAchieves == null || activityAchieves.size() <= 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    activityGrid.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    activityGrid.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id among the back button, rules button and award entry.
        switch (v.getId()) {
            case R.id.iv_back://返回按钮
                finish();
                break;
            case R.id.ivRule:
                // The rules page opens in WebActivity with its URL as the url extra; this event is
                // logged on every device.
                String url = ServerUrls.getAchievementRulesUrl();
                Intent webIntent = new Intent(this, WebActivity.class);
                webIntent.putExtra("url", url);
                startActivity(webIntent);
                HashMap<String, String> ruleEventData = new HashMap<>();
                ruleEventData.put("stuId", AppSettings.getInstance().getStuId() + "");
                MobclickAgent.onEvent(this, "c2_app_Achieve_Rule", ruleEventData);
                break;
            case R.id.rlShowAward:
                // The award list event is logged only on phones.
                Intent awardIntent = new Intent(this, AchieveAwardListActivity.class);
                startActivity(awardIntent);
                if (DeviceUtils.isPhone()) {
                    HashMap<String, String> eventData = new HashMap<>();
                    eventData.put("stuId", AppSettings.getInstance().getStuId() + "");
                    MobclickAgent.onEvent(this, "c2_app_Achieve_AwardView", eventData);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status bar text starts light, matching the progress-zero branch of onScrollChanged.
        mImmersionBar.titleBar(titleLayout)
                .statusBarDarkFont(false)
                .navigationBarEnable(false)
                .init();
        // Both reloads run on every resume, so returning from a claim refreshes the grids and the
        // new-award dot.
        loadAchieves();
        loadNewAwardFlag();
    }

    @Override
    public void onScrollChanged(ScrollViewExtend who, int l, int t, int oldl, int oldt, boolean pb, boolean captured) {
        // Clamps t to the range 0 to scrollRange and turns it into a progress fraction rounded
        // half up to two decimals. Example with scrollRange 300: t 150 gives 0.50, title alpha
        // (int) 127.5 = 127, and since 0.50 is not above 0.5 the light icons stay; t 160 gives
        // 0.5333, rounded to 0.53, alpha 135, and the dark icons are set.
        if (t < 0) t = 0;
        if (t > scrollRange) t = scrollRange;
        BigDecimal bigDecimal = new BigDecimal((float) t / scrollRange);
        final float progress = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        if (!DeviceUtils.isTablet()) {
            // The title background goes from fully transparent white to opaque white, and the
            // title text fades in by the same fraction; tablets keep their title unchanged.
            titleLayout.setBackgroundColor(Color.argb((int) (255 * progress), 0xFF, 0xFF, 0xFF));
            titleText.setAlpha(progress);
        }
        // Above halfway, the light-status-bar flag makes the status bar icons dark over the
        // whitened title, and phones switch to the dark back icon.
        if (progress > 0.5) {
            // Applied only from API 23, the first level that supports light status bar icons.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                //添加状态栏底色添加 Flag 标识
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置状态栏底色为透明
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏文字颜色及图标为深色
            }
            if (!DeviceUtils.isTablet()) {
                backButton.setImageResource(R.drawable.ic_new_common_back_phone);
            }
        } else {
            // At or below halfway, the bar stays transparent without the light flag, so its icons
            // are light, and phones use the white back icon.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                //添加状态栏底色添加 Flag 标识
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置状态栏底色为透明
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//设置状态栏文字颜色及图标为浅色
            }
            if (!DeviceUtils.isTablet()) {
                backButton.setImageResource(R.drawable.ic_new_common_back_white_phone);
            }
        }
    }

    /**
     * Asks whether the server reports a new award; errors and failures are ignored, so the dot
     * keeps its last state.
     */
    public void loadNewAwardFlag() {
        try {
            RetrofitManager.getInstance().getService(StudentApi.class).hasNewAward()
                    .compose(RxSchedulers.observableSchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(new ApiObserver<HasNewAwardBean>() {
                        @Override
                        protected void onError(int code, String msg) {
                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                        }

                        @Override
                        protected void onSuccess(HasNewAwardBean result) {
                            if (isFinishing()) {
                                return;
                            }
                            if (result.data != null) {
                                // Only the value 1 shows the dot; any other value hides it, and
                                // null data leaves it as it was.
                                if (result.data.hasNewAward == 1) {
                                    newAwardDot.setVisibility(View.VISIBLE);
                                } else {
                                    newAwardDot.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
