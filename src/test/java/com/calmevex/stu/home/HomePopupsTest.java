package com.calmevex.stu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * A pushed tip pops up once, and tapping it reports the reach and opens its page; the
 * clock-in award and the counselor's dialog open from their entries on the course tab.
 */
public class HomePopupsTest extends HomeTestBase {

    private static DialogFragment dialog(Fragment host, String tag) {
        Fragment f = host.getChildFragmentManager().findFragmentByTag(tag);
        return f instanceof DialogFragment ? (DialogFragment) f : null;
    }

    /** Lessons attended on each of the last n days, as the classroom would have recorded them. */
    private static void studiedOnDays(int n) {
        JsonArray progress = (JsonArray) serverState().get("progress");
        for (int i = 0; i < n; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("stuId", STU_ID);
            p.addProperty("lessonId", 5000 + i);
            p.addProperty("attended", 1);
            p.addProperty("attendedAt", System.currentTimeMillis() - i * 86_400_000L);
            progress.add(p);
        }
    }

    @Test
    public void pushedTipOnceThenClockInAndCounselorDialogs() throws Exception {
        logIn();
        addPaidOrder(); // a student with an order gets no guide-course popup beside the tip
        studiedOnDays(7); // the clock-in's first award is at seven days
        MainPhoneActivity main = launch(new Intent(app(), MainPhoneActivity.class));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000);
        Dialog tip = ShadowDialog.getLatestDialog();
        drain(main);
        tip.findViewById(R.id.ivPic).performClick();
        Intent page = nextIntent(main);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("http://dev-client.lessons.example/h5/activity/spring"));
        waitUntil(() -> ((JsonArray) serverState().student(STU_ID).get("reachedPopups")).size() == 1, 5000);

        main.bottomNavigationBar.setCurrentTab(1);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ClockInAwardDialog") != null, 15000);
        DialogFragment award = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ClockInAwardDialog");
        // The seven-day award needs no address: it is taken at once, and the hint names the next.
        TextView action = award.getDialog().findViewById(R.id.tv_award_action);
        assertEquals("开心收下", action.getText().toString());
        assertEquals("继续打卡14天可得绘本一套",
                ((TextView) award.getDialog().findViewById(R.id.tv_next_award_hint)).getText().toString());
        assertTrue(((JsonArray) serverState().student(STU_ID).get("awardPopups")).size() == 1);
        action.performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ClockInAwardDialog") == null, 5000);
        assertNull(shadowOf(main).getNextStartedActivity());

        waitUntil(() -> courseTab(main).requireView().findViewById(R.id.iv_counselor).isShown(), 5000);
        courseTab(main).requireView().findViewById(R.id.iv_counselor).performClick();
        waitUntil(() -> dialog(courseTab(main), "AddTeacherDialog2") != null, 5000);
        assertNotNull(dialog(courseTab(main), "AddTeacherDialog2"));

        // Back on the home tab the reached tip does not pop up again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        main.bottomNavigationBar.setCurrentTab(0);
        idleFor(3000);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Nor does the shown award, once the course tab's reload has had the answer to its second popup call.
        main.bottomNavigationBar.setCurrentTab(1);
        waitUntil(() -> ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("<-- ") && l.msg.contains("updatePopupStatus")).count() == 2, 15000);
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled, 5000);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ClockInAwardDialog"));
    }

    /** The counselor's dialog, popping up by itself on the course tab and closed (back) as soon as it shows, goes for good. */
    @Test
    public void counselorDialogClosedAsItShows() throws Exception {
        logIn();
        addPaidOrder();
        landOnCourseTab();
        MainPhoneActivity main = launch(new Intent(app(), MainPhoneActivity.class));
        // On screen, its entrance begun: the envelope drops in, its close control hidden until the end.
        waitUntil(() -> courseTab(main) != null && dialog(courseTab(main), "AddTeacherDialog2") != null
                && dialog(courseTab(main), "AddTeacherDialog2").requireView().findViewById(R.id.fl_root).isShown()
                && !dialog(courseTab(main), "AddTeacherDialog2").requireView().findViewById(R.id.iv_close).isShown(), 15000);
        Dialog counselor = dialog(courseTab(main), "AddTeacherDialog2").requireDialog();
        counselor.onBackPressed();
        // The steps of its entrance still due (to 3.6 s), frame by frame, touch none of its views, now gone.
        long entranceOver = SystemClock.uptimeMillis() + 4000;
        waitUntil(() -> SystemClock.uptimeMillis() > entranceOver, 15000);
        assertFalse(counselor.isShowing());
        assertNull(dialog(courseTab(main), "AddTeacherDialog2"));
    }
}
