package com.calmevex.stu.system;

import static org.junit.Assert.assertEquals;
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

/** J28: an ACX course's unit list and changing its level. */
public class AcxCourseTest extends SystemTestBase {

    private static String levelName(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvLevelName)).getText().toString();
    }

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
        assertEquals(1, units(list).get(0).level);

        list.findViewById(R.id.ctlLevelTitle).performClick();
        Intent choose = waitForNextIntent(list, 10_000);
        assertEquals(ACXLevelSelectionActivityPhone.class.getName(), choose.getComponent().getClassName());

        Activity selection = launch(choose);
        RecyclerView levels = waitForItems(selection, R.id.rv_level);
        waitUntil(() -> levels.getAdapter().getItemCount() == 3, 10_000);
        itemView(levels, 2).performClick();
        waitUntil(selection::isFinishing, 10_000);
        assertEquals(2, shadowOf(selection).getResultIntent().getIntExtra("selected_level", 0));

        shadowOf(list).receiveResult(choose, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        waitUntil(() -> "第2级".equals(levelName(list)), 10_000);
        waitUntil(() -> {
            try {
                return !units(list).isEmpty() && units(list).get(0).level == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10_000);
    }
}
