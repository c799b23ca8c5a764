package com.calmevex.stu.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.acclevelselection.phone.AccLevelSelectionActivityPhone;

import org.junit.Test;

/** J27: choosing the trial level of an ACC course. */
public class AccLevelSelectionTest extends SystemTestBase {

    @Test
    public void theLevelsAreListedAndThePickedOneIsSavedAndReturned() throws Exception {
        logIn();
        Activity selection = launch(new Intent(app(), AccLevelSelectionActivityPhone.class)
                .putExtra("courseId", ACC).putExtra("initial", true));
        RecyclerView levels = waitForItems(selection, R.id.recycler_view);
        waitUntil(() -> levels.getAdapter().getItemCount() == 3, 10_000);

        // The title row, then level 1 (the one studied, marked) and level 2.
        waitUntil(() -> itemView(levels, 1).findViewById(R.id.iv_current).getVisibility() == View.VISIBLE, 10_000);
        assertEquals(View.GONE, itemView(levels, 2).findViewById(R.id.iv_current).getVisibility());

        itemView(levels, 2).performClick();
        waitUntil(selection::isFinishing, 10_000);

        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        assertEquals(2, shadowOf(selection).getResultIntent().getIntExtra("selected_level", 0));
        assertEquals(2, enrolment(ACC).get("trialLevel").getAsInt());
        assertTrue(enrolment(ACC).get("stuLevel").getAsInt() == 1);
    }
}
