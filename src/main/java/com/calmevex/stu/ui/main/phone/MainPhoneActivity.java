/*
 * Runs the phone main screen: a bottom navigation bar switches among four tab fragments, which are
 * kept by tag in one container and shown or hidden rather than rebuilt. initUI sends the user to
 * login when there is no access token, or to profile completion when the profile is incomplete.
 * Otherwise initViews wires up the views, push alias, update and storage prompts and entry
 * routing, then sets uiReady, without which onResume skips all its network work. onResume and tab
 * changes fire backend requests, most of them guarded by idle flags so overlapping calls are
 * dropped. Responses are written into the AppSettings singleton, toggle badge views, or show
 * popups through showPopup.
 */
package com.calmevex.stu.ui.main.phone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.igexin.sdk.PushManager;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.bean.ClientInfoBean;
import com.calmevex.stu.bean.FindBubbleBean;
import com.calmevex.stu.bean.GetTokenByPhoneAndSmsResultBean;
import com.calmevex.stu.bean.GuideCourseBean;
import com.calmevex.stu.bean.HasNewAchieveResultBean;
import com.calmevex.stu.bean.InviteStatusResultBean;
import com.calmevex.stu.bean.ListCourseInfoBean;
import com.calmevex.stu.bean.PopupInfoBean;
import com.calmevex.stu.bean.ProfileResultBean;
import com.calmevex.stu.bean.PushedTipsBean;
import com.calmevex.stu.bean.QRCodeBean;
import com.calmevex.stu.bean.StudentLessonListResultBean;
import com.calmevex.stu.data.models.ClockInActivity;
import com.calmevex.stu.data.models.IssueTouchBean;
import com.calmevex.stu.data.models.LandingPage;
import com.calmevex.stu.data.requestparam.JustPushTipId;
import com.calmevex.stu.data.subscriber.SingleSubscriber;
import com.calmevex.stu.result.AResult;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.lesson.nasa.NASALessonListActivity;
import com.calmevex.stu.ui.lesson.ngk.NGKLessonListActivity;
import com.calmevex.stu.ui.lesson.pu.PULessonListActivity;
import com.calmevex.stu.ui.login.NewLoginActivity;
import com.calmevex.stu.ui.login.NewLoginCompleteActivity;
import com.calmevex.stu.ui.main.phone.coursetab.CourseTabFragment;
import com.calmevex.stu.ui.main.phone.growthtab.GrowthTabFragment;
import com.calmevex.stu.ui.main.phone.hometab.HomeTabFragment;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.DeviceUtils2;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.util.WeChatHelper;
import com.calmevex.stu.util.esmanager.EsManager;
import com.calmevex.stu.util.netspeed.NetSpeedReporter;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.share.wechat.NavigationHelper;
import app.update.ApkDownloader;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.PopupDialog;
import app.ui.dialog.UpdateDialog;
import app.viewmodel.ClockInViewModel;
import app.viewmodel.UserOrderChecker;
import app.core.common.log.Logger;
import foundation.kit.common.task.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainPhoneActivity extends BaseActivity {

    /**
     * Read from AppSettings in initUI. initViews uses it to decide on an update prompt, and
     * NeedStorage downloads the APK from its url when a download is pending.
     */
    public ProfileResultBean.VersionInfo versionInfo;
    /**
     * Assigned in initViews and null before that; loadLandingPage, loadInviteStatus and showPopup
     * drive tab selection and tab state through it.
     */
    public BottomNavigationBar bottomNavigationBar;
    /**
     * Replaced by a new dialog on each showStorageFullDialog call; both of its buttons dismiss
     * whatever dialog this field holds at that moment.
     */
    public ConfirmDialog storageDialog;
    //是否等待下载
    boolean updatePending = false;
    //是否等待录音的存储检查
    public boolean recordCheckPending = false;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * exits the app.
     */
    private long lastBackPressTime = 0;
    /**
     * Shared by the clock-in bubble and the new-achievement badge; bubbleVisible gives the
     * clock-in text priority over the badge text.
     */
    public TextView newAchieveView;
    /**
     * Set only in initViews. Until then onResume returns before any request, so nothing is fetched
     * while the login or profile-completion screen is in front.
     */
    private boolean uiReady;
    //学生个人基本信息请求是否空闲
    private boolean studentInfoIdle = true;
    //课程列表信息请求是否空闲
    public boolean courseInfoIdle = true;
    //邀请状态信息请求是否空闲
    public boolean inviteStatusIdle = true;
    /**
     * When it equals 1, a successful course-list load rewrites the stored first-login date with
     * today even if a date is already stored.
     */
    private int courseLoadMode = 0;
    //学生课程信息请求是否空闲
    private boolean lessonListIdle = true;
    /**
     * Holds the trial-lesson dialog so that a visible one can be dismissed before a new one
     * replaces it.
     */
    private ConfirmDialog trailDialog = null;
    /**
     * While true, onBackPressed returns at once, so neither the exit toast nor the exit happens.
     */
    private boolean exitBlocked = false;
    /**
     * Taken from the "CurrentItemType" intent extra in initViews; only values 0 to 3 select a tab,
     * and the default of -1 leaves the selection alone.
     */
    private int currentItemType = -1;
    /**
     * True means no new-achievement request is in flight. It is cleared before sending and
     * restored on every outcome, including exceptions, so overlapping calls from tab changes and
     * onResume are dropped; clientInfoIdle follows the same rule.
     */
    private Boolean achieveIdle = true;
    private Boolean clientInfoIdle = true;
    /**
     * Discovery-tab bubble; requestActivityBubble shows it only away from tab 0 and only after the
     * order check reported true.
     */
    private TextView findBubbleView;
    /**
     * Created in onCreate, which also observes its LiveData; onResume triggers loadClockInStatus,
     * and the observer shows the clock-in bubble.
     */
    private ClockInViewModel clockInModel;
    /**
     * Set once the clock-in bubble is shown. From then on requestNewAchieve does not overwrite the
     * text, and entering tab 2 does not hide the view.
     */
    public boolean bubbleVisible;
    private UserOrderChecker activityLoader;
    /**
     * Result of the order check in initViews. False both triggers the guide-course popup and keeps
     * the discovery bubble hidden; it also stays false when the screen was opened from a touch
     * entry.
     */
    private boolean activityBubbleShown;

    public MainPhoneActivity() {
    }

    /**
     * Tells the server that the popup with this id was confirmed; showPopup calls it for every
     * confirmed popup, and both the success and failure results are ignored.
     */
    private void reportPushedTip(long tipId) {
        RetrofitManager.getInstance().getService(StudentApi.class)
                .reachPopup(new JustPushTipId(tipId))
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(new SingleSubscriber<Integer>() {

                    @Override
                    protected void onRequestSuccess(Integer data) {

                    }

                    @Override
                    protected void onRequestFailed(int code, String msg) {

                    }
                });
    }


    /**
     * Index of the visible tab. It builds the fragment tag, is saved under "selected_pos", and
     * makes requestNewAchieve hold back the badge while it equals 2.
     */
    private int selectedTabPosition = 0;
    /**
     * Maps positions 0 to 3 to new tab fragments; any other position yields null, and
     * switchFragment then adds nothing.
     */
    private Fragment createTabFragment(int position) {
        switch (position) {
            case 0:
                return new HomeTabFragment();
            case 1:
                return new CourseTabFragment();
            case 2:
                return new GrowthTabFragment();
            case 3:
                return new HomeTabController();
            default:
                return null;
        }
    }

    /**
     * Position 2 gives "SelectedTabPosition_2". Because the tag is stable, FragmentManager can
     * find fragments restored after recreation instead of adding duplicates.
     */
    private String getTabTag(int position) {
        return "SelectedTabPosition_" + position;
    }

    /**
     * Fires the refresh requests first, then logs a per-tab analytics event, and switches the
     * visible fragment last. Pushed-tip popups are requested only for tabs 0 to 2, while the
     * achievement and bubble checks run for every tab.
     */
    private void onTabSelected(int position) {
        if (position == 0 || position == 1 || position == 2) {
            //获取推送的弹窗
            requestPushedTips();
        }
        //获取新的成就信息
        requestNewAchieve();
        // The position is captured here, so the callback decides visibility for the tab that was
        // selected when the request left, not for the current one.
        requestActivityBubble(position);
        switch (position) {
            case 0:
                // Hides the bubble at once on the discovery tab; the request started above also
                // hides it again for tab 0 when it returns.
                findBubbleView.setVisibility(View.GONE);
                // The student id is sent to analytics as a string, so an id of 42 becomes "42".
                HashMap<String, String> map = new HashMap<>();
                map.put("stuId", AppSettings.getInstance().getStuId() + "");
                MobclickAgent.onEvent(this, "c2_app_Discovery", map);
                break;
            case 1:
                HashMap<String, String> Schedule = new HashMap<>();
                Schedule.put("stuId", AppSettings.getInstance().getStuId() + "");
                MobclickAgent.onEvent(this, "c2_app_Schedule", Schedule);
                break;
            case 2:
                LawApplication.isReady = true;
                // Reloads the lesson list each time tab 2 is entered; if an earlier load is still
                // running, lessonListIdle makes this call a no-op.
                loadStudentLessons(AppSettings.getInstance().getStuId());
                // The new-achievement badge is cleared on entering tab 2, matching
                // requestNewAchieve's rule of never raising it there, unless the view is showing
                // the clock-in bubble.
                if (!bubbleVisible) {
                    newAchieveView.setVisibility(View.GONE);
                }
                HashMap<String, String> s = new HashMap<>();
                s.put("stuId", AppSettings.getInstance().getStuId() + "");
                MobclickAgent.onEvent(this, "c2_app_Study", s);
                break;
            case 3:
                HashMap<String, String> my = new HashMap<>();
                my.put("stuId", AppSettings.getInstance().getStuId() + "");
                MobclickAgent.onEvent(this, "c2_app_My", my);
                break;
        }
        switchFragment(position);
    }

    /**
     * Asks the server whether the discovery tab should show an activity bubble; failures leave the
     * view as it is.
     */
    private void requestActivityBubble(final int tabPosition) {
        Logger.debug("-----> requestActivityBubble");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("stuId", AppSettings.getInstance().getStuId());
        RetrofitManager.getInstance()
                .getService(StudentApi.class)
                .getFindBubble(params)
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(new SingleSubscriber<FindBubbleBean>() {
                    @Override
                    protected void onRequestSuccess(FindBubbleBean data) {
                        //隐藏发现页面的气泡
                        if (tabPosition == 0 || !activityBubbleShown) {
                            findBubbleView.setVisibility(View.GONE);
                        } else if (data.isExistActivity == 1
                                && data.isExist == 1
                                && !TextUtils.isEmpty(data.copywriting)) {
                            findBubbleView.setVisibility(View.VISIBLE);
                            findBubbleView.setText(data.copywriting);
                        }
                    }

                    @Override
                    protected void onRequestFailed(int code, String msg) {

                    }
                });
    }

    /**
     * Reads the old tag before selectedTabPosition is updated; swapping these steps would hide the
     * target instead of the old tab. Moving from 0 to 2 hides "SelectedTabPosition_0", then shows
     * "_2" or adds a new fragment under that tag, so tabs keep their state while hidden.
     */
    private void switchFragment(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 隐藏当前Fragment
        String currentTag = getTabTag(selectedTabPosition);
        selectedTabPosition = position;
        String tag = getTabTag(selectedTabPosition);
        Fragment currentFragment = fragmentManager.findFragmentByTag(currentTag);
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        Fragment targetFragment = fragmentManager.findFragmentByTag(tag);
        if (targetFragment == null) {
            Fragment fragment = createTabFragment(selectedTabPosition);
            if (fragment != null) {
                transaction.add(R.id.fl_fragment_container, fragment, tag);
            }
        } else {
            transaction.show(targetFragment);
        }
        // commit() is asynchronous and throws IllegalStateException if it runs after the activity
        // state has been saved.
        transaction.commit();
    }

    /**
     * When a recording-storage check is pending, the request is routed to CheckStorage instead of
     * the base handling; NeedStorage clears the flag afterwards.
     */
    @Override
    public void NeedRecordAudio() {
        if (recordCheckPending) {
            CheckStorage();
        } else {
            super.NeedRecordAudio();
        }
    }

    /**
     * Dismisses a still-visible previous dialog, but only while the activity is not finishing,
     * then builds and shows a new single-button warning.
     */
    private void showStorageFullDialog() {
        if (!isFinishing()) {
            if (storageDialog != null && storageDialog.isShowing()) {
                storageDialog.dismiss();
            }
        }
        storageDialog = new ConfirmDialog(MainPhoneActivity.this, "存储空间不足，请及时清理！", new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                storageDialog.dismiss();
            }

            @Override
            public void onCancel() {
                storageDialog.dismiss();
            }
        });
        storageDialog.setSingleButtonText("确定");
        if (storageDialog != null && !storageDialog.isShowing()) {
            storageDialog.show();
        }
    }

    /**
     * Handles storage in order of priority: a pending update download, then a pending recording
     * check, then the base behaviour. updatePending stays set if versionInfo is null, so a later
     * call can still start the download.
     */
    @Override
    public void NeedStorage() {
        if (updatePending) {
            if (versionInfo != null) {
                ApkDownloader.downloadApk(versionInfo.url,this);
                updatePending = false;
            }
        } else if (recordCheckPending) {
            recordCheckPending = false;
        } else {
            super.NeedStorage();
        }
    }

    /**
     * Cleared after the first initData and on state restore, so the landing page is requested only
     * on a fresh start and cannot override a restored tab.
     */
    private boolean firstLoad = true;

    @Override
    protected void initData() {
        super.initData();
        if (firstLoad) {
            loadLandingPage();
            firstLoad = false;
        }
    }

    /**
     * Opens the server-chosen landing tab. The server value is 1-based and clamped to 0..3:
     * landingPage 3 gives tab 2, 0 or less gives tab 0, and 7 gives tab 3. Failures keep the
     * current tab.
     */
    private void loadLandingPage() {
        RetrofitManager.getInstance().getService(StudentApi.class)
                .getLandingPage()
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(new SingleSubscriber<LandingPage>() {
                    @Override
                    protected void onRequestSuccess(LandingPage data) {
                        int pos = data.landingPage - 1;
                        if (pos < 0) {
                            pos = 0;
                        }
                        if (pos > 3) {
                            pos = 3;
                        }
                        bottomNavigationBar.setCurrentTab(pos);
                    }

                    @Override
                    protected void onRequestFailed(int code, String msg) {

                    }
                });
    }

    /**
     * Without an access token it opens login, finishes, and returns before the layout is set. With
     * a positive stuId and an incomplete profile it opens NewLoginCompleteActivity for a result
     * and skips initViews, so uiReady stays false.
     */
    @Override
    protected void initUI() {
        super.initUI();
        versionInfo = AppSettings.getInstance().getVersionInfo();
        if (TextUtils.isEmpty(AppSettings.getInstance().getAccessToken())) {
            startActivity(new Intent(this, NewLoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_tab_view_frament);

        if (AppSettings.getInstance().getStuId() > 0 && AppSettings.getInstance().getIsCompleteInfo() != 1) {
            startActivityForResult(new Intent(this, NewLoginCompleteActivity.class),0);
        } else {
            initViews();
        }
    }


    /**
     * Carries the delayed network-speed report posted in onResume; onDestroy removes everything
     * still queued on it.
     */
    public ActivityHandler handler = new ActivityHandler(this);

    public class ActivityHandler extends Handler {

        private final WeakReference<MainPhoneActivity> activityRef;

        public ActivityHandler(MainPhoneActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainPhoneActivity activity = this.activityRef.get();
            if (activity == null) {

            }
        }
    }

    /**
     * Sets up the screen in this order: views, push alias, forced login, navigation, intent-driven
     * tab, update prompt, data loads, storage warning, invite deep link, then either touch routing
     * or the order check. uiReady is set early, so onResume work can run once this returns.
     */
    private void initViews() {
        requestQrCode();
        newAchieveView = (TextView) findViewById(R.id.tvNewAchieve);
        findBubbleView = (TextView) findViewById(R.id.tvFindBubble);
        uiReady = true;
        //绑定别名以便发送消息
        bindPushAlias();

        // The login screen is started on a new task while this activity stays alive and goes on
        // with its setup below.
        if (AppSettings.getInstance().getForceLogin()  == 1) {
            Intent intent = new Intent(this, NewLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        ImageView imv_nasa_message = findViewById(R.id.ImageView_nasa_message);
        ImageView imv_nasa_message_bg = findViewById(R.id.ImageView_nasa_message_bg);
        bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        // The listener is installed before the intent-driven setCurrentTab calls that follow.
        bottomNavigationBar.setOnTabSelectedListener(tab -> onTabSelected(tab));

        // A non-zero classSchId opens the course tab; onNewIntent handles the same extra when the
        // activity is already running.
        if (getIntent().getLongExtra("classSchId", 0) != 0) {
            Long mClassSchId = getIntent().getLongExtra("classSchId", 0);
            if (mClassSchId != 0) {
                bottomNavigationBar.setCurrentTab(1);
            }
        }
        // Applied after the classSchId check, so it wins when both are present: classSchId 5
        // together with CurrentItemType 2 ends on tab 2.
        currentItemType = getIntent().getIntExtra("CurrentItemType", -1);
        if (currentItemType >= 0 && currentItemType < 4) {
            bottomNavigationBar.setCurrentTab(currentItemType);
        }

        //强制更新问题要优先处理，处理后，其他内容要等待
        boolean forceUpdate = false;
        // A prompt needs a logged-in student and a server buildId above the installed version
        // code. Forced updates always show a non-optional dialog and suppress the storage warning.
        // Optional ones show only when the stored last-shown time is before today's start.
        if ((versionInfo != null) && (AppSettings.getInstance().getStuId() > 0) && (versionInfo.buildId > LawApplication.getVersionCode(this))) {
            //强制升级
            if (versionInfo.forceUpdate == 1) {
                UpdateDialog.newInstance(versionInfo,true)
                        .showSafely(getSupportFragmentManager());
                forceUpdate = true;
                //推荐升级，判断是否需要弹出
            } else if (DateUtils.getTodayStartMillis() > AppSettings.getInstance().getLastShowUpdateTime()) {
                UpdateDialog.newInstance(versionInfo,false)
                        .showSafely(getSupportFragmentManager());
            }
        }
        // The same four loads run again in onResume; each idle flag drops the second call while
        // the first is still in flight.
        if (AppSettings.getInstance().getStuId() > 0) {
            //请求学生个人基本信息
            loadStudentInfo(AppSettings.getInstance().getStuId());
            //请求学生课程列表信息
            loadStudentLessons(AppSettings.getInstance().getStuId());
            //获取课程列表
            loadCourseInfo(AppSettings.getInstance().getStuId(), AppUtils.getChannelId(MainPhoneActivity.this));
            //获取查询邀请状态信息
            loadInviteStatus(AppSettings.getInstance().getStuId());
        }

        //存储空间不足时提示
        if (!forceUpdate && DeviceUtils2.getAvailableStorageLegacy()!=-1L && DeviceUtils2.getAvailableStorageLegacy() < (200l * 1024 * 1024)) {
            // Reached only when no forced update is showing, the storage query did not return -1,
            // and fewer than 200 * 1024 * 1024 = 209,715,200 bytes remain.
            showStorageFullDialog();
        }

        // A pending application-level jump with type "1" and page "3" opens the invite page. Every
        // "%d" in the stored URL is replaced by the student id, so stuId 42 gives "...42...". The
        // jump is cleared even when no URL is stored, so it runs at most once.
        if (LawApplication.h5ToNativeBean != null && "1".equals(LawApplication.h5ToNativeBean.type) && "3".equals(LawApplication.h5ToNativeBean.page)) {
            if (!TextUtils.isEmpty(AppSettings.getInstance().getInviteUrl())) {
                Intent intent = new Intent(this, WebActivity.class);
                String replacedUrl = AppSettings.getInstance().getInviteUrl().replace("%d", AppSettings.getInstance().getStuId() + "");
                intent.putExtra("url", replacedUrl);
                intent.putExtra("isInvite", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            LawApplication.h5ToNativeBean = null;
        }
        // For a touch entry, jumpType 2 launches a mini program with the parameter-extended URL,
        // and any other type opens it in WebActivity. This branch skips the order check, so
        // activityBubbleShown stays false.
        if (getIntent() != null && getIntent().hasExtra("isFromTouch")) {
            IssueTouchBean.DrainageConfigInfo drainageConfigInfo = (IssueTouchBean.DrainageConfigInfo) getIntent().getSerializableExtra("drainageInfo");
            if (drainageConfigInfo != null) {
                if (drainageConfigInfo.jumpType == 2) {
                    WeChatHelper.Companion.launchMiniProgram(this, drainageConfigInfo.wechatOriginalId, NavigationHelper.addUrlParams(drainageConfigInfo.jumpUrl), "没有安装微信");
                } else {
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("url", NavigationHelper.addUrlParams(drainageConfigInfo.jumpUrl));
                    startActivity(intent);
                }
            }
        } else {
            // The callback records whether the order check passed and loads the guide course only
            // when it did not. It returns null because the callback type expects a return value.
            activityLoader = new UserOrderChecker(RetrofitManager.getInstance().getService(StudentApi.class));
            activityLoader.checkHasOrder(AppSettings.getInstance().getStuId(), (enableOrder, endTime, isTrue) -> {
                activityBubbleShown = isTrue;
                // 没有活动气泡时加载课程引导
                if (!activityBubbleShown) loadGuideCourse();
                return null;
            });
        }
    }

    // 课程引导弹窗
    private void loadGuideCourse() {
        // Shows the guide-course popup through showPopup, which drops it when there is no picture
        // URL; errors and failures are ignored.
        RetrofitManager.getInstance()
                .getService(StudentApi.class)
                .getGuideCourse()
                .compose(RxSchedulers.observableSchedulers())
                .subscribe(new ApiObserver<GuideCourseBean>() {
                    @Override
                    protected void onSuccess(GuideCourseBean t) {
                        showPopup(t.data);
                    }

                    @Override
                    protected void onError(int code, String msg) {

                    }

                    @Override
                    protected void onFailed(int code, String msg) {

                    }
                });
    }

    /**
     * A press more than 2000 ms after the recorded one only warns and records the time. A press at
     * 10,000 followed by one at 11,500 (a gap of 1,500) exits, while a gap of 2,500 warns again.
     */
    @Override
    public void onBackPressed() {
        if (exitBlocked) {
            return;
        }
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.showDefaultToastSafely(this, "再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
            EsManager.forceUpdate();
        } else {
            super.onBackPressed();
            LawApplication.exitApp();
        }
    }

    /**
     * The saved tab and a cleared firstLoad are set before super.onCreate, so anything it triggers
     * already sees the restored state and the landing page cannot move the restored tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean restored = false;
        if (savedInstanceState != null) {
            selectedTabPosition = savedInstanceState.getInt("selected_pos", 0);
            firstLoad = false;
            restored = true;
        }
        super.onCreate(savedInstanceState);

        // The restored tab is reapplied only if the navigation bar already exists, meaning
        // initViews ran during super.onCreate.
        if (restored && bottomNavigationBar != null) {
            bottomNavigationBar.setCurrentTab(selectedTabPosition);
        }
        saveClientInfo();

        clockInModel = new ClockInViewModel(RetrofitManager.getInstance().getService(StudentApi.class));
        // Bound to this activity's lifecycle. A success with isBubbleExist 1 and non-empty
        // copywriting puts that text on the shared badge view and sets bubbleVisible; the null
        // check covers the case where the view was never looked up.
        clockInModel.getLiveData().observe(this, result -> {
            if (result instanceof AResult.Success) {
                ClockInActivity bean = (ClockInActivity) ((AResult.Success) result).getData();
                if (bean.isBubbleExist == 1 && !TextUtils.isEmpty(bean.copywriting)) {
                    if (newAchieveView != null) {
                        newAchieveView.setVisibility(View.VISIBLE);
                        newAchieveView.setText(bean.copywriting);
                        bubbleVisible = true;
                    }
                }
            }
        });
    }

    /**
     * Drops the APK download listener and any queued callbacks, including a network-speed report
     * still waiting out its 2000 ms delay.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApkDownloader.clearListener();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Passes a new classSchId to the course-tab fragment and removes the extra from the intent.
     * The id is dropped if that fragment has not been created yet.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!intent.hasExtra("classSchId")) {
            return;
        }
        long mCourseId = intent.getLongExtra("classSchId", -1);
        intent.removeExtra("classSchId");
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getTabTag(1));
        if (fragment instanceof CourseTabFragment) {
            ((CourseTabFragment) fragment).setPendingCourseId(mCourseId);
        }
    }

    /**
     * Restyles the status bar on every resume and shows the share-success toast once by resetting
     * the flag. Network refreshes follow only when uiReady is set and stuId is positive.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mImmersionBar.statusBarDarkFont(false).navigationBarEnable(false).init();

        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(MainPhoneActivity.this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;
        }
        if (!uiReady) {
            return;
        }
        goClass = false;
        if (AppSettings.getInstance().getStuId() > 0) {
            //请求学生个人基本信息
            loadStudentInfo(AppSettings.getInstance().getStuId());
            //请求学生课程列表信息
            loadStudentLessons(AppSettings.getInstance().getStuId());

            //获取课程列表
            loadCourseInfo(AppSettings.getInstance().getStuId(), AppUtils.getChannelId(MainPhoneActivity.this));
            //获取查询邀请状态信息
            loadInviteStatus(AppSettings.getInstance().getStuId());
            //请求新成就
            requestNewAchieve();
            //请求客户端信息
            requestClientInfo();

            //请求打卡信息
            clockInModel.loadClockInStatus(AppSettings.getInstance().getStuId());
            // 延迟2秒后在后台处理网络类型
            handler.postDelayed(() -> TaskExecutor.getInstance().execute(() -> NetSpeedReporter.getInstance().report(getNetType())), 2000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key that onCreate reads back.
        outState.putInt("selected_pos", selectedTabPosition);
    }

    /**
     * Stores the help QR-code URL in AppSettings when the response has data; failures are silent,
     * and the catch covers exceptions thrown while building the request.
     */
    public void requestQrCode() {
        try {
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .getCustomerServiceQrCode()
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<QRCodeBean>() {
                        @Override
                        protected void onSuccess(QRCodeBean bean) {
                            if ((bean != null) && (bean.data != null)) {
                                AppSettings.getInstance().setHelpQrCodeUrl(bean.data.csQrCodeUrl);
                            }
                        }

                        @Override
                        protected void onFailed(int errCode, String errMsg) {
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
     * Binds the stored phone number as the push alias, then uploads the user id, the push client
     * id, the alias, and device and system type 0. The catch covers JSON and setup exceptions;
     * response outcomes are ignored.
     */
    public void bindPushAlias() {
        try {
            PushManager.getInstance().bindAlias(this, AppSettings.getInstance().getPhone());
            //向服务器端传递信息
            JSONObject params = new JSONObject();
            params.put("userId", AppSettings.getInstance().getStuId());
            params.put("clientId", PushManager.getInstance().getClientid(this));
            params.put("deviceType", 0);
            params.put("systemType", 0);
            params.put("alias", AppSettings.getInstance().getPhone());

            RetrofitManager.getInstance().getService(StudentApi.class)
                    .uploadAppPushInfo(RetrofitManager.toJsonBody(params))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onSuccess(BaseBean bean) {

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
     * Stores the client IP reported by the server; the idle flag is restored on every outcome,
     * including a synchronous exception.
     */
    public void requestClientInfo() {
        if (!clientInfoIdle) {
            return;
        }
        clientInfoIdle = false;
        try {
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .getClientInfo()
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<ClientInfoBean>() {
                        @Override
                        protected void onSuccess(ClientInfoBean bean) {
                            clientInfoIdle = true;
                            AppSettings.getInstance().setIp(bean.data.ip);
                        }

                        @Override
                        protected void onError(int code, String msg) {
                            clientInfoIdle = true;
                        }

                        @Override
                        protected void onFailed(int errCode, String errMsg) {
                            clientInfoIdle = true;
                            ToastUtils.showDefaultToastSafely(MainPhoneActivity.this, errMsg);
                        }
                    });
        } catch (Exception e) {
            clientInfoIdle = true;
            e.printStackTrace();
        }
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. The result is not zero-padded, so month 3 day 5
     * gives "Y-3-5".
     */
    public String getTodayDate() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int date = c.get(Calendar.DATE);
        return year + "-" + month + "-" + date;
    }

    /**
     * Opens one PopupDialog per tip, in list order, so several tips stack several dialogs. A
     * server failure shows its message, while transport errors are silent.
     */
    public void requestPushedTips() {
        RetrofitManager.getInstance()
                .getService(StudentApi.class)
                .getPushedTips()
                .compose(RxSchedulers.observableSchedulers())
                .subscribe(new ApiObserver<PushedTipsBean>() {
                    @Override
                    protected void onSuccess(PushedTipsBean bean) {
                        if ((bean != null) && (bean.data != null) && (bean.data.size() > 0)) {
                            for (int i = 0; i < bean.data.size(); i++) {
                                showPopup(bean.data.get(i));
                            }
                        }
                    }

                    @Override
                    protected void onError(int errCode, String errMsg) {
                    }

                    @Override
                    protected void onFailed(int errCode, String errMsg) {
                        ToastUtils.showDefaultToastSafely(MainPhoneActivity.this, errMsg);
                    }
                });
    }

    /**
     * 获取新成就
     */
    public void requestNewAchieve() {
        if (!achieveIdle) {
            return;
        }
        achieveIdle = false;
        try {
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .hasNewAchieve()
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<HasNewAchieveResultBean>() {
                        @Override
                        protected void onSuccess(HasNewAchieveResultBean bean) {
                            achieveIdle = true;
                            // The badge appears only for hasNewAchieve greater than 0 while tab 2
                            // is not selected and the clock-in bubble is not using the view;
                            // otherwise the view is left untouched.
                            if ((bean != null) && (bean.data != null) && (bean.data.hasNewAchieve > 0) && (selectedTabPosition != 2)) {
                                if (!bubbleVisible) {
                                    newAchieveView.setText("有新的成就");
                                    newAchieveView.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        protected void onError(int errCode, String errMsg) {
                            achieveIdle = true;
                        }

                        @Override
                        protected void onFailed(int errCode, String errMsg) {
                            achieveIdle = true;
                            ToastUtils.showDefaultToastSafely(MainPhoneActivity.this, errMsg);
                        }
                    });
        } catch (Exception e) {
            achieveIdle = true;
            e.printStackTrace();
        }
    }

    /**
     * Marks the course notice as handled on the server; loadCourseInfo calls it for course type 0
     * with stuStatus 2 and noticeStatus 0. Only failures surface, as a toast.
     */
    public void sendCourseNotice(long courseId) {
        try {
            JSONObject params = new JSONObject();
            params.put("stuId", AppSettings.getInstance().getStuId());
            params.put("courseId", courseId);

            RetrofitManager.getInstance().getService(StudentApi.class)
                    .updateNoticeStatus(RetrofitManager.toJsonBody(params))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onSuccess(BaseBean bean) {

                        }

                        @Override
                        protected void onError(int code, String msg) {

                        }

                        @Override
                        protected void onFailed(int errCode, String errMsg) {
                            ToastUtils.showDefaultToastSafely(MainPhoneActivity.this, errMsg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the server profile into AppSettings, including the id the server returns, which
     * replaces the stored stuId.
     */
    public void loadStudentInfo(long stuId) {
        if (!studentInfoIdle) {
            return;
        }
        studentInfoIdle = false;
        try {
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .getStuUser(stuId)
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<GetTokenByPhoneAndSmsResultBean>() {
                        @Override
                        protected void onSuccess(GetTokenByPhoneAndSmsResultBean bean) {
                            studentInfoIdle = true;
                            if (bean != null && bean.data != null) {
                                GetTokenByPhoneAndSmsResultBean.studenInfo stuInfo = bean.data;
                                if (stuInfo != null) {
                                    AppSettings.getInstance().setCnName(stuInfo.cnName);
                                    AppSettings.getInstance().setEnName(stuInfo.enName);
                                    AppSettings.getInstance().setStuId(stuInfo.id);
                                    AppSettings.getInstance().setTraceId(stuInfo.traceId);
                                    AppSettings.getInstance().setPortrait(stuInfo.portrait);
                                    AppSettings.getInstance().setMvpCnt(stuInfo.mvpCnt);
                                    AppSettings.getInstance().setAwardCnt(stuInfo.awardCnt);
                                    AppSettings.getInstance().setHasLessonCnt(stuInfo.hasLessonCnt);
                                    AppSettings.getInstance().setBirDate(stuInfo.birDate);
                                    AppSettings.getInstance().setSex(stuInfo.sex);
                                    AppSettings.getInstance().setAchievePointCnt(stuInfo.achievePointCnt);
                                }
                            }
                        }

                        @Override
                        protected void onError(int code, String msg) {
                            studentInfoIdle = true;
                        }

                        @Override
                        protected void onFailed(int errCode, String errMsg) {
                            studentInfoIdle = true;
                            ToastUtils.showDefaultToastSafely(MainPhoneActivity.this, errMsg);
                        }
                    });
        } catch (Exception e) {
            studentInfoIdle = true;
            e.printStackTrace();
        }
    }

    /**
     * Updates the trial-notice status first; the analytics event and the trial dialog follow only
     * when the server accepts it, so a failed update shows nothing. Confirming opens the lesson
     * list for this courseId.
     */
    public void showMitTrailDialog(long courseId) {
        try {
            JSONObject params = new JSONObject();
            params.put("stuId", AppSettings.getInstance().getStuId());
            params.put("courseId", courseId);
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .updateTrialNoticeStatus(RetrofitManager.toJsonBody(params))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onSuccess(BaseBean bean) {
                            HashMap<String, String> mit = new HashMap<>();
                            mit.put("stuId", AppSettings.getInstance().getStuId() + "");
                            MobclickAgent.onEvent(MainPhoneActivity.this, "c2_app_Pop_MITTrail", mit);

                            if (!MainPhoneActivity.this.isFinishing()) {
                                if (trailDialog != null && trailDialog.isShowing()) {
                                    trailDialog.dismiss();
                                }
                            }

                            trailDialog = new ConfirmDialog(MainPhoneActivity.this, "《Lava Lamp--瓶中熔岩》", new ConfirmDialog.ConfirmListener() {

                                @Override
                                public void onConfirm() {
                                    trailDialog.dismiss();
                                    Intent nasaIntent = new Intent(MainPhoneActivity.this, NASALessonListActivity.class);
                                    nasaIntent.putExtra("courseId", courseId);
                                    startActivity(nasaIntent);

                                    HashMap<String, String> maps = new HashMap<>();
                                    maps.put("stuId", AppSettings.getInstance().getStuId() + "");
                                    MobclickAgent.onEvent(MainPhoneActivity.this, "c2_app_Pop_MITTrail_MITClassDetail", maps);
                                }

                                @Override
                                public void onCancel() {
                                    trailDialog.dismiss();
                                }
                            });
                            trailDialog.setTitle("已领取试听课");
                            trailDialog.setMessage(getString(R.string.dialog_shiting_nasa_info));
                            trailDialog.setConfirmText("马上预约");

                            if (trailDialog != null && !trailDialog.isShowing()) {
                                trailDialog.show();
                            }
                        }

                        @Override
                        protected void onError(int code, String msg) {

                        }

                        @Override
                        protected void onFailed(int errCode, String errMsg) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For tagType 0, course type 0 stores level and replay expiry, types 1 and 3 call
     * selectByStuIdAndCourseId with 0L and false, and type 5 stores the expire date. For tagType
     * 1, only type 5 is used and stores the SAC expiry. Other combinations are ignored.
     */
    public void loadStudentLessons(long stuId) {
        if (!lessonListIdle) {
            return;
        }
        lessonListIdle = false;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("stuId", stuId);
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .listStudentLessons(params)
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<StudentLessonListResultBean>() {
                        @Override
                        protected void onSuccess(StudentLessonListResultBean bean) {
                            lessonListIdle = true;
                            if ((bean.data != null) && (bean.data.size() > 0)) {
                                for (int i = 0; i < bean.data.size(); i++) {
                                    if (bean.data.get(i).tagType == 0) {
                                        switch (bean.data.get(i).courseType) {
                                            case 0:
                                                AppSettings.getInstance().setLevel((bean.data.get(i).stuLevel));
                                                AppSettings.getInstance().setNgkReplayExpireDate((bean.data.get(i).replayExpireDate));
                                                break;
                                            case 1:
                                            case 3:
                                                selectByStuIdAndCourseId(AppSettings.getInstance().getStuId(), bean.data.get(i).courseId, bean.data.get(i).courseType, 0L, false);
                                                break;
                                            case 5:
                                                AppSettings.getInstance().setExpireDate((bean.data.get(i).expireDate));
                                                break;
                                        }
                                    } else if (bean.data.get(i).tagType == 1) {
                                        switch (bean.data.get(i).courseType) {
                                            case 5:
                                                AppSettings.getInstance().setSacExpireDate((bean.data.get(i).expireDate));
                                                break;
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        protected void onError(int code, String msg) {
                            lessonListIdle = true;
                        }

                        @Override
                        protected void onFailed(int errCode, String errMsg) {
                            lessonListIdle = true;
                            ToastUtils.showDefaultToastSafely(MainPhoneActivity.this, errMsg);
                        }
                    });
        } catch (Exception e) {
            lessonListIdle = true;
            e.printStackTrace();
        }
    }


    /**
     * Records the first-login date when none is stored or courseLoadMode is 1, then stores one
     * course id per type 0 to 4 for tagType 0 entries. setExpireDate is also written by
     * loadStudentLessons, so whichever response is handled last decides the stored value.
     */
    public void loadCourseInfo(long stuId, long channelId) {
        if (!courseInfoIdle) {
            return;
        }
        courseInfoIdle = false;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("stuId", stuId);
            params.put("channelId", channelId);
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .listCoursesV4(params)
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<ListCourseInfoBean>() {
                        @Override
                        protected void onSuccess(ListCourseInfoBean bean) {
                            courseInfoIdle = true;
                            if ((AppSettings.getInstance().getFirstLoginTime() == null || AppSettings.getInstance().getFirstLoginTime().length() <= 0)
                                    || courseLoadMode == 1) {
                                AppSettings.getInstance().setFirstLoginTime(getTodayDate());
                            }
                            if ((bean.data != null) && (bean.data.size() > 0)) {

                                for (int i = 0; i < bean.data.size(); i++) {
                                    if (bean.data.get(i).tagType == 0) {
                                        switch (bean.data.get(i).courseType) {
                                            case 0:
                                                AppSettings.getInstance().setNgkCourseId(bean.data.get(i).id);
                                                AppSettings.getInstance().setExpireDate(DateUtils.formatDateOfTimestamp(bean.data.get(i).stuExpireDate));
                                                if (bean.data.get(i).stuStatus == 2) {
                                                    // Only a type 0 course with stuStatus 2 whose notice
                                                    // is still unacknowledged (0) triggers the server
                                                    // update.
                                                    if (bean.data.get(i).noticeStatus == 0) {
                                                        sendCourseNotice(bean.data.get(i).id);
                                                    }
                                                }

                                                break;
                                            case 1:
                                                AppSettings.getInstance().setNasaCourseId(bean.data.get(i).id);
                                                if (bean.data.get(i).stuStatus == 1) {
                                                    // A type 1 course with stuStatus 1 and
                                                    // trailNoticeStatus 0 triggers the trial dialog,
                                                    // which is shown only after the server records the
                                                    // notice.
                                                    if (bean.data.get(i).trailNoticeStatus == 0) {
                                                        showMitTrailDialog(bean.data.get(i).id);
                                                    }
                                                }
                                                break;
                                            case 2:
                                                AppSettings.getInstance().setPhcCourseId(bean.data.get(i).id);
                                                break;
                                            case 3:
                                                AppSettings.getInstance().setPuCourseId(bean.data.get(i).id);
                                                break;
                                            case 4: {
                                                AppSettings.getInstance().setSphCourseId(bean.data.get(i).id);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        protected void onError(int code, String msg) {
                            courseInfoIdle = true;
                        }

                        @Override
                        protected void onFailed(int errCode, String errMsg) {
                            courseInfoIdle = true;
                            ToastUtils.showDefaultToastSafely(MainPhoneActivity.this, errMsg);
                        }
                    });
        } catch (Exception e) {
            courseInfoIdle = true;
            e.printStackTrace();
        }
    }

    /**
     * Queries invite status with the student id sent as referrerId. awardStatus 1 sets tab 3's
     * state to true, and any other value sets it to false. An empty invite URL keeps the
     * previously stored one.
     */
    public void loadInviteStatus(long stuId) {
        if (!inviteStatusIdle) {
            return;
        }
        inviteStatusIdle = false;
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("referrerId", stuId);
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .getInviteStatus(params)
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<InviteStatusResultBean>() {
                        @Override
                        protected void onSuccess(InviteStatusResultBean bean) {
                            inviteStatusIdle = true;
                            if (bean != null && bean.data != null) {
                                InviteStatusResultBean.InviteStatusBean status = bean.data;
                                if (status != null) {
                                    if (status.awardStatus == 1) {
                                        bottomNavigationBar.onTabStateChanged(3, true);
                                    } else {
                                        bottomNavigationBar.onTabStateChanged(3, false);
                                    }

                                    if (!TextUtils.isEmpty(bean.data.mayReferralAppPushUrl)) {
                                        AppSettings.getInstance().setInviteUrl(bean.data.mayReferralAppPushUrl);
                                    }
                                }
                            }
                        }

                        @Override
                        protected void onError(int code, String msg) {
                            inviteStatusIdle = true;
                        }

                        @Override
                        protected void onFailed(int errCode, String errMsg) {
                            inviteStatusIdle = true;
                            ToastUtils.showDefaultToastSafely(MainPhoneActivity.this, errMsg);
                        }
                    });
        } catch (Exception e) {
            inviteStatusIdle = true;
            e.printStackTrace();
        }
    }

    /**
     * Drops beans without a picture URL. Confirming reports the popup id for every type, then
     * routes by popupType: 1 does nothing, 2 maps the keywords mine, study, PUList and NGK, 3
     * opens a web page and 4 a mini program. Unknown keywords or types do nothing beyond the
     * report.
     */
    private void showPopup(PopupInfoBean bean) {
        if (TextUtils.isEmpty(bean.picUrl)) {
            return;
        }
        PopupDialog dialog = new PopupDialog(this, bean, new PopupDialog.PopupClickListener() {
            @Override
            public void onPopupConfirmed(PopupInfoBean info) {
                reportPushedTip(info.popupInfoId);
                switch (info.popupType) {
                    case 1:
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(info.jumpUrl)) {
                            if (info.jumpUrl.equals("mine")) {
                                bottomNavigationBar.setCurrentTab(3);
                            } else if (info.jumpUrl.equals("study")) {
                                bottomNavigationBar.setCurrentTab(2);
                            } else if (info.jumpUrl.equals("PUList")) {
                                Intent pulist = new Intent(MainPhoneActivity.this, PULessonListActivity.class);
                                pulist.putExtra("courseId", AppSettings.getInstance().getPuCourseId());
                                MainPhoneActivity.this.startActivity(pulist);
                            } else if (info.jumpUrl.equals("NGK")) {
                                Intent nGKListactivity = new Intent(MainPhoneActivity.this, NGKLessonListActivity.class);
                                nGKListactivity.putExtra("courseId", AppSettings.getInstance().getNgkCourseId());
                                MainPhoneActivity.this.startActivity(nGKListactivity);
                            }
                        }
                        break;
                    case 3:
                        Intent mIntent = new Intent(MainPhoneActivity.this, WebActivity.class);
                        mIntent.putExtra("url", NavigationHelper.addUrlParams(info.jumpUrl));
                        startActivity(mIntent);
                        break;
                    case 4:
                        NavigationHelper.openMiniProgram(MainPhoneActivity.this, info.jumpUrl, info.wechatOriginalId);
                        break;
                }
            }

            @Override
            public void onPopupClosed(PopupInfoBean info) {

            }
        });
        dialog.show();
    }
}
