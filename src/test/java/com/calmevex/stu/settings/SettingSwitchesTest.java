/*
 * Drives a logged-in student's settings screens under Robolectric and checks that each switch
 * changes the UI at once and is also written to AppSettings. Each test calls logIn first, then
 * launches a screen, clicks a row and answers the ConfirmDialog by its button text. It then
 * asserts on the views and on the AppSettings singleton. Prefs set with setPref before any launch
 * play the part of an earlier session. warm() renders the EyeCareLayout into a small bitmap, so
 * the tint is checked by pixel rather than by flag. NATIVE graphics mode is what makes drawing
 * onto a Bitmap produce real pixels.
 */
package com.calmevex.stu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.eyecardmode.widget.EyeCareLayout;
import com.calmevex.stu.ui.set.AIMeasuringDistanceActivity;
import com.calmevex.stu.ui.set.NewExtremeModeActivityPhone;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.calmevex.stu.ui.set.NewSetActivityPhone;

import app.config.AppSettings;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The settings' switches act at once, are kept, and AI distance is refused on a weak device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingSwitchesTest extends SettingsTestBase {

    /** Whether the screen's eye-care layer paints its warm tint over a white page. */
    private static boolean warm(Activity screen) {
        // Only the decor view's direct children are scanned. If several are EyeCareLayout the last
        // one wins. If none is found, layer stays null and draw() below throws, which fails the
        // test.
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        EyeCareLayout layer = null;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof EyeCareLayout) {
                layer = (EyeCareLayout) decor.getChildAt(i);
            }
        }
        // A 4x4 canvas filled white is enough, because any tint the layer paints is blended over
        // white and pixel (1,1) lies inside it.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        layer.draw(canvas);
        // Pure white has blue 255 and a warm tint lowers the blue channel, so blue under 250
        // counts as tinted. An untouched pixel reads 255 and gives false.
        return Color.blue(bitmap.getPixel(1, 1)) < 250;
    }

    /**
     * Each call launches a new settings activity, so a later call reads the state that a fresh
     * screen loads.
     */
    private NewSetActivityPhone settings() throws Exception {
        return launch(new Intent(app(), NewSetActivityPhone.class));
    }

    @Test
    public void eyeCareTintsEveryScreenAndIsKept() throws Exception {
        logIn();
        NewSetActivityPhone settings = settings();
        // A second screen is opened before the switch so the test can show that the tint reaches
        // an already open activity, not just the one clicked.
        Activity other = launch(new Intent(app(), NewExtremeModeActivityPhone.class));
        assertFalse(warm(settings));

        settings.findViewById(R.id.ll_eye_care).performClick();
        // tapDialogButton finds the dialog button by its label and then idles 600 ms for the
        // change to apply. 开启 turns the setting on and 关闭 turns it off.
        tapDialogButton("开启");
        assertEquals("开启", text(settings.getWindow().getDecorView(), R.id.tv_eye_care_status));
        assertTrue(warm(settings));
        assertTrue(warm(other));
        // The choice must also be persisted in AppSettings, not only shown in the views.
        assertTrue(AppSettings.getInstance().isEyeCare());

        settings.findViewById(R.id.ll_eye_care).performClick();
        tapDialogButton("关闭");
        assertFalse(warm(other));
        assertFalse(AppSettings.getInstance().isEyeCare());
    }

    @Test
    public void eyeCareFromAnEarlierSessionTintsTheFirstScreen() throws Exception {
        logIn();
        // No click happens in this test, so the tint on the first screen can only come from the
        // value stored before launch.
        setPref("eyeCare", true);
        assertTrue(warm(settings()));
    }

    @Test
    public void usageReminderSwitchesAndIsKept() throws Exception {
        logIn();
        NewSetActivityPhone settings = settings();
        assertEquals("关闭", text(settings.getWindow().getDecorView(), R.id.tv_duration_usage_reminder_status));
        settings.findViewById(R.id.ll_duration_usage_reminder).performClick();
        tapDialogButton("开启");
        assertEquals("已开启使用时长提醒", toast());
        // A fresh settings() launch is read here instead of the existing screen, so the status
        // shown comes from the stored value.
        assertEquals("开启", text(settings().getWindow().getDecorView(), R.id.tv_duration_usage_reminder_status));

        settings.findViewById(R.id.ll_duration_usage_reminder).performClick();
        tapDialogButton("关闭");
        assertFalse(AppSettings.getInstance().isDurationUsageReminder());
    }

    @Test
    public void usageReminderFromAnEarlierSessionComesAfterAnHourOnTheMainScreen() throws Exception {
        logIn();
        setPref("durationUsageReminder", true);
        // launchLauncher opens the start screen, which routes by the stored log-in. The 20 s limit
        // leaves room for that round trip to the server.
        Activity main = waitForNext(launchLauncher(), 20_000);
        assertTrue(main instanceof MainPhoneActivity);
        // Advances the clock by one hour plus one second (3,601,000 ms), so a reminder due after
        // 60 minutes has already fired.
        idleFor(60 * 60 * 1000 + 1000);
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        // The dialog text names 60 minutes, matching the hour idled above.
        assertEquals("小朋友，你已经学习了60分钟啦，休息一下再继续吧~", text(reminder.getWindow().getDecorView(), R.id.tv_content));
    }

    @Test
    public void extremeModeOpensClosesAndIsKept() throws Exception {
        logIn();
        NewExtremeModeActivityPhone mode = launch(new Intent(app(), NewExtremeModeActivityPhone.class));
        mode.findViewById(R.id.ll_open_extreme_mode).performClick();
        // The open icon shows right after the click. A second launch then checks that the choice
        // survived.
        assertEquals(View.VISIBLE, mode.findViewById(R.id.iv_extreme_mode_open).getVisibility());
        NewExtremeModeActivityPhone again = launch(new Intent(app(), NewExtremeModeActivityPhone.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_extreme_mode_open).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.iv_extreme_mode_close).getVisibility());

        again.findViewById(R.id.ll_close_extreme_mode).performClick();
        assertEquals(0, AppSettings.getInstance().getModeExtremeMode());
    }

    @Test
    public void aiDistanceOpensClosesAndIsKept() throws Exception {
        logIn();
        AIMeasuringDistanceActivity ai = launch(new Intent(app(), AIMeasuringDistanceActivity.class));
        ai.findViewById(R.id.ll_open_ai_measuring_distance).performClick();
        // toast() reads tv_msg from the app's own toast view after a 10 ms idle.
        assertEquals("已开启AI智能测距", toast());
        AIMeasuringDistanceActivity again = launch(new Intent(app(), AIMeasuringDistanceActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_ai_measuring_distance_open).getVisibility());

        again.findViewById(R.id.ll_close_ai_measuring_distance).performClick();
        assertEquals(0, AppSettings.getInstance().getHasOpenAiMeasuringDistance());
    }

    @Test
    public void aiDistanceIsRefusedOnALowMemoryDevice() throws Exception {
        logIn();
        // The pref remainedMemoryInMillion is set to 200 and the shadow ActivityManager reports
        // availMem of 150,000,000. With these two values the app must refuse to open the feature.
        setPref("remainedMemoryInMillion", 200);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 150_000_000L;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        AIMeasuringDistanceActivity ai = launch(new Intent(app(), AIMeasuringDistanceActivity.class));
        ai.findViewById(R.id.ll_open_ai_measuring_distance).performClick();
        assertEquals("当前设备性能不佳，不支持开启此功能哦~", toast());
        assertEquals(View.INVISIBLE, ai.findViewById(R.id.iv_ai_measuring_distance_open).getVisibility());
        // The assertion expects -1 here, while closing the feature in the previous test yields 0.
        assertEquals(-1, AppSettings.getInstance().getHasOpenAiMeasuringDistance());
    }
}
