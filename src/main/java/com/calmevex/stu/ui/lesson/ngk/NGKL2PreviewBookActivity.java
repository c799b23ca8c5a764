/*
 * Hosts a web page that previews a picture book inside a 16:9 container and bridges it to native
 * code. initUI inflates the layout and sizes the container, and initData then builds the page
 * address from the student id and intent extras, configures the WebView and loads it; initData
 * dereferences views and svgaLoader assigned in initUI, so initUI must have run first. The page
 * calls JsToAndroid.prompt with a JSON string, which handleH5Message parses, forwards to the
 * WebActionDispatcher on the UI thread, and answers directly for some msgTags. Alert dialog
 * choices travel back through WeakMessageHandler to sendAlertViewBack, which calls
 * webapi.alertViewBack in the page.
 */
package com.calmevex.stu.ui.lesson.ngk;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gyf.immersionbar.BarHide;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.AlertViewBean;
import com.calmevex.stu.util.AppBuildInfo;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.JsonUtils;
import com.calmevex.stu.util.LineUrlSwitcher;
import com.calmevex.stu.util.LogReporter;
import com.calmevex.stu.util.NetworkDiagnoser;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.util.UserJsonBuilder;

import app.core.common.log.Logger;
import app.config.AppSettings;
import app.config.ServerUrls;
import app.ui.dialog.ConfirmDialog;
import app.web.action.WebAction;
import app.web.action.WebActionDispatcher;
import app.web.action.impl.EndToAwardAction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class NGKL2PreviewBookActivity extends BaseActivity {
    /**
     * Page address without the device and debug parameters; the restartHomework message reloads
     * from it.
     */
    private String baseUrl;
    /**
     * Updated in onPageStarted with each started URL, so the reload dialog retries the last page
     * that began loading.
     */
    public String currentUrl;
    private int courseDetailLevel; // NGK难度
    private long courseDetailId;
    public WebView webView;
    public long stuId;
    public long classSchId;
    public SVGAParser svgaLoader;
    private RelativeLayout loadingLayout;
    private SVGAImageView loadingSvgaView;
    private RelativeLayout webCardView;

    private float screenRatio;
    private RelativeLayout.LayoutParams containerParams;
    private ImageView returnButton;
    public ProgressBar progressBar;
    public ConfirmDialog reloadDialog;
    private ConfirmDialog alertDialog;
    /**
     * Set by the page's "backRequired" message; while true, the back key asks the page via
     * webapi.backConfirm instead of finishing.
     */
    private boolean backRequired = false;
    public ConfirmDialog homeworkErrorDialog;
    /**
     * Carries alert replies from dialog callbacks back to the page; the weak reference keeps
     * queued messages from holding the activity.
     */
    private WeakMessageHandler messageHandler = new WeakMessageHandler(this);
    /**
     * Every parsed page message is dispatched here, and the "endToAward" action it holds receives
     * sections and screen bounds from this activity.
     */
    private WebActionDispatcher messageRouter = new WebActionDispatcher.Companion.Builder().build();

    /**
     * Posted when the main frame fails to load; dismisses any reload dialog still showing before
     * building a new one with refresh and exit buttons.
     */
    Runnable loadFailRunnable = new Runnable() {
        @Override
        public void run() {
            if (reloadDialog != null && reloadDialog.isShowing()) {
                reloadDialog.dismiss();
            }
            reloadDialog = new ConfirmDialog(NGKL2PreviewBookActivity.this, "绘本加载失败，请刷新", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    reloadDialog.dismiss();
                    // Refresh reloads currentUrl through LineUrlSwitcher, adding the debug flag in
                    // debug builds; exit closes the activity.
                    if (AppSettings.getInstance().isDebug()) {
                        webView.loadUrl(LineUrlSwitcher.switchLineUrl(currentUrl + "&debug=true"));
                    } else {
                        webView.loadUrl(LineUrlSwitcher.switchLineUrl(currentUrl));
                    }
                }

                @Override
                public void onCancel() {
                    reloadDialog.dismiss();
                    finish();
                }
            });
            reloadDialog.setButtonTexts("刷新", "退出");
            // Skips showing the dialog when the activity is already finishing.
            if (!isFinishing() && !reloadDialog.isShowing()) {
                reloadDialog.show();
            }
        }
    };

    @Override
    protected void initData() {
        super.initData();
        // Objects.requireNonNull throws if the intent lacks "preSectionList", ending initData
        // before anything below runs.
        WebAction navigableAction = messageRouter.getAction("endToAward");
        if (navigableAction instanceof EndToAwardAction){
            EndToAwardAction endToAwardAction = (EndToAwardAction) navigableAction;
            endToAwardAction.setSections(Objects.requireNonNull(getIntent().getParcelableArrayListExtra("preSectionList")));
        }

        loadingSvgaView = findViewById(R.id.ImageView_png);
        loadingLayout.setVisibility(View.VISIBLE);
        // Decoding is asynchronous; on error the loading layout stays visible without animation
        // until onPageFinished or a main-frame error hides it.
        svgaLoader.decodeFromAssets("loadingview.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                SVGADrawable drawable = new SVGADrawable(videoItem, dynamicEntity);
                loadingSvgaView.setImageDrawable(drawable);
                loadingSvgaView.startAnimation();
            }

            @Override
            public void onError() {
            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        NetworkDiagnoser diagnoser = new NetworkDiagnoser();
        diagnoser.setHeader("NGKWorkActivity");
        // Posting defers the diagnosis to a later turn of the handler's message loop rather than
        // running it inside initData.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                diagnoser.runDiagnosis();
            }
        });

        stuId = AppSettings.getInstance().getStuId();
        classSchId = getIntent().getLongExtra("classSchId", 0);
        courseDetailId = getIntent().getLongExtra("courseDetailId", 0);
        // Missing extras fall back to 0 for classSchId and courseDetailId and to level 2.
        courseDetailLevel = getIntent().getIntExtra("courseDetailLevel", 2);
        // Client, settings and the JS bridge must be in place before the first loadUrl below.
        setupWebView();
        // For example stuId 7, classSchId 3, level 2 and courseDetailId 0 give
        // "?userId=7&classSchId=3&ngklevel=2&courseDetailId=0" after the preview URL.
        baseUrl = ServerUrls.getNgk2PreviewUrl() + "?userId=" + stuId + "&classSchId=" + classSchId
                + "&ngklevel=" + courseDetailLevel + "&courseDetailId=" + courseDetailId;
        if (AppSettings.getInstance().isDebug()) {
            webView.loadUrl(LineUrlSwitcher.switchLineUrl(baseUrl + "&device=Android&debug=true"));
        } else {
            webView.loadUrl(LineUrlSwitcher.switchLineUrl(baseUrl + "&device=Android"));
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The layout must be set before any findViewById call below returns these views.
        setContentView(R.layout.activity_ngk_level2_work_layout);
        returnButton = ((ImageView) findViewById(R.id.ImageView_return));
        loadingLayout = ((RelativeLayout) findViewById(R.id.HWRelativeLayout_phonics_first));
        webCardView = ((RelativeLayout) findViewById(R.id.webCardView2));
        // Needs webCardView assigned on the line above.
        adjustWebContainerSize();
        webView = ((WebView) findViewById(R.id.webView));
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));

        // Created once and kept, since initData decodes the loading animation with it.
        if (svgaLoader == null) {
            svgaLoader = new SVGAParser(LawApplication.getAppContext());
        }
    }

    /**
     * Fits the container to the screen's limiting side: on a 2400x1080 screen the ratio 2.22 is at
     * least 16/9, so height is 1080 and width 1080/9*16 = 1920; on 1920x1200 the ratio 1.6 is
     * lower, so width is 1920 and height 1920/16*9 = 1080.
     */
    public void adjustWebContainerSize() {
        // fit a 16:9 container inside the screen
        screenRatio = AppUtils.getScreenWidth(this) / AppUtils.getScreenHeight(this);
        containerParams = (RelativeLayout.LayoutParams) webCardView.getLayoutParams();
        if (screenRatio >= (16.0f / 9.0f)) {
            containerParams.height = (int) (AppUtils.getScreenHeight(this));
            containerParams.width = (int) (AppUtils.getScreenHeight(this) / 9.0f * 16.0f);
        } else {
            containerParams.width = (int) (AppUtils.getScreenWidth(this));
            containerParams.height = (int) (AppUtils.getScreenWidth(this) / 16.0f * 9.0f);
        }
        webCardView.setLayoutParams(containerParams);

        // One-shot listener: it removes itself on the first layout pass, then hands the
        // container's on-screen rectangle to the "endToAward" action.
        webCardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                webCardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Rect rect = new Rect();
                webCardView.getGlobalVisibleRect(rect);

                WebAction navigableAction = messageRouter.getAction("endToAward");
                if (navigableAction != null){
                    EndToAwardAction endToAwardAction = (EndToAwardAction) navigableAction;
                    endToAwardAction.setBounds(rect);
                }
            }
        });
    }

    /**
     * The activity stays open here; the value returned by the script is only logged.
     */
    private void callBackConfirm() {
        webView.evaluateJavascript("javascript:webapi.backConfirm()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Logger.debug(NGKL2PreviewBookActivity.class.getSimpleName() + ": " + value);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without a page request the back key simply finishes the activity.
        if (backRequired) {
            callBackConfirm();
        } else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Tears down web state: cookies, WebView databases, cache, form data and web storage are
        // cleared, then the clients are detached and JavaScript disabled before destroy, so later
        // callbacks do not reach this activity's views.
        super.onDestroy();
        CookieSyncManager.createInstance(this);
        android.webkit.CookieManager.getInstance().removeAllCookie();
        android.webkit.CookieSyncManager.getInstance().sync();
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        deleteDatabase("WebView.db");
        deleteDatabase("WebViewCache.db");
        webView.clearCache(true);
        webView.clearFormData();
        getCacheDir().delete();
        WebStorage.getInstance().deleteAllData(); //清除所有存储
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        webView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies hidden system bars each time the activity resumes.
        mImmersionBar.hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    /**
     * Registered as "JsToAndroid"; methods marked with JavascriptInterface are invoked on a
     * WebView background thread, which is why handleH5Message posts its UI work with
     * runOnUiThread.
     */
    final class JsToAndroidBridge {
        @JavascriptInterface
        public String prompt(String message) {
            return handleH5Message(message);
        }
    }

    /**
     * Returns the synchronous answer to the page: a JSON string for getClientDataSync and "" for
     * every other tag or when parsing fails, since all exceptions are caught and logged.
     */
    public String handleH5Message(final String msg) {
        Logger.info("NGKL2PreviewBookActivity: ", "H5toNative : JsCallNativeToString:" + msg);
        Logger.debug(NGKL2PreviewBookActivity.class.getSimpleName() + ": " + msg);
        String result = "";
        try {
            final JSONObject jsonObject = new JSONObject(msg);
            String msgTag = jsonObject.getString("msgTag");
            // Every message, including tags handled below, is also queued for the dispatcher, so
            // both may react to the same msgTag.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageRouter.dispatch(NGKL2PreviewBookActivity.this, jsonObject);
                }
            });
            // The page lists wanted field names in "data"; for ["classSchId"] the reply is filled
            // by UserJsonBuilder and then classSchId is put last, so the activity's value is what
            // the page gets. An empty list yields "{}".
            if (msgTag.equals("getClientDataSync")) {
                JSONObject jsonObject1 = new JSONObject();
                JSONArray jsonArray = (JSONArray) jsonObject.getJSONArray("data");
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-string entry throws ClassCastException, caught by the outer catch, so
                    // the page receives "".
                    list.add((String) jsonArray.get(i));
                }
                if (list.size() > 0) {
                    UserJsonBuilder.fillFields(jsonObject1, list);
                    if (list.contains("classSchId")) {
                        jsonObject1.put("classSchId", classSchId);
                    }
                }
                result = jsonObject1.toString();
                Logger.info("NGKL2PreviewBookActivity: ", "H5toNative : getClientDataSync 用于 H5向客户端发起数据请求:" + result);
            } else if (msgTag.equals("alertView")) {
                // Dialog fields are read here on the bridge thread, while the dialog itself is
                // built on the UI thread.
                AlertViewBean alertViewBean = JsonUtils.fromJson(jsonObject.toString(), AlertViewBean.class);
                final String title = alertViewBean.title; // 标题
                final String cancel = alertViewBean.cancel; // 取消按钮
                final String content = alertViewBean.content; // 内容
                final String confirm = alertViewBean.confirm; // 确认按钮
                final String alertId = alertViewBean.id; // 弹框id
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // Only one alert is kept; a new request replaces the one showing.
                if (!isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new ConfirmDialog(NGKL2PreviewBookActivity.this, content, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        alertDialog.dismiss();
                        try {
                            // Only ids containing "H5_" get a reply; a null id throws into the
                            // empty catch, so no reply is sent.
                            if (alertId.contains("H5_")) {
                                JSONObject alertViewBackJsonObject = new JSONObject();
                                alertViewBackJsonObject.put("msgTag", "alertViewBack");
                                alertViewBackJsonObject.put("id", alertId);
                                alertViewBackJsonObject.put("select", "confirm");
                                // The reply looks like
                                // {"msgTag":"alertViewBack","id":"H5_1","select":"confirm"} and
                                // reaches the page via handler message 0.
                                String result = alertViewBackJsonObject.toString();
                                Message uiMessage = new Message();
                                uiMessage.what = 0;
                                uiMessage.obj = result;
                                messageHandler.sendMessage(uiMessage);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCancel() {
                        alertDialog.dismiss();
                        try {
                            if (alertId.contains("H5_")) {
                                JSONObject alertViewBackJsonObject = new JSONObject();
                                alertViewBackJsonObject.put("msgTag", "alertViewBack");
                                alertViewBackJsonObject.put("id", alertId);
                                alertViewBackJsonObject.put("select", "cancel");
                                String result = alertViewBackJsonObject.toString();
                                Message uiMessage = new Message();
                                uiMessage.what = 0;
                                uiMessage.obj = result;
                                messageHandler.sendMessage(uiMessage);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                // An empty cancel text gives a single confirm button.
                if (TextUtils.isEmpty(cancel)) {
                    alertDialog.setSingleButtonText(confirm);
                } else {
                    alertDialog.setButtonTexts(confirm, cancel);
                }
                if (!isFinishing() && alertDialog != null && !alertDialog.isShowing()) {
                    alertDialog.show();
                }
                    }
                });
            } else if (msgTag.equals("consoleLog")) {
                // A missing "msg" or "time" key throws and is caught by the outer catch.
                Logger.info("NGKL2PreviewBookActivity: ", "NativetoH5 :  consoleLog:" + "msg:"
                        + jsonObject.getString("msg") + "time:" + jsonObject.getString("time"));
            } else if (msgTag.equals("evaluate")) {
                // The message contents are not read; an empty value is logged.
                String evaluate = "";
                Logger.info("NGKL2PreviewBookActivity: ", "NativetoH5 : evaluate:msg:" + evaluate);
            } else if (msgTag.equals("homeworkPlayback")) {
                // no native handling needed
            } else if (msgTag.equals("closeH5Page")) {
                // Reason homeworkBreak, homeworkQuitComfirm or any other value finishes the
                // activity, homeworkError shows a dialog, and a missing reason key throws into the
                // outer catch so nothing happens.
                if ("homeworkBreak".equals(jsonObject.getString("reason"))) {
                    finish();
                } else if ("homeworkError".equals(jsonObject.getString("reason"))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    if (homeworkErrorDialog != null && homeworkErrorDialog.isShowing()) {
                        homeworkErrorDialog.dismiss();
                    }
                    homeworkErrorDialog = new ConfirmDialog(NGKL2PreviewBookActivity.this, "绘本加载失败", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            homeworkErrorDialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            homeworkErrorDialog.dismiss();
                        }
                    });
                    // The single "离开" button finishes the activity on confirm.
                    homeworkErrorDialog.setSingleButtonText("离开");
                    if (!isFinishing() && !homeworkErrorDialog.isShowing()) {
                        homeworkErrorDialog.show();
                    }
                        }
                    });
                } else if ("homeworkQuitComfirm".equals(jsonObject.getString("reason"))) {
                    finish();
                } else {
                    finish();
                }
            } else if (msgTag.equals("homeworkDone")) {
                // no native handling needed
            } else if (msgTag.equals("restartHomework")) {
                // Restarts from baseUrl, not currentUrl, so the page opens as on first load.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AppSettings.getInstance().isDebug()) {
                            webView.loadUrl(LineUrlSwitcher.switchLineUrl(baseUrl + "&device=Android&debug=true"));
                        } else {
                            webView.loadUrl(LineUrlSwitcher.switchLineUrl(baseUrl + "&device=Android"));
                        }
                    }
                });
            } else if (msgTag.equals("eventTracking")) {
                // Only debug builds show the tracking details, as a toast.
                if (AppSettings.getInstance().isDebug()) {
                    ToastUtils.showDefaultToastSafely(this, "title:" + jsonObject.get("eventType")
                            + "\nstu_id:" + AppSettings.getInstance().getStuId() +
                            "\nclass_sch_id:" + classSchId + "\ntype:0\n");
                }
            } else if (msgTag.equals("loadingView")) {
                // Any reason other than "show" hides the wait dialog.
                if ("show".equals(jsonObject.getString("reason"))) {
                    showWaitDialog(1, false); // 显示loading
                } else {
                    hideWaitDialog(); // 隐藏loading
                }
            } else if ("backRequired".equals(msgTag)){
                try {
                    // org.json accepts a boolean or the strings "true"/"false" here; on failure
                    // the previous value stays.
                    backRequired = jsonObject.getBoolean("backRequired");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the main thread from WeakMessageHandler; a null reply is ignored.
     */
    public void sendAlertViewBack(final String back) {
        if (back == null) {
            return;
        }
        // The reply is passed as a string literal, so {"id":"H5_1"} arrives as "{\"id\":\"H5_1\"}"
        // and the page must parse it itself.
        final String backLiteral = toJsStringLiteral(back);
        // Above API 18 evaluateJavascript is used; older versions fall back to loading a
        // javascript: URL.
        if (Build.VERSION.SDK_INT > 18) {
            webView.evaluateJavascript("javascript:webapi.alertViewBack(" + backLiteral + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Logger.debug(NGKL2PreviewBookActivity.class.getSimpleName() + ": " + value);
                }
            });
        } else {
            webView.loadUrl("javascript:webapi.alertViewBack(" + backLiteral + ")");
        }

    }

    /**
     * JSONObject.quote escapes quotes, backslashes and control characters; U+2028 and U+2029 are
     * also replaced with escape sequences because they can end a line inside JavaScript source.
     */
    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    public void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                Logger.debug(NGKL2PreviewBookActivity.class.getSimpleName() + ": " + s);
                loadingLayout.setVisibility(View.GONE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingSvgaView.stopAnimation();
                    }
                });
                super.onPageFinished(webView, s);
                try {
                    if (Build.VERSION.SDK_INT >= 23) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("url", s);
                        jsonObject.put("errorCode", 0);
                        LogReporter.reportWithType(classSchId, jsonObject, 6);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                Logger.debug(NGKL2PreviewBookActivity.class.getSimpleName() + ": " + s);
                super.onPageStarted(webView, s, bitmap);
                currentUrl = s;
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                Logger.debug(NGKL2PreviewBookActivity.class.getSimpleName() + ": " + webResourceError.toString());
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                try {
                    if (Build.VERSION.SDK_INT >= 23) {
                        // Only main-frame failures hide the loading view, show the reload dialog
                        // and report the error; subresource failures are just logged.
                        if (webResourceRequest.isForMainFrame()) {
                            loadingLayout.setVisibility(View.GONE);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingSvgaView.stopAnimation();
                                }
                            });
                            // Posted to the handler so the dialog is built on a later message-loop
                            // turn, outside this callback.
                            messageHandler.post(loadFailRunnable);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("url", webResourceRequest.getUrl());
                            jsonObject.put("errorCode", webResourceError.getErrorCode());
                            LogReporter.reportWithType(classSchId, jsonObject, 6);
                        }
                        // 加载资源失败后，Android M 才有该方法
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                Logger.debug(NGKL2PreviewBookActivity.class.getSimpleName() + ": " + webResourceRequest.toString());
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        // Lets the book play audio and video without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Pages are always fetched from the network, matching the cache clearing in onDestroy.
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allows mixed http and https content in compatibility mode from Lollipop on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // The bar is hidden at 100 and shown with the current value below that.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The page reaches handleH5Message by calling JsToAndroid.prompt with a JSON string.
        webView.addJavascriptInterface(new JsToAndroidBridge(), "JsToAndroid");
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends client markers and the app version, e.g. on a tablet "<default agent>
        // ACAndroidClient/ ACAndroidTabClient/<version>".
        userAgent += DeviceUtils.isTablet() ? " ACAndroidClient/" + " ACAndroidTabClient/" : " ACAndroidClient/";
        userAgent += AppBuildInfo.getVersionName();
        webView.getSettings().setUserAgentString(userAgent);
    }

    /**
     * Delivers messages to the activity only while it is still reachable through the weak
     * reference.
     */
    private static class WeakMessageHandler extends Handler {
        private final WeakReference<NGKL2PreviewBookActivity> mActivityRef;

        public WeakMessageHandler(NGKL2PreviewBookActivity activity) {
            mActivityRef = new WeakReference<NGKL2PreviewBookActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NGKL2PreviewBookActivity activity = mActivityRef.get();
            // Messages arriving after the activity has been collected are dropped.
            if (activity == null) {
                return;
            }

            // Only message 0, an alert reply string, is handled; other codes are ignored.
            switch (msg.what) {
                case 0:
                    activity.sendAlertViewBack((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
