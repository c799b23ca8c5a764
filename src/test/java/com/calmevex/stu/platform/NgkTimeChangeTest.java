/*
 * Exercises NGK's fixed class time screen and its entry from the XKB list. The span list holds
 * eight rows: a title, six spans and the rules. Row n is therefore span n, and tapping row 3 must
 * set schedSpanId to 3 on the server. The team case first finds a coming NGK class the student is
 * in and forms a team for it, then must confirm twice. Its finally block restores the previous
 * span, the class time the other test expects.
 */
package com.calmevex.stu.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.ui.lesson.ngk.timechange.phone.NGKTimeChangeActivityPhone;
import com.calmevex.stu.ui.lesson.xkb.XKBLessonListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;

/** The NGK fixed class time, as the lesson list opens its change; XKB's list opens it too. */
public class NgkTimeChangeTest extends PlatformTestBase {

    @Test
    public void pickedSpanBecomesTheClassTime() throws Exception {
        logIn();
        Activity screen = launch(new Intent(app(), NGKTimeChangeActivityPhone.class).putExtra("courseId", NGK));
        // The title row, the six spans of the day and the rules.
        RecyclerView spans = waitForItems(screen, com.calmevex.stu.R.id.recycler_view_start_time, 8);
        // Row 5 is the span currently set, shown selected with its time range.
        View current = itemView(spans, 5);
        assertTrue(current.isSelected());
        assertEquals("19:00~19:30上课", text(current, com.calmevex.stu.R.id.tv_time));

        click(itemView(spans, 3));
        confirm();

        // The poll reads the server's enrolment, so it passes only once the change is saved; the
        // screen finishing is awaited after that.
        waitUntil(() -> enrolment(NGK).get("schedSpanId").getAsLong() == 3, WAIT);
        waitUntil(screen::isFinishing, WAIT);
    }

    @Test
    public void xkbListOnThePhoneOpensTheTimeChange() throws Exception {
        logIn();
        Activity list = launch(new Intent(app(), XKBLessonListActivity.class).putExtra("courseId", XKB));
        ListView lessons = list.findViewById(com.calmevex.stu.R.id.listview);
        waitUntil(() -> lessons.getAdapter() != null && lessons.getAdapter().getCount() == 2, WAIT);
        // The course header's time entry: the class time, with other spans to change to.
        TextView time = lessons.getAdapter().getView(0, null, lessons).findViewById(com.calmevex.stu.R.id.tv_time);
        // The time entry is polled until it shows the loaded class time before the tap.
        waitUntil(() -> "时间段\n19:00".contentEquals(time.getText()), WAIT);
        assertEquals(View.VISIBLE, time.getVisibility());
        drain(list);

        click(time);
        Intent change = started(list);
        assertEquals(NGKTimeChangeActivityPhone.class.getName(), change.getComponent().getClassName());
        assertEquals(XKB, change.getLongExtra("courseId", 0));
    }

    @Test
    public void changeWhileInATeamLeavesItOnceConfirmed() throws Exception {
        // Tommy formed a team for his coming NGK class.
        long coming = 0;
        // Every class schedule is scanned; if several coming NGK classes include the student the
        // last one wins, and if none does, coming stays 0.
        for (JsonElement e : serverState().get("class-schs").getAsJsonArray()) {
            JsonObject cls = e.getAsJsonObject();
            if (cls.get("courseId").getAsLong() == NGK && cls.get("start").getAsLong() > System.currentTimeMillis()
                    && cls.getAsJsonArray("students").contains(new JsonPrimitive(STU_ID))) {
                coming = cls.get("id").getAsLong();
            }
        }
        JsonArray members = formTeam(coming);
        long before = enrolment(NGK).get("schedSpanId").getAsLong();
        // A span other than the current one: 4 when the current is 2, otherwise 2, so the change
        // is always visible on the server.
        long picked = before == 2 ? 4 : 2;
        try {
            logIn();
            Activity screen = launch(new Intent(app(), NGKTimeChangeActivityPhone.class).putExtra("courseId", NGK));
            RecyclerView spans = waitForItems(screen, com.calmevex.stu.R.id.recycler_view_start_time, 8);

            // Since row n is span n, the picked span doubles as the row index.
            click(itemView(spans, (int) picked));
            confirm();
            // The server refuses while the team forms; confirming the warning forces the change.
            confirm();

            waitUntil(() -> enrolment(NGK).get("schedSpanId").getAsLong() == picked, WAIT);
            // Forcing the change must remove the student from the team's members.
            assertFalse(members.contains(new JsonPrimitive(STU_ID)));
            waitUntil(screen::isFinishing, WAIT);
        } finally {
            // The class time the other test starts from.
            enrolment(NGK).addProperty("schedSpanId", before);
        }
    }
}
