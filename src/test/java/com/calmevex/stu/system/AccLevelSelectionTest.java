package com.calmevex.stu.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.AccLessonItemBean;
import com.calmevex.stu.ui.acclevelselection.phone.AccLevelSelectionActivityPhone;
import com.calmevex.stu.ui.lesson.acc.adapter.AccLessonAdapter2;
import com.calmevex.stu.ui.lesson.acc.phone.NewAccLessonListPhoneActivity;

import org.junit.Test;

/** J27: a trial student chooses the trial level of an ACC course, and its list opens at that level. */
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
        itemView(levels, 2).performClick();
        waitUntil(selection::isFinishing, 10_000);

        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        Intent result = shadowOf(selection).getResultIntent();
        assertEquals(2, result.getIntExtra("selected_level", 0));
        assertEquals(2, enrolment(ACC).get("trialLevel").getAsInt());

        // The course tab opens the list with the level picked (its result 171).
        Activity list = launch(new Intent(app(), NewAccLessonListPhoneActivity.class)
                .putExtra("level", result.getIntExtra("selected_level", -1)).putExtra("courseId", ACC));
        RecyclerView lessons = waitForItems(list, R.id.rvLessonList);
        waitUntil(() -> "第2级".contentEquals(((TextView) list.findViewById(R.id.tvLevelName)).getText()), 10_000);
        AccLessonItemBean first = ((AccLessonAdapter2) lessons.getAdapter()).getDataList().get(1);
        assertEquals(1707, first.courseDetailId);
        assertEquals(0, first.buyStatus);
    }
}
