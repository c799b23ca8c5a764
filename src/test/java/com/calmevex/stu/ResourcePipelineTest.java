/*
 * Checks that resources compiled by aapt reach the Robolectric application and that ids fixed as
 * numbers match the generated ones.
 */
package com.calmevex.stu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.ids.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's resources come from src/main/res through aapt, with the ids the code uses by number. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void layoutInflatesAndPinnedIdFindsItsView() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_common_title_bar, parent, true);

        // The pinned constant must equal the generated id, or lookups through ResourceIds would
        // miss the inflated view.
        assertEquals(ResourceIds.tvTitle, R.id.tvTitle);
        TextView title = parent.findViewById(ResourceIds.tvTitle);
        assertNotNull(title);
        assertNotNull(parent.findViewById(ResourceIds.ivBack));
    }

    @Test
    public void drawableNamedByNumberIsThere() {
        // getDrawable throws if no resource has this id, so the test fails before the assertion
        // would.
        assertNotNull(RuntimeEnvironment.getApplication().getDrawable(0x7f07027c));
    }
}
