/*
 * Shows a level picker for a course and sends the student to SPHLessonListActivity for the level
 * they choose, or offers to unlock the course first. On tablets it uses a horizontal RecyclerView
 * in landscape. On phones it uses a ViewPager gallery in portrait, with one dot indicator per
 * page. initUI picks the layout and finds the views. initData then reads the intent extras, runs
 * the device-specific setup and starts loadLevels, whose response fills levelBean and levels.
 * currentLevel is shared by the pager listener, the tablet click handler, the go button and
 * unlockCourse, and it always travels to the lesson list as currentLevel + 1.
 */
package com.calmevex.stu.ui.lesson.sph;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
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
import com.calmevex.stu.bean.SPHLevelBean;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.CloudAnimUtil;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.GalleryViewPager.ChangeLevelTransformer;
import com.calmevex.stu.widget.GalleryViewPager.SPHGalleryAdapter;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.ui.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SPHChangeLevelActivity extends BaseActivity {
    /**
     * initialLevel comes from the "level" extra and is 0 when the extra is absent, which selects
     * the "change level" titles; the phone gallery treats it as 1-based. currentLevel is the
     * 0-based index of the selected level, written by onPageSelected on phones and by item clicks
     * on tablets.
     */
    public int initialLevel, currentLevel;
    public long courseId;
    /**
     * Passed through unchanged as the "stuExpireDate" extra whenever the lesson list is opened.
     */
    private String stuExpireDate;

    /**---------------------------平板视图----------------------------*/
    private RecyclerView levelRecycler;
    /**
     * Tablet-only adapter; it is null on phones, so phone code paths must not touch it.
     */
    private SphLevelAdapter levelAdapter;
    private TextView titleText, titleText2;

    /**---------------------------手机视图----------------------------*/
    public ImageView backButton;
    /**
     * Phone-only gallery; its page index is the same 0-based level index used by currentLevel and
     * dotViews.
     */
    private ViewPager galleryPager;
    private LinearLayout dotsLayout;
    /**
     * Holds one dot per entry of levelImageIds, so dot i always belongs to gallery page i; it is
     * rebuilt by initDots.
     */
    private ArrayList<ImageView> dotViews;
    /**
     * buyLayout replaces goButton when the selected level has no data or has buyStatus 2;
     * galleryLayout wraps the pager and gets its top margin from initPhoneData.
     */
    private RelativeLayout buyLayout, galleryLayout;
    public TextView titleView1, titleView2, goButton, cancelButton;
    private TextView lockView;
    public SPHGalleryAdapter galleryAdapter;
    /**
     * The length of this array (6) sets the number of gallery pages, the number of dots, the
     * offscreen page limit and the modulo in onPageSelected.
     */
    private int[] levelImageIds = {
            R.drawable.sph_level_1,
            R.drawable.sph_level_2,
            R.drawable.sph_level_3,
            R.drawable.sph_level_4,
            R.drawable.sph_level_5,
            R.drawable.sph_level_6
    };
    /**
     * Created during field initialisation on the thread that builds the activity. Every post()
     * therefore runs a dot change after the current pager callback returns, not inside it.
     */
    public Handler handler = new Handler();

    /**
     * Scroll bookkeeping for the dot animation: lastOffset 0 means "no baseline yet", and
     * lastPosition is the page that the current offsets belong to.
     */
    public int scrollState, lastPosition;
    public float lastOffset;

    /**
     * True means no unlock request is in flight. unlockCourse clears it while the request runs,
     * and each callback or exception sets it back.
     */
    private boolean isUnlocking = true; //标志位，防止重复点击

    /**
     * Kept so that showUnlockDialog can dismiss an existing dialog before it builds a new one.
     */
    private ConfirmDialog dialog;
    /**
     * True while no level request is pending. loadLevels clears it, and every outcome of the
     * request sets it back.
     */
    public boolean canLoadLevels = true;
    /**
     * levelBean is the last successful response, read by the phone go button and by
     * onPageSelected. levels is the tablet adapter's list, refilled in place on each success.
     */
    public SPHLevelBean levelBean;
    public ArrayList<SPHLevelBean.SPHLevel> levels = new ArrayList<>();

    @Override
    protected void initData() {
        super.initData();
        // Default 0 for both extras: 0 for level selects the first-time titles and the
        // first-not-bought auto-selection in loadLevels.
        initialLevel = getIntent().getIntExtra("level", 0);
        courseId = getIntent().getLongExtra("courseId", 0L);
        getIntent().getIntExtra("stuStatus", 0);
        stuExpireDate = getIntent().getStringExtra("stuExpireDate");
        // The tablet and phone setups touch disjoint sets of views, so only the branch matching
        // the layout chosen in initUI may run.
        if (DeviceUtils.isTablet()) {
            initTabletData();
        } else {
            initPhoneData();
        }
        // Started last so that the dots and the page listener from initPhoneData already exist
        // when the response sets the gallery's current page.
        loadLevels();
    }

    @Override
    public void initPhoneData() {
        super.initPhoneData();
        // The dots must exist before the listener is attached, because every listener callback
        // indexes dotViews.
        initDots();
        addPageListener();

        //修改轮播图尺寸
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) galleryPager.getLayoutParams();
        // Scales a 302-by-398 design size from a 360-wide reference. For example, a width of 1080
        // gives 1080 / 360 * 302 = 906 px, and then a height of 906 / 302 * 398 = 1194 px.
        params1.width = (int)(AppUtils.getDisplayWidth(this) / 360f * 302f);
        params1.height = (int)(params1.width / 302f * 398f);
        galleryPager.setLayoutParams(params1);

        // With no level passed in, the second title stays visible and the gallery sits lower
        // (147dp top margin). Otherwise that title goes INVISIBLE, so it still keeps its space,
        // and the gallery moves up to 132dp.
        if (initialLevel == 0) {
            titleView1.setText(R.string.text_phonics_level_change);
            titleView2.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) galleryLayout.getLayoutParams();
            params2.setMargins(AppUtils.dpToPx(SPHChangeLevelActivity.this, 29.0), AppUtils.dpToPx(SPHChangeLevelActivity.this, 147.0), AppUtils.dpToPx(SPHChangeLevelActivity.this, 29.0), 0);
            galleryLayout.setLayoutParams(params2);
        } else {
            titleView1.setText(R.string.text_phonics_level_change_1);
            titleView2.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) galleryLayout.getLayoutParams();
            params2.setMargins(AppUtils.dpToPx(SPHChangeLevelActivity.this, 29.0), AppUtils.dpToPx(SPHChangeLevelActivity.this, 132.0), AppUtils.dpToPx(SPHChangeLevelActivity.this, 29.0), 0);
            galleryLayout.setLayoutParams(params2);
        }
    }

    @Override
    public void initPhoneView() {
        super.initPhoneView();
        backButton = (ImageView) findViewById(R.id.ImageView_back);
        galleryPager = (ViewPager) findViewById(R.id.vp_gallery_vp);
        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        titleView1 = (TextView) findViewById(R.id.TextView_title1);
        titleView2 = (TextView) findViewById(R.id.TextView_title2);
        goButton = (TextView) findViewById(R.id.TextView_go);
        cancelButton = (TextView) findViewById(R.id.TextView_cancel);
        buyLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_buy);
        lockView = (TextView) findViewById(R.id.TextView_lock);
        galleryLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_gallery);

        // setTextSize(float) takes sp, and each size is scaled from a 640-high reference and
        // divided by 3. For example, a display height of 1920 gives 1920 / 640 * 17 / 3 = 17sp for
        // the first title.
        titleView1.setTextSize(AppUtils.getDisplayHeight(this) / 640f * 17f / 3f);
        titleView2.setTextSize(AppUtils.getDisplayHeight(this) / 640f * 12f / 3f);
        goButton.setTextSize(AppUtils.getDisplayHeight(this) / 640f * 15f / 3f);
        cancelButton.setTextSize(AppUtils.getDisplayHeight(this) / 640f * 15f / 3f);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // buyLayout is only shown for levels without data or with buyStatus 2, so tapping it just
        // shows a "not unlocked" toast.
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showDefaultToastSafely(SPHChangeLevelActivity.this, "课程还未解锁哦");
            }
        });
        lockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否可以进入lessonList
                boolean canEnterLesson;
                // Indexes 0 and 1 always open the lesson list. Any other index needs lockStatus 1
                // in levelBean; otherwise the unlock dialog appears instead.
                if (currentLevel == 0 || currentLevel == 1) {
                    canEnterLesson = true;
                } else if (levelBean.data.levels.get(currentLevel).lockStatus == 1) {
                    canEnterLesson = true;
                } else {
                    canEnterLesson = false;
                }

                if (canEnterLesson) {
                    Intent intent = new Intent(SPHChangeLevelActivity.this, SPHLessonListActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("stuExpireDate", stuExpireDate);
                    // If a lesson list activity is already in the task, the activities above it
                    // are cleared, so returning from the picker does not stack a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Maps the 0-based index to the 1-based "level" extra, so index 2 sends level
                    // 3. An index outside 0..5 adds no "level" extra at all.
                    switch (currentLevel) {
                        case 0: intent.putExtra("level", 1); break;
                        case 1: intent.putExtra("level", 2); break;
                        case 2: intent.putExtra("level", 3); break;
                        case 3: intent.putExtra("level", 4); break;
                        case 4: intent.putExtra("level", 5); break;
                        case 5: intent.putExtra("level", 6); break;
                    }
                    startActivity(intent);

                    // Analytics events are sent only on phones and carry the student id and the
                    // 0-based index.
                    if (DeviceUtils.isPhone()) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("stuId", AppSettings.getInstance().getStuId() + "");
                        map.put("level", currentLevel + "");
                        MobclickAgent.onEvent(SPHChangeLevelActivity.this, "c2_app_SPHDetail_SwitchLevel_LevelDetail", map);
                    }
                    // Closes the picker so that back from the lesson list does not return here.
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
        // Reads titleText and titleText2, so initTabletView must already have found them, which
        // initUI does before initData on tablets.
        if (initialLevel > 0) {
            titleText2.setVisibility(View.GONE);
            titleText.setText("请选择课程等级");
        } else {
            titleText2.setVisibility(View.VISIBLE);
            titleText.setText("请选择开始等级");
        }
    }

    @Override
    public void initTabletView() {
        super.initTabletView();
        backButton = (ImageView) findViewById(R.id.ImageView_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        levelRecycler = (RecyclerView) findViewById(R.id.recyclerView_level);
        // Heights and vertical margins come from AppUtils.getScreenHeightRatio with 600 as the
        // first argument, while the side margins are fixed at 85dp.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) levelRecycler.getLayoutParams();
        params.height = AppUtils.getScreenHeightRatio(600, 340.0F);
        params.setMargins(AppUtils.dpToPx(this, 85.0), AppUtils.getScreenHeightRatio(600, 169.0F), AppUtils.dpToPx(this, 85.0), AppUtils.getScreenHeightRatio(600, 91.0F));
        levelRecycler.setLayoutParams(params);
        // Horizontal so that the levels sit in a single row across the landscape screen.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        levelRecycler.setLayoutManager(layoutManager);
        // The adapter reports the tapped 0-based level and a status code. 0 offers the unlock
        // dialog, 1 opens the lesson list, 2 shows a "not unlocked" toast, and 3 shows a toast
        // naming a level.
        levelAdapter = new SphLevelAdapter(this, levels, new SphLevelAdapter.OnLevelClickListener() {
            @Override
            public void onItemClick(int level, int status) {
                currentLevel = level;
                switch (status) {
                    // currentLevel is already set to the tapped level, so an unlock confirmed from
                    // this dialog opens that level.
                    case 0: showUnlockDialog(); break;
                    case 1:
                        Intent intent = new Intent(SPHChangeLevelActivity.this, SPHLessonListActivity.class);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("stuExpireDate", stuExpireDate);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        switch (currentLevel) {
                            case 0: intent.putExtra("level", 1); break;
                            case 1: intent.putExtra("level", 2); break;
                            case 2: intent.putExtra("level", 3); break;
                            case 3: intent.putExtra("level", 4); break;
                            case 4: intent.putExtra("level", 5); break;
                            case 5: intent.putExtra("level", 6); break;
                        }
                        startActivity(intent);
                        if (DeviceUtils.isPhone()) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("stuId", AppSettings.getInstance().getStuId() + "");
                            map.put("level", currentLevel + "");
                            MobclickAgent.onEvent(SPHChangeLevelActivity.this, "c2_app_SPHDetail_SwitchLevel_LevelDetail", map);
                        }
                        finish();
                        finish();
                        break;
                    case 2: ToastUtils.showDefaultToastSafely(SPHChangeLevelActivity.this, "课程还未解锁哦"); break;
                    // The "%s" placeholder gets the 0-based index. Tapping index 2 therefore names
                    // level 2, which is the 1-based number of the level just before it.
                    case 3: ToastUtils.showDefaultToastSafely(SPHChangeLevelActivity.this, "完成level%s全部课程后解锁".replace("%s", currentLevel + "")); break;
                }
            }
        });
        levelRecycler.setAdapter(levelAdapter);
        // At this point levels is still empty, and loadLevels fills it and refreshes the adapter
        // later.
        levelAdapter.notifyDataSetChanged();

        // The titles are positioned with the same height-ratio helper as the list: 80 and 145 top
        // against 600, both centred horizontally.
        titleText = (TextView) findViewById(R.id.TextView_title);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        params1.setMargins(0, AppUtils.getScreenHeightRatio(600, 80.0F), 0, 0);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setLayoutParams(params1);
        titleText2 = (TextView) findViewById(R.id.TextView_title_2);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) titleText2.getLayoutParams();
        params2.setMargins(0, AppUtils.getScreenHeightRatio(600, 145.0F), 0, 0);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText2.setLayoutParams(params2);
    }

    @Override
    protected void initUI() {
        super.initUI();
        if (DeviceUtils.isTablet()) {
            // Orientation and layout are fixed here, before any view lookup, because each
            // init*View method expects the views of its own layout.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.tab_phonics_change_level_layout);
            // Plays the cloud entry animation using this activity's intent; it is tablet-only.
            CloudAnimUtil.playCloudEnterAnim(SPHChangeLevelActivity.this, getIntent(), null);
            initTabletView();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.phonics_change_level_layout);
            initPhoneView();
        }
    }

    public void loadLevels() {
        // Ignores calls while a request is pending, so overlapping responses cannot both rebuild
        // the list or gallery.
        if (canLoadLevels) {
            canLoadLevels = false;
            try {
                // The level request is sent with an empty parameter map.
                HashMap<String, Object> params = new HashMap<>();
                RetrofitManager.getInstance().getService(StudentApi.class).getSphLevel(params).compose(RxSchedulers.observableSchedulers()).subscribe(new ApiObserver<SPHLevelBean>() {
                    @Override
                    protected void onSuccess(SPHLevelBean response) {
                        canLoadLevels = true;
                        levelBean = response;
                        // Replaces a missing level list with an empty one, so the later size() and
                        // loop calls see zero levels instead of null.
                        if (levelBean != null && levelBean.data != null && levelBean.data.levels == null) {
                            levelBean.data.levels = new ArrayList<>();
                        }
                        if (DeviceUtils.isTablet()) {
                            if (levelBean != null && levelBean.data != null) {
                                // Refills the list the adapter was built with, in place, so that
                                // notifyDataSetChanged below shows the new rows.
                                levels.clear();
                                levels.addAll(levelBean.data.levels);
                                // Later setCurrentLevel calls override this one. A passed-in level
                                // wins; otherwise the first level whose buyStatus is not 2 wins;
                                // only when every level has buyStatus 2 does curLevel from the
                                // server remain.
                                levelAdapter.setCurrentLevel(levelBean.data.curLevel);
                                if (initialLevel > 0) {
                                    levelAdapter.setCurrentLevel(initialLevel);
                                } else {
                                    // For example, buyStatus values [2, 2, 1, …] select index 2.
                                    for (int i = 0; i < levels.size(); i++) {
                                        if (levels.get(i).buyStatus != 2) {
                                            levelAdapter.setCurrentLevel(i);
                                            break;
                                        }
                                    }
                                }
                                levelAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // The gallery adapter is rebuilt on every successful response from the
                            // fixed image list, the course id and the whole response.
                            galleryAdapter = new SPHGalleryAdapter(SPHChangeLevelActivity.this, levelImageIds, courseId, levelBean);
                            galleryPager.setAdapter(galleryAdapter);
                            // initialLevel is 1-based here, so 3 opens page 2. Without it, the
                            // first level whose buyStatus is not 2 is shown, as on tablets.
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
                            // With a limit equal to the page count (6), every page stays attached,
                            // so the transformer can style all neighbours during a swipe.
                            galleryPager.setOffscreenPageLimit(levelImageIds.length);
                            galleryPager.setPageTransformer(true, new ChangeLevelTransformer(SPHChangeLevelActivity.this));
                            // The pager is narrower than the screen (302/360 of its width), so
                            // touches on the surrounding container are forwarded to it, letting
                            // swipes beside the visible card move the gallery.
                            findViewById(R.id.ll_gallery_outer).setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    return galleryPager.dispatchTouchEvent(event);
                                }
                            });

                        }
                    }

                    @Override
                    protected void onError(int errCode, String error) {
                        // Errors only release the guard, without a message; failures below also
                        // show the server's failure text.
                        canLoadLevels = true;
                    }

                    @Override
                    protected void onFailed(int errCode, String failMsg) {
                        canLoadLevels = true;
                        ToastUtils.showDefaultToastSafely(SPHChangeLevelActivity.this, failMsg);
                    }
                });
            } catch (Exception e) {
                // A request that throws before subscribing must still release the guard, or
                // loadLevels would never run again.
                canLoadLevels = true;
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceUtils.isTablet()) {
            // Tablets make the navigation bar transparent; phones use dark status-bar icons on the
            // light layout, with the navigation-bar setting turned off.
            mImmersionBar.transparentNavigationBar().init();
        } else {
            mImmersionBar.statusBarDarkFont(true).navigationBarEnable(false).init();
        }
    }

    public void unlockCourse() {
        // Drops repeated taps while an unlock request is in flight.
        if (isUnlocking) {
            isUnlocking = false;
            try {
                JSONObject jsonObject = new JSONObject();
                // The request body is a JSON object holding only the course id.
                jsonObject.put("courseId", courseId);
                RetrofitManager.getInstance().getService(StudentApi.class).unlockCourse(RetrofitManager.toJsonBody(jsonObject)).compose(RxSchedulers.observableSchedulers()).subscribe(new ApiObserver<BaseBean>() {
                    @Override
                    protected void onSuccess(BaseBean response) {
                        // On success the wait dialog started by showUnlockDialog is closed, the
                        // guard is released, and the lesson list opens for the currently selected
                        // level, as it does for an already unlocked level.
                        hideWaitDialog();
                        ToastUtils.showDefaultToastSafely(SPHChangeLevelActivity.this, "课程已解锁");
                        isUnlocking = true;
                        Intent intent = new Intent(SPHChangeLevelActivity.this, SPHLessonListActivity.class);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("stuExpireDate", stuExpireDate);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The same 0-based to 1-based mapping as the go button: index 4 sends
                        // level 5.
                        switch (currentLevel) {
                            case 0: intent.putExtra("level", 1); break;
                            case 1: intent.putExtra("level", 2); break;
                            case 2: intent.putExtra("level", 3); break;
                            case 3: intent.putExtra("level", 4); break;
                            case 4: intent.putExtra("level", 5); break;
                            case 5: intent.putExtra("level", 6); break;
                        }
                        startActivity(intent);
                        if (DeviceUtils.isPhone()) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("stuId", AppSettings.getInstance().getStuId() + "");
                            map.put("level", currentLevel + "");
                            MobclickAgent.onEvent(SPHChangeLevelActivity.this, "c2_app_SPHDetail_SwitchLevel_LevelDetail", map);
                        }
                        finish();
                    }

                    @Override
                    protected void onError(int errCode, String error) {
                        // Closes the wait dialog and re-arms the guard without a toast, so the
                        // user can try again from the dialog.
                        hideWaitDialog();
                        isUnlocking = true;
                    }

                    @Override
                    protected void onFailed(int errCode, String failMsg) {
                        // Shows the server's failure message, then resets the wait dialog and the
                        // guard as on error.
                        ToastUtils.showDefaultToastSafely(SPHChangeLevelActivity.this, failMsg);
                        hideWaitDialog();
                        isUnlocking = true;
                    }
                });
            } catch (Exception e) {
                // Covers errors thrown while building the JSON body or the request, so that the
                // wait dialog never stays on screen.
                isUnlocking = true;
                hideWaitDialog();
                e.printStackTrace();
            }
        }
    }

    public void showUnlockDialog() {
        // Dismisses a previous dialog before the field is replaced, so that at most one unlock
        // dialog is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new ConfirmDialog(SPHChangeLevelActivity.this, "为保证最好的学习效果，请您从L2开始系统学习自然拼读课程，如果跳过中间级别可能会影响学习效果，您是否选择继续跳级预约？", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirming records an analytics event on phones, shows the wait dialog and then
                // calls unlockCourse, whose callbacks close that wait dialog again.
                if (DeviceUtils.isPhone()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("stuId", AppSettings.getInstance().getStuId() + "");
                    MobclickAgent.onEvent(SPHChangeLevelActivity.this, "c2_app_SPHDetail_SwitchLevel_UnlockCourse_OK", map);
                }
                showWaitDialog();
                unlockCourse();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                // Cancelling only records an analytics event on phones and closes the dialog;
                // currentLevel stays as it was.
                if (DeviceUtils.isPhone()) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("stuId", AppSettings.getInstance().getStuId() + "");
                    MobclickAgent.onEvent(SPHChangeLevelActivity.this, "c2_app_SPHDetail_SwitchLevel_UnlockCourse_NO", map);
                }
                dialog.dismiss();
            }
        });
        // Sets the confirm and cancel button labels before the dialog is shown.
        dialog.setButtonTexts("继续", "取消");
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void addPageListener() {
        galleryPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels) {
               // The first callback after a reset only records a baseline, because the direction
               // is known only once two offsets for the same position can be compared.
               if (lastOffset != 0) {
                   if (lastPosition == position) {
                       // A rising offset means the swipe is moving towards page position + 1. For
                       // example, at offset 0.5 both dots are 12 − 1 = 11dp and 10 + 1 = 11dp.
                       if (positionOffset - lastOffset > 0) {
                           handler.post(new Runnable() {
                               @Override
                               public void run() {
                                   LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dotViews.get(position).getLayoutParams();
                                   params.width = AppUtils.dpToPx(SPHChangeLevelActivity.this, 12f - positionOffset * 2f);
                                   params.height = AppUtils.dpToPx(SPHChangeLevelActivity.this, 12f - positionOffset * 2f);
                                   dotViews.get(position).setLayoutParams(params);
                               }
                           });
                           if (position < levelImageIds.length) {
                               // The next dot, at position + 1, grows from 10dp towards 12dp as
                               // the offset rises.
                               handler.post(new Runnable() {
                                   @Override
                                   public void run() {
                                       LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dotViews.get(position + 1).getLayoutParams();
                                       params.width = AppUtils.dpToPx(SPHChangeLevelActivity.this, 10f + positionOffset * 2f);
                                       params.height = AppUtils.dpToPx(SPHChangeLevelActivity.this, 10f + positionOffset * 2f);
                                       dotViews.get(position +  1).setLayoutParams(params);
                                   }
                               });
                           }
                       } else if (positionOffset - lastOffset < 0){
                           if (position < levelImageIds.length) {
                               handler.post(new Runnable() {
                                   @Override
                                   public void run() {
                                       LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dotViews.get(position + 1).getLayoutParams();
                                       params.width = AppUtils.dpToPx(SPHChangeLevelActivity.this, 12f - (1 - positionOffset) * 2f);
                                       params.height = AppUtils.dpToPx(SPHChangeLevelActivity.this, 12f - (1 - positionOffset) * 2f);
                                       dotViews.get(position +  1).setLayoutParams(params);
                                   }
                               });
                           }
                           handler.post(new Runnable() {
                               @Override
                               public void run() {
                                   LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dotViews.get(position).getLayoutParams();
                                   params.width = AppUtils.dpToPx(SPHChangeLevelActivity.this, 10f + (1 - positionOffset) * 2f);
                                   params.height = AppUtils.dpToPx(SPHChangeLevelActivity.this, 10f +  (1 - positionOffset) * 2f);
                                   dotViews.get(position).setLayoutParams(params);
                               }
                           });
                       }
                       // The new offset becomes the reference for the next callback of the same
                       // position.
                       lastOffset = positionOffset;
                   } else {
                       // The position changed mid-swipe, so the stored offset is cleared and the
                       // next callback starts a fresh baseline.
                       lastPosition = position;
                       lastOffset = 0;
                   }
               } else {
                   // Records the baseline for the next comparison.
                   lastPosition = position;
                   lastOffset = positionOffset;
               }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once the pager starts settling after the finger lifts, the baseline is cleared,
                // so the settle animation is measured from a new starting offset.
                scrollState = state;
                if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                    lastOffset = 0;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The selected page index is the 0-based level used by the go button and by
                // unlockCourse.
                currentLevel = position;
                for (int i = 0; i < levelImageIds.length; i++) {
                    // With 6 images, positions 0 to 5 map to themselves. The chosen dot gets the
                    // highlighted shape and all the others get the plain one.
                    if (i == position % levelImageIds.length) {
                        final int index = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dotViews.get(index).setImageResource(R.drawable.shape_dots_00a0ff);
                            }
                        });
                    } else {
                        final int index = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dotViews.get(index).setImageResource(R.drawable.shape_dots_dfdfdf);
                            }
                        });
                    }
                }
                // For each page, goButton shows only when levelBean has an entry at that index
                // with buyStatus other than 2; otherwise buyLayout shows. For example, with 3
                // levels loaded, page 4 shows buyLayout. lockView is hidden in every case.
                switch (position){
                    case 0:
                        if (levelBean == null || levelBean.data == null || levelBean.data.levels.size() <= 0) {
                            goButton.setVisibility(View.GONE);
                            buyLayout.setVisibility(View.VISIBLE);
                            lockView.setVisibility(View.GONE);
                        } else {
                            if (levelBean.data.levels.get(0).buyStatus != 2) {
                                goButton.setVisibility(View.VISIBLE);
                                buyLayout.setVisibility(View.GONE);
                                lockView.setVisibility(View.GONE);
                            } else {
                                goButton.setVisibility(View.GONE);
                                buyLayout.setVisibility(View.VISIBLE);
                                lockView.setVisibility(View.GONE);
                            }
                        }
                        break;

                    case 1:
                        if (levelBean == null || levelBean.data == null || levelBean.data.levels.size() <= 1) {
                            goButton.setVisibility(View.GONE);
                            buyLayout.setVisibility(View.VISIBLE);
                            lockView.setVisibility(View.GONE);
                        } else {
                            if (levelBean.data.levels.get(1).buyStatus != 2) {
                                goButton.setVisibility(View.VISIBLE);
                                buyLayout.setVisibility(View.GONE);
                                lockView.setVisibility(View.GONE);
                            } else {
                                goButton.setVisibility(View.GONE);
                                buyLayout.setVisibility(View.VISIBLE);
                                lockView.setVisibility(View.GONE);
                            }
                        }
                        break;

                    case 2:
                        if (levelBean == null || levelBean.data == null || levelBean.data.levels.size() <= 2) {
                            goButton.setVisibility(View.GONE);
                            buyLayout.setVisibility(View.VISIBLE);
                            lockView.setVisibility(View.GONE);
                        } else {
                            if (levelBean.data.levels.get(2).buyStatus != 2) {
                                goButton.setVisibility(View.VISIBLE);
                                buyLayout.setVisibility(View.GONE);
                                lockView.setVisibility(View.GONE);
                            } else {
                                goButton.setVisibility(View.GONE);
                                buyLayout.setVisibility(View.VISIBLE);
                                lockView.setVisibility(View.GONE);
                            }
                        }
                        break;

                    case 3:
                        if (levelBean == null || levelBean.data == null || levelBean.data.levels.size() <= 3) {
                            goButton.setVisibility(View.GONE);
                            buyLayout.setVisibility(View.VISIBLE);
                            lockView.setVisibility(View.GONE);
                        } else {
                            if (levelBean.data.levels.get(3).buyStatus != 2) {
                                goButton.setVisibility(View.VISIBLE);
                                buyLayout.setVisibility(View.GONE);
                                lockView.setVisibility(View.GONE);
                            } else {
                                goButton.setVisibility(View.GONE);
                                buyLayout.setVisibility(View.VISIBLE);
                                lockView.setVisibility(View.GONE);
                            }
                        }
                        break;

                    case 4:
                        if (levelBean == null || levelBean.data == null || levelBean.data.levels.size() <= 4) {
                            goButton.setVisibility(View.GONE);
                            buyLayout.setVisibility(View.VISIBLE);
                            lockView.setVisibility(View.GONE);
                        } else {
                            if (levelBean.data.levels.get(4).buyStatus != 2) {
                                goButton.setVisibility(View.VISIBLE);
                                buyLayout.setVisibility(View.GONE);
                                lockView.setVisibility(View.GONE);
                            } else {
                                goButton.setVisibility(View.GONE);
                                buyLayout.setVisibility(View.VISIBLE);
                                lockView.setVisibility(View.GONE);
                            }
                        }
                        break;

                    case 5:
                        if (levelBean == null || levelBean.data == null || levelBean.data.levels.size() <= 5) {
                            goButton.setVisibility(View.GONE);
                            buyLayout.setVisibility(View.VISIBLE);
                            lockView.setVisibility(View.GONE);
                        } else {
                            if (levelBean.data.levels.get(5).buyStatus != 2) {
                                goButton.setVisibility(View.VISIBLE);
                                buyLayout.setVisibility(View.GONE);
                                lockView.setVisibility(View.GONE);
                            } else {
                                goButton.setVisibility(View.GONE);
                                buyLayout.setVisibility(View.VISIBLE);
                                lockView.setVisibility(View.GONE);
                            }
                        }
                        break;

                    // Any page index beyond 5 falls back to the buy layout.
                    default:
                        goButton.setVisibility(View.GONE);
                        buyLayout.setVisibility(View.VISIBLE);
                        lockView.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    public void initDots() {
        // Builds one 10dp plain dot per level image, separated by 8dp right margins, with no
        // margin after the last dot.
        dotViews = new ArrayList<>();
        dotViews.clear();
        dotsLayout.removeAllViews();
        for (int i = 0; i < levelImageIds.length; i++) {
            ImageView dotView = new ImageView(SPHChangeLevelActivity.this);
            dotView.setImageResource(R.drawable.shape_dots_dfdfdf);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(SPHChangeLevelActivity.this, 10.0), AppUtils.dpToPx(SPHChangeLevelActivity.this, 10.0));
            if (i != levelImageIds.length - 1) {
                dotParams.setMargins(0, 0, AppUtils.dpToPx(this, 8.0), 0);
            }
            dotView.setLayoutParams(dotParams);
            dotViews.add(dotView);
            dotsLayout.addView(dotView);

            // Once the dot at currentLevel has been added, it gets the highlighted shape, and a
            // posted resize makes it 12dp after layout, matching the selected size used by the
            // scroll animation.
            if (currentLevel < dotViews.size()) {
                dotViews.get(currentLevel).setImageResource(R.drawable.shape_dots_00a0ff);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dotViews.get(currentLevel).getLayoutParams();
                        params.width = AppUtils.dpToPx(SPHChangeLevelActivity.this, 12.0);
                        params.height = AppUtils.dpToPx(SPHChangeLevelActivity.this, 12.0);
                        dotViews.get(currentLevel).setLayoutParams(params);
                    }
                });
            }
        }
    }
}
