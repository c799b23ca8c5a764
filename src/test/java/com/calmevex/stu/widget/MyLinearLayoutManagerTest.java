/*
 * Checks that MyLinearLayoutManager's smooth scroll leaves the target row's top at the offset set
 * on the manager. The list is 400 by 800 inside a set-up activity and holds fifty 100 px rows.
 */
package com.calmevex.stu.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A smooth scroll brings the unit to the start of the list, moved on by the offset. */
@RunWith(RobolectricTestRunner.class)
public class MyLinearLayoutManagerTest {

    @Test
    public void smoothScrollStopsTheTargetAtTheOffset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        MyLinearLayoutManager manager = new MyLinearLayoutManager(activity);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        // With an 800 px height, about eight rows show, so row 20 starts off screen and can only
        // be reached by scrolling.
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 800));
        shadowOf(Looper.getMainLooper()).idle();

        // The offset is set before the scroll starts, so the scroll can use it.
        manager.setOffset(150);
        list.smoothScrollToPosition(20);
        // Five seconds of main looper time let the smooth scroller run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // With an offset of 150, row 20's top must stop 150 px below the list's top.
        assertEquals(150, manager.findViewByPosition(20).getTop());
    }
}
