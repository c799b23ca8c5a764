/*
 * Draws a volume bar: a background image is stretched over the view. When volume is positive, the
 * left fraction volume/maxVolume of a bar image is cropped and drawn over the same fraction of the
 * width, capped at the full width. The volume setters request a redraw at once, while maxVolume is
 * only read at the next draw.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calmevex.stu.R;

public class VolumeUserView extends View {

    private static final String TAG = "VolumeView";

    private final Context mContext;
    private final Paint mPaint;
    private Bitmap backgroundBitmap;
    private Bitmap barBitmap;

    private int maxVolume = 30;
    private int volume = 0;

    public VolumeUserView(Context context) {
        super(context);
        mContext = context;
        mPaint = new Paint();
    }

    public VolumeUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        if (backgroundBitmap == null) {
            // Cached after the first draw; the drawable is cast to BitmapDrawable, so the resource
            // must be a bitmap.
            backgroundBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.pd_volume_bar_bg_class_stu)).getBitmap();
        }
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(backgroundBitmap, null, dst, mPaint);

        if (volume > 0) {
            // Reloaded on every draw, because the field is overwritten with a cropped copy below.
            barBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.kj_column_max_class_stu)).getBitmap();
            float popProgress = Float.valueOf(volume) / Float.valueOf(maxVolume);
            if (popProgress > 1) popProgress = 1.0f;
            // Since the ratio is capped at 1, the crop never exceeds the bitmap width; for
            // example, a ratio of 0.25 on a 120 px bitmap gives 30 px.
            int clipWidth = (int) (barBitmap.getWidth() * popProgress + 0.5f);
            // Example: a ratio of 0.01 on a 40 px bitmap gives 0.9, which truncates to 0;
            // createBitmap rejects a zero width, so the bar is skipped.
            if (clipWidth > 0) {
                barBitmap = Bitmap.createBitmap(barBitmap, 0, 0, clipWidth, barBitmap.getHeight(), null, false);
                dst = new Rect(0, 0, (int) (width * popProgress + 0.5f), height);
                canvas.drawBitmap(barBitmap, null, dst, mPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
        invalidate();
    }

    public void setVolumeNotInUiThread(int volume) {
        // For callers off the UI thread, postInvalidate queues the redraw instead of calling
        // invalidate.
        this.volume = volume;
        postInvalidate();
    }

}
