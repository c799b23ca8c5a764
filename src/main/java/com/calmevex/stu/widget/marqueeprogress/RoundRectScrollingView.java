/*
 * Fills a pill-shaped area by tiling a bitmap horizontally and scrolling it left while started.
 * onMeasure builds the clip path with a corner radius of half the height. On the first measure
 * with a positive height, onMeasure also scales the tile to the view height. On each frame onDraw
 * paints the tiles from the current offset, moves the offset left by the absolute speed, and posts
 * another frame. start and stop switch that frame loop on and off.
 */
package com.calmevex.stu.widget.marqueeprogress;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚动进度条
 */
public class RoundRectScrollingView extends View {
    /**
     * Left edge in pixels of the first tile; onDraw keeps it above -drawableWidth before painting.
     */
    private int offset = 0;

    private BitmapDrawable bitmapDrawable;
    private int drawableWidth;
    private int drawableHeight;

    private Path roundRectPath = new Path();
    private RectF rectF = new RectF();
    private int progress = 0;
    private int speed;

    private boolean isStarted;

    public RoundRectScrollingView(Context context) {
        this(context, null);
    }

    public RoundRectScrollingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectScrollingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) return;
        super.onDraw(canvas);
        if (canvas == null || bitmapDrawable == null) {
            return;
        }
        int state = canvas.save();
        canvas.clipPath(roundRectPath);

        // Wraps the offset back by whole tile widths; for example, with a 40 px tile, -85 becomes
        // -45 and then -5.
        while (offset <= -drawableWidth) {
            offset += drawableWidth;
        }
        // Paints tiles from the offset up to the measured width, so the first tile may start off
        // the left edge and the last one covers the right edge.
        for (int start = offset, end = getMeasuredWidth(); start <= end; start += drawableWidth) {
            bitmapDrawable.setBounds(start, 0, start + drawableWidth, drawableHeight);
            bitmapDrawable.draw(canvas);
        }
        // Schedules the next frame only while started and with a non-zero speed; the sign of the
        // speed is ignored.
        if (isStarted && speed != 0) {
            offset -= Math.abs(speed);
            postInvalidateOnAnimation();
        }
        // Restores the canvas so the rounded clip does not apply to later drawing.
        canvas.restoreToCount(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        roundRectPath.rewind();
        rectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        roundRectPath.addRoundRect(rectF, rectF.height() / 2f, rectF.height() / 2f, Path.Direction.CW);
        if (bitmapDrawable != null && getMeasuredHeight() > 0) {
            if (drawableHeight == 0 || drawableWidth == 0) {
                // Keeps the bitmap's aspect ratio at the view height; for example, an 80x20 bitmap
                // in a 10 px tall view becomes 40 px wide. The size is computed only once, while
                // the cached size is still 0.
                int width = (int) (bitmapDrawable.getIntrinsicWidth() * (getMeasuredHeight() / (float) bitmapDrawable.getIntrinsicHeight()));
                bitmapDrawable.setBounds(0, 0, width, getMeasuredHeight());
                drawableWidth = bitmapDrawable.getBounds().width();
                drawableHeight = bitmapDrawable.getBounds().height();
            }
        }
    }

    public void setDrawableResId(int resid) {
        bitmapDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), resid));
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * If the view is running, a frame is posted so the new speed takes effect on the next draw.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
        if (isStarted) {
            postInvalidateOnAnimation();
        }
    }

    public void start() {
        // The guard stops repeated start calls from posting extra frame requests.
        if (!isStarted) {
            isStarted = true;
            postInvalidateOnAnimation();
        }
    }

    public void stop() {
        if (isStarted) {
            isStarted = false;
            // Redraws once more; because isStarted is now false, onDraw posts no further frames.
            invalidate();
        }
    }
}
