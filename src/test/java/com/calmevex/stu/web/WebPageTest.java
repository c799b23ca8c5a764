/*
 * Drives the app's web pages end to end. Each test logs in, launches WebActivity or TabWebActivity
 * on PAGE, and then feeds JSON messages to the page's JsToAndroid bridge through prompt. It then
 * checks how the app answers: the client data it returns, the WeChat request it hands off, the
 * activity it starts, or whether the page finishes. The order of steps inside a test matters,
 * because getNextStartedActivity removes each started intent from the shadow's queue as it reads
 * it, so every check sees only what the message just before it started.
 */
package com.calmevex.stu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.h5.TabWebActivity;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.presections.transition.PreSectionTransitionActivity;
import com.calmevex.stu.ui.login.NewLoginActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.config.AppSettings;

/** A web page loads its URL and the app answers what the page sends through the JS bridge. */
public class WebPageTest extends WebTestBase {

    @Test
    public void phonePageLoadsItsUrlAndAnswersThePage() throws Exception {
        // logIn stores the access token in the field token, and the client data answer below is
        // checked against that value.
        logIn();
        // The share steps wait for an intent that targets WeChat's package, so WeChat is set up as
        // installed before the page opens.
        installWeChat();
        WebActivity page = launch(new Intent(app(), WebActivity.class).putExtra("url", PAGE));
        // The last URL the WebView loaded equals the "url" extra exactly, so the activity loads it
        // with nothing added.
        assertEquals(PAGE, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // prompt returns the bridge's string answer synchronously; getClientDataSync answers a
        // JSON object with a key for each name asked for in data.
        JSONObject client = new JSONObject(prompt(page,
                "{\"msgTag\":\"getClientDataSync\",\"data\":[\"token\",\"userId\",\"device\"]}"));
        assertEquals(token, client.getString("token"));
        assertEquals(10001, client.getLong("userId"));
        assertEquals("Android", client.getString("device"));

        // isShareByUrl true with type 1 must give a web page share to the Timeline scene, as the
        // checks below show.
        prompt(page, "{\"msgTag\":\"h5Share\",\"isShareByUrl\":true,\"type\":1,\"shareUrl\":\"" + PAGE
                + "?from=share\",\"title\":\"Invite\",\"desc\":\"Come along\"}");
        SendMessageToWX.Req share = new SendMessageToWX.Req();
        // waitForWeChat drains started activities until one targets WeChat; its extras hold the
        // serialized request, which fromBundle rebuilds.
        share.fromBundle(waitForWeChat(page).getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
        assertEquals(PAGE + "?from=share", ((WXWebpageObject) share.message.mediaObject).webpageUrl);

        // With course type, tag type and class schedule all 0, courseDetailId 1101 must open the
        // phone lesson detail for a result with request code 163, carrying the id as a long extra.
        prompt(page, "{\"msgTag\":\"displayLessonDetail\",\"courseType\":0,\"courseTagType\":0,"
                + "\"classSchId\":0,\"courseDetailId\":1101}");
        ShadowActivity.IntentForResult detail = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LessonDetailActivityPhone.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(163, detail.requestCode);
        assertEquals(1101L, detail.intent.getLongExtra("courseDetailId", 0));

        // The reason closeSafe finishes the page; the tablet test shows that closeUnsafe does not.
        prompt(page, "{\"msgTag\":\"closeH5Page\",\"reason\":\"closeSafe\"}");
        assertTrue(page.isFinishing());
    }

    /**
     * h5ShareNew with type 0 goes to a chat session, not the timeline. For the classEnd resource,
     * channelId=1104 is joined with '&' after the URL's own query, and the title comes from
     * shortTitle.
     */
    @Test
    public void classEndShareGoesToWeChatWithItsChannel() throws Exception {
        logIn();
        installWeChat();
        WebActivity page = launch(new Intent(app(), WebActivity.class).putExtra("url", PAGE));
        prompt(page, "{\"msgTag\":\"h5ShareNew\",\"shareByUrl\":true,\"type\":0,\"resource\":\"classEnd\","
                + "\"shareUrl\":\"" + PAGE + "?lesson=1101\",\"shortTitle\":\"My class\",\"description\":\"Done\"}");
        SendMessageToWX.Req share = new SendMessageToWX.Req();
        share.fromBundle(waitForWeChat(page).getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
        assertEquals(PAGE + "?lesson=1101&channelId=1104", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        assertEquals("My class", share.message.title);
    }

    /**
     * The TABLET qualifier gives tablet resources, and the page runs in TabWebActivity instead of
     * WebActivity.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void padPageIgnoresUnknownTagsAndEndsAtTheAward() throws Exception {
        logIn();
        TabWebActivity page = launch(new Intent(app(), TabWebActivity.class).putExtra("url", PAGE));
        assertEquals(PAGE, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // An unknown msgTag answers an empty string and has no other effect.
        assertEquals("", prompt(page, "{\"msgTag\":\"noSuchTag\",\"type\":2}"));
        // closeUnsafe also answers empty, and neither starts an activity nor finishes the page, as
        // the next two checks show.
        assertEquals("", prompt(page, "{\"msgTag\":\"closeH5Page\",\"reason\":\"closeUnsafe\"}"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        // endToAward with count 3 opens the transition screen with 3 as AwardDiamond and finishes
        // the page.
        prompt(page, "{\"msgTag\":\"endToAward\",\"type\":2,\"count\":3}");
        Intent award = shadowOf(page).getNextStartedActivity();
        assertEquals(PreSectionTransitionActivity.class.getName(), award.getComponent().getClassName());
        assertEquals(3, award.getIntExtra("AwardDiamond", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void toClientLoginLogsOutToTheLogInScreenOnce() throws Exception {
        logIn();
        WebActivity page = launch(new Intent(app(), WebActivity.class).putExtra("url", PAGE));

        // toClientLogin clears the stored access token to an empty string and opens
        // NewLoginActivity.
        prompt(page, "{\"msgTag\":\"toClientLogin\"}");
        assertEquals(NewLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppSettings.getInstance().getAccessToken());

        // errorOccuredInH5 with code 102 arrives after the logout and must start nothing more, so
        // the page leads to the login screen only once.
        prompt(page, "{\"msgTag\":\"errorOccuredInH5\",\"errorCode\":102}");
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
