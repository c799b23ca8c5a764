/*
 * Checks the lesson detail that the server delivers, on both phone and tablet. On the phone, it
 * reads the names, start time and status, opens the teacher dialog from the avatar, and follows a
 * section row to KeyPointCardActivity for lesson 1101. A second phone test pins the exact text of
 * a lesson's expiry line. The tablet test runs under TABLET qualifiers, picks a section from the
 * bar and reads that section's content. Every test logs in first and polls the asynchronously
 * filled views with time limits.
 */
package com.calmevex.stu.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.keypointcard.KeyPointCardActivity;
import com.calmevex.stu.ui.lesson.detail.TeacherInfoDialog;
import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPad;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A lesson's detail from the server: title, time, teacher, sections and progress. */
public class LessonDetailTest extends DetailTestBase {

    @Test
    public void phoneShowsTheLessonAndASectionOpensItsScreen() throws Exception {
        logIn();
        Activity detail = launch(lessonIntent(LessonDetailActivityPhone.class, 0, 1101L, UPCOMING_CLASS));
        // The English name serves as the sign that the detail response has arrived; the assertions
        // below read fields filled from that same response.
        waitUntil(() -> "NGK Lesson 1".equals(text(detail, R.id.tv_lesson_en_name)), 15_000);

        assertEquals("启蒙英语 第1课", text(detail, R.id.tv_lesson_cn_name));
        // Only the label prefix is checked, so the assertion does not depend on how the start time
        // is formatted.
        assertTrue(text(detail, R.id.tv_lesson_start_time).startsWith("上课时间："));
        assertEquals("近期开课", text(detail, R.id.tv_lesson_status));
        RecyclerView sections = detail.findViewById(R.id.rv_lesson_section);
        // The section list fills on its own after the header, so the test waits for it separately.
        waitUntil(() -> findText(sections, "认单词") != null, 5_000);
        assertNotNull(findText(sections, "课后作业"));

        detail.findViewById(R.id.iv_teacher_avatar).performClick();
        // A committed DialogFragment gets its view later, so the test waits for the fragment and
        // for its view before reading the teacher's name.
        waitUntil(() -> teacherDialog(detail) != null && teacherDialog(detail).getView() != null, 5_000);
        View dialog = teacherDialog(detail).getView();
        assertEquals("Emma", ((TextView) dialog.findViewById(R.id.tv_teacher_name)).getText().toString());

        ((View) findText(sections, "认单词").getParent()).performClick();
        // Clicking the section row must start exactly one screen, which is collected within 5 s.
        Intent next = waitForNextIntent(detail, 5_000);
        assertEquals(KeyPointCardActivity.class.getName(), next.getComponent().getClassName());
        // The lesson id 1101 that was passed into the detail must travel on as courseDetailId.
        assertEquals(1101L, next.getLongExtra("courseDetailId", 0));
    }

    /**
     * Scans the activity's support fragments for the teacher dialog and returns null until it has
     * been added. The waits above call it over and over.
     */
    private static Fragment teacherDialog(Activity detail) {
        for (Fragment f : ((FragmentActivity) detail).getSupportFragmentManager().getFragments()) {
            if (f instanceof TeacherInfoDialog) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void acxLessonShowsTheYearOfItsClassInTheLastWeekOfDecember() throws Exception {
        logIn();
        Activity detail = launch(lessonIntent(LessonDetailActivityPhone.class, 6, 1901L, null));
        waitUntil(() -> detail.findViewById(R.id.tv_lesson_live_expire_time).getVisibility() == View.VISIBLE, 15_000);
        // 2026-12-28 falls in the last week of December, where a week-based year pattern would
        // print the following year. The exact string therefore pins the calendar year of the
        // class.
        assertEquals("将于2026-12-28 24:00调整为单人AI课堂", text(detail, R.id.tv_lesson_live_expire_time));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void padShowsTheSectionBarAndTheLessonContent() throws Exception {
        logIn();
        Activity detail = launch(lessonIntent(LessonDetailActivityPad.class, 0, 1101L, UPCOMING_CLASS));
        RecyclerView bar = detail.findViewById(R.id.rv_section_bar);
        // Waits until the section bar has bound its items.
        waitUntil(() -> findText(bar, "在线课堂") != null, 15_000);
        assertNotNull(findText(bar, "课前预习"));

        ((View) findText(bar, "在线课堂").getParent()).performClick();
        View content = detail.findViewById(R.id.cv_section_container);
        // After the online-class section is picked, the container must show its teacher line. The
        // wait succeeding is the whole check.
        waitUntil(() -> findText(content, "授课老师：Emma") != null, 5_000);
    }
}
