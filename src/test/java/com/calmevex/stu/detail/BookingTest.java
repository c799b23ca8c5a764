package com.calmevex.stu.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.nasa.NASALessonListActivity;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.google.gson.JsonElement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.time.LocalDate;

import app.torsanor.ui.TorsanorDialog;

/**
 * Booking a class time of a Phonics lesson in TorsanorDialog, then cancelling it; a full slot
 * of a NASA lesson refused with the server's reason.
 */
public class BookingTest extends DetailTestBase {

    /**
     * Tommy in Phonics (course 14) and NASA (course 13); lesson 1301's class the day after tomorrow
     * at 19:00 has its two seats taken by Lily and Jack.
     */
    @BeforeClass
    public static void seedEnrolments() throws Exception {
        restartServer(Paths.get(BookingTest.class.getResource("seed-booking").toURI()));
    }

    /** The first view under root with the id that is shown, or null. */
    private static View shown(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the server holds Tommy in a class of the lesson. */
    private static boolean booked(long courseDetailId) {
        synchronized (serverState()) { // the server's thread changes the list under this lock
            for (JsonElement e : serverState().get("class-schs").getAsJsonArray()) {
                if (e.getAsJsonObject().get("courseDetailId").getAsLong() == courseDetailId
                        && e.getAsJsonObject().get("students").toString().contains("10001")) {
                    return true;
                }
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

    @Test
    public void aFullSlotIsRefusedWithTheServersReason() throws Exception {
        logIn();
        setPref("NASAExpireDate", LocalDate.now().plusDays(30).toString());
        Intent intent = new Intent(app(), NASALessonListActivity.class);
        intent.putExtra("courseId", 13L);
        Activity list = launch(intent);
        View root = list.findViewById(android.R.id.content);
        waitUntil(() -> shown(root, R.id.ll_torsanor) != null, 15_000);

        shown(root, R.id.ll_torsanor).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TorsanorDialog, 10_000);
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.tv_day3).performClick();
        GridView spans = picker.findViewById(R.id.gridView);
        spans.performItemClick(null, 4, 4);
        picker.findViewById(R.id.ll_torsanor).performClick();

        // The server's own reason, rather than the holiday pause's dialog that code 6001 brings.
        waitUntil(() -> "该时段已约满，请选择其他时间".equals(toastText()), 10_000);
        assertTrue(!booked(1301L));
    }
}
