/*
 * Draws a drawable as tiles across the whole canvas, shifted by its own scroll offset, so scrollBy
 * and scrollTo move the pattern and not the view. onDraw uses start() to find where the first tile
 * begins, at zero or to the left or above, and iterations() to count how many tiles cover each
 * axis. It then draws one column at a time. setDrawable gives a drawable with empty bounds a size
 * based on the display and the current type, so setType must come first to matter. XML attributes
 * supply the drawable and the starting offsets.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.calmevex.stu.util.AppUtils;

import app.resources.ids.WidgetStyleables;

public class ScrollingBackgroundView extends View {
    private Drawable mDrawable;
    private int mScrollX;
    private int mScrollY;

    private int type = 0;

    public ScrollingBackgroundView(Context context) {
        this(context,null);
    }

    public ScrollingBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, WidgetStyleables.ScrollingBackgroundView);
            try {
                mScrollX = attributes.getDimensionPixelSize(1, 0);
                mScrollY = attributes.getDimensionPixelSize(2, 0);
                setDrawable(attributes.getDrawable(0));
            } finally {
                attributes.recycle();
            }
        }
    }

    /**
     * Rounds (width - start) / size up. For example, width 1080, start -100 and size 500 give
     * remaining 1180, so 2 + 1 = 3 tiles covering -100 to 1400. size must be positive.
     */
    private static int iterations(int width, int start, int size) {
        int remaining = width - start;
        return (remaining / size) + (remaining % size > 0 ? 1 : 0);
    }

    /**
     * Returns a value in (-size, 0]. Offset 130 with size 500 gives -130; offset -130 gives -(500
     * - 130) = -370, the same phase shifted the other way.
     */
    private static int start(int offset, int size) {

        Log.d("bgtest","背景图：scroll:"+offset+",side:"+size);
        int remainder = Math.abs(offset) % size;
        if (remainder == 0) return 0;
        return offset < 0 ? -(size - remainder) : -remainder;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Drawable d = this.mDrawable;
        if (d == null) return;

        final int scrollX = this.mScrollX;
        final int scrollY = this.mScrollY;
        // Tiling covers the canvas size, which can differ from the view size.
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        // The tile size is the drawable's bounds, so setDrawable must have given it a non-empty
        // size before any draw.
        final Rect bounds = d.getBounds();
        final int bWidth = bounds.width();
        final int bHeight = bounds.height();
        final int sX = start(scrollX, bWidth);
        final int totalX = iterations(width, sX, bWidth);
        final int sY = start(scrollY, bHeight);
        final int totalY = iterations(height, sY, bHeight);
        // The saved count is restored in finally, so the translations never leak into later
        // drawing, even if a draw throws.
        final int saved = canvas.save();
        try {
            canvas.translate(sX, sY);

            for (int x = 0; x < totalX; x++) {
                for (int y = 0; y < totalY; y++) {
                    d.draw(canvas);
                    canvas.translate(0, bHeight);
                }
                // Moves one tile right and back up by the totalY tiles just drawn, back to the top
                // row for the next column.
                canvas.translate(bWidth, -bHeight * totalY);
            }
        } finally {
            canvas.restoreToCount(saved);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // A zero delta neither changes state nor schedules a redraw.
        if (y != 0 || x != 0) {
            mScrollX += x;
            mScrollY += y;
            // Only the pattern offset changes; the view's own scroll position stays untouched.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (mScrollY != y || mScrollX != x) {
            mScrollX = x;
            mScrollY = y;
            postInvalidateOnAnimation();
        }
    }

    public int scrollX() {
        return mScrollX;
    }

    public int scrollY() {
        return mScrollY;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;

        if (null != mDrawable) {
            Rect rect = mDrawable.getBounds();
            // Bounds the drawable already has are kept; only an empty size is filled in from the
            // display.
            if (rect == null || rect.isEmpty()) {
                AppUtils.getDisplayHeight(getContext());
                // Type 0 makes the tile the display width wide, with its height a fixed multiple
                // of that width. Type 1 makes it the display height tall, with its width a fixed
                // multiple of that height. Any other type leaves the bounds empty.
                if (type == 0) {
                    int boundsWidth = (int) AppUtils.getDisplayWidth(getContext());
                    double displayWidth = AppUtils.getDisplayWidth(getContext());
                    mDrawable.setBounds(0, 0, boundsWidth, (int) (displayWidth * 4.330666666666667));

                } else if (type == 1) {
                    double displayHeight = AppUtils.getDisplayHeight(getContext());
                    mDrawable.setBounds(0, 0, (int) (displayHeight * 2.66796875), (int) (AppUtils.getDisplayHeight(getContext())));
                }

            }

            // Turns drawing on so that onDraw runs for this plain View.
            setWillNotDraw(false);
        }
        postInvalidateOnAnimation();

    }


    /**
     * Affects only later setDrawable calls and does not redraw.
     */
    public void setType(int type){
        this.type = type;
    }
}
