/*
 * Plays a file URI that does not exist through the PlayerManager singleton and waits for its
 * listener to receive a source error. The looper runs in paused mode, so the test steps the main
 * looper itself until the error arrives or about five seconds pass. Releasing the singleton after
 * the test keeps its player from carrying over into other tests.
 */
package com.calmevex.stu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.calmevex.stu.video.PlayerManager;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A video that can't be played reaches the screen's listener as a player error. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlayerManagerTest {

    @After
    public void release() {
        // PlayerManager.getInstance() returns a shared instance, so its player is released here
        // rather than left for the next test.
        PlayerManager.getInstance().release();
    }

    @Test
    public void aVideoThatCannotBeReadEndsInTheListenersError() throws Exception {
        // Filled by the listener callbacks that run while the main looper is idled below.
        List<ExoPlaybackException> errors = new ArrayList<>();
        List<Integer> states = new ArrayList<>();
        PlayerManager manager = PlayerManager.getInstance();
        manager.addListener(new PlayerManager.PlayerListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                states.add(playbackState);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                errors.add(error);
            }
        });

        manager.playUrl(RuntimeEnvironment.getApplication(), "file:///no/such/video.mp4", true);
        // Up to 100 rounds. Each round sleeps 50 ms of real time so the player's own threads can
        // work, then idles the paused main looper for 50 ms so that callbacks posted there run.
        // The loop stops as soon as an error has arrived.
        for (int i = 0; i < 100 && errors.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertEquals(1, errors.size());
        // TYPE_SOURCE marks a failure while loading the media, here the missing file.
        assertEquals(ExoPlaybackException.TYPE_SOURCE, errors.get(0).type);
        // The last state reported before the assertions is idle.
        assertEquals(Player.STATE_IDLE, (int) states.get(states.size() - 1));
        assertFalse(manager.isPlaying());
        // The player is still held by the manager after the error.
        assertNotNull(manager.getPlayer());
    }
}
