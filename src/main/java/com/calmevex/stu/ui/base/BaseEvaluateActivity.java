package com.calmevex.stu.ui.base;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.calmevex.stu.base.BaseActivity;

import org.json.JSONObject;

import f.k.app.speech.SpeechManager;

/**
 * Base of the web pages that evaluate the child's speech: the page posts {"msgTag":"evaluate",
 * "word" or "sentence", "time"}; the app records and scores it, and hands the score to
 * webapi.evaluateResult. A word is recorded 3 s, a sentence 5 s, unless the page gives time.
 */
public abstract class BaseEvaluateActivity extends BaseActivity {

    private final Handler evaluateHandler = new Handler(Looper.getMainLooper());

    private final SpeechManager.RecordCallback recordCallback = new SpeechManager.RecordCallback() {
        @Override
        public void onRetry() {
        }

        @Override
        public void onRecording(int volume, int duration) {
        }

        @Override
        public void onRecordEnd(String result) {
            runOnUiThread(() -> {
                WebView webView = getWebView();
                if (webView != null && result != null) {
                    webView.evaluateJavascript("javascript:webapi.evaluateResult('"
                            + result.replace("'", "$d$") + "')", null);
                }
            });
        }
    };

    public abstract WebView getWebView();

    /** Whether the page is a homework page. */
    public abstract boolean isWorkMode();

    public void startEvaluate(String message) {
        requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, () -> {
            try {
                JSONObject json = new JSONObject(message);
                String text = json.optString("word");
                if (text.isEmpty()) {
                    text = json.optString("sentence");
                }
                text = text.replace("$d$", "'");
                boolean sentence = text.contains(" ");
                int seconds = json.optInt("time", 0);
                if (seconds == 0) {
                    seconds = sentence ? 5 : 3;
                }
                SpeechManager.INSTANCE.startSingleRecord(false, text, sentence ? "sent.eval" : "word.eval", recordCallback);
                scheduleStop(seconds * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /** Stops the recording after delayMillis, and with it the evaluation. */
    public void scheduleStop(int delayMillis) {
        evaluateHandler.removeCallbacksAndMessages(null);
        evaluateHandler.postDelayed(SpeechManager.INSTANCE::stopEngine, delayMillis);
    }

    @Override
    protected void onDestroy() {
        evaluateHandler.removeCallbacksAndMessages(null);
        SpeechManager.INSTANCE.stopEngine();
        super.onDestroy();
    }
}
