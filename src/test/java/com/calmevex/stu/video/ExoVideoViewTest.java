/*
 * Builds ExoVideoView from an attribute set and inspects the children of its flRoot container.
 * Without surface_type, child 0 is a SurfaceView; "texture_view" gives a TextureView; "none"
 * leaves flRoot empty.
 */
package com.calmevex.stu.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.calmevex.stu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The layout's surface_type picks the view the video renders into, behind flRoot's children. */
@RunWith(RobolectricTestRunner.class)
public class ExoVideoViewTest {

    /**
     * Passing null leaves the attribute out, which tests the default choice.
     */
    private static FrameLayout rootOf(String surfaceType) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        if (surfaceType != null) {
            builder.addAttribute(R.attr.surface_type, surfaceType);
        }
        AttributeSet attrs = builder.build();
        ExoVideoView view = new ExoVideoView(RuntimeEnvironment.getApplication(), attrs);
        // Returns the inner container rather than the video view, since the rendering view is
        // added there as child 0.
        return view.findViewById(R.id.flRoot);
    }

    @Test
    public void surfaceTypeChoosesTheRenderingView() {
        assertTrue(rootOf(null).getChildAt(0) instanceof SurfaceView);
        assertTrue(rootOf("texture_view").getChildAt(0) instanceof TextureView);
        assertEquals(0, rootOf("none").getChildCount());
    }
}
