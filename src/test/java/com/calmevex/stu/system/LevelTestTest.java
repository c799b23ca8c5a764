package com.calmevex.stu.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;


import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage;
import com.calmevex.stu.ui.lesson.lessonsections.SystemSectionActivity;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * J24: the level test's landing page, opened from the ACC list, shows the server's test and starts
 * its web page (the teacher call of the level is done, so the test is open).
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
}
