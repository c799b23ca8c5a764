/*
 * Advances an APNG drawable by one frame per run and reschedules itself on the drawable's
 * executor, so one instance drives the whole playback loop. It shares currentFrame, frameBp and
 * bitmapCache with the drawable and asks for a redraw through the drawable's invalidation handler.
 */
package com.calmevex.stu.util.apng;

import android.graphics.Bitmap;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

// 渲染任务
public class ApngRenderTask implements Runnable{

    private ApngDrawable apngDrawable;
    private ApngFrameDecode apngDecode;

    public ApngRenderTask(ApngDrawable apngDrawable, ApngFrameDecode apngDecode) {
        this.apngDrawable = apngDrawable;
        this.apngDecode = apngDecode;
    }

    @Override
    public void run() {
        // Past the last frame, playback wraps to frame 0 only if needRepeat allows it. Otherwise
        // run returns without rescheduling, which ends the loop. currentFrame is set to -1 so the
        // increment below brings it to 0.
        int frameIndex = this.apngDrawable.currentFrame + 1;
        if (frameIndex >= this.apngDecode.frameCount) {
            if (this.apngDrawable.needRepeat()) {
                frameIndex = 0;
                this.apngDrawable.currentFrame = -1;
            }else {
                return;
            }
        }

        long startTime = SystemClock.uptimeMillis();
        Bitmap frameBitmap = this.apngDecode.createFrameBitmap(frameIndex);
        if (this.apngDrawable.frameBp != null && this.apngDrawable.frameBp != frameBitmap) {
            this.apngDrawable.bitmapCache.recycleBitmap(this.apngDrawable.frameBp);
        }
        this.apngDrawable.frameBp = frameBitmap;
        this.apngDrawable.currentFrame++;
        long endTime = SystemClock.uptimeMillis();
        // The next run waits for the frame delay minus the decode time: a 100 ms delay after a 30
        // ms decode gives 70 ms. If decoding took longer than the delay, the value is negative and
        // the executor runs the task at once.
        long sleep = endTime - startTime;
        int frameDelay = this.apngDecode.getFrameDelay(frameIndex);
        int needSleep = (int) (frameDelay - sleep);
        this.apngDrawable.excutor.schedule(this, needSleep, TimeUnit.MILLISECONDS);
        // Message 0 at uptime 0 is already due, so it is delivered as soon as possible; the
        // hasMessages check keeps at most one redraw pending.
        if (this.apngDrawable.isVisible() && this.apngDrawable.isRunning() && !this.apngDrawable.invalidationHandler.hasMessages(0)){
            this.apngDrawable.invalidationHandler.sendEmptyMessageAtTime(0,0);
        }

    }
}
