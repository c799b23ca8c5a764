package com.calmevex.stu.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.ngk.NGKChangeLevelActivity;
import com.calmevex.stu.ui.lesson.ngk.NGKLessonListActivity;
import com.google.gson.JsonArray;

import org.junit.Test;

/** Changing the NGK level, with a team forming for a coming class; the NGK list then shows it. */
public class NgkLevelTest extends PlatformTestBase {

    @Test
    public void levelChangesAfterTheTeamWarning() throws Exception {
        // Tommy formed a team for the NGK class in two days (9420).
        JsonArray members = formTeam(9420);
        logIn();
        setPref("level", 0);

        Activity levels = launch(new Intent(app(), NGKChangeLevelActivity.class));
        click(levels.findViewById(R.id.rlLevel2));
        confirm();
        // The server answers that Tommy is in a team; confirming the warning forces the change.
        confirm();

        waitUntil(() -> serverState().student(STU_ID).get("level").getAsInt() == 2, WAIT);
        assertFalse(members.contains(new com.google.gson.JsonPrimitive(STU_ID)));
        waitUntil(levels::isFinishing, WAIT);
        assertTrue(levels.isFinishing());
        assertEquals(2, levels.getSharedPreferences("pd_ac", 0).getInt("level", -1));

        // The NGK list shows the new level.
        Activity list = launch(new Intent(app(), NGKLessonListActivity.class).putExtra("courseId", NGK));
        RecyclerView lessons = waitForItems(list, R.id.rvList, 1);
        assertEquals("L2", text(itemView(lessons, 0), R.id.tv_level));
    }
}
