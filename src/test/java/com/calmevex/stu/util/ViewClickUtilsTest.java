/*
 * Drives setDebouncedClick on a bare View through performClick. With a 200 ms delay, a second tap
 * right after the first is dropped and a tap 250 ms later is taken. With a delay of zero, every
 * tap is taken.
 */
package com.calmevex.stu.util;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.Unit;

/** Buttons drop taps that follow an accepted tap within the view's delay. */
@RunWith(RobolectricTestRunner.class)
public class ViewClickUtilsTest {

    @Test
    public void dropsTapsWithinTheDelayAndTakesTheNextOne() throws InterruptedException {
        View button = new View(RuntimeEnvironment.getApplication());
        int[] clicks = {0};
        // The listener is a Kotlin function, so the Java lambda has to return Unit.INSTANCE.
        ViewClickUtils.setDebouncedClick(button, 200, v -> {
            clicks[0]++;
            return Unit.INSTANCE;
        });

        button.performClick();
        button.performClick();
        assertEquals(1, clicks[0]);

        // A real wait of 50 ms past the 200 ms delay, so the next tap counts as a fresh one.
        Thread.sleep(250);
        button.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void aDelayOfZeroTakesEveryTap() {
        View button = new View(RuntimeEnvironment.getApplication());
        int[] clicks = {0};
        ViewClickUtils.setDebouncedClick(button, 0, v -> {
            clicks[0]++;
            return Unit.INSTANCE;
        });

        button.performClick();
        button.performClick();
        // With zero delay, two back-to-back taps both reach the listener.
        assertEquals(2, clicks[0]);
    }
}
