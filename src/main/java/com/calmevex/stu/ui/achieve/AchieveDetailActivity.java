/*
 * Shows the detail screen for one achievement, fetched by the id passed in the intent, and can
 * turn it into a share poster that is sent to WeChat. loadAchieveInfo stores the server result in
 * achieve, picks levelIndex from the earned level and calls updateLevelView, which shows views and
 * loads images for that level; the level tag clicks change levelIndex and redraw. The share button
 * loads share data and opens a ShareDialog. The chosen scene starts an async background load, then
 * drawPoster composes a 750x1420 bitmap, waits by polling for the async avatar and icon images,
 * and hands off to shareImageAsync and sendImageToWeChat. Bitmaps kept in fields are recycled in
 * onDestroy.
 */
package com.calmevex.stu.ui.achieve;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.bean.AchieveInfoResultBean;
import com.calmevex.stu.data.models.AppShareData;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.BitmapUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.QrCodeUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.share.data.ShareDataLoader;
import app.share.data.ShareDataType;
import app.ui.dialog.ShareDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

public class AchieveDetailActivity extends BaseActivity {

    /**
     * Read from the intent extra "id", defaulting to 0, and passed to loadAchieveInfo.
     */
    public long achieveId;
    /**
     * Request gate: true means no request is in flight. loadAchieveInfo clears it before
     * subscribing, and every outcome (success, error, failure or a thrown exception) sets it back
     * to true, so a second call during a request returns at once.
     */
    private boolean loading = true;
    /**
     * Stays null until a response arrives with a non-empty achieveConfigList. updateLevelView,
     * drawPoster and the share click handler all dereference it.
     */
    private AchieveInfoResultBean.Achieve achieve;
    /**
     * Copied from achieve.currentLevel. In updateLevelView a value of 1, 2 or 3 fills that many
     * small level tags, and any other value fills none.
     */
    private int currentLevel;//已获得
    /**
     * Zero-based index into achieve.achieveConfigList for the level being viewed. It is also the
     * level drawn on the poster, so changing it between share and draw changes the poster.
     */
    private int levelIndex;//当前显示的

    private ImageView backButton;
    private ImageView detailBg;
    private TextView loadFailText;
    private ImageView tagBg;
    private ImageView tagImage;
    private ImageView topBg;
    private TextView nameText;
    private ImageView levelImage;
    private TextView awardText;
    private RelativeLayout littleTagLayout;
    private ImageView littleTag1;
    private ImageView littleTag2;
    private ImageView littleTag3;
    private ImageView littleTag1Click;
    private ImageView littleTag2Click;
    private ImageView littleTag3Click;
    private TextView valueText;
    private RelativeLayout shareLayout;
    private TextView numText;
    private RelativeLayout progressLayout;
    private ImageView progressImage;
    private TextView currentProgressText;
    private TextView endTimeText;
    private TextView downText;


    /**
     * Shared by every bitmap and circle drawn on the poster, including the async callbacks. Each
     * use starts with reset() so settings from an earlier layer do not carry over.
     */
    private Paint drawPaint = new Paint();
    /**
     * Reused for the student name, the achievement title and the share content. It is reset before
     * each so size, colour and bold do not leak between them.
     */
    private TextPaint titlePaint = new TextPaint();
    private TextPaint descPaint = new TextPaint();
    /**
     * The decoded images are kept in fields so onDestroy can recycle them. background is replaced
     * by a scaled copy in drawPoster.
     */
    private Bitmap background = null;
    private Bitmap avatar = null;
    private Bitmap achieveIcon = null;
    private Bitmap levelIcon = null;
    private Bitmap topBgBitmap = null;
    /**
     * QR image of shareUrl, built at size 180 when a share scene is chosen and drawn at (40, 1079)
     * on the poster.
     */
    private Bitmap qrBitmap = null;
    private AppShareData shareData;
    private ShareDialog shareDialog;

    private String shareUrl;

    /**
     * Set to true by the avatar and icon load callbacks and polled by drawRunnable. drawPoster
     * clears both before starting new loads.
     */
    private boolean avatarLoaded = false;
    private boolean iconLoaded = false;

    /**
     * The canvas wraps posterBitmap. Both are replaced on every drawPoster call, and
     * sendImageToWeChat sends the posterBitmap that is current at that moment.
     */
    private Canvas posterCanvas;
    private Bitmap posterBitmap;

    /**
     * Used only to post and delay runnables. The static subclass holds the activity through a weak
     * reference.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    /**
     * Kept in a field so that drawPoster and onDestroy can cancel a poll that is still pending.
     */
    private Runnable drawRunnable;

    /**
     * Created in initData and used by shareImageAsync to check WeChat support and by
     * sendImageToWeChat to send the request.
     */
    private IWXAPI wxApi;

    @Override
    protected void initData() {
        super.initData();
        achieveId = getIntent().getLongExtra("id", 0);
        loadAchieveInfo(achieveId);
        adjustLayoutSizes();
        // The same app id string is given to createWXAPI and to registerApp. Requests sent later
        // through wxApi rely on this registration.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void initUI() {
        super.initUI();

        // The content view must be set before the findViewById calls below, or they would all
        // return null.
        setContentView(R.layout.achieve_detail_layout);
        backButton = findViewById(R.id.iv_back);
        detailBg = findViewById(R.id.ImageView_detail_bg);
        loadFailText = findViewById(R.id.TextView_load_fail);
        tagBg = findViewById(R.id.ImageView_achieve_tag_bg);
        tagImage = findViewById(R.id.ImageView_achieve_tag);
        topBg = findViewById(R.id.ImageView_top_bg);
        nameText = findViewById(R.id.TextView_name);
        levelImage = findViewById(R.id.ImageView_level);
        awardText = findViewById(R.id.TextView_award);
        littleTagLayout = findViewById(R.id.RelativeLayout_little_tag);
        littleTag1 = findViewById(R.id.ImageView_1);
        littleTag2 = findViewById(R.id.ImageView_2);
        littleTag3 = findViewById(R.id.ImageView_3);
        littleTag1Click = findViewById(R.id.ImageView_1_click);
        littleTag2Click = findViewById(R.id.ImageView_2_click);
        littleTag3Click = findViewById(R.id.ImageView_3_click);
        valueText = findViewById(R.id.TextView_value);
        shareLayout = findViewById(R.id.RelativeLayout_share);
        numText = findViewById(R.id.TextView_num);
        progressLayout = findViewById(R.id.RelativeLayout_currentProgress);
        progressImage = findViewById(R.id.ImageView_currentProgress);
        currentProgressText = findViewById(R.id.TextView_currentProgress);
        endTimeText = findViewById(R.id.TextView_end_time);
        downText = findViewById(R.id.TextView_down);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each tag click sets the viewed level and redraws. tagImage is hidden right after
        // updateLevelView returns, and the 10 ms runnable that updateLevelView posted shows it
        // again, so the new icon appears after a short blink.
        littleTag1Click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                levelIndex = 0;
                updateLevelView();
                tagImage.setVisibility(View.INVISIBLE);
            }
        });

        littleTag2Click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                levelIndex = 1;
                updateLevelView();
                tagImage.setVisibility(View.INVISIBLE);
            }
        });

        littleTag3Click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the first two tags, this one checks that data has loaded and that there
                // are at least three levels. A click before the load, or on an achievement with
                // two levels, changes nothing.
                if (achieve == null || achieve.achieveConfigList.size() < 3) return;
                levelIndex = 2;
                updateLevelView();
                tagImage.setVisibility(View.INVISIBLE);
            }
        });

        // Each click creates a new loader for the achievement share type. The callback is a Kotlin
        // lambda and so returns Unit.INSTANCE on every path.
        shareLayout.setOnClickListener(v -> {
            ShareDataLoader loader = ShareDataLoader.Companion.create(ShareDataType.ACHIEVE);
            loader.resolveDefaultKey();
            loader.loadShareData(data -> {
                // A null result only shows the loader's fetch error. No dialog is opened.
                if (data == null) {
                    ShareDataLoader.Companion.showFetchError(AchieveDetailActivity.this);
                    return Unit.INSTANCE;
                }

                // Share data can arrive after the activity has started finishing, and then no
                // dialog is built.
                if (isFinishing()) {
                    return Unit.INSTANCE;
                }

                shareData = data;
                // The dialog callback receives the chosen scene. sendImageToWeChat maps 1 to the
                // timeline and any other value to a chat session.
                shareDialog = new ShareDialog(this, scene -> {
                    try {
                        // The share URL template receives 1103 and the student id. When formatting
                        // throws, a toast is shown and nothing is shared.
                        shareUrl = String.format(shareData.shareUrl, 1103, AppSettings.getInstance().getStuId());
                    } catch (Exception e) {
                        ToastUtils.showDefaultToastSafely(this, "链接参数配置错误");
                        return;
                    }
                    // The QR code and the top background are made here, before drawPoster runs.
                    // drawPoster draws qrBitmap directly, and the icon callback scales
                    // topBgBitmap.
                    qrBitmap = QrCodeUtils.createQrBitmapWithLogo(this, shareUrl, 180);
                    topBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.achieve_top_bg);
                    // The background image is fetched asynchronously. If the result is null, the
                    // bundled share background is used instead, so drawPoster always gets a
                    // non-null bitmap.
                    BitmapUtils.loadBitmapAsync(shareData.image, new BitmapUtils.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            background = bitmap;
                            if (background == null) {
                                background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_share_achieve);
                            }
                            drawPoster(scene);
                        }
                    });
                    // The dialog closes as soon as the loads start. It does not wait for the
                    // poster to be drawn.
                    shareDialog.dismiss();
                });

                // Anchors the dialog to the bottom of the screen at full width, with no vertical
                // offset.
                Window win = shareDialog.getWindow();
                win.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.y = 0;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                win.setAttributes(lp);
                shareDialog.show();
                return Unit.INSTANCE;
            });

            // The analytics event is sent only on phones. It fires during the click whether or not
            // share data loads. It reads achieve, which is already set whenever shareLayout is
            // visible, because only updateLevelView makes it visible.
            if (DeviceUtils.isPhone()) {
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("stuId", "" + AppSettings.getInstance().getStuId());
                eventMap.put("achieveId", "" + achieve.id);
                eventMap.put("level", "" + achieve.currentLevel);
                MobclickAgent.onEvent(this, "c2_app_Achieve_AchieveDetail_Share", eventMap);
            }
        });
    }

    @Override
    protected void onResume() {
        // Tablets get a transparent navigation bar. Phones pad the title bar and use light status
        // bar text.
        super.onResume();
        if (DeviceUtils.isTablet()) {
            mImmersionBar.transparentNavigationBar().init();
        } else {
            mImmersionBar
                    .titleBar(findViewById(R.id.rlTitle))
                    .statusBarDarkFont(false)
                    .navigationBarEnable(false)
                    .init();
        }

        // The static flag is set outside this class. It is checked and cleared on resume, so
        // returning from WeChat after a successful share shows the toast once.
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;
        }
    }

    /**
     * Redraws the screen for levelIndex. Every optional view is hidden first, then the ones
     * matching the data are shown. Any exception, such as a null achieve when a tag is clicked
     * before data loads, is caught and printed, and the views are left partly updated.
     */
    public void updateLevelView() {

        try {
            // An index past the end of the list leaves the screen exactly as it was. For example,
            // a second-tag click on a one-level achievement has no effect.
            if (levelIndex >= achieve.achieveConfigList.size()) return;
            //刷新界面
            topBg.setVisibility(View.GONE);
            loadFailText.setVisibility(View.GONE);
            tagBg.setVisibility(View.GONE);
            littleTagLayout.setVisibility(View.GONE);
            levelImage.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            numText.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            endTimeText.setVisibility(View.GONE);
            downText.setVisibility(View.GONE);

            nameText.setText(achieve.name);

            // A single-level achievement shows no level badge and no tag row. Only its
            // description, points, icon and progress are shown.
            if (achieve.achieveConfigList.size() <= 1) {//只有一个等级 等级信息不显示
                valueText.setText(achieve.achieveConfigList.get(levelIndex).description);
                awardText.setText("成就点+" + achieve.achieveConfigList.get(levelIndex).awardPoint);
                // An obtained level shows that level's own icon, plus the share button and the
                // count of people who have it. Otherwise the achievement's general icon is shown
                // together with progress.
                if (achieve.achieveConfigList.get(levelIndex).isObtained == 1) {//已拥有
                    topBg.setVisibility(View.VISIBLE);
                    // On failure the listener shows the load-failed text and hides both
                    // backgrounds, and on success it does the reverse. Returning false lets Glide
                    // still put the result into tagImage.
                    Glide.with(AchieveDetailActivity.this).
                            load(achieve.achieveConfigList.get(levelIndex).icon).addListener(
                            new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    loadFailText.setVisibility(View.VISIBLE);
                                    tagBg.setVisibility(View.GONE);
                                    topBg.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    loadFailText.setVisibility(View.GONE);
                                    tagBg.setVisibility(View.VISIBLE);
                                    topBg.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            }).into(tagImage);
                    // Shows the icon after 10 ms. This runs after the tag click handlers have
                    // hidden tagImage, so the icon comes back after a click.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tagImage.setVisibility(View.VISIBLE);
                        }
                    }, 10);
                    shareLayout.setVisibility(View.VISIBLE);
                    numText.setVisibility(View.VISIBLE);
                    // gainCnt is followed by the fixed suffix meaning the number of people who
                    // have obtained it.
                    numText.setText(achieve.achieveConfigList.get(levelIndex).gainCnt + "人已获得");
                } else {//未拥有
                    topBg.setVisibility(View.GONE);
                    Glide.with(AchieveDetailActivity.this).
                            load(achieve.icon).addListener(
                            new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    loadFailText.setVisibility(View.VISIBLE);
                                    tagBg.setVisibility(View.GONE);
                                    topBg.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    loadFailText.setVisibility(View.GONE);
                                    tagBg.setVisibility(View.VISIBLE);
                                    topBg.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            }).into(tagImage);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tagImage.setVisibility(View.VISIBLE);
                        }
                    }, 10);
                    // When isUse is 1, the progress bar is shown. When isTimeLimit is also 1, the
                    // end time is shown as well. When isUse is not 1, only downText is shown.
                    if (achieve.isUse == 1) { //是否进行中
                        if (achieve.isTimeLimit == 1) {//是否是限时
                            progressLayout.setVisibility(View.VISIBLE);
                            endTimeText.setVisibility(View.VISIBLE);
                            downText.setVisibility(View.GONE);
                            ViewGroup.LayoutParams layoutParams = progressImage.getLayoutParams();
                            // The bar is 183 dp at full threshold. For example, threshold 10 and
                            // currentProgress 4 give per = 18.3 and 18.3 * 4 = 73.2 dp, which
                            // dpToPx converts to pixels.
                            double per = 183.0 / achieve.achieveConfigList.get(levelIndex).threshold;
                            layoutParams.width = AppUtils.dpToPx(this, per * achieve.currentProgress);
                            currentProgressText.setText("完成进度" + achieve.currentProgress + "/" + achieve.achieveConfigList.get(levelIndex).threshold);
                            endTimeText.setText("活动将于" + achieve.endTime + "结束");
                        } else {
                            progressLayout.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams layoutParams = progressImage.getLayoutParams();
                            double per = 183.0 / achieve.achieveConfigList.get(levelIndex).threshold;
                            layoutParams.width = AppUtils.dpToPx(this, per * achieve.currentProgress);
                            currentProgressText.setText("完成进度" + achieve.currentProgress + "/" + achieve.achieveConfigList.get(levelIndex).threshold);
                        }
                    } else {
                        progressLayout.setVisibility(View.GONE);
                        endTimeText.setVisibility(View.GONE);
                        downText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // The badge image follows levelIndex 0 to 2. Other values leave whatever badge was
                // loaded before.
                levelImage.setVisibility(View.VISIBLE);
                switch (levelIndex) {
                    case 0:
                        Glide.with(AchieveDetailActivity.this).load(R.drawable.achieve_level_1_w).placeholder(R.drawable.achieve_level_1_w).into(levelImage);
                        break;
                    case 1:
                        Glide.with(AchieveDetailActivity.this).load(R.drawable.achieve_level_2_w).placeholder(R.drawable.achieve_level_2_w).into(levelImage);
                        break;
                    case 2:
                        Glide.with(AchieveDetailActivity.this).load(R.drawable.achieve_level_3_w).placeholder(R.drawable.achieve_level_3_w).into(levelImage);
                        break;
                }
                awardText.setText("成就点+" + achieve.achieveConfigList.get(levelIndex).awardPoint);

                littleTagLayout.setVisibility(View.VISIBLE);
                // Tags fill cumulatively. For example, currentLevel 2 loads the images for tags 1
                // and 2 and leaves tag 3 as it was.
                switch (currentLevel) {
                    case 1:
                        Glide.with(AchieveDetailActivity.this).load(R.drawable.achieve_little_tag_1).into(littleTag1);
                        break;
                    case 2:
                        Glide.with(AchieveDetailActivity.this).load(R.drawable.achieve_little_tag_1).into(littleTag1);
                        Glide.with(AchieveDetailActivity.this).load(R.drawable.achieve_little_tag_2).into(littleTag2);
                        break;
                    case 3:
                        Glide.with(AchieveDetailActivity.this).load(R.drawable.achieve_little_tag_1).into(littleTag1);
                        Glide.with(AchieveDetailActivity.this).load(R.drawable.achieve_little_tag_2).into(littleTag2);
                        Glide.with(AchieveDetailActivity.this).load(R.drawable.achieve_little_tag_3).into(littleTag3);
                        break;
                }

                // All three tags are reset to 34 dp before the selected one grows to 43 dp.
                // Without this reset, the tag selected before would stay enlarged.
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) littleTag1.getLayoutParams();
                layoutParams1.width = AppUtils.dpToPx(this, 34);
                layoutParams1.height = AppUtils.dpToPx(this, 34);
                littleTag1.setLayoutParams(layoutParams1);
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) littleTag2.getLayoutParams();
                layoutParams2.width = AppUtils.dpToPx(this, 34);
                layoutParams2.height = AppUtils.dpToPx(this, 34);
                littleTag2.setLayoutParams(layoutParams2);
                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) littleTag3.getLayoutParams();
                layoutParams3.width = AppUtils.dpToPx(this, 34);
                layoutParams3.height = AppUtils.dpToPx(this, 34);
                littleTag3.setLayoutParams(layoutParams3);

                // The selected tag gets the d8d8d8 rounded background and the other two get
                // e5e5e5.
                switch (levelIndex) {
                    case 1:
                        layoutParams1 = (RelativeLayout.LayoutParams) littleTag2.getLayoutParams();
                        layoutParams1.width = AppUtils.dpToPx(this, 43);
                        layoutParams1.height = AppUtils.dpToPx(this, 43);
                        littleTag2.setLayoutParams(layoutParams1);
                        littleTag1.setBackground(getResources().getDrawable(R.drawable.shape_corner_e5e5e5_10));
                        littleTag2.setBackground(getResources().getDrawable(R.drawable.shape_corner_d8d8d8_10));
                        littleTag3.setBackground(getResources().getDrawable(R.drawable.shape_corner_e5e5e5_10));
                        break;
                    case 2:
                        layoutParams1 = (RelativeLayout.LayoutParams) littleTag3.getLayoutParams();
                        layoutParams1.width = AppUtils.dpToPx(this, 43);
                        layoutParams1.height = AppUtils.dpToPx(this, 43);
                        littleTag3.setLayoutParams(layoutParams1);
                        littleTag1.setBackground(getResources().getDrawable(R.drawable.shape_corner_e5e5e5_10));
                        littleTag2.setBackground(getResources().getDrawable(R.drawable.shape_corner_e5e5e5_10));
                        littleTag3.setBackground(getResources().getDrawable(R.drawable.shape_corner_d8d8d8_10));
                        break;
                    case 0:
                        layoutParams1 = (RelativeLayout.LayoutParams) littleTag1.getLayoutParams();
                        layoutParams1.width = AppUtils.dpToPx(this, 43);
                        layoutParams1.height = AppUtils.dpToPx(this, 43);
                        littleTag1.setLayoutParams(layoutParams1);
                        littleTag1.setBackground(getResources().getDrawable(R.drawable.shape_corner_d8d8d8_10));
                        littleTag2.setBackground(getResources().getDrawable(R.drawable.shape_corner_e5e5e5_10));
                        littleTag3.setBackground(getResources().getDrawable(R.drawable.shape_corner_e5e5e5_10));
                }

                // From here on, this follows the single-level branch: the same icon, share and
                // progress rules, applied to the selected level's entry.
                valueText.setText(achieve.achieveConfigList.get(levelIndex).description);

                if (achieve.achieveConfigList.get(levelIndex).isObtained == 1) {//已拥有
                    topBg.setVisibility(View.VISIBLE);
                    Glide.with(AchieveDetailActivity.this).
                            load(achieve.achieveConfigList.get(levelIndex).icon).addListener(
                            new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    loadFailText.setVisibility(View.VISIBLE);
                                    tagBg.setVisibility(View.GONE);
                                    topBg.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    loadFailText.setVisibility(View.GONE);
                                    tagBg.setVisibility(View.VISIBLE);
                                    topBg.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            }).into(tagImage);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tagImage.setVisibility(View.VISIBLE);
                        }
                    }, 10);
                    shareLayout.setVisibility(View.VISIBLE);
                    numText.setVisibility(View.VISIBLE);
                    numText.setText(achieve.achieveConfigList.get(levelIndex).gainCnt + "人已获得");
                } else {//未拥有
                    topBg.setVisibility(View.GONE);
                    Glide.with(AchieveDetailActivity.this).
                            load(achieve.icon).addListener(
                            new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    loadFailText.setVisibility(View.VISIBLE);
                                    tagBg.setVisibility(View.GONE);
                                    topBg.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    loadFailText.setVisibility(View.GONE);
                                    tagBg.setVisibility(View.VISIBLE);
                                    topBg.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            }).into(tagImage);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tagImage.setVisibility(View.VISIBLE);
                        }
                    }, 10);
                    if (achieve.isUse == 1) { //是否进行中
                        if (achieve.isTimeLimit == 1) {//是否是限时
                            progressLayout.setVisibility(View.VISIBLE);
                            endTimeText.setVisibility(View.VISIBLE);
                            downText.setVisibility(View.GONE);
                            ViewGroup.LayoutParams layoutParams = progressImage.getLayoutParams();
                            // Uses the same 183 dp scaling as the single-level branch, with the
                            // threshold of the selected level.
                            double per = 183.0 / achieve.achieveConfigList.get(levelIndex).threshold;
                            layoutParams.width = AppUtils.dpToPx(this, per * achieve.currentProgress);
                            currentProgressText.setText("完成进度" + achieve.currentProgress + "/" + achieve.achieveConfigList.get(levelIndex).threshold);
                            endTimeText.setText("活动将于" + achieve.endTime + "结束");
                        } else {
                            progressLayout.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams layoutParams = progressImage.getLayoutParams();
                            double per = 183.0 / achieve.achieveConfigList.get(levelIndex).threshold;
                            layoutParams.width = AppUtils.dpToPx(this, per * achieve.currentProgress);
                            currentProgressText.setText("完成进度" + achieve.currentProgress + "/" + achieve.achieveConfigList.get(levelIndex).threshold);
                        }
                    } else {
                        progressLayout.setVisibility(View.GONE);
                        endTimeText.setVisibility(View.GONE);
                        downText.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Removing drawRunnable stops a poster poll that is still waiting for images. Each bitmap
        // field is then recycled and cleared.
        super.onDestroy();

        if (handler != null && drawRunnable != null) {
            handler.removeCallbacks(drawRunnable);
        }

        if (background != null) {
            background.recycle();
            background = null;
        }

        if (avatar != null) {
            avatar.recycle();
            avatar = null;
        }

        if (achieveIcon != null) {
            achieveIcon.recycle();
            achieveIcon = null;
        }

        if (levelIcon != null) {
            levelIcon.recycle();
            levelIcon = null;
        }

        if (topBgBitmap != null) {
            topBgBitmap.recycle();
            topBgBitmap = null;
        }

        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued work does not keep it alive. Runnables
     * posted here run directly, and handleMessage only resolves the reference.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<AchieveDetailActivity> activityRef;

        public ActivityHandler(AchieveDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AchieveDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
        }
    }

    /**
     * Gives a unique transaction tag. For example, "img" becomes "img" followed by the current
     * milliseconds, and null becomes only the milliseconds.
     */
    private String appendTimestamp(String name) {
        return (name == null) ? String.valueOf(System.currentTimeMillis()) : (name + System.currentTimeMillis());
    }

    /**
     * Draws the poster in fixed pixel coordinates on a 750x1420 canvas. Background, QR code,
     * avatar ring, name, title and level badge are drawn synchronously. The achievement icon and
     * avatar come from async callbacks, and drawRunnable adds the two text blocks once both
     * callbacks have run, then starts the share.
     */
    private void drawPoster(int scene) {
        // Stops the wait loop of an earlier poster so only this poster's runnable is pending.
        handler.removeCallbacks(drawRunnable);
        // Clearing the flags before the new loads start stops drawRunnable from seeing true flags
        // left over from an earlier poster.
        avatarLoaded = false;
        iconLoaded = false;
        // Stretches the background to the exact poster size, so it covers the canvas drawn at (0,
        // 0).
        background = Bitmap.createScaledBitmap(background, 750, 1420, true);
        posterBitmap = Bitmap.createBitmap(750, 1420, Bitmap.Config.ARGB_8888);
        posterCanvas = new Canvas(posterBitmap);
        posterCanvas.drawBitmap(background, 0, 0, drawPaint);              //画背景
        drawPaint.reset();

        posterCanvas.drawBitmap(qrBitmap, 40, 1079, drawPaint);               //画二维码
        drawPaint.reset();

        drawPaint.setColor(Color.WHITE);             //画头像
        drawPaint.setAntiAlias(true);
        // A white circle of radius 55 centred at (376, 807) sits behind the 100x100 avatar drawn
        // later at (326, 757). The avatar's centre is 326 + 50 = 376, 757 + 50 = 807, which leaves
        // a 5 px white ring.
        posterCanvas.drawCircle(376, 807, 55, drawPaint);

        titlePaint.reset();             //画姓名
        titlePaint.setColor(Color.BLACK);
        titlePaint.setFakeBoldText(true);
        titlePaint.setTextSize(36);
        titlePaint.setAntiAlias(true);
        // The baseline offset adds half of (|ascent| - descent) to a 25 px band so the text sits
        // centred in it. The x position (750 - width) / 2 centres it horizontally. For example, a
        // 200 px name starts at x = 275.
        float py = 25 + (Math.abs(titlePaint.ascent()) - titlePaint.descent()) / 2;
        String name = AppSettings.getInstance().getEnName();
        float textWidth = titlePaint.measureText(name);
        posterCanvas.drawText(name, (750 - textWidth) / 2, 869 + py, titlePaint);

        float textX;
        titlePaint.reset();           //画标题
        titlePaint.setFakeBoldText(true);
        titlePaint.setColor(Color.parseColor("#ffffff"));
        titlePaint.setTextSize(56);
        titlePaint.setAntiAlias(true);
        String achieveName = achieve.name;
        float titleWidth = titlePaint.measureText(achieveName);
        // A title wider than 500 px is cut to the characters breakText fits in 500, minus 3,
        // followed by "...". It starts at x = 125 = (750 - 500) / 2. If 20 characters fit, 17 are
        // kept. A shorter title is centred, and an empty one starts at x = 0.
        if (achieveName != null && achieveName.length() > 0) {
            if (titleWidth > 500) {
                int numOfChars = titlePaint.breakText(achieve.name, 0, achieve.name.length(), true, 500, null);
                achieveName = achieve.name.substring(0, numOfChars - 3) + "...";
                titleWidth = 500;
                textX = 125;
            } else {
                textX = (750 - titleWidth) / 2;
            }
        } else {
            textX = 0;
        }

        float pyTitle = 39 + (Math.abs(titlePaint.ascent()) - titlePaint.descent()) / 2;
        posterCanvas.drawText(achieveName, textX, 150 + pyTitle, titlePaint);

        // Only multi-level achievements get a badge. It is scaled to 36x36 and placed 10 px after
        // the title's end. For example, a title cut to 500 px at x 125 puts the badge at x 635, y
        // 152.
        if (achieve.achieveConfigList.size() > 1) {//等级
            switch (levelIndex) {
                case 0:
                    levelIcon = BitmapFactory.decodeResource(getResources(), R.drawable.achieve_level_1_w);
                    break;
                case 1:
                    levelIcon = BitmapFactory.decodeResource(getResources(), R.drawable.achieve_level_2_w);
                    break;
                case 2:
                    levelIcon = BitmapFactory.decodeResource(getResources(), R.drawable.achieve_level_3_w);
            }
            levelIcon = Bitmap.createScaledBitmap(levelIcon, 36, 36, true);
            drawPaint.reset();
            drawPaint.setAntiAlias(true);
            posterCanvas.drawBitmap(levelIcon, textX + titleWidth + 10, 152, drawPaint);
        }

        // The icon is scaled to 430x430 at (160, 270), and the top background, scaled to 620x265,
        // is drawn over it at (65, 260). iconLoaded becomes true even when the bitmap is null, so
        // the poll never stalls on a failed load.
        BitmapUtils.loadBitmapAsync(achieve.achieveConfigList.get(levelIndex).icon, new BitmapUtils.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    achieveIcon = Bitmap.createScaledBitmap(bitmap, 430, 430, true);
                    drawPaint.reset();
                    drawPaint.setAntiAlias(true);
                    posterCanvas.drawBitmap(achieveIcon, 160, 270, drawPaint);
                    topBgBitmap = Bitmap.createScaledBitmap(topBgBitmap, 620, 265, true);
                    drawPaint.reset();
                    drawPaint.setAntiAlias(true);
                    posterCanvas.drawBitmap(topBgBitmap, 65, 260, drawPaint);
                }
                iconLoaded = true;
            }
        });//画成就图片

        descPaint.reset();
        descPaint.setColor(Color.parseColor("#8C8C8C"));
        descPaint.setTextSize(28);
        String desc = achieve.achieveConfigList.get(levelIndex).description;
        descPaint.setAntiAlias(true);
        // the StaticLayout constructor with maxLines is hidden, so it is looked up by reflection
        Class layoutClass = null;
        try {
            layoutClass = Class.forName("android.text.StaticLayout");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Constructor layoutConstructor = null;
        try {
            // The constructor arguments are: text range, paint, width 620, centred, first-strong
            // LTR, spacing 1.0 and 0.0, include padding, end ellipsis within 620 px, and at most 2
            // lines. If any lookup or call fails, layout stays null and the description is
            // skipped.
            layoutConstructor = layoutClass.getConstructor(CharSequence.class, int.class, int.class, TextPaint.class, int.class, Layout.Alignment.class, TextDirectionHeuristic.class, float.class, float.class, boolean.class, TextUtils.TruncateAt.class, int.class, int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        StaticLayout layout = null;
        try {
            layout = (StaticLayout) layoutConstructor.newInstance(
                    desc, 0, desc.length(), descPaint, 620,
                    Layout.Alignment.ALIGN_CENTER, TextDirectionHeuristics.FIRSTSTRONG_LTR, 1.0f, 0.0f, true, TextUtils.TruncateAt.END, 620, 2);
            //最多包含两行
        } catch (Exception e) {
            e.printStackTrace();
        }

        titlePaint.reset();             //画基本内容
        titlePaint.setAntiAlias(true);
        titlePaint.setFakeBoldText(true);
        titlePaint.setColor(Color.parseColor("#333333"));
        titlePaint.setTextSize(28);
        // The share content is wrapped at 450 px, left aligned, and drawn later at x 230 beside
        // the QR code.
        String des = shareData.shareContent;
        float pyTcontent = 7 + (Math.abs(titlePaint.ascent()) - titlePaint.descent()) / 2;
        StaticLayout sharelayout = new StaticLayout(des, titlePaint, 450,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

        // The student portrait is scaled to 100x100 and rounded with radius 100. avatarLoaded is
        // set even when the load returns null.
        BitmapUtils.loadBitmapAsync(AppSettings.getInstance().getPortrait(), new BitmapUtils.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    avatar = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                    avatar = BitmapUtils.roundCorners(avatar, 100);//圆角
                    drawPaint.reset();
                    drawPaint.setAntiAlias(true);
                    posterCanvas.drawBitmap(avatar, 326, 757, drawPaint);
                }
                avatarLoaded = true;
            }

        });

        // Copied into a local so the anonymous runnable can capture it.
        StaticLayout finalLayout = layout;
        drawRunnable = new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms until both the avatar and the achievement icon callbacks have
                // drawn onto the canvas. The text layers are drawn only after that, so they sit
                // above those images. A load that returns null still sets its flag, and the
                // poster is then shared without that image.
                if (avatarLoaded && iconLoaded) {
                    // The share text is drawn at (230, 1111 + pyTcontent), then the translation is
                    // undone. The description is then drawn at (65, 939), and that last
                    // translation is not undone.
                    posterCanvas.translate(230, 1111 + pyTcontent);
                    sharelayout.draw(posterCanvas);
                    posterCanvas.translate(-230, -(1111 + pyTcontent));
                    posterCanvas.translate(65, 939);
                    // The description is 620 px wide starting at x 65, so its centred lines sit
                    // around x 375, the middle of the 750 px poster.
                    if (finalLayout != null) finalLayout.draw(posterCanvas);
                    shareImageAsync(scene);
                } else {
                    handler.postDelayed(drawRunnable, 100);
                }
            }
        };
        // The first check runs on the next pass of the main looper. Later checks repost themselves
        // every 100 ms.
        handler.post(drawRunnable);
    }

    private void shareImageAsync(int scene) {
        // If the support value reported by the WeChat SDK is below this constant, a "not
        // installed" toast is shown and nothing is sent.
        if (wxApi.getWXAppSupportAPI() < 0x21020001) {
            ToastUtils.showToastSafely(this, "没有安装微信", Toast.LENGTH_SHORT);
            return;
        }

        // Sending runs on a new thread, and any exception is only printed.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    showWaitDialog(false);
                    sendImageToWeChat(scene);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(task).start();
    }

    public void sendImageToWeChat(int scene) {
        // The full poster is the shared image. A 66x108 copy, compressed to JPEG bytes, becomes
        // the thumbnail.
        WXImageObject imageObject = new WXImageObject(posterBitmap);
        WXMediaMessage wxMsg = new WXMediaMessage();
        wxMsg.mediaObject = imageObject;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(posterBitmap, 66, 108, true);
        wxMsg.thumbData = BitmapUtils.toJpegBytes(thumbBmp, true);//缩略图
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = appendTimestamp("img");
        req.message = wxMsg;
        // Scene 1 posts to the timeline, and any other value sends to a chat session.
        if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        // The wait dialog is hidden just before the request goes to WeChat.
        hideWaitDialog();
        wxApi.sendReq(req);
    }

    public void adjustLayoutSizes() {
        // Screens with a height to width ratio of at least 16:9 size the background from the width
        // using the design pair 360 and 436. Others size it from the height using 640 and 421.
        if (AppUtils.getScreenHeight(this) / AppUtils.getScreenWidth(this) >= 16f / 9f) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) detailBg.getLayoutParams();
            layoutParams.height = AppUtils.getScreenWidthRatio(360, 436);
            detailBg.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) detailBg.getLayoutParams();
            layoutParams.height = AppUtils.getScreenHeightRatio(640, 421);
            detailBg.setLayoutParams(layoutParams);
        }
        // The rest of the sizes and margins below take screen-relative values from the 360-wide
        // and 640-tall design numbers.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadFailText.getLayoutParams();
        layoutParams.setMargins(0, AppUtils.getScreenHeightRatio(640, 167), 0, 0);
        loadFailText.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) tagBg.getLayoutParams();
        layoutParams.width = AppUtils.getScreenWidthRatio(360, 221);
        // Keeps tagBg at 221:201. For example, a width of 442 gives a height of 402.
        layoutParams.height = (int) (layoutParams.width/221.0*201);
        layoutParams.setMargins(0, AppUtils.getScreenHeightRatio(640, 126), 0, 0);
        tagBg.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) tagImage.getLayoutParams();
        layoutParams.width = AppUtils.getScreenWidthRatio(360, 201);
        // The tag image is square, with its height equal to its computed width.
        layoutParams.height = layoutParams.width;
        layoutParams.setMargins(0, AppUtils.getScreenHeightRatio(640, 85), 0, 0);
        tagImage.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) topBg.getLayoutParams();
        layoutParams.width = AppUtils.getScreenWidthRatio(360, 300);
        // Keeps topBg at 300:127. For example, a width of 600 gives a height of 254.
        layoutParams.height = (int) (layoutParams.width/300.0*127);
        layoutParams.setMargins(0, AppUtils.getScreenHeightRatio(640, 85), 0, 0);
        topBg.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
        layoutParams.setMargins(0, AppUtils.getScreenHeightRatio(640, 13), 0, 0);
        nameText.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) levelImage.getLayoutParams();
        layoutParams.setMargins(AppUtils.getScreenWidthRatio(360, 5), AppUtils.getScreenHeightRatio(640, 13), 0, 0);
        levelImage.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) awardText.getLayoutParams();
        layoutParams.setMargins(0, AppUtils.getScreenHeightRatio(640, 3), 0, 0);
        awardText.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) littleTagLayout.getLayoutParams();
        layoutParams.setMargins(0, AppUtils.getScreenHeightRatio(640, 35), 0, 0);
        littleTagLayout.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) valueText.getLayoutParams();
        layoutParams.setMargins(AppUtils.getScreenWidthRatio(360, 44), AppUtils.getScreenHeightRatio(640, 99), AppUtils.getScreenWidthRatio(360, 44), 0);
        valueText.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
        layoutParams.setMargins(0, AppUtils.getScreenHeightRatio(640, 38), 0, 0);
        shareLayout.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) numText.getLayoutParams();
        layoutParams.setMargins(0, AppUtils.getScreenHeightRatio(640, 99), 0, 0);
        numText.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) endTimeText.getLayoutParams();
        layoutParams.setMargins(0, AppUtils.getScreenHeightRatio(640, 10), 0, 0);
        endTimeText.setLayoutParams(layoutParams);
        layoutParams = (RelativeLayout.LayoutParams) downText.getLayoutParams();
        layoutParams.setMargins(0, AppUtils.getScreenHeightRatio(640, 43), 0, 0);
        downText.setLayoutParams(layoutParams);
    }

    public void loadAchieveInfo(long id) {
        // A call while a request is in flight is ignored. See the loading field.
        if (!loading) {
            return;
        }
        loading = false;
        try {
            // bindToLifecycle ties the subscription to the activity lifecycle. The schedulers
            // transformer controls the threads used for the request and the callbacks.
            RetrofitManager.getInstance().getService(StudentApi.class).getAchieveInfo(id)
                    .compose(RxSchedulers.observableSchedulers())
                    .compose(bindToLifecycle())
                    .subscribe(new ApiObserver<AchieveInfoResultBean>() {
                        @Override
                        protected void onSuccess(AchieveInfoResultBean data) {
                            // A result that arrives after finishing is dropped without resetting
                            // the gate.
                            if (isFinishing()) return;
                            loading = true;
                            if (data != null) {
                                if (data.data != null) {
                                    // A null body, null data, or an empty config list leaves
                                    // achieve unchanged, so the screen is not updated.
                                    if (data.data.achieveConfigList != null && data.data.achieveConfigList.size() > 0) {
                                        achieve = data.data;
                                        currentLevel = achieve.currentLevel;
                                        if (currentLevel > 0) {
                                            // Converts the earned level to a list index. For
                                            // example, currentLevel 3 gives index 2, and 0 or less
                                            // gives index 0.
                                            levelIndex = currentLevel - 1;
                                        } else {
                                            levelIndex = 0;
                                        }
                                        updateLevelView();
                                    }
                                }
                            }
                        }

                        @Override
                        protected void onError(int code, String errorMessage) {
                            // Errors only reset the gate, silently.
                            loading = true;
                        }

                        @Override
                        protected void onFailed(int code, String failure) {
                            loading = true;
                            // Failures reset the gate and show the failure text as a toast.
                            ToastUtils.showDefaultToastSafely(AchieveDetailActivity.this, failure);
                        }
                    });
        } catch (Exception e) {
            // A synchronous exception while building the request also reopens the gate, so a later
            // call can try again.
            loading = true;
            e.printStackTrace();
        }
    }

}
