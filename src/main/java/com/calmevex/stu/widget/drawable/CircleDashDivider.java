/*
 * Draws a dotted divider with one anti-aliased paint coloured from a resource; alpha and colour
 * filter go to that paint and trigger a redraw.
 */
package com.calmevex.stu.widget.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.calmevex.stu.R;

/**
 * A divider of round dots: a row of circles as high as the bounds, each a diameter apart, from
 * the left edge across the width.
 */
public class CircleDashDivider extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleDashDivider(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.circle_dash_divider));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = bounds.height() / 2f;
        // Empty or inverted bounds would give a zero or negative radius, and with a zero radius
        // the loop's step would be zero and never end.
        if (radius <= 0) {
            return;
        }
        float centerY = bounds.exactCenterY();
        // Centres are 4r apart, which leaves a diameter between dots, and only whole dots are
        // drawn: height 10 and bounds 0..50 give r = 5 and centres 5, 25, 45.
        for (float x = bounds.left + radius; x + radius <= bounds.right; x += radius * 4) {
            canvas.drawCircle(x, centerY, radius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
