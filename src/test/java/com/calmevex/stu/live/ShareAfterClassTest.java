/*
 * Drives the after-class share page end to end: the page is built with a lesson's extras, its
 * first study card is checked, and the moments share is caught as the intent sent to WeChat. A
 * share-done response is then delivered back through the app's WeChat entry activity, with the
 * page paused and stopped before it and restarted after it, as when WeChat takes the foreground
 * and returns. The student's award count on the server is read before and after. Finally the
 * forward button opens the homework screen and closes the page.
 */
package com.calmevex.stu.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.afterclassshare.phone.ShareLessonStudyActivityPhone;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;


/** After class, the study card and its share. */
public class ShareAfterClassTest extends LiveTestBase {

    /** The study card, a share to moments through WeChat and the daily award it earns, then the homework. */
    @Test
    public void shareAfterClass() throws Exception {
        logIn();
        installWeChat();
        // The baseline is read first so the later check is a difference of exactly 5 from this
        // value, whatever earlier tests left behind.
        long diamondsBefore = server.state().student(10001).get("awardCnt").getAsLong();
        ActivityController<ShareLessonStudyActivityPhone> controller = Robolectric.buildActivity(ShareLessonStudyActivityPhone.class, new Intent(app(), ShareLessonStudyActivityPhone.class)
                .putExtra("courseType", 2).putExtra("courseTagType", 0).putExtra("courseId", 14L)
                .putExtra("courseDetailId", 1401L).putExtra("courseDetailLevel", 1)
                .putExtra("courseDetailWorkTemplate", 0).putExtra("classSchId", CLASS)
                .putExtra("isMVP", true).putExtra("isHasClassAfter", 1).putExtra("isFirstClass", false)).setup();
        ShareLessonStudyActivityPhone share = controller.get();
        // The card list is the first child of the share content container; cards arrive later,
        // hence the wait before reading the title.
        RecyclerView cards = (RecyclerView) ((ViewGroup) share.findViewById(R.id.vp_share_content)).getChildAt(0);
        waitUntil(() -> cards.getChildCount() > 0, 15_000);
        TextView title = cards.getChildAt(0).findViewById(R.id.tv_share_title);
        assertEquals("Phonics Lesson 1", title.getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.fl_share_award).getVisibility());

        share.findViewById(R.id.iv_share_moments).performClick();
        // A one-element array lets the lambda store the captured intent, since a lambda may only
        // read effectively final locals.
        Intent[] toWeChat = new Intent[1];
        waitUntil(() -> (toWeChat[0] = shadowOf(share).getNextStartedActivity()) != null, 15_000);
        assertEquals(WECHAT, toWeChat[0].getComponent().getPackageName());
        // Rebuilding the request from the intent's extras checks what the page actually sent: a
        // timeline scene carrying an image object.
        SendMessageToWX.Req request = new SendMessageToWX.Req(toWeChat[0].getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, request.scene);
        assertTrue(request.message.mediaObject instanceof WXImageObject);

        // WeChat reports the share done to the app's entry activity, and the page comes back to the front.
        controller.pause().stop();
        SendMessageToWX.Resp done = new SendMessageToWX.Resp();
        // The response carries the request's transaction so it pairs with the share that was sent.
        done.transaction = request.transaction;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app().getPackageName();
        answer.targetClassName = WXEntryActivity.class.getName();
        answer.content = "weixin://sendresp?appid=wechat";
        answer.bundle = new Bundle();
        done.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(MMessageActV2.send(share, answer));
        // The entry activity that the response started is launched here and must finish at once
        // after handling it.
        assertTrue(launch(shadowOf(share).getNextStartedActivity()).isFinishing());
        // Once the award is claimed the forward button shakes in a loop, so frames run only as
        // the clock moves.
        ShadowChoreographer.setPaused(true);
        controller.restart().resume();
        waitUntil(() -> server.state().student(10001).get("awardCnt").getAsLong() > diamondsBefore, 10_000);
        // Exactly five: a baseline of 120 must become 125, not merely anything larger.
        assertEquals(diamondsBefore + 5, server.state().student(10001).get("awardCnt").getAsLong());

        // One tap must both start the Phonics homework screen and finish the share page.
        share.findViewById(R.id.fl_forward_work).performClick();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.calmevex.stu.ui.lesson.phc.PhonicsWorkActivity", next.getComponent().getClassName());
        assertTrue(share.isFinishing());
    }
}
