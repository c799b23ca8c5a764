/*
 * Logs the seed student in, opens the phone main screen and checks the growth tab's study figures
 * against the server. It then follows the diamond-mall icon and, on the mine tab, the
 * learning-report card, checking that each opens WebActivity with the expected URL.
 */
package com.calmevex.stu.achieve;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.h5.WebActivity;
import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.calmevex.stu.ui.main.phone.growthtab.viewmodel.GrowthViewModel;

import org.junit.Test;

/** The study overview on the growth tab, the diamond mall and the learning report. */
public class StudyOverviewTest extends AchieveTestBase {

    @Test
    public void growthTabShowsTheServersStudyInfoAndOpensTheMallAndTheReport() throws Exception {
        logIn();
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainPhoneActivity main = launch(new Intent(app(), MainPhoneActivity.class));
        idleFor(1000);
        main.findViewById(R.id.fl_tab_growth).performClick();
        idleFor(1000);
        TextView diamonds = main.findViewById(R.id.tv_diamond_count);
        View mall = main.findViewById(R.id.iv_diamond_market);
        // The mall's click does nothing until its settings, a request of their own, have loaded.
        GrowthViewModel growth = new ViewModelProvider(main.getSupportFragmentManager()
                .findFragmentByTag("SelectedTabPosition_2")).get(GrowthViewModel.class);
        // Besides the diamond count, the wait needs the mall picture URL in the GrowthViewModel of
        // the fragment tagged SelectedTabPosition_2.
        waitUntil(() -> diamonds.getText().length() > 0
                && "http://dev-client.lessons.example/img/mall.png".equals(growth.getDiamondPicUrl().getValue()), 10000);
        assertEquals(View.VISIBLE, mall.getVisibility());
        assertEquals("40 个", ((TextView) main.findViewById(R.id.tv_study_words)).getText().toString());
        assertEquals("今天是你学习的第12天", ((TextView) main.findViewById(R.id.tv_study_progress)).getText().toString());
        // The diamond count is checked against the student's awardCnt as the server holds it, not
        // against a fixed number.
        assertEquals(serverState().student(STU_ID).get("awardCnt").getAsString(), diamonds.getText().toString());

        drain(main);
        mall.performClick();
        Intent page = waitForNextIntent(main, 5000);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The mall URL carries the student's id: with STU_ID 10001 it ends in uid=10001.
        assertEquals("http://dev-client.lessons.example/h5/mall?autologin=1&uid=" + STU_ID, page.getStringExtra("url"));

        // The learning-report card is on the mine tab, and the idle lets that tab load before the
        // drain and the click.
        main.findViewById(R.id.fl_tab_mine).performClick();
        idleFor(1000);
        drain(main);
        main.findViewById(R.id.CardViewLearningReport).performClick();
        Intent report = waitForNextIntent(main, 5000);
        assertEquals(WebActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("http://dev-client.lessons.example/h5/learning-report", report.getStringExtra("url"));
    }
}
