package com.calmevex.stu.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.acc.phone.TeacherCallActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

/**
 * The teacher call of a level: it rings, the child connects, the teacher's video plays beside
 * the front camera's preview, and at its end the call is marked complete on the server.
 */
public class TeacherCallTest extends SystemTestBase {

    @Test
    public void theCallRingsConnectsAndIsMarkedCompleteAtItsEnd() throws Exception {
        logIn();
        grantCameraAndStorage();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        Activity landing = openLandingPage();
        // The server's test is in: the call not done yet shows no star.
        waitUntil(() -> landing.findViewById(R.id.iv_teacher_call_status).getVisibility() == View.INVISIBLE, 10_000);
        landing.findViewById(R.id.cl_teacher_call).performClick();
        Intent call = waitForNextIntent(landing, 10_000);
        assertEquals(TeacherCallActivity.class.getName(), call.getComponent().getClassName());
        assertNotNull(call.getParcelableExtra("level_test_info"));

        FragmentActivity calling = (FragmentActivity) launch(call);
        waitUntil(() -> calling.findViewById(R.id.iv_line_connected) != null
                && calling.findViewById(R.id.iv_line_connected).getVisibility() == View.VISIBLE, 15_000);
        calling.findViewById(R.id.iv_line_connected).performClick();

        waitUntil(() -> calling.getSupportFragmentManager()
                .findFragmentByTag("teacher_call_connected_fragment_tag") != null, 10_000);
        assertNotNull(calling.findViewById(R.id.cp_front_preview));
        waitUntil(() -> enrolment(ACC).toString().contains("teacherCall"), 30_000);
        waitUntil(calling::isFinishing, 10_000);
    }
}
