package com.calmevex.stu.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** J11: booking a class time of a Phonics lesson in TorsanorDialog, then cancelling it. */
public class BookingTest extends DetailTestBase {

    private static String classSchs() {
        return serverState().dump("class-schs");
    }

    @Test
    public void aBookedTimeReachesTheServerAndTheDetailAndIsCancelledAgain() throws Exception {
        logIn();
        // The course page stores the enrolment's expiry; the picker offers only days before it.
        setPref("phonicsExpireDate", LocalDate.now().plusDays(30).toString());
        Activity detail = launch(lessonIntent(LessonDetailActivityPhone.class, 2, 1401L, null));
        waitUntil(() -> "立即预约".equals(text(detail, R.id.tv_lesson_action)), 15_000);

        detail.findViewById(R.id.tv_lesson_action).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_day2) != null, 10_000);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tv_day2).performClick();
        GridView spans = picker.findViewById(R.id.gridView);
        spans.performItemClick(spans.getAdapter().getView(4, null, spans), 4, 4);
        picker.findViewById(R.id.ll_torsanor).performClick();

        String tomorrow = LocalDate.now().plusDays(1).toString();
        waitUntil(() -> classSchs().contains("\"courseDetailId\":1401"), 10_000);
        waitUntil(() -> text(detail, R.id.tv_lesson_start_time).contains("19:00")
                && detail.findViewById(R.id.tv_cancel).getVisibility() == View.VISIBLE, 10_000);
        assertTrue(text(detail, R.id.tv_lesson_start_time).startsWith("上课时间："));

        ((android.widget.TextView) detail.findViewById(R.id.tv_cancel)).getText();
        detail.findViewById(R.id.tv_cancel).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != picker
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null, 5_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitUntil(() -> !classSchs().contains("\"students\":[10001]"), 10_000);
        assertFalse(tomorrow.isEmpty());
    }
}
