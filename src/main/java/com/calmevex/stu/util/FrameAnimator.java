/*
 * Plays an array of drawable ids on an ImageView by chaining postDelayed runnables. Each runnable
 * shows one frame and then posts the next after frameDuration ms. At the last frame it wraps to
 * index 0 when looping, and otherwise stops and calls onComplete. pause only sets a flag: the next
 * runnable sees it, records its index in currentFrame, clears running and ends the chain. start
 * replays from frame 0 only when no chain is running, and release pauses, drops the listener and
 * clears pending callbacks on the view's handler.
 */
package com.calmevex.stu.util;

import android.widget.ImageView;

/**
 * 动画播放
 */


public class FrameAnimator {

    private ImageView imageView;

    private int[] frames;

    private boolean loop;

    private int frameDuration;

    /**
     * Only the posted runnable sets this: true once a frame is shown, false when a paused or
     * non-looping chain ends.
     */
    private boolean running = false;
    private boolean paused;                  // run/paused state


    private FrameListener listener;

    private static final int STATE_NULL = 0;
    private static final int STATE_PAUSED = 4;

    private int pendingState = STATE_NULL;

    private int lastIndex;
    private int currentFrame;


    public FrameAnimator(ImageView view, int[] frames, int duration, boolean loop) {
        this.imageView = view;
        this.frames = frames;
        this.frameDuration = duration;
        // With an empty frames array this is -1, so the first runnable throws on frames[0]; the
        // catch prints the error and the chain ends.
        this.lastIndex = frames.length - 1;
        this.loop = loop;

        // This constructor always begins playing, and frame 0 appears only after one frameDuration
        // delay.
        playFrame(0);
    }

    public void release() {
        pause();
        listener = null;

        if (imageView != null && imageView.getHandler() != null) {
            imageView.getHandler().removeCallbacksAndMessages(null);
            imageView = null;
        }
    }


    public void start() {
        if (running) return;
        // Clearing paused before posting matters, because the runnable checks it first and would
        // otherwise stop at once.
        paused = false;
        playFrame(0);
    }

    private void playFrame(final int index) {
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    currentFrame = index;

                    // Stopping here, rather than in pause(), lets an already posted frame end the
                    // chain on its next tick.
                    if(paused){
                        running = false;
                        if(paused){
                            pendingState = STATE_PAUSED;
                        }
                        return;
                    }

                    running = true;


                    // Fires whenever frame 0 is shown, including every loop restart, so each loop
                    // gives onRepeat followed by onStart.
                    if(index == 0 && listener != null){
                        listener.onStart();
                    }

                    imageView.setImageResource(frames[index]);

                    // Example with 3 frames and loop false: indexes 0, 1 and 2 are posted in turn;
                    // at 2, running becomes false and onComplete fires.
                    if (index == lastIndex) {
                        if (loop) {
                            if (listener != null) {
                                listener.onRepeat();
                            }
                            playFrame(0);
                        } else {
                            running = false;
                            if (listener != null) {
                                listener.onComplete();
                            }
                        }

                    } else {
                        playFrame(index + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, frameDuration);
    }

    public void setListener(FrameListener frameListener) {
        this.listener = frameListener;
    }

    public void pause() {
        paused = true;
    }

    /**
     * @param startImmediately 是否立即开始动画
     */
    public FrameAnimator(ImageView view, int[] frames, int duration, boolean loop, boolean startImmediately) {
        this.imageView = view;
        this.frames = frames;
        this.frameDuration = duration;
        this.lastIndex = frames.length - 1;
        this.loop = loop;

        if(startImmediately){
            playFrame(0);
        }

    }

    public interface FrameListener {
        void onStart();

        void onComplete();

        void onRepeat();
    }
}
