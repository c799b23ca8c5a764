/*
 * Draws an animated PNG frame by frame. start() resets the counters and hands an ApngRenderTask,
 * built from this drawable and its decoder, to a one-thread scheduled executor, and stop() shuts
 * that executor down. needRepeat() decides at the end of each round whether another round runs.
 * draw() shows frameBp or the first frame, and it shares the drawable's lock with BitmapCache so
 * that no frame is recycled while it is drawn. Listener events are posted to the main looper.
 */
package com.calmevex.stu.util.apng;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Plays an animated PNG: ApngRenderTask decodes each frame on this drawable's own thread and asks
 * for a redraw through invalidationHandler; the play listener hears start, repeats and end on the
 * main thread.
 */
public class ApngDrawable extends Drawable implements Animatable {

    /** Takes back the frames the render task has finished showing. */
    public class BitmapCache {
        public void recycleBitmap(Bitmap bitmap) {
            // This is the same monitor as the synchronized draw(), so a bitmap is recycled only
            // between draws.
            synchronized (ApngDrawable.this) {
                bitmap.recycle();
            }
        }
    }

    /**
     * -1 means no frame has been shown yet; start() resets it to this.
     */
    public int currentFrame = -1;
    public Bitmap frameBp;
    public final BitmapCache bitmapCache = new BitmapCache();
    public ScheduledThreadPoolExecutor excutor = newExecutor();
    /**
     * Runs invalidateSelf() on the main looper for any message, so another thread can ask for a
     * redraw by sending to it.
     */
    public final Handler invalidationHandler = new Handler(Looper.getMainLooper(), msg -> {
        invalidateSelf();
        return true;
    });

    private final ApngFrameDecode decode;
    private final Bitmap firstFrame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private int playedCount;
    private ApngPlayListener playListener;
    private ImageView playView;

    public ApngDrawable(Bitmap firstFrame, ApngFrameDecode decode) {
        this.firstFrame = firstFrame;
        this.decode = decode;
    }

    /** The ApngDrawable an ImageView shows, or null. */
    public static ApngDrawable getFromView(ImageView view) {
        if (view == null || !(view.getDrawable() instanceof ApngDrawable)) {
            return null;
        }
        return (ApngDrawable) view.getDrawable();
    }

    public void setPlayListener(ApngPlayListener listener, ImageView view) {
        playListener = listener;
        playView = view;
    }

    @Override
    public void start() {
        // A second start() while running returns before queueing another render task.
        if (running) {
            return;
        }
        running = true;
        playedCount = 0;
        currentFrame = -1;
        // stop() leaves the executor shut down, and DiscardPolicy would drop the new task
        // silently, so a fresh executor is made first.
        if (excutor.isShutdown()) {
            excutor = newExecutor();
        }
        notifyListener(0);
        excutor.execute(new ApngRenderTask(this, decode));
    }

    @Override
    public void stop() {
        running = false;
        // The render task reschedules itself; after shutdown its next schedule is dropped.
        excutor.shutdownNow();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Asked by the render task past the last frame: true starts another round, false ends the
     * animation once it has played as often as the image says.
     */
    public boolean needRepeat() {
        // A playCount of 0 or less repeats for as long as the drawable runs. With playCount 2, the
        // first call makes playedCount 1 and repeats, and the second makes it 2 and ends. A stop()
        // before either call also ends it.
        playedCount++;
        int playCount = decode.getPlayCount();
        if (running && (playCount <= 0 || playedCount < playCount)) {
            notifyListener(1);
            return true;
        }
        running = false;
        notifyListener(2);
        return false;
    }

    private void notifyListener(int event) {
        // The listener and view are read now, so the posted event goes to the ones set at this
        // call; event 0 is start, 1 is repeat and any other value is end.
        ApngPlayListener listener = playListener;
        if (listener == null) {
            return;
        }
        ImageView view = playView;
        mainHandler.post(() -> {
            if (event == 0) {
                listener.onAnimationStart(this, view);
            } else if (event == 1) {
                listener.onAnimationRepeat(this, view);
            } else {
                listener.onAnimationEnd(this, view);
            }
        });
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        // Falls back to the first frame when no frame is set or the current one was recycled, and
        // draws nothing if that one is recycled too.
        Bitmap frame = frameBp != null && !frameBp.isRecycled() ? frameBp : firstFrame;
        if (frame != null && !frame.isRecycled()) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return firstFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return firstFrame.getHeight();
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

    private static ScheduledThreadPoolExecutor newExecutor() {
        // Uses one worker thread, and tasks offered after shutdown are discarded instead of
        // throwing RejectedExecutionException.
        return new ScheduledThreadPoolExecutor(1, new ThreadPoolExecutor.DiscardPolicy());
    }
}
