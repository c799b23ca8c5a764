package com.calmevex.stu.settings;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.calmevex.stu.start.ServerLogin;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tests start logged in, as after an earlier session of the app. */
abstract class SettingsTestBase extends AppTestBase {
    static final String PHONE_NUMBER = "13800138000";
    static final long STU_ID = 10001;

    /** Logs the seed's student in at the server and stores the session in the app's preferences. */
    void logIn() throws Exception {
        JsonObject data = ServerLogin.logIn(PHONE_NUMBER);
        setPref("accessToken", data.get("accessToken").getAsString());
        setPref("StuId", data.get("id").getAsLong());
        setPref("isCompleteInfo", 1);
    }

    /** Taps the button of the ConfirmDialog on screen that shows this text. */
    void tapDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView button = findText(dialog.getWindow().getDecorView(), text);
        button.performClick();
        idleFor(600);
    }

    /** The text of the app's latest toast (its own view), or null. */
    String toast() {
        idleFor(10);
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView(), R.id.tv_msg);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
