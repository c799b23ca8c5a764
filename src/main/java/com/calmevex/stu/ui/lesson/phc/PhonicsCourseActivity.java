/*
 * Shows a phonics course detail and purchase screen: a WebView loads the course detail page, and
 * two REST calls fetch course info and goods info that together drive the buy button, price label
 * and status texts. Tablets get a landscape layout through initViews, and phones get a portrait
 * layout through initPhoneView, which adds a fading title bar, tab scroll targets and a share
 * button. initData uses the WebView and share button found in initUI, so initUI has to run first.
 * The page reaches the app through the JsBridge registered as "JsToAndroid". handleJsMessage
 * dispatches its messages to return user fields, show confirm dialogs whose answers go back
 * through notifyAlertViewBack, resize the WebView, or send the user to login. Each onResume
 * reloads both data sets, and shareWebpage sends the page to WeChat on a worker thread.
 */
package com.calmevex.stu.ui.lesson.phc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.gyf.immersionbar.ImmersionBar;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.AlertViewBean;
import com.calmevex.stu.bean.CourseInfoBean;
import com.calmevex.stu.bean.GetPhonicsGoodsInfoBean;
import com.calmevex.stu.bean.H5MessageBean;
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

import app.analytics.TrackEventBuilder;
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

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 自然拼读课程活动
 */
public class PhonicsCourseActivity extends BaseActivity implements ScrollViewExtend.OnScollChangedListener, View.OnClickListener {
    /**
     * Scroll distance in px over which the title bar fades in, set to half the 16:9 header height
     * in initPhoneView; for a 1080 px wide screen (int)(1080/16f*9) = 607 and 607/2 = 303. It
     * stays 0 on tablets, where no scroll listener is registered.
     */
    private int imageHeight = 0;

    /**
     * 课程ID
     */
    private long courseId = 0;

    /**
     * Created and registered in initData; shareToWeChat reads its supported API level and
     * shareWebpage sends the request through it.
     */
    private IWXAPI wxApi;

    /**
     * Found only in the phone layout, so it stays null on tablets; initData and the tab click
     * handlers check it for null first.
     */
    private ScrollViewExtend scrollView;
    private RelativeLayout topImageLayout;
    private RelativeLayout titleBar;
    private TextView titleText;
    private ImageView backButton;
    private ImageView headerImage;
    private WebView webView;
    private TextView goButton, priceText;
    /**
     * Found only in initPhoneView; the share data callback that toggles it runs only on phones.
     */
    private ImageView shareButton;
    private LinearLayout fatherView, topFatherView;
    private TextView studentCountText, endTimeText;
    private RelativeLayout typeLayout1, typeLayout2, typeLayout3;
    /**
     * Scroll y at which the tab content begins: header height minus the 47dp title bar minus the
     * status bar. With width 1080, density 3 and a 72 px status bar this gives 607.5 - 141 - 72 =
     * 394.5, which is truncated to 394.
     */
    private int titleOffset = 0;
    private RoundTopRelativeLayout webViewLayout;

    /**
     * 课程信息
     */
    private CourseInfoBean.CourseInfo courseInfo;
    /**
     * True means no course request is in flight. loadCourseInfo sets it to false while loading,
     * and every callback and the catch block set it back, so repeated onResume calls never overlap
     * requests.
     */
    private boolean courseLoading = true;

    /**
     * 商品信息
     */
    private GetPhonicsGoodsInfoBean.PhonicsGoodsInfoBean goodsInfo;
    /**
     * Same in-flight guard as courseLoading, but for the goods request in loadGoodsInfo.
     */
    private boolean goodsLoading = true;

    //提交的网址
    private String url = "";
    /**
     * Last "h5Message" payload from the page; tabPositions is taken from its tabItem field.
     */
    private H5MessageBean h5Message;
    private AppShareData shareData;
    /**
     * Display density set in initUI; it turns page units from h5Message into device pixels for the
     * WebView height and the tab scroll target.
     */
    private float density = 1;
    /**
     * Tab offsets reported by the page in page units; only index 1 is used, to scroll to the
     * second tab.
     */
    private float[] tabPositions;
    /**
     * Recomputed on each updateCourseStatus call. It is false when the goods are sold out or the
     * student already owns the course, and it decides where the go button leads.
     */
    private boolean canBuy = true;

    /**
     * Lets only the first page start in the WebView show the wait dialog; later navigations load
     * without it.
     */
    private boolean firstPageLoad = true;

    //详情页所在的主机及当前页面地址
    private volatile String pageHost;
    /**
     * Both fields are written on the UI thread by initData and onPageStarted, and read by
     * isDetailPageLoaded on the JavaScript bridge thread. volatile makes the bridge see the latest
     * values.
     */
    private volatile String currentPageUrl;

    /**
     * Kept in a field so its item listener can dismiss it after passing the chosen position to
     * shareToWeChat.
     */
    private ShareDialog shareDialog;

    /**
     * 平板布局的控件初始化
     */
    private void initViews() {
        // Only these views exist in the tablet layout, so scrollView, titleBar, shareButton and
        // the status texts stay null here. Code that touches them has to be limited to phones.
        backButton = (ImageView) findViewById(R.id.iv_back);
        webView = (WebView) findViewById(R.id.webView);
        goButton = (TextView) findViewById(R.id.tv_go);
        priceText = (TextView) findViewById(R.id.tv_price);
        webViewLayout = (RoundTopRelativeLayout) findViewById(R.id.rl_webview);
        webViewLayout.setRound(23);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

        Intent intent = getIntent();
        // A missing extra gives 0, which then goes into the share key, the page URL and the course
        // request as is.
        courseId = intent.getLongExtra("courseId", 0);
        intent.getIntExtra("mStuStatus", 0);
        if (DeviceUtils.isPhone()) {
            // 获取后台分享文案
            ShareDataLoader dataLoader = ShareDataLoader.Companion.create(ShareDataType.PURCHASE_PAGE);
            dataLoader.resolveKey(courseId);
            // The callback stores the result and shows the share button only for non-null data, so
            // the share dialog cannot be opened before share data exists.
            dataLoader.loadShareData(appShareData -> {
                shareData = appShareData;
                if (shareData != null) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
                return Unit.INSTANCE;
            });
        }

        // Only phones have a scroll view; it is reset to the top before the page loads.
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
        //2.载入网页
        url = ServerUrls.getPhonicsDetailUrl() + "?stuId=" + AppSettings.getInstance().getStuId()
                + "&channel=" + AppUtils.getChannelId(this)
                + "&courseId=" + courseId;
        // In debug mode the page gets "&debug=1" after the stuId, channel and courseId query.
        if (AppSettings.getInstance().isDebug()) {
            url += "&debug=1";
        }
        // pageHost is taken from the switched URL, the one the WebView really loads, so
        // isDetailPageLoaded compares against that host. If the switcher returns null, pageHost
        // stays null and user fields are never returned.
        String replaceUrl = LineUrlSwitcher.switchLineUrl(url);
        pageHost = replaceUrl == null ? null : Uri.parse(replaceUrl).getHost();
        webView.loadUrl(replaceUrl);

        // The handle is created with signature checking on and registered under the app id before
        // any share request uses it.
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true);
        wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
    }

    @Override
    public void initPhoneView() {
        scrollView = findViewById(R.id.scrollView);
        titleBar = findViewById(R.id.rlTitle);
        titleText = findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.iv_share);
        headerImage = (ImageView) findViewById(R.id.iv_header);
        webView = (WebView) findViewById(R.id.webView);
        fatherView = (LinearLayout) findViewById(R.id.ll_father_view);
        topFatherView = (LinearLayout) findViewById(R.id.ll_top_father_view);
        goButton = (TextView) findViewById(R.id.tv_go);
        priceText = (TextView) findViewById(R.id.tv_price);
        studentCountText = (TextView) findViewById(R.id.tv_student_num);
        endTimeText = (TextView) findViewById(R.id.tv_time_end);
        topImageLayout = (RelativeLayout) findViewById(R.id.rlTopImg);

        // Both containers start hidden when the phone view is built.
        fatherView.setVisibility(View.GONE);
        topFatherView.setVisibility(View.GONE);

        typeLayout1 = (RelativeLayout) findViewById(R.id.rl_type_1);
        typeLayout2 = (RelativeLayout) findViewById(R.id.rl_type_2);
        typeLayout3 = (RelativeLayout) findViewById(R.id.rl_type_3);

        TextView typeText1 = (TextView) findViewById(R.id.tv_type_1);
        TextView typeText2 = (TextView) findViewById(R.id.tv_type_2);
        TextView typeText3 = (TextView) findViewById(R.id.tv_type_3);
        View line1 = (View) findViewById(R.id.view_type_1_line);
        View line2 = (View) findViewById(R.id.view_type_2_line);
        View line3 = (View) findViewById(R.id.view_type_3_line);

        scrollView.setOnScollChangedListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        typeLayout1.setOnClickListener(this);
        typeLayout2.setOnClickListener(this);
        typeLayout3.setOnClickListener(this);

        //屏蔽页面导航
        typeLayout3.setVisibility(View.GONE);

        WindowManager wm = (WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = (int) AppUtils.getScreenWidth(this);
        AppUtils.getScreenHeight(this);
        float scaleDensity = dm.density;
        // The header height truncates before multiplying: for width 1080, (int)(67.5) * 9 = 603
        // px. imageHeight and titleOffset instead multiply before truncating, which gives 607 for
        // the same width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (int) (width / 16f) * 9);
        topImageLayout.setLayoutParams(layoutParams);
        // Half of the untruncated header height; scrolling this far makes the title bar fully
        // opaque in onScrollChanged.
        imageHeight = (int) (width / 16f * 9) / 2;
        // Header height less the title bar and status bar, so adding a tab position lands that tab
        // just below the pinned title bar.
        titleOffset = (int) (width / 16f * 9 - AppUtils.dpToPx(this, 47) - ImmersionBar.getStatusBarHeight(this));
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void initUI() {
        super.initUI();

        if (DeviceUtils.isTablet()) {
            // Tablets are locked to sensor landscape with the tablet layout, and phones to
            // portrait with the phone layout.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.tab_activity_course_phonics);
            initViews();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_course_phonics);
            initPhoneView();
        }

        // A value of 1 means the screen was opened from the lesson shop; on tablets an owned
        // course then only gets a toast from the go button.
        fromLessonShop = getIntent().getIntExtra("fromLessonShop", 0);
        //1.定制WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String s) {
                super.onLoadResource(view, s);
            }

            @Override
            public void onPageFinished(WebView view, String s) {
                // The wait dialog is hidden and the WebView takes focus again once any page
                // finishes.
                super.onPageFinished(view, s);
                hideWaitDialog();
                webView.setFocusable(true);
            }

            @Override
            public void onPageStarted(WebView view, String s, Bitmap bitmap) {
                super.onPageStarted(view, s, bitmap);
                // Records the URL of each page start, including in-page navigations, so
                // isDetailPageLoaded reflects the page now shown and not only the first one.
                currentPageUrl = s;
                if (firstPageLoad) {
                    firstPageLoad = false;
                    showWaitDialog(true);
                }
                // Focus is off while a page loads and comes back in onPageFinished.
                webView.setFocusable(false);
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // A load error also hides the wait dialog, so it does not stay up when
                // onPageFinished is not reached.
                hideWaitDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default returns false, so links load inside this WebView and pass through
                // onPageStarted, which updates currentPageUrl.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        //2. 配置WebView， 设置Android与JavaScript 交互的数据通道
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to call the "JsToAndroid" bridge.
        webSettings.setJavaScriptEnabled(true);//允许执行JavaScript脚本
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);  //开启数据库
        webSettings.setAppCacheEnabled(true); //开启H5(APPCache)缓存功能
        //设置自适应屏幕，适当缩放界面
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);//设置为false才能自动播放音视频
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Each load fetches the page fresh instead of reading the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //不使用缓存

        // Compatibility mode lets an https page load some http sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许当前Activity加载http或https方式网页中的内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // No hardware or software layer is set for the WebView itself.
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // The page calls JsToAndroid.prompt with a JSON string. Bridge methods run on a WebView
        // background thread, so handleJsMessage posts all view work through runOnUiThread.
        webView.addJavascriptInterface(new JsBridge(), "JsToAndroid");
        //设置自定义UA
        String oldAgent = webView.getSettings().getUserAgentString();
        // The default agent gets a client tag and the app version name appended, for example
        // "<default> ACAndroidClient/<versionName>" on phones, with an extra tablet tag on
        // tablets, so the page can tell which client it runs in.
        String newAgent = "";
        if (DeviceUtils.isTablet()) {
            newAgent = " ACAndroidClient/ ACAndroidTabClient/";
        } else {
            newAgent = " ACAndroidClient/";
        }
        newAgent = oldAgent + newAgent + AppBuildInfo.getVersionName();
        webView.getSettings().setUserAgentString(newAgent);

        WindowManager wm = (WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Pixels per page unit, used to scale h5Message heights and tab offsets.
        density = dm.density;

    }

    /**
     * Read from the launching intent in initUI; only the value 1 changes go button behavior.
     */
    private int fromLessonShop = 0;

    /**
     * 加载商品信息
     */
    public void loadGoodsInfo() {

        // Returns at once while a goods request is in flight; the flag is set back in every
        // outcome.
        if (goodsLoading) {
            goodsLoading = false;
        } else {
            return;
        }
        try {

            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("channelId", AppUtils.getChannelId(this));

            RetrofitManager.getInstance().getService(StudentApi.class).getGoodsInfo(objectMap)
                    .compose(RxSchedulers.observableSchedulers()).
                    subscribe(new ApiObserver<GetPhonicsGoodsInfoBean>() {
                        @Override
                        protected void onSuccess(GetPhonicsGoodsInfoBean bean) {
                            goodsLoading = true;
                            // Null or empty data leaves the previous goodsInfo unchanged.
                            if (bean.data != null && bean.data.size() > 0) {
                                goodsInfo = bean.data.get(0);
                                // The button state needs courseInfo; the price needs both objects,
                                // so whichever of the two responses arrives second draws the
                                // price.
                                if (courseInfo != null) {
                                    updateCourseStatus();
                                }
                                if (goodsInfo != null) {
                                    updatePrice();
                                }
                            }
                        }

                        @Override
                        protected void onError(int errCode, String msg) {
                            goodsLoading = true;
                        }

                        @Override
                        protected void onFailed(int errCode, String msg) {
                            goodsLoading = true;
                            // onFailed shows the server message in a toast, while onError only
                            // clears the in-flight flag.
                            ToastUtils.showDefaultToastSafely(PhonicsCourseActivity.this, msg);
                        }
                    });

        } catch (Exception e) {
            // An exception while building the request also clears the flag, so the next onResume
            // can try again.
            goodsLoading = true;
            e.printStackTrace();
        }
    }

    /**
     * 加载课程信息
     */
    public void loadCourseInfo() {

        if (courseLoading) {
            courseLoading = false;
        } else {
            return;
        }
        try {

            Map<String, Object> objectMap = new HashMap<>();
            objectMap.put("stuId", AppSettings.getInstance().getStuId());
            objectMap.put("channelId", AppUtils.getChannelId(this));

            RetrofitManager.getInstance().getService(StudentApi.class).getCourseInfo(courseId, objectMap)
                    .compose(RxSchedulers.observableSchedulers()).
                    subscribe(new ApiObserver<CourseInfoBean>() {
                        @Override
                        protected void onSuccess(CourseInfoBean bean) {
                            courseLoading = true;
                            // Null data keeps the previous courseInfo and changes nothing on
                            // screen.
                            if (bean.data != null) {
                                courseInfo = bean.data;
                                if (courseInfo != null) {
                                    updateCourseStatus();
                                }
                                // updatePrice also runs from the goods callback, so the price is
                                // drawn no matter which request finishes last.
                                if (goodsInfo != null) {
                                    updatePrice();
                                }
                            }
                        }

                        @Override
                        protected void onError(int errCode, String msg) {
                            courseLoading = true;
                        }

                        @Override
                        protected void onFailed(int errCode, String msg) {
                            courseLoading = true;
                            ToastUtils.showDefaultToastSafely(PhonicsCourseActivity.this, msg);
                        }
                    });

        } catch (Exception e) {
            courseLoading = true;
            e.printStackTrace();
        }
    }

    /**
     * 更新课程信息
     */
    private void updateCourseStatus() {
        // Reset first, so a later refresh that moves the course back to a buyable state makes the
        // button lead to purchase again.
        canBuy = true;
        priceText.setVisibility(View.VISIBLE);
        AppSettings.getInstance().setPhonicsExpireDate(DateUtils.formatDateOfTimestamp(courseInfo.stuExpireDate));

        // configuredGoods 0 means sold out: grey, disabled button with the price hidden. 1 gives a
        // blue button: stuStatus 0, 1 or 3 shows the buy text, 2 or 4 shows the owned text, hides
        // the price and clears canBuy. Any other value leaves the button as it was.
        switch (courseInfo.configuredGoods) {
            case 0:
                canBuy = false;
                goButton.setBackgroundColor(getResources().getColor(R.color.color_DFDFDF));
                goButton.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                goButton.setText("已售罄");
                goButton.setEnabled(false);
                priceText.setVisibility(View.GONE);
                break;
            case 1:
                goButton.setBackgroundColor(getResources().getColor(R.color.color_00A0FF));
                switch (courseInfo.stuStatus) {
                    case 0:
                    case 1:
                        goButton.setTextColor(getResources().getColor(R.color.white));
                        goButton.setText("购买课程");
                        break;
                    case 2:
                    case 4:
                        goButton.setTextColor(getResources().getColor(R.color.half_white));
                        goButton.setText("已拥有本课程");
                        priceText.setVisibility(View.GONE);
                        canBuy = false;
                        break;
                    case 3:
                        goButton.setTextColor(getResources().getColor(R.color.white));
                        goButton.setText("购买课程");
                        break;
                }
                break;
        }
        //设置图片信息
        if (DeviceUtils.isPhone()) {
            // The image loads only on the main thread; an IllegalArgumentException from Glide is
            // ignored and the header keeps its previous image.
            if (Util.isOnMainThread()) {
                try {
                    Glide.with(this).load(courseInfo.coverHPhoto).into(headerImage);
                } catch (IllegalArgumentException e) {
                    // ignore
                }
            }
            studentCountText.setText(courseInfo.stuCnt + "人加入学习");
            endTimeText.setText("");
            //课程状态
            switch (courseInfo.stuStatus) {
                case 1:
                case 2:
                    endTimeText.setText("课程有效期：" + DateUtils.formatValidity(DateUtils.formatDateOfTimestamp(courseInfo.stuExpireDate), courseInfo.isPermanent));
                    break;
                case 3:
                case 4:
                    endTimeText.setText("已于" + DateUtils.formatDateOfTimestamp(courseInfo.stuExpireDate) + "到期");
                    break;
            }
        }
    }

    /**
     * 更新价格
     */
    private void updatePrice() {

        if (courseInfo == null) {
            return;
        }

        switch (courseInfo.configuredGoods) {
            case 0:
                canBuy = false;
                goButton.setBackgroundColor(getResources().getColor(R.color.color_DFDFDF));
                goButton.setTextColor(getResources().getColor(R.color.color_8C8C8C));
                goButton.setText("已售罄");
                goButton.setEnabled(false);
                priceText.setVisibility(View.GONE);
                break;
            case 1:
                goButton.setOnClickListener(this);
                // The price is "¥" followed by centsToYuan of totalAmount. If that gives "99.00",
                // the text "¥99.00" is blue and bold throughout, with the ¥ at 17dp over 0..1 and
                // the digits at 19dp over 1..6.
                String priceStr = "¥" + CommonUtils.centsToYuan(goodsInfo.totalAmount);
                SpannableStringBuilder priceBuilder = new SpannableStringBuilder(priceStr);
                priceBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00a0ff")), 0, priceStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                priceBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceBuilder.setSpan(new AbsoluteSizeSpan(17, true), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                priceBuilder.setSpan(new AbsoluteSizeSpan(19, true), 1, priceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                priceText.setText(priceBuilder);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Reports a tracking event, then opens the share dialog; the picked position becomes
            // the scene given to shareToWeChat.
            case R.id.iv_share: {


                TrackEventBuilder trackEventBuilder = TrackEventBuilder.obtain();
                trackEventBuilder.setProject("客户端3.12.0");
                trackEventBuilder.setType(1);
                trackEventBuilder.setPageName("移动端课程列表页");
                trackEventBuilder.setClickName("分享");
                trackEventBuilder.report();

                shareDialog = new ShareDialog(this, new ShareDialog.ShareItemListener() {
                    @Override
                    public void onItemSelected(int position) {
                        shareToWeChat(position);
                        shareDialog.dismiss();
                    }
                });

                // The dialog window sits at the screen bottom with full width and no vertical
                // offset.
                Window window = shareDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.y = 0;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                shareDialog.show();
                break;
            }
            // The first tab returns to the top of the page.
            case R.id.rl_type_1:
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, 0);
                }
                break;
            case R.id.rl_type_2:
                // The second tab needs at least two positions from h5Message. With titleOffset
                // 394, tabPositions[1] = 500 and density 3, it scrolls to 394 + 1500 = 1894.
                if (scrollView != null && tabPositions != null && tabPositions.length > 1) {
                    scrollView.smoothScrollTo(0, (int)(titleOffset + tabPositions[1] * density));
                }
                break;
            case R.id.tv_go:

                // On a tablet opened from the lesson shop, an owned course (stuStatus 2 or 4) only
                // shows a toast and stops here.
                if ((courseInfo.stuStatus == 2 || courseInfo.stuStatus == 4) && fromLessonShop == 1) {
                    if (DeviceUtils.isTablet()) {
                        ToastUtils.showDefaultToastSafely(this, "已拥有本课程");
                        return;
                    }
                }
                // When buyable, the purchase page opens in a web screen (the tablet one with
                // "isBot") with stuId, channel, courseId and goodsId. Phones also log a purchase
                // event.
                if (canBuy) {
                    Intent intent = null;
                    if (DeviceUtils.isTablet()) {
                        intent = new Intent(this, TabWebActivity.class);
                        intent.putExtra("isBot", true);
                    } else {
                        intent = new Intent(this, WebActivity.class);
                    }

                    // This overwrites the url field with the purchase page base; the detail page
                    // URL built in initData is not kept.
                    url = ServerUrls.getPhonicsMkUrl();
                    String params = "?stuId=" + AppSettings.getInstance().getStuId()
                            + "&channel=" + AppUtils.getChannelId(this)
                            + "&courseId=" + courseId
                            + "&goodsId=" + goodsInfo.id;
                    if (AppSettings.getInstance().isDebug()) {
                        params += "&debug=1";
                    }
                    intent.putExtra("url", url + params);
                    startActivity(intent);
                    if (DeviceUtils.isPhone()) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("stuId", "" + AppSettings.getInstance().getStuId());
                        MobclickAgent.onEvent(this, "c2_app_Discovery_Phonics_Purchase", map);
                    }
                } else {
                    // This branch runs when canBuy is false and the button is enabled, that is for
                    // an owned course. Level 0 opens level selection with status and expiry, and
                    // any other level opens the lesson list.
                    if (courseInfo.stuLevel == 0) {
                        Intent intent = new Intent(this, PhonicsChangeLevelActivity.class);
                        intent.putExtra("level", courseInfo.stuLevel);
                        intent.putExtra("courseId", courseId);
                        if ( courseInfo != null) {
                            intent.putExtra("stuStatus", courseInfo.stuStatus);
                            intent.putExtra("stuExpireDate", courseInfo.stuExpireDate);
                        }
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, PhonicsLessonListActivity.class);
                        intent.putExtra("level", courseInfo.stuLevel);
                        intent.putExtra("courseId", courseId);
                        if ( courseInfo != null) {
                            intent.putExtra("stuExpireDate", courseInfo.stuExpireDate);
                        }
                        startActivity(intent);
                    }
                    // Phones log a detail event for this route as well.
                    if (DeviceUtils.isPhone()) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("stuId", "" + AppSettings.getInstance().getStuId());
                        MobclickAgent.onEvent(this, "c2_app_Discovery_Phonics_PhonicsDetail", map);
                    }
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (DeviceUtils.isTablet()) {
            mImmersionBar.navigationBarEnable(false).init();
        } else {
            mImmersionBar.titleBar(findViewById(R.id.rlTitle)).navigationBarEnable(false).init();
        }
        // The static flag is set elsewhere after a share and cleared here, so the toast and event
        // fire once per success.
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(PhonicsCourseActivity.this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;
            if (DeviceUtils.isPhone()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("stuId", "" + AppSettings.getInstance().getStuId());
                MobclickAgent.onEvent(this, "c2_app_Discovery_Phonics_Share_OK", map);
            }
        }

        // Both loads run on every resume; their in-flight flags skip a request while the previous
        // one is still pending.
        loadCourseInfo();
        loadGoodsInfo();
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExtend scrollView, int x, int y, int oldx, int oldy, boolean hitTop,
                                boolean hitBottom) {
        float alpha;
        if (y < 0) {
            y = 0;
        }
        // y is clamped to 0..imageHeight, so alpha stays in 0..1.
        if (y > imageHeight) {
            y = imageHeight;
        }
        // 设置缩放系数0为完全透明, 1为完全显示
        alpha = (float) y / imageHeight;
        // Alpha is rounded half-up to two decimals. With y = 150 and imageHeight 303, 0.49505
        // becomes 0.50, giving a background alpha of (int)(255 * 0.5) = 127.
        BigDecimal b = new BigDecimal(alpha);
        alpha = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        titleBar.setBackgroundColor(Color.argb((int) (255 * alpha), 255, 255, 255)); // set the alpha
        titleText.setAlpha(alpha);

        // Above 0.5 the bar is mostly white, so the status bar gets dark icons and the back and
        // share icons switch to dark versions. Exactly 0.5 still uses the white icons. The light
        // status bar flag needs API 23, hence the version check.
        if (alpha > 0.5) {
            // 设置状态栏文字颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.clearFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            backButton.setImageResource(R.drawable.js_return_normal_2);
            shareButton.setImageResource(R.drawable.icon_share_g);
        } else {
            // 设置状态栏文字颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.clearFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            backButton.setImageResource(R.drawable.js_return_normal_white);
            shareButton.setImageResource(R.drawable.icon_share);
        }
    }

    /**
     * Shows a toast and stops if the supported API level reported by WeChat is below the constant.
     * Otherwise shareWebpage runs on a new thread, because it downloads the icon over the network,
     * which Android forbids on the main thread.
     */
    private void shareToWeChat(final int scene) {
        if (wxApi.getWXAppSupportAPI() < 0x21020001) {
            ToastUtils.showToastSafely(PhonicsCourseActivity.this, "没有安装微信", Toast.LENGTH_SHORT);
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from shareWebpage are only printed, so a failed share stays
                    // silent.
                    shareWebpage(scene);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        //在类方法开辟一个线程
        new Thread(runnable).start();
    }

    /**
     * Parses the page message and branches on msgTag; the returned string is handed back to the
     * page as the result of prompt. getClientDataSync returns the filled object, errorOccuredInH5
     * returns "{}", and alertView, h5Message, unknown tags and JSON errors return "".
     */
    public String handleJsMessage(String msg) {
        String result = "";
        try {
            //先将json字符串转换为JSONObject
            JSONObject jsonMsg = new JSONObject(msg);
            //通过getString(key)方法获取msgTag字符串
            String msgTag = jsonMsg.getString("msgTag");
            // The data array holds key names. User fields are added only when keys are given and
            // the WebView is on the detail page host; otherwise the page gets "{}".
            if (msgTag.equals("getClientDataSync")) {
                JSONObject jsMsg = new JSONObject();
                JSONArray array = jsonMsg.getJSONArray("data");
                ArrayList<String> keys = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    keys.add((String) array.get(i));
                }
                if (keys.size() > 0 && isDetailPageLoaded()) {
                    UserJsonBuilder.fillFields(jsMsg, keys);
                }
                result = jsMsg.toString();
            } else if (msgTag.equals("errorOccuredInH5")) {
                JSONObject jsMsg = new JSONObject();
                result = jsMsg.toString();
                int errorCode = jsonMsg.getInt("errorCode");
                // Error 102 resets user data and opens login in a new task. The static flag keeps
                // further errors from opening more login screens while it stays set.
                if (errorCode == 102 && !LawApplication.isLoginExpiredShown) {
                    LawApplication.isLoginExpiredShown = true;
                    LawApplication.resetUserData();
                    Intent intent = new Intent(this, NewLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("msg", "登录信息已过期，请重新登录");
                    startActivity(intent);
                }
            } else if (msgTag.equals("alertView")) {
                // The whole message is parsed into AlertViewBean. The dialog is built on the UI
                // thread, and an open dialog is dismissed first so only one shows at a time.
                String category = jsonMsg.toString();
                AlertViewBean alertViewBean = JsonUtils.fromJson(category, AlertViewBean.class);
                String title = alertViewBean.title;
                String cancel = alertViewBean.cancel;
                String content = alertViewBean.content;
                String confirm = alertViewBean.confirm;
                final String alertId = alertViewBean.id;

                runOnUiThread(() -> {
                if (!isFinishing() && alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();

                alertDialog = new ConfirmDialog(this, content, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        alertDialog.dismiss();
                        try {
                            // Only ids containing "H5_" get a reply:
                            // {"msgTag":"alertViewBack","id":<id>,"select":"confirm"}, or "cancel"
                            // from onCancel.
                            if (alertId.contains("H5_")) {
                                JSONObject jsMsg = new JSONObject();
                                jsMsg.put("msgTag", "alertViewBack");
                                jsMsg.put("id", alertId);
                                jsMsg.put("select", "confirm");
                                notifyAlertViewBack(jsMsg.toString());
                            }
                        } catch (Exception e) {
                            // ignore
                        }

                    }

                    @Override
                    public void onCancel() {
                        alertDialog.dismiss();
                        try {
                            if (alertId.contains("H5_")) {
                                JSONObject jsMsg = new JSONObject();
                                jsMsg.put("msgTag", "alertViewBack");
                                jsMsg.put("id", alertId);
                                jsMsg.put("select", "cancel");
                                notifyAlertViewBack(jsMsg.toString());
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                });

                // An empty cancel text gives a single confirm button; otherwise both buttons are
                // shown.
                if (TextUtils.isEmpty(cancel)) {
                    alertDialog.setSingleButtonText(confirm);
                } else {
                    alertDialog.setButtonTexts(confirm, cancel);
                }
                // Shown only while the activity is not finishing, so a dialog is not attached to a
                // closing window.
                if (!isFinishing() && alertDialog != null && !alertDialog.isShowing()) {
                    alertDialog.show();
                }
                });
            } else if (msgTag.equals("h5Message")) {
                // data is itself a JSON string parsed with Gson. On phones the WebView becomes
                // screen width by offsetHeight times density, so the whole page sits inside the
                // outer scroll view; offsetHeight 2000 at density 3 gives 6000 px.
                String data = jsonMsg.getString("data");
                h5Message = new com.google.gson.Gson().fromJson(data, H5MessageBean.class);
                tabPositions = h5Message.tabItem;
                final int height = (int) h5Message.offsetHeight;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DeviceUtils.isPhone()) {
                            //最外层容器宽度设置为屏幕宽度
                            webView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (height * density)));
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The confirm dialog now on screen, replaced on each alertView message.
     */
    private ConfirmDialog alertDialog;

    /**
     * True only when both URLs are known, the current URL uses http or https, and its host equals
     * the detail host ignoring case. A page on another host, or a non-web scheme, gets no user
     * fields.
     */
    private boolean isDetailPageLoaded() {
        String host = pageHost;
        String current = currentPageUrl;
        if (host == null || current == null) {
            return false;
        }
        Uri uri = Uri.parse(current);
        String scheme = uri.getScheme();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && host.equalsIgnoreCase(uri.getHost());
    }

    /**
     * Runs on the worker thread from shareToWeChat. It builds the link from shareUrl, downloads
     * and scales the icon or falls back to the launcher icon, then sends to the timeline for scene
     * 1 and to a chat for any other scene.
     */
    public void shareWebpage(int scene) {
        // With no share data, a toast is posted to the UI thread and nothing is sent.
        if (shareData == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showDefaultToastSafely(PhonicsCourseActivity.this, "信息获取失败（数据为空）");
                }
            });

            return;
        }

        String url = "";

        WXWebpageObject webpage = new WXWebpageObject();

        try {
            // shareUrl is a format string filled with 1000 and the student id. A bad pattern or
            // argument mismatch only shows a toast, and nothing is shared.
            url = String.format(shareData.shareUrl, 1000, AppSettings.getInstance().getStuId());
        } catch (Exception e) {
            ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "链接参数配置错误");
            return;
        }
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);

        Bitmap thumb = null;
        if (shareData != null && !TextUtils.isEmpty(shareData.icon)) {
            try {
                URL picUrl = new URL(shareData.icon);
                try (InputStream in = picUrl.openStream()) {
                    thumb = BitmapFactory.decodeStream(in);
                }
                // The downloaded icon is scaled to 120 x 120 with filtering before compression;
                // any failure in download or scaling uses the launcher icon instead.
                thumb = Bitmap.createScaledBitmap(thumb, 120, 120, true);
            } catch (Exception e) {
                e.printStackTrace();
                thumb = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher1);
            }
        } else {
            thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
        }
        // The thumbnail is compressed by BitmapUtils and stored as JPEG bytes.
        msg.thumbData = BitmapUtils.toJpegBytes(BitmapUtils.compressToLimit(thumb), true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("webpage");
        req.message = msg;
        // The timeline uses only the long title; a chat share uses the short title plus the
        // description.
        if (scene == 1) {
            msg.title = shareData.longTitle;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            msg.title = shareData.shortTitle;
            msg.description = shareData.description;
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);

        return;
    }

    /**
     * Builds a transaction tag from the type followed by the current time in milliseconds; a null
     * type gives the digits alone.
     */
    private String createTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Returns the dialog answer to the page by calling webapi.alertViewBack with the JSON as a
     * single-quoted string. It is called from dialog callbacks, so it runs on the UI thread as
     * WebView calls require.
     */
    public void notifyAlertViewBack(String msg) {
        if (msg != null) {
            // 转义反斜杠和单引号，避免破坏JS字符串
            String escaped = msg.replace("\\", "\\\\").replace("'", "\\'");
            // evaluateJavascript exists from API 19; older versions run the same script through a
            // javascript: URL.
            if (Build.VERSION.SDK_INT > 18) {
                webView.evaluateJavascript("javascript:webapi.alertViewBack('"
                                + escaped + "')",
                        value -> {
                            // 不处理返回值
                        });
            } else {
                webView.loadUrl("javascript:webapi.alertViewBack('"
                        + escaped + "')");
            }
        }
    }

    /**
     * Exposes only prompt to the page, and returns handleJsMessage's string to the calling script
     * synchronously.
     */
    final class JsBridge {
        @JavascriptInterface
        public String prompt(String message) {
            return handleJsMessage(message);
        }
    }
}
