/*
 * Shows the student's achievement awards in a list and lets each one be claimed. initUI picks a
 * tablet or phone layout and, on phones only, adds a header with the current achievement points;
 * initData then binds an adapter to the shared awards list. Every onResume empties that list and
 * refetches it with loadAwards. Claiming goes through receiveAward, which sends one acknowledge
 * request at a time, shows a dialog or popup for the reward, and then reloads the list.
 */
package com.calmevex.stu.ui.achieve;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.AchieveAwardBean;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.widget.CommonTitleBar;

import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.ui.dialog.AwardPopup;
import app.ui.dialog.ResultDialog;

import java.util.ArrayList;

public class AchieveAwardListActivity extends BaseActivity {

    private ImageView backButton;
    private CommonTitleBar titleBar;
    private ListView awardList;
    private View headerView;
    private TextView pointsText;
    private AchieveAwardAdapter adapter;
    /**
     * Owned by this activity and shared with the adapter, so it is changed in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    private ArrayList<AchieveAwardBean.AchieveAward> awards = new ArrayList<>();

    private ResultDialog awardDialog;
    private AwardPopup awardPopup;

    /**
     * True while no claim request is in flight; receiveAward sets it false before sending and the
     * callbacks set it back, so repeated taps send only one request.
     */
    private boolean requesting = true;

    @Override
    protected void initData() {
        super.initData();
        // Uses awardList, so initUI must already have run; the click callback gets a position and
        // claims the award at that index.
        adapter = new AchieveAwardAdapter(this, awards, new AchieveAwardAdapter.OnAwardClickListener() {
            @Override
            public void onClaim(int pos) {
                // A position past the end of the list is ignored instead of throwing.
                if (awards != null && awards.size() > pos) {
                    AchieveAwardBean.AchieveAward award = awards.get(pos);
                    receiveAward(award);
                }
            }
        });
        awardList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Tablets are held in sensor landscape and use their own layout.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.tab_activity_achieve_award_list);
        } else {
            setContentView(R.layout.activity_achieve_award_list);
        }
        backButton = findViewById(R.id.ivBack);
        titleBar = findViewById(R.id.titleBar);
        awardList = findViewById(R.id.listview);

        if (backButton != null) {
            backButton.setOnClickListener(v -> onBackPressed());
        }

        if (titleBar != null) {
            titleBar.setOnTitleBarListener(view -> onBackPressed());
        }

        if (!DeviceUtils.isTablet()) {//pad没有列表头
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(R.layout.topview_achieve_list, null);
            pointsText = headerView.findViewById(R.id.tvMyAchievePoint);
            // Added with isSelectable false so the header cannot be clicked as a list row.
            awardList.addHeaderView(headerView, null, false);
            // Points are read once from AppSettings when the screen is built, not refreshed after
            // a claim.
            pointsText.setText("当前成就点：" + AppSettings.getInstance().getAchievePointCnt());
        }
    }

    /**
     * Fetches the award list with the subscription bound to the activity lifecycle; onError is
     * silent and onFailed shows the message as a toast.
     */
    public void loadAwards() {
        try {
            RetrofitManager.getInstance().getService(StudentApi.class).getAchieveAwards()
                    .compose(RxSchedulers.observableSchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(new ApiObserver<AchieveAwardBean>() {
                        @Override
                        protected void onError(int code, String msg) {
                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                            ToastUtils.showDefaultToastSafely(AchieveAwardListActivity.this, msg);
                        }

                        @Override
                        protected void onSuccess(AchieveAwardBean result) {
                            if (isFinishing()) {
                                return;
                            }

                            // An empty or missing list leaves the current contents untouched, so
                            // after the clear in onResume the screen simply stays empty.
                            ArrayList<AchieveAwardBean.AchieveAward> arrayList = result.data;
                            if (arrayList != null && arrayList.size() > 0) {
                                awards.clear();
                                awards.addAll(result.data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building the request are only logged.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceUtils.isTablet()) {
            mImmersionBar.transparentNavigationBar().init();
        } else {
            mImmersionBar.titleBar(titleBar)
                    .statusBarDarkFont(true)
                    .navigationBarEnable(false)
                    .init();
        }
        // Cleared before reloading so stale awards are not shown while the new request is pending.
        awards.clear();
        adapter.notifyDataSetChanged();
        loadAwards();
    }

    /**
     * Sends the acknowledge request for one award; a call made while another is pending is
     * dropped.
     */
    public void receiveAward(AchieveAwardBean.AchieveAward achieveAward) {
        if (requesting) {
            requesting = false;

            try {
                RetrofitManager.getInstance().getService(StudentApi.class).acknowledgeAchieveAward(achieveAward.achieveAwardId)
                        .compose(RxSchedulers.observableSchedulers())
                        .compose(bindToLifecycle())
                        .subscribe(new ApiObserver<BaseBean>() {
                            @Override
                            protected void onError(int code, String msg) {
                                // Reset so the user can try the claim again.
                                requesting = true;
                            }

                            @Override
                            protected void onFailed(int code, String msg) {
                                requesting = true;
                                ToastUtils.showDefaultToastSafely(AchieveAwardListActivity.this, msg);
                            }

                            @Override
                            protected void onSuccess(BaseBean result) {
                                if (isFinishing()) {
                                    return;
                                }
                                requesting = true;
                                // The reward is shown only when the server reports success;
                                // otherwise nothing on screen changes.
                                if (result.success) {
                                    // awardType 1 shows the ResultDialog with awardCnt; every
                                    // other type shows the AwardPopup with the award's name and
                                    // icon.
                                    if (achieveAward.awardType == 1) {
                                        awardDialog = new ResultDialog(AchieveAwardListActivity.this, true, achieveAward.awardCnt, new ResultDialog.DialogDismissCallback() {
                                            @Override
                                            public void onDismiss() {
                                                awardDialog.dismiss();
                                            }
                                        });
                                        awardDialog.show();
                                    } else {
                                        String icon = DeviceUtils.isTablet() ? achieveAward.pcIcon : achieveAward.mpIcon;
                                        awardPopup = new AwardPopup(AchieveAwardListActivity.this, true, achieveAward.name, icon, new AwardPopup.DismissCallback() {
                                            @Override
                                            public void onDismiss() {
                                                awardPopup.dismiss();
                                            }
                                        });
                                        awardPopup.show();
                                    }
                                    // Reloads so the claimed award's state is refreshed from the
                                    // server.
                                    loadAwards();
                                }
                            }
                        });
            } catch (Exception e) {
                // Reset here because no callback will run if the request could not be built.
                requesting = true;
                e.printStackTrace();
            }
        }
    }
}
