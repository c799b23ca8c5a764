/*
 * Walks an ACX course's level change from start to finish against the seeded server. The phone
 * unit list opens at level 1, and its level title launches the ACX selection. The third row is
 * picked, and the result intent is handed back to the list, which must then show level 2 and its
 * units. The units are read from the list activity's private unitList through reflection, so each
 * check sees what the activity holds rather than what is drawn.
 */
package com.calmevex.stu.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.ACCLessonBean;
import com.calmevex.stu.ui.acxlevelselection.phone.ACXLevelSelectionActivityPhone;
import com.calmevex.stu.ui.lesson.acx.phone.ACXLessonListPhoneActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

/** An ACX course's unit list and changing its level. */
public class AcxCourseTest extends SystemTestBase {

    private static String levelName(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvLevelName)).getText().toString();
    }

    /**
     * getDeclaredField needs the exact private name; if unitList is renamed this throws
     * NoSuchFieldException.
     */
    @SuppressWarnings("unchecked")
    private static List<ACCLessonBean.ACCUnitBean> units(Activity list) throws Exception {
        Field field = ACXLessonListPhoneActivity.class.getDeclaredField("unitList");
        field.setAccessible(true);
        return (List<ACCLessonBean.ACCUnitBean>) field.get(list);
    }

    @Test
    public void theUnitsAreListedAndAnotherLevelIsChosen() throws Exception {
        logIn();
        Activity list = launch(new Intent(app(), ACXLessonListPhoneActivity.class)
                .putExtra("courseId", ACX).putExtra("level", 1));
        waitForItems(list, R.id.rvUnitList);
        waitUntil(() -> "第1级".equals(levelName(list)), 10_000);
        // Level 1's units are 19011 and 19012, level 2's 19021 and 19022.
        assertTrue(units(list).stream().anyMatch(unit -> unit.id == 19011L));

        list.findViewById(R.id.ctlLevelTitle).performClick();
        Intent choose = waitForNextIntent(list, 10_000);
        assertEquals(ACXLevelSelectionActivityPhone.class.getName(), choose.getComponent().getClassName());

        Activity selection = launch(choose);
        RecyclerView levels = waitForItems(selection, R.id.rv_level);
        // The selection lists three rows, and tapping position 2 must come back as selected_level
        // 2.
        waitUntil(() -> levels.getAdapter().getItemCount() == 3, 10_000);
        itemView(levels, 2).performClick();
        waitUntil(selection::isFinishing, 10_000);
        assertEquals(2, shadowOf(selection).getResultIntent().getIntExtra("selected_level", 0));

        // receiveResult hands the selection's result to the list together with the intent the list
        // started, as the platform would on return.
        shadowOf(list).receiveResult(choose, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        waitUntil(() -> "第2级".equals(levelName(list)), 10_000);
        // units throws a checked exception the lambda cannot pass on, so it is rethrown as an
        // AssertionError that fails the wait.
        waitUntil(() -> {
            try {
                return units(list).stream().anyMatch(unit -> unit.id == 19021L);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10_000);
    }
}
