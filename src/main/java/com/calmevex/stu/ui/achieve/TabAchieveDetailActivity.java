/*
 * Shows the detail screen for a single achievement in landscape. initUI binds the views; initData
 * then reads the achievement id and level count from the launching intent, shows either the
 * single-level or the three-level container, and starts one network request. When that request
 * returns a usable achievement, onSuccess stores it in the shared achieve field, fills the header
 * name and time limit, and calls bindSingleLevelView or bindMultiLevelViews, both of which read
 * from achieve. The isRequesting flag keeps a second request from starting while one is in flight.
 */
package com.calmevex.stu.ui.achieve;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.AchieveInfoResultBean;
import com.calmevex.stu.util.ToastUtils;

import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;

public class TabAchieveDetailActivity extends BaseActivity {

    /**
     * Only one of these two containers is visible at a time; levelCnt decides which.
     */
    private RelativeLayout oneLevelLayout, threeLevelLayout;
    /**
     * detailLayout0 is filled by bindSingleLevelView and detailLayout1 to detailLayout3 by
     * bindMultiLevelViews; their children share the same ids, so each child is looked up inside
     * its own container rather than on the activity.
     */
    private RelativeLayout detailLayout0, detailLayout1, detailLayout2, detailLayout3;
    private TextView nameView, timeView;

    private long id;
    private ImageView backButton;
    /**
     * Exactly 3 selects the three-level container; any other value, including the default 0, uses
     * the single-level one.
     */
    private int levelCnt;
    /**
     * Set only after a response passes the non-empty config list check, and read by both bind
     * methods and by their image callbacks.
     */
    private AchieveInfoResultBean.Achieve achieve;
    /**
     * True means no request is in flight; loadAchieveInfo clears it before subscribing and each
     * result callback sets it again.
     */
    private boolean isRequesting = true;

    @Override
    protected void initData() {
        super.initData();
        // A missing extra leaves id and levelCnt at 0, which still takes the single-level path.
        this.id = getIntent().getLongExtra("id", 0);
        this.levelCnt = getIntent().getIntExtra("levelCnt", 0);

        // Uses the containers bound in initUI, so initUI must have run before this method.
        if (this.levelCnt != 3) {
            oneLevelLayout.setVisibility(View.VISIBLE);
            threeLevelLayout.setVisibility(View.GONE);
        } else {
            oneLevelLayout.setVisibility(View.GONE);
            threeLevelLayout.setVisibility(View.VISIBLE);
        }

        // Views are only filled once this request succeeds; until then the screen shows its layout
        // as inflated.
        loadAchieveInfo(id);
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Keeps the screen in landscape while letting the sensor pick either landscape direction.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.tab_achieve_detail_layout);
        backButton = findViewById(R.id.ivBack);

        nameView = findViewById(R.id.TextView_name);
        oneLevelLayout = findViewById(R.id.RelativeLayout_one);
        threeLevelLayout = findViewById(R.id.RelativeLayout_three);
        detailLayout0 = findViewById(R.id.RelativeLayout_detail_0);
        detailLayout1 = findViewById(R.id.RelativeLayout_detail_1);
        detailLayout2 = findViewById(R.id.RelativeLayout_detail_2);
        detailLayout3 = findViewById(R.id.RelativeLayout_detail_3);
        timeView = findViewById(R.id.TextView_time);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon simply closes this screen.
                finish();
            }
        });

    }

    /**
     * 绑定不一样的布局
     */
    public void bindSingleLevelView() {
        // Any exception while binding, such as a null field in the response, is caught and
        // printed, so the views bound up to that point stay as they are.
        try {
            // These lookups are scoped to detailLayout0; the local nameView shadows the header
            // field of the same name and refers to the copy inside this container.
            ImageView achieveTagImageView = detailLayout0.findViewById(R.id.ImageView_achieve_tag);
            TextView nameView = detailLayout0.findViewById(R.id.TextView_name);
            TextView awardView = detailLayout0.findViewById(R.id.TextView_award);
            TextView valueView = detailLayout0.findViewById(R.id.TextView_value);
            TextView numView = detailLayout0.findViewById(R.id.TextView_num);

            nameView.setText(achieve.name);

            Glide.with(this).load(achieve.achieveConfigList.get(0).icon).
                    placeholder(R.drawable.achieve_tag_loading).
                    dontAnimate().
                    error(R.drawable.tab_achieve_load_file).
                    listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on and show the error drawable.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The tag icon is dimmed to 0.3 only after a successful load, so the
                            // error drawable keeps full opacity; returning false still lets Glide
                            // set the loaded image.
                            if (achieve.achieveConfigList.get(0).isObtained != 1) {
                                achieveTagImageView.setAlpha(0.3f);
                            }
                            return false;
                        }
                    }).into(achieveTagImageView);

            // A fixed label followed by the award points, so 20 points shows as the label plus 20.
            awardView.setText("成就点+" + achieve.achieveConfigList.get(0).awardPoint);
            valueView.setText(achieve.achieveConfigList.get(0).description);

            // This runs after onSuccess has set timeView, and it sets the same end-of-activity
            // sentence again.
            if (achieve.isTimeLimit == 1) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText("活动将于" + achieve.endTime + "结束");
            } else {
                timeView.setVisibility(View.GONE);
            }

            // An obtained level shows how many people have earned it; otherwise the name and award
            // are dimmed and the count text shows either progress or a withdrawn notice.
            if (achieve.achieveConfigList.get(0).isObtained == 1) {
                numView.setText(achieve.achieveConfigList.get(0).gainCnt + "人已获得");
            } else {
                nameView.setAlpha(0.3f);
                awardView.setAlpha(0.3f);
                if (achieve.isUse == 1) {
                    // For currentProgress 3 and threshold 10 this reads (3/10); any isUse other
                    // than 1 shows the withdrawn text instead.
                    numView.setText("(" + achieve.currentProgress + "/" + achieve.achieveConfigList.get(0).threshold + ")");
                } else {
                    numView.setText("该成就已下架");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immersion bar is applied again on each resume so the navigation bar is made
        // transparent whenever the screen comes back to the front.
        mImmersionBar.transparentNavigationBar()
                .init();
    }

    /**
     * Fills the three level containers from achieveConfigList entries 0, 1 and 2 in that order, so
     * it needs at least three entries; with fewer, get throws, the catch below prints it, and the
     * containers for the missing levels stay unfilled.
     */
    public void bindMultiLevelViews() {
        try {
            ImageView achieveTagImageView1 = detailLayout1.findViewById(R.id.ImageView_achieve_tag);
            ImageView levelImageView1 = detailLayout1.findViewById(R.id.ImageView_level);
            TextView nameView1 = detailLayout1.findViewById(R.id.TextView_name);
            TextView awardView1 = detailLayout1.findViewById(R.id.TextView_award);
            TextView valueView1 = detailLayout1.findViewById(R.id.TextView_value);
            TextView numView1 = detailLayout1.findViewById(R.id.TextView_num);

            nameView1.setText(achieve.name);
            // Each container gets its own fixed level badge drawable, which is dimmed along with
            // the name and award when that level is not obtained.
            Glide.with(this).load(R.drawable.achieve_level_1_w).into(levelImageView1);

            Glide.with(this).load(achieve.achieveConfigList.get(0).icon).
                    placeholder(R.drawable.achieve_tag_loading).
                    dontAnimate().
                    error(R.drawable.tab_achieve_load_file).
                    listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (achieve.achieveConfigList.get(0).isObtained != 1) {
                                achieveTagImageView1.setAlpha(0.3f);
                            }
                            return false;
                        }
                    }).into(achieveTagImageView1);

            awardView1.setText("成就点+" + achieve.achieveConfigList.get(0).awardPoint);
            valueView1.setText(achieve.achieveConfigList.get(0).description);

            if (achieve.achieveConfigList.get(0).isObtained == 1) {
                numView1.setText(achieve.achieveConfigList.get(0).gainCnt + "人已获得");
            } else {
                levelImageView1.setAlpha(0.3f);
                nameView1.setAlpha(0.3f);
                awardView1.setAlpha(0.3f);

                if (achieve.isUse == 1) {
                    // Every level compares the same currentProgress with its own threshold, so
                    // progress 15 shows (15/20) on a level whose threshold is 20 and (15/30) on
                    // one whose threshold is 30.
                    numView1.setText("(" + achieve.currentProgress + "/" + achieve.achieveConfigList.get(0).threshold + ")");
                } else {
                    numView1.setText("该成就已下架");
                }

            }

            // Level two repeats the level one steps with entry 1 and detailLayout2.
            ImageView achieveTagImageView2 = detailLayout2.findViewById(R.id.ImageView_achieve_tag);
            ImageView levelImageView2 = detailLayout2.findViewById(R.id.ImageView_level);
            TextView nameView2 = detailLayout2.findViewById(R.id.TextView_name);
            TextView awardView2 = detailLayout2.findViewById(R.id.TextView_award);
            TextView valueView2 = detailLayout2.findViewById(R.id.TextView_value);
            TextView numView2 = detailLayout2.findViewById(R.id.TextView_num);

            nameView2.setText(achieve.name);
            Glide.with(this).load(R.drawable.achieve_level_2_w).into(levelImageView2);
            Glide.with(this).load(achieve.achieveConfigList.get(1).icon).
                    placeholder(R.drawable.achieve_tag_loading).
                    dontAnimate().
                    error(R.drawable.tab_achieve_load_file).
                    listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (achieve.achieveConfigList.get(1).isObtained != 1) {
                                achieveTagImageView2.setAlpha(0.3f);
                            }
                            return false;
                        }
                    }).into(achieveTagImageView2);

            awardView2.setText("成就点+" + achieve.achieveConfigList.get(1).awardPoint);
            valueView2.setText(achieve.achieveConfigList.get(1).description);

            if (achieve.achieveConfigList.get(1).isObtained == 1) {
                numView2.setText(achieve.achieveConfigList.get(1).gainCnt + "人已获得");
            } else {
                levelImageView2.setAlpha(0.3f);
                nameView2.setAlpha(0.3f);
                awardView2.setAlpha(0.3f);

                if (achieve.isUse == 1) {
                    numView2.setText("(" + achieve.currentProgress + "/" + achieve.achieveConfigList.get(1).threshold + ")");
                } else {
                    numView2.setText("该成就已下架");
                }
            }

            // Level three repeats them with entry 2 and detailLayout3.
            ImageView achieveTagImageView3 = detailLayout3.findViewById(R.id.ImageView_achieve_tag);
            ImageView levelImageView3 = detailLayout3.findViewById(R.id.ImageView_level);
            TextView nameView3 = detailLayout3.findViewById(R.id.TextView_name);
            TextView awardView3 = detailLayout3.findViewById(R.id.TextView_award);
            TextView valueView3 = detailLayout3.findViewById(R.id.TextView_value);
            TextView numView3 = detailLayout3.findViewById(R.id.TextView_num);

            nameView3.setText(achieve.name);
            Glide.with(this).load(R.drawable.achieve_level_3_w).into(levelImageView3);
            Glide.with(this).load(achieve.achieveConfigList.get(2).icon).
                    placeholder(R.drawable.achieve_tag_loading).
                    dontAnimate().
                    error(R.drawable.tab_achieve_load_file).
                    listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (achieve.achieveConfigList.get(2).isObtained != 1) {
                                achieveTagImageView3.setAlpha(0.3f);
                            }
                            return false;
                        }
                    }).into(achieveTagImageView3);

            awardView3.setText("成就点+" + achieve.achieveConfigList.get(2).awardPoint);
            valueView3.setText(achieve.achieveConfigList.get(2).description);

            if (achieve.achieveConfigList.get(2).isObtained == 1) {
                numView3.setText(achieve.achieveConfigList.get(2).gainCnt + "人已获得");
            } else {
                levelImageView3.setAlpha(0.3f);
                nameView3.setAlpha(0.3f);
                awardView3.setAlpha(0.3f);

                if (achieve.isUse == 1) {
                    numView3.setText("(" + achieve.currentProgress + "/" + achieve.achieveConfigList.get(2).threshold + ")");
                } else {
                    numView3.setText("该成就已下架");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Starts at most one request at a time: a call while isRequesting is false does nothing, and
     * the flag is cleared before subscribing so a repeated call cannot start a second request.
     */
    public void loadAchieveInfo(long id) {
        if (isRequesting) {
            isRequesting = false;
            try {

                // bindToLifecycle ties the subscription to the activity lifecycle so its callbacks
                // are dropped once the screen goes away.
                RetrofitManager.getInstance().getService(StudentApi.class).getAchieveInfo(id)
                        .compose(RxSchedulers.observableSchedulers())
                        .compose(bindToLifecycle())
                        .subscribe(new ApiObserver<AchieveInfoResultBean>() {
                            @Override
                            protected void onSuccess(AchieveInfoResultBean data) {
                                // A response that arrives while the activity is finishing is
                                // dropped before any view is touched.
                                if (TabAchieveDetailActivity.this.isFinishing()) return;
                                isRequesting = true;
                                // A null body, null data, or a null or empty achieveConfigList is
                                // ignored, leaving achieve unset and the level views unbound.
                                if (data != null && data.data != null && data.data.achieveConfigList != null
                                        && data.data.achieveConfigList.size() > 0) {

                                    achieve = data.data;

                                    nameView.setText(achieve.name);
                                    // The header time line appears only for time-limited
                                    // achievements, with endTime placed inside a fixed sentence.
                                    if (achieve.isTimeLimit == 1) {
                                        timeView.setVisibility(View.VISIBLE);
                                        timeView.setText("活动将于" + achieve.endTime + "结束");
                                    } else {
                                        timeView.setVisibility(View.GONE);
                                    }

                                    // Uses the same levelCnt test as initData, so the bind method
                                    // matches the container that was made visible.
                                    if (levelCnt != 3) {
                                        bindSingleLevelView();
                                    } else {
                                        bindMultiLevelViews();
                                    }
                                }
                            }

                            @Override
                            protected void onError(int code, String msg) {
                                // An error only reopens the gate; no message is shown.
                                isRequesting = true;
                            }

                            @Override
                            protected void onFailed(int status, String msg) {
                                isRequesting = true;
                                // A failed response reopens the gate and shows the server message
                                // as a toast.
                                ToastUtils.showDefaultToastSafely(TabAchieveDetailActivity.this, msg);
                            }
                        });
            } catch (Exception e) {
                // A synchronous exception while building the request also reopens the gate so a
                // later call can retry.
                isRequesting = true;
                e.printStackTrace();
            }
        }

    }
}
