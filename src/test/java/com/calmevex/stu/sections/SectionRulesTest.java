/*
 * Each test opens SystemSectionActivity through openSections with only chosen places from a
 * lesson's pages, so a test can start right at the section it checks. The course type sent with
 * the pages decides which singing screen opens: type 5 for lesson 1701, type 6 for lesson 1901.
 * The checks cover what a normal exit from singing does, which activity an ACX lesson starts, and
 * the orientation requested under the tablet qualifiers.
 */
package com.calmevex.stu.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.detail.action.LessonDetailObservers;
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage;
import com.calmevex.stu.ui.lesson.lessonsections.SystemSectionActivity;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.ACXSingActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The section queue's rules: which singing screen a course type opens, where leaving it leads, how a tablet turns for a report. */
public class SectionRulesTest extends SectionsTestBase {

    /** A lesson's sections at the given places, opened as the lesson detail opens them. */
    private SystemSectionActivity openSections(long lessonId, int courseType, int... places) throws Exception {
        logIn();
        // The full page list is built first, then only the pages at the given places are kept, in
        // the order given; a place outside the list throws IndexOutOfBoundsException.
        ArrayList<SectionPage> all = LessonDetailObservers.SectionPageMapper.buildSectionPages(sectionsOf(lessonId), lessonId);
        ArrayList<SectionPage> pages = new ArrayList<>();
        for (int place : places) {
            pages.add(all.get(place));
        }
        SystemSectionActivity queue = launch(new Intent(app(), SystemSectionActivity.class)
                .putExtra("courseType", courseType).putExtra("courseDetailId", lessonId).putExtra("sectionList", pages));
        // A one-second idle lets the activity load its first page or start its first screen before
        // the caller inspects it.
        idleFor(1000);
        return queue;
    }

    @Test
    public void leavingTheSingingScreenEndsTheSections() throws Exception {
        // Places 3 and 4 of lesson 1701 are the singing section and the last page, so the queue
        // starts singing at once.
        SystemSectionActivity queue = openSections(1701L, 5, 3, 4);
        Intent singing = shadowOf(queue).getNextStartedActivityForResult().intent;

        // With normalExit true the queue finishes without loading place 4, so its web view has no
        // loaded URL at all.
        shadowOf(queue).receiveResult(singing, Activity.RESULT_OK, new Intent().putExtra("normalExit", true));
        idleFor(1000);
        assertTrue(queue.isFinishing());
        assertNull(shadowOf((WebView) queue.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void anAcxLessonSingsOnTheAcxScreen() throws Exception {
        // Place 3 of lesson 1901, opened with course type 6, is its singing section; the intent it
        // starts must name ACXSingActivity and section 19014.
        Intent singing = shadowOf(openSections(1901L, 6, 3)).getNextStartedActivityForResult().intent;
        assertEquals(ACXSingActivity.class.getName(), singing.getComponent().getClassName());
        assertEquals(19014L, singing.getLongExtra("courseSectionId", 0));
    }

    @Test
    @Config(qualifiers = AppTestBase.TABLET)
    public void aTabletShowsTheReportUpright() throws Exception {
        // Only place 4 of lesson 1701 is opened, under the tablet qualifiers, and the activity
        // must request portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, openSections(1701L, 5, 4).getRequestedOrientation());
    }
}
