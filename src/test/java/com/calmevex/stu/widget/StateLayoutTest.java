/*
 * Checks StateLayout's switching. State 0 shows the original children. Another state hides them
 * and shows the view the provider returns, added as the layout's child. A state whose provider
 * returns null shows the content. The counter records each provider call, to show that a state's
 * view is reused.
 */
package com.calmevex.stu.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key point list switches between its content and the empty view. */
@RunWith(RobolectricTestRunner.class)
public class StateLayoutTest {

    @Test
    public void switchesBetweenContentAndTheProvidedStateView() {
        StateLayout layout = new StateLayout(RuntimeEnvironment.getApplication());
        View content = new View(layout.getContext());
        View hiddenContent = new View(layout.getContext());
        // This child is already gone before any switch. It must stay gone when state 0 returns, so
        // the layout restores each child's own visibility rather than showing every child.
        hiddenContent.setVisibility(View.GONE);
        layout.addView(content);
        layout.addView(hiddenContent);
        TextView empty = new TextView(layout.getContext());
        int[] made = {0};
        layout.setStateViewProvider((state, container) -> {
            made[0]++;
            return state == 1 ? empty : null;
        });

        layout.switchState(1);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(layout, empty.getParent());

        layout.switchState(0);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, hiddenContent.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());

        // A state without a view shows the content; a state's view is made once.
        layout.switchState(2);
        assertEquals(View.VISIBLE, content.getVisibility());
        layout.switchState(1);
        layout.switchState(1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        // The provider ran twice in all, so switching back to state 1, twice, did not make its
        // view again.
        assertEquals(2, made[0]);
    }
}
