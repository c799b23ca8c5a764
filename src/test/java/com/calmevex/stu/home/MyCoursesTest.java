/*
 * Checks the phone's course tab and the tablet's course drawer against courses seeded on the
 * server. Each test adds to the built-in course list from builtInCourses and gives every course an
 * enrolment built by enrolment. It then restarts the server on that data, logs in, launches the
 * home screen and polls until the list's adapter holds every course. On the phone, tapCourse waits
 * out the row debounce, scrolls the wanted course into view and clicks it, and the test reads the
 * activity that the tap started; on the tablet, the drawer is scrolled and each visible card's
 * name is compared with its course.
 */
package com.calmevex.stu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.stucourse.ui.grid.CourseAdapter;
import app.stucourse.ui.grid.CourseViewHolder;

import com.calmevex.stu.R;
import com.calmevex.stu.data.models.StuCourse;
import com.calmevex.stu.ui.acclevelselection.phone.AccLevelSelectionActivityPhone;
import com.calmevex.stu.ui.lesson.acc.phone.NewAccLessonListPhoneActivity;
import com.calmevex.stu.ui.lesson.acx.phone.ACXLessonListPhoneActivity;
import com.calmevex.stu.ui.lesson.nasa.NASALessonListActivity;
import com.calmevex.stu.ui.lesson.ngk.NGKLessonListActivity;
import com.calmevex.stu.ui.lesson.phc.PhonicsLessonListActivity;
import com.calmevex.stu.ui.lesson.pu.PULessonListActivity;
import com.calmevex.stu.ui.lesson.sac.SACLessonListActivity;
import com.calmevex.stu.ui.lesson.sph.SPHLessonListActivity;
import com.calmevex.stu.ui.lesson.xkb.XKBLessonListActivity;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.calmevex.stu.ui.main.tablet.TabletMainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import example.lessons.server.StubServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The course tab's strip lists the student's courses; each opens the lesson list of its type,
 * an ACC course without a level opens the level choice, an unknown type only says so.
 */
public class MyCoursesTest extends HomeTestBase {

    /**
     * Returns the whole seed file as one UTF-8 string, so each test parses a fresh array of its
     * own and can add to it without affecting the others.
     */
    private static String builtInCourses() throws Exception {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed/courses.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Enrols the student in courseId at the given level, with every other field the same for each
     * enrolment; the enrolment id is 700 plus the course id, so course 11 gets 711, and the ids
     * stay distinct as long as the course ids are.
     */
    private static JsonObject enrolment(long courseId, int level) {
        JsonObject e = new JsonObject();
        e.addProperty("id", 700 + courseId);
        e.addProperty("stuId", STU_ID);
        e.addProperty("courseId", courseId);
        e.addProperty("stuStatus", 2);
        e.addProperty("stuLevel", level);
        e.addProperty("trialLevel", 0);
        e.addProperty("expireDate", "@+300d");
        e.addProperty("clickStatus", 1);
        e.addProperty("getStatus", 1);
        return e;
    }

    @Test
    public void eachCourseOpensTheListOfItsType() throws Exception {
        // Two more courses beside the built-in nine: an ACC course with no level yet, and a type
        // this app does not know.
        JsonArray courses = JsonParser.parseString(builtInCourses()).getAsJsonArray();
        // deepCopy leaves the built-in entry unchanged, since that entry still stands for its own
        // course in the array; only the copy takes id 20.
        JsonObject acc = courses.get(6).getAsJsonObject().deepCopy();
        acc.addProperty("id", 20);
        JsonObject unknown = courses.get(0).getAsJsonObject().deepCopy();
        unknown.addProperty("id", 21);
        unknown.addProperty("courseType", 8);
        courses.add(acc);
        courses.add(unknown);
        JsonArray enrolments = new JsonArray();
        // Courses 11 to 19 get level 1, course 20 gets level 0 so it has no level yet, and course
        // 21 gets level 1 so that only its type decides what a tap does.
        for (long id = 11; id <= 19; id++) enrolments.add(enrolment(id, 1));
        enrolments.add(enrolment(20, 0));
        enrolments.add(enrolment(21, 1));
        restartServer(seed("courses", courses.toString(), "stu-courses", enrolments.toString()));
        logIn();

        landOnCourseTab();
        MainPhoneActivity main = launch(new Intent(app(), MainPhoneActivity.class));
        // Eleven rows means the nine built-in courses plus the two added ones; strip returns null
        // until the tab's view exists, so the poll can run before then.
        waitUntil(() -> strip(courseTab(main)) != null && strip(courseTab(main)).getAdapter().getItemCount() == 11, 15000);
        drain(main);

        // Course 21 is left out of the table because its tap starts nothing; it is checked
        // separately below.
        Object[][] expected = {
                {11L, NGKLessonListActivity.class}, {12L, XKBLessonListActivity.class},
                {13L, NASALessonListActivity.class}, {14L, PhonicsLessonListActivity.class},
                {15L, PULessonListActivity.class}, {16L, SPHLessonListActivity.class},
                {17L, NewAccLessonListPhoneActivity.class}, {18L, SACLessonListActivity.class},
                {19L, ACXLessonListPhoneActivity.class}, {20L, AccLevelSelectionActivityPhone.class},
        };
        for (Object[] row : expected) {
            tapCourse(courseTab(main), (Long) row[0]);
            Intent list = nextIntent(main);
            assertEquals(((Class<?>) row[1]).getName(), list.getComponent().getClassName());
            // A missing courseId extra reads as 0, which fails against every id in the table.
            assertEquals(row[0], list.getLongExtra("courseId", 0));
        }

        tapCourse(courseTab(main), 21L);
        waitUntil(() -> "不支持的课程类型，请升级到最新版本".equals(toastText()), 5000);
        idleFor(500);
        assertTrue(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity() == null);
    }

    /** The tablet's course drawer, longer than the screen, shows each course in its own card as it scrolls. */
    @Test
    @Config(qualifiers = TABLET)
    public void theTabletDrawerShowsEachCourseAsItScrolls() throws Exception {
        // Courses 20 to 40 are copies of the first built-in entry, each with its own id and
        // cnName, so all 30 cards read differently and a card showing a neighbour's name fails.
        JsonArray courses = JsonParser.parseString(builtInCourses()).getAsJsonArray();
        JsonArray enrolments = new JsonArray();
        for (long id = 11; id <= 40; id++) {
            if (id > 19) {
                JsonObject copy = courses.get(0).getAsJsonObject().deepCopy();
                copy.addProperty("id", id);
                copy.addProperty("cnName", "课程 " + id);
                courses.add(copy);
            }
            enrolments.add(enrolment(id, 1));
        }
        restartServer(seed("courses", courses.toString(), "stu-courses", enrolments.toString()));
        logIn();

        TabletMainActivity home = launch(new Intent(app(), TabletMainActivity.class));
        RecyclerView drawer = home.findViewById(R.id.rv_stu_course_list);
        // Thirty enrolments give 31 items, because adapter position 0 is not a course card: the
        // item at position p shows list entry p - 1, which is why the check below subtracts one.
        waitUntil(() -> drawer.getAdapter().getItemCount() == 31 && drawer.getChildCount() > 0, 15000);
        List<StuCourse> shown = ((CourseAdapter) drawer.getAdapter()).getCourses();
        // Fifteen steps of 120 pixels scroll 1800 pixels in all; after each step, every laid-out
        // CourseViewHolder must show its own course, and rows of any other holder type are
        // skipped.
        for (int step = 0; step < 15; step++) {
            drawer.scrollBy(0, 120);
            for (int i = 0; i < drawer.getChildCount(); i++) {
                RecyclerView.ViewHolder row = drawer.getChildViewHolder(drawer.getChildAt(i));
                if (row instanceof CourseViewHolder) {
                    assertEquals(shown.get(row.getAdapterPosition() - 1).courseCnName,
                            ((CourseViewHolder) row).getNameText().getText().toString());
                }
            }
        }
    }

    private static RecyclerView strip(Fragment courseTab) {
        return courseTab == null || courseTab.getView() == null ? null
                : courseTab.requireView().findViewById(R.id.rv_stu_course_list);
    }

    /**
     * The course must be in the adapter's list, otherwise the search below runs past the end of
     * the list.
     */
    private void tapCourse(Fragment courseTab, long courseId) throws InterruptedException {
        // Rows are recycled, and a row ignores a second tap within 500 ms of real time
        // (setDebouncedClick reads System.currentTimeMillis), as a finger would not tap faster.
        Thread.sleep(550);
        idleFor(100);
        RecyclerView strip = strip(courseTab);
        @SuppressWarnings("unchecked")
        List<StuCourse> shown = ((app.stucourse.ui.animation.StuCourseAdapter) strip.getAdapter()).getCourses();
        int position = 0;
        while (shown.get(position).courseId != courseId) position++;
        RecyclerView.ViewHolder row = null;
        // A holder exists only once its row is laid out, so this scrolls and idles up to 20 times,
        // about 2 s of idling in all; if the row never appears, row stays null and the click
        // throws.
        for (int i = 0; i < 20 && row == null; i++) {
            strip.scrollToPosition(position);
            idleFor(100);
            row = strip.findViewHolderForAdapterPosition(position);
        }
        row.itemView.performClick();
    }

}
