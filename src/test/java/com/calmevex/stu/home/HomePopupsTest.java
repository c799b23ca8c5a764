package com.calmevex.stu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J07: a pushed tip pops up once, and tapping it reports the reach and opens its page; the
 * clock-in award and the counselor's dialog open from their entries on the course tab.
 */
public class HomePopupsTest extends HomeTestBase {

    private static DialogFragment dialog(Fragment host, String tag) {
        Fragment f = host.getChildFragmentManager().findFragmentByTag(tag);
        return f instanceof DialogFragment ? (DialogFragment) f : null;
    }

    @Test
    public void pushedTipOnceThenClockInAndCounselorDialogs() throws Exception {
        logIn();
        addPaidOrder(); // a student with an order gets no guide-course popup beside the tip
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
        award.getDialog().findViewById(R.id.tv_award_action).performClick();
        Intent clockIn = nextIntent(main);
        assertTrue(clockIn.getStringExtra("url").contains("dev-wx.lessons.example")
                || clockIn.getStringExtra("url").contains("dev-client.lessons.example"));

        waitUntil(() -> courseTab(main).requireView().findViewById(R.id.iv_counselor).isShown(), 5000);
        courseTab(main).requireView().findViewById(R.id.iv_counselor).performClick();
        waitUntil(() -> dialog(courseTab(main), "AddTeacherDialog2") != null, 5000);
        assertNotNull(dialog(courseTab(main), "AddTeacherDialog2"));

        // Back on the home tab the reached tip does not pop up again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        main.bottomNavigationBar.setCurrentTab(0);
        idleFor(3000);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
