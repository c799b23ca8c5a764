/*
 * Hosts a web page in a WebView and serves as the native end of a JSON message bridge: page
 * scripts call JsToAndroid.prompt with a JSON string, and handleEvaluateResult branches on its
 * msgTag to native actions such as login reset, dialogs, WeChat sharing and auth, analytics
 * events, image saving and evaluation. Replies go back either as the string prompt returns or
 * later by evaluating webapi.* functions in the page. File uploads start in onShowFileChooser,
 * which calls CheckStorage; the NeedStorage override then calls CheckCamera, the NeedCamera
 * override opens an image chooser, and onActivityResult crops the image and answers the stored
 * callback. Several fields are shared across these paths: imageUrl (set by h5Share, read by the
 * share panel and save paths), evaluateSave (chooses between the upload and save branches of
 * NeedStorage) and backConfirm (hands the back key to the page). initData uses views that initUI
 * looks up, so it depends on initUI having run first.
 */
package com.calmevex.stu.ui.h5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calmevex.stu.R;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.AlertViewBean;
import com.calmevex.stu.bean.H5MessageBean;
import com.calmevex.stu.bean.H5ShareBean;
import com.calmevex.stu.ui.base.BaseEvaluateActivity;
import com.calmevex.stu.ui.lesson.nasa.NASACourseActivity;
import com.calmevex.stu.ui.login.NewLoginActivity;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.calmevex.stu.util.JsonUtils;
import com.calmevex.stu.util.CommonUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.UserJsonBuilder;
import com.calmevex.stu.util.WeChatHelper;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.LineUrlSwitcher;
import com.calmevex.stu.util.NotificationPermissionHelper;
import com.calmevex.stu.util.AppBuildInfo;
import com.calmevex.stu.util.PhotoPickUtils;
import com.calmevex.stu.util.StorageUtil;
import com.calmevex.stu.util.BitmapUtils;
import com.calmevex.stu.widget.CommonTitleBar;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.CustomDialog;
import app.web.action.WebActionDispatcher;
import app.core.common.log.Logger;
import app.core.kit.error.ThrowableFormat;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseEvaluateActivity {
    private WebView webView;
    /**
     * Callback WebView passed to onShowFileChooser. It must be answered once, by onActivityResult
     * or cancelPendingFileChooser, and it is set to null after answering so a later result cannot
     * deliver to it a second time.
     */
    private ValueCallback<Uri[]> fileCallbackArray;
    private ValueCallback<Uri> fileCallback;
    /**
     * Where the camera writes its photo. It is reused as the crop source when the camera result
     * (request 161) comes back.
     */
    private Uri cameraUri;
    /**
     * Crop output target, set in the 160 and 161 branches before cropping. The 162 branch hands
     * this Uri to the page.
     */
    private Uri cropUri;
    /**
     * Created once per activity in initData with a random name, so repeated camera captures on
     * this screen reuse the same file.
     */
    private File photoFile;
    private File cropFile;
    /**
     * Start address from the intent. onBackPressed also checks it: if the current page URL
     * contains it, back closes the activity instead of navigating history.
     */
    private String url;
    private CommonTitleBar titleBar;
    private View no_network_layout;
    private TextView tvGoTo;
    /**
     * When true, a successful WeChat share seen in onResume is followed by a prompt to enable
     * notifications.
     */
    private boolean invited = false;
    /**
     * Fixed title from the intent. While it is non-empty, titles reported by the page are ignored.
     */
    private String titleStr = "";
    /**
     * Pages whose URL contains successUrl or failUrl are closed by back. failUrl is also loaded
     * when a WeChat pay link cannot be opened.
     */
    private String successUrl = "https://h5.example/h5/success";
    private String failUrl = "https://h5.example/h5/success?channel=others&type=weixinfail&stuid=";

    /**
     * True only between evaluateSave() and the next onShowFileChooser. It decides whether a
     * storage grant saves imageUrl to disk or moves on to the camera check.
     */
    private boolean evaluateSave = false;
    private IWXAPI api;
    /**
     * Last image address sent by an h5Share message. The share panel buttons and the save branch
     * of NeedStorage read it later.
     */
    private String imageUrl;
    private ConfirmDialog alertDialog;


    private LinearLayout llShare;
    private LinearLayout share_wxpyq;
    private LinearLayout share_wxpy;
    private LinearLayout ll_save;
    private TextView tvCancel;
    /**
     * Share type from the last "c2_app_H5Share" tracking event. onResume reuses it when it reports
     * a completed share.
     */
    private String shareType = "";

    /**
     * Set by the page's backRequired message. While true, back presses go only to
     * webapi.backConfirm() and never close or navigate.
     */
    private boolean backConfirm = false;


    /**
     * Receives every parsed bridge message on the UI thread, in addition to the branch chain in
     * handleEvaluateResult.
     */
    private WebActionDispatcher jsDispatcher = new WebActionDispatcher.Companion.Builder().build();

    @Override
    protected void initUI() {
        super.initUI();
        Logger.debug("WebActivity initUI");
        setContentView(R.layout.web_layout);
        webView = findViewById(R.id.webView);
        titleBar = findViewById(R.id.titleBar);
        no_network_layout = findViewById(R.id.no_network);
        llShare = findViewById(R.id.ll_share);
        share_wxpyq = findViewById(R.id.ll_share_wxpyq);
        share_wxpy = findViewById(R.id.ll_share_wxpy);
        ll_save = findViewById(R.id.ll_save);
        tvCancel = findViewById(R.id.tv_cancel);
        tvGoTo = no_network_layout.findViewById(R.id.tvGoToWifiSetting);
        // Apart from logging, this client sets the title from the loaded page and sends payment
        // URL schemes to external apps.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.debug("WebActivity onLoadResource " + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.debug("WebActivity " + url);
                super.onPageFinished(view, url);
                // A page title is used only when no fixed title was given, and titles starting
                // with "http" are skipped so a bare address is never shown as the title.
                if (TextUtils.isEmpty(titleStr) && titleBar != null && null != view && null != view.getTitle() && !view.getTitle().startsWith("http")) {
                    titleBar.setTitleText(view.getTitle());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.debug("WebActivity " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.debug("WebActivity " + error.toString());
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("WebActivity " + url);
                // Returning true stops the WebView from trying to load a scheme it cannot handle.
                // If no app can take the intent, the exception is logged and the URL falls through
                // to default handling.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("weixin://wap/pay?")) {//微信支付
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        // Falls back to the failure page after the line switch, then still reaches
                        // the default handling below.
                        loadPageUrl(LineUrlSwitcher.switchLineUrl(failUrl));
                    }
                }

                // The default returns false, so the WebView loads ordinary http(s) URLs itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Every load goes to the network, so pages are never served stale from cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 21) {
            // Lets an https page load some http resources instead of blocking all mixed content.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (TextUtils.isEmpty(titleStr) && titleBar != null && null != title && !title.startsWith("http")) {
                    titleBar.setTitleText(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Clears any pending save request so the coming storage grant takes the upload
                // path and not the save path.
                evaluateSave = false;
                fileCallbackArray = filePathCallback;
                CheckStorage();
                // Returning true commits the activity to answering filePathCallback later, through
                // the crop result or through cancelPendingFileChooser.
                return true;
            }
        });
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        JsBridge jsBridge = new JsBridge();
        // Page scripts reach the bridge as window.JsToAndroid.prompt(json).
        webView.addJavascriptInterface(jsBridge, "JsToAndroid");
        String ua = webView.getSettings().getUserAgentString();
        // Adds an app marker to the user agent so the page can recognise this client. For example,
        // with version name 1.2 a phone gets "<ua> ACAndroidClient/1.2" and a tablet gets "<ua>
        // ACAndroidClient/ ACAndroidTabClient/1.2".
        String tabToken = DeviceUtils.isTablet() ? " ACAndroidClient/ ACAndroidTabClient/" : " ACAndroidClient/";
        webView.getSettings().setUserAgentString(ua + tabToken + AppBuildInfo.getVersionName());
    }

    final class JsBridge {

        @JavascriptInterface
        public String prompt(String action) {
            return handleEvaluateResult(action);
        }
    }


    /**
     * Created while the activity is constructed on the main thread, so its messages run on the
     * main looper. The weak reference keeps a queued message from holding on to a finished
     * activity.
     */
    private ActivityHandler activityHandler = new ActivityHandler(this);

    @Override
    public WebView getWebView() {
        return webView;
    }

    private static class ActivityHandler extends Handler {
        private final WeakReference<WebActivity> activityReference;

        public ActivityHandler(WebActivity activity) {
            this.activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WebActivity activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // Message 0 carries the JSON answer to an alertView dialog back into the page.
            if (msg.what == 0) {
                activity.callAlertViewBack((String) msg.obj);
            }
        }

    }

    /**
     * Ignores the call when the WebView is null, and logs any exception instead of letting it
     * propagate.
     */
    private void loadPageUrl(String pageUrl) {
        try {
            Logger.log("WebActivity ", "H5---> 加载URL " + pageUrl + " <---");
            if (webView != null) {
                webView.loadUrl(pageUrl);
            }
        } catch (Exception e) {
            Logger.log("WebActivity ", "H5---> 加载URL 出错 <---\n" + ThrowableFormat.format(e));
        }
    }


    @Override
    protected void initData() {
        super.initData();
        // The random name keeps this capture file apart from those of other instances of the
        // screen.
        photoFile = new File(StorageUtil.getStorageRoot(LawApplication.getAppContext()) + "/H5photo" + CommonUtils.generateUuid() + ".jpg");

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        url = getIntent().getStringExtra("url");
        titleStr = getIntent().getStringExtra("titleStr");
        invited = getIntent().getBooleanExtra("isInvite", false);
        if (!TextUtils.isEmpty(titleStr)) {
            titleBar.setTitleText(titleStr);
        }
        share_wxpy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImageAsync(SendMessageToWX.Req.WXSceneSession, imageUrl);
            }
        });
        share_wxpyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImageAsync(SendMessageToWX.Req.WXSceneTimeline, imageUrl);
            }
        });

        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluateSave();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llShare.setVisibility(View.GONE);
            }
        });
        // The address goes through the line switcher before loading, the same as the retry path
        // below.
        loadPageUrl(LineUrlSwitcher.switchLineUrl(url));
        titleBar.setOnTitleBarListener(view -> onBackPressed());

        // A getNetType value of -1 is treated as no network: the overlay is shown and its empty
        // click listener absorbs taps so they do not reach the page underneath.
        if (getNetType() == -1) {
            no_network_layout.setVisibility(View.VISIBLE);
            no_network_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            TextView textView = no_network_layout.findViewById(R.id.TextView_r);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry only hides the overlay and reloads once a network is present
                    // again; otherwise the tap does nothing.
                    if (getNetType() == -1) {
                        return;
                    }
                    no_network_layout.setVisibility(View.GONE);
                    loadPageUrl(LineUrlSwitcher.switchLineUrl(url));

                }
            });
        }
        tvGoTo.setOnClickListener(v -> {
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        });
    }

    @Override
    public boolean isWorkMode() {
        return false;
    }

    /**
     * Parses the page's JSON and needs a "msgTag" key. Without it, or on any other exception, the
     * outer catch logs the error and "" is returned. Every parsed message is also sent to
     * jsDispatcher on the UI thread. Only getClientDataSync and errorOccuredInH5 return a
     * non-empty string; every other tag returns "" and acts through side effects.
     */
    public String handleEvaluateResult(String result) {
        String retStr = "";
        Logger.debug("WebActivity " + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            String msgTag = jsonObject.getString("msgTag");
            runOnUiThread(() -> jsDispatcher.dispatch(this, jsonObject));
            // Synchronous data request. For example, data ["channel"] makes fillFields handle the
            // requested names and then adds the app channel id under "channel". An empty data
            // array yields "{}".
            if (msgTag.equals("getClientDataSync")) {
                try {
                    JSONObject jsonObjectClient = new JSONObject();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-string entry throws ClassCastException. The inner catch only
                        // handles JSONException, so the outer catch takes it and the page receives
                        // "".
                        list.add((String) jsonArray.get(i));
                    }
                    if (list.size() > 0) {
                        UserJsonBuilder.fillFields(jsonObjectClient, list);
                        //返回渠道号
                        if (list.contains("channel")) {
                            jsonObjectClient.put("channel", AppUtils.getChannelId(this));
                        }
                    }
                    retStr = jsonObjectClient.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msgTag.equals("errorOccuredInH5")) {
                retStr = new JSONObject().toString();
                // Error code 102 starts the expired-login flow. The shared isLoginExpiredShown
                // flag stops repeated errors from opening several login screens.
                if (jsonObject.getInt("errorCode") == 102 && !LawApplication.isLoginExpiredShown) {
                    LawApplication.isLoginExpiredShown = true;
                    LawApplication.resetUserData();
                    Intent intent = new Intent(getContext(), NewLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("msg", "登录信息已过期，请重新登录");
                    startActivity(intent);
                }
            } else if (msgTag.equals("alertView")) {
                // Fields are read on the bridge thread; the dialog itself is built and shown on
                // the UI thread. Any dialog already showing is dismissed first, so only one alert
                // is open at a time.
                AlertViewBean alertViewBean = JsonUtils.fromJson(jsonObject.toString(), AlertViewBean.class);
                final String title = alertViewBean.title;
                String cancel = alertViewBean.cancel;
                String content = alertViewBean.content;
                String confirm = alertViewBean.confirm;
                final String alertId = alertViewBean.id;
                runOnUiThread(() -> {
                if (!isFinishing() && alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = new ConfirmDialog(this, content, new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        alertDialog.dismiss();
                        try {
                            // Only ids containing "H5_" get an answer. The answer goes through
                            // activityHandler, so the JavaScript call runs on the main looper
                            // after the dialog has been dismissed.
                            if (alertId.contains("H5_")) {
                                JSONObject backJson = new JSONObject();
                                backJson.put("msgTag", "alertViewBack");
                                backJson.put("id", alertId);
                                backJson.put("select", "confirm");
                                String ret = backJson.toString();
                                Message m = new Message();
                                m.what = 0;
                                m.obj = ret;
                                activityHandler.sendMessage(m);
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onCancel() {
                        alertDialog.dismiss();
                        try {
                            if (alertId.contains("H5_")) {
                                JSONObject backJson = new JSONObject();
                                backJson.put("msgTag", "alertViewBack");
                                backJson.put("id", alertId);
                                backJson.put("select", "cancel");
                                String ret = backJson.toString();
                                Message m = new Message();
                                m.what = 0;
                                m.obj = ret;
                                activityHandler.sendMessage(m);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
                // An empty cancel text gives a one-button dialog showing only confirm.
                if (TextUtils.isEmpty(cancel)) {
                    alertDialog.setSingleButtonText(confirm);
                } else {
                    alertDialog.setButtonTexts(confirm, cancel);
                }
                if (!isFinishing() && alertDialog != null && !alertDialog.isShowing()) {
                    alertDialog.show();
                }
                });
            } else if (msgTag.equals("closeH5Page")) {
                // Only the reason "closeSafe" closes the page; any other reason is ignored.
                if ("closeSafe".equals(jsonObject.getString("reason"))) {
                    finish();
                }
            } else if (msgTag.equals("h5Message")) {
                // "data" holds a JSON string nested inside the message, so it is parsed a second
                // time into H5MessageBean.
                String data = jsonObject.getString("data");
                H5MessageBean msgBean = new Gson().fromJson(data, H5MessageBean.class);
                if (!TextUtils.isEmpty(msgBean.htmlTitle)) {
                    runOnUiThread(() -> titleBar.setTitleText(msgBean.htmlTitle));
                }
            } else if (msgTag.equals("h5Share")) {
                // isShareByUrl selects a link share; otherwise an image share from imageUrl. Type
                // 0 sends to a chat, type 1 to the timeline, and type 2 (image only) opens the
                // share panel so the user picks. Other types do nothing.
                H5ShareBean shareBean = JsonUtils.fromJson(jsonObject.toString(), H5ShareBean.class);
                if (shareBean.isShareByUrl) {
                    if (shareBean.type == 0) {
                        shareWebpageAsync(SendMessageToWX.Req.WXSceneSession, shareBean.shareUrl, shareBean.imgUrl, shareBean.title, shareBean.desc);
                    } else if (shareBean.type == 1) {
                        shareWebpageAsync(SendMessageToWX.Req.WXSceneTimeline, shareBean.shareUrl, shareBean.imgUrl, shareBean.title, shareBean.desc);
                    }
                } else {
                    imageUrl = shareBean.imageUrl;
                    if (shareBean.type == 0) {
                        shareImageAsync(SendMessageToWX.Req.WXSceneSession, imageUrl);
                    } else if (shareBean.type == 1) {
                        shareImageAsync(SendMessageToWX.Req.WXSceneTimeline, imageUrl);
                    } else if (shareBean.type == 2) {
                        // post moves the visibility change onto the UI thread, because this method
                        // runs on the bridge thread.
                        llShare.post(new Runnable() {
                            @Override
                            public void run() {
                                llShare.setVisibility(View.VISIBLE);

                            }
                        });
                    }
                }
            } else if (msgTag.equals("expDetail")) {
                Intent intent = new Intent(this, NASACourseActivity.class);
                intent.putExtra("courseId", AppSettings.getInstance().getNasaCourseId());
                startActivity(intent);
                finish();
            } else if (msgTag.equals("eventTracking")) {
                // Two event types carry extra fields and are reported here with them. Any other
                // event type is reported by reportEvent with the student id only.
                if ("c2_app_H5Share".equals(jsonObject.getString("eventType"))) {
                    try {
                        shareType = jsonObject.getString("type");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("stu_id", "" + AppSettings.getInstance().getStuId());
                    map.put("type", "" + shareType);
                    MobclickAgent.onEvent(this, "c2_app_H5Share", map);
                    if (AppSettings.getInstance().isDebug()) {
                        ToastUtils.showDefaultToastSafely(this, "title:" + jsonObject.getString("eventType") + "\n" + "stu_id:" + AppSettings.getInstance().getStuId() + "\n" + "type:" + shareType + "\n");
                    }
                } else if ("c2_app_My_Help_Question".equals(jsonObject.getString("eventType")) || "c2_app_My_Help_Question_Consult".equals(jsonObject.getString("eventType"))) {
                    String questionType = "";
                    try {
                        questionType = jsonObject.getString("questionId");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("stuId", "" + AppSettings.getInstance().getStuId());
                    map.put("questionId", "" + questionType);
                    MobclickAgent.onEvent(this, jsonObject.getString("eventType"), map);
                } else {
                    reportEvent(jsonObject.getString("eventType"));
                }
            } else if (msgTag.equals("openWX")) {
                openWX();
            } else if (msgTag.equals("nativePageTo")) {
                // Only "discover" on a phone opens the main screen. CLEAR_TOP brings back an
                // existing instance instead of stacking a new one.
                if ("discover".equals(jsonObject.getString("pageName")) && DeviceUtils.isPhone()) {
                    Intent it = new Intent(this, MainPhoneActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    it.putExtra("CurrentItemType", 0);
                    startActivity(it);
                }
            } else if (msgTag.equals("wechatAuth")) {
                requestWeChatAuth();
            } else if ("WXMessage".equals(msgTag)) {
                // A missing subMsgId leaves -1, which is still passed to setWxAppStatus before the
                // subscribe request.
                int subMsgId = -1;
                try {
                    subMsgId = jsonObject.getInt("subMsgId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WeChatHelper.Companion.setWxAppStatus(subMsgId);
                WeChatHelper.Companion.requestSubscribe(this, AppSettings.getInstance().getWechatTemplateId());
            } else if ("backRequired".equals(msgTag)) {
                try {
                    // If the key is missing or not a boolean, backConfirm keeps its earlier value.
                    backConfirm = jsonObject.getBoolean("backRequired");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("saveImage".equals(msgTag)) {
                final String imgUrl = jsonObject.getString("imgUrl");
                // The image is saved only after storage permission is granted; a denial shows a
                // toast instead.
                requestStoragePermission(() -> saveImageToAlbum(imgUrl), this::onStoragePermissionDenied);
            } else if ("evaluate".equals(msgTag)) {
                startEvaluate(result);
            } else if ("evaluateStop".equals(msgTag)) {
                scheduleStop(0);
            } else if ("toClientLogin".equals(msgTag) && !LawApplication.isLoginExpiredShown) {
                LawApplication.isLoginExpiredShown = true;
                LawApplication.resetUserData();
                Intent intent = new Intent(getContext(), NewLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;
    }

    /**
     * The access token goes in the auth state. The result is picked up in onResume through
     * WXEntryActivity.WXAuthSuccess, which leads to getWXToken.
     */
    private void requestWeChatAuth() {
        IWXAPI authApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
        authApi.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = AppSettings.getInstance().getAccessToken();
        authApi.sendReq(req);
    }

    /**
     * The JSON answer is placed inside single quotes in the JavaScript call. Above API 18 it uses
     * evaluateJavascript, which can return a value; otherwise loadUrl with a javascript: URL.
     */
    public void callAlertViewBack(String result) {
        if (null != result) {
            if (Build.VERSION.SDK_INT > 18) {
                webView.evaluateJavascript("javascript:webapi.alertViewBack('" + result + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Logger.debug("WebActivity " + s);
                    }
                });
            } else {
                webView.loadUrl("javascript:webapi.alertViewBack('" + result + "')");
            }
        }
    }

    /**
     * Does nothing for an empty or null union id, so the page is only called with a real value.
     */
    public void callWeChatUnionId(String unionId) {
        if (!TextUtils.isEmpty(unionId)) {
            if (Build.VERSION.SDK_INT > 18) {
                webView.evaluateJavascript("javascript:webapi.wechatUnionId('" + unionId + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Logger.debug("WebActivity " + s);
                    }
                });
            } else {
                webView.loadUrl("javascript:webapi.wechatUnionId('" + unionId + "')");
            }
        }
    }

    public void takePhotoWithCamera() {
        cameraUri = Uri.fromFile(photoFile);
        if (Build.VERSION.SDK_INT >= 24) {
            cameraUri = FileProvider.getUriForFile(this,
                    "com.calmevex.stu.fileProvider",
                    photoFile);
        }
        PhotoPickUtils.openCamera(this, cameraUri, 161);
    }

    public void pickPhotoFromGallery() {
        // Request code 160 sends the pick to the gallery branch of onActivityResult.
        PhotoPickUtils.openAlbum(this, 160);
    }

    /**
     * Touching outside does not dismiss the dialog, so the user chooses with the buttons. Cancel
     * answers the pending file callback with null so the page's file input is not left waiting.
     */
    public void showImageChooser() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);

        builder.setCanceledOnTouchOutside(false);

        builder.setContentView(R.layout.dialog_select_img);

        builder.setTheme(R.style.CommProgressDialog);

        builder.setFullWidth(true);
        //from gallery
        builder.setClickListener(R.id.TextView_gallery, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhotoFromGallery();
                imageChooserDialog.dismiss();
            }
        });

        //from camera
        builder.setClickListener(R.id.TextView_camera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhotoWithCamera();
                imageChooserDialog.dismiss();
            }
        });

        //cancel
        builder.setClickListener(R.id.TextView_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPendingFileChooser();
                imageChooserDialog.dismiss();
            }
        });
        imageChooserDialog = builder.create();
        if (!isFinishing()) {
            imageChooserDialog.show();
        }
    }

    private CustomDialog imageChooserDialog;

    /**
     * For example, type "img" at 12345 ms gives "img12345"; a null type gives just "12345".
     */
    private String createTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    /**
     * Request 163 only refreshes the page and does not touch file callbacks. Other codes form a
     * chain: a gallery pick (160) or camera shot (161) starts a crop (162), and the crop result is
     * delivered to the pending callback. Any non-OK result or unknown code cancels the callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (163 == requestCode) {
            if (null != webView) {
                webView.evaluateJavascript("javascript:webapi.refresh()", s -> {
                });
            }
        } else {
            // A new crop file is named on every non-163 result. The 162 branch does not reassign
            // cropUri, so it delivers the Uri set by the preceding 160 or 161 step.
            cropFile = new File(StorageUtil.getStorageRoot(LawApplication.getAppContext()) + "/H5crop_photo" + CommonUtils.generateUuid() + ".jpg");
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 160:
                        cropUri = Uri.fromFile(cropFile);
                        // The gallery result is resolved to a file path first. On API 24+ that
                        // path is wrapped in a content Uri for the crop app.
                        Uri imageUri = Uri.parse(PhotoPickUtils.getPath(this, data.getData()));
                        PhotoPickUtils.cropImage(this, Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this,
                                "com.calmevex.stu.fileProvider",
                                new File(imageUri.getPath())) : imageUri, cropUri, 61, 45, 610, 450, 162);
                        break;
                    case 161:
                        cropUri = Uri.fromFile(cropFile);
                        PhotoPickUtils.cropImage(this, cameraUri, cropUri, 61, 45, 610, 450, 162);
                        break;
                    case 162:
                        if (null != fileCallbackArray) {
                            if (resultCode == Activity.RESULT_OK) {
                                fileCallbackArray.onReceiveValue(new Uri[]{cropUri});
                                fileCallbackArray = null;
                            } else {
                                fileCallbackArray.onReceiveValue(new Uri[]{});
                                fileCallbackArray = null;
                            }
                        } else if (null != fileCallback) {
                            if (resultCode == Activity.RESULT_OK) {
                                fileCallback.onReceiveValue(cropUri);
                                fileCallback = null;
                            } else {
                                fileCallback.onReceiveValue(Uri.EMPTY);
                                fileCallback = null;
                            }
                        }
                        break;
                    default:
                        cancelPendingFileChooser();
                        break;
                }
            } else {
                cancelPendingFileChooser();
            }
        }
    }

    @Override
    public void NeedCamera() {
        super.NeedCamera();
        showImageChooser();
    }

    @Override
    public void onBackPressed() {
        if (backConfirm) {
            callBackConfirm();
            return;
        }
        if (llShare.getVisibility() == View.VISIBLE) {
            llShare.setVisibility(View.GONE);
            return;
        }
        if (webView.canGoBack()) {
            if (webView.getUrl().contains(url)) {
                finish();
            } else if (webView.getUrl().contains(failUrl)) {
                finish();
            } else if (webView.getUrl().contains(successUrl)) {
                finish();
            } else {
                webView.goBack();
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        deleteDatabase("WebView.db");
        deleteDatabase("WebViewCache.db");
        // 清除缓存
        webView.clearCache(true);
        // 清除自动完成填充的表单数据
        webView.clearFormData();
        getCacheDir().delete();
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

    }


    @Override
    protected void onResume() {
        super.onResume();
        mImmersionBar.titleBar(findViewById(R.id.titleBar)).statusBarDarkFont(true).navigationBarEnable(false).keyboardEnable(true).init();
        // The share flag is static in WXEntryActivity and is reset here, so the toast and the
        // analytics event fire once for each share.
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;
            //友盟统计
            HashMap<String, String> map = new HashMap<>();
            map.put("stu_id", "" + AppSettings.getInstance().getStuId());
            map.put("type", "" + shareType);
            MobclickAgent.onEvent(this, "c2_app_H5Share_OK", map);
            if (invited) {
                NotificationPermissionHelper.showNotificationDialog(WebActivity.this, "如果不开启推送，收到奖励后，我们就不能通知到你啦。");
            }

        }
        if (WXEntryActivity.WXAuthSuccess) {
            getWXToken();
        }
    }


    /**
     * Exchanges the auth code saved in LawApplication for a union id over HTTPS. OkHttp calls back
     * on its own thread, so the page call is moved to the UI thread. Network failure is ignored,
     * and a response without "unionid" throws JSONException, which is logged without calling the
     * page.
     */
    private void getWXToken() {
        String finalCodeUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WECHAT_APP_SECRET" + "&code="
                + LawApplication.weChatAuthCode + "&grant_type=authorization_code";
        final Request request = new Request.Builder()
                .url(finalCodeUrl)
                .method("GET", null)
                .build();
        Call call = new OkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String unionid = jsonObj.getString("unionid");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callWeChatUnionId(unionid);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Hands the back decision to the page's webapi.backConfirm(); the native side takes no further
     * step itself.
     */
    private void callBackConfirm() {
        if (Build.VERSION.SDK_INT > 18) {
            webView.evaluateJavascript("javascript:webapi.backConfirm()", s -> Logger.debug("WebActivity " + s));
        } else {
            webView.loadUrl("javascript:webapi.backConfirm()");
        }
    }

    /**
     * Passing null tells WebView the selection was cancelled. Setting the field to null stops a
     * second answer, which WebView does not accept.
     */
    private void cancelPendingFileChooser() {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        } else if (null != fileCallbackArray) {
            fileCallbackArray.onReceiveValue(null);
            fileCallbackArray = null;
        }
    }

    /**
     * Sends the event with the student id. Debug builds also show the values in a toast.
     */
    private void reportEvent(String title) {
        HashMap<String, String> map = new HashMap<>(1);
        map.put("stuId", "" + AppSettings.getInstance().getStuId());
        MobclickAgent.onEvent(WebActivity.this, title, map);
        if (AppSettings.getInstance().isDebug()) {
            ToastUtils.showDefaultToastSafely(this, "title:" + title + "\n" + "stuId:" + AppSettings.getInstance().getStuId() + "\n");
        }
    }

    /**
     * Starts the WeChat launcher activity directly by component. If it is not installed,
     * ActivityNotFoundException becomes a toast.
     */
    private void openWX() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(this, "没有安装微信", Toast.LENGTH_SHORT);

        }
    }


    /**
     * Checks the WeChat support level on the calling thread; a level below the fixed threshold is
     * treated as not installed. The share runs on a new thread because shareWebpage downloads the
     * thumbnail over the network, which the main thread may not do.
     */
    private void shareWebpageAsync(final int scene, final String shareUrl, final String imgUrl, final String title, final String desc) {
        if (api.getWXAppSupportAPI() < 553779201) {
            ToastUtils.showToast(this, "没有安装微信", Toast.LENGTH_SHORT);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    shareWebpage(scene, shareUrl, imgUrl, title, desc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * The thumbnail is the image at imgUrl scaled to 120x120, or the launcher icon when imgUrl is
     * empty or loading fails. Timeline shares get only a title; chat shares also get the
     * description.
     */
    public void shareWebpage(int scene, String shareUrl, String imgUrl, String title, String desc) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        Bitmap thumb = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            try (InputStream in = new URL(imgUrl).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                thumb = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
            } catch (Exception e) {
                e.printStackTrace();
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
            }
        } else {
            thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
        }
        msg.thumbData = BitmapUtils.toJpegBytes(BitmapUtils.compressToLimit(thumb), true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("webpage");
        req.message = msg;
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            //分享到微信的朋友圈还是会话 WXSceneSession 对应微信会话，WXSceneTimeline对应微信中的朋友圈
            msg.title = title;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            msg.title = title;
            msg.description = desc;
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        api.sendReq(req);
    }


    private void shareImageAsync(final int scene, final String imageUrl) {
        if (api.getWXAppSupportAPI() < 553779201) {
            ToastUtils.showToast(this, "没有安装微信", Toast.LENGTH_SHORT);
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    shareImage(scene, imageUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Downloads the full image, builds a 66x108 thumbnail and recycles the source only after the
     * thumbnail exists. A failed download shows a toast from this background thread through the
     * safe toast helper and sends nothing.
     */
    private void shareImage(int scene, String imageUrl) {
        Bitmap bitmap = null;
        try (InputStream in = new URL(imageUrl).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            ToastUtils.showDefaultToastSafely(this, "分享图片加载失败");
            e.printStackTrace();
            return;
        }
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;

        //设置缩略图
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 66, 108, true);
        bitmap.recycle();
        mediaMessage.thumbData = BitmapUtils.toJpegBytes(BitmapUtils.compressToLimit(thumb), true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("img");
        req.message = mediaMessage;

        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            //分享到微信的朋友圈还是会话 WXSceneSession 对应微信会话，WXSceneTimeline对应微信中的朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        api.sendReq(req);
    }

    /**
     * Setting the flag before CheckStorage makes the NeedStorage override take the save branch
     * instead of the camera branch.
     */
    private void evaluateSave() {
        evaluateSave = true;
        CheckStorage();
    }

    /**
     * Glide's submit().get() blocks, so it runs on the io scheduler. A null drawable ends the
     * Maybe without a value, so onComplete runs and no toast is shown. The bitmap is written with
     * a "QRCode_"+millis name, and the gallery insert and toast run on the main thread.
     */
    private void saveImageToAlbum(String rawUrl) {
        Maybe.create(new MaybeOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(MaybeEmitter<Bitmap> emitter) throws Exception {
                BitmapDrawable drawable = (BitmapDrawable) Glide.with(WebActivity.this)
                        .load(rawUrl)
                        .submit()
                        .get();
                if (drawable != null) {
                    emitter.onSuccess(drawable.getBitmap());
                }
            }
        }).subscribeOn(Schedulers.io()).map((Function<Bitmap, String>) bitmap -> {
            //文件保存名称
            String name = "QRCode_" + System.currentTimeMillis();
            return StorageUtil.saveBitmap(bitmap, StorageUtil.getStorageRoot(WebActivity.this), name);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MaybeObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String path) {
                        boolean successMedia = StorageUtil.insertImageToGallery(WebActivity.this, path);
                        if (successMedia) {
                            ToastUtils.showDefaultToastSafely(WebActivity.this, "图片已保存");
                        } else {
                            ToastUtils.showDefaultToastSafely(WebActivity.this, "图片保存失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showDefaultToastSafely(WebActivity.this, "图片保存失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    public void onStoragePermissionDenied(String[] perms, String[] permsRefused) {
        ToastUtils.showDefaultToastSafely(this, "图片保存失败，请到设置中打开权限");
    }


    /**
     * Getting Wi-Fi or mobile data back hides the no-network overlay; TypeNone leaves it
     * unchanged.
     */
    @Override
    public void TypeWifi() {
        super.TypeWifi();
        no_network_layout.setVisibility(View.GONE);
    }

    @Override
    public void TypeNone() {
        super.TypeNone();
    }

    @Override
    public void NeedStorage() {
        super.NeedStorage();
        // The same storage grant serves two flows: file upload continues to the camera check, and
        // a save request writes imageUrl to disk.
        if (!evaluateSave) {
            CheckCamera();
        } else {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // mkdir creates only the last folder, so this depends on the external storage
                    // root already existing.
                    String filePath = Environment.getExternalStorageDirectory() + "/SharedImages";
                    File file = new File(filePath);
                    if (!file.exists()) {
                        //如果目录不存在，创建
                        file.mkdir();
                    }
                    String name = "h5Share_" + CommonUtils.generateUuid() + ".png";
                    File picFile = new File(filePath, name);
                    Bitmap bitmap = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(picFile);
                        try (InputStream in = new URL(imageUrl).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            // PNG is lossless, so the quality value 50 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream);
                            ToastUtils.showDefaultToastSafely(WebActivity.this, "图片已保存");
                        } else {
                            ToastUtils.showDefaultToastSafely(WebActivity.this, "图片保存失败");
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtils.showDefaultToastSafely(WebActivity.this, "图片保存失败");
                    }
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        // The output file exists before the download is tried. When decoding
                        // failed it is deleted so an empty file is not left behind; otherwise the
                        // media scanner is told about it.
                        if (bitmap != null) {
                            scanMediaFile(picFile);
                        } else {
                            picFile.delete();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();

        }
    }

    /**
     * Broadcasts a scan request so gallery apps index the saved picture. Any failure here is
     * ignored.
     */
    private void scanMediaFile(File photoFile) {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(photoFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void TypeMobile() {
        super.TypeMobile();
        no_network_layout.setVisibility(View.GONE);
    }
}
