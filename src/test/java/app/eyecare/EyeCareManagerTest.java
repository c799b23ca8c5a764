package app.eyecare;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.ui.eyecardmode.widget.EyeCareLayout;

import org.junit.After;
import org.junit.Test;

/** Eye care lays a warm layer over every registered screen, and takes it away again. */
public class EyeCareManagerTest extends AppTestBase {

    /** Counts the full-canvas paints: the eye-care layer is one. */
    private static int layers(EyeCareLayout layout) {
        int[] paints = {0};
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPaint(Paint paint) {
                paints[0]++;
            }
        };
        layout.draw(canvas);
        return paints[0];
    }

    @After
    public void switchOff() {
        EyeCareManager.setEnabled(false);
    }

    @Test
    public void addsAndRemovesTheLayerOnRegisteredLayouts() {
        EyeCareLayout screen = new EyeCareLayout(app());
        EyeCareManager.register(screen);
        assertEquals(0, layers(screen));

        EyeCareManager.setEnabled(true);
        assertEquals(1, layers(screen));
        // A screen opened while eye care is on gets the layer at once.
        EyeCareLayout opened = new EyeCareLayout(app());
        EyeCareManager.register(opened);
        assertEquals(1, layers(opened));

        EyeCareManager.unregister(opened);
        EyeCareManager.setEnabled(false);
        assertEquals(0, layers(screen));
        assertEquals(1, layers(opened));
    }
}
