package com.calmevex.stu.achieve;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.start.ServerLogin;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The achievement, message and key-point tests start logged in, as after an earlier session of the app. */
abstract class AchieveTestBase extends AppTestBase {
    static final String PHONE_NUMBER = "13800138000";
    static final long STU_ID = 10001;

    /** Each test meets the built-in seed as it is: achievements seen and awards claimed stay on the server. */
    @Before
    public void freshServer() throws Exception {
        restartServer(null);
    }

    /** Frames run only as the clock moves: the home screens' shaking icons would keep the looper busy. */
    @Before
    public void pauseChoreographer() {
        ShadowChoreographer.setPaused(true);
    }

    /** A device with free space: below 200 MB the phone's main screen asks to clean up first. */
    @Before
    public void freeStorage() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
    }

    /** Logs the seed's student in at the server and stores what the log-in screen keeps of it. */
    void logIn() throws Exception {
        JsonObject data = ServerLogin.logIn(PHONE_NUMBER);
        setPref("accessToken", data.get("accessToken").getAsString());
        setPref("StuId", data.get("id").getAsLong());
        setPref("isCompleteInfo", 1);
        setPref("achievePointCnt", data.get("achievePointCnt").getAsInt());
    }

    /** Forgets the activities that one has started so far. */
    static void drain(android.app.Activity activity) {
        while (org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity() != null) {
            // started before the step under test
        }
    }

    /** The dialog on screen now showing this text, or null. */
    static Dialog dialogShowing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        return null;
    }
}
