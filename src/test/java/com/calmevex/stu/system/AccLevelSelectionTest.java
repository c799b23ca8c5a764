package com.calmevex.stu.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.AccLessonItemBean;
import com.calmevex.stu.data.models.AccLevel;
import com.calmevex.stu.ui.acclevelselection.pad.AccLevelSelectionActivityPad;
import com.calmevex.stu.ui.acclevelselection.phone.AccLevelSelectionActivityPhone;
import com.calmevex.stu.ui.lesson.acc.adapter.AccLessonAdapter;
import com.calmevex.stu.ui.lesson.acc.adapter.AccLessonAdapter2;
import com.calmevex.stu.ui.lesson.acc.pad.NewAccLessonListPadActivity;
import com.calmevex.stu.ui.lesson.acc.phone.NewAccLessonListPhoneActivity;
import com.calmevex.stu.ui.lesson.acc.unlock.LevelSelectDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** A student chooses a level of an ACC course, and its list opens at that level. */
public class AccLevelSelectionTest extends SystemTestBase {

    @Test
    public void thePickedLevelIsSavedAndItsListOpens() throws Exception {
        // Tommy tries ACC and has no level yet: the course row sends him to choose one.
        enrolment(ACC).addProperty("stuStatus", 1);
        enrolment(ACC).addProperty("stuLevel", 0);
        logIn();
        Activity selection = launch(new Intent(app(), AccLevelSelectionActivityPhone.class)
                .putExtra("courseId", ACC).putExtra("initial", true));
        RecyclerView levels = waitForItems(selection, R.id.recycler_view);
        waitUntil(() -> levels.getAdapter().getItemCount() == 3, 10_000);

        // The title row, then level 1 and level 2, neither studied yet.
        assertEquals(View.GONE, itemView(levels, 1).findViewById(R.id.iv_current).getVisibility());
        Intent result = pick(selection, 2);
        assertEquals(2, result.getIntExtra("selected_level", 0));
        assertEquals(2, enrolment(ACC).get("trialLevel").getAsInt());

        // The course tab opens the list with the level picked (its result 171).
        Activity list = launch(new Intent(app(), NewAccLessonListPhoneActivity.class)
                .putExtra("level", result.getIntExtra("selected_level", -1)).putExtra("courseId", ACC));
        RecyclerView lessons = waitForItems(list, R.id.rvLessonList);
        waitForLevelName(list, "第2级");
        AccLessonItemBean first = ((AccLessonAdapter2) lessons.getAdapter()).getDataList().get(1);
        assertEquals(1707, first.courseDetailId);
        assertEquals(0, first.buyStatus);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void theTabletListsLevelTitleOpensTheSelectionAndThePickSwitchesTheList() throws Exception {
        // Tommy studies ACC at level 1, as the seed enrols him (the case above made him a trial student).
        enrolment(ACC).addProperty("stuStatus", 2);
        enrolment(ACC).addProperty("stuLevel", 1);
        logIn();
        Activity list = launch(new Intent(app(), NewAccLessonListPadActivity.class)
                .putExtra("courseId", ACC).putExtra("level", 1));
        AccLessonAdapter lessons = (AccLessonAdapter) waitForItems(list, R.id.rvLessonList).getAdapter();
        waitForLevelName(list, "第1级");

        list.findViewById(R.id.ctlLevelTitle).performClick();
        Intent open = waitForNextIntent(list, 10_000);
        assertEquals(AccLevelSelectionActivityPad.class.getName(), open.getComponent().getClassName());
        assertEquals(ACC, open.getLongExtra("courseId", 0));

        // The tablet lists the levels without a title row: level 2 is the second.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, pick(launch(open), 1));
        waitForLevelName(list, "第2级");
        waitUntil(() -> lessons.getDataList().size() > 1 && lessons.getDataList().get(1).courseDetailId == 1707, 15_000);
    }

    /** The ACC list's level dialog lists the levels that come while it is open, the recommended one marked. */
    @Test
    public void theLevelDialogListsLevelsThatComeWhileItIsOpen() throws Exception {
        logIn();
        FragmentActivity list = launch(new Intent(app(), NewAccLessonListPhoneActivity.class)
                .putExtra("courseId", ACC).putExtra("level", 1));
        waitForItems(list, R.id.rvLessonList);
        LevelSelectDialog dialog = new LevelSelectDialog();
        dialog.showSafely(list.getSupportFragmentManager());
        idleFor(100);
        AccLevel level = new AccLevel();
        level.level = 1;
        level.cnTitle = "第1级";
        dialog.setLevels(Collections.singletonList(level));
        RecyclerView levels = dialog.requireView().findViewById(R.id.rvLevel);
        waitUntil(() -> levels.getChildCount() == 1
                && levels.getChildAt(0).findViewById(R.id.iv_recommend).getVisibility() == View.VISIBLE, 10_000);
        assertEquals("第1级", ((TextView) levels.getChildAt(0).findViewById(R.id.tvLevelName)).getText().toString());
    }

    /** Taps the selection's level at position once the levels are listed; the selection's result. */
    private Intent pick(Activity selection, int position) throws Exception {
        RecyclerView levels = waitForItems(selection, R.id.recycler_view);
        waitUntil(() -> levels.getAdapter().getItemCount() > position, 10_000);
        itemView(levels, position).performClick();
        waitUntil(selection::isFinishing, 10_000);
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        return shadowOf(selection).getResultIntent();
    }

    private void waitForLevelName(Activity list, String name) throws InterruptedException {
        waitUntil(() -> name.contentEquals(((TextView) list.findViewById(R.id.tvLevelName)).getText()), 10_000);
    }
}
