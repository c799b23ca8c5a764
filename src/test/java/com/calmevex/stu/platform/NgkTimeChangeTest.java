package com.calmevex.stu.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.ui.lesson.ngk.timechange.phone.NGKTimeChangeActivityPhone;

import org.junit.Test;

/** J12: the NGK fixed class time, as the lesson list opens its change. */
public class NgkTimeChangeTest extends PlatformTestBase {

    @Test
    public void pickedSpanBecomesTheClassTime() throws Exception {
        logIn();
        Activity screen = launch(new Intent(app(), NGKTimeChangeActivityPhone.class).putExtra("courseId", NGK));
        // The title row, the six spans of the day and the rules.
        RecyclerView spans = waitForItems(screen, com.calmevex.stu.R.id.recycler_view_start_time, 8);
        View current = itemView(spans, 5);
        assertTrue(current.isSelected());
        assertEquals("19:00~19:30上课", text(current, com.calmevex.stu.R.id.tv_time));

        click(itemView(spans, 3));
        confirm();

        waitUntil(() -> enrolment(NGK).get("schedSpanId").getAsLong() == 3, WAIT);
        waitUntil(screen::isFinishing, WAIT);
    }
}
