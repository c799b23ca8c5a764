/*
 * Shows a level meter: a background image is stretched over the whole view, and then part of a
 * foreground image is laid on top. The left part of that image, in proportion to volume over
 * maxVolume, is cropped and stretched across the same share of the view width. Setters only store
 * values and request a redraw, and all drawing happens in onDraw.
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

public class VolumeDeviceView extends View {

    private static final String TAG = "VolumeView";

    private final Context mContext;
    private final Paint mPaint;
    private Bitmap backgroundBitmap;
    private Bitmap foregroundBitmap;

    private int maxVolume = 30;
    private int volume = 0;

    public VolumeDeviceView(Context context) {
        super(context);
        mContext = context;
        mPaint = new Paint();
    }

    public VolumeDeviceView(Context context, AttributeSet attrs) {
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
            // Loaded on the first draw and kept; the cast requires the drawable to be a
            // BitmapDrawable.
            backgroundBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.pulsation_icon_normal)).getBitmap();
        }
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(backgroundBitmap, null, dst, mPaint);

        if (volume > 0) {
            // Fetched again on each draw, because the field is replaced below by its cropped copy.
            foregroundBitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.jc_audio_pulsation_icon_normal)).getBitmap();
            // Example: volume 15 with maxVolume 30 gives 0.5, so a 200 px bitmap crops to 100 px
            // and fills the left 150 px of a 300 px view. With maxVolume 0 the float division
            // gives infinity, which the next line caps to 1.
            float popProgress = Float.valueOf(volume) / Float.valueOf(maxVolume);
            if (popProgress > 1) popProgress = 1.0f;
            int clipWidth = (int) (foregroundBitmap.getWidth() * popProgress + 0.5f);
            // Rounding gives 0 for a very small ratio, and createBitmap needs a positive width, so
            // nothing is drawn in that case.
            if (clipWidth > 0) {
                if (clipWidth > foregroundBitmap.getWidth()) clipWidth = foregroundBitmap.getWidth();
                foregroundBitmap = Bitmap.createBitmap(foregroundBitmap, 0, 0, clipWidth, foregroundBitmap.getHeight(), null, false);
                dst = new Rect(0, 0, (int) (width * popProgress + 0.5f), height);
                canvas.drawBitmap(foregroundBitmap, null, dst, mPaint);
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
        this.volume = volume;
        // postInvalidate may be called from any thread, while the invalidate in setVolume must run
        // on the UI thread.
        postInvalidate();
    }

}
