/*
 * Typing the app's debug code from AppSettings into both log-in fields and pressing log-in must
 * open DebugDialog instead of logging in. Checking the dialog's sDebugServer switch then sets the
 * AppSettings host to 4. It also moves ServerUrls from the dev hosts to the test hosts at once,
 * for both API and socket.
 */
package com.calmevex.stu.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.calmevex.stu.ui.login.NewLoginActivity;
import com.calmevex.stu.widget.DebugDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppSettings;
import app.config.ServerUrls;

/** The debug code opens DebugDialog, whose environment switch the app's URLs follow. */
public class DebugEnvironmentTest extends AppTestBase {

    @Test
    public void theDebugDialogSwitchesTheServerEnvironment() throws Exception {
        Activity login = launch(new Intent(app(), NewLoginActivity.class));
        String code = String.valueOf(AppSettings.getInstance().getDbCode());
        ((EditText) login.findViewById(R.id.et_username)).setText(code);
        ((EditText) login.findViewById(R.id.et_password)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        // Idles 500 ms so the click's handling can show the dialog before it is looked up.
        idleFor(500);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DebugDialog);
        // Before the switch is checked, the URLs are still the dev ones.
        assertEquals("http://dev-api.lessons.example", ServerUrls.getApiBaseUrl());
        ((CompoundButton) dialog.findViewById(R.id.sDebugServer)).setChecked(true);

        assertEquals(4, AppSettings.getInstance().getHost());
        assertEquals("http://test-api.lessons.example", ServerUrls.getApiBaseUrl());
        assertEquals("ws://test-socket.lessons.example/websocket", ServerUrls.getSocketUrl());
    }
}
