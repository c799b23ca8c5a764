/*
 * Launches the app from its launcher entry and follows where NewStartActivity routes. With no
 * stored token it opens log-in with shanyan_login set. With a token stored from a server log-in,
 * it refreshes that token and opens the main screen. With the server stopped, it shows a
 * ConfirmDialog carrying the server-error text.
 */
package com.calmevex.stu.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.widget.TextView;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.calmevex.stu.ui.login.NewLoginActivity;
import com.calmevex.stu.ui.login.NewStartActivity;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.ui.dialog.ConfirmDialog;

/** The start screen routes by the stored log-in, refreshing a stored token. */
public class StartTest extends AppTestBase {

    @Test
    public void withoutTokenTheStartGoesToLogIn() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity start = launchLauncher();
        assertTrue(start instanceof NewStartActivity);

        // 20 s gives the start screen's own delays and requests time to finish before its next
        // screen is read.
        Activity next = waitForNext(start, 20_000);
        assertEquals(NewLoginActivity.class, next.getClass());
        assertTrue(next.getIntent().getBooleanExtra("shanyan_login", false));
    }

    @Test
    public void storedTokenIsRefreshedAndOpensTheMainScreen() throws Exception {
        JsonObject login = ServerLogin.logIn("13800138000");
        String token = login.get("accessToken").getAsString();
        setPref("accessToken", token);
        setPref("StuId", login.get("id").getAsLong());
        // isCompleteInfo 1 is stored along with the token and id, as after a finished profile.
        setPref("isCompleteInfo", 1);

        Intent next = waitForNextIntent(launchLauncher(), 20_000);
        assertEquals(MainPhoneActivity.class.getName(), next.getComponent().getClassName());
        String refreshed = app.config.AppSettings.getInstance().getAccessToken();
        // The token must be non-empty and differ from the one stored, which shows a refresh took
        // place.
        assertTrue(!refreshed.isEmpty() && !refreshed.equals(token));
    }

    @Test
    public void serverErrorShowsTheRetryDialog() throws Exception {
        // Stopping the server makes the start screen's request fail. The finally block restarts it
        // even when an assertion throws, so later tests find the server running.
        stopServer();
        try {
            Activity start = launchLauncher();
            // Waits on the dialog's type rather than a fixed delay, since the dialog appears only
            // after the request errors.
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog, 20_000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(start.getString(R.string.dialog_tip_server_error),
                    ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        } finally {
            startServer();
        }
    }
}
