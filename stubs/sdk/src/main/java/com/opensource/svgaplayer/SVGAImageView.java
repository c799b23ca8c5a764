package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.opensource.svgaplayer.utils.SVGARange;

/**
 * Stand-in for SVGAPlayer-Android's SVGAImageView. It steps its {@link SVGADrawable} through the
 * animation's frames, one every 1 / fps seconds on the main thread, reporting each frame, each
 * repeat, a pause and the end to its {@link SVGACallback}. loops 0 plays until stopped; after the
 * last loop the view clears its drawable when clearsAfterStop is set (the default) and calls
 * onFinished.
 */
public class SVGAImageView extends ImageView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::nextFrame;
    private int loops;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;
    private boolean animating;
    private int first;
    private int last;
    private int current;
    private int loopsPlayed;
    /** Counts the plays started, so a frame step that started a new play doesn't schedule twice. */
    private int plays;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        this.clearsAfterStop = clearsAfterStop;
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        startAnimation(null, false);
    }

    /** Plays the frames of range (all frames when null), backwards when reverse is set. */
    public void startAnimation(SVGARange range, boolean reverse) {
        SVGADrawable drawable = svgaDrawable();
        if (drawable == null) {
            return;
        }
        int frames = drawable.getVideoItem().getFrames();
        int start = range == null ? 0 : Math.max(0, Math.min(range.getLocation(), frames - 1));
        int end = range == null ? frames - 1 : Math.max(start, Math.min(range.getLocation() + range.getLength(), frames) - 1);
        play(reverse ? end : start, reverse ? start : end);
    }

    /** Shows frame; when andPlay is set, plays on from it to the last frame. */
    public void stepToFrame(int frame, boolean andPlay) {
        SVGADrawable drawable = svgaDrawable();
        if (drawable == null) {
            return;
        }
        int end = drawable.getVideoItem().getFrames() - 1;
        int target = Math.max(0, Math.min(frame, end));
        halt();
        if (andPlay) {
            play(target, end);
        } else {
            drawable.setCurrentFrame(target);
        }
    }

    public void stepToPercentage(double percentage, boolean andPlay) {
        SVGADrawable drawable = svgaDrawable();
        if (drawable != null) {
            stepToFrame((int) (drawable.getVideoItem().getFrames() * percentage), andPlay);
        }
    }

    /** Stops on the current frame and reports onPause. */
    public void pauseAnimation() {
        if (halt() && callback != null) {
            callback.onPause();
        }
    }

    /** Stops, clearing the drawable when clearsAfterStop is set. */
    public void stopAnimation() {
        halt();
        SVGADrawable drawable = svgaDrawable();
        if (drawable != null && clearsAfterStop) {
            drawable.setCleared(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        halt();
    }

    private SVGADrawable svgaDrawable() {
        Drawable drawable = getDrawable();
        return drawable instanceof SVGADrawable ? (SVGADrawable) drawable : null;
    }

    private boolean halt() {
        boolean was = animating;
        animating = false;
        handler.removeCallbacks(tick);
        return was;
    }

    private void play(int from, int to) {
        halt();
        first = from;
        last = to;
        current = from;
        loopsPlayed = 0;
        animating = true;
        int play = ++plays;
        show();
        if (animating && play == plays) {
            handler.postDelayed(tick, frameMillis());
        }
    }

    private void nextFrame() {
        SVGADrawable drawable = svgaDrawable();
        if (!animating || drawable == null) {
            animating = false;
            return;
        }
        if (current == last) {
            loopsPlayed++;
            if (loops > 0 && loopsPlayed >= loops) {
                animating = false;
                if (clearsAfterStop) {
                    drawable.setCleared(true);
                }
                if (callback != null) {
                    callback.onFinished();
                }
                return;
            }
            current = first;
            if (callback != null) {
                callback.onRepeat();
            }
        } else {
            current += last > first ? 1 : -1;
        }
        int play = plays;
        show();
        if (animating && play == plays) {
            handler.postDelayed(tick, frameMillis());
        }
    }

    private void show() {
        SVGADrawable drawable = svgaDrawable();
        if (drawable == null) {
            return;
        }
        drawable.setCurrentFrame(current);
        if (callback != null) {
            callback.onStep(current, (current + 1) / (double) drawable.getVideoItem().getFrames());
        }
    }

    private long frameMillis() {
        SVGADrawable drawable = svgaDrawable();
        return 1000L / Math.max(1, drawable == null ? 1 : drawable.getVideoItem().getFps());
    }
}
