/*
 * Walks the NASA lesson list from a partly taken course to a finished one. Three attended lessons
 * give a list of ten with three studied and an award on the third row, and tapping that award
 * records one course award with index 3 on the server. After the other seven are marked attended,
 * a fresh list starts the certificate screen. Launching that screen sets the enrolment's
 * certificate status to 1 and shows an image once its waiting layer is gone.
 */
package com.calmevex.stu.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.nasa.NASACertificateActivity;
import com.calmevex.stu.ui.lesson.nasa.NASALessonListActivity;
import com.google.gson.JsonArray;

import org.junit.Test;

/** NASA, as the course grid opens its lesson list. */
public class NasaTest extends PlatformTestBase {

    @Test
    public void awardIsClaimedAndTheFinishedCourseGivesItsCertificate() throws Exception {
        attended(1301, 1302, 1303);
        logIn();
        Activity list = launch(new Intent(app(), NASALessonListActivity.class).putExtra("courseId", NASA));
        ListView lessons = list.findViewById(R.id.listview);
        waitUntil(() -> lessons.getAdapter() != null && lessons.getAdapter().getCount() == 10, WAIT);
        waitUntil(() -> text(list.getWindow().getDecorView(), R.id.tv_rate_of_learning).equals("共10课 | 已学习3课"), WAIT);

        // The award after the third lesson.
        View third = lessons.getAdapter().getView(2, null, lessons);
        assertEquals(View.VISIBLE, third.findViewById(R.id.iv_award).getVisibility());
        click(third.findViewById(R.id.iv_award));
        // The awards array is fetched once and polled in place, so the wait sees entries the
        // server adds to this same array.
        JsonArray awards = enrolment(NASA).getAsJsonArray("courseAwards");
        waitUntil(() -> awards.size() == 1, WAIT);
        assertEquals(3, awards.get(0).getAsJsonObject().get("awardIndex").getAsInt());

        // All ten lessons taken: the list opens the certificate, which the server then records.
        attended(1304, 1305, 1306, 1307, 1308, 1309, 1310);
        Activity again = launch(new Intent(app(), NASALessonListActivity.class).putExtra("courseId", NASA));
        Intent certificate = waitForNextIntent(again, WAIT);
        assertEquals(NASACertificateActivity.class.getName(), certificate.getComponent().getClassName());
        Activity screen = launch(certificate);
        waitUntil(() -> enrolment(NASA).get("certificateStatus").getAsInt() == 1, WAIT);
        waitUntil(() -> screen.findViewById(R.id.rl_waite).getVisibility() == View.GONE, WAIT);
        assertNotNull(((ImageView) screen.findViewById(R.id.WHImageView)).getDrawable());
    }
}
