/*
 * Draws MyProgressBar, type 3, into a 200 by 10 bitmap with native graphics. It then counts the
 * pixels of the fill colour along the middle row, so the filled width can be compared with
 * progress / 100 of 200 px, after a direct set and after an animated one.
 */
package com.calmevex.stu.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calmevex.stu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The lesson progress bar fills progress / 100 of its width. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProgressBarTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The view has no parent, so it is measured and laid out at exactly 200 by 10 before drawing.
     * Only pixels exactly equal to fillColor on row 5 are counted, so antialiased edges can make
     * the count a pixel or two short; the callers allow a delta of 2 for this.
     */
    private static int filledWidth(MyProgressBar bar, int fillColor) {
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 10);
        Bitmap bitmap = Bitmap.createBitmap(200, 10, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        int filled = 0;
        for (int x = 0; x < 200; x++) {
            if (bitmap.getPixel(x, 5) == fillColor) {
                filled++;
            }
        }
        return filled;
    }

    @Test
    public void lessonProgressFillsItsShareOfTheWidth() {
        int fill = ContextCompat.getColor(context, R.color.my_progress_bar_progress);
        MyProgressBar bar = new MyProgressBar(context);
        bar.setType(3);

        bar.setCurrentProgress(25f);
        // Progress 25 gives 25 / 100 × 200 = 50 px.
        assertEquals(50, filledWidth(bar, fill), 2);

        bar.setCurrentProgress(0f);
        // At zero there must be exactly no fill pixels, so this check has no delta.
        assertEquals(0, filledWidth(bar, fill));

        bar.setCurrentProgress(150f);
        // Progress 150 is over 100 and must stop at the full 200 px, without going past it.
        assertEquals(200, filledWidth(bar, fill), 2);
    }

    @Test
    public void animatedProgressEndsAtTheTarget() {
        int fill = ContextCompat.getColor(context, R.color.my_progress_bar_progress);
        MyProgressBar bar = new MyProgressBar(context);
        bar.setType(3);

        bar.setProgressWithAnimation(100f);
        // One second of looper time is expected to let the animation reach its target of 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(200, filledWidth(bar, fill), 2);
    }
}
