/*
 * Opens the level-1 lesson list of SystemTestBase's ACC course on phone and, with the TABLET
 * qualifier, on tablet. The phone test reads the adapter's data to check unit 1's layout and opens
 * the unit video. It then taps a lesson, confirms the dialog, and checks both the lesson detail it
 * starts and the enrolment the server now holds. The tablet test checks that the same data reaches
 * the pad adapter and that the level name and triangle appear.
 */
package com.calmevex.stu.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.AccLessonItemBean;
import com.calmevex.stu.ui.lesson.acc.adapter.AccLessonAdapter;
import com.calmevex.stu.ui.lesson.acc.adapter.AccLessonAdapter2;
import com.calmevex.stu.ui.lesson.acc.pad.NewAccLessonListPadActivity;
import com.calmevex.stu.ui.lesson.acc.phone.NewAccLessonListPhoneActivity;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.preview.PreviewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** An ACC course's units of a level, watching a unit's video, unlocking a lesson and opening it. */
public class AccCourseTest extends SystemTestBase {

    private Intent accIntent(Class<? extends Activity> screen) {
        // courseId and level 1 select which course and level the list screen loads.
        return new Intent(app(), screen).putExtra("courseId", ACC).putExtra("level", 1);
    }

    @Test
    public void theLevelsUnitsAreListedAndALockedLessonIsUnlockedThenOpened() throws Exception {
        logIn();
        Activity list = launch(accIntent(NewAccLessonListPhoneActivity.class));
        RecyclerView lessons = waitForItems(list, R.id.rvLessonList);
        AccLessonAdapter2 adapter = (AccLessonAdapter2) lessons.getAdapter();

        // Unit 1: its video (the title row), lessons 1701, 1702 and the unit test 1703.
        AccLessonItemBean second = adapter.getDataList().get(2);
        // Index 0 is the unit's title row carrying the video, so lesson 1702 sits at index 2,
        // after 1701.
        assertEquals("第1单元", adapter.getDataList().get(0).cnTitle);
        assertEquals(1702, second.courseDetailId);
        assertEquals(0, second.lockStatus);

        // Tapping the title row's container opens the unit video in PreviewActivity with its url
        // extra.
        itemView(lessons, 0).findViewById(R.id.flContainer).performClick();
        Intent video = waitForNextIntent(list, 10_000);
        assertEquals(PreviewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://dev-client.lessons.example/video/unit-17-1-1.mp4", video.getStringExtra("url"));

        // Tapping lesson 1702 brings up a dialog, and the 500 ms idle gives it time to show before
        // it is confirmed.
        itemView(lessons, 2).findViewById(R.id.flContainer).performClick();
        idleFor(500);
        confirmLatestDialog();

        // Only after the dialog is confirmed does the detail screen start, with 1702 as its
        // courseDetailId.
        Intent detail = waitForNextIntent(list, 10_000);
        assertEquals(LessonDetailActivityPhone.class.getName(), detail.getComponent().getClassName());
        assertEquals(1702L, detail.getLongExtra("courseDetailId", 0));
        // The server's enrolment for the course must now list 1702 among its unlocked lessons.
        assertTrue(enrolment(ACC).getAsJsonArray("unlockedLessons").toString().contains("1702"));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void theTabletListsTheSameUnits() throws Exception {
        logIn();
        Activity list = launch(accIntent(NewAccLessonListPadActivity.class));
        RecyclerView lessons = waitForItems(list, R.id.rvLessonList);

        AccLessonAdapter adapter = (AccLessonAdapter) lessons.getAdapter();
        // In the pad adapter lesson 1701 is at index 1, after the title row, matching the phone
        // list.
        assertEquals(1701, adapter.getDataList().get(1).courseDetailId);
        // The level name fills in after the list, so the test waits for it instead of reading it
        // at once.
        waitUntil(() -> "第1级".contentEquals(((TextView) list.findViewById(R.id.tvLevelName)).getText()), 10_000);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ivTriangle).getVisibility());
    }
}
