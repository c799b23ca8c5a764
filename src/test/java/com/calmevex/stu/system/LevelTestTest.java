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
import com.calmevex.stu.ui.lesson.acc.ACCUnitTestActivity;
import com.calmevex.stu.ui.lesson.acc.adapter.AccLessonAdapter2;
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage;
import com.calmevex.stu.ui.lesson.lessonsections.SystemSectionActivity;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The level test's landing page, opened from the ACC list, shows the server's test and starts
 * its web page (the teacher call of the level is done, so the test is open); a unit's test, opened
 * from the list, shows its score, and its report, test and correction pages name its section.
 */
public class LevelTestTest extends SystemTestBase {

    @BeforeClass
    public static void seedTeacherCallDone() throws Exception {
        restartServer(Paths.get(LevelTestTest.class.getResource("seed-tested").toURI()));
    }

    @Test
    public void theLevelTestOpensItsWebPage() throws Exception {
        logIn();
        grantCameraAndStorage();
        Activity landing = openLandingPage();
        // The server's test is in: with the call done, the test's lock goes.
        waitUntil(() -> landing.findViewById(R.id.iv_level_test_status).getVisibility() == View.GONE, 10_000);

        landing.findViewById(R.id.cl_level_test).performClick();
        idleFor(500);
        confirmLatestDialog();

        Intent test = waitForNextIntent(landing, 10_000);
        assertEquals(SystemSectionActivity.class.getName(), test.getComponent().getClassName());
        ArrayList<SectionPage> pages = test.getParcelableArrayListExtra("sectionList");
        assertEquals(110, pages.get(0).type);
        assertTrue(pages.get(0).url, pages.get(0).url.contains("&version=2"));
        waitUntil(() -> enrolment(ACC).toString().contains("firstPopup"), 10_000);
    }

    @Test
    public void theUnitTestShowsItsScore() throws Exception {
        // Unit 1's test (section 17035 of lesson 1703) was taken with 85 points (the seed's progress).
        logIn();
        grantCameraAndStorage();
        Activity list = openAccList();
        RecyclerView lessons = list.findViewById(R.id.rvLessonList);
        List<AccLessonItemBean> items = ((AccLessonAdapter2) lessons.getAdapter()).getDataList();
        int unitTest = 0;
        while (items.get(unitTest).courseDetailId != 1703) unitTest++;
        itemView(lessons, unitTest).findViewById(R.id.flContainer).performClick();

        Intent open = waitForNextIntent(list, 10_000);
        assertEquals(ACCUnitTestActivity.class.getName(), open.getComponent().getClassName());
        Activity test = launch(open);
        TextView score = test.findViewById(R.id.tvUnitTestScore);
        waitUntil(() -> "85分".contentEquals(score.getText()), 10_000);
        assertEquals(View.VISIBLE, test.findViewById(R.id.flUnitTestScore).getVisibility());
        assertEquals(View.GONE, test.findViewById(R.id.ivCheckWrongLockStatus).getVisibility());

        String pages = "http://dev-client.lessons.example/h5/section/";
        test.findViewById(R.id.clUnitTest).performClick();
        ArrayList<SectionPage> report = waitForNextIntent(test, 10_000).getParcelableArrayListExtra("sectionList");
        assertEquals(pages + "unittest-report?courseSectionId=17035&courseId=17&version=2", report.get(0).url);
        assertEquals(pages + "unittest?courseSectionId=17035&progress=0&version=2", report.get(1).url);
        test.findViewById(R.id.clCheckWrong).performClick();
        ArrayList<SectionPage> analysis = waitForNextIntent(test, 10_000).getParcelableArrayListExtra("sectionList");
        assertEquals(pages + "unittest?courseSectionId=17035&mode=analysis", analysis.get(0).url);
    }
}
