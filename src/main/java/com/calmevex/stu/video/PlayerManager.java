package com.calmevex.stu.video;

import android.content.Context;
import android.net.Uri;

import com.calmevex.stu.base.LawApplication;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.io.File;

/**
 * The app's one video player, shared by the screens that show a video in an ExoVideoView: a
 * screen plays a file, a raw resource or a URL, hands getPlayer() to its view and hears the
 * player through its PlayerListener. One listener is kept: adding one replaces the one before,
 * and release() drops it with the player. The player is made on the first play after a release.
 */
public class PlayerManager {

    /** Hears the shared player; states are Player.STATE_* (1 idle, 2 buffering, 3 ready, 4 ended). */
    public interface PlayerListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onPlayingChanged(boolean isPlaying) {
        }

        void onPlayerError(ExoPlaybackException error);
    }

    private static final PlayerManager INSTANCE = new PlayerManager();

    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private PlayerListener listener;

    private final Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (listener != null) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            if (listener != null) {
                listener.onLoadingChanged(isLoading);
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (listener != null) {
                listener.onPlayingChanged(isPlaying);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (listener != null) {
                listener.onPlayerError(error);
            }
        }
    };

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** The shared player, or null before the first play and after release. */
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void addListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void play(File file, boolean playWhenReady) {
        start(LawApplication.getAppContext(), MediaItem.fromUri(Uri.fromFile(file)), playWhenReady);
    }

    public void play(int rawResId, boolean playWhenReady) {
        Context context = LawApplication.getAppContext();
        SimpleExoPlayer player = obtainPlayer(context);
        MediaItem item = MediaItem.fromUri(RawResourceDataSource.buildRawResourceUri(rawResId));
        player.setMediaSource(new ProgressiveMediaSource.Factory(
                new MediaSourceWrapper(new RawResourceDataSource(context))).createMediaSource(item));
        player.setPlayWhenReady(playWhenReady);
        player.prepare();
    }

    public void playUrl(Context context, String url, boolean playWhenReady) {
        start(context.getApplicationContext(), MediaItem.fromUri(url), playWhenReady);
    }

    private void start(Context context, MediaItem item, boolean playWhenReady) {
        SimpleExoPlayer player = obtainPlayer(context);
        player.setMediaItem(item);
        player.setPlayWhenReady(playWhenReady);
        player.prepare();
    }

    private SimpleExoPlayer obtainPlayer(Context context) {
        if (player == null) {
            trackSelector = new DefaultTrackSelector(context);
            player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
            player.addListener(eventListener);
        }
        return player;
    }

    /** Plays the prepared media. */
    public void play() {
        if (player != null) {
            player.play();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /** Goes on after a pause, or after a stop from where it stopped. */
    public void resume() {
        if (player != null) {
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                player.prepare();
            }
            player.play();
        }
    }

    /** Plays from the start again. */
    public void replay() {
        if (player != null) {
            player.seekTo(0);
            resume();
        }
    }

    public void seekTo(long positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void release() {
        if (player != null) {
            player.removeListener(eventListener);
            player.release();
            player = null;
            trackSelector = null;
        }
        listener = null;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** The number of audio tracks of the current media, once the player is ready. */
    public int getAudioTrackCount() {
        MappingTrackSelector.MappedTrackInfo info = trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        int count = 0;
        for (int renderer = 0; info != null && renderer < info.getRendererCount(); renderer++) {
            if (info.getRendererType(renderer) == C.TRACK_TYPE_AUDIO) {
                count += info.getTrackGroups(renderer).length;
            }
        }
        return count;
    }

    /** Plays the audio track of the given index among the media's audio tracks. */
    public void selectAudioTrack(int index) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        for (int renderer = 0; info != null && renderer < info.getRendererCount(); renderer++) {
            if (info.getRendererType(renderer) != C.TRACK_TYPE_AUDIO) {
                continue;
            }
            TrackGroupArray groups = info.getTrackGroups(renderer);
            if (index < groups.length) {
                trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(
                        renderer, groups, new DefaultTrackSelector.SelectionOverride(index, 0)));
                return;
            }
            index -= groups.length;
        }
    }
}
