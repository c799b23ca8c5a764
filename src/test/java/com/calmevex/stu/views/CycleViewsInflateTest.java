/*
 * Constructs each listed widget class by reflection through its (Context, AttributeSet)
 * constructor, passing an empty attribute set inside the running app. Each failure is collected
 * instead of stopping the test at the first one, so a single run reports every view that cannot be
 * built.
 */
package com.calmevex.stu.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;

import com.calmevex.stu.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared views that reach the app's cycle come up as the layout inflater makes them, through
 * their (Context, AttributeSet) constructor, in the running app (the others: CustomViewsInflateTest).
 */
public class CycleViewsInflateTest extends AppTestBase {

    /**
     * Simple names relative to com.calmevex.stu.widget; a dotted name reaches into a subpackage.
     */
    private static final String[] VIEWS = {
            "CircleProgressView", "EvaluateProgressView", "H5ProgressLayout", "KeyPointCardProgress",
            "RoundImageView", "RoundImageViewTop", "RoundRelativeLayout", "RoundTopRelativeLayout",
            "ScaleIconAndChangeBgTextView", "ScrollingBackgroundView", "WHRoundImageView",
            "classroomtools.ClassRoomToolsViewPad", "classroomtools.ClassRoomToolsViewPhone",
            "soundeffect.MultiFunctionConstraintLayout", "soundeffect.MultiFunctionFrameLayout",
            "soundeffect.MultiFunctionImageView", "soundeffect.MultiFunctionLinearLayout",
            "soundeffect.MultiFunctionRelativeLayout", "soundeffect.MultiFunctionTextView",
    };

    @Test
    public void everySharedViewOfTheCycleComesUpFromAnAttributeSet() {
        Context context = app();
        List<String> failed = new ArrayList<>();
        for (String name : VIEWS) {
            String className = "com.calmevex.stu.widget." + name;
            try {
                // A fresh, empty attribute set for each view, so every constructor falls back to
                // its defaults.
                AttributeSet attrs = Robolectric.buildAttributeSet().build();
                Class.forName(className).getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
            } catch (Exception | Error e) {
                // newInstance wraps a constructor's exception in an InvocationTargetException, so
                // its cause is the real failure.
                failed.add(className + ": " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        // Comparing against an empty list prints every failed class in the assertion message.
        assertEquals(new ArrayList<String>(), failed);
    }
}
