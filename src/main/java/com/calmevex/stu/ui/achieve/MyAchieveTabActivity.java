/*
 * Shows the student's achievements in a landscape screen, either personal or activity ones, six
 * per page, with a dot indicator, an award panel with a claim button, and a chain of dialogs for
 * newly earned achievements. initUI inflates the layout and binds the views, and initData then
 * shows the stored point count and starts the new-achievement and achievement-list requests;
 * onResume reloads the award list each time the screen returns. Achievement data lands in two
 * lists that refreshPages slices into pages for the selected tab, while award data lands in
 * awardList, which refreshAwardInfo scans to fill the panel and choose pendingAward. The claim
 * button sends pendingAward through receiveAward, and the boolean flags keep a second achievement
 * or claim request from starting while one is running.
 */
package com.calmevex.stu.ui.achieve;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.AchieveAwardBean;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.bean.StuAchieveBean;
import com.calmevex.stu.data.models.Achievement;
import com.calmevex.stu.data.subscriber.SingleSubscriber;
import com.calmevex.stu.ui.h5.TabWebActivity;
import com.calmevex.stu.util.AchievementDialogs;
import com.calmevex.stu.util.AchieveAwardUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.util.SoundManager;
import com.calmevex.stu.util.AppUtils;

import app.config.AppSettings;
import app.config.ServerUrls;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.ui.dialog.ResultDialog;
import app.ui.dialog.AwardPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back, rule, tab, award-list and claim views, and as the page
 * listener that moves the enabled dot as pages change.
 */
public class MyAchieveTabActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ImageView backButton;
    private ImageView ruleButton;
    private LinearLayout llPoints;
    private TextView tvTabNoValue;
    private TextView tvShowPersonal;
    private TextView tvShowActivity;
    private TextView tvShowAward;
    private TextView pointsText;
    private TextView needPointText;
    private TextView tvGetAward;
    private TextView awardNameText;
    private LinearLayout llAwardInfo;
    private ImageView ivAwardIcon;

    private ViewPager viewPager;
    /**
     * Server data for each tab, replaced as a whole on every successful achievement-list response.
     */
    private ArrayList<StuAchieveBean.AchieveBean> personalAchieves = new ArrayList<>();
    private ArrayList<StuAchieveBean.AchieveBean> activityAchieves = new ArrayList<>();
    /**
     * Copy of the selected tab's list that refreshPages cuts into pages.
     */
    private ArrayList<StuAchieveBean.AchieveBean> currentAchieves = new ArrayList<>();

    private AchievePagerAdapter pagerAdapter;

    /**
     * Any value other than 0 makes refreshPages show the activity list.
     */
    private int currentTab = 0;//0表示个人成就，1表示活动成就
    /**
     * True while no claim request is running; receiveAward clears it and every outcome path sets
     * it back, so taps during a request send nothing.
     */
    private boolean awardRequesting = true;
    private ArrayList<AchieveAwardBean.AchieveAward> awardList = new ArrayList<>();
    /**
     * Only an award with status 0 here makes the claim button send a request; refreshAwardInfo and
     * pickPendingAward assign it.
     */
    private AchieveAwardBean.AchieveAward pendingAward = null; //当前可以领取的奖励

    /**
     * Index into achieveList of the dialog now on screen; reset to 0 once the chain has passed the
     * last item.
     */
    private int achieveIndex = 0; //当前成就位置
    /**
     * Last selected page, kept so onPageSelected can disable that page's dot before enabling the
     * new one.
     */
    private int currentPage = 0;

    /**
     * Queue of newly earned achievements shown one dialog at a time by showNextAchievement.
     */
    public ArrayList<Achievement> achieveList = new ArrayList<>();
    /**
     * Same guard as awardRequesting, for the new-achievement request.
     */
    private Boolean achieveRequesting = true;//是否可以请求新的成就提示
    /**
     * Held in a field so its own dismiss callback can close it and fire the dismiss listener.
     */
    private ResultDialog awardDialog;
    private AwardPopup awardSimpleDialog; //打开其他奖励弹窗

    /**
     * Page views handed to the adapter; rebuilt from scratch on each refreshPages call.
     */
    private ArrayList<TabAchievePageView> pageViews = new ArrayList<>();

    /**
     * Must run after setContentView, since every findViewById here reads the inflated layout; it
     * also attaches an empty adapter that refreshPages fills later.
     */
    private void initViews() {
        tvTabNoValue = findViewById(R.id.tvTabNoValue);
        needPointText = findViewById(R.id.tvNeedPoint);
        tvGetAward = findViewById(R.id.tvGetAward);
        awardNameText = findViewById(R.id.tvAwardName);
        ivAwardIcon = findViewById(R.id.ivAwardIcon);
        llAwardInfo = findViewById(R.id.llAwardInfo);
        tvShowPersonal = findViewById(R.id.tvShowPersonal);
        tvShowActivity = findViewById(R.id.tvShowActivity);

        backButton = findViewById(R.id.iv_back);

        ruleButton = findViewById(R.id.ivRule);

        pointsText = findViewById(R.id.tvAchievePoint);

        tvShowAward = findViewById(R.id.tvShowAward);

        viewPager = findViewById(R.id.viewPager);

        llPoints = findViewById(R.id.llPoints);

        tvGetAward.setOnClickListener(this);
        tvShowPersonal.setOnClickListener(this);
        tvShowActivity.setOnClickListener(this);

        pagerAdapter = new AchievePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Rebuilds everything tab-dependent: copies the selected list, toggles the empty hint, then
     * recreates the pages and dots from nothing.
     */
    private void refreshPages() {
        if (currentTab == 0) {
            currentAchieves.clear();
            currentAchieves.addAll(personalAchieves);
            if (currentAchieves.size() > 0) {
                tvTabNoValue.setVisibility(View.GONE);
            } else {
                tvTabNoValue.setVisibility(View.VISIBLE);
            }
        } else {
            currentAchieves.clear();
            currentAchieves.addAll(activityAchieves);
            if (currentAchieves.size() > 0) {
                tvTabNoValue.setVisibility(View.GONE);
            } else {
                tvTabNoValue.setVisibility(View.VISIBLE);
            }
        }

        // Old pages and dots are cleared first so switching tabs or reloading never stacks on top
        // of the previous pages.
        pageViews.clear();
        llPoints.removeAllViews();
        viewPager.removeAllViews();
        int pageCount;
        // Ceiling division by six: 13 items gives 13 / 6 = 2 plus 1 for the remainder, so 3 pages;
        // 12 items gives exactly 2; 0 items gives 0 pages, so no pages or dots are built.
        if (currentAchieves.size() % 6 == 0) {
            pageCount = currentAchieves.size() / 6;
        } else {
            pageCount = currentAchieves.size() / 6 + 1;
        }
        for (int i = 0; i < pageCount; i++) {
            ArrayList<StuAchieveBean.AchieveBean> list = new ArrayList<>();
            // The last page takes whatever remains, so with 13 items page index 2 gets subList(12,
            // 13), a single item.
            if (i + 1 == pageCount) {
                list.addAll(currentAchieves.subList(i * 6, currentAchieves.size()));
            } else {
                list.addAll(currentAchieves.subList(i * 6, (i + 1) * 6));
            }
            TabAchievePageView achievePageView = new TabAchievePageView(this, list);
            pageViews.add(achievePageView);

            // Each dot starts disabled; the enabled state marks the page being viewed.
            View ivPoint = new View(this);
            ivPoint.setBackgroundResource(R.drawable.achieve_tab_point);
            ivPoint.setEnabled(false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(this, 6.0), AppUtils.dpToPx(this, 6.0));
            // Every dot after the first gets a 6dp left gap from its neighbour.
            if (i != 0) {
                layoutParams.leftMargin = AppUtils.dpToPx(this, 6.0);
            }
            // With a single page no dots are added at all; enabling child 0 after each add leaves
            // only the first dot enabled at the start.
            if (pageCount > 1) {//只有page多余1才会显示
                llPoints.addView(ivPoint, layoutParams);
                llPoints.getChildAt(0).setEnabled(true);
            }
        }
        pagerAdapter.setPages(pageViews);
        // Jumps back to the first page only when pages exist, since an empty list has no item 0.
        if (pageViews.size() > 0) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Relies on initUI having run first, because pointsText is bound in initViews.
     */
    @Override
    protected void initData() {
        super.initData();
        // The point count comes from local AppSettings, not from the responses loaded below.
        pointsText.setText(AppSettings.getInstance().getAchievePointCnt() + "");

        loadAchievements();
        loadAchieveData();
    }


    /**
     * Forces sensor landscape before inflating the layout; the back, rule and award-list listeners
     * are set here, the rest in initViews.
     */
    @Override
    protected void initUI() {
        super.initUI();

        // 横屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.tab_activity_myachieve);

        initViews();
        backButton.setOnClickListener(this);
        ruleButton.setOnClickListener(this);
        tvShowAward.setOnClickListener(this);
    }

    /**
     * Fetches the award list through RxSchedulers and ties it to the activity lifecycle. Empty or
     * null data keeps the previous awardList and panel; a failure shows the server message, an
     * error is ignored, and an exception while building the subscription is only printed.
     */
    public void loadAwards() {
        try {
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .getAchieveAwards()
                    .compose(RxSchedulers.observableSchedulers())
                    .compose(this.bindToLifecycle())
                    .subscribe(new ApiObserver<AchieveAwardBean>() {

                        @Override
                        protected void onSuccess(AchieveAwardBean response) {
                            // Returns without touching views once the activity is finishing.
                            if (isFinishing()) {
                                return;
                            } else {
                                if (response.data != null && response.data.size() > 0) {
                                    awardList = new ArrayList<>(response.data);
                                    refreshAwardInfo();
                                }
                            }
                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                            ToastUtils.showDefaultToastSafely(MyAchieveTabActivity.this, msg);
                        }

                        @Override
                        protected void onError(int code, String msg) {

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ivRule:
                // Opens the rules page in TabWebActivity, passing the address as the "url" extra.
                String url = ServerUrls.getAchievementRulesUrl();
                Intent intent = new Intent(this, TabWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.tvShowPersonal:
                // Tapping the tab already shown does nothing, so the pages are not rebuilt
                // needlessly.
                if (currentTab == 0) {
                    return;
                }
                currentTab = 0;
                // The selected tab's text turns white and the other tab's turns to color_4C8EEE.
                tvShowPersonal.setTextColor(getResources().getColor(R.color.white));
                tvShowActivity.setTextColor(getResources().getColor(R.color.color_4C8EEE));
                refreshPages();
                break;
            case R.id.tvShowActivity:
                if (currentTab == 1) {
                    return;
                }
                currentTab = 1;
                tvShowPersonal.setTextColor(getResources().getColor(R.color.color_4C8EEE));
                tvShowActivity.setTextColor(getResources().getColor(R.color.white));
                refreshPages();
                break;
            case R.id.tvShowAward:
                Intent awardListIntent = new Intent(this, AchieveAwardListActivity.class);
                startActivity(awardListIntent);
                break;
            // A request is sent only for an award with status 0; a missing or non-claimable award
            // plays the invalid sound. The valid sound plays as soon as the request starts, before
            // its outcome is known.
            case R.id.tvGetAward:
                if (pendingAward == null) {
                    SoundManager.playTicktackInvalid();
                } else if (pendingAward.status == 0) {
                    receiveAward(pendingAward);
                    SoundManager.playTicktackValid();
                } else {
                    SoundManager.playTicktackInvalid();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 处理全面屏导航栏透明
        mImmersionBar.transparentNavigationBar().init();
        // Runs on every resume, so the panel reflects claims made on other screens such as
        // AchieveAwardListActivity.
        loadAwards();
    }

    /**
     * Loads achievements earned since the last check and starts the dialog chain when the list is
     * not empty. The flag is restored on success, completion, exception and failure, and also if
     * subscribing throws, so a later call can request again.
     */
    public void loadAchievements() {
        if (achieveRequesting) {
            achieveRequesting = false;
            try {
                RetrofitManager.getInstance().getService(StudentApi.class).listNewAchievements()
                        .compose(RxSchedulers.singleSchedulers())
                        .compose(this.bindToLifecycle())
                        .subscribe(new SingleSubscriber<List<Achievement>>() {
                            @Override
                            protected void onRequestSuccess(List<Achievement> data) {
                                if (isFinishing()) {
                                    return;
                                } else {
                                    achieveRequesting = true;
                                    // An empty response leaves any queue already being shown
                                    // untouched.
                                    if (!data.isEmpty()) {
                                        achieveList.clear();
                                        achieveList.addAll(data);
                                        showNextAchievement();
                                    }
                                }
                            }

                            @Override
                            protected void onRequestCompleted() {
                                achieveRequesting = true;
                            }

                            @Override
                            protected void onRequestException(int code, String msg) {
                                achieveRequesting = true;
                                ToastUtils.showDefaultToastSafely(MyAchieveTabActivity.this, msg);
                            }

                            @Override
                            protected void onRequestFailed(int code, String msg) {
                                achieveRequesting = true;
                                ToastUtils.showDefaultToastSafely(MyAchieveTabActivity.this, msg);
                            }
                        });
            } catch (Exception e) {
                achieveRequesting = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads both achievement lists, replaces them together and rebuilds the pages for whichever
     * tab is selected; null data leaves the current pages unchanged. Failure shows a toast, and
     * errors and subscription exceptions are only logged or ignored.
     */
    public void loadAchieveData() {
        try {
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .getAchieve()
                    .compose(RxSchedulers.observableSchedulers())
                    .compose(this.bindToLifecycle())
                    .subscribe(new ApiObserver<StuAchieveBean>() {

                        @Override
                        protected void onSuccess(StuAchieveBean response) {
                            if (isFinishing()) {
                                return;
                            } else {
                                if (response.data != null) {
                                    //设置个人成就和活动成就
                                    personalAchieves.clear();
                                    activityAchieves.clear();
                                    personalAchieves.addAll(response.data.personalAchieve);
                                    activityAchieves.addAll(response.data.activityAchieve);
                                    refreshPages();
                                }
                            }
                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                            ToastUtils.showDefaultToastSafely(MyAchieveTabActivity.this, msg);
                        }

                        @Override
                        protected void onError(int code, String msg) {

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the first unclaimed award as the new pending one (null if none is left) and redraws the
     * award panel.
     */
    private void pickPendingAward() {
        List<AchieveAwardBean.AchieveAward> unclaimedAwards = AchieveAwardUtils.getUnclaimedAwards(awardList);
        if (unclaimedAwards != null && unclaimedAwards.size() > 0) {
            pendingAward = unclaimedAwards.get(0);
        } else {
            pendingAward = null;
        }
        refreshAwardInfo();
    }

    //刷新奖励
    public void refreshAwardInfo() {
        // Resets the panel to its locked look first, then walks awardList in order and stops at
        // the first award with status 0 (claimable) or 1 (locked), so the earliest such award in
        // the list decides what is shown.
        tvGetAward.setBackgroundResource(R.drawable.tab_img_achieve_cannotget_long);
        awardNameText.setText("");
        tvGetAward.setTextColor(Color.parseColor("#4Bffffff"));
        llAwardInfo.setVisibility(View.INVISIBLE);
        if (awardList != null && awardList.size() > 0) {
            for (int i = 0; i < awardList.size(); i++) {
                if (awardList.get(i).status == 0) {//可领取
                    // A claimable award switches the button to its active style and becomes
                    // pendingAward, so a tap on the claim button will send it.
                    tvGetAward.setBackgroundResource(R.drawable.tab_btn_achieve_canget_blue_long);
                    tvGetAward.setTextColor(Color.WHITE);
                    needPointText.setText("奖励可领取");
                    awardNameText.setText(awardList.get(i).name + "钻石");
                    pendingAward = awardList.get(i);
                    llAwardInfo.setVisibility(View.VISIBLE);
                    // Glide is only called on the main thread; the IllegalArgumentException that
                    // Glide.with throws for a destroyed activity is swallowed, leaving the icon as
                    // it was.
                    if (com.bumptech.glide.util.Util.isOnMainThread()) {
                        try {
                            Glide.with(this)
                                    .load(awardList.get(i).pcIcon)
                                    .into(ivAwardIcon);
                        } catch (IllegalArgumentException ignore) {
                        }
                    }
                    break;
                } else if (awardList.get(i).status == 1) { //未解锁
                    // The shortfall is threshold minus the stored point count, for example
                    // threshold 100 and 70 points gives "再累积30点可领取".
                    String msg = "再累积" + (awardList.get(i).threshold - AppSettings.getInstance().getAchievePointCnt()) + "点可领取";
                    needPointText.setText(msg);
                    awardNameText.setText(awardList.get(i).name + "钻石");
                    llAwardInfo.setVisibility(View.VISIBLE);
                    if (com.bumptech.glide.util.Util.isOnMainThread()) {
                        try {
                            Glide.with(this)
                                    .load(awardList.get(i).pcIcon)
                                    .into(ivAwardIcon);
                        } catch (IllegalArgumentException ignore) {
                        }
                    }
                    break;
                } else if (i + 1 == awardList.size()) {
                    needPointText.setText("已领取全部奖励");
                }
            }
        }

    }

    /**
     * Shows the achievement at achieveIndex, and the dialog's callback advances the index and
     * calls this method again, so dialogs appear one after another. With two items: dialog 0, then
     * dialog 1, then index 2 fails the check and the queue is cleared.
     */
    public void showNextAchievement() {
        if (isFinishing()) {
            return;
        } else {
            if (achieveList != null && achieveList.size() > 0 && achieveIndex < achieveList.size()) {
                Achievement achievement = achieveList.get(achieveIndex);
                AchievementDialogs.Companion.showAchievementDialog(
                        this,
                        achievement.name,
                        achievement.description,
                        achievement.awardPoint,
                        achievement.currentLevel,
                        achievement.icon, () -> {
                            achieveIndex++;
                            showNextAchievement();
                        });
            } else {
                achieveList.clear();
                achieveIndex = 0;
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    /**
     * The null checks cover the case where no dots exist because there is only one page.
     */
    @Override
    public void onPageSelected(int position) {
        if (llPoints.getChildAt(currentPage) != null) {
            llPoints.getChildAt(currentPage).setEnabled(false);
        }
        if (llPoints.getChildAt(position) != null) {
            llPoints.getChildAt(position).setEnabled(true);
        }
        currentPage = position;
    }

    /**
     * Sends the claim for the award's achieveAwardId, guarded by awardRequesting so repeated taps
     * during a request are dropped.
     */
    public void receiveAward(AchieveAwardBean.AchieveAward achieveAward) {
        if (awardRequesting) {
            awardRequesting = false;
            try {
                RetrofitManager.getInstance().getService(StudentApi.class)
                        .acknowledgeAchieveAward(achieveAward.achieveAwardId)
                        .compose(RxSchedulers.observableSchedulers())
                        .compose(this.bindToLifecycle())
                        .subscribe(new ApiObserver<BaseBean>() {

                            @Override
                            protected void onSuccess(BaseBean response) {
                                if (isFinishing()) {
                                    return;
                                } else {
                                    awardRequesting = true;
                                    if (response.success) {
                                        //显示领取结果弹窗
                                        if (achieveAward.awardType == 1) {
                                            awardDialog = new ResultDialog(MyAchieveTabActivity.this, true, achieveAward.awardCnt,
                                                    new ResultDialog.DialogDismissCallback() {
                                                        @Override
                                                        public void onDismiss() {
                                                            awardDialog.dismiss();
                                                        }
                                                    });
                                            awardDialog.setOnDismissListener(dialogInterface -> pickPendingAward());
                                            awardDialog.show();
                                        } else { //其他道具
                                            String iconUrl = achieveAward.pcIcon;
                                            awardSimpleDialog = new AwardPopup(MyAchieveTabActivity.this, true, achieveAward.name,
                                                    iconUrl, new AwardPopup.DismissCallback() {
                                                @Override
                                                public void onDismiss() {
                                                    awardSimpleDialog.dismiss();
                                                }
                                            });
                                            awardSimpleDialog.show();
                                        }
                                        // awards refers to the same list object as awardList, so
                                        // markAwardCompleted works directly on the list the panel
                                        // reads.
                                        List<AchieveAwardBean.AchieveAward> awards = awardList;
                                        AchieveAwardUtils.markAwardCompleted(achieveAward, awards);
                                        // A non-empty list is copied back into awardList. The
                                        // display is then refreshed by the coin dialog's dismiss
                                        // listener, or here for other awards and the empty list.
                                        if (awards.size() > 0) {
                                            awardList = new ArrayList<>(awards);
                                            if (achieveAward.awardType != 1) {
                                                pickPendingAward();
                                            }
                                        } else { //领完了
                                            refreshAwardInfo();
                                        }
                                    }
                                }
                            }

                            @Override
                            protected void onFailed(int code, String msg) {
                                // Failure re-enables claiming and shows the server message; an
                                // error re-enables it silently.
                                awardRequesting = true;
                                ToastUtils.showDefaultToastSafely(MyAchieveTabActivity.this, msg);
                            }

                            @Override
                            protected void onError(int code, String msg) {
                                awardRequesting = true;
                            }
                        });
            } catch (Exception ex) {
                // An exception while setting up the request re-enables claiming so the button is
                // not stuck.
                awardRequesting = true;
                ex.printStackTrace();
            }
        }
    }
}
