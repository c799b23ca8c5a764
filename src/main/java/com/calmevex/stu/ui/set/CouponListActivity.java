/*
 * Shows a list of coupons. initUI picks a phone or tablet layout and builds a tip line and a list
 * footer that say expired coupons are hidden. initData requests usable coupons and attaches the
 * adapter. Tapping the tip or the footer requests expired coupons. Both requests go through
 * loadCoupons, which appends results to the one coupons list the adapter reads. requestReady keeps
 * a second request from starting while one is pending. The adapter reports taps on a row's
 * description area through onDescriptionToggle, which flips that coupon's flag and redraws the
 * list.
 */
package com.calmevex.stu.ui.set;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.CouponListByUsableBean;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.CommonTitleBar;

import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CouponListActivity extends BaseActivity implements View.OnClickListener, CouponListAdapter.DescriptionToggleListener {
    private ArrayList<CouponListByUsableBean.CouponInfo> coupons = new ArrayList<>();
    private CouponListAdapter adapter;
    private CommonTitleBar titleBar;
    private LinearLayout emptyView;
    private ImageView backButton;
    private ListView listView;
    private TextView invalidTipView;
    private TextView footerInvalidTipView;
    private View footerView;
    /**
     * True when no request is pending. It is cleared when a request starts and set again in every
     * callback, so taps during a request are ignored.
     */
    private boolean requestReady = true;

    /**
     * usable is sent as the "usable" parameter: 1 on first load, 0 when the user asks for expired
     * coupons.
     */
    public void loadCoupons(final int usable) {
        try {
            if (requestReady) {
                requestReady = false;
                Map<String, Object> map = new HashMap<>();
                map.put("usable", usable);
                RetrofitManager.getInstance().getService(StudentApi.class).listUsableCoupons(map)
                        .compose(RxSchedulers.observableSchedulers())
                        .subscribe(new ApiObserver<CouponListByUsableBean>() {
                            @Override
                            protected void onSuccess(CouponListByUsableBean data) {
                                requestReady = true;
                                if (data != null && data.data != null && data.data.size() > 0) {
                                    // Results are appended, not replaced, so expired coupons
                                    // appear below the usable ones already in the list.
                                    coupons.addAll(data.data);
                                    adapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.GONE);
                                    // After usable coupons arrive, the footer offers to load
                                    // expired ones. After expired coupons arrive, the footer is
                                    // removed and the tip's click is cleared, so the same coupons
                                    // cannot be appended twice.
                                    if (usable == 1) {
                                        listView.addFooterView(footerView);
                                    } else {
                                        listView.removeFooterView(footerView);
                                        invalidTipView.setOnClickListener(null);
                                    }
                                } else {
                                    // With no results, the first load shows the empty view. An
                                    // empty expired load rewrites both tip texts to say there are
                                    // no expired coupons; their click handlers stay in place, so
                                    // another tap sends the request again.
                                    if (usable == 1) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        invalidTipView.setText("没有已经失效的优惠券");
                                        footerInvalidTipView.setText("没有已经失效的优惠券");
                                    }
                                }
                            }

                            @Override
                            protected void onError(int code, String message) {
                                // onError only re-enables requests, with no message to the user;
                                // onFailed below also shows the server message as a toast.
                                requestReady = true;
                            }

                            @Override
                            protected void onFailed(int code, String message) {
                                requestReady = true;
                                ToastUtils.showDefaultToastSafely(CouponListActivity.this, message);
                            }
                        });
            }
        } catch (Exception e) {
            // Exceptions thrown while building or subscribing to the request are only printed. If
            // one is thrown after requestReady was cleared, no further loads start.
            e.printStackTrace();
        }

    }

    @Override
    protected void initData() {
        super.initData();
        loadCoupons(1);
        // The adapter wraps the same list that onSuccess appends to, so notifyDataSetChanged there
        // refreshes this ListView.
        adapter = new CouponListAdapter(this, coupons);
        listView.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Tablets get a landscape layout and phones a portrait one. Both layouts must contain the
        // ids looked up below; the back button and title bar are null-checked because a layout may
        // contain only one of them.
        boolean isTablet = DeviceUtils.isTablet();
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.tab_activity_coupon_list);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setContentView(R.layout.activity_coupon_list);
        }

        backButton = findViewById(R.id.ImageView_back);
        titleBar = findViewById(R.id.titleBar);
        emptyView = findViewById(R.id.ll_no_data);
        invalidTipView = findViewById(R.id.tv_coupon_invalid);
        listView = findViewById(R.id.listview);
        if (backButton != null) {
            backButton.setOnClickListener(view -> onBackPressed());
        }
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(view -> onBackPressed());
        }
        // Routes taps on the tip to onClick below, which loads expired coupons.
        invalidTipView.setOnClickListener(this);
        SpannableStringBuilder builder = new SpannableStringBuilder("失效的优惠券已被隐藏, 点击查看");
        // The text is 16 characters. Indices 0–11 cover the hidden-coupons notice through the
        // comma and are grey; 11–16 cover the space and the last four characters, the tap prompt,
        // and are blue. These indices must be changed if the text changes.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#1C85FF")), 11, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        invalidTipView.setText(builder);
        // The footer is inflated without a parent; it is attached only when usable coupons load.
        footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_coupon_invalid, null);
        footerInvalidTipView = footerView.findViewById(R.id.tv_coupon_invalid);
        footerInvalidTipView.setText(builder);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCoupons(0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // On tablets the closing animation is replaced with a fade.
        super.onBackPressed();
        boolean isTablet = DeviceUtils.isTablet();
        if (isTablet) overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_coupon_invalid) {
            loadCoupons(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isTablet = DeviceUtils.isTablet();
        if(isTablet) {
            // Tablets only make the navigation bar transparent. Phones pad under the rlTitle view
            // and use dark status bar icons.
            mImmersionBar
                    .transparentNavigationBar()
                    .init();
        } else {
            mImmersionBar
                    .titleBar(findViewById(R.id.rlTitle))
                    .statusBarDarkFont(true)
                    .navigationBarEnable(false)   //是否可以修改导航栏颜色
                    .init();
        }
    }

    @Override
    public void onDescriptionToggle(int position, boolean showDesc) {
        if (coupons != null && coupons.size() > 0 && adapter != null) {
            // The adapter passes the item's current flag, so storing its negation toggles it, and
            // the redraw shows or hides the description.
            coupons.get(position).setShowDescription(!showDesc);
            adapter.notifyDataSetChanged();
        }
    }
}
