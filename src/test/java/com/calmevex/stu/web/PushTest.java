/*
 * Logs in, opens the start screen with a push deep link, and grants its permission request; the
 * main screen then routes the link to an invite web page with the user's id filled in. The
 * server's push binding must carry the push SDK's client id. The second test checks that a deep
 * link still opens its page when a plain launch of the start screen came first in the same
 * process.
 */
package com.calmevex.stu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.login.NewStartActivity;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import org.junit.Test;

/** Granting notifications starts push; the client id is bound; a push opens its page. */
public class PushTest extends WebTestBase {

    @Test
    public void grantedPushIsBoundAndAPushOpensItsPage() throws Exception {
        logIn();
        // The main screen fills %d with the user's id, so with id 10001 the page URL ends in
        // ?referrerId=10001.
        setPref("inviteUrl", PAGE + "?referrerId=%d");
        Activity start = launch(new Intent(app(), NewStartActivity.class)
                .setData(Uri.parse("calmevex://push?type=1&page=3")));
        // Calls the permission callback directly, as if both permissions had been granted for
        // request 1000.
        start.onRequestPermissionsResult(1000,
                new String[]{Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        String clientId = PushManager.getInstance().getClientid(app());
        // A client id shows that granting the permissions started the push SDK.
        assertNotNull(clientId);

        // The start screen routes a logged-in phone to the main screen.
        Activity main = launch(new Intent(app(), MainPhoneActivity.class));
        Intent invite = waitForNextIntent(main, 10_000);
        assertEquals(WebActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(PAGE + "?referrerId=10001", invite.getStringExtra("url"));
        // The intent also flags the page as an invite.
        assertTrue(invite.getBooleanExtra("isInvite", false));

        // The binding is posted asynchronously, so the test polls the server state until exactly
        // one binding appears.
        waitUntil(() -> serverState().get("push-bindings").getAsJsonArray().size() == 1, 10_000);
        JsonObject binding = serverState().get("push-bindings").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(clientId, binding.get("clientId").getAsString());
        assertEquals("13800138000", binding.get("alias").getAsString());
    }

    @Test
    public void aDeepLinkAfterAPlainLaunchInTheSameProcessStillOpensItsPage() throws Exception {
        logIn();
        setPref("inviteUrl", PAGE + "?referrerId=%d");
        // A plain launch with no data, then a second launch carrying the link. The link of the
        // later launch must still be routed.
        launch(new Intent(app(), NewStartActivity.class));
        launch(new Intent(app(), NewStartActivity.class).setData(Uri.parse("calmevex://push?type=1&page=3")));

        // The next intent the main screen starts is the invite page.
        Intent invite = waitForNextIntent(launch(new Intent(app(), MainPhoneActivity.class)), 10_000);
        assertEquals(PAGE + "?referrerId=10001", invite.getStringExtra("url"));
    }
}
