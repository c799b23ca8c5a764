/*
 * Runs a course detail screen: a 16:9 header, a web page in a WebView inside a scroll view, a tab
 * card that docks under the title bar while scrolling, and a buy/trial bar. initUI picks the phone
 * or tablet layout and sets up the WebView and trial dialog. initData builds and loads the page
 * URL and, on phones, loads share data. Each onResume calls loadCourseInfo(false), whose success
 * calls loadNasaConfig, which calls bindCourseInfo to set the buttons. The page calls
 * JsBridge.prompt, which is routed to handleJsMessage; its replies, alert callbacks and tab
 * offsets feed back into the scroll logic.
 */
package com.calmevex.stu.ui.lesson.nasa;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.gyf.immersionbar.ImmersionBar;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.AlertViewBean;
import com.calmevex.stu.bean.BaseBean;
import com.calmevex.stu.bean.CourseInfoBean;
import com.calmevex.stu.bean.H5MessageBean;
import com.calmevex.stu.bean.NASAConfigBean;
import com.calmevex.stu.bean.NasaForFreeBean;
import com.calmevex.stu.data.models.AppShareData;
import com.calmevex.stu.ui.h5.TabWebActivity;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.login.NewLoginActivity;
import com.calmevex.stu.util.AppBuildInfo;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.BitmapUtils;
import com.calmevex.stu.util.CommonUtils;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.FontUtil;
import com.calmevex.stu.util.JsonUtils;
import com.calmevex.stu.util.LineUrlSwitcher;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.util.UserJsonBuilder;
import com.calmevex.stu.widget.RoundTopRelativeLayout;
import com.calmevex.stu.widget.ScrollViewExtend;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.config.ServerUrls;
import app.net.ApiObserver;
import app.net.RetrofitManager;
import app.net.RxSchedulers;
import app.net.StudentApi;
import app.share.data.ShareDataLoader;
import app.share.data.ShareDataType;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.ShareDialog;

import com.google.gson.Gson;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NASA详情页(js交互)
 */
public class NASACourseActivity extends BaseActivity implements ScrollViewExtend.OnScollChangedListener, View.OnClickListener {

    /**
     * Found only in initPhoneView, so it stays null on tablets; initData and onClick check it for
     * null before scrolling.
     */
    private ScrollViewExtend scrollView;
    /**
     * Distance over which the title bar fades in. initPhoneView sets it to half the 16:9 header
     * height. For a 1080 px wide screen, heightF is 607.5, and (int) 607.5 / 2 gives 303.
     */
    private int imageHalfHeight = 0;//图片高度的一半
    private RelativeLayout titleBar;
    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivShare;
    private IWXAPI wxApi;
    private WebView webView;
    /**
     * Scroll offset at which the header's bottom edge meets the bottom of the title bar. It is the
     * header height minus 44dp minus the status bar. Past it the tab card docks at the top, and
     * tab positions are measured from it.
     */
    private int tabThreshold = 0;

    /**
     * Tab start positions reported by the page in its own px units, set in handleJsMessage. Index
     * 1 is the start of the second tab, and it is multiplied by density before being compared with
     * scroll offsets.
     */
    private float[] tabOffsets;
    private long courseId = 0; // 课程id


    private CardView typeCardView;
    private RelativeLayout typeOneLayout;
    private RelativeLayout typeTwoLayout;
    private RelativeLayout typeThreeLayout;
    private TextView typeOneText;
    private TextView typeTwoText;
    private TextView typeThreeText;
    private View typeOneLine;
    private View typeTwoLine;
    private View typeThreeLine;
    private LinearLayout fatherLayout;
    private LinearLayout topFatherLayout;
    /**
     * Tells which container holds typeCardView, so the card is moved only when the threshold is
     * crossed and not on every scroll event.
     */
    private boolean cardAttachedTop = false;//是否卡片被置顶标识
    /**
     * Starts at 0 so that the first switchTab(1) call in initPhoneView is not skipped as a repeat.
     */
    private int currentTab = 0;//当前显示的tab索引
    private RoundTopRelativeLayout webViewLayout;
    private RelativeLayout topImageLayout;
    private LinearLayout auditionLayout;
    private TextView goText;
    private TextView studentNumText;
    private TextView timeEndText;
    /**
     * Set only by loadNasaConfig. Its total field is appended to the purchase URL as goodsId in
     * onClick.
     */
    private NASAConfigBean.NASAConfig config;
    /**
     * Course state from loadCourseInfo. onClick and bindCourseInfo branch on stuStatus. Values 2
     * and 4 are shown as owned, 0 lets the user claim a trial, and 1 and 3 open the lesson list.
     */
    private CourseInfoBean.CourseInfo info;
    /**
     * True when no course-info request is in flight. It is cleared when a request starts and set
     * back to true in each callback, so repeated onResume calls do not send overlapping requests.
     */
    private boolean isCourseRequesting = true;
    /**
     * The same in-flight guard as isCourseRequesting, but for the trial-claim request in
     * claimTrial.
     */
    private boolean isTrialRequesting = true;

    private ImageView headerImage;
    private String webUrl = "";
    /**
     * Host of the URL actually loaded, taken after line switching. isCoursePageLoaded compares it
     * with the current page's host before user fields are handed to the page.
     */
    private String pageHost = "";
    /**
     * Written in onPageStarted on the UI thread and read in handleJsMessage on the JavaScript
     * bridge thread, so it is volatile.
     */
    private volatile String currentPageUrl = "";
    /**
     * Screen density, set at the end of initUI and 1 until then. It converts the page's offsets
     * and heights into device pixels.
     */
    private float density = 1;
    /**
     * Makes the wait dialog appear only for the first page start, not for later navigations inside
     * the WebView.
     */
    private boolean firstPageLoad = true;
    private ShareDialog shareDialog;

    private ConfirmDialog trialDialog;
    private ConfirmDialog alertDialog;

    /**
     * Intent extra. A value of 1 on a tablet makes the go button show a toast instead of opening
     * the lesson list.
     */
    private int fromLessonShop = 0;

    private H5MessageBean h5Message;
    /**
     * Loaded asynchronously and only on phones. While it is null, the share button is hidden and
     * shareWebpage stops with a toast.
     */
    private AppShareData shareData;

    @Override
    public void onScrollChanged(ScrollViewExtend scrollViewExtend, int l, int t, int oldl, int oldt, boolean clampedX, boolean clampedY) {
        // Tab highlighting is checked first, on every scroll event, before the fade and docking
        // logic below.
        onScrollTabCheck(t); //tab标签跳转判断
        // Clamps t into [0, imageHalfHeight] so the fade fraction stays between 0 and 1, including
        // during overscroll where t can be negative.
        int scrollHeight = (t < 0) ? 0 : (t > imageHalfHeight ? imageHalfHeight : t);
        float percent = (float) scrollHeight / imageHalfHeight;
        // Rounds the fraction half-up to two decimals. With imageHalfHeight 303 and t=150, 0.495
        // becomes 0.50, giving alpha (int)127.5 = 127; 0.50 is not above 0.5, so the icons stay
        // white.
        BigDecimal bigDecimal = new BigDecimal(percent);
        float roundAlpha = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        titleBar.setBackgroundColor(Color.argb((int) (255 * roundAlpha), 0xFF, 0xFF, 0xFF));
        tvTitle.setAlpha(roundAlpha);
        // Past the halfway point the bar is mostly white. The status bar switches to dark icons
        // and the back and share icons switch to dark versions; below that point the white icons
        // over the image are kept.
        if (roundAlpha > 0.5) {
            //状态栏改为浅色背景、深色图标
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            ivBack.setImageResource(R.drawable.js_return_normal_2);
            ivShare.setImageResource(R.drawable.icon_share_g);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            ivBack.setImageResource(R.drawable.js_return_normal_white);
            ivShare.setImageResource(R.drawable.icon_share);
        }
        // Moves the tab card between the in-content container and the top container. Both
        // containers are emptied first because addView throws if the child still has a parent.
        if (t <= tabThreshold) {
            // scroll to top
            if (cardAttachedTop) {
                fatherLayout.removeAllViews();
                topFatherLayout.removeAllViews();
                fatherLayout.addView(typeCardView);
                cardAttachedTop = false;
            }
        } else {
            // scroll to middle
            if (!cardAttachedTop) {
                fatherLayout.removeAllViews();
                topFatherLayout.removeAllViews();
                topFatherLayout.addView(typeCardView);
                cardAttachedTop = true;
            }
        }
    }

    // 根据滚动位置切换tab
    private void onScrollTabCheck(int scolly) {
        // Needs at least two offsets from the page. Tab 1 is active above the second tab's pixel
        // start and tab 2 at or below it. For example, with offset 800, density 3 and threshold
        // 500, the boundary is 2900.
        if (tabOffsets != null && tabOffsets.length > 1) {
            if (scolly < (int) (tabOffsets[1] * density + tabThreshold))
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchTab(1);
                    }
                });
            else if (scolly >= (int) (tabOffsets[1] * density + tabThreshold)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switchTab(2);
                    }
                });
            }
        }

    }

    /**
     * @param type 1 朋友圈，其他为好友
     */
    private void shareToWeChat(final int type) {
        // Reads the API level supported by the installed WeChat app. Anything below the required
        // level is reported as WeChat not being installed.
        int wxSdkVersion = wxApi.getWXAppSupportAPI();
        if (wxSdkVersion < 553779201) {
            ToastUtils.showToastSafely(this, "没有安装微信", Toast.LENGTH_SHORT);
        } else {
            // shareWebpage may download the share icon with URL.openStream, which Android forbids
            // on the main thread, so it runs on a new thread.
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        shareWebpage(type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * 切换tab索引
     *
     * @param tabIndex 要显示的tab索引
     */
    private void switchTab(int tabIndex) {
        // 如果要显示的tab索引与当前显示的tab索引不同时，则执行切换
        if (tabIndex == currentTab) return;
        // currentTab is updated before the view changes. Every tab is reset and then only the
        // requested one is highlighted; an index outside 1 to 3 leaves all tabs inactive.
        currentTab = tabIndex;
        deactivateTab(typeOneText, typeOneLine);
        deactivateTab(typeTwoText, typeTwoLine);
        deactivateTab(typeThreeText, typeThreeLine);
        switch (tabIndex) {
            case 1:
                activateTab(typeOneText, typeOneLine);
                break;
            case 2:
                activateTab(typeTwoText, typeTwoLine);
                break;
            case 3:
                activateTab(typeThreeText, typeThreeLine);
                break;
        }
    }

    private void activateTab(final TextView tabView, final View tabLine) {
        // Changes are posted to the view's queue so they run on the UI thread in call order.
        // Deactivate calls in switchTab therefore run before the activate call.
        synchronized (tabView) {
            tabView.post(new Runnable() {
                @Override
                public void run() {
                    // The active style is 17sp, black, with the cuti.TTF typeface. deactivateTab
                    // restores 14sp, grey and jianti.TTF.
                    tabView.setTextSize(17);
                    tabView.setTextColor(getResources().getColor(R.color.color_000000));
                    tabView.setTypeface(FontUtil.getTypeface("cuti.TTF", LawApplication.instance));
                    // The underline width is read from the tab text in a second posted message,
                    // queued after the text-size change, and then the underline is shown.
                    tabLine.post(new Runnable() {
                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams textParam = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
                            int tabTextWidth = tabView.getWidth();
                            textParam.width = tabTextWidth;
                            tabLine.setLayoutParams(textParam);
                            tabLine.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
    }

    private void deactivateTab(final TextView tabView, final View tabLine) {
        synchronized (tabView) {
            tabView.post(new Runnable() {
                @Override
                public void run() {
                    tabView.setTextSize(14);
                    tabView.setTextColor(getResources().getColor(R.color.color_999999));
                    tabView.setTypeface(FontUtil.getTypeface("jianti.TTF", LawApplication.instance));
                    tabLine.post(new Runnable() {
                        @Override
                        public void run() {
                            tabLine.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Defaults to 0 when the extra is missing. It is used in the page URL, share key and
        // requests.
        courseId = getIntent().getLongExtra("courseId", 0);
        // Share data is loaded only on phones, where the share button exists. The Kotlin callback
        // must return Unit.INSTANCE.
        if (DeviceUtils.isPhone()) {
            ShareDataLoader loader = ShareDataLoader.Companion.create(ShareDataType.PURCHASE_PAGE);
            loader.resolveKey(courseId);
            loader.loadShareData((data) -> {
                shareData = data;
                if (shareData != null)
                    ivShare.setVisibility(View.VISIBLE);
                else
                    ivShare.setVisibility(View.GONE);
                return Unit.INSTANCE;
            });
        }
        if (scrollView != null) scrollView.smoothScrollTo(0, 0);
        webUrl = ServerUrls.getNasaDetailUrl();
        // The page gets the student id, channel and course id as query parameters.
        webUrl += "?stuId=" + AppSettings.getInstance().getStuId() + "&channel=" + AppUtils.getChannelId(this) + "&courseId=" + courseId;
        if (AppSettings.getInstance().isDebug()) webUrl += "&debug=1";
        // LineUrlSwitcher may rewrite the URL. pageHost comes from the rewritten URL so the host
        // check matches what the WebView really loads; a null result leaves the host empty, so
        // isCoursePageLoaded returns false.
        String lineUrl = LineUrlSwitcher.switchLineUrl(webUrl);
        pageHost = lineUrl == null ? "" : Uri.parse(lineUrl).getHost();
        webView.loadUrl(lineUrl);
        // The API object must be registered with the app id before shareWebpage can send requests
        // through it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void initPhoneView() {
        // Phone-only setup. initUI calls it after setContentView(R.layout.activity_course_nasa).
        scrollView = (ScrollViewExtend) findViewById(R.id.scrollView);
        titleBar = (RelativeLayout) findViewById(R.id.rlTitle);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        headerImage = (ImageView) findViewById(R.id.iv_header);
        webView = (WebView) findViewById(R.id.webView);
        typeCardView = (CardView) findViewById(R.id.cardView_type);
        fatherLayout = findViewById(R.id.ll_father_view);
        topFatherLayout = findViewById(R.id.ll_top_father_view);
        goText = findViewById(R.id.tv_go);
        auditionLayout = findViewById(R.id.llAudition);
        studentNumText = findViewById(R.id.tv_student_num);
        timeEndText = findViewById(R.id.tv_time_end);
        // 适配
        topImageLayout = findViewById(R.id.rlTopImg);
        // 快速切换到对应的类型
        typeOneLayout = findViewById(R.id.rl_type_1);
        typeTwoLayout = findViewById(R.id.rl_type_2);
        typeThreeLayout = findViewById(R.id.rl_type_3);
        // 三个类型的文字
        typeOneText = findViewById(R.id.tv_type_1);
        typeTwoText = findViewById(R.id.tv_type_2);
        typeThreeText = findViewById(R.id.tv_type_3);
        // 三种类型的线
        typeOneLine = findViewById(R.id.view_type_1_line);
        typeTwoLine = findViewById(R.id.view_type_2_line);
        typeThreeLine = findViewById(R.id.view_type_3_line);

        scrollView.setOnScollChangedListener(this);
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        typeOneLayout.setOnClickListener(this);
        typeTwoLayout.setOnClickListener(this);
        typeThreeLayout.setOnClickListener(this);
        // Only two tabs are offered, and onScrollTabCheck switches only between tabs 1 and 2.
        typeThreeLayout.setVisibility(View.GONE);
        // 适配
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm1 = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm1);
        // Sizes the header to 16:9 of the screen width. For 1080 px, width is 67.5 and the layout
        // height is (int)67.5 * 9 = 603, while heightF keeps the unrounded 607.5.
        int windowWidth = (int) AppUtils.getScreenWidth(this);
        int windowHeight = (int) AppUtils.getScreenHeight(this);
        float screenDensity = dm1.density;
        float width = windowWidth / 16f;
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(windowWidth, (int) (width) * 9);
        topImageLayout.setLayoutParams(params1);
        float heightF = width * 9;
        imageHalfHeight = (int) heightF / 2;
        // Example at density 3 with a 72 px status bar: 607.5 - 132 - 72 = 403.5, truncated to
        // 403.
        tabThreshold = (int) (heightF - AppUtils.dpToPx(this, 44.0) - ImmersionBar.getStatusBarHeight(this));
        // Sets the initial highlight. It takes effect because currentTab starts at 0.
        switchTab(1);
    }

    @Override
    protected void initUI() {
        super.initUI();
        // The layout must be set before the WebView setup below, because webView is found by
        // initPhoneView or initTabletView2.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.tab_activity_course_nasa);
            initTabletView2();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_course_nasa);
            initPhoneView();
        }
        fromLessonShop = getIntent().getIntExtra("fromLessonShop", 0);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideWaitDialog();
                webView.setFocusable(true);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records every navigation's URL for the host check done on the bridge thread.
                currentPageUrl = url;
                if (firstPageLoad) {
                    firstPageLoad = false;
                    showWaitDialog(true);
                }
                // The WebView is unfocusable while a page loads and becomes focusable again in
                // onPageFinished.
                webView.setFocusable(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Hides the wait dialog on load errors so it does not stay on screen when
                // onPageFinished does not follow.
                hideWaitDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript is required for the JsToAndroid bridge, and DOM storage for the page's
        // scripts.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // No caching, so every load fetches the page fresh from the server.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        // Exposes JsBridge to the page as window.JsToAndroid. The page sends a JSON string to
        // JsToAndroid.prompt and gets a string back synchronously.
        webView.addJavascriptInterface(new JsBridge(), "JsToAndroid");
        String userAgentString = webView.getSettings().getUserAgentString();
        // Appends client markers and the app version to the default user agent, with an extra
        // tablet marker on tablets, so the page can tell how it is hosted.
        String customUA = DeviceUtils.isTablet() ? " ACAndroidClient/ ACAndroidTabClient/" : " ACAndroidClient/";
        webView.getSettings().setUserAgentString(userAgentString + customUA + AppBuildInfo.getVersionName());

        // Dismisses any earlier trial dialog before a new one replaces the field.
        if (trialDialog != null && trialDialog.isShowing()) {
            trialDialog.dismiss();
        }
        // Shown by claimTrial after a successful claim. Confirm opens the lesson list and, on
        // phones, logs an analytics event.
        trialDialog = new ConfirmDialog(this, "《Lava Lamp--瓶中熔岩》", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                trialDialog.dismiss();
                Intent intent = new Intent(NASACourseActivity.this, NASALessonListActivity.class);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
                if (DeviceUtils.isPhone()) {
                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("stuId", AppSettings.getInstance().getStuId() + "");
                    MobclickAgent.onEvent(NASACourseActivity.this, "c2_app_Pop_MITTrail_MITClassDetail", eventValue);
                }
            }

            @Override
            public void onCancel() {
                trialDialog.dismiss();
            }
        });
        trialDialog.setTitle("已领取试听课");
        trialDialog.setMessage(getString(R.string.dialog_shiting_nasa_info));
        trialDialog.setConfirmText("马上预约");
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm1 = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm1);
        // density is set here, after the layout and WebView exist. Until then it stays 1.
        density = dm1.density;
    }

    /**
     * Called only from loadCourseInfo's non-claim success path, so info is already set when
     * bindCourseInfo runs. Failures show a toast, errors are ignored, and the try/catch covers
     * only errors thrown while building the request.
     */
    public void loadNasaConfig() {
        try {
            StudentApi studentApi = RetrofitManager.getInstance().getService(StudentApi.class);
            studentApi.getNasaConfig()
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<NASAConfigBean>() {
                        @Override
                        protected void onSuccess(NASAConfigBean result) {
                            NASAConfigBean.NASAConfig data = result.data;
                            if (data != null) {
                                config = data;
                                bindCourseInfo();
                            }
                        }

                        @Override
                        protected void onFailed(int code, String msg) {
                            ToastUtils.showDefaultToastSafely(NASACourseActivity.this, msg);
                        }

                        @Override
                        protected void onError(int code, String msg) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // The dialog callback shares to the chosen target and closes the dialog.
                shareDialog = new ShareDialog(this, type -> {
                    shareToWeChat(type);
                    shareDialog.dismiss();
                });
                // Anchors the share dialog to the bottom edge at full width.
                Window window = shareDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.y = 0;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                shareDialog.show();
                if (DeviceUtils.isPhone()) {
                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("stuId", AppSettings.getInstance().getStuId() + "");
                    MobclickAgent.onEvent(this, "c2_app_Discovery_MIT_Share", eventValue);
                }

                break;
            case R.id.rl_type_1:
                if (scrollView != null) scrollView.smoothScrollTo(0, 0);
                break;
            // Scrolls to the same boundary at which onScrollTabCheck switches to tab 2, so tab 2
            // becomes highlighted on arrival.
            case R.id.rl_type_2:
                if (scrollView != null && tabOffsets != null && tabOffsets.length > 1)
                    scrollView.smoothScrollTo(0, (int) (tabThreshold + tabOffsets[1] * density));
                break;
            // This listener is attached only in bindCourseInfo, which runs with info set. Its
            // first attachment comes from loadNasaConfig's success, so config is loaded as well.
            case R.id.tv_go:
                // For owned statuses the lesson list is opened. A tablet reached from the lesson
                // shop shows a toast instead.
                if (info.stuStatus == 2 || info.stuStatus == 4) {
                    if (fromLessonShop == 1 && DeviceUtils.isTablet()) { // 平板从课程商城跳转NASA无须跳转课程列表
                        ToastUtils.showDefaultToastSafely(getContext(), "已拥有本课程");
                        return;
                    }
                    Intent intent1 = new Intent(this, NASALessonListActivity.class);
                    intent1.putExtra("courseId", courseId);
                    startActivity(intent1);
                    if (DeviceUtils.isPhone()) {
                        HashMap<String, String> eventValue1 = new HashMap<>();
                        eventValue1.put("stuId", AppSettings.getInstance().getStuId() + "");
                        MobclickAgent.onEvent(this, "c2_app_Discovery_MIT_MITDetail", eventValue1);
                    }
                } else {
                    Intent intent1 = null;
                    if (DeviceUtils.isPhone()) {
                        intent1 = new Intent(this, WebActivity.class);
                    } else {
                        intent1 = new Intent(this, TabWebActivity.class);
                        intent1.putExtra("isBot", true);
                    }
                    // The URL ends with goodsId= and config.total completes it. Phones open it in
                    // WebActivity, and tablets in TabWebActivity with isBot set.
                    String url = ServerUrls.getNasaMkUrl() + "?stuId=" + AppSettings.getInstance().getStuId() + "&channel=" + AppUtils.getChannelId(this) + "&courseId=" + courseId + "&goodsId=";
                    String requestId = url + config.total;
                    if (AppSettings.getInstance().isDebug()) requestId += "&debug=1";
                    intent1.putExtra("url", requestId);
                    startActivity(intent1);
                    if (info != null && DeviceUtils.isPhone()) {
                        HashMap<String, String> eventValue1 = new HashMap<>();
                        eventValue1.put("stuId", AppSettings.getInstance().getStuId() + "");
                        if (info.stuStatus == 2 || info.stuStatus == 4) {
                            eventValue1.put("type", "1");
                        } else {
                            eventValue1.put("type", "0");
                        }
                        MobclickAgent.onEvent(this, "c2_app_Discovery_MIT_Purchase", eventValue1);
                    }
                }
                break;
            // Status 0 claims a trial, and 1 or 3 opens the lesson list. Other statuses do
            // nothing.
            case R.id.llAudition:
                if (info.stuStatus == 0) {
                    claimTrial();
                    if (DeviceUtils.isPhone()) {
                        HashMap<String, String> eventValue1 = new HashMap<>();
                        eventValue1.put("stuId", AppSettings.getInstance().getStuId() + "");
                        eventValue1.put("type", "0");
                        MobclickAgent.onEvent(this, "c2_app_Discovery_MIT_Trial", eventValue1);
                    }
                } else if (info.stuStatus == 1 || info.stuStatus == 3) {
                    Intent intent1 = new Intent(this, NASALessonListActivity.class);
                    intent1.putExtra("courseId", courseId);
                    startActivity(intent1);
                    if (DeviceUtils.isPhone()) {
                        HashMap<String, String> eventValue1 = new HashMap<>();
                        eventValue1.put("stuId", AppSettings.getInstance().getStuId() + "");
                        eventValue1.put("type", "1");
                        MobclickAgent.onEvent(this, "c2_app_Discovery_MIT_Trial", eventValue1);
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceUtils.isTablet()) {
            // Phones pass titleBar to the immersion bar so it is offset below the status bar.
            // Tablets have no title bar field set.
            mImmersionBar.navigationBarEnable(false).init();
        } else {
            mImmersionBar.titleBar(titleBar).navigationBarEnable(false).init();
        }
        // The static flag is cleared after it is read, so the success toast and event fire once
        // per share.
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;
            if (DeviceUtils.isPhone()) {
                HashMap<String, String> eventValue = new HashMap<>();
                eventValue.put("stuId", AppSettings.getInstance().getStuId() + "");
                MobclickAgent.onEvent(this, "c2_app_Discovery_MIT_Share_OK", eventValue);
            }
        }
        // Refreshes course state each time the screen returns, for example after a purchase page.
        // Calls made while a request is still pending are dropped by the isCourseRequesting guard.
        loadCourseInfo(false);
        if (webView != null) webView.onResume();
    }

    /**
     * 分享网页到微信
     */
    public void shareWebpage(int type/*1朋友圈，其他为好友*/) {
        // Runs on the thread started by shareToWeChat, so this toast is posted to the UI thread.
        if (shareData == null) {
            runOnUiThread(() -> ToastUtils.showDefaultToastSafely(this, "信息获取失败（数据为空）"));
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        String url = "";
        try {
            // shareUrl is used as a format string taking 1000 and the student id, in that order.
            // If it does not match, a toast is shown and nothing is shared.
            url = String.format(shareData.shareUrl, 1000, AppSettings.getInstance().getStuId());
        } catch (Exception e) {
            ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "链接参数配置错误");
            return;
        }
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        Bitmap bmp;
        // Without an icon URL the launcher icon is used. Otherwise the icon is downloaded and
        // scaled to 120x120.
        if (shareData == null || TextUtils.isEmpty(shareData.icon)) {
            bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
        } else {
            try {
                URL iconUrl = new URL(shareData.icon);
                Bitmap originBmp;
                try (InputStream iconStream = iconUrl.openStream()) {
                    originBmp = BitmapFactory.decodeStream(iconStream);
                }
                // A null decode result makes createScaledBitmap throw. Like download failures,
                // this lands in the catch and falls back to the launcher icon.
                bmp = Bitmap.createScaledBitmap(originBmp, 120, 120, true);
            } catch (Exception e) {
                e.printStackTrace();
                bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
            }
        }
        // The bitmap is encoded to JPEG and compressed before it becomes the message thumbnail.
        byte[] originalThumb = BitmapUtils.toJpegBytes(bmp, false);
        byte[] originalThumb2 = BitmapUtils.compressBytes(originalThumb, true);
        msg.thumbData = originalThumb2;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives each request a transaction id of the form "webpage" followed by the current
        // milliseconds.
        req.transaction = buildUniqueId("webpage");
        req.message = msg;
        // Type 1 shares to the timeline with only the long title. Any other type shares to a chat
        // with the short title and the description.
        if (type == 1) {
            msg.title = shareData.longTitle;
            req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline;
        } else {
            msg.title = shareData.shortTitle;
            msg.description = shareData.description;
            req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
    }

    private String buildUniqueId(String type) {
        // Two calls within the same millisecond produce the same id.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void initTabletView2() {
        // Tablet-only setup: the scroll view, tab and header fields stay null, and scroll
        // callbacks are never registered.
        auditionLayout = findViewById(R.id.llAudition);
        goText = findViewById(R.id.tv_go);
        webView = findViewById(R.id.webView);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        //圆角
        webViewLayout = findViewById(R.id.rl_webview);
        // Rounds the corners of the WebView container by 23.
        webViewLayout.setRound(23);
        ivBack.setOnClickListener(this);
    }

    /**
     * 领取试听，埋点
     */
    public void claimTrial() {
        // Ignores taps while a claim is in flight. Every callback resets the flag, but the catch
        // block does not.
        if (isTrialRequesting) {
            isTrialRequesting = false;
            try {
                JSONObject requestData = new JSONObject();
                requestData.put("userId", AppSettings.getInstance().getStuId());
                requestData.put("channelId", AppUtils.getChannelId(this));
                StudentApi studentApi = RetrofitManager.getInstance().getService(StudentApi.class);
                studentApi.getNasaForFree(RetrofitManager.toJsonBody(requestData))
                        .compose(RxSchedulers.observableSchedulers())
                        .subscribe(new ApiObserver<NasaForFreeBean>() {
                            @Override
                            protected void onSuccess(NasaForFreeBean result) {
                                // A successful claim shows the trial dialog, reports it, and
                                // reloads course info with isClaimReq=true so the buttons are
                                // rebound without fetching config again.
                                isTrialRequesting = true;
                                if (result.data != null) {
                                    if (DeviceUtils.isPhone()) {
                                        HashMap<String, String> eventValue1 = new HashMap<>();
                                        eventValue1.put("stuId", AppSettings.getInstance().getStuId() + "");
                                        MobclickAgent.onEvent(NASACourseActivity.this, "c2_app_Pop_MITTrail", eventValue1);
                                    }
                                    trialDialog.show();
                                    reportTrialClaim();
                                    loadCourseInfo(true);
                                }
                            }

                            @Override
                            protected void onError(int code, String msg) {
                                isTrialRequesting = true;
                            }

                            @Override
                            protected void onFailed(int code, String msg) {
                                isTrialRequesting = true;
                                ToastUtils.showDefaultToastSafely(NASACourseActivity.this, msg);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the student and course id after a claim. Only failures are surfaced, as a toast.
     */
    public void reportTrialClaim() {
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("stuId", AppSettings.getInstance().getStuId());
            requestData.put("courseId", courseId);
            StudentApi studentApi = RetrofitManager.getInstance().getService(StudentApi.class);
            studentApi.updateTrialNoticeStatus(RetrofitManager.toJsonBody(requestData))
                    .compose(RxSchedulers.observableSchedulers())
                    .subscribe(new ApiObserver<BaseBean>() {
                        @Override
                        protected void onFailed(int code, String msg) {
                            ToastUtils.showDefaultToastSafely(NASACourseActivity.this, msg);
                        }

                        @Override
                        protected void onError(int code, String msg) {

                        }

                        @Override
                        protected void onSuccess(BaseBean result) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isClaimReq=true binds straight from the fresh info. false goes through loadNasaConfig first.
     * If a request is already running, the call is dropped, including the refresh that claimTrial
     * asks for.
     */
    public void loadCourseInfo(boolean isClaimReq) {
        if (isCourseRequesting) {
            isCourseRequesting = false;
            try {
                Map<String,Object> map = new HashMap<>();
                map.put("stuId", AppSettings.getInstance().getStuId());
                map.put("channelId", AppUtils.getChannelId(this));
                StudentApi studentApi = RetrofitManager.getInstance().getService(StudentApi.class);
                studentApi.getCourseInfo(courseId,map)
                        .compose(RxSchedulers.observableSchedulers())
                        .subscribe(new ApiObserver<CourseInfoBean>() {
                            @Override
                            protected void onSuccess(CourseInfoBean result) {
                                isCourseRequesting = true;
                                CourseInfoBean.CourseInfo data = result.data;
                                if (data != null) {
                                    info = data;
                                    if (isClaimReq) {
                                        bindCourseInfo();
                                    } else {
                                        loadNasaConfig();
                                    }
                                }
                            }

                            @Override
                            protected void onError(int code, String msg) {
                                isCourseRequesting = true;
                            }

                            @Override
                            protected void onFailed(int code, String msg) {
                                isCourseRequesting = true;
                                ToastUtils.showDefaultToastSafely(NASACourseActivity.this, msg);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindCourseInfo() {
        if (info != null) {
            // Button listeners are attached only here, so the buttons do nothing until course info
            // has been bound.
            goText.setOnClickListener(this);
            auditionLayout.setOnClickListener(this);
            AppSettings.getInstance().setNasaExpireDate(DateUtils.formatDateOfTimestamp(info.stuExpireDate));
            // configuredGoods 0 disables the go button as sold out, and 1 shows either an owned
            // state or the price. Any other value leaves the button unchanged.
            if (info.configuredGoods == 0) { // 已售罄
                auditionLayout.setVisibility(View.VISIBLE);
                goText.setBackgroundColor(getResources().getColor(R.color.color_DFDFDF));
                goText.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                goText.setText("已售罄");
                goText.setEnabled(false);
            } else if (info.configuredGoods == 1) { // 正常销售
                // The price label is built from goodsMaxPrice with CommonUtils.centsToYuan and
                // prefixed with ¥.
                String minPriceValue = "¥" + CommonUtils.centsToYuan(info.goodsMaxPrice);
                if (info.stuStatus == 2 || info.stuStatus == 4) {
                    auditionLayout.setVisibility(View.GONE);
                    goText.setBackgroundColor(getResources().getColor(R.color.color_00A0FF));
                    goText.setTextColor(getResources().getColor(R.color.half_white));
                    goText.setText("已拥有本课程");
                } else {
                    auditionLayout.setVisibility(View.VISIBLE);
                    goText.setBackgroundColor(getResources().getColor(R.color.color_00A0FF));
                    goText.setTextColor(getResources().getColor(R.color.white));
                    goText.setText(minPriceValue + " 立即报名");
                }
            }
            // Header, student count and validity views exist only in the phone layout.
            if (!DeviceUtils.isTablet()) {
                // Glide.with throws IllegalArgumentException for an activity already destroyed.
                // Catching it lets a late response finish without crashing.
                if (Util.isOnMainThread()) {
                    try {
                        Glide.with(this).load(info.coverHPhoto).into(headerImage);
                    } catch (IllegalArgumentException iae) {

                    }
                }
                studentNumText.setText(info.stuCnt + "人加入学习");
                // Statuses 1 and 2 show the validity period, 3 and 4 show the date the course
                // expired, and any other status clears the text.
                if (info.stuStatus == 2) {
                    timeEndText.setText("课程有效期：" + DateUtils.formatValidity(DateUtils.formatDateOfTimestamp(info.stuExpireDate), AppSettings.getInstance().getNasaIsPermanent()));
                } else if (info.stuStatus == 4) {
                    timeEndText.setText("已于" + DateUtils.formatDateOfTimestamp(info.stuExpireDate) + "到期");
                } else if (info.stuStatus == 1) {
                    timeEndText.setText("课程有效期：" + DateUtils.formatValidity(DateUtils.formatDateOfTimestamp(info.stuExpireDate), AppSettings.getInstance().getNasaIsPermanent()));
                } else if (info.stuStatus == 3) {
                    timeEndText.setText("已于" + DateUtils.formatDateOfTimestamp(info.stuExpireDate) + "到期");
                } else {
                    timeEndText.setText("");
                }

            }
        }
    }

    /**
     * Called on the WebView's JavaScript bridge thread, not the UI thread, so UI work is posted
     * with runOnUiThread. The returned string goes back to the page as prompt's result and is
     * empty for unknown tags or bad JSON.
     */
    public String handleJsMessage(String msg) {
        String result = "";
        try {
            JSONObject json = new JSONObject(msg);
            String msgTag = json.getString("msgTag");
            // The data field is an array of field names, for example ["stuId"]. Fields are filled
            // only while the current page's host matches pageHost; otherwise "{}" is returned.
            if (msgTag.equals("getClientDataSync")) {
                JSONObject userJson = new JSONObject();
                JSONArray array = json.getJSONArray("data");
                ArrayList<String> fields = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    fields.add((String) array.get(i));
                }
                if (fields.size() > 0 && isCoursePageLoaded()) UserJsonBuilder.fillFields(userJson, fields);
                result = userJson.toString();
            } else if (msgTag.equals("errorOccuredInH5")) {
                JSONObject object = new JSONObject();
                result = object.toString();
                int errorCode = json.getInt("errorCode");
                if (errorCode == 102) {
                    if (!LawApplication.isLoginExpiredShown) {
                        LawApplication.isLoginExpiredShown = true;
                        LawApplication.resetUserData();
                        Intent intent = new Intent(getContext(), NewLoginActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is added so the start does not depend on the
                        // calling context being an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("msg", "登录信息已过期，请重新登录");
                        startActivity(intent);
                    }
                }
            } else if (msgTag.equals("alertView")) {
                // The alert's fields are read on the bridge thread. The dialog is built and shown
                // on the UI thread, and any dialog already showing is dismissed first.
                AlertViewBean data1 = JsonUtils.fromJson(json.toString(), AlertViewBean.class);
                String title1 = data1.title;
                String cancel1 = data1.cancel;
                String confirm1 = data1.confirm;
                String alertId1 = data1.id;
                String content1 = data1.content;
                runOnUiThread(() -> {
                if (!this.isFinishing()) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
                alertDialog = new ConfirmDialog(this, content1, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        alertDialog.dismiss();
                        try {
                            // Only ids containing "H5_" are answered. The page receives
                            // alertViewBack with the id and "confirm" or "cancel".
                            if (alertId1.contains("H5_")) {
                                JSONObject param = new JSONObject();
                                param.put("msgTag", "alertViewBack");
                                param.put("id", alertId1);
                                param.put("select", "confirm");
                                callJsAlertViewBack(param.toString());
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCancel() {
                        alertDialog.dismiss();
                        try {
                            if (alertId1.contains("H5_")) {
                                JSONObject param = new JSONObject();
                                param.put("msgTag", "alertViewBack");
                                param.put("id", alertId1);
                                param.put("select", "cancel");
                                callJsAlertViewBack(param.toString());
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                // An empty cancel text gives a single-button dialog.
                if (TextUtils.isEmpty(cancel1)) {
                    alertDialog.setSingleButtonText(confirm1);
                } else {
                    alertDialog.setButtonTexts(confirm1, cancel1);
                }
                if (!this.isFinishing()) {
                    if (alertDialog != null && !alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                }
                });
            } else if (msgTag.equals("h5Message")) {
                // The data field holds a JSON string. Its tabItem offsets feed onScrollTabCheck,
                // and its offsetHeight sizes the WebView.
                String data1 = json.getString("data");
                Gson parser = new Gson();
                h5Message = parser.fromJson(data1, H5MessageBean.class);
                tabOffsets = h5Message.tabItem;
                int height = (int) h5Message.offsetHeight;
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (DeviceUtils.isPhone()) {
                                    // On phones the WebView is resized to the page's full height
                                    // so the outer scroll view scrolls it. For example, 2000 times
                                    // density 3 gives 6000 px.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (height * density));
                                    webView.setLayoutParams(params);
                                }
                            }
                        }
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean isCoursePageLoaded() {
        // Reads the volatile field once, so the checks below use a single value.
        String url = currentPageUrl;
        if (TextUtils.isEmpty(pageHost) || TextUtils.isEmpty(url)) return false;
        // The hosts are compared case-insensitively. An empty host or URL on either side counts as
        // not loaded.
        return pageHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * js 弹窗回调
     */
    public void callJsAlertViewBack(String msg) {
        if (msg == null) return;
        // 转义后放入单引号字符串，避免内容跳出 js 字符串
        String jsArg = msg.replace("\\", "\\\\").replace("'", "\\'");
        // evaluateJavascript exists from API 19; older versions run the call through a javascript:
        // URL instead.
        if (Build.VERSION.SDK_INT > 18) {
            webView.evaluateJavascript("javascript:webapi.alertViewBack('" + jsArg + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        } else {
            webView.loadUrl("javascript:webapi.alertViewBack('" + jsArg + "')");
        }
    }

    // H5 交互桥梁
    final class JsBridge {
        @JavascriptInterface
        public String prompt(String msg) {
            return handleJsMessage(msg);
        }
    }

}
