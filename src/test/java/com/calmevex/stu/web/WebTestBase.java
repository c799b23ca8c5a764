package com.calmevex.stu.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.start.ServerLogin;
import com.calmevex.stu.util.WeChatHelper;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.constants.Build;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

/**
 * The web part's tests start logged in, as after an earlier session, and with WeChat installed as
 * a device has it where a job hands something to WeChat.
 */
abstract class WebTestBase extends AppTestBase {
    static final String PAGE = "http://dev-client.lessons.example/h5/invite";

    String token;

    /** The part's process-wide state starts as in a new process. */
    @Before
    public void resetWebState() {
        WXEntryActivity.WXShareSuccess = false;
        WXEntryActivity.WXAuthSuccess = false;
        LawApplication.weChatAuthCode = null;
        LawApplication.h5ToNativeBean = new LawApplication.H5ToNativeBean();
        WeChatHelper.Companion.setWxAppStatus(-1);
    }

    void logIn() throws Exception {
        JsonObject login = ServerLogin.logIn("13800138000");
        token = login.get("accessToken").getAsString();
        setPref("accessToken", token);
        setPref("StuId", login.get("id").getAsLong());
        setPref("phone", "13800138000");
        setPref("isCompleteInfo", 1);
        setPref("loginStep", 1);
    }

    /** A message of the page to the JsToAndroid bridge, on a looper thread of its own as WebView's JavaBridge thread. */
    String prompt(Activity page, String message) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("JsToAndroid");
        Method prompt = bridge.getClass().getMethod("prompt", String.class);
        prompt.setAccessible(true);
        HandlerThread javaBridge = new HandlerThread("JavaBridge");
        javaBridge.start();
        FutureTask<String> call = new FutureTask<>(() -> (String) prompt.invoke(bridge, message));
        new Handler(javaBridge.getLooper()).post(call);
        String answer = call.get();
        idleFor(100);
        return answer;
    }

    /** Waits for the next activity the page starts in WeChat's package, the request it hands WeChat. */
    Intent waitForWeChat(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (WECHAT.equals(intent.getComponent().getPackageName())) {
                    next[0] = intent;
                }
            }
            return next[0] != null;
        }, 10_000);
        return next[0];
    }

    /** WeChat's answer (a response or request turned into extras) as WeChat starts WXEntryActivity with it. */
    Intent fromWeChat(Bundle answer) {
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        return new Intent().setClassName(app(), WXEntryActivity.class.getName()).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, WECHAT));
    }

    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? null
                : ((TextView) toast.getView().findViewById(R.id.tv_msg)).getText().toString();
    }
}
