/*
 * Checks that lapsed access stops the lesson detail. The server is reseeded once for the class
 * from the "seed-expired" resource directory, so both tests see enrolments and replays that have
 * already run out. One test taps a section of lesson 1401 and expects a toast and no new screen.
 * The other taps the replay action of an ended class and expects the expiry dialog, whose confirm
 * button opens the course page of course 11. Each test logs in first and polls the UI with time
 * limits, because the detail loads asynchronously.
 */
package com.calmevex.stu.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.ngk.NGKCourseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

/**
 * The detail's access rule (LessonDetailViewModel.checkAccess and the replay's expiry): Tommy's
 * NGK and Phonics enrolments ran out yesterday, and so did his NGK replays.
 */
public class LessonAccessTest extends DetailTestBase {

    @BeforeClass
    public static void seedEnrolments() throws Exception {
        // JUnit runs this once before any test of the class. The resource URL goes through a URI
        // so that Paths.get receives a file-system path to the seed directory.
        restartServer(Paths.get(LessonAccessTest.class.getResource("seed-expired").toURI()));
    }

    @Test
    public void anExpiredCourseOpensNoSection() throws Exception {
        logIn();
        Activity detail = launch(lessonIntent(LessonDetailActivityPhone.class, 2, 1401L, null));
        RecyclerView sections = detail.findViewById(R.id.rv_lesson_section);
        // Sections arrive after the detail itself, so the test waits up to 15 s for the named
        // section before it clicks that section's row.
        waitUntil(() -> findText(sections, "知识点") != null, 15_000);

        ((View) findText(sections, "知识点").getParent()).performClick();
        // The toast is the only visible sign that the access check ran, so the test waits up to 5
        // s for its exact text instead of sleeping.
        waitUntil(() -> "课程已过期".equals(toastText()), 5_000);
        // getNextStartedActivity returns null when nothing was started, so a refused section must
        // not have opened any screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aLapsedReplaySendsTheMemberToBuy() throws Exception {
        logIn();
        // grantPermissions makes these permissions report as granted for the rest of the test, so
        // no permission check stands between the tap and the dialog.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity detail = launch(lessonIntent(LessonDetailActivityPhone.class, 0, 1102L, ENDED_CLASS));
        // The action button's label changing to the replay text shows that the ended class has
        // loaded.
        waitUntil(() -> "课程回放".equals(text(detail, R.id.tv_lesson_action)), 15_000);

        detail.findViewById(R.id.tv_lesson_action).performClick();
        // The dialog is polled until it is both created and showing, because
        // ShadowDialog.getLatestDialog stays null until a dialog is shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5_000);
        Dialog expired = ShadowDialog.getLatestDialog();
        assertEquals("宝贝的会员权限过期喽！快去购课学习吧！", ((TextView) expired.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("前往购买", ((TextView) expired.findViewById(R.id.tv_sure)).getText().toString());
        // Confirming the dialog must lead to buying.
        expired.findViewById(R.id.tv_sure).performClick();
        Intent buy = waitForNextIntent(detail, 5_000);
        assertEquals(NGKCourseActivity.class.getName(), buy.getComponent().getClassName());
        // getLongExtra defaults to 0 here, so a missing courseId fails the check the same way as a
        // wrong one.
        assertEquals(11L, buy.getLongExtra("courseId", 0));
    }
}
