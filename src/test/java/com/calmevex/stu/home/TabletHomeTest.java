/*
 * Checks the tablet home in two tests. The first waits for the header to fill from the server,
 * compares its counts with the replies from the same endpoints, then clicks each entry and reads
 * the screen that the click started. The second closes the counselor dialog while its entrance is
 * running, lets the entrance's time pass, and checks that the dialog is gone. clickAndWait and
 * assertOpens pair each click with nextIntent.
 */
package com.calmevex.stu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.calmevex.stu.ui.achieve.MyAchieveTabActivity;
import com.calmevex.stu.ui.lesson.lessonshop.LessonShopActivity;
import com.calmevex.stu.ui.main.tablet.TabletMainActivity;
import com.calmevex.stu.ui.message.MessageActivity;
import com.calmevex.stu.ui.set.pad.UserCenterPadActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The tablet home shows the student from the server, and its entries open their screens. */
@Config(qualifiers = AppTestBase.TABLET)
public class TabletHomeTest extends HomeTestBase {

    /**
     * The id must belong to a TextView, otherwise the cast throws.
     */
    private static String text(TabletMainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void headerComesFromTheServerAndEntriesOpenTheirScreens() throws Exception {
        logIn();
        TabletMainActivity home = launch(new Intent(app(), TabletMainActivity.class));
        // Waits up to 15 s for the name, a visible unread badge and two floating ads, all of which
        // fill from server replies.
        waitUntil(() -> "Tommy".equals(text(home, R.id.tv_user_name))
                && home.findViewById(R.id.tv_message_count).getVisibility() == View.VISIBLE
                && count(home, R.id.rv_float_ad) == 2, 15000);
        // The expected numbers come from the server's own replies, so the test holds for whatever
        // numbers the seed contains.
        JsonObject student = get("/ac-common/user-stu/" + STU_ID).getAsJsonObject("data");
        assertEquals(student.get("awardCnt").getAsString(), text(home, R.id.tv_diamond_count));
        assertEquals(student.get("achievePointCnt").getAsString(), text(home, R.id.tv_medal_count));
        assertEquals(get("/ac-client/message-center/unread-cnt").get("data").getAsString(),
                text(home, R.id.tv_message_count));

        drain(home);
        assertOpens(home, R.id.fl_user_name, UserCenterPadActivity.class);
        assertOpens(home, R.id.fl_achieve_count, MyAchieveTabActivity.class);
        assertOpens(home, R.id.fl_message, MessageActivity.class);
        // The shop entry is checked outside assertOpens because its intent must also carry the
        // student's id.
        Intent shop = clickAndWait(home, R.id.iv_course_market);
        assertEquals(LessonShopActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(STU_ID, shop.getLongExtra("stuId", 0));
    }

    /** The counselor's dialog, popping up by itself and closed (back) as soon as it shows, goes for good. */
    @Test
    public void counselorDialogClosedAsItShows() throws Exception {
        logIn();
        TabletMainActivity home = launch(new Intent(app(), TabletMainActivity.class));
        FragmentManager fm = home.getSupportFragmentManager();
        // On screen, its entrance begun: the envelope drops in, its close control hidden until the end.
        waitUntil(() -> fm.findFragmentByTag("AddTeacherDialog") != null
                && fm.findFragmentByTag("AddTeacherDialog").requireView().findViewById(R.id.fl_root).isShown()
                && !fm.findFragmentByTag("AddTeacherDialog").requireView().findViewById(R.id.iv_close).isShown(), 15000);
        Dialog counselor = ((DialogFragment) fm.findFragmentByTag("AddTeacherDialog")).requireDialog();
        // Back is pressed while the entrance is still running, before its close control shows.
        counselor.onBackPressed();
        // The steps of its entrance still due (to 3.6 s), frame by frame, touch none of its views, now gone.
        long entranceOver = SystemClock.uptimeMillis() + 4000;
        waitUntil(() -> SystemClock.uptimeMillis() > entranceOver, 15000);
        assertFalse(counselor.isShowing());
        // The fragment must also be gone from the manager, not only its dialog hidden.
        assertNull(fm.findFragmentByTag("AddTeacherDialog"));
    }

    private Intent clickAndWait(TabletMainActivity home, int id) throws Exception {
        home.findViewById(id).performClick();
        return nextIntent(home);
    }

    private void assertOpens(TabletMainActivity home, int id, Class<?> screen) throws Exception {
        assertEquals(screen.getName(), clickAndWait(home, id).getComponent().getClassName());
    }
}
