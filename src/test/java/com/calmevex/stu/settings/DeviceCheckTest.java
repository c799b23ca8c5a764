/*
 * Exercises the device-check screens on phone and pad, with Robolectric standing in for the
 * system. grantRequested and refuse answer the last permission request by dispatching the result
 * the framework's permission screen would send, so the activity's own permission callback runs.
 * start taps the start button, grants camera, microphone and storage in that order, and checks the
 * camera preview. answer then taps yes or no for one step and checks that the next step's view
 * exists. The refusal test switches the rationale flag to cover both the toast and the dialog that
 * leads to the settings page.
 */
package com.calmevex.stu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.phonecheck.NewPhoneCheckActivityPad;
import com.calmevex.stu.ui.phonecheck.NewPhoneCheckActivityPhone;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The device check asks for the camera, microphone and storage, steps through camera, microphone and speaker, and sums up. */
public class DeviceCheckTest extends SettingsTestBase {
    /**
     * Registered in start so that ShadowMediaPlayer can prepare this source when the speaker step
     * plays it.
     */
    private static final String SOUND = "https://oss.media.example/20181124/50015549-4ad8-46a8-8d3e-8f5e493c98d4.mp3";

    /** Answers the system's permission request on screen as granted, as the system does; returns what it asked for. */
    private String grantRequested(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting in the shadow application first makes later permission checks agree with the
        // result delivered below.
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[request.requestedPermissions.length]);
        // The "@android:requestPermissions:" who string routes the result to
        // onRequestPermissionsResult instead of onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
        idleFor(100);
        // Only the first requested name is returned, so a request that asks for several is checked
        // by its first.
        return request.requestedPermissions[0];
    }

    private void start(Activity check) {
        // MediaInfo(2000, 0) gives a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND), new ShadowMediaPlayer.MediaInfo(2000, 0));
        check.findViewById(R.id.tv_start_check).performClick();
        idleFor(100);
        // The three asserts fix the order: camera, then microphone, then storage, each read as the
        // last request only after the one before it was granted.
        assertEquals(Manifest.permission.CAMERA, grantRequested(check));
        assertEquals(Manifest.permission.RECORD_AUDIO, grantRequested(check));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, grantRequested(check));
        // the camera step shows the local preview
        assertEquals(1, ((ViewGroup) check.findViewById(R.id.cv_preview)).getChildCount());
    }

    /** Answers the step on screen; the next step's page shows. */
    private void answer(Activity check, int button, int nextStepView) {
        check.findViewById(button).performClick();
        idleFor(100);
        // A non-null view is the only proof that the next step's layout is shown; its visibility
        // is not checked.
        assertTrue(check.findViewById(nextStepView) != null);
    }

    @Test
    public void phoneStepsThroughTheChecksToTheResult() throws Exception {
        logIn();
        NewPhoneCheckActivityPhone check = launch(new Intent(app(), NewPhoneCheckActivityPhone.class));
        start(check);
        answer(check, R.id.tv_yes, R.id.swv_sound);   // camera works
        answer(check, R.id.tv_yes, R.id.iv_pic);      // microphone works
        answer(check, R.id.tv_no, R.id.tv_result);    // the speaker's sound is not heard

        // android.R.id.content limits the text lookup to the activity's own layout.
        View page = check.findViewById(android.R.id.content);
        assertEquals("请检查扬声器", text(page, R.id.tv_result));
        // The tab characters are part of the phone layout's expected text; the pad test checks its
        // result text without the label.
        assertEquals("摄像头\t\t\t\t\t检测正常", text(page, R.id.tv_camera_check_result));
        assertEquals("麦克风\t\t\t\t\t检测正常", text(page, R.id.tv_microphone_check_result));
        assertEquals("扬声器\t\t\t\t\t检测异常", text(page, R.id.tv_trumpet_check_result));
        check.findViewById(R.id.tv_know).performClick();
        assertTrue(check.isFinishing());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void padAllClear() throws Exception {
        logIn();
        NewPhoneCheckActivityPad check = launch(new Intent(app(), NewPhoneCheckActivityPad.class));
        start(check);
        answer(check, R.id.tv_yes, R.id.swv_sound);
        answer(check, R.id.tv_yes, R.id.iv_pic);
        answer(check, R.id.tv_yes, R.id.tv_result);
        View page = check.findViewById(android.R.id.content);
        assertEquals("设备检测一切正常", text(page, R.id.tv_result));
        assertEquals("检测正常", text(page, R.id.tv_trumpet_check_result));
    }

    /** Answers the system's permission request on screen as refused. */
    private void refuse(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] refused = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, refused);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
        idleFor(100);
    }

    @Test
    public void refusedCameraStopsTheCheckAndNeverAskOffersTheSettings() throws Exception {
        logIn();
        NewPhoneCheckActivityPhone check = launch(new Intent(app(), NewPhoneCheckActivityPhone.class));
        // With the rationale flag true, a refusal is an ordinary denial, which the screen answers
        // with a toast while staying on the start page.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        check.findViewById(R.id.tv_start_check).performClick();
        idleFor(100);
        refuse(check);
        assertEquals("权限被拒绝", toast());
        assertTrue(check.findViewById(R.id.tv_start_check) != null);

        // A false flag after a refusal is what the framework reports once the user has chosen not
        // to be asked again, so this time the screen offers the settings page.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        Thread.sleep(600);   // the start button ignores a second tap within 500 ms
        check.findViewById(R.id.tv_start_check).performClick();
        idleFor(600);
        refuse(check);
        // Confirming the dialog starts the app's details page in system settings.
        tapDialogButton("好的");
        Intent settings = shadowOf(check).getNextStartedActivity();
        // Other intents may have been started earlier, so the queue is drained until the settings
        // action turns up.
        while (settings != null && !"android.settings.APPLICATION_DETAILS_SETTINGS".equals(settings.getAction())) {
            settings = shadowOf(check).getNextStartedActivity();
        }
        // The data URI has to name this app's own package.
        assertEquals("package:" + app().getPackageName(), settings.getData().toString());
    }
}
