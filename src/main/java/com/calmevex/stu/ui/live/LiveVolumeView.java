/*
 * Draws a microphone volume meter. The background icon fills the whole view, and the mic icon is
 * drawn only from the bottom up to a height proportional to volume / maxVolume, cropping source
 * and destination alike. setVolume stores the level and invalidates, for use on the UI thread;
 * setVolumeNotInUiThread stores it and uses postInvalidate, so other threads can request a redraw.
 */
package com.calmevex.stu.ui.live;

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

public class LiveVolumeView extends View {
  private Paint   paint;
  private Bitmap  micBackgroundBitmap;
  private Bitmap  micBitmap;
  private Rect    backgroundRect;
  private Rect    micSourceRect;
  private Rect    micDestRect;

  private int     maxVolume   = 255;
  private int     volume      = 0;

  public LiveVolumeView(Context context) {
    super(context);
    init(context);
  }

  public LiveVolumeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public LiveVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundRect = new Rect();
    micSourceRect = new Rect();
    micDestRect = new Rect();
    loadBitmaps();
  }

  private void loadBitmaps() {
    // Both drawables are cast to BitmapDrawable, so they must be bitmap resources; any other
    // drawable type throws ClassCastException here.
    BitmapDrawable bgDrawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.live_room_icon_mic_bg);
    micBackgroundBitmap = bgDrawable.getBitmap();

    BitmapDrawable micDrawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.live_room_icon_mic);
    micBitmap = micDrawable.getBitmap();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int width = getWidth();
    int height = getHeight();

    canvas.save();

    // 背景
    backgroundRect.set(0, 0, width, height);
    paint.setXfermode(null);
    canvas.drawBitmap(micBackgroundBitmap, null, backgroundRect, paint);

    // 麦克风
    if (volume > maxVolume) {
      // Clamps the stored volume during drawing, so any value above maxVolume shows a full meter.
      volume = maxVolume;
    }
    // The same fraction crops source and destination from the bottom. For example, volume 64 of
    // 255 in a 100px view gives top = (int)(100 × 0.749) = 74, so the lowest 26px show the mic.
    micSourceRect.set(0, (int) (micBitmap.getHeight() * (1 - volume * 1.0f / maxVolume)), micBitmap.getWidth(), micBitmap.getHeight());
    micDestRect.set(0, (int) (height * (1 - volume * 1.0f / maxVolume)), width, height);
    canvas.drawBitmap(micBitmap, micSourceRect, micDestRect, paint);

    canvas.restore();
  }

  public void setMaxVolume(int maxVolume) {
    this.maxVolume = maxVolume;
  }

  public void setVolume(int volume) {
    this.volume = volume;
    invalidate();
  }

  /**
   * Same as setVolume, but requests the redraw through postInvalidate so it can be called off the
   * UI thread.
   */
  public void setVolumeNotInUiThread(int volume) {
    this.volume = volume;
    postInvalidate();
  }
}
