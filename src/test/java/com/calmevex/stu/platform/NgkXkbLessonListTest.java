/*
 * Checks the NGK and XKB lesson lists as opened with a course id. NGK shows a header row and pages
 * its thirteen classes ten at a time, so the adapter grows from 11 to 14 items once the first
 * page's end is reached. Its class row and the header's level and time areas then start the lesson
 * detail, level change and time change screens. The XKB list has a header and one class, and the
 * class row opens that lesson's detail.
 */
package com.calmevex.stu.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.ngk.NGKChangeLevelActivity;
import com.calmevex.stu.ui.lesson.ngk.NGKLessonListActivity;
import com.calmevex.stu.ui.lesson.ngk.timechange.phone.NGKTimeChangeActivityPhone;
import com.calmevex.stu.ui.lesson.xkb.XKBLessonListActivity;

import org.junit.Test;

/** The NGK and XKB lesson lists, as the course grid opens them. */
public class NgkXkbLessonListTest extends PlatformTestBase {

    @Test
    public void ngkLessonsComeInPagesAndOpenTheirScreens() throws Exception {
        logIn();
        Activity list = launch(new Intent(app(), NGKLessonListActivity.class).putExtra("courseId", NGK));

        // The header row, then the first page of ten of the thirteen classes.
        RecyclerView lessons = waitForItems(list, R.id.rvList, 11);
        assertEquals(11, lessons.getAdapter().getItemCount());
        // Reaching the end of the page loads the rest.
        itemView(lessons, 10);
        waitUntil(() -> lessons.getAdapter().getItemCount() == 14, WAIT);

        drain(list);
        // Row 1 is the first class after the header, and its root area opens the detail of class
        // 9420.
        click(itemView(lessons, 1).findViewById(R.id.rlRoot));
        Intent detail = started(list);
        assertEquals(LessonDetailActivityPhone.class.getName(), detail.getComponent().getClassName());
        assertEquals(9420L, detail.getLongExtra("classSchId", 0));

        View header = itemView(lessons, 0);
        click(header.findViewById(R.id.clLevel));
        assertEquals(NGKChangeLevelActivity.class.getName(), started(list).getComponent().getClassName());
        click(header.findViewById(R.id.clTime));
        Intent time = started(list);
        assertEquals(NGKTimeChangeActivityPhone.class.getName(), time.getComponent().getClassName());
        assertEquals(NGK, time.getLongExtra("courseId", 0));
    }

    @Test
    public void xkbLessonOpensItsDetail() throws Exception {
        logIn();
        Activity list = launch(new Intent(app(), XKBLessonListActivity.class).putExtra("courseId", XKB));
        android.widget.ListView lessons = list.findViewById(R.id.listview);
        // The course header, then the one class.
        waitUntil(() -> lessons.getAdapter() != null && lessons.getAdapter().getCount() == 2, WAIT);

        drain(list);
        // Both the looper's clock and real time move on before the tap.
        idleFor(600);
        Thread.sleep(600);
        // Position 1 is the class row, the header being at 0.
        lessons.performItemClick(null, 1, 1);
        Intent detail = started(list);
        assertEquals(LessonDetailActivityPhone.class.getName(), detail.getComponent().getClassName());
        assertEquals(1201L, detail.getLongExtra("courseDetailId", 0));
        assertNotNull(detail.getExtras());
    }
}
