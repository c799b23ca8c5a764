package com.calmevex.stu.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.ACCNewLessonBean;
import com.calmevex.stu.ui.lesson.sac.SACLessonListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A SAC course's unit list, each unit led by its video, bound to its end (the level test); the
 * locked units' unlock shows the QR code dialog.
 */
public class SacCourseTest extends SystemTestBase {

    @Test
    public void theUnitsAreListedAndTheUnlockShowsItsQrCode() throws Exception {
        // The SAC list has no breathing ring, and its rows bind as frames come on their own.
        ShadowChoreographer.setPaused(false);
        logIn();
        Activity list = launch(new Intent(app(), SACLessonListActivity.class)
                .putExtra("courseId", SAC).putExtra("level", 1));
        RecyclerView units = waitForItems(list, R.id.rvUnitList);

        @SuppressWarnings("unchecked")
        List<ACCNewLessonBean> shown = (List<ACCNewLessonBean>) getField(units.getAdapter(), "lessons");
        boolean listed = false;
        for (ACCNewLessonBean unit : shown) {
            listed |= "第1单元".equals(unit.cnTitle) && unit.list != null && unit.list.length > 1
                    && unit.list[0].type == 0 && unit.list[1].courseDetailId == 1801;
        }
        assertTrue(listed);
        // Every row binds, to the level's test (its last unit) and the closing row.
        for (int row = 0; row < shown.size(); row++) assertNotNull(itemView(units, row));
        assertEquals(1, shown.get(shown.size() - 2).isLevelTest);

        list.findViewById(R.id.ivBuyLesson).performClick();
        idleFor(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView qrCode = dialog.findViewById(R.id.ivQRCode);
        assertNotNull(((BitmapDrawable) qrCode.getDrawable()).getBitmap());
    }

    private static Object getField(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
