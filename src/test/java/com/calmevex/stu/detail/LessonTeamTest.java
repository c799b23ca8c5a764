/*
 * Drives the team invite round trip between the lesson detail and WeChat. The test builds the
 * detail through an ActivityController so it can pause, stop and restart the screen around the
 * share, as happens when the user leaves for WeChat. The team-up dialog, the channel dialog and
 * the chat channel lead the app to create a team on the server and then send a webpage share to
 * the installed WeChat. weChatReportsTheShare fakes WeChat's reply into WXEntryActivity; after the
 * detail resumes, it must show the team's members. The team helper reads the server's state to
 * learn the new team's id, which the share link must carry.
 */
package com.calmevex.stu.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.wxapi.WXEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * Teaming up for the upcoming class. The invite goes out through WeChat (a WeChat installed
 * on the device, as the WeChat SDK checks it); once WeChat reports the share, the detail shows the
 * team.
 */
public class LessonTeamTest extends DetailTestBase {

    /** Tommy's team for the class at the server, or null. */
    private static JsonObject team(long classSchId) {
        synchronized (serverState()) { // the server's thread changes the list under this lock
            // "teams" is absent until the first team is made, so a missing entry means no team
            // yet.
            JsonElement teams = serverState().get("teams");
            if (teams == null) {
                return null;
            }
            for (JsonElement e : teams.getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                // A team matches on its class schedule and on the serialized members array
                // containing the student id's digits.
                if (t.get("classSchId").getAsLong() == classSchId && t.get("members").toString().contains("10001")) {
                    return t;
                }
            }
        }
        return null;
    }

    /** What WeChat sends back to the app's entry activity when the share went out. */
    private Intent weChatReportsTheShare(LessonDetailActivityPhone detail) {
        // errCode 0 is the WeChat SDK's success code. The transaction and the token key complete
        // the reply that the entry activity receives.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        resp.transaction = "webpage";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The Args address the app's own WXEntryActivity, and the content string gives the reply's
        // origin.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=wechat";
        args.bundle = extras;
        // send starts the target from the detail activity, so Robolectric records the intent
        // instead of running it. The method returns that intent so the test can launch it.
        assertTrue(MMessageActV2.send(detail, args));
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void anInviteGoesToWeChatAndTheTeamShows() throws Exception {
        logIn();
        // The WeChat SDK checks that WeChat is installed before sharing, so the test installs it
        // first.
        installWeChat();
        // A kept controller lets the test pause, stop and restart this same detail later. The
        // launch helper used elsewhere offers no such control.
        ActivityController<LessonDetailActivityPhone> screen = Robolectric.buildActivity(LessonDetailActivityPhone.class,
                lessonIntent(LessonDetailActivityPhone.class, 0, 1101L, UPCOMING_CLASS)).setup();
        LessonDetailActivityPhone detail = screen.get();
        TextView teamUp = detail.findViewById(R.id.tv_team_up);
        // Waits up to 15 s for the team-up button to become visible.
        waitUntil(() -> teamUp.getVisibility() == View.VISIBLE, 15_000);

        teamUp.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10_000);
        Dialog invite = ShadowDialog.getLatestDialog();
        assertEquals("组队上课", ((TextView) invite.findViewById(R.id.tv_title)).getText().toString());
        invite.findViewById(R.id.tv_sure).performClick();
        // Confirming replaces the invite dialog with the share-channel dialog. The test detects
        // that by waiting for a different latest dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != invite, 5_000);
        Dialog channels = ShadowDialog.getLatestDialog();
        channels.findViewById(R.id.ll_share_wxpy).performClick();

        // The team exists at the server before the share intent goes out, so the test waits for
        // the team first.
        waitUntil(() -> team(UPCOMING_CLASS) != null, 10_000);
        // The one-element array is a holder that the lambda can write to. Each poll takes one
        // started intent and keeps it only if it targets the WeChat package, so earlier intents
        // are skipped.
        Intent[] sent = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(detail).getNextStartedActivity();
            if (next != null && next.getComponent() != null && WECHAT.equals(next.getComponent().getPackageName())) {
                sent[0] = next;
            }
            return sent[0] != null;
        }, 15_000);
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent[0].getComponent().getClassName());
        // Rebuilds the request from the intent's extras to read exactly what the app handed to
        // WeChat.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent[0].getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        WXMediaMessage message = req.message;
        assertEquals("组队上课", message.title);
        // The description doubles as the failure message, so a mismatch shows the text that was
        // actually sent.
        assertTrue(message.description, message.description.contains("上课时间："));
        // The invite link names the new team and who invites.
        long teamId = team(UPCOMING_CLASS).get("id").getAsLong();
        // Example: if the server gave the team id 3, the link ends in
        // teamId=3&expire=1200&referrerId=10001&stuId=10001.
        assertEquals("http://dev-wx.lessons.example/team?teamId=" + teamId + "&expire=1200&referrerId=10001&stuId=10001",
                ((WXWebpageObject) message.mediaObject).webpageUrl);

        // Pausing and stopping the detail stands in for leaving the app for WeChat, so that
        // restart and resume below take the path of returning.
        screen.pause().stop();
        Intent reply = weChatReportsTheShare(detail);
        assertNotNull(reply);
        // The entry activity handles the reply and finishes itself, which the next line checks.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        assertTrue(entry.isFinishing());
        screen.restart().resume();

        // Waits for a new showing dialog that holds a member slot, which sets the members dialog
        // apart from the channel dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != channels && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.teamInfo_1) != null, 10_000);
        Dialog members = ShadowDialog.getLatestDialog();
        View first = members.findViewById(R.id.teamInfo_1);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals("Tommy", ((TextView) first.findViewById(R.id.TextView_name)).getText().toString());
        assertEquals("继续邀请", ((TextView) members.findViewById(R.id.tv_one_btn)).getText().toString());
    }
}
