/*
 * Follows the tablet course shop through to claiming the free trial. The shop list must show its
 * courses. Clicking the card must start NASACourseActivity for course 13. On that page, tapping
 * the trial must make the server record course 13 for the student and show a dialog. Confirming
 * the dialog must start NASALessonListActivity for the same course. Intents are collected from
 * each activity and then launched by hand, one screen after the next.
 */
package com.calmevex.stu.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.lessonshop.LessonShopActivity;
import com.calmevex.stu.ui.lesson.nasa.NASACourseActivity;
import com.calmevex.stu.ui.lesson.nasa.NASALessonListActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The course shop lists what is for sale; the NASA course page claims the free trial. */
@Config(qualifiers = DetailTestBase.TABLET)
public class LessonShopTest extends DetailTestBase {

    @Test
    public void aCourseOpensItsPageAndTheNasaTrialIsClaimed() throws Exception {
        logIn();
        Intent intent = new Intent(app(), LessonShopActivity.class);
        intent.putExtra("stuId", 10001L);
        intent.putExtra("channelId", 1);
        Activity shop = launch(intent);
        RecyclerView courses = shop.findViewById(R.id.rv_lesson_list);
        waitUntil(() -> findText(courses, "科学探索") != null, 15_000);
        assertNotNull(findText(courses, "启蒙英语"));

        View card = (View) findText(courses, "科学探索").getParent();
        // The listener sits on the card frame, so the test checks that the text's parent is that
        // frame before clicking it.
        assertEquals(R.id.frameLayoutLessonBg, card.getId());
        card.performClick();
        Intent page = waitForNextIntent(shop, 5_000);
        assertEquals(NASACourseActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(13L, page.getLongExtra("courseId", 0));

        // The recorded intent only describes the next screen, so the test launches it itself to
        // carry on.
        Activity nasa = launch(page);
        View trial = nasa.findViewById(R.id.llAudition);
        // The trial control gets its click listener only once the page has loaded, so the presence
        // of a listener is the readiness signal.
        waitUntil(trial::hasOnClickListeners, 10_000);
        trial.performClick();
        // The claim counts only once the server's stu-courses list holds course 13; the test waits
        // for that before it looks for the dialog.
        waitUntil(() -> serverState().dump("stu-courses").contains("\"courseId\":13"), 10_000);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5_000);
        Dialog claimed = ShadowDialog.getLatestDialog();
        claimed.findViewById(R.id.tv_sure).performClick();
        Intent lessons = waitForNextIntent(nasa, 5_000);
        assertEquals(NASALessonListActivity.class.getName(), lessons.getComponent().getClassName());
        assertTrue(lessons.getLongExtra("courseId", 0) == 13L);
    }
}
