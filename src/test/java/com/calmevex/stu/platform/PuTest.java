package com.calmevex.stu.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.pu.PUAwardItemView;
import com.calmevex.stu.ui.lesson.pu.PUCertificateActivity;
import com.calmevex.stu.ui.lesson.pu.PULessonItemView;
import com.calmevex.stu.ui.lesson.pu.PULessonListActivity;
import com.google.gson.JsonArray;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** PU, as the course grid opens its lesson map. */
public class PuTest extends PlatformTestBase {

    @Test
    public void lessonsAwardsAndTheCertificate() throws Exception {
        attended(1501, 1502, 1503);
        logIn();
        Activity map = launch(new Intent(app(), PULessonListActivity.class).putExtra("courseId", PU));
        FrameLayout stops = map.findViewById(R.id.flAddItemView);
        // Ten lessons and four awards; the lessons are bound once the progress (three) is in.
        waitUntil(() -> stops.getChildCount() == 14 && lesson(stops, 3).getMyLessonStatus() != 0, WAIT);

        // The fourth lesson is the one to take now: it opens its lesson page.
        drain(map);
        click(lesson(stops, 3).mainIcon);
        Intent detail = started(map);
        assertEquals(LessonDetailActivityPhone.class.getName(), detail.getComponent().getClassName());
        assertEquals(1504L, detail.getLongExtra("courseDetailId", 0));

        // The award after the third lesson is claimed.
        click(awards(stops).get(0).findViewById(R.id.ivAward));
        JsonArray claimed = enrolment(PU).getAsJsonArray("courseAwards");
        waitUntil(() -> claimed.size() == 1, WAIT);
        assertEquals(3, claimed.get(0).getAsJsonObject().get("awardIndex").getAsInt());

        // With all ten lessons taken, the map opens the certificate, which the server then records.
        attended(1504, 1505, 1506, 1507, 1508, 1509, 1510);
        Activity again = launch(new Intent(app(), PULessonListActivity.class).putExtra("courseId", PU));
        Intent certificate = waitForNextIntent(again, WAIT);
        assertEquals(PUCertificateActivity.class.getName(), certificate.getComponent().getClassName());
        Activity screen = launch(certificate);
        waitUntil(() -> enrolment(PU).get("certificateStatus").getAsInt() == 1, WAIT);
        waitUntil(() -> screen.findViewById(R.id.rl_waite).getVisibility() == View.GONE, WAIT);
        assertNotNull(((ImageView) screen.findViewById(R.id.WHImageView)).getDrawable());
    }

    /** The lesson stop of the map at the lesson's place in the course. */
    private static PULessonItemView lesson(FrameLayout stops, int index) {
        List<PULessonItemView> lessons = new ArrayList<>();
        for (int i = stops.getChildCount() - 1; i >= 0; i--) {
            if (stops.getChildAt(i) instanceof PULessonItemView) {
                lessons.add((PULessonItemView) stops.getChildAt(i));
            }
        }
        return lessons.get(index);
    }

    /** The award stops after lessons 3, 6 and 9, then the certificate. */
    private static List<PUAwardItemView> awards(FrameLayout stops) {
        List<PUAwardItemView> awards = new ArrayList<>();
        for (int i = stops.getChildCount() - 1; i >= 0; i--) {
            if (stops.getChildAt(i) instanceof PUAwardItemView) {
                awards.add((PUAwardItemView) stops.getChildAt(i));
            }
        }
        return awards;
    }
}
