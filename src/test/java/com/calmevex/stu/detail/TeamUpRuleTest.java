/*
 * Reseeds the server from "seed-soon" so that class 7004 starts within ten minutes. Tapping
 * team-up on that class's detail must then show the refusal toast, and the server must end with no
 * team at all.
 */
package com.calmevex.stu.detail;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.google.gson.JsonElement;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Paths;

/** The team-up rule: no team is started in the last ten minutes before the class (Tommy's starts in five). */
public class TeamUpRuleTest extends DetailTestBase {

    @BeforeClass
    public static void seedEnrolments() throws Exception {
        restartServer(Paths.get(TeamUpRuleTest.class.getResource("seed-soon").toURI()));
    }

    @Test
    public void noTeamInTheLastTenMinutes() throws Exception {
        logIn();
        // Class schedule 7004 comes from the "seed-soon" seed.
        Activity detail = launch(lessonIntent(LessonDetailActivityPhone.class, 0, 1101L, 7004L));
        TextView teamUp = detail.findViewById(R.id.tv_team_up);
        waitUntil(() -> teamUp.getVisibility() == View.VISIBLE, 15_000);

        teamUp.performClick();
        waitUntil(() -> "开始上课前10分钟无法发起组队哦~".equals(toastText()), 5_000);
        JsonElement teams = serverState().get("teams");
        // A missing "teams" entry and an empty list both mean that no team was created.
        assertTrue(teams == null || teams.getAsJsonArray().size() == 0);
    }
}
