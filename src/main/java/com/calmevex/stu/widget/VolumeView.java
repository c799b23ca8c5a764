/*
 * Draws a volume meter in one of three styles, chosen by type. Styles 1 and 2 stretch a background
 * bitmap over the whole view and lay over it a fill bitmap cropped in proportion to
 * volume/maxVolume. Style 3 draws five bars whose heights grow with the level. setLayout sizes the
 * view and places it around an anchor point, with different proportions for each type, so setType
 * should come before setLayout. The volume setters store the level and request a redraw, and
 * onDraw then dispatches on type.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.calmevex.stu.R;

public class VolumeView extends View {
    private static final String TAG = "VolumeView";
    private Paint mPaint;
    private Context mContext;
    /**
     * Divisor for the fill ratio; any volume at or above this value fills the meter completely.
     */
    private int maxVolume = 255;
    /**
     * Current level; a fill or raised bars are drawn only when it is greater than zero.
     */
    private int volume = 0;
    /**
     * Picks both the drawing style and the setLayout proportions; values other than 1, 2 and 3
     * make onDraw draw nothing and setLayout change nothing.
     */
    private int type = 1;
    /**
     * In styles 1 and 2, bitmap caches the background and bitmap1 holds the cropped fill. Style 3
     * overwrites all five fields with freshly rendered bar images on each draw, so bitmap is
     * shared across styles.
     */
    private Bitmap bitmap, bitmap1, bitmap2, bitmap3, bitmap4;

    public VolumeView(Context context) {
        super(context);
        mContext = context;
        mPaint = new Paint();
    }

    public VolumeView(Context c, AttributeSet attrs) {
        super(c, attrs);
        mContext = c;
        mPaint = new Paint();
    }

    /**
     * Dispatches to the drawer for the current type after the base View has drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (type == 1) {
            DrawLayoutOne(canvas);
        } else if (type == 2) {
            DrawLayoutTwo(canvas);
        } else if (type == 3) {
            DrawLayoutThree(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Sizes the view from height and positions it around the anchor (left, top) by installing new
     * params of the parent's kind. Nothing changes unless the current params are FrameLayout or
     * RelativeLayout ones. Example for type 1 with height 340: vol_w = 30 and vol_h = 15, so
     * leftMargin = left + 22 and topMargin = top - 7, which centres the bar vertically on top.
     */
    public void setLayout(final int height, final int left, final int top) {
        if (type == 1) {
            final int vol_w = height * 3 / 34;
            final int vol_h = vol_w / 2;
            // 语音刺激条
            if (this.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params_v = new FrameLayout.LayoutParams(
                        vol_w, vol_h);
                params_v.leftMargin = left + vol_w * 3 / 4;
                params_v.topMargin = top - vol_h / 2;
                params_v.bottomMargin = 0;
                params_v.rightMargin = 0;
                this.setLayoutParams(params_v);
            } else if (this.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params_v = new RelativeLayout.LayoutParams(
                        vol_w, vol_h);
                params_v.leftMargin = left + vol_w * 3 / 4;
                params_v.topMargin = top - vol_h / 2;
                params_v.bottomMargin = 0;
                params_v.rightMargin = 0;
                this.setLayoutParams(params_v);
            }
        } else if (type == 2) {
            // Example for type 2 with height 320: vol_w = 50, vol_h = 21, leftMargin = left + 28
            // and topMargin = top - 25 + 14 = top - 11. The vertical offset here is derived from
            // vol_w, not vol_h.
            final int vol_w = height * 5 / 32;
            final int vol_h = vol_w * 42 / 100;
            // 语音刺激条
            if (this.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params_v = new FrameLayout.LayoutParams(
                        vol_w, vol_h);
                params_v.leftMargin = left + vol_w * 57 / 100;
                params_v.topMargin = top - vol_w / 2 + vol_w * 29 / 100;
                params_v.bottomMargin = 0;
                params_v.rightMargin = 0;
                this.setLayoutParams(params_v);
            } else if (this.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params_v = new RelativeLayout.LayoutParams(
                        vol_w, vol_h);
                params_v.leftMargin = left + vol_w * 57 / 100;
                params_v.topMargin = top - vol_w / 2 + vol_w * 29 / 100;
                params_v.bottomMargin = 0;
                params_v.rightMargin = 0;
                this.setLayoutParams(params_v);
            }
        } else if (type == 3) {
            // Example for type 3 with height 640: the view is 50 by 52 pixels, the same units that
            // DrawLayoutThree divides its width and height into. The margins left - 25 and top -
            // 26 centre it on the anchor.
            final int vol_w = height * 5 / 64;
            final int vol_h = (int) (height / 640.0f * 52);
            // 语音刺激条
            if (this.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params_v = new FrameLayout.LayoutParams(
                        vol_w, vol_h);
                params_v.leftMargin = left - vol_w / 2;
                params_v.topMargin = top - vol_h / 2;
                params_v.bottomMargin = 0;
                params_v.rightMargin = 0;
                this.setLayoutParams(params_v);
            } else if (this.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params_v = new RelativeLayout.LayoutParams(
                        vol_w, vol_h);
                params_v.leftMargin = left - vol_w / 2;
                params_v.topMargin = top - vol_h / 2;
                params_v.bottomMargin = 0;
                params_v.rightMargin = 0;
                this.setLayoutParams(params_v);
            }
        }

    }

    /**
     * Only stored; the new scale shows on the next redraw, because no invalidate is requested
     * here.
     */
    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    /**
     * Zeroes the level and the scale, and releases the paint, the context, bitmap and bitmap1. The
     * drawers read mContext and mPaint, so call this only once the view will no longer be drawn.
     */
    public void Destory() {
        volume = 0;
        maxVolume = 0;
        mPaint = null;
        mContext = null;
        bitmap = null;
        bitmap1 = null;
    }

    /**
     * Takes the horizontal offset directly from margin instead of deriving it from the bar width.
     * Only type 1 is handled, so for other types this does nothing. Size and vertical centring
     * match the type 1 case of the three-argument version.
     */
    public void setLayout(final int height, final int left, final int top, final int margin) {
        if (type == 1) {
            final int vol_w = height * 3 / 34;
            final int vol_h = vol_w / 2;
            // 语音刺激条
            if (this.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params_v = new FrameLayout.LayoutParams(
                        vol_w, vol_h);
                params_v.leftMargin = left + margin;
                params_v.topMargin = top - vol_h / 2;
                params_v.bottomMargin = 0;
                params_v.rightMargin = 0;
                this.setLayoutParams(params_v);
            } else if (this.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params_v = new RelativeLayout.LayoutParams(
                        vol_w, vol_h);
                params_v.leftMargin = left + margin;
                params_v.topMargin = top - vol_h / 2;
                params_v.bottomMargin = 0;
                params_v.rightMargin = 0;
                this.setLayoutParams(params_v);
            }
        }

    }

    /**
     * set the type of render, 0 is ignored
     *
     * @param type 1, 2 or 3, default = 1
     */
    public void setType(int type) {
        // Clearing bitmap makes styles 1 and 2 reload their own background, because the cached
        // image may belong to the previous style.
        if (type != 0) {
            this.type = type;
            bitmap = null;
        }
    }

    /**
     * postInvalidate lets this be called from a background thread; setVolume uses invalidate and
     * so must run on the UI thread.
     */
    public void setVolumeNotInUiThread(int volume) {
        this.volume = volume;
        postInvalidate();
    }

    public void setVolume(int volume) {
        this.volume = volume;
        invalidate();
    }

    /**
     * 横向条形
     *
     * @param canvas 画布
     */
    public void DrawLayoutOne(Canvas canvas) {
        // equalWidthSize is multiplied by zero below, so each rect starts at x = 0. barHeightMax
        // equals getHeight(), so the offset (barHeightMax - getHeight()) / 2 is 0 and the rects
        // span the full height.
        int equalWidthSize = getWidth() / 18;
        int barHeightMax = getHeight();
        // drawBitmap with a null source rect stretches the whole cached image over backgroundRect.
        if (bitmap == null)
            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.pd_volume_bar_bg)).getBitmap();
        Rect backgroundRect = new Rect(equalWidthSize * 0, (barHeightMax - getHeight()) / 2, getWidth(), getHeight()
                + (barHeightMax - getHeight()) / 2);
        canvas.drawBitmap(bitmap, null, backgroundRect, mPaint);
        if (volume > 0) {
            // The fill is reloaded from the resource on each draw, because bitmap1 gets replaced
            // by a cropped copy below.
            bitmap1 = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.kj_column_max)).getBitmap();
            // value is volume/maxVolume capped at 1. Example: volume 100 and maxVolume 255 give
            // about 0.392. A 200 px wide fill image then crops to w = 78, and a 300 px view draws
            // it over x 0 to 118.
            Float temp = Float.valueOf(volume) / Float.valueOf(maxVolume);
            float value = temp >= 1 ? 1 : temp;
            int w = (int) (bitmap1.getWidth() * (value) + 0.5f);
            // A very small ratio rounds w to 0, and createBitmap rejects a zero width, so in that
            // case no fill is drawn.
            if (w > 0) {
                // The left slice of the fill image is cropped and not the whole image scaled. That
                // slice is then stretched onto the same fraction of the view width, so the visible
                // part keeps its original proportions.
                bitmap1 = Bitmap.createBitmap(bitmap1, 0, 0, w, bitmap1.getHeight(), null, false);
                Rect progiessRect = new Rect(equalWidthSize * 0, (barHeightMax - getHeight()) / 2, (int) (getWidth() * (value) + 0.5f),
                        getHeight() + (barHeightMax - getHeight()) / 2);
                canvas.drawBitmap(bitmap1, null, progiessRect, mPaint);
            }
        }
    }

    /**
     * 5段条形
     *
     * @param canvas 画布
     */
    public void DrawLayoutThree(Canvas canvas) {
        // Uses a 50 by 52 unit grid: bars are 4 units wide with 2-unit gaps, so the group spans
        // 5*4 + 4*2 = 28 units and leftpadding centres it. Full-level heights are 10, 19, 28, 19
        // and 10 units, centred on hight, with min (6 units) as the floor. For a 50 by 52 view,
        // leftpadding is 25 - 14 = 11.
        int equalWidthSize = (int) (getWidth() / 50.0f * 4);
        int min = (int) (getHeight() / 52.0f * 6);
        int smallHeight = (int) (getHeight() / 52.0f * 10);
        int middleHeight = (int) (getHeight() / 52.0f * 19);
        int largeHeight = (int) (getHeight() / 52.0f * 28);
        int datumLineHeight = (int) (getWidth() / 50.0f * 2);
        int leftpadding = (int) (getWidth() / 2.0f - (5 * equalWidthSize + 4 * datumLineHeight) / 2.0f);
        int hight = (int) (getHeight() / 2.0f);
        if (volume > 0) {
            Log.d("dbg", "" + volume);
            // Example: value 0.5 on a 52 px high view. The middle bar spans y 19 to 33 (14 px),
            // and the inner pair is 9 px. The outer bars would be 5 px and are raised to min.
            Float temp = Float.valueOf(volume) / Float.valueOf(maxVolume);
            float value = temp >= 1 ? 1 : temp;

            Rect progiessRect = new Rect(leftpadding, (int) (hight - smallHeight * (value) / 2.0f), leftpadding + equalWidthSize,
                    (int) (hight + smallHeight * (value) / 2.0f));
            Rect progiessRect1 = new Rect(leftpadding + equalWidthSize + datumLineHeight, (int) (hight - middleHeight * (value) / 2.0f), leftpadding + equalWidthSize * 2 + datumLineHeight,
                    (int) (hight + middleHeight * (value) / 2.0f));
            Rect progiessRect2 = new Rect(leftpadding + equalWidthSize * 2 + datumLineHeight * 2, (int) (hight - largeHeight * (value) / 2.0f), leftpadding + equalWidthSize * 3 + datumLineHeight * 2,
                    (int) (hight + largeHeight * (value) / 2.0f));
            Rect progiessRect3 = new Rect(leftpadding + equalWidthSize * 3 + datumLineHeight * 3, (int) (hight - middleHeight * (value) / 2.0f), leftpadding + equalWidthSize * 4 + datumLineHeight * 3,
                    (int) (hight + middleHeight * (value) / 2.0f));
            Rect progiessRect4 = new Rect(leftpadding + equalWidthSize * 4 + datumLineHeight * 4, (int) (hight - smallHeight * (value) / 2.0f), leftpadding + equalWidthSize * 5 + datumLineHeight * 4,
                    (int) (hight + smallHeight * (value) / 2.0f));
            // Any bar shorter than min is reset to exactly min pixels centred on hight, so a quiet
            // level still shows stubs that match the silent branch.
            if (progiessRect.bottom - progiessRect.top < min) {
                progiessRect.top = (int) (hight - min / 2.0f);
                progiessRect.bottom = progiessRect.top + min;
            }
            if (progiessRect1.bottom - progiessRect1.top < min) {
                progiessRect1.top = (int) (hight - min / 2.0f);
                progiessRect1.bottom = progiessRect1.top + min;
            }
            if (progiessRect2.bottom - progiessRect2.top < min) {
                progiessRect2.top = (int) (hight - min / 2.0f);
                progiessRect2.bottom = progiessRect2.top + min;
            }
            if (progiessRect3.bottom - progiessRect3.top < min) {
                progiessRect3.top = (int) (hight - min / 2.0f);
                progiessRect3.bottom = progiessRect3.top + min;
            }
            if (progiessRect4.bottom - progiessRect4.top < min) {
                progiessRect4.top = (int) (hight - min / 2.0f);
                progiessRect4.bottom = progiessRect4.top + min;
            }
            // Each bar image is rendered at exactly its rect's size, so drawBitmap places it
            // without further scaling; all five images are allocated again on every draw.
            bitmap = NinePatch2Bitmap(R.drawable.pd_volume_bar_bg_3, progiessRect.right - progiessRect.left, progiessRect.bottom - progiessRect.top);
            bitmap1 = NinePatch2Bitmap(R.drawable.pd_volume_bar_bg_3, progiessRect1.right - progiessRect1.left, progiessRect1.bottom - progiessRect1.top);
            bitmap2 = NinePatch2Bitmap(R.drawable.pd_volume_bar_bg_3, progiessRect2.right - progiessRect2.left, progiessRect2.bottom - progiessRect2.top);
            bitmap3 = NinePatch2Bitmap(R.drawable.pd_volume_bar_bg_3, progiessRect3.right - progiessRect3.left, progiessRect3.bottom - progiessRect3.top);
            bitmap4 = NinePatch2Bitmap(R.drawable.pd_volume_bar_bg_3, progiessRect4.right - progiessRect4.left, progiessRect4.bottom - progiessRect4.top);
            canvas.drawBitmap(bitmap, null, progiessRect, mPaint);
            canvas.drawBitmap(bitmap1, null, progiessRect1, mPaint);
            canvas.drawBitmap(bitmap2, null, progiessRect2, mPaint);
            canvas.drawBitmap(bitmap3, null, progiessRect3, mPaint);
            canvas.drawBitmap(bitmap4, null, progiessRect4, mPaint);
        } else {
            // With no positive volume, all five bars are min pixels tall and centred on hight,
            // giving the resting look.
            Rect progiessRect = new Rect(leftpadding, (int) (hight - min / 2.0f), leftpadding + equalWidthSize,
                    (int) (hight + min / 2.0f));
            Rect progiessRect1 = new Rect(leftpadding + equalWidthSize + datumLineHeight, (int) (hight - min / 2.0f), leftpadding + equalWidthSize * 2 + datumLineHeight,
                    (int) (hight + min / 2.0f));
            Rect progiessRect2 = new Rect(leftpadding + equalWidthSize * 2 + datumLineHeight * 2, (int) (hight - min / 2.0f), leftpadding + equalWidthSize * 3 + datumLineHeight * 2,
                    (int) (hight + min / 2.0f));
            Rect progiessRect3 = new Rect(leftpadding + equalWidthSize * 3 + datumLineHeight * 3, (int) (hight - min / 2.0f), leftpadding + equalWidthSize * 4 + datumLineHeight * 3,
                    (int) (hight + min / 2.0f));
            Rect progiessRect4 = new Rect(leftpadding + equalWidthSize * 4 + datumLineHeight * 4, (int) (hight - min / 2.0f), leftpadding + equalWidthSize * 5 + datumLineHeight * 4,
                    (int) (hight + min / 2.0f));
            bitmap = NinePatch2Bitmap(R.drawable.pd_volume_bar_bg_3, progiessRect.right - progiessRect.left, progiessRect.bottom - progiessRect.top);
            bitmap1 = NinePatch2Bitmap(R.drawable.pd_volume_bar_bg_3, progiessRect1.right - progiessRect1.left, progiessRect1.bottom - progiessRect1.top);
            bitmap2 = NinePatch2Bitmap(R.drawable.pd_volume_bar_bg_3, progiessRect2.right - progiessRect2.left, progiessRect2.bottom - progiessRect2.top);
            bitmap3 = NinePatch2Bitmap(R.drawable.pd_volume_bar_bg_3, progiessRect3.right - progiessRect3.left, progiessRect3.bottom - progiessRect3.top);
            bitmap4 = NinePatch2Bitmap(R.drawable.pd_volume_bar_bg_3, progiessRect4.right - progiessRect4.left, progiessRect4.bottom - progiessRect4.top);
            canvas.drawBitmap(bitmap, null, progiessRect, mPaint);
            canvas.drawBitmap(bitmap1, null, progiessRect1, mPaint);
            canvas.drawBitmap(bitmap2, null, progiessRect2, mPaint);
            canvas.drawBitmap(bitmap3, null, progiessRect3, mPaint);
            canvas.drawBitmap(bitmap4, null, progiessRect4, mPaint);
        }
    }

    /**
     * 横向条形（样式二）
     *
     * @param canvas 画布
     */
    public void DrawLayoutTwo(Canvas canvas) {
        // Same steps as DrawLayoutOne, but with the second style's background and fill drawables.
        // Again the rects start at x = 0 and span the full height.
        int equalWidthSize = getWidth() / 24;
        int barHeightMax = getHeight();
        if (bitmap == null)
            bitmap = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.pd_volume_bar_bg_2)).getBitmap();
        Rect backgroundRect = new Rect(equalWidthSize * 0, (barHeightMax - getHeight()) / 2, getWidth(), getHeight()
                + (barHeightMax - getHeight()) / 2);
        canvas.drawBitmap(bitmap, null, backgroundRect, mPaint);
        if (volume > 0) {
            Log.d("dbg", "" + volume);
            // Reloaded on each draw because the crop below replaces bitmap1.
            bitmap1 = ((BitmapDrawable) ContextCompat.getDrawable(mContext, R.drawable.kj_column_max_2)).getBitmap();
            Float temp = Float.valueOf(volume) / Float.valueOf(maxVolume);
            float value = temp >= 1 ? 1 : temp;

            int w = (int) (bitmap1.getWidth() * (value) + 0.5f);
            if (w > 0) {
                bitmap1 = Bitmap.createBitmap(bitmap1, 0, 0, w, bitmap1.getHeight(), null, false);
                Rect progiessRect = new Rect(equalWidthSize * 0, (barHeightMax - getHeight()) / 2, (int) (getWidth() * (value) + 0.5f),
                        getHeight() + (barHeightMax - getHeight()) / 2);
                canvas.drawBitmap(bitmap1, null, progiessRect, mPaint);
            }
        }
    }

    /**
     * Renders drawable id into a new ARGB_8888 bitmap of w by h, with the drawable's bounds set to
     * the whole bitmap. A stretchable drawable is therefore laid out at that size and not scaled
     * afterwards. w and h must be positive for createBitmap, and each call allocates a new bitmap.
     */
    public Bitmap NinePatch2Bitmap(int id, int w, int h) {
        Drawable drawable = mContext.getResources().getDrawable(id);
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //设置九图图片的边界
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;

    }
}
