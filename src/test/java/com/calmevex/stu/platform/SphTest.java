package com.calmevex.stu.platform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.sph.SPHChangeLevelActivity;
import com.calmevex.stu.ui.lesson.sph.SPHLessonListActivity;

import org.junit.Test;

/** SPH, as the course grid opens its level choice and lesson map. */
public class SphTest extends PlatformTestBase {

    @Test
    public void skippedLevelIsUnlockedAndItsPathOpensTheCurrentLesson() throws Exception {
        logIn();
        Activity levels = launch(new Intent(app(), SPHChangeLevelActivity.class)
                .putExtra("courseId", SPH).putExtra("level", 1).putExtra("stuStatus", 2));
        ViewPager gallery = levels.findViewById(R.id.vp_gallery_vp);
        waitUntil(() -> gallery.getAdapter() != null, WAIT);

        // Level 3 lies past the first two levels, which are always open: entering it asks to skip
        // ahead, and confirming has the server unlock the course.
        gallery.setCurrentItem(2);
        click(levels.findViewById(R.id.TextView_go));
        confirm();
        Intent path = started(levels);
        assertEquals(SPHLessonListActivity.class.getName(), path.getComponent().getClassName());
        assertEquals(3, path.getIntExtra("level", 0));
        assertEquals(1, enrolment(SPH).get("unlocked").getAsInt());

        // Level 1's map: thirteen stops, the first lesson being the one to take now.
        Activity list = launch(new Intent(app(), SPHLessonListActivity.class)
                .putExtra("courseId", SPH).putExtra("level", 1));
        FrameLayout stops = list.findViewById(R.id.flAddItemView);
        waitUntil(() -> stops.getChildCount() == 13 && stops.getChildAt(0).getVisibility() == android.view.View.VISIBLE, WAIT);
        drain(list);
        click(stops.getChildAt(0));
        Intent detail = started(list);
        assertEquals(LessonDetailActivityPhone.class.getName(), detail.getComponent().getClassName());
        assertEquals(1601L, detail.getLongExtra("courseDetailId", 0));
    }
}
