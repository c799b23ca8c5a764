package com.calmevex.stu.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.stucourse.ui.grid.CourseAdapter;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.phc.PhonicsChangeLevelActivity;
import com.calmevex.stu.ui.lesson.phc.PhonicsCourseActivity;
import com.calmevex.stu.ui.lesson.phc.PhonicsLessonListActivity;
import com.calmevex.stu.ui.main.tablet.TabletMainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/** Phonics, as the course grid and the tablet's course drawer open its level choice and lesson path. */
public class PhonicsTest extends PlatformTestBase {

    @Test
    public void skippedLevelIsUnlockedAndItsPathOpensTheCurrentLesson() throws Exception {
        logIn();
        Activity levels = launch(new Intent(app(), PhonicsChangeLevelActivity.class)
                .putExtra("courseId", PHONICS).putExtra("level", 1).putExtra("stuStatus", 2));
        ViewPager gallery = levels.findViewById(R.id.vp_gallery_vp);
        waitUntil(() -> gallery.getAdapter() != null, WAIT);

        // Level 3 lies past the first two levels, which are always open: entering it asks to skip
        // ahead, and confirming has the server unlock the course.
        gallery.setCurrentItem(2);
        click(levels.findViewById(R.id.TextView_go));
        confirm();
        Intent path = started(levels);
        assertEquals(PhonicsLessonListActivity.class.getName(), path.getComponent().getClassName());
        assertEquals(3, path.getIntExtra("level", 0));
        assertEquals(1, enrolment(PHONICS).get("unlocked").getAsInt());

        // Level 1's path: fifteen stops, the first lesson being the one to take now.
        Activity list = tapFirstStop(1);
        Intent detail = started(list);
        assertEquals(LessonDetailActivityPhone.class.getName(), detail.getComponent().getClassName());
        assertEquals(1401L, detail.getLongExtra("courseDetailId", 0));
    }

    @Test
    public void takenLessonOfALaterLevelOpensItsDetail() throws Exception {
        // Tommy took level 2's first lesson.
        attended(1405L);
        try {
            logIn();
            Activity list = tapFirstStop(2);
            Intent detail = started(list);
            assertEquals(LessonDetailActivityPhone.class.getName(), detail.getComponent().getClassName());
            assertEquals(1405L, detail.getLongExtra("courseDetailId", 0));
        } finally {
            synchronized (serverState()) { // the other tests' Tommy has not taken it
                for (com.google.gson.JsonElement p : serverState().get("progress").getAsJsonArray()) {
                    if (p.getAsJsonObject().get("lessonId").getAsLong() == 1405L) {
                        p.getAsJsonObject().addProperty("attended", 0);
                    }
                }
            }
        }
    }

    @Test
    @Config(qualifiers = AppTestBase.TABLET)
    public void inSpeedModeTheTabletDrawerOpensThePath() throws Exception {
        // Frames run only as the clock moves: the home's shaking icons restart their animators.
        ShadowChoreographer.setPaused(true);
        logIn();
        setPref("modeExtremeMode", 1);
        TabletMainActivity home = launch(new Intent(app(), TabletMainActivity.class));
        RecyclerView courses = home.findViewById(R.id.rv_stu_course_list);
        waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() > 1, WAIT);
        drain(home);
        click(home.findViewById(R.id.fl_my_course_list));
        int position = 1;
        while (((CourseAdapter) courses.getAdapter()).getCourses().get(position - 1).courseId != PHONICS) position++;
        click(itemView(courses, position).findViewById(R.id.cl_book));

        Activity list = launch(started(home));
        assertEquals(PhonicsLessonListActivity.class, list.getClass());
        FrameLayout stops = list.findViewById(R.id.flAddItemView);
        // The lessons (a stop takes taps) and the student's status (the expiry badge's background)
        // come in requests of their own: an answer after the test's end reached the next test.
        waitUntil(() -> stops.getChildCount() == 15 && stops.getChildAt(0).getVisibility() == android.view.View.VISIBLE
                && stops.getChildAt(0).hasOnClickListeners() && list.findViewById(R.id.ivExpireDate).getBackground() != null, WAIT);
    }

    @Test
    public void trialStudentIsOfferedTheCourseOutsideTheTrialLevel() throws Exception {
        // Tommy tries Phonics at level 1 only.
        enrolment(PHONICS).addProperty("stuStatus", 1);
        enrolment(PHONICS).addProperty("trialLevel", 1);
        try {
            logIn();
            Activity list = tapFirstStop(2);
            assertEquals(list.getString(R.string.dialog_buy_phonics),
                    text(waitForDialog().getWindow().getDecorView(), R.id.tv_content));
            confirm();
            Intent buy = started(list);
            assertEquals(PhonicsCourseActivity.class.getName(), buy.getComponent().getClassName());
            assertEquals(PHONICS, buy.getLongExtra("courseId", 0));

            // The course page's buy button opens the purchase page.
            Activity course = launch(buy);
            TextView go = course.findViewById(R.id.tv_go);
            waitUntil(() -> "购买课程".contentEquals(go.getText()) && go.hasOnClickListeners(), WAIT);
            click(go);
            Intent page = started(course);
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            String url = page.getStringExtra("url");
            assertTrue(url, url.startsWith("http://dev-client.lessons.example/h5/phonicsmk?stuId=10001&"));
        } finally {
            enrolment(PHONICS).addProperty("stuStatus", 2);
        }
    }

    /** The level's path as the list shows it (fifteen stops), its first stop tapped once the path has settled. */
    private Activity tapFirstStop(int level) throws Exception {
        Activity list = launch(new Intent(app(), PhonicsLessonListActivity.class)
                .putExtra("courseId", PHONICS).putExtra("level", level));
        FrameLayout stops = list.findViewById(R.id.flAddItemView);
        // A stop takes taps once the lessons are bound, and they go by the student's status, a
        // request of its own: once bound, the path shows it as the buy button (trial) or the
        // expiry badge's background (bought).
        waitUntil(() -> stops.getChildCount() == 15 && stops.getChildAt(0).hasOnClickListeners()
                && (list.findViewById(R.id.ivBuy).getVisibility() == android.view.View.VISIBLE
                        || list.findViewById(R.id.ivExpireDate).getBackground() != null), WAIT);
        idleFor(1_000);
        drain(list);
        click(stops.getChildAt(0));
        return list;
    }
}
