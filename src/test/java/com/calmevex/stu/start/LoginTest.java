/*
 * Drives NewLoginActivity against the server in a fixed order: request a code, read the code from
 * serverState(), type it and log in. A known number reaches the main screen with its token and
 * student id stored. A new number goes on to profile completion. A wrong code shows the server's
 * message under the inputs, and a short number is refused before any request. requestCode is the
 * shared first step. It returns only once the server holds a code and the button shows its
 * countdown.
 */
package com.calmevex.stu.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.calmevex.stu.ui.login.NewLoginActivity;
import com.calmevex.stu.ui.login.NewLoginCompleteActivity;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import app.config.AppSettings;

/** Logging in with a phone number and the code the server sends. */
public class LoginTest extends AppTestBase {

    /** The log-in screen as the start screen opens it. */
    private Activity openLogin() throws Exception {
        Intent intent = new Intent(app(), NewLoginActivity.class);
        // shanyan_login is set the same way the start screen sets it, as StartTest checks.
        intent.putExtra("shanyan_login", true);
        return launch(intent);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void requestCode(Activity login, String phone) throws Exception {
        type(login, R.id.et_username, phone);
        login.findViewById(R.id.tv_get_code).performClick();
        // Both conditions are needed. The stored code shows the request reached the server, and
        // the label ending in s后获取 shows the screen has started its countdown.
        waitUntil(() -> serverState().smsCode(phone) != null && text(login, R.id.tv_get_code).endsWith("s后获取"), 10_000);
    }

    @Test
    public void theCodeTheServerSentLogsInAndOpensTheNextScreen() throws Exception {
        // Fixes ANDROID_ID so the log-in body written to the log can be matched exactly below.
        Settings.System.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Activity login = openLogin();
        requestCode(login, "13800138000");
        assertFalse(login.findViewById(R.id.tv_get_code).isActivated());

        type(login, R.id.et_password, serverState().smsCode("13800138000"));
        login.findViewById(R.id.btn_login).performClick();

        Intent next = waitForNextIntent(login, 10_000);
        assertEquals(MainPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AppSettings.getInstance().getAccessToken().isEmpty());
        // 10001 is the id the server gives this number, the same as STU_ID in the settings tests.
        assertEquals(10001L, AppSettings.getInstance().getStuId());
        // The login body carries the device's Android id.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("\"smsCode\"") && l.msg.contains("\"androidId\":\"a1b2c3d4e5f60718\"")));
    }

    @Test
    public void aNewNumberGoesOnToCompleteTheProfile() throws Exception {
        Activity login = openLogin();
        requestCode(login, "13900001111");
        type(login, R.id.et_password, serverState().smsCode("13900001111"));
        login.findViewById(R.id.btn_login).performClick();

        Activity next = waitForNext(login, 10_000);
        assertEquals(NewLoginCompleteActivity.class, next.getClass());
        assertTrue(next.getIntent().getBooleanExtra("is_new_register", false));
    }

    @Test
    public void aWrongCodeShowsTheServersMessageUnderTheInputs() throws Exception {
        Activity login = openLogin();
        requestCode(login, "13800138001");
        // Picks a code that is sure to differ from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        type(login, R.id.et_password, "000000".equals(serverState().smsCode("13800138001")) ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();

        // The error label starts empty. Waiting for any text before comparing it avoids racing the
        // server's reply.
        waitUntil(() -> !text(login, R.id.tv_error_info).isEmpty(), 10_000);
        assertEquals("验证码错误", text(login, R.id.tv_error_info));
        // No activity was started, so the user stays on the log-in screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aShortNumberIsRefusedBeforeAnyRequest() throws Exception {
        Activity login = openLogin();
        // Ten digits, one fewer than the eleven-digit numbers the other tests use.
        type(login, R.id.et_username, "1380013800");
        login.findViewById(R.id.tv_get_code).performClick();
        idleFor(1000);

        assertEquals("请输入正确的手机号", text(login, R.id.tv_error_info));
        // The server holds no code for this number, which shows that the request was never sent.
        assertNull(serverState().smsCode("1380013800"));
    }
}
