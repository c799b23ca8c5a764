/*
 * Lets a student switch between three course levels, 0 to 2, and sends the choice to the server.
 * initUI picks a tablet or phone layout, binds the views and, on phones, scales the level cards to
 * the screen width. initData wires the back button and the three level cards, then calls
 * refreshLevelView to mark the stored level. Tapping a card opens a confirm dialog that leads to
 * switchLevel; a failure with the team code opens a second dialog that resends the request with
 * the force flag set. The requesting flag lets only one request run at a time, and AppSettings
 * holds the level that every step reads and writes.
 */
package com.calmevex.stu.ui.lesson.ngk;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.updateLevelResultBean;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.ui.dialog.ConfirmDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class NGKChangeLevelActivity extends BaseActivity {

    private RelativeLayout titleLayout;
    private ImageView backImage;
    private TextView msgText;
    private TextView tipText;
    /**
     * Level shown by refreshLevelView, read from AppSettings; it keeps its old value, 0 at first,
     * if the read throws.
     */
    private int currentLevel;
    private RelativeLayout level0Layout;
    private ImageView level0Image;
    private ImageView level0CurrentImage;
    private RelativeLayout level1Layout;
    private ImageView level1Image;
    private ImageView level1CurrentImage;
    private RelativeLayout level2Layout;
    private ImageView level2Image;
    private ImageView level2CurrentImage;
    private ConfirmDialog switchDialog;
    /**
     * True while no switch request is running; switchLevel clears it before sending and every
     * callback sets it back, so extra taps in between are dropped without feedback.
     */
    private boolean requesting = true;
    private ConfirmDialog teamRemindDialog;

    @Override
    protected void initData() {
        // Every listener below uses views bound in initUI, so initUI must have run before this
        // method.
        super.initData();

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        level0Layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                confirmLevelSwitch(0);
            }
        });

        level1Layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                confirmLevelSwitch(1);
            }
        });

        level2Layout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                confirmLevelSwitch(2);
            }
        });

        // Marks the stored level when the screen opens.
        refreshLevelView();
    }

    @Override
    protected void initUI() {
        super.initUI();

        // Only one of tipText and msgText is bound, depending on the layout, so the other stays
        // null.
        if(DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.tab_activity_changlevel_layout);
            tipText = (TextView) findViewById(R.id.tvTip);
            // Both placeholders get the same cut-off time from AppSettings: switches made before
            // it take effect the same day, switches made later take effect the next day.
            tipText.setText(String.format("每天%s前切换当天生效，%s后次日生效", AppSettings.getInstance().getChangeValidDivisionTime(), AppSettings.getInstance().getChangeValidDivisionTime()));
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_changlevel_layout);
            msgText = (TextView) findViewById(R.id.TextView_msg);
            msgText.setText(String.format("操作说明\n1、不同的课程阶段代表不同的难易程度，适合不同年龄段的孩子，请你根据实际情况选择；\n" +
                    "2、课程阶段切换不限次数，%s前切换当日生效，%s后切换次日生效。", AppSettings.getInstance().getChangeValidDivisionTime(), AppSettings.getInstance().getChangeValidDivisionTime()));
        }

        titleLayout = (RelativeLayout) findViewById(R.id.rlTitle);
        backImage = (ImageView) findViewById(R.id.ImageView_back);
        level0Image = (ImageView) findViewById(R.id.ivLevel0);
        level0CurrentImage = (ImageView) findViewById(R.id.ivLevelCurrent0);
        level1Image = (ImageView) findViewById(R.id.ivLevel1);
        level1CurrentImage = (ImageView) findViewById(R.id.ivLevelCurrent1);
        level2Image = (ImageView) findViewById(R.id.ivLevel2);
        level0Layout = (RelativeLayout) findViewById(R.id.rlLevel0);
        level1Layout = (RelativeLayout) findViewById(R.id.rlLevel1);
        level2Layout = (RelativeLayout) findViewById(R.id.rlLevel2);
        level2CurrentImage = (ImageView) findViewById(R.id.ivLevelCurrent2);
        // Makes sure the third level card is shown in both layouts.
        level2Layout.setVisibility(View.VISIBLE);

        if(DeviceUtils.isPhone()) {
            // Scale the level cards from a 360-wide design to the screen width, keeping a 326:119 ratio
            RelativeLayout.LayoutParams level0Params = (RelativeLayout.LayoutParams) level0Image.getLayoutParams();
            // Example: on a 1080-pixel-wide screen the width is 1080 × 326 / 360 = 978, and the
            // height below is 978 × 119 / 326 = 357.
            level0Params.width = (int) (AppUtils.getScreenWidth(NGKChangeLevelActivity.this) * 326.0F / 360.0F);
            level0Params.height = (int) (level0Params.width * 119.0F / 326.0F);
            RelativeLayout.LayoutParams level1Params = (RelativeLayout.LayoutParams) level1Image.getLayoutParams();
            level1Params.width = (int) (AppUtils.getScreenWidth(NGKChangeLevelActivity.this) * 326.0F / 360.0F);
            level1Params.height = (int) (level1Params.width * 119.0F / 326.0F);
            RelativeLayout.LayoutParams level2Params = (RelativeLayout.LayoutParams) level2Image.getLayoutParams();
            level2Params.width = (int) (AppUtils.getScreenWidth(NGKChangeLevelActivity.this) * 326.0F / 360.0F);
            level2Params.height = (int) (level2Params.width * 119.0F / 326.0F);
        }
    }

    /**
     * Any level other than 1 or 2, including a failed read, falls through to the level-0 branch.
     * In that branch only the "current" marker for the stored level is visible. Phones also swap
     * each card's background so that only the current card uses its active drawable.
     */
    public void refreshLevelView() {
        try {
            // If this read throws NumberFormatException, currentLevel keeps its previous value.
            currentLevel = AppSettings.getInstance().getLevel();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if(currentLevel == 1) {
            level0CurrentImage.setVisibility(View.INVISIBLE);
            level1CurrentImage.setVisibility(View.VISIBLE);
            level2CurrentImage.setVisibility(View.INVISIBLE);
            if(DeviceUtils.isPhone()) {
                level0Image.setBackgroundResource(R.drawable.ngk_level_0_disable);
                level1Image.setBackgroundResource(R.drawable.ngk_level_1);
                level2Image.setBackgroundResource(R.drawable.ngk_level_2_disable);
            }
        } else if (currentLevel == 2) {
            level0CurrentImage.setVisibility(View.INVISIBLE);
            level1CurrentImage.setVisibility(View.INVISIBLE);
            level2CurrentImage.setVisibility(View.VISIBLE);
            if(DeviceUtils.isPhone()) {
                level0Image.setBackgroundResource(R.drawable.ngk_level_0_disable);
                level1Image.setBackgroundResource(R.drawable.ngk_level_1_disable);
                level2Image.setBackgroundResource(R.drawable.ngk_level_2);
            }
        } else {
            level0CurrentImage.setVisibility(View.VISIBLE);
            level1CurrentImage.setVisibility(View.INVISIBLE);
            level2CurrentImage.setVisibility(View.INVISIBLE);
            if(DeviceUtils.isPhone()) {
                level0Image.setBackgroundResource(R.drawable.ngk_level_0);
                level1Image.setBackgroundResource(R.drawable.ngk_level_1_disable);
                level2Image.setBackgroundResource(R.drawable.ngk_level_2_disable);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On tablets only the navigation bar is made transparent. On phones the bar layout is
        // padded for titleLayout, the status bar uses dark text and the navigation bar is left
        // alone.
        if(DeviceUtils.isTablet()) {
            mImmersionBar.transparentNavigationBar().init();
        } else {
            mImmersionBar.titleBar(titleLayout).statusBarDarkFont(true).navigationBarEnable(false).init();
        }
    }

    /**
     * Compares against the level stored in AppSettings, not currentLevel. Choosing the stored
     * level only shows a toast saying it is already active, and no dialog opens.
     */
    private void confirmLevelSwitch(final int level) {
        if(level == AppSettings.getInstance().getLevel()) {
            ToastUtils.showDefaultToastSafely(NGKChangeLevelActivity.this, "你当前的课程已经是L" + level + "阶段课程");
            return;
        }
        switchDialog = new ConfirmDialog(NGKChangeLevelActivity.this, "切换后，你的哈佛百科课程将会改为L" + level, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {

                switchDialog.dismiss();

                try {
                    // The first attempt passes ifForceUpdate 0, so the server may refuse because
                    // of a team the student is in; onFailed then handles that case.
                    switchLevel(AppSettings.getInstance().getStuId(), level, 0);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                switchDialog.dismiss();
            }
        });
        switchDialog.show();
    }


    /**
     * Posts a JSON body with the student id, the target level and the force flag. The response is
     * observed on the schedulers from RxSchedulers and is tied to the activity lifecycle through
     * bindToLifecycle. If requesting is already false, the call does nothing.
     */
    public void switchLevel(long id, final int level, int ifForceUpdate) {
        if(requesting) {
            requesting = false;
            try {
                JSONObject jo = new JSONObject();
                jo.put("id", id);
                jo.put("level", level);
                jo.put("ifForceUpdate", ifForceUpdate);

                RetrofitManager.getInstance().create(StudentApi.class)
                        .updateStuLevel(RetrofitManager.toRequestBody(jo))
                        .compose(RxSchedulers.observableSchedulers())
                        .compose(bindToLifecycle())
                        .subscribe(new ApiObserver<updateLevelResultBean>() {
                            @Override
                            protected void onSuccess(updateLevelResultBean result) {
                                // Clears the in-flight state first, so a later switch is possible
                                // even if one of the writes below throws.
                                requesting = true;
                                // The server returns the whole student profile. Each field is
                                // copied into AppSettings, the new level included, so later
                                // screens read the updated values.
                                updateLevelResultBean.updateLevel data = result.data;
                                AppSettings.getInstance().setCnName(data.cnName);
                                AppSettings.getInstance().setEnName(data.enName);
                                AppSettings.getInstance().setStuId(data.id);
                                AppSettings.getInstance().setTraceId(data.traceId);
                                AppSettings.getInstance().setPortrait(data.portrait);
                                AppSettings.getInstance().setMvpCnt(data.mvpCnt);
                                AppSettings.getInstance().setAwardCnt(data.awardCnt);
                                AppSettings.getInstance().setHasLessonCnt(data.hasLessonCnt);
                                AppSettings.getInstance().setBirDate(data.birDate);
                                AppSettings.getInstance().setSex(data.sex);
                                AppSettings.getInstance().setLevel(data.level);
                                // Redraws the level markers from the level that was just stored,
                                // although the activity closes right after.
                                refreshLevelView();
                                // A levelStatus of 0 gives a toast saying the switch takes effect
                                // at midnight. Any other value gives a toast saying the chosen
                                // level is now selected.
                                if (result.data.levelStatus == 0) {
                                    ToastUtils.showDefaultToastSafely(NGKChangeLevelActivity.this, "切换成功，明日0点生效");
                                } else {
                                    ToastUtils.showDefaultToastSafely(NGKChangeLevelActivity.this, "宝贝已选择L" + level + "阶段课程");
                                }
                                finish();
                            }

                            @Override
                            protected void onError(int code, String message) {
                                // Errors only clear the in-flight state and show nothing to the
                                // user.
                                requesting = true;
                            }

                            @Override
                            protected void onFailed(int code, String message) {
                                // This runs before the team dialog opens, so the forced resend
                                // from that dialog is not blocked by the flag.
                                requesting = true;
                                // The student is in a team for an unstarted lesson; ask before forcing the switch
                                if(code == 80030001) {
                                    showTeamRemindDialog(level);
                                } else {
                                    // Any other failure code shows the server's message as a
                                    // toast.
                                    ToastUtils.showToastSafely(NGKChangeLevelActivity.this, message, 0);
                                }
                            }
                        });
            } catch (Exception e) {
                // Covers failures while building the JSON body or setting up the call, so the
                // screen can still send another request.
                requesting = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * Warns that the student will leave the team they are in and asks whether to switch anyway. It
     * logs an analytics event with the student id when the dialog opens, and another when the user
     * confirms; both events are sent on phones only.
     */
    public void showTeamRemindDialog(final int level) {
        teamRemindDialog = new ConfirmDialog(NGKChangeLevelActivity.this, "你有未开始的课程正在组队中，如果切换课程阶段，生效后将会离开组队，是否确认要切换课程阶段", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (DeviceUtils.isPhone()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("stuId", "" + AppSettings.getInstance().getStuId());
                    MobclickAgent.onEvent(NGKChangeLevelActivity.this, "c2_app_NGK_SwitchLevel_TeamRemind_OK", map);
                }
                // Sends the request again with ifForceUpdate 1, asking the server to switch
                // despite the team.
                switchLevel(AppSettings.getInstance().getStuId(), level, 1);
                teamRemindDialog.dismiss();
            }

            @Override
            public void onCancel() {
                // Cancelling only closes the dialog, and the level stays as it was.
                teamRemindDialog.dismiss();
            }
        });
        teamRemindDialog.show();
        if (DeviceUtils.isPhone()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("stuId", "" + AppSettings.getInstance().getStuId());
            MobclickAgent.onEvent(this, "c2_app_NGK_SwitchLevel_TeamRemind", map);
        }
    }
}
