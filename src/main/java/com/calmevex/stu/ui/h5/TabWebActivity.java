/*
 * Shows a web page inside a WebView and acts as its native bridge. The page sends JSON messages
 * through the "JsToAndroid" interface, handleEvaluateResult routes them by msgTag to sharing,
 * dialogs, login, navigation and evaluation actions, and replies go back as evaluateJavascript
 * calls into a webapi object on the page. initUI builds the layout and configures the WebView,
 * then initData reads the intent extras, wires the share panel and loads the URL. File uploads
 * from the page and image saving both pass through the base class permission checks, with
 * storagePermissionGranted deciding which flow continues afterwards, and the picked or cropped
 * image returns through onActivityResult to the WebView's pending file callback.
 */
package com.calmevex.stu.ui.h5;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.bean.AlertViewBean;
import com.calmevex.stu.bean.H5MessageBean;
import com.calmevex.stu.bean.H5ShareBean;
import com.calmevex.stu.bean.H5ShareNewBean;
import com.calmevex.stu.ui.base.BaseEvaluateActivity;
import com.calmevex.stu.ui.lesson.nasa.NASACourseActivity;
import com.calmevex.stu.ui.login.NewLoginActivity;
import com.calmevex.stu.util.BitmapUtils;
import com.calmevex.stu.util.AppBuildInfo;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.CommonUtils;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.JsonUtils;
import com.calmevex.stu.util.LineUrlSwitcher;
import com.calmevex.stu.util.NotificationPermissionHelper;
import com.calmevex.stu.util.PhotoPickUtils;
import com.calmevex.stu.util.StorageUtil;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.util.UserJsonBuilder;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.core.common.log.Logger;
import app.core.kit.error.ThrowableFormat;
import app.config.AppSettings;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.CustomDialog;
import app.web.action.WebActionDispatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabWebActivity extends BaseEvaluateActivity {

    private WebView webView;
    private TextView titleView;
    private ImageView backButton;

    private View noNetworkView;

    /**
     * Start URL from the "url" extra. After initData it is never null: it is an empty string when
     * the extra is missing, and it may carry a debug suffix. onBackPressed checks the current URL
     * against it to decide whether to close the screen.
     */
    private String pageUrl;         // 要加载的URL
    private String imageUrl;
    private String titleStr;
    private boolean isInvite = false;
    /**
     * On these pages, and on the start page, a back press closes the activity instead of stepping
     * back in history. wxFailUrl is also loaded when a weixin payment URL cannot be opened by any
     * installed app.
     */
    private String successUrl = "https://client.lessons.example/h5/success";
    private String wxFailUrl = "https://client.lessons.example/h5/success?channel=others&type=weixinfail&stuid=";

    private ImageView topImage;
    private LinearLayout shareLayout;
    private LinearLayout shareTimelineLayout; //朋友圈
    private LinearLayout shareFriendLayout; //朋友
    private LinearLayout saveImageLayout; //保存图片
    private TextView cancelButton;
    /**
     * Created and registered in initData, and read by every share path, so sharing depends on
     * initData having run.
     */
    private IWXAPI wxApi;
    /**
     * Set by h5Share and h5ShareNew messages when sharing by image. The share panel buttons and
     * the save thread read it later, so they act on whichever image the page announced last.
     */
    private String shareImageUrl;

    private ConfirmDialog alertDialog;
    private Uri cropPhotoUri;
    private Uri cameraPhotoUri;
    private File cameraPhotoFile;
    private File cropPhotoFile;
    private CustomDialog photoDialog;
    /**
     * At most one of these callbacks is answered per chooser request. Each is nulled right after
     * it receives a value, so a later result cannot reach it a second time.
     */
    private ValueCallback<Uri> singleFileCallback;
    private ValueCallback<Uri[]> multiFileCallback;
    /**
     * Selects what happens once NeedStorage confirms storage access. startSaveImage sets it true,
     * which downloads and saves shareImageUrl. onShowFileChooser sets it false, which continues to
     * the camera check and then the photo picker dialog.
     */
    private boolean storagePermissionGranted = false;

    /**
     * When the page sets this through a "backRequired" message, each back press is handed to the
     * page via notifyBackConfirm. The screen never closes or navigates natively until the page
     * clears the flag.
     */
    private boolean backRequired = false;
    /**
     * Receives every bridge message on the UI thread before the msgTag branches in
     * handleEvaluateResult run.
     */
    private WebActionDispatcher messageDispatcher =
            new WebActionDispatcher.Companion.Builder().build();
    /**
     * Created while the activity object is constructed on the main thread, so the handler is bound
     * to the main looper and alert replies posted to it reach the WebView on the UI thread.
     */
    private TabWebActivity.MessageHandler messageHandler = new TabWebActivity.MessageHandler(this);

    /**
     * Loads a URL only when the WebView exists. Any exception is logged and swallowed so a bad URL
     * does not crash the caller.
     */
    private void loadPage(String url) {
        try {
            Logger.debug("TabWebActivity ", "H5---> 加载URL " + url + " <---");
            if (webView != null) {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            Logger.debug("TabWebActivity ", "H5---> 加载URL 出错 <---\n" + ThrowableFormat.format(e));
        }
    }

    /**
     * Asks the page to handle a back press by calling webapi.backConfirm(). Above API 18 it uses
     * evaluateJavascript and logs the returned value; otherwise it falls back to a javascript:
     * URL, which yields no return value.
     */
    private void notifyBackConfirm() {
        if (Build.VERSION.SDK_INT > 18) {
            webView.evaluateJavascript("javascript:webapi.backConfirm()", value -> {
                Logger.info("TabWebActivity " + value);
            });
        } else {
            webView.loadUrl("javascript:webapi.backConfirm()");
        }
    }

    /**
     * Reports cancellation (null) to the pending chooser callback so the page's file input is
     * released. Because of the else-if, only the single-file callback is answered when both are
     * set.
     */
    private void resetFileCallbacks() {
        if (singleFileCallback != null) {
            singleFileCallback.onReceiveValue(null);
            singleFileCallback = null;
        } else if (multiFileCallback != null) {
            multiFileCallback.onReceiveValue(null);
            multiFileCallback = null;
        }
    }

    /**
     * Starts the WeChat launcher activity by explicit component in a new task. If that component
     * is absent, startActivity throws ActivityNotFoundException and a "not installed" toast is
     * shown instead.
     */
    private void openWeChat() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(comp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastSafely(TabWebActivity.this, "没有安装微信", 0);
        }
    }

    /**
     * Marks the save flow, then starts the base class storage check; the outcome arrives in
     * NeedStorage.
     */
    private void startSaveImage() {
        storagePermissionGranted = true;
        CheckStorage();
    }

    /**
     * Reached after the camera check succeeds; in the file-chooser flow this is where the user is
     * offered gallery or camera.
     */
    @Override
    public void NeedCamera() {
        super.NeedCamera();
        showPhotoDialog();
    }

    /**
     * Continues after storage access. With the flag false, it chains on to the camera check for
     * the file-chooser flow. With it true, it saves shareImageUrl on a new thread, because the
     * download is network I/O and cannot run on the main thread.
     */
    @Override
    public void NeedStorage() {
        super.NeedStorage();
        if (!storagePermissionGranted) {
            CheckCamera();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Images go to a "StudyApp" folder at the external storage root. mkdir creates
                    // only that single last level.
                    String storageDir = Environment.getExternalStorageDirectory() + "/StudyApp";
                    File dir = new File(storageDir);
                    if (!dir.exists())
                        dir.mkdir();
                    // Each save gets a UUID-based name, so repeated saves of the same image
                    // produce separate files.
                    File file = new File(storageDir, "h5Share_" + CommonUtils.generateUuid() + ".png");
                    FileOutputStream outStream = null;
                    try {
                        // The output file is opened before the download starts. If decoding then
                        // yields no bitmap, the empty file is deleted in the else branch below.
                        outStream = new FileOutputStream(file);
                        Bitmap bitmap = null;
                        try {
                            URL url = new URL(shareImageUrl);
                            try (InputStream in = url.openStream()) {
                                bitmap = BitmapFactory.decodeStream(in);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            // PNG is lossless, so Bitmap.compress ignores the quality value 50 and
                            // writes the full image.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 50, outStream);
                            ToastUtils.showDefaultToastSafely(TabWebActivity.this, "图片已保存");
                        } else {
                            file.delete();
                            ToastUtils.showDefaultToastSafely(TabWebActivity.this, "图片保存失败");
                        }
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                        ToastUtils.showDefaultToastSafely(TabWebActivity.this, "图片保存失败");
                    } finally {
                        try {
                            if (outStream != null)
                                outStream.close();
                            // The media scan runs after the stream is closed and only if the file
                            // still exists. A failed save has already deleted its file and so
                            // skips the scan.
                            if (file.exists())
                                scanMediaFile(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }

    }


    @Override
    public void TypeMobile() {
        super.TypeMobile();
        // Regaining mobile or Wi-Fi only hides the offline overlay and does not reload the page;
        // reloading is left to the retry text wired in initData.
        noNetworkView.setVisibility(View.GONE);
    }

    @Override
    public void TypeNone() {
        // Losing the network changes nothing here. The overlay is shown only by the check in
        // initData.
        super.TypeNone();
    }

    @Override
    public void TypeWifi() {
        super.TypeWifi();
        noNetworkView.setVisibility(View.GONE);
    }

    /**
     * Depends on initUI having assigned topImage, shareLayout, the share buttons, backButton and
     * noNetworkView, which are used here without null checks. Every layout initUI can choose must
     * therefore contain them.
     */
    @Override
    protected void initData() {
        super.initData();
        // The camera output path is fixed once per activity with a UUID, so every camera pick in
        // one session writes to the same file.
        cameraPhotoFile = new File(StorageUtil.getStorageRoot(LawApplication
                .getAppContext()) + "/H5photo" + CommonUtils.generateUuid() + ".jpg");
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        Intent intent = getIntent();
        pageUrl = intent.getStringExtra("url");
        imageUrl = intent.getStringExtra("image");
        isInvite = intent.getBooleanExtra("isInvite", false);
        titleStr = intent.getStringExtra("titleStr");
        // titleView is only looked up in the full-screen layout. In the other layouts it stays
        // null and the title extra is not shown.
        if (!TextUtils.isEmpty(titleStr) && titleView != null) {
            titleView.setText(titleStr);
        }
        // A missing URL becomes "" so the string operations below do not meet null. If it stays
        // empty, every URL contains it, so onBackPressed then closes the screen rather than
        // stepping back.
        if (TextUtils.isEmpty(pageUrl)) {
            pageUrl = "";
        }
        // The optional header image is loaded with Glide only when called on the main thread, and
        // any load exception is swallowed.
        if (!TextUtils.isEmpty(imageUrl)) {
            topImage.setVisibility(View.VISIBLE);
            if (com.bumptech.glide.util.Util.isOnMainThread()) {
                try {
                    Glide.with(this)
                            .load(imageUrl)
                            .into(topImage);
                } catch (Exception e) {
                }
            }
        }
        // The chat and timeline buttons both share shareImageUrl, the image most recently
        // announced by the page. The save button first goes through the storage check.
        shareFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImageAsync(SendMessageToWX.Req.WXSceneSession, shareImageUrl);
            }
        });
        shareTimelineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImageAsync(SendMessageToWX.Req.WXSceneTimeline, shareImageUrl);
            }
        });
        saveImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSaveImage();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLayout.setVisibility(View.GONE);
            }
        });

        // Debug builds append a debug flag using the right separator: "/p" becomes "/p?debug=1",
        // and "/p?a=1" becomes "/p?a=1&debug=1".
        if (AppSettings.getInstance().isDebug())
            if (pageUrl.contains("?"))
                pageUrl += "&debug=1";
            else
                pageUrl += "?debug=1";

        // The URL passes through LineUrlSwitcher before loading. pageUrl keeps the unswitched
        // form, which is what onBackPressed compares against.
        loadPage(LineUrlSwitcher.switchLineUrl(pageUrl));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // When getNetType() reports -1, the overlay is shown. Its empty click listener makes it
        // consume taps so they do not reach the WebView beneath, and only the retry text reacts.
        if (getNetType() == -1) {
            noNetworkView.setVisibility(View.VISIBLE);
            noNetworkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            TextView textView = (TextView) noNetworkView.findViewById(R.id.TextView_r);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reloads only when getNetType() no longer reports -1; otherwise the tap
                    // does nothing and the overlay stays.
                    if (getNetType() != -1) {
                        noNetworkView.setVisibility(View.GONE);
                        loadPage(LineUrlSwitcher.switchLineUrl(pageUrl));
                    }
                }
            });
        }
    }

    /**
     * Picks the layout from the "isFull" and "isBot" extras, with isFull winning when both are
     * set. It then finds the views and configures the WebView's clients, settings, JS bridge and
     * user agent. setContentView must come before every findViewById below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initUI() {
        super.initUI();
        // Tablets are locked to landscape, following the sensor between the two landscape
        // orientations.
        if (DeviceUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        if (getIntent().getBooleanExtra("isFull", false)) {
            setContentView(R.layout.tab_web_layout_full);
            titleView = (TextView) findViewById(R.id.tvWebTitle);
        } else if (getIntent().getBooleanExtra("isBot", false)) {
            setContentView(R.layout.tab_web_layout_bottom);
        } else {
            setContentView(R.layout.tab_web_layout);
        }
        // In the full layout, the web container is resized to a 9:16 portrait box once its height
        // is measured: a height of 1600 gives a width of 1600 / 16 * 9 = 900. The listener removes
        // itself on its first call, so the resize happens once and its own layout change does not
        // retrigger it.
        if (getIntent().getBooleanExtra("isFull", false)) {
            final FrameLayout rl_webview = findViewById(R.id.rl_webview);
            if (rl_webview != null) {
                rl_webview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rl_webview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int height = rl_webview.getMeasuredHeight();
                        ViewGroup.LayoutParams rl_paramse = rl_webview.getLayoutParams();
                        rl_paramse.width = (int) ((float) height / (float) 16 * (float) 9);
                        rl_webview.setLayoutParams(rl_paramse);
                    }
                });
            }
        }
        webView = (WebView) findViewById(R.id.webView);
        backButton = (ImageView) findViewById(R.id.ImageView_back);
        noNetworkView = findViewById(R.id.no_network);
        topImage = findViewById(R.id.ImageView_top);
        shareLayout = findViewById(R.id.ll_share);
        shareTimelineLayout = findViewById(R.id.ll_share_wxpyq);
        shareFriendLayout = findViewById(R.id.ll_share_wxpy);
        saveImageLayout = findViewById(R.id.ll_save);
        cancelButton = findViewById(R.id.tv_cancel);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.info("TabWebActivity onLoadResource " + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.info("TabWebActivity " + url);
                super.onPageFinished(view, url);
                // Page titles are shown only when no titleStr extra was given, a title view
                // exists, and the title does not start with "http". A title that is just an
                // address, such as one beginning "https", is therefore ignored.
                if (TextUtils.isEmpty(titleStr) && titleView != null) {
                    if (view != null && view.getTitle() != null
                            && !view.getTitle().startsWith("http")) {
                        titleView.setText(view.getTitle());
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.info("TabWebActivity " + url);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.info("TabWebActivity " + error.toString());
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.info("TabWebActivity " + url);
                // Payment app schemes are handed to an external app, and returning true stops the
                // WebView from loading them itself. If no app can handle an alipay URL, it falls
                // through to the default handling at the end.
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        loadPage(LineUrlSwitcher.switchLineUrl(wxFailUrl));
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // JavaScript and DOM storage are needed by the bridge and the page's scripts.
        // LOAD_NO_CACHE makes every load fetch fresh content. Pages loaded from file URLs are
        // denied access to other files and to other origins.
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
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21, compatibility mode lets a secure page load some insecure resources
            // instead of blocking all of them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            // Applies the same rules as onPageFinished: the title is set only without a titleStr
            // extra, only with a title view, and never for titles starting with "http".
            @Override
            public void onReceivedTitle(WebView view, String titleStrs) {
                super.onReceivedTitle(view, titleStrs);
                if (TextUtils.isEmpty(titleStr) && titleView != null && titleStrs != null &&
                        !titleStrs.startsWith("http")) {
                    titleView.setText(titleStrs);
                }
            }

            // Keeps the chooser callback and starts the storage check in file-chooser mode.
            // Returning true tells the WebView the answer comes later, either from
            // onActivityResult or from the dialog's cancel button.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                storagePermissionGranted = false;
                multiFileCallback = filePathCallback;
                CheckStorage();
                return true;
            }
        });
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Page scripts call JsToAndroid.prompt(json) to reach handleEvaluateResult, and they get
        // its reply string back as the call's return value.
        webView.addJavascriptInterface(new JsInterface(), "JsToAndroid");

        // The user agent gains " ACAndroidClient/" followed by the version name; on tablets "
        // ACAndroidTabClient/" sits between them. With version name V, a tablet's suffix is "
        // ACAndroidClient/ ACAndroidTabClient/V".
        String UA = webView.getSettings().getUserAgentString();
        String newUA = UA;
        if (DeviceUtils.isTablet()) {
            newUA += (" ACAndroidClient/ ACAndroidTabClient/");
        } else {
            newUA += " ACAndroidClient/";
        }
        newUA += AppBuildInfo.getVersionName();
        webView.getSettings().setUserAgentString(newUA);
    }

    /**
     * Request code 163 only asks the page to refresh. All other codes belong to the photo flow:
     * 160 (gallery) and 161 (camera) start a crop that reports back with 162. Code 162 hands the
     * cropped image to whichever chooser callback is pending.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 163) {
            if (webView != null) {
                webView.evaluateJavascript("javascript:webapi.refresh()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }
        } else {
            // A fresh crop target file is created on every photo-flow result. When a crop is
            // launched, its URI is stored in cropPhotoUri, and case 162 reports that stored URI
            // rather than the file made on the 162 pass.
            cropPhotoFile = new File(StorageUtil.getStorageRoot(LawApplication.getAppContext()) +
                    "/H5crop_photo" + CommonUtils.generateUuid() + ".jpg");
            // A cancelled or failed step answers the pending callback with null via
            // resetFileCallbacks, so the page's file input does not stay waiting.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 160: // 相册选图
                        cropPhotoUri = Uri.fromFile(cropPhotoFile);
                        // The gallery URI is turned into a file path. From API 24, the crop tool
                        // gets a FileProvider content URI for that file, because file URIs may not
                        // be passed to other apps on those versions.
                        Uri temp = Uri.parse(PhotoPickUtils.getPath(this, data.getData()));
                        // The two number pairs passed with the crop, 61:45 and 610×450, share one
                        // ratio, since 610 / 61 = 450 / 45 = 10.
                        int width = 610;
                        int height = 450;
                        PhotoPickUtils.cropImage(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                FileProvider.getUriForFile(this, "com.calmevex.stu.fileProvider", new File(temp.getPath())) : temp,
                                cropPhotoUri, 61, 45, width, height, 162);
                        break;
                    case 161: // 拍照
                        cropPhotoUri = Uri.fromFile(cropPhotoFile);
                        width = 610;
                        height = 450;
                        // The crop source is the camera URI stored by takePhotoWithCamera, so that
                        // method must have run before this result arrives.
                        PhotoPickUtils.cropImage(this, cameraPhotoUri, cropPhotoUri, 61, 45, width, height,
                                162);
                        break;
                    case 162: // 裁剪完成
                        // The multi-file callback, set by onShowFileChooser, takes precedence; it
                        // receives a one-element array holding the cropped image's URI.
                        if (multiFileCallback != null) {
                            if (resultCode == RESULT_OK) {
                                Uri[] results = new Uri[]{cropPhotoUri};
                                multiFileCallback.onReceiveValue(results);
                                multiFileCallback = null;
                            } else {
                                multiFileCallback.onReceiveValue(new Uri[]{});
                                multiFileCallback = null;
                            }
                        } else if (singleFileCallback != null) {
                            if (resultCode == RESULT_OK) {
                                singleFileCallback.onReceiveValue(cropPhotoUri);
                                singleFileCallback = null;
                            } else {
                                singleFileCallback.onReceiveValue(Uri.EMPTY);
                                singleFileCallback = null;
                            }
                        }
                        break;
                    // Unknown request codes that return RESULT_OK also release any pending chooser
                    // callback.
                    default:
                        resetFileCallbacks();
                }
            } else {
                resetFileCallbacks();
            }
        }
    }

    /**
     * Checks run in order: page-controlled back first, then closing an open share panel, then
     * history. When the WebView can go back but the current URL contains pageUrl, wxFailUrl or
     * successUrl, the activity closes with a fade instead of going back, so those pages act as
     * exits.
     */
    @Override
    public void onBackPressed() {
        if (backRequired) {
            notifyBackConfirm();
            return;
        }
        if (shareLayout.getVisibility() == View.VISIBLE) {
            shareLayout.setVisibility(View.GONE);
        } else if (webView.canGoBack()) {
            if (webView.getUrl().contains(pageUrl)) {
                super.onBackPressed();
                overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
            } else if (webView.getUrl().contains(wxFailUrl)) {
                super.onBackPressed();
                overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
            } else if (webView.getUrl().contains(successUrl)) {
                super.onBackPressed();
                overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
            } else {
                webView.goBack();
            }
        } else {
            // With no history left, the activity closes with the same fade transition.
            super.onBackPressed();
            overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
        }
    }

    // 清除网页访问留下的缓存
    @Override
    protected void onDestroy() {
        // Cookie and web storage removal act on app-wide instances, so any other WebView in the
        // app loses that data too. The clients are detached and JavaScript is turned off before
        // destroy, so no late page callback reaches the finished activity.
        super.onDestroy();
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        deleteDatabase("WebView.db");      //删除webview DB文件
        deleteDatabase("WebViewCache.db"); //删除 Cache
        webView.clearCache(true);
        webView.clearFormData();
        getCacheDir().delete();// 删除缓存目录
        WebStorage.getInstance().deleteAllData(); //删除网页离线数据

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

    /**
     * Sets up the status and navigation bars to match the layout chosen in initUI, testing the
     * same extras in the same order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent().getBooleanExtra("isFull", false)) {
            mImmersionBar.titleBar(findViewById(R.id.rlTitle))
                    .statusBarDarkFont(true)
                    .navigationBarEnable(false)
                    .keyboardEnable(true)
                    .init();
        } else if (getIntent().getBooleanExtra("isBot", false)) {
            mImmersionBar.navigationBarEnable(false)
                    .keyboardEnable(true)
                    .init();
        } else {
            mImmersionBar.transparentNavigationBar()
                    .keyboardEnable(true)
                    .init();
        }
        // WXShareSuccess is a static flag set outside this class. Clearing it here means the
        // success toast appears once per share, and invite pages also ask the user to enable
        // notifications.
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(this, "分享成功");
            WXEntryActivity.WXShareSuccess = false;
            if (isInvite)
                NotificationPermissionHelper.showNotificationDialog(this, "如果不开启推送，收到奖励后，我们就不能通知到你啦。");
        }
    }

    /**
     * Gives the base class access to this screen's WebView.
     */
    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Returns false in every case.
     */
    @Override
    public boolean isWorkMode() {
        return false;
    }

    /**
     * Every shot writes to the same cameraPhotoFile. From API 24 the camera app receives a
     * FileProvider content URI instead of a file URI, and this URI later serves as the crop source
     * in case 161.
     */
    public void takePhotoWithCamera() {
        // 拍照获取原图
        cameraPhotoUri = Uri.fromFile(cameraPhotoFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraPhotoUri = FileProvider.getUriForFile(this, "com.calmevex.stu.fileProvider", cameraPhotoFile);
        }
        PhotoPickUtils.openCamera(this, cameraPhotoUri, 161);
    }

    public void pickPhoto() {
        PhotoPickUtils.openAlbum(this, 160);
    }

    /**
     * Builds a full-width picker dialog that ignores taps outside it. Gallery and camera close the
     * dialog and start the pick, while cancel answers the chooser callback with null. The dialog
     * is shown only while the activity is not finishing.
     */
    public void showPhotoDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCanceledOnTouchOutside(false);
        builder.setContentView(R.layout.dialog_select_img);
        builder.setTheme(R.style.CommProgressDialog);

        builder.setFullWidth(true);
        builder.setClickListener(R.id.TextView_gallery, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pickPhoto();
                photoDialog.dismiss();
            }
        });
        builder.setClickListener(R.id.TextView_camera, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                takePhotoWithCamera();
                photoDialog.dismiss();
            }
        });
        builder.setClickListener(R.id.TextView_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resetFileCallbacks();
                photoDialog.dismiss();
            }
        });

        photoDialog = builder.create();
        if (!isFinishing())
            photoDialog.show();
    }

    /**
     * Holds the activity through a weak reference, so a queued message does not keep a destroyed
     * activity in memory; messages arriving after it is collected are dropped. Only what 0, which
     * carries the alert reply JSON string, is handled.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<TabWebActivity> activityRef;

        public MessageHandler(TabWebActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TabWebActivity activity = activityRef.get();
            if (activity == null) {
                return;
            } else {
                if (msg.what == 0) {
                    activity.notifyAlertViewBack((String) msg.obj);
                }

            }
        }
    }

    /**
     * Prefixes the current time in milliseconds with the type: "img" at 12345 ms gives "img12345",
     * and a null type gives just the digits.
     */
    private String createTransactionId(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    /**
     * Runs on the WebView's JavaScript bridge thread, not the UI thread, so every UI change below
     * goes through runOnUiThread, a posted Runnable or messageHandler. The returned string goes
     * straight back to the page. Only getClientDataSync and errorOccuredInH5 set a reply; every
     * other tag, and any exception, yields "".
     */
    public String handleEvaluateResult(String result) {
        Logger.info("TabWebActivity " + result);
        String message = "";
        try {
            JSONObject jsob = new JSONObject(result);
            // getString throws when msgTag is missing. The outer catch absorbs it, so such a
            // message is neither dispatched nor handled by any branch.
            String msgTag = jsob.getString("msgTag");

            // The dispatcher runs later on the UI thread, so its work may finish after this method
            // has already returned its reply.
            runOnUiThread(() -> {
                messageDispatcher.dispatch(this, jsob);
            });

            // "data" lists the wanted field names. For example, ["channel"] yields an object
            // filled by UserJsonBuilder, with "channel" then set from AppUtils.getChannelId. An
            // empty list gives "{}". A non-string entry throws ClassCastException, which only the
            // outer catch handles, so the reply stays "".
            if (msgTag.equals("getClientDataSync")) {
                try {
                    JSONObject json = new JSONObject();
                    JSONArray array = jsob.getJSONArray("data");
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add((String) array.get(i));
                    }
                    if (list.size() > 0) {
                        UserJsonBuilder.fillFields(json, list);
                        if (list.contains("channel")) {
                            json.put("channel", AppUtils.getChannelId(this));
                        }
                    }
                    message = json.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msgTag.equals("errorOccuredInH5")) {
                // The page always gets "{}" for an error report, and only error code 102 acts. It
                // clears the user data and opens login, guarded by
                // LawApplication.isLoginExpiredShown, which is set first so repeated reports while
                // it is set open nothing more.
                JSONObject jsonNoneMessage = new JSONObject();
                message = jsonNoneMessage.toString();

                int errorCode = jsob.getInt("errorCode");
                if (errorCode == 102) {
                    if (!LawApplication.isLoginExpiredShown) {
                        LawApplication.isLoginExpiredShown = true;
                        LawApplication.resetUserData();
                        Intent intent = new Intent(getContext(), NewLoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("msg", "登录信息已过期，请重新登录");
                        startActivity(intent);
                    }
                }
            } else if (msgTag.equals("alertView")) {
                // The bean fields are read on the bridge thread, while the dialog is built on the
                // UI thread. Any alert still showing is dismissed first, so one alert is visible
                // at a time.
                AlertViewBean bean = JsonUtils.fromJson(jsob.toString(), AlertViewBean.class);
                String title = bean.title;
                String cancel = bean.cancel;
                String content = bean.content;
                String confirm = bean.confirm;
                String alertId = bean.id;

                runOnUiThread(() -> {
                if (!isFinishing() && (alertDialog != null && alertDialog.isShowing())) {
                    alertDialog.dismiss();
                }
                alertDialog = new ConfirmDialog(this, content, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        alertDialog.dismiss();
                        try {
                            // Only ids containing "H5_" get a reply. The JSON
                            // {"msgTag":"alertViewBack","id":...,"select":"confirm"} is posted to
                            // messageHandler, which passes it to notifyAlertViewBack on the main
                            // thread.
                            if (alertId.contains("H5_")) {
                                JSONObject json = new JSONObject();
                                json.put("msgTag", "alertViewBack");
                                json.put("id", alertId);
                                json.put("select", "confirm");

                                final String alertBackMessage = json.toString();
                                Message message = new Message();
                                message.what = 0;
                                message.obj = alertBackMessage;
                                messageHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCancel() {
                        alertDialog.dismiss();
                        try {
                            if (alertId.contains("H5_")) {
                                JSONObject json = new JSONObject();
                                json.put("msgTag", "alertViewBack");
                                json.put("id", alertId);
                                json.put("select", "cancel");

                                final String alertBackMessage = json.toString();
                                Message message = new Message();
                                message.what = 0;
                                message.obj = alertBackMessage;
                                messageHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                // An empty cancel text gives a single confirm button; otherwise both buttons get
                // their texts.
                if (TextUtils.isEmpty(cancel)) {
                    alertDialog.setConfirmText(confirm);
                } else {
                    alertDialog.setButtonTexts(confirm, cancel);
                }
                if (!isFinishing() && alertDialog != null && !alertDialog.isShowing()) {
                    alertDialog.show();
                }
                });
            } else if (msgTag.equals("closeH5Page")) {
                // The screen closes only when the reason is "closeSafe"; other reasons are
                // ignored.
                String reason = jsob.getString("reason");
                if ("closeSafe".equals(reason)) {
                    finish();
                }
            } else if (msgTag.equals("h5Message")) {
                // The payload arrives as a JSON string inside "data" and is parsed separately with
                // Gson. Only a non-empty htmlTitle is applied, and only when the layout has a
                // title view.
                String json = jsob.getString("data");
                H5MessageBean bean = new com.google.gson.Gson().fromJson(json, H5MessageBean.class);
                if (!TextUtils.isEmpty(bean.htmlTitle) && titleView != null) {
                    runOnUiThread(() -> titleView.setText(bean.htmlTitle));
                }
            } else if (msgTag.equals("h5Share")) {
                // With isShareByUrl, type 0 shares a web page to a chat and type 1 to the
                // timeline. Otherwise the image URL is stored: type 0 or 1 shares it directly, and
                // type 2 shows the share panel so the user picks the target. Any other type does
                // nothing.
                H5ShareBean shareBean = JsonUtils.fromJson(jsob.toString(), H5ShareBean.class);
                if (shareBean.isShareByUrl) {
                    if (shareBean.type == 0) {
                        shareWebpageAsync(SendMessageToWX.Req.WXSceneSession, shareBean.shareUrl, shareBean.imgUrl, shareBean.title,
                                shareBean.desc);
                    } else if (shareBean.type == 1) {
                        shareWebpageAsync(SendMessageToWX.Req.WXSceneTimeline, shareBean.shareUrl, shareBean.imgUrl, shareBean.title,
                                shareBean.desc);
                    }
                } else {
                    shareImageUrl = shareBean.imageUrl;
                    if (shareBean.type == 0) {
                        shareImageAsync(SendMessageToWX.Req.WXSceneSession, shareImageUrl);
                    } else if (shareBean.type == 1) {
                        shareImageAsync(SendMessageToWX.Req.WXSceneTimeline, shareImageUrl);
                    } else if (shareBean.type == 2) {
                        shareLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                shareLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            } else if ("h5ShareNew".equals(msgTag)) {
                // Follows the same type rules as h5Share but reads H5ShareNewBean: chat shares use
                // shortTitle and timeline shares use longTitle, with icon as the thumbnail source.
                H5ShareNewBean shareBean = JsonUtils.fromJson(jsob.toString(), H5ShareNewBean.class);
                if (shareBean.shareByUrl) {
                    if (shareBean.type == 0) {
                        shareWebpageAsync(SendMessageToWX.Req.WXSceneSession, shareBean.shareUrl, shareBean.icon, shareBean.shortTitle,
                                shareBean.description);
                    } else if (shareBean.type == 1) {
                        shareWebpageAsync(SendMessageToWX.Req.WXSceneTimeline, shareBean.shareUrl, shareBean.icon, shareBean.longTitle,
                                shareBean.description);
                    }
                } else {
                    shareImageUrl = shareBean.imageUrl;
                    if (shareBean.type == 0) {
                        shareImageAsync(SendMessageToWX.Req.WXSceneSession, shareImageUrl);
                    } else if (shareBean.type == 1) {
                        shareImageAsync(SendMessageToWX.Req.WXSceneTimeline, shareImageUrl);
                    } else if (shareBean.type == 2) {
                        shareLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                shareLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            } else if (msgTag.equals("expDetail")) {
                // Replaces this screen with the course screen for the course id held in
                // AppSettings.
                Intent intent = new Intent(TabWebActivity.this,
                        NASACourseActivity.class);
                intent.putExtra("courseId", AppSettings
                        .getInstance().getNasaCourseId());
                startActivity(intent);
                finish();
            } else if (msgTag.equals("eventTracking")) {
                // 无需处理
            } else if (msgTag.equals("openWX")) {
                openWeChat();
            } else if ("backRequired".equals(msgTag)) {
                try {
                    // A missing or non-boolean "backRequired" value throws here and leaves the
                    // flag unchanged.
                    backRequired = jsob.getBoolean("backRequired");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("evaluate".equals(msgTag)) {
                // evaluate passes the whole raw message to the base class. evaluateStop calls
                // scheduleStop with 0.
                startEvaluate(result);
            } else if ("evaluateStop".equals(msgTag)) {
                scheduleStop(0);
            } else if ("toClientLogin".equals(msgTag)) {
                // Uses the same once-only guard as error code 102, but opens the login screen
                // without a message extra.
                if (!LawApplication.isLoginExpiredShown) {
                    LawApplication.isLoginExpiredShown = true;
                    LawApplication.resetUserData();
                    Intent intent = new Intent(getContext(), NewLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Sends an alert reply to the page's webapi.alertViewBack; a null key sends nothing. Above API
     * 18 the result is logged via evaluateJavascript; older versions use a javascript: URL.
     */
    public void notifyAlertViewBack(String key) {
        if (key != null) {
            // 以 JS 字符串字面量传入，避免内容中的引号或反斜杠破坏脚本
            if (Build.VERSION.SDK_INT > 18) {
                webView.evaluateJavascript("javascript:webapi.alertViewBack(" + JSONObject.quote(key) + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Logger.info("TabWebActivity " + value);
                    }
                });
            } else {
                webView.loadUrl("javascript:webapi.alertViewBack(" + JSONObject.quote(key) + ")");
            }
        }
    }

    final class JsInterface {
        JsInterface() {
        }

        @JavascriptInterface
        public String prompt(String result) {
            return handleEvaluateResult(result);
        }
    }

    /**
     * If the SDK API level reported by wxApi is below a fixed minimum, it shows the "not
     * installed" toast. Otherwise it runs shareWebpage on a new thread, because that call may
     * download the icon, and swallows any exception thrown there.
     */
    private void shareWebpageAsync(int type, String shareUrl, String icon, String title, String description) {
        if (wxApi.getWXAppSupportAPI() < 553779201) {
            ToastUtils.showToastSafely(this, "没有安装微信",0);
        } else {
            final int scene = type;
            final String url = shareUrl;
            final String wxIcon = icon;
            final String shareTitle = title;
            final String shareDesc = description;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        shareWebpage(scene, url, wxIcon, shareTitle, shareDesc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * Runs on a worker thread: it downloads the full image, wraps it for sending, and attaches a
     * 66×108 thumbnail compressed into thumbData. A network error ends the share silently. A
     * stream that does not decode gives a null bitmap, the scaling call then throws, and
     * shareImageAsync's catch ends the share.
     */
    private void shareImage(int type, String sUrl) {
        //download it from url
        Bitmap bmp = null;
        try {
            URL url = new URL(sUrl);
            try (InputStream in = url.openStream()) {
                bmp = BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        //init wxImage Object
        WXImageObject imageObj = new WXImageObject(bmp);
        //init wxMsg，add WXImageObject in
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;
        //set thumbnail
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bmp, 66, 108, true);
        // The bitmap is recycled only after both the image object and the thumbnail have been
        // built from it.
        bmp.recycle();
        msg.thumbData = BitmapUtils.compressBytes(BitmapUtils.toJpegBytes(thumbBitmap, false), true);
        //set request
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("img");
        req.message = msg;
        // Only the timeline value selects the timeline; every other type becomes a chat share.
        if (type == SendMessageToWX.Req.WXSceneTimeline)
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        else
            req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    /**
     * The thumbnail is the icon downloaded and scaled to 120×120. An empty icon, or any download
     * or decode failure, falls back to the launcher icon, so a thumbnail is always attached.
     */
    public void shareWebpage(int type, String webPageUrl, String icon, String title, String description) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = webPageUrl;
        WXMediaMessage msg = new WXMediaMessage(page);

        Bitmap bmp = null;
        if (!TextUtils.isEmpty(icon)) {
            try {
                URL url = new URL(icon);

                Bitmap b;
                try (InputStream in = url.openStream()) {
                    b = BitmapFactory.decodeStream(in);
                }
                bmp = Bitmap.createScaledBitmap(b, 120, 120, true);
            } catch (Exception e) {
                e.printStackTrace();
                bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
            }
        } else {
            bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher1);
        }

        msg.thumbData = BitmapUtils.compressBytes(BitmapUtils.toJpegBytes(bmp, false), true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransactionId("webpage");
        req.message = msg;

        // Timeline shares set only the title, while chat shares also set the description. msg is
        // already attached to req, so these late assignments still reach the request.
        if (type == SendMessageToWX.Req.WXSceneTimeline) { // 朋友圈
            msg.title = title;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            msg.title = title;
            msg.description = description;
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        wxApi.sendReq(req);
    }

    /**
     * Uses the same SDK level check as shareWebpageAsync, then runs shareImage on a new thread and
     * swallows any exception thrown there.
     */
    private void shareImageAsync(int type, String imageUrl) {
        if (wxApi.getWXAppSupportAPI() < 553779201) {
            ToastUtils.showToastSafely(this, "没有安装微信",0);
        } else {
            final int scene = type;
            final String url = imageUrl;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        shareImage(scene, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * Broadcasts a media-scan request for the saved file so gallery apps can list it; any failure
     * is ignored.
     */
    private void scanMediaFile(File photo) {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(photo);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
        }
    }


}
