/*
 * Checks logging out from the phone settings screen and from the pad user centre. Cancelling the
 * confirm dialog keeps the stored student id. Confirming clears the access token and the student
 * id in AppSettings, starts the log-in activity and finishes the screen. touch drives a view that
 * reacts to raw touch events, and draws it first so it has a hit area.
 */
package com.calmevex.stu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.login.NewLoginActivity;
import com.calmevex.stu.ui.set.NewSetActivityPhone;
import com.calmevex.stu.ui.set.pad.UserCenterPadActivity;

import app.config.AppSettings;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Logging out asks first; confirmed, the student's data is dropped and the log-in screen opens. */
public class LogoutTest extends SettingsTestBase {

    @Test
    public void phoneLogsOutAfterConfirming() throws Exception {
        logIn();
        NewSetActivityPhone settings = launch(new Intent(app(), NewSetActivityPhone.class));
        settings.findViewById(R.id.tv_logout).performClick();
        tapDialogButton("取消");
        // After Cancel, the stored id is still the logged-in student's.
        assertEquals(STU_ID, AppSettings.getInstance().getStuId());

        settings.findViewById(R.id.tv_logout).performClick();
        tapDialogButton("确定");
        // The token is cleared to the empty string, not null, and the id is cleared to 0.
        assertEquals("", AppSettings.getInstance().getAccessToken());
        assertEquals(0, AppSettings.getInstance().getStuId());
        // waitForNextIntent waits up to 5 s, because the log-in screen may start only after
        // asynchronous work.
        assertEquals(NewLoginActivity.class.getName(), waitForNextIntent(settings, 5000).getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    /** Taps a view that acts on the touch itself rather than a click (it takes its hit area from drawing). */
    private void touch(View view) {
        // Drawing once into an offscreen bitmap lets the view compute the hit area it takes from
        // drawing; without it the touch would miss.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = android.os.SystemClock.uptimeMillis();
        // The touch lands at the view's centre, e.g. a 200 x 80 view is touched at (100, 40).
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event, a short tap rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(500);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void padLogsOutFromTheSettingsPage() throws Exception {
        logIn();
        UserCenterPadActivity center = launch(new Intent(app(), UserCenterPadActivity.class));
        idleFor(500);
        // On the pad the settings page is opened by touch, and the logout button then belongs to
        // that page.
        touch(center.findViewById(R.id.stvSysSetting));
        center.findViewById(R.id.tv_logout).performClick();
        tapDialogButton("确定");
        assertEquals("", AppSettings.getInstance().getAccessToken());
        assertEquals(NewLoginActivity.class.getName(), waitForNextIntent(center, 5000).getComponent().getClassName());
    }
}
