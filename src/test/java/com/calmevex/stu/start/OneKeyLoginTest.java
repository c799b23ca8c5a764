/*
 * Grants READ_PHONE_STATE and gives the shadow TelephonyManager a line number, then opens the
 * log-in screen the way the start screen does. Without any typing, the screen must log that number
 * in and start the main screen. It must also store the number's student id and phone in
 * AppSettings.
 */
package com.calmevex.stu.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.ui.login.NewLoginActivity;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;

import org.junit.Test;

import app.config.AppSettings;

/** One-key log-in with the number the device's SIM gives. */
public class OneKeyLoginTest extends AppTestBase {

    @Test
    public void theSimsNumberLogsInWithoutACode() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app().getSystemService(TelephonyManager.class)).setLine1Number("13800138002");
        Intent intent = new Intent(app(), NewLoginActivity.class);
        intent.putExtra("shanyan_login", true);
        Activity login = launch(intent);

        Intent next = waitForNextIntent(login, 10_000);
        assertEquals(MainPhoneActivity.class.getName(), next.getComponent().getClassName());
        // 10003 is the id the server gives this number.
        assertEquals(10003L, AppSettings.getInstance().getStuId());
        assertEquals("13800138002", AppSettings.getInstance().getPhone());
    }
}
