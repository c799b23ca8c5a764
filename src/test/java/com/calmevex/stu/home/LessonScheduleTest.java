/*
 * Reseeds the server with two class schedules for student 10001: schedule 5001 for lesson 1101 and
 * schedule 5002 for lesson 1102. The test then opens the phone's main screen on the course tab.
 * Once the course list holds four items, it clicks the first lesson card. That card must open the
 * lesson detail carrying both the lesson id and the schedule id.
 */
package com.calmevex.stu.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;

import org.junit.Test;

/** The course tab lists today's and the coming lessons; a card opens the lesson's detail. */
public class LessonScheduleTest extends HomeTestBase {

    @Test
    public void scheduleListsTodaysAndComingLessonsAndOpensDetail() throws Exception {
        // The seed helper writes this JSON to class-schs.json in a fresh temporary directory, and
        // the server restarts on that directory. The two schedules differ in their lesson,
        // schedule id and start.
        restartServer(seed("class-schs", "["
                + "{\"id\":5001,\"courseId\":11,\"courseDetailId\":1101,\"start\":\"@+0d 23:00\",\"end\":\"@+0d 23:30\",\"teacherId\":501,\"students\":[10001]},"
                + "{\"id\":5002,\"courseId\":11,\"courseDetailId\":1102,\"start\":\"@+2d 19:00\",\"end\":\"@+2d 19:30\",\"teacherId\":501,\"students\":[10001]}]"));
        logIn();
        // The paid order is added, as in the other home tests, before the main screen opens.
        addPaidOrder();

        landOnCourseTab();
        MainPhoneActivity main = launch(new Intent(app(), MainPhoneActivity.class));
        // The header, the two lessons and the footer.
        waitUntil(() -> list(courseTab(main)) != null && list(courseTab(main)).getAdapter().getItemCount() == 4, 15000);
        // Discards the intents started while the main screen opened, so the next intent collected
        // is the card's.
        drain(main);

        RecyclerView list = list(courseTab(main));
        // Scrolling and then advancing the clock 100 ms lets the list lay out position 1, which is
        // the first lesson after the header. Without it, findViewHolderForAdapterPosition could
        // return null.
        list.scrollToPosition(1);
        idleFor(100);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = nextIntent(main);
        assertEquals(LessonDetailActivityPhone.class.getName(), detail.getComponent().getClassName());
        assertEquals(1101L, detail.getLongExtra("courseDetailId", 0));
        // Schedule 5001 is the one for lesson 1101, so both ids come from the same card.
        assertEquals(5001L, detail.getLongExtra("classSchId", 0));
    }

    /**
     * Returns null until the course tab exists and has a view, so the wait above can call it
     * before the tab is ready.
     */
    private static RecyclerView list(Fragment courseTab) {
        return courseTab == null || courseTab.getView() == null ? null
                : courseTab.requireView().findViewById(R.id.rv_course_lesson);
    }
}
