/*
 * Holds the tint paint and an on/off flag for one view: updateTint flips the flag and schedules a
 * redraw, and drawTint paints the fixed colour over the canvas only while the flag is set.
 */
package com.calmevex.stu.ui.eyecardmode.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

class EyeCareHelper {

    private Paint paint;

    private boolean tinted;

    EyeCareHelper() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#19FF9100"));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    void updateTint(View view, boolean enabled) {
        // Invalidates only on a real change, so repeated calls with the same value cause no extra
        // redraw.
        if (tinted != enabled) {
            tinted = enabled;
            view.postInvalidate();
        }
    }

    void drawTint(Canvas canvas) {
        if (tinted) {
            canvas.drawPaint(paint);
        }
    }

    // SRC_OVER tints the whole layer; SRC_ATOP only tints pixels that are already drawn
    void setTintMode(boolean overlay) {
        // Changes only the paint and requests no redraw, so the new mode shows up at the next
        // draw.
        paint.setXfermode(new PorterDuffXfermode(overlay ? PorterDuff.Mode.SRC_OVER : PorterDuff.Mode.SRC_ATOP));
    }
}
