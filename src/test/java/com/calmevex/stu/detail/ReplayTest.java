/*
 * Checks that tapping the replay action of ended class 1102 opens PlaybackActivity for that class
 * and reports progress to the server twice. The first report is the start of the replay, already
 * recorded when the intent appears. The second report, of the watched replay, arrives only after
 * the playback screen is torn down.
 */
package com.calmevex.stu.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.playback.PlaybackActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

/** The replay button opens the class record, which reports how far it was watched. */
public class ReplayTest extends DetailTestBase {

    @Test
    public void theReplayPlaysAndItsProgressReachesTheServer() throws Exception {
        logIn();
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity detail = launch(lessonIntent(LessonDetailActivityPhone.class, 0, 1102L, ENDED_CLASS));
        // Both the replay label and the activated state are awaited. The click is only tried once
        // the button is activated.
        waitUntil(() -> "课程回放".equals(text(detail, R.id.tv_lesson_action))
                && detail.findViewById(R.id.tv_lesson_action).isActivated(), 15_000);

        detail.findViewById(R.id.tv_lesson_action).performClick();
        Intent replay = waitForNextIntent(detail, 10_000);
        assertEquals(PlaybackActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(ENDED_CLASS, replay.getLongExtra("classSchId", 0));
        // The start record is checked at once, with no wait, so it must be on the server by the
        // time the playback intent has been started.
        assertTrue(serverState().dump("progress").contains("replayStarted"));

        // The recorded intent is launched through a controller so the test can later take the
        // playback through pause, stop and destroy.
        ActivityController<PlaybackActivity> playback = Robolectric.buildActivity(PlaybackActivity.class, replay).setup();
        assertEquals("NGK Lesson 2", text(playback.get(), R.id.tv_title));
        playback.pause().stop().destroy();
        // The replay progress is awaited only after destroy, so it is sent while the playback
        // screen closes.
        waitUntil(() -> serverState().dump("progress").contains("\"replay\""), 10_000);
    }
}
