package com.calmevex.stu.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import app.torsanor.ui.TorsanorDialog;

/** J11: booking a class time of a Phonics lesson in TorsanorDialog, then cancelling it. */
public class BookingTest extends DetailTestBase {

    /** Whether the server holds Tommy in a class of the lesson. */
    private static boolean booked(long courseDetailId) {
        for (JsonElement e : serverState().get("class-schs").getAsJsonArray()) {
            if (e.getAsJsonObject().get("courseDetailId").getAsLong() == courseDetailId
                    && e.getAsJsonObject().get("students").toString().contains("10001")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aBookedTimeReachesTheServerAndTheDetailAndIsCancelledAgain() throws Exception {
        logIn();
        // The course page stores the enrolment's expiry; the picker offers only days before it.
        setPref("phonicsExpireDate", LocalDate.now().plusDays(30).toString());
        Activity detail = launch(lessonIntent(LessonDetailActivityPhone.class, 2, 1401L, null));
        waitUntil(() -> "立即预约".equals(text(detail, R.id.tv_lesson_action)), 15_000);

        detail.findViewById(R.id.tv_lesson_action).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TorsanorDialog, 10_000);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tv_day2).performClick();
        GridView spans = picker.findViewById(R.id.gridView);
        spans.performItemClick(null, 4, 4);
        picker.findViewById(R.id.ll_torsanor).performClick();

        waitUntil(() -> booked(1401L), 10_000);
        waitUntil(() -> ShadowDialog.getLatestDialog() != picker, 10_000);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        TextView cancel = detail.findViewById(R.id.tv_cancel);
        waitUntil(() -> text(detail, R.id.tv_lesson_start_time).endsWith("19:00") && cancel.getVisibility() == View.VISIBLE, 10_000);
        assertTrue(text(detail, R.id.tv_lesson_start_time).startsWith("上课时间：明天"));

        ClickableSpan[] links = ((Spanned) cancel.getText()).getSpans(0, cancel.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(cancel);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_sure).performClick();
        waitUntil(() -> !booked(1401L), 10_000);
    }
}
