/*
 * Simulates WeChat's replies by launching WXEntryActivity with bundles built from the WeChat SDK's
 * request and response classes, while a WebActivity page waits stopped behind it. A successful
 * share reply sets the static WXShareSuccess flag, which the page consumes on resume by showing a
 * 分享成功 toast; a cancelled share clears the flag. An auth reply stores its code in LawApplication,
 * and the page exchanges that code for a union id that it hands to its JavaScript.
 * Subscribe-message replies reach the server only when their action is confirm.
 */
package com.calmevex.stu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** WeChat's answers come back through WXEntryActivity to the page and the server. */
public class WeChatRoundTripTest extends WebTestBase {

    @Test
    public void shareAnsweredByWeChatIsShownDoneOnThePage() throws Exception {
        logIn();
        installWeChat();
        ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class,
                new Intent(app(), WebActivity.class).putExtra("url", PAGE)).setup();
        // Posts the page's own JSON message asking to share PAGE by URL; msgTag selects the
        // handler.
        prompt(page.get(), "{\"msgTag\":\"h5Share\",\"isShareByUrl\":true,\"type\":0,\"shareUrl\":\"" + PAGE + "\"}");
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        // Rebuilds the request the app sent to WeChat from the intent's extras, so the answer can
        // carry the same transaction.
        request.fromBundle(waitForWeChat(page.get()).getExtras());
        // Stopping the page mirrors WeChat taking the foreground.
        page.pause().stop();

        SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        // The answer echoes the request's transaction, tying it to the share the page started.
        answer.transaction = request.transaction;
        Activity entry = launch(fromWeChat(bundleOf(answer)));
        // WXEntryActivity finishes as soon as it has handled the answer.
        assertTrue(entry.isFinishing());
        assertTrue(WXEntryActivity.WXShareSuccess);

        // Clears earlier toasts, so toastText reads only the toast shown on resume.
        ShadowToast.reset();
        page.restart().resume();
        idleFor(100);
        assertEquals("分享成功", toastText());
        // Once the toast has been shown, the flag is cleared again.
        assertFalse(WXEntryActivity.WXShareSuccess);
    }

    @Test
    public void cancelledShareIsNotDoneAndTheAuthCodeReachesThePageAsAUnionId() throws Exception {
        logIn();
        ActivityController<WebActivity> page = Robolectric.buildActivity(WebActivity.class,
                new Intent(app(), WebActivity.class).putExtra("url", PAGE)).setup();
        page.pause().stop();
        // Set beforehand so the assertion shows that a cancel clears the flag, not merely that it
        // was never set.
        WXEntryActivity.WXShareSuccess = true;
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        launch(fromWeChat(bundleOf(cancelled)));
        assertFalse(WXEntryActivity.WXShareSuccess);

        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "wechat-code-1";
        launch(fromWeChat(bundleOf(auth)));
        assertTrue(WXEntryActivity.WXAuthSuccess);
        assertEquals("wechat-code-1", LawApplication.weChatAuthCode);

        // Back on the page, the code is exchanged at WeChat for the union id that the page is handed.
        page.restart().resume();
        WebView view = page.get().findViewById(R.id.webView);
        // The union id reaches the page as evaluated JavaScript webapi.wechatUnionId('…') with a
        // non-empty id. The test polls because the exchange is asynchronous.
        waitUntil(() -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript())
                .matches("javascript:webapi\\.wechatUnionId\\('[^']+'\\)"), 10_000);
    }

    @Test
    public void subscribeConsentReachesTheServerOnlyWhenConfirmed() throws Exception {
        logIn();
        installWeChat();
        WebActivity page = launch(new Intent(app(), WebActivity.class).putExtra("url", PAGE));
        // subMsgId 12 must reappear in the record the server receives.
        prompt(page, "{\"msgTag\":\"WXMessage\",\"subMsgId\":12}");

        launch(fromWeChat(subscribeAnswer("confirm")));
        waitUntil(() -> subscriptions().size() == 1, 10_000);
        JsonObject sent = subscriptions().get(0).getAsJsonObject();
        // openId comes from the openid parameter in the reply's messageExt.
        assertEquals("open-1", sent.get("openId").getAsString());
        assertEquals(12, sent.get("subMsgId").getAsInt());

        launch(fromWeChat(subscribeAnswer("reject")));
        // The real sleep and the idle give a rejected reply time to reach the server if it were
        // sent, before the count is checked to still be 1.
        Thread.sleep(500);
        idleFor(100);
        assertEquals(1, subscriptions().size());
    }

    /** A subscribe-message answer, which WeChat sends as a message shown from WeChat. */
    private static Bundle subscribeAnswer(String action) {
        ShowMessageFromWX.Req shown = new ShowMessageFromWX.Req();
        shown.message = new WXMediaMessage();
        shown.message.messageExt = "weixin://?wx_internal_resptype=subscribemessage&ret=0&openid=open-1"
                + "&template_id=&scene=100&action=" + action + "&reserved=demoapp";
        Bundle bundle = new Bundle();
        shown.toBundle(bundle);
        return bundle;
    }

    private static Bundle bundleOf(BaseResp answer) {
        Bundle bundle = new Bundle();
        // Writes the response into the bundle layout that WXEntryActivity reads back through the
        // SDK.
        answer.toBundle(bundle);
        return bundle;
    }

    private static JsonArray subscriptions() {
        JsonObject logs = serverState().get("logs").getAsJsonObject();
        // Before any subscription arrives there is no key, so an empty array is returned.
        return logs.has("wechat-subscribe") ? logs.getAsJsonArray("wechat-subscribe") : new JsonArray();
    }
}
