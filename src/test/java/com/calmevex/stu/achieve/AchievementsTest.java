/*
 * Drives the achievement screens on phone and tablet as the seed student, logged in by logIn
 * before each launch. Each test waits on what the screens show and on the server's state. The two
 * flows check that the pop-up for 钻石达人 appears only once, that item clicks send the expected
 * intent extras, and that a claimed award lands in the student's claimedAchieveAwards. drain runs
 * before each click whose intent is awaited, so waitForNextIntent returns the activity that click
 * started and not one started earlier.
 */
package com.calmevex.stu.achieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.achieve.AchieveAwardListActivity;
import com.calmevex.stu.ui.achieve.AchieveDetailActivity;
import com.calmevex.stu.ui.achieve.MyAchievePhoneActivity;
import com.calmevex.stu.ui.achieve.MyAchieveTabActivity;
import com.calmevex.stu.ui.achieve.TabAchieveDetailActivity;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Achievements and their awards. */
public class AchievementsTest extends AchieveTestBase {

    /**
     * The pop-up is checked twice: once when the growth tab first loads, and again after leaving
     * the tab and returning with a 2 s wait. The second check catches a pop-up that shows again,
     * because the server keeps the achievement as seen for the rest of this test.
     */
    @Test
    public void phoneShowsAchievementsPopsTheNewOneOnceAndClaimsAnAward() throws Exception {
        logIn();
        MainPhoneActivity main = launch(new Intent(app(), MainPhoneActivity.class));
        idleFor(1000);
        main.findViewById(R.id.fl_tab_growth).performClick();
        // 15 s, since the pop-up follows the growth tab's own loading.
        waitUntil(() -> dialogShowing("钻石达人") != null, 15000);
        Dialog popup = dialogShowing("钻石达人");
        findText(popup.getWindow().getDecorView(), "关闭").performClick();
        idleFor(600);
        assertNull(dialogShowing("钻石达人"));
        main.findViewById(R.id.fl_tab_home).performClick();
        idleFor(600);
        main.findViewById(R.id.fl_tab_growth).performClick();
        TextView points = main.findViewById(R.id.tv_my_achieve_points);
        waitUntil(() -> points.getVisibility() == View.VISIBLE, 10000);
        idleFor(2000);
        assertNull(dialogShowing("钻石达人"));
        assertEquals("10成就点", points.getText().toString());

        // Launching the main screen may have started activities, and drain forgets them.
        drain(main);
        points.performClick();
        Activity achieve = launch(waitForNextIntent(main, 5000));
        assertEquals(MyAchievePhoneActivity.class, achieve.getClass());
        GridView personal = achieve.findViewById(R.id.gvPersonalAchieve);
        waitUntil(() -> personal.getCount() == 3, 10000);
        assertEquals(1, ((GridView) achieve.findViewById(R.id.gvActivityAchieve)).getCount());
        // Position 1 is the second personal achievement, and the intent must carry id 2.
        personal.performItemClick(null, 1, 1);
        Intent detail = waitForNextIntent(achieve, 5000);
        assertEquals(AchieveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2L, detail.getLongExtra("id", 0));
        Activity detailPage = launch(detail);
        waitUntil(() -> "钻石达人".contentEquals(((TextView) detailPage.findViewById(R.id.TextView_name)).getText()), 10000);

        achieve.findViewById(R.id.rlShowAward).performClick();
        Activity awards = launch(waitForNextIntent(achieve, 5000));
        assertEquals(AchieveAwardListActivity.class, awards.getClass());
        ListView list = awards.findViewById(R.id.listview);
        // The seed has 4 awards. The short idle lets the rows lay out before findText searches
        // them for the one unclaimed award.
        waitUntil(() -> list.getAdapter().getCount() == 4, 10000);
        idleFor(100);
        findText(list, "领取").performClick();
        // Claiming the award that shows 领取 adds its id, 1, to the student's claimedAchieveAwards
        // on the server.
        waitUntil(() -> serverState().student(STU_ID).getAsJsonArray("claimedAchieveAwards").size() == 1, 10000);
        assertEquals(1, serverState().student(STU_ID).getAsJsonArray("claimedAchieveAwards").get(0).getAsLong());
        // The idle runs inside the condition so the list can rebind on each poll. The wait passes
        // only once a visible 已领取 shows and no view with text 领取 is left.
        waitUntil(() -> {
            idleFor(100);
            TextView got = findText(list, "已领取");
            return got != null && got.getVisibility() == View.VISIBLE && findText(list, "领取") == null;
        }, 10000);
    }

    /**
     * Pauses, stops, restarts and resumes the award list, then taps a row before the reload lands.
     * The test passes when the list still shows 4 awards with one to claim.
     */
    @Test
    public void theAwardListTakesATouchWhenTheStudentComesBack() throws Exception {
        logIn();
        ActivityController<AchieveAwardListActivity> screen = Robolectric.buildActivity(AchieveAwardListActivity.class,
                new Intent(app(), AchieveAwardListActivity.class)).setup();
        ListView list = screen.get().findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter().getCount() == 4 && findText(list, "领取") != null, 10000);

        // Back on the list, the student touches the first award's row before the reload arrives.
        screen.pause().stop();
        screen.restart().resume();
        long now = SystemClock.uptimeMillis();
        // The tap point is the list's horizontal middle, 10 px below the top of its second child
        // view.
        float x = list.getWidth() / 2f;
        float y = list.getChildAt(1).getTop() + 10;
        // A down and an up at the same point, 50 ms apart, make a tap delivered straight to the
        // ListView.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> list.getAdapter().getCount() == 4 && findText(list, "领取") != null, 10000);
    }

    /**
     * On the tablet, MyAchieveTabActivity pops the new achievement as soon as it opens.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void padPopsTheNewAchievementClaimsTheNextAwardAndOpensTheDetail() throws Exception {
        logIn();
        MyAchieveTabActivity achieve = launch(new Intent(app(), MyAchieveTabActivity.class));
        waitUntil(() -> dialogShowing("钻石达人") != null, 15000);
        findText(dialogShowing("钻石达人").getWindow().getDecorView(), "关闭").performClick();
        idleFor(600);
        assertNull(dialogShowing("钻石达人"));
        TextView award = achieve.findViewById(R.id.tvAwardName);
        waitUntil(() -> "10 颗钻石钻石".contentEquals(award.getText()), 10000);
        // Before claiming, the next award is 10 diamonds and can be claimed now.
        assertEquals("奖励可领取", ((TextView) achieve.findViewById(R.id.tvNeedPoint)).getText().toString());

        // The click's effect is checked at both ends: the server records one claimed award, and a
        // dialog showing +10 must be confirmed.
        achieve.findViewById(R.id.tvGetAward).performClick();
        waitUntil(() -> serverState().student(STU_ID).getAsJsonArray("claimedAchieveAwards").size() == 1, 10000);
        waitUntil(() -> dialogShowing("+10") != null, 5000);
        dialogShowing("+10").findViewById(R.id.tv_sure).performClick();
        idleFor(600);
        // After the claim, the next award shows 30 diamonds and needs 40 more points. From the
        // seed student's 10 points (shown as 10成就点 in the phone test), that is a threshold of 50.
        assertEquals("30 颗钻石钻石", award.getText().toString());
        assertEquals("再累积40点可领取", ((TextView) achieve.findViewById(R.id.tvNeedPoint)).getText().toString());

        ViewPager pager = achieve.findViewById(R.id.viewPager);
        // The item click is checked only once the pager holds its single page.
        waitUntil(() -> pager.getAdapter().getCount() == 1, 10000);
        drain(achieve);
        achieve.findViewById(R.id.itemView2).performClick();
        Intent detail = waitForNextIntent(achieve, 5000);
        assertEquals(TabAchieveDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries id 2 and levelCnt 3. The detail page shows its third-level row
        // and the first level's name.
        assertEquals(2L, detail.getLongExtra("id", 0));
        assertEquals(3, detail.getIntExtra("levelCnt", 0));
        Activity detailPage = launch(detail);
        View levelOne = detailPage.findViewById(R.id.RelativeLayout_detail_1);
        assertEquals(View.VISIBLE, detailPage.findViewById(R.id.RelativeLayout_three).getVisibility());
        waitUntil(() -> "钻石达人".contentEquals(((TextView) levelOne.findViewById(R.id.TextView_name)).getText()), 10000);
    }
}
