/*
 * A FrameLayout that hosts a SurfaceView or TextureView for an ExoPlayer Player and reports
 * playback progress to a Listener. The surface kind comes from a styled attribute at construction,
 * and setPlayer moves video output and listener registration from the old player to the new one.
 * updateProgress reads the player's timeline and positions, pushes them to the Listener, and
 * reposts itself with postDelayed while the player is neither idle nor ended. Attach and detach
 * re-register or drop the player listener and cancel pending updates.
 */
package com.calmevex.stu.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.resources.ids.WidgetStyleables;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.util.Assertions;
import com.calmevex.stu.R;

public class ExoVideoView extends FrameLayout implements Player.Listener {

    /**
     * Callbacks for the host: progress in milliseconds from updateProgress, and video size
     * forwarded from the player.
     */
    public interface Listener {
        void onProgressUpdate(long positionMs, long bufferedPositionMs, long durationMs);
        void onVideoSizeChanged(int videoWidth, int videoHeight);
    }

    private final Timeline.Window window;
    private final Runnable updateRunnable;
    /**
     * When false, progress covers only the current window; when true, durations of all windows are
     * summed.
     */
    private boolean reversed;
    /**
     * Last values computed by updateProgress, all in milliseconds, kept so the getters can return
     * them without querying the player.
     */
    private long positionMs, bufferedPositionMs, durationMs;
    private Listener listener;
    private FrameLayout rootLayout;
    private View surfaceView;
    private Player player;
    /**
     * Surface kind from the styled attribute: 0 creates no surface, 2 a TextureView, any other
     * value a SurfaceView.
     */
    private int surfaceType;

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.surfaceType = 1;
        this.positionMs = 0;
        this.bufferedPositionMs = 0;
        this.durationMs = 0;
        this.updateRunnable =
                new Runnable() {
                    @Override
                    public void run() {
                        ExoVideoView.this.updateProgress();
                    }
                };
        // Must run before the surface is created below, because it sets surfaceType.
        readAttributes(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.exo_video_view, this);
        rootLayout = findViewById(R.id.flRoot);
        if (rootLayout != null && surfaceType != 0) {
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (surfaceType == 2) {
                surfaceView = new TextureView(context);
            } else {
                this.surfaceView = new SurfaceView(context);
            }
            this.surfaceView.setLayoutParams(params);
            // Index 0 puts the surface first among flRoot's children, so it draws beneath any
            // views the layout placed there.
            rootLayout.addView(this.surfaceView, 0);
        } else {
            this.surfaceView = null;
        }
        window = new Timeline.Window();
    }

    public void refresh() {
        this.updateProgress();
    }

    private void updateProgress() {
        if (player != null) {
            Timeline timeline = player.getCurrentTimeline();
            long durationUs = 0L;
            long startPositionUs = 0L;
            if (!timeline.isEmpty()) {
                int windowIndex = player.getCurrentWindowIndex();
                // For windows of 10 s, 20 s and 30 s with current index 1 and reversed set,
                // startPositionUs becomes 10 s and durationUs 60 s. Without reversed, the loop
                // covers only index 1, so start is 0 and duration is 20 s.
                int firstWindowExclusive = reversed ? 0 : windowIndex;
                int lastWindowInclusive = reversed ? timeline.getWindowCount() - 1 : windowIndex;

                for (int i = firstWindowExclusive; i <= lastWindowInclusive; ++i) {
                    if (i == windowIndex) {
                        startPositionUs = durationUs;
                    }

                    timeline.getWindow(i, window);
                    // C.TIME_UNSET marks a window whose duration is not known
                    if (window.durationUs == C.TIME_UNSET) {
                        // An unknown duration throws IllegalStateException when reversed is set.
                        // Otherwise the break leaves durationUs at what was summed so far, which
                        // is 0 for the single window.
                        Assertions.checkState(!reversed);
                        break;
                    }

                    durationUs += window.durationUs;
                }
            }
            durationMs = C.usToMs(durationUs);
            positionMs = C.usToMs(startPositionUs);
            bufferedPositionMs = positionMs;
            // During an ad the content position is used as the position and the buffered
            // position equals it.
            if (player.isPlayingAd()) {
                positionMs += player.getContentPosition();
                bufferedPositionMs = positionMs;
            } else {
                positionMs += player.getCurrentPosition();
                bufferedPositionMs += player.getBufferedPosition();
            }
        }

        if (listener != null) {
            listener.onProgressUpdate(this.positionMs, this.bufferedPositionMs, this.durationMs);
        }

        // Clears any pending run so that at most one update is queued at a time.
        removeCallbacks(updateRunnable);
        int playbackState = this.player == null ? Player.STATE_IDLE : this.player.getPlaybackState();
        // No further update is scheduled when idle or ended, and a null player counts as idle.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            long delayMs;
            if (player != null && player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                float playbackSpeed = player.getPlaybackParameters().speed;
                if (playbackSpeed <= 0.1f) {
                    delayMs = 1000L;
                } else if (playbackSpeed <= 5.0f) {
                    // Schedule the next update close to the next whole step of media time
                    long mediaTimeUpdatePeriodMs = 1000 / Math.max(1, Math.round(1.0f / playbackSpeed));
                    // At speed 1 the period is 1000 ms, so positionMs 2350 gives a 650 ms delay.
                    // At speed 0.5, round(2) gives a 500 ms period and 150 ms of media time, which
                    // becomes 300 ms real time.
                    long mediaTimeDelayMs = mediaTimeUpdatePeriodMs - positionMs % mediaTimeUpdatePeriodMs;
                    // Prevents very short waits: at speed 1 and positionMs 2950, the 50 ms delay
                    // is under 200 and becomes 1050.
                    if (mediaTimeDelayMs < mediaTimeUpdatePeriodMs / 5L) {
                        mediaTimeDelayMs += mediaTimeUpdatePeriodMs;
                    }

                    // Converts media-time delay into wall-clock delay by dividing by speed.
                    delayMs = playbackSpeed == 1.0F ? mediaTimeDelayMs : (long) ((float) mediaTimeDelayMs / playbackSpeed);
                } else {
                    // Fixed real-time interval at speeds above 5, where media steps pass too
                    // quickly to align with.
                    delayMs = 200L;
                }
            } else {
                delayMs = 1000L;
            }

            postDelayed(updateRunnable, delayMs);
        }
    }

    /**
     * Returns the long position widened to double.
     */
    public double getCurrentPosition() {
        return positionMs;
    }

    public long getDuration() {
        return durationMs;
    }


    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, WidgetStyleables.ExoVideoView);
        // Reads the first attribute of the styleable, defaulting to 1, which means SurfaceView.
        this.surfaceType = a.getInt(0, 1);
        a.recycle();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Player player = this.player;
        if (player != null) {
            // Removing before adding prevents a duplicate registration if this view is attached
            // again.
            player.removeListener(this);
            player.addListener(this);
        }
        updateProgress();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updateRunnable);
        Player player = this.player;
        if (player != null) {
            player.removeListener(this);
        }
        // The listener is dropped on detach, so the host must call setListener again after
        // reattaching.
        listener = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPlayer(Player player) {
        Player old = this.player;
        // Setting the same player again does nothing, not even a progress refresh.
        if (old != player) {
            if (old != null) {
                old.removeListener(this);
                View view = this.surfaceView;
                if (view instanceof TextureView) {
                    // Detaches the old player's video output from this view's surface before the
                    // surface is handed to the new player.
                    old.clearVideoTextureView((TextureView) view);
                } else if (view instanceof SurfaceView) {
                    old.clearVideoSurfaceView((SurfaceView) this.surfaceView);
                }
            }

            this.player = player;
            if (player != null) {
                View view = this.surfaceView;
                if (view instanceof TextureView) {
                    player.setVideoTextureView((TextureView) view);
                } else if (view instanceof SurfaceView) {
                    player.setVideoSurfaceView((SurfaceView) view);
                }

                player.addListener(this);
            }

            // Refreshes immediately, which also starts or stops the polling for the new player.
            this.updateProgress();
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        updateProgress();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if (this.listener != null) {
            this.listener.onVideoSizeChanged(width, height);
        }
    }
}
