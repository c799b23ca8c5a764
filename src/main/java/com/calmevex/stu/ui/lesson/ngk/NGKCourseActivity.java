/*
 * Shows a course detail page whose body is a remote H5 page inside a WebView. Native code draws
 * the header image, title bar, section tabs and the purchase bar around it. On phones the WebView
 * is stretched to the full content height that the page reports, so one ScrollView drives
 * everything: the title bar fade, a tab card that docks at the top, and which tab is highlighted.
 * A JavaScript bridge handles the page's messages: field data, login expiry, native alert dialogs
 * and layout offsets. Course info is reloaded on every resume, and the purchase button asks the
 * server for goods and opens a separate web page for them.
 */
package com.calmevex.stu.ui.lesson.ngk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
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
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.AlertViewBean;
import com.calmevex.stu.bean.CourseInfoBean;
import com.calmevex.stu.bean.H5MessageBean;
import com.calmevex.stu.bean.NGK_NASAGoodsInfoBean;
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
import app.ui.dialog.LevelSelectDialog;
import app.ui.dialog.ShareDialog;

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
 * NGK课程H5页面
 */

public class NGKCourseActivity extends BaseActivity implements ScrollViewExtend.OnScollChangedListener, View.OnClickListener {

    /**
     * Dialog currently showing an H5 "alertView" request; replaced on each new request so at most
     * one such dialog is visible.
     */
    private ConfirmDialog alertDialog;

    //标题栏渐变的滚动距离
    private int SCROLL_HEIGHT = 0;
    //tabLayout布局离顶部高度
    private int SCROLL_TAB_HEIGHT = 0;
    /**
     * Request gate for loadCourseInfo: true means a new request may start; it is false while a
     * request is in flight and is reset in every callback and in the catch.
     */
    private boolean loadingCourse = true;
    //当前高亮的tab：1-3
    private int floatTabIndex = 0;
    /**
     * True while the tab card is docked in topFatherView; onScrollChanged reparents the card only
     * when this flag disagrees with the scroll position.
     */
    private boolean canScrollToTop = false;
    /**
     * Course id from the "courseId" intent extra; it defaults to 0 when the extra is absent and is
     * sent in every request and URL built here.
     */
    private long courseId = 0;

    /**
     * URL of the embedded detail page, built once in initData; openCoursePage uses its own local
     * variable of the same name.
     */
    private String loadUrl = "";

    /**
     * WeChat API handle registered in initData; shareToWeChat and shareWebpage rely on it being
     * set before the share button can be used.
     */
    private IWXAPI wxApi;

    /**
     * Screen density (px per dp). It converts the CSS-pixel offsets reported by the H5 page into
     * view pixels, e.g. offset 500 at density 3 gives 1500 px.
     */
    private float density = 1;
    private ScrollViewExtend scrollView;
    //title
    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageView backButton;
    private ImageView shareButton;

    //top imageview
    private RelativeLayout topImageLayout;
    private ImageView headerImage;

    /**
     * Tablet-only rounded container around the WebView; on phones it stays null.
     */
    private RoundTopRelativeLayout webContainer;
    private WebView webView;
    /**
     * Card holding the three tabs; onScrollChanged moves it between fatherView (inline) and
     * topFatherView (docked).
     */
    private CardView typeCard;

    //tab类型
    private RelativeLayout tabType1Layout;
    private RelativeLayout tabType2Layout;
    private RelativeLayout tabType3Layout;

    private TextView tabType1Text;
    private TextView tabType2Text;
    private TextView tabType3Text;

    private View tabType1Line;
    /**
     * Underline of the second tab, paired with tabType2Text in switchTab.
     */
    private View scrollTabLine2;
    private View tabType3Line;

    //tab偏移高度
    private float[] TabOffsets;

    /**
     * Inline parent of the tab card, inside the scrolling content.
     */
    private LinearLayout fatherView;
    /**
     * Docked parent of the tab card, outside the scrolling content, so the card stays visible once
     * scrolled past.
     */
    private LinearLayout topFatherView;

    private TextView goButton;
    private TextView timeEndText;
    private TextView studentNumText;
    private TextView priceText;
    private ImageView closeButton;

    private ShareDialog sharePopup;

    /**
     * Last layout message from the H5 page; its tabItem array and offsetHeight drive tab positions
     * and WebView height.
     */
    private H5MessageBean h5Message;
    /**
     * Course data from the last successful loadCourseInfo; it stays null until that request
     * succeeds.
     */
    private CourseInfoBean.CourseInfo courseInfo;
    private LevelSelectDialog levelDialog;
    /**
     * NGK level sent as "ngklevel" when opening the purchase page; -1 until chosen in the dialog
     * or copied from courseInfo.level.
     */
    private int ngkLevel = -1;
    /**
     * Request gate for openCoursePage, using the same pattern as loadingCourse, so repeated taps
     * do not start parallel goods requests.
     */
    private boolean requestingGoods = true;
    /**
     * Makes the loading dialog appear only for the first onPageStarted; later navigations inside
     * the page load without it.
     */
    private boolean firstPageStart = true;

    //分享信息
    private AppShareData shareData;

    @Override
    protected void initData() {
        // Uses webView, so it depends on initUI having already set the content view and looked up
        // the views.
        super.initData();

        courseId = getIntent().getLongExtra("courseId", 0);
        // Share data is loaded only on phones, because shareButton is only looked up in
        // initPhoneView; on tablets it would be null.
        if (DeviceUtils.isPhone()) {
            ShareDataLoader shareDataLoader = ShareDataLoader.Companion.create(ShareDataType.PURCHASE_PAGE);
            shareDataLoader.resolveKey(courseId);
            // The callback is a Kotlin function type, so it must return Unit.INSTANCE. The share
            // button is shown only when data arrived, which also guards shareWebpage's null check.
            shareDataLoader.loadShareData(data -> {
                shareData = data;

                //通过判断分享信息是否为空，设置分享按钮的可见性
                if (shareData != null) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }

                return Unit.INSTANCE;
            });
        }

        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
        loadUrl = ServerUrls.getCourseDetailUrl();
        // The query always starts with "?stuId", so the debug check below always takes the
        // "&debug=1" branch.
        loadUrl += "?stuId=" + AppSettings.getInstance().getStuId() + "&channel=" + AppUtils.getChannelId(this) + "&courseId=" + courseId;
        if (AppSettings.getInstance().isDebug()) {
            if (loadUrl.contains("?")) {
                loadUrl = loadUrl + "&debug=1";
            } else {
                loadUrl = loadUrl + "?debug=1";
            }
        }
        // The final URL goes through LineUrlSwitcher before loading; loadUrl keeps the unswitched
        // form.
        String url = LineUrlSwitcher.switchLineUrl(loadUrl);
        webView.loadUrl(url);
        // Registration must happen before shareToWeChat queries getWXAppSupportAPI or sendReq is
        // called.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void initPhoneView() {
        scrollView = findViewById(R.id.scrollView);
        titleLayout = findViewById(R.id.rlTitle);
        titleText = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        shareButton = findViewById(R.id.iv_share);
        headerImage = findViewById(R.id.iv_header);
        webView = findViewById(R.id.webView);
        typeCard = findViewById(R.id.cardView_type);
        fatherView = findViewById(R.id.ll_father_view);
        topFatherView = findViewById(R.id.ll_top_father_view);
        goButton = findViewById(R.id.tv_go);
        priceText = findViewById(R.id.tv_price);
        studentNumText = findViewById(R.id.tv_student_num);
        timeEndText = findViewById(R.id.tv_time_end);
        topImageLayout = findViewById(R.id.rlTopImg);
        tabType1Layout = findViewById(R.id.rl_type_1);
        tabType2Layout = findViewById(R.id.rl_type_2);
        tabType3Layout = findViewById(R.id.rl_type_3);
        tabType1Text = findViewById(R.id.tv_type_1);
        tabType2Text = findViewById(R.id.tv_type_2);
        tabType3Text = findViewById(R.id.tv_type_3);
        tabType1Line = findViewById(R.id.view_type_1_line);
        scrollTabLine2 = (View) findViewById(R.id.view_type_2_line);
        tabType3Line = findViewById(R.id.view_type_3_line);
        // Every scroll change goes to onScrollChanged, which fades the title bar, docks the tab
        // card and updates the highlighted tab.
        scrollView.setOnScollChangedListener(this);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        tabType1Layout.setOnClickListener(this);
        tabType2Layout.setOnClickListener(this);
        tabType3Layout.setOnClickListener(this);

        //获取屏幕的宽和高
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Only the width is used below; the DisplayMetrics read is kept for density.
        int width = (int) AppUtils.getScreenWidth(this);
        AppUtils.getScreenHeight(this);
        // 根据屏幕的密度来设置
        density = dm.density;

        // Header box at 16:9 of the screen width. The cast applies before the multiply, so width
        // 1080 gives (int)67.5 = 67, times 9 = 603 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (int) (width / 16.0f) * 9);
        topImageLayout.setLayoutParams(layoutParams);

        // Unrounded header height, e.g. 1080 / 16 * 9 = 607.5. Note it can differ slightly from
        // the layout height above.
        float realImageHeight = ((width / 16.0f) * 9);
        // The title bar is fully opaque after half the header: (int)607.5 = 607, then integer
        // division by 2 gives 303.
        SCROLL_HEIGHT = (int) realImageHeight / 2;
        // Scroll position where the tab card reaches the bottom of the title bar. With a 607.5
        // header, 47 dp as 141 px and a 72 px status bar: (int)(607.5 - 141 - 72) = 394.
        SCROLL_TAB_HEIGHT = (int) (realImageHeight - AppUtils.dpToPx(this, 47) - ImmersionBar.getStatusBarHeight(this));

        // floatTabIndex starts at 0, so this first call is not skipped and styles tab 1 as
        // selected.
        switchTab(1);
    }

    @Override
    public void initTabletView() {
        // Tablet layout has no title bar, tabs or share button; only close, price and go are wired
        // here.
        closeButton = findViewById(R.id.ImageView_close);
        webView = findViewById(R.id.webView);
        goButton = findViewById(R.id.tv_go);
        priceText = findViewById(R.id.tv_price);
        webContainer = findViewById(R.id.rl_webview);
        // Passes 23 to the container's rounding; what that unit is depends on
        // RoundTopRelativeLayout.
        webContainer.setRound(23);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initUI() {
        super.initUI();

        // Tablets get a sensor landscape layout and phones a portrait one; the layout must be set
        // before any findViewById in the init*View methods.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.tab_activity_course_ngk);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_course_ngk);
        }

        if (DeviceUtils.isTablet()) {
            initTabletView();
        } else {
            initPhoneView();
        }

        // After a level is picked, the level is stored and the purchase page opened; this path is
        // used when courseInfo.stuStatus is 0.
        levelDialog = new LevelSelectDialog(this, new LevelSelectDialog.LevelSelectListener() {
            @Override
            public void onLevelSelected(int level) {
                ngkLevel = level;
                levelDialog.dismiss();
                openCoursePage();
            }
        });

        // Client that manages the loading dialog and WebView focus around page loads.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {

                super.onReceivedError(view, request, error);
                // A load error also closes the loading dialog; otherwise it would stay up, since
                // onPageFinished may not follow.
                hideWaitDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //仅首次加载页面时显示Loading
                if (firstPageStart) {
                    firstPageStart = false;
                    showWaitDialog(true);
                }
                // Focus is turned off while loading and back on in onPageFinished, so the WebView
                // does not take focus while it is still loading.
                webView.setFocusable(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideWaitDialog();
                webView.setFocusable(true);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDatabaseEnabled(true);
        // DOM storage, database and app cache are enabled for the H5 page; onDestroy wipes these
        // stores again.
        settings.setAppCacheEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Cache mode 2 is WebSettings.LOAD_NO_CACHE, so the page is always fetched from the
        // network.
        webView.getSettings().setCacheMode(2);
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode allows some HTTP content on an HTTPS page; the method exists only
            // from API 21.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        int webViewSdkInt = Build.VERSION.SDK_INT;
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        // The page calls window.JsToAndroid.prompt(json) and gets handleH5Message's string back
        // synchronously.
        webView.addJavascriptInterface(new JsBridge(), "JsToAndroid");
        String userAgent = webView.getSettings().getUserAgentString();
        String deviceSource = " ACAndroidClient/";
        if (DeviceUtils.isTablet()) {
            deviceSource = " ACAndroidClient/ ACAndroidTabClient/";
        }
        // Client markers and app version are appended to the default user agent, e.g. "...
        // ACAndroidClient/ ACAndroidTabClient/<version>" on tablets, so the page can detect it
        // runs in this app.
        userAgent = userAgent + deviceSource + AppBuildInfo.getVersionName();
        webView.getSettings().setUserAgentString(userAgent);
        //获取屏幕的宽和高
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // 根据屏幕的密度来设置
        density = dm.density;
    }

    /**
     * Bridge object exposed to JavaScript. Its annotated methods run on the WebView's JavaScript
     * thread, not the UI thread, which is why handleH5Message posts UI work with runOnUiThread.
     */
    final class JsBridge {
        @JavascriptInterface
        public String prompt(String message) {
            return handleH5Message(message);
        }
    }

    /**
     * Fetches the course's goods and opens the matching web page in WebActivity (phone) or
     * TabWebActivity (tablet). ngkLevel must be set before this is called.
     */
    public void openCoursePage() {
        //防止重复请求
        if (requestingGoods) {
            requestingGoods = false;
        } else {
            return;
        }
        try {
            //获取商品信息
            Map<String, Object> params = new HashMap<>();
            params.put("courseId", courseId);
            params.put("channelId", AppUtils.getChannelId(this));
            RetrofitManager.getInstance().getService(StudentApi.class)
                    .getNGK_NASAGoodsInfo(params)
                    .compose(RxSchedulers.<NGK_NASAGoodsInfoBean>observableSchedulers())
                    .subscribe(new ApiObserver<NGK_NASAGoodsInfoBean>() {
                        @Override
                        protected void onSuccess(NGK_NASAGoodsInfoBean response) {
                            requestingGoods = true;
                            String loadUrl = "";
                            int total = response.total;
                            // More than one goods item opens the member URL. Exactly one opens the
                            // Nasa Mk URL with that item's id as goodsId. Both carry ngklevel,
                            // e.g. -1 if no level was set.
                            if (total > 1) {
                                loadUrl = ServerUrls.getMemberUrl() + "?stuId=" + AppSettings.getInstance().getStuId()
                                        + "&channel=" + AppUtils.getChannelId(NGKCourseActivity.this) + "&courseId=" + courseId + "&ngklevel=" + ngkLevel;
                            } else if (total == 1) {
                                loadUrl = ServerUrls.getNasaMkUrl() + "?stuId=" + AppSettings.getInstance().getStuId()
                                        + "&channel=" + AppUtils.getChannelId(NGKCourseActivity.this) + "&courseId=" + courseId + "&goodsId="
                                        + response.data.get(0).id + "&ngklevel=" + ngkLevel;
                            }
                            if (AppSettings.getInstance().isDebug()) {
                                loadUrl += "&debug=1";
                            }
                            if (DeviceUtils.isTablet()) {
                                Intent intent = new Intent(NGKCourseActivity.this, TabWebActivity.class);
                                intent.putExtra("url", loadUrl);
                                // Tablet web activity gets an extra "isBot" flag; phones start
                                // WebActivity with only the url.
                                intent.putExtra("isBot", true);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(NGKCourseActivity.this, WebActivity.class);
                                intent.putExtra("url", loadUrl);
                                startActivity(intent);
                            }
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            requestingGoods = true;
                            ToastUtils.showDefaultToastSafely(NGKCourseActivity.this, message);
                        }

                        @Override
                        protected void onError(int code, String message) {
                            // A network error only reopens the gate, with no toast, unlike
                            // onFailed.
                            requestingGoods = true;
                        }

                    });
        } catch (Exception e) {
            // Reached if building or subscribing the request throws synchronously; the gate is
            // reset so the button keeps working.
            requestingGoods = true;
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
                // A new dialog is built on each tap; the chosen type goes to shareToWeChat, where
                // 1 means timeline.
                sharePopup = new ShareDialog(NGKCourseActivity.this, type -> {
                    shareToWeChat(type);
                    sharePopup.dismiss();
                });
                // Docks the dialog at the bottom of the screen at full width.
                Window popWindow = sharePopup.getWindow();
                popWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = popWindow.getAttributes();
                lp.y = 0;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                popWindow.setAttributes(lp);
                sharePopup.show();
                //友盟统计
                if (DeviceUtils.isPhone()) {
                    Map<String, String> umengAttrs = new HashMap<>();
                    umengAttrs.put("stuId", AppSettings.getInstance().getStuId() + "");
                    MobclickAgent.onEvent(this, "c2_app_Discovery_NGK_Share", umengAttrs);
                }
                break;
            case R.id.rl_type_1:
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, 0);
                }
                break;
            case R.id.rl_type_2:
                if (scrollView != null && TabOffsets != null && TabOffsets.length > 1) {
                    // Scrolls to section 2. The H5 CSS offset is scaled by density and shifted by
                    // SCROLL_TAB_HEIGHT, e.g. 500 * 3 + 394 = 1894 px. Nothing happens until the
                    // page has sent its offsets.
                    scrollView.smoothScrollTo(0, (int) (TabOffsets[1] * density + SCROLL_TAB_HEIGHT));
                }
                break;
            case R.id.rl_type_3:
                if (scrollView != null && TabOffsets != null && TabOffsets.length > 2) {
                    scrollView.smoothScrollTo(0, (int) (TabOffsets[2] * density + SCROLL_TAB_HEIGHT));
                }
                break;
            // This listener is only attached in bindCourseInfo, so taps arrive only after
            // courseInfo has been loaded.
            case R.id.tv_go:
                // stuStatus 0 asks for a level first; other statuses reuse the course's stored
                // level.
                if (courseInfo.stuStatus == 0) {
                    levelDialog.show();
                } else {
                    ngkLevel = courseInfo.level;
                    openCoursePage();
                }
                //                 统计埋点
                if (courseInfo != null && DeviceUtils.isPhone()) {
                    Map<String, String> umengAttrs = new HashMap<>();
                    umengAttrs.put("stuId", AppSettings.getInstance().getStuId() + "");
                    // Status 2 or 4 is tagged as a renewal purchase (type 1) and anything else as
                    // a new one (type 0), matching the "续费" button text set in bindCourseInfo.
                    if (courseInfo.stuStatus == 2 || courseInfo.stuStatus == 4) {
                        //续费
                        umengAttrs.put("type", "1");
                    } else {
                        umengAttrs.put("type", "0");
                    }

                    MobclickAgent.onEvent(this, "c2_app_Discovery_NGK_Purchase", umengAttrs);
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears all cookies and WebView stores (cache, form data, databases, web storage) when
        // the page closes, then detaches clients and destroys the WebView.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        webView.getSettings().setCacheMode(2);
        this.deleteDatabase("WebView.db");
        this.deleteDatabase("WebViewCache.db");
        webView.clearCache(true);
        webView.clearFormData();
        this.getCacheDir().delete();
        WebStorage.getInstance().deleteAllData();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        webView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Pauses the WebView's JavaScript and media along with the activity.
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceUtils.isTablet()) {
            // ImmersionBar is set up again on every resume; on phones titleBar pads rlTitle for
            // the status bar.
            mImmersionBar.navigationBarEnable(false).init();
        } else {
            mImmersionBar.titleBar(findViewById(R.id.rlTitle)).navigationBarEnable(false).init();
        }
        // The static flag on WXEntryActivity carries a share result back to this page. It is
        // cleared right away so the toast and event fire once per share.
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;

            if (DeviceUtils.isPhone()) {
                Map<String, String> umengAttrs = new HashMap<>();
                umengAttrs.put("stuId", AppSettings.getInstance().getStuId() + "");
                MobclickAgent.onEvent(this, "c2_app_Discovery_NGK_Share_OK", umengAttrs);
            }
        }
        // Course info is reloaded on every resume, so the button and validity text update after
        // returning from the purchase page; the gate stops overlapping requests.
        loadCourseInfo();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExtend scrollView, int x, int y, int oldx, int oldy, boolean clampedX, boolean clampedY) {
        // Maps the scroll to a 0..1 opacity: y is clamped to 0..SCROLL_HEIGHT and divided by it,
        // rounded to two decimals. E.g. y 150 with SCROLL_HEIGHT 303 gives 0.495, which rounds to
        // 0.50.
        float per = 1;

        int heightInternal = 0;
        if (y < 0) {
            heightInternal = 0;
        } else if (y > SCROLL_HEIGHT) {
            heightInternal = SCROLL_HEIGHT;
        } else {
            heightInternal = y;
        }

        per = new BigDecimal((float) heightInternal / SCROLL_HEIGHT).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        // Alpha is per * 255 truncated, e.g. 0.50 gives 127, so the white title bar fades in while
        // the title text follows.
        titleLayout.setBackgroundColor(Color.argb((int) (per * 255), 255, 255, 255));
        titleText.setAlpha(per);
        // Above 0.5 the bar is mostly white, so the status bar gets dark icons and the back and
        // share icons switch to dark versions. At exactly 0.50 the white icons stay.
        if (per > 0.5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            backButton.setImageResource(R.drawable.js_return_normal_2);
            shareButton.setImageResource(R.drawable.icon_share_g);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            backButton.setImageResource(R.drawable.js_return_normal_white);
            shareButton.setImageResource(R.drawable.icon_share);
        }

        // Docks the tab card once scrolling passes SCROLL_TAB_HEIGHT and puts it back below. Both
        // parents are emptied first because a view can have only one parent, and canScrollToTop
        // limits reparenting to the moment of crossing.
        if (y <= SCROLL_TAB_HEIGHT) {
            if (canScrollToTop) {
                fatherView.removeAllViews();
                topFatherView.removeAllViews();
                fatherView.addView(typeCard);

                canScrollToTop = false;
            }
        } else {
            if (!canScrollToTop) {
                fatherView.removeAllViews();
                topFatherView.removeAllViews();
                topFatherView.addView(typeCard);

                canScrollToTop = true;
            }
        }

        // Runs on every scroll event; switchTab ignores repeats of the current tab.
        updateTabByScroll(y);
    }

    /**
     * 根据滚动改变当前tab高亮显示
     *
     * @param y
     */
    private void updateTabByScroll(int y) {
        // Needs at least three offsets from the page; index 0 is not read because tab 1 spans
        // everything above offset 1.
        if (TabOffsets == null || TabOffsets.length < 3) {
            return;
        }
        float tab1 = TabOffsets[1];
        // Offsets are converted the same way as in onClick, so tapping a tab and then scrolling
        // there highlights that same tab. E.g. offsets [0, 500, 1200] at density 3 with 394 give
        // boundaries at 1894 and 3994 px.
        if (y < (int) (tab1 * density + SCROLL_TAB_HEIGHT)) {
            //0-tab1
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchTab(1);
                }
            });
            return;
        }

        if (y >= (int) (tab1 * density + SCROLL_TAB_HEIGHT) && y < (int) (TabOffsets[2] * density + SCROLL_TAB_HEIGHT)) {
            //tab2
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchTab(2);
                }
            });
            return;
        }

        // With the two checks above, this holds for every remaining y, so one of the three tabs is
        // always chosen.
        if (y >= (int) (TabOffsets[2] * density + SCROLL_TAB_HEIGHT)) {
            //tab3
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchTab(3);
                }
            });
            return;
        }
    }

    /**
     * 加载课程信息
     */
    public void loadCourseInfo() {
        //防止重复请求
        if (loadingCourse) {
            // Closes the gate until a callback or the catch reopens it; a resume during a request
            // does not start a second one.
            loadingCourse = false;
        } else {
            return;
        }
        try {
            //获取课程信息
            Map<String, Object> params = new HashMap<>();
            params.put("stuId", AppSettings.getInstance().getStuId());
            params.put("channelId", AppUtils.getChannelId(this));

            RetrofitManager.getInstance().getService(StudentApi.class)
                    .getCourseInfo(courseId, params)
                    .compose(RxSchedulers.<CourseInfoBean>observableSchedulers())
                    .subscribe(new ApiObserver<CourseInfoBean>() {
                        @Override
                        protected void onSuccess(CourseInfoBean response) {
                            loadingCourse = true;
                            CourseInfoBean.CourseInfo data = response.data;
                            // A success with no data leaves the previous courseInfo and UI
                            // unchanged.
                            if (data != null) {
                                courseInfo = data;
                                bindCourseInfo();
                            }
                        }

                        @Override
                        protected void onFailed(int code, String message) {
                            loadingCourse = true;
                            ToastUtils.showDefaultToastSafely(NGKCourseActivity.this, message);
                        }

                        @Override
                        protected void onError(int code, String message) {
                            loadingCourse = true;
                        }

                    });
        } catch (Exception e) {
            loadingCourse = true;
            e.printStackTrace();
        }
    }

    //绑定课程信息到UI
    private void bindCourseInfo() {
        // The go button is only made clickable once course data exists, since onClick reads
        // courseInfo.
        goButton.setOnClickListener(this);

        //设置修课有效期
        AppSettings.getInstance().setExpireDate(DateUtils.formatDateOfTimestamp((courseInfo.stuExpireDate)));

        //在售
        if (courseInfo.configuredGoods == 0) {
            goButton.setBackgroundColor(getResources().getColor(R.color.color_DFDFDF));
            goButton.setTextColor(getResources().getColor(R.color.color_8C8C8C));
            goButton.setText("已售罄");
            goButton.setEnabled(false);
            priceText.setVisibility(View.GONE);
        } else if (courseInfo.configuredGoods == 1) {
            goButton.setBackgroundColor(getResources().getColor(R.color.color_00A0FF));
            goButton.setText("立即报名");

            if (courseInfo.stuStatus == 2) {
                goButton.setText("续费");
            } else if (courseInfo.stuStatus == 4) {
                goButton.setText("续费");
            }

            //现价绑定
            String price = "¥" + CommonUtils.centsToYuan(Long.valueOf(courseInfo.goodsMaxPrice));
            SpannableStringBuilder spannable = new SpannableStringBuilder(price);


            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00a0ff")), 0, price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置文字颜色
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A zero-length span at the end; with SPAN_EXCLUSIVE_INCLUSIVE it would apply to text
            // later inserted at the end.
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), price.length(), price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置文字颜色
            spannable.setSpan(new AbsoluteSizeSpan(17, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new AbsoluteSizeSpan(19, true), 1, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            priceText.setText(spannable);
        }

        // Header image, validity text and student count exist only in the phone layout.
        if (!DeviceUtils.isTablet()) {

            //绑定顶部图片
            if (Util.isOnMainThread()) {
                try {
                    Glide.with(this).load(courseInfo.coverHPhoto).into(headerImage);
                } catch (IllegalArgumentException ignored) {
                }
            }

            // Status 1 and 2 show the validity period, 3 and 4 show the expired-on date, and any
            // other status clears the text.
            if (courseInfo.stuStatus == 2) {
                timeEndText.setText("课程有效期：" +
                        DateUtils.formatValidity(DateUtils.formatDateOfTimestamp((courseInfo.stuExpireDate)), courseInfo.isPermanent));
            } else if (courseInfo.stuStatus == 4) {
                timeEndText.setText("已于" + DateUtils.formatDateOfTimestamp((courseInfo.stuExpireDate)) + "到期");
            } else if (courseInfo.stuStatus == 1) {
                timeEndText.setText("课程有效期：" +
                        DateUtils.formatValidity(DateUtils.formatDateOfTimestamp((courseInfo.stuExpireDate)), courseInfo.isPermanent));
            } else if (courseInfo.stuStatus == 3) {
                timeEndText.setText("已于" +
                        DateUtils.formatDateOfTimestamp((courseInfo.stuExpireDate)) + "到期");
            } else {
                timeEndText.setText("");
            }

            //绑定学生数
            studentNumText.setText(courseInfo.stuCnt + "人加入学习");
        }
    }

    /**
     * 处理H5发来的消息
     *
     * @param msgJson
     * @return
     */
    public String handleH5Message(String msgJson) {
        // Empty string is the reply for unknown tags and for any exception; branches that succeed
        // overwrite it before returning.
        String retStr = "";

        try {
            // 获取消息tag值
            JSONObject msgObj = new JSONObject(msgJson);
            String msgTag = msgObj.getString("msgTag");

            // The page sends a list of field names in "data"; the reply is a JSON object filled by
            // UserJsonBuilder for those names, or "{}" when the list is empty.
            if (msgTag.equals("getClientDataSync")) {
                // 获取data字段的数据，类型为JSONArray，前端传递过来的以便拼接到json
                try {
                    // 拼接到json中，用来返回前端
                    JSONObject jsonObj = new JSONObject();

                    JSONArray dataJson = msgObj.getJSONArray("data");
                    ArrayList<String> data = new ArrayList<>();
                    for (int i = 0; i < dataJson.length(); ++i) {
                        // Each element is cast to String. A non-string element throws
                        // ClassCastException, which skips the inner JSONException catch; the outer
                        // catch returns "".
                        data.add((String) dataJson.get(i));
                    }

                    // 填充返回json
                    if (data.size() > 0) {
                        UserJsonBuilder.fillFields(jsonObj, data);
                    }

                    retStr = jsonObj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msgTag.equals("errorOccuredInH5")) {
                JSONObject jsonObj = new JSONObject();
                // The reply "{}" is set before reading errorCode, so a missing code still returns
                // "{}" through the outer catch.
                retStr = jsonObj.toString();

                // 获取错误码
                int errCode = msgObj.getInt("errorCode");
                // Error 102 sends the user to login once; the static flag stops several pages or
                // messages from each opening the login screen.
                if (errCode == 102 && !LawApplication.isLoginExpiredShown) {
                    // 防止重复跳LoginActivity
                    LawApplication.isLoginExpiredShown = true;

                    // 销毁上一账户产生的单例
                    LawApplication.resetUserData();

                    Intent intent = new Intent(this.getContext(), NewLoginActivity.class);
                    // NEW_TASK is added because the intent's context comes from getContext()
                    // rather than this activity directly.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("msg", "登录信息已过期，请重新登录");
                    startActivity(intent);
                }
            } else if (msgTag.equals("alertView")) {
                AlertViewBean alertViewBean = JsonUtils.fromJson(msgObj.toString(), AlertViewBean.class);
                String title = alertViewBean.title;
                String cancel = alertViewBean.cancel;
                String content = alertViewBean.content;
                String confirm = alertViewBean.confirm;
                String alertId = alertViewBean.id;

                // Dialog work has to run on the UI thread because this method is called from the
                // JavaScript bridge thread.
                runOnUiThread(() -> {
                // Any dialog still showing is closed before its reference is replaced.
                if (!this.isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new ConfirmDialog(this, content, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        alertDialog.dismiss();
                        try {
                            // Only ids containing "H5_" get a reply to the page. Exceptions while
                            // building the reply, including a null id, are swallowed.
                            if (alertId.contains("H5_")) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("msgTag", "alertViewBack");
                                jsonObj.put("id", alertId);
                                jsonObj.put("select", "confirm");
                                callAlertViewBack(jsonObj.toString());
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCancel() {
                        alertDialog.dismiss();
                        try {
                            if (alertId.contains("H5_")) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("msgTag", "alertViewBack");
                                jsonObj.put("id", alertId);
                                jsonObj.put("select", "cancel");
                                callAlertViewBack(jsonObj.toString());
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                // With no cancel text the dialog shows a single confirm button.
                if (TextUtils.isEmpty(cancel)) {
                    alertDialog.setSingleButtonText(confirm);
                } else {
                    alertDialog.setButtonTexts(confirm, cancel);
                }
                if (!this.isFinishing() && alertDialog != null && !alertDialog.isShowing()) {
                    alertDialog.show();
                }
                });
            } else if (msgTag.equals("h5Message")) {
                String dataStr = msgObj.getString("data");
                // "data" is itself a JSON string and is parsed a second time with Gson into the
                // layout bean.
                h5Message = new Gson().fromJson(dataStr, H5MessageBean.class);
                TabOffsets = h5Message.tabItem;
                // Page content height in CSS px. On phones the WebView is sized to it times
                // density, e.g. 3000 * 3 = 9000 px, so the outer ScrollView scrolls the whole
                // page.
                final int heightPx = (int) h5Message.offsetHeight;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DeviceUtils.isPhone()) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (heightPx * density));
                            webView.setLayoutParams(layoutParams);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retStr;
    }

    /**
     * 调用H5回调函数
     *
     * @param msgJson
     */
    public void callAlertViewBack(String msgJson) {
        // Sends the dialog choice back by calling the page's webapi.alertViewBack with the JSON
        // string.
        if (msgJson != null) {
            // 以JS字符串字面量传入，避免内容破坏脚本
            String jsArg = JSONObject.quote(msgJson);
            // evaluateJavascript needs API 19; older versions run the same call through a
            // javascript: URL.
            if (Build.VERSION.SDK_INT > 18) {
                webView.evaluateJavascript("javascript:webapi.alertViewBack(" + jsArg + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            } else {
                webView.loadUrl("javascript:webapi.alertViewBack(" + jsArg + ")");
            }
        }
    }

    /**
     * 分享网页
     *
     * @param type 分享方式
     */
    public void shareWebpage(int type) {
        // The toast is posted to the UI thread because this method runs off the main thread.
        if (shareData == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showDefaultToastSafely(NGKCourseActivity.this, "信息获取失败（数据为空）");
                }
            });
            return;
        }

        String shareWebUrl = "";
        //设置网页跳转url
        try {
            // shareUrl is a format template filled with 1000 and the student id; a template that
            // does not match these arguments aborts the share with a toast.
            shareWebUrl = String.format(shareData.shareUrl, 1000, AppSettings.getInstance().getStuId());
        } catch (Exception e) {
            ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "链接参数配置错误");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareWebUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);

        Bitmap bmp;
        // Uses the launcher icon when no icon URL is configured. Otherwise the icon is downloaded
        // and scaled to 120x120, falling back to the launcher icon on any failure.
        if (shareData == null || TextUtils.isEmpty(shareData.icon)) {
            bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
        } else {
            try {
                URL fileUrl = new URL(shareData.icon);
                try (InputStream is = fileUrl.openStream()) {
                    bmp = BitmapFactory.decodeStream(is);
                }
                bmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            } catch (Exception e) {
                e.printStackTrace();
                bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
            }
        }

        // The thumbnail is compressed by BitmapUtils and then encoded as JPEG bytes for thumbData.
        Bitmap thumbBmp = BitmapUtils.compressToLimit(bmp);
        msg.thumbData = BitmapUtils.toJpegBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Unique per send by timestamp, e.g. "webpage" followed by the current milliseconds.
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        // Type 1 posts to Moments with the long title only; any other type sends to a chat with
        // short title and description.
        if (type == 1) {
            msg.title = shareData.longTitle;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            msg.title = shareData.shortTitle;
            msg.description = shareData.description;
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
    }

    /**
     * Prefixes the current time in milliseconds with type; a null type yields just the number.
     */
    private String buildTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void shareToWeChat(final int shareType) {

        // Shares only when the installed WeChat reports a support level at least equal to this
        // constant; otherwise a "not installed" toast is shown.
        int wxAppSupportAPI = wxApi.getWXAppSupportAPI();
        if (wxAppSupportAPI >= 0x21020001) {
            Runnable run = new Runnable() {
                public void run() {
                    try {
                        shareWebpage(shareType);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };

            // A plain thread is used for shareWebpage's blocking icon download; its exceptions are
            // printed and dropped.
            new Thread(run).start();
        } else {
            ToastUtils.showDefaultToastSafely(this, "没有安装微信");
        }
    }

    /**
     * Highlights tab type (1..3): all three tabs are reset, then the chosen one is styled. Repeats
     * of the current index are skipped so scroll events do not restyle constantly.
     */
    private void switchTab(int type) {
        synchronized (this) {
            if (type == floatTabIndex) {
                return;
            }
            floatTabIndex = type;

            resetTabStyle(tabType1Text, tabType1Line);
            resetTabStyle(tabType2Text, scrollTabLine2);
            resetTabStyle(tabType3Text, tabType3Line);
            switch (type) {
                case 1:
                    highlightTab(tabType1Text, tabType1Line);
                    break;
                case 2:
                    highlightTab(tabType2Text, scrollTabLine2);
                    break;
                case 3:
                    highlightTab(tabType3Text, tabType3Line);
                    break;
            }
        }
    }

    /**
     * Unselected style: 14 sp grey text in the jianti font, underline hidden. Work is posted to
     * the views so it runs on the UI thread whichever thread calls it.
     */
    private void resetTabStyle(final TextView tabText, final View tabLine) {
        synchronized (tabText) {
            tabText.post(new Runnable() {
                @Override
                public void run() {
                    tabText.setTextSize(14);
                    tabText.setTextColor(getResources().getColor(R.color.color_999999));
                    tabText.setTypeface(FontUtil.getTypeface("jianti.TTF", LawApplication.instance));
                    // The underline is hidden in a second post, queued after the text restyle.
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

    /**
     * Selected style: 17 sp black text in the cuti font, underline shown.
     */
    private void highlightTab(final TextView tabText, final View tabLine) {
        synchronized (tabText) {
            tabText.post(new Runnable() {
                @Override
                public void run() {
                    tabText.setTextSize(17);
                    tabText.setTextColor(getResources().getColor(R.color.color_000000));
                    tabText.setTypeface(FontUtil.getTypeface("cuti.TTF", LawApplication.instance));
                    tabLine.post(new Runnable() {
                        @Override
                        public void run() {
                            // The underline is set to the label's current width so it spans the
                            // text; its layout params must be RelativeLayout ones, as in the tab
                            // layout.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
                            layoutParams.width = tabText.getWidth();
                            tabLine.setLayoutParams(layoutParams);
                            tabLine.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
    }

}
