/*
 * Hosts a lesson page in a WebView and turns its events into hooks that subclasses override.
 * initUI reads the extras, builds the WebView and registers the bridge; initData then calls
 * onTitleReady, where subclasses load their page. Page progress, load end, main-frame failure and
 * bridge messages each reach their own overridable method. The bridge handles only the "closePage"
 * tag itself. homeworkDone decides whether back leaves at once or asks first, so a subclass calls
 * setHomeworkDone(true) once the work is finished.
 */
package com.calmevex.stu.ui.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.calmevex.stu.R;
import com.calmevex.stu.base.BaseActivity;

import org.json.JSONObject;

import app.config.AppSettings;
import app.ui.dialog.ConfirmDialog;

/**
 * Base of the homework and section screens: a full-screen page with the lesson's extras. The page
 * calls the app through JsToAndroid.postMessage({"msgTag": …, …}), handed to onAppCall(msgTag,
 * message). Leaving an unfinished homework asks first: yes calls onEvaluateEnd, no onPageError.
 */
public abstract class BaseWorkActivity extends BaseActivity {

    private RelativeLayout contentLayout;
    private WebView webView;
    private long classSchId;
    private int courseDetailLevel;
    /**
     * False until setHomeworkDone(true); while it is false, back shows the confirm dialog.
     */
    private boolean homeworkDone;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void initUI() {
        super.initUI();
        setContentView(R.layout.activity_base_work);
        contentLayout = findViewById(R.id.rlRoot);
        webView = findViewById(R.id.webView);
        // A missing extra reads as 0.
        classSchId = getIntent().getLongExtra("classSchId", 0);
        courseDetailLevel = getIntent().getIntExtra("courseDetailLevel", 0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Lets the page start audio without waiting for a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // A JavaScript interface takes effect on the next page load, so it is added here, before
        // any loadUrl.
        webView.addJavascriptInterface(new JsBridge(), "JsToAndroid");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onWebProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoaded();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed main page offers a refresh; a failed image or script inside the
                // page does not.
                if (request.isForMainFrame()) {
                    showRefreshDialog();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // loadUrl uses webView, so the page can be loaded from onTitleReady only after initUI has
        // built it.
        onTitleReady();
    }

    final class JsBridge {
        @JavascriptInterface
        public void postMessage(String message) {
            try {
                // Invalid JSON throws and is caught below, which drops the message. A missing
                // msgTag gives "", which goes on to onAppCall.
                String msgTag = new JSONObject(message).optString("msgTag");
                if ("closePage".equals(msgTag)) {
                    // Bridge calls arrive off the UI thread, so closing moves to it; onPageClosed
                    // runs before finish.
                    runOnUiThread(() -> {
                        onPageClosed();
                        finish();
                    });
                } else {
                    // An exception thrown from onAppCall is caught and printed below as well.
                    onAppCall(msgTag, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The page's call into the app; runs on the WebView's thread. */
    public abstract void onAppCall(String msgTag, String message);

    /** The intent's extras are read: load the page now. */
    public void onTitleReady() {
    }

    /**
     * Called each time onPageFinished fires.
     */
    public void onPageLoaded() {
    }

    /** The user chose to stay on an unfinished homework. */
    public void onPageError() {
    }

    /** The user confirmed leaving the homework. */
    public void onEvaluateEnd() {
    }

    public void onPageClosed() {
    }

    /**
     * Gets 0 to 100 from onProgressChanged.
     */
    public void onWebProgress(int newProgress) {
    }

    /** The page failed to load: offer to load it again. */
    public void showRefreshDialog() {
        // Confirm reloads the current page; cancel closes the screen.
        ConfirmDialog dialog = new ConfirmDialog(this, "页面加载失败", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                webView.reload();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.setButtonTexts("刷新", "退出");
        // Not shown once the activity is finishing, since it would have no live window to attach
        // to.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // With the work done, back leaves without a prompt.
        if (homeworkDone) {
            super.onBackPressed();
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(this, "作业还没完成，确定要退出吗？", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The hook runs before finish, while the page and the activity still exist.
                onEvaluateEnd();
                finish();
            }

            @Override
            public void onCancel() {
                // The activity stays open; onPageError is the only reaction.
                onPageError();
            }
        });
        dialog.setButtonTexts("退出", "继续");
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // webView is null if initUI never ran.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public RelativeLayout getContentLayout() {
        return contentLayout;
    }

    public long getClassSchId() {
        return classSchId;
    }

    public void setClassSchId(long classSchId) {
        this.classSchId = classSchId;
    }

    public int getCourseDetailLevel() {
        return courseDetailLevel;
    }

    public long getStuId() {
        // Read from AppSettings on each call rather than stored, so it follows the current log-in.
        return AppSettings.getInstance().getStuId();
    }

    public void setHomeworkDone(boolean homeworkDone) {
        this.homeworkDone = homeworkDone;
    }
}
