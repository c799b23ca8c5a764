/*
 * Each test logs in through SectionsTestBase and then checks both the app's screens and the server
 * state that serverState() exposes. The first test launches PreviewActivity directly for lesson
 * 1101 of course 11, with the extras the lesson detail would pass. It waits for the screen the
 * preview starts next, then checks the subtitle views, that intent's extras and the lesson's
 * "prepare" record. The second test reseeds the server, opens lesson 1701's detail, clicks its
 * "课程视频" row and follows the intent to the preview it starts.
 */
package com.calmevex.stu.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.presections.transition.PreSectionTransitionActivity;
import com.calmevex.stu.ui.lesson.preview.PreviewActivity;

import org.junit.Test;

import java.nio.file.Paths;

/** A lesson's preview plays with the server's subtitles; its end is reported once and the award screen follows. */
public class PreviewTest extends SectionsTestBase {

    /**
     * Reads one field of the "prepare" object in the server's progress record for lesson 1101;
     * progress returns an empty object when no record matches, so a missing record ends in an
     * exception here rather than a default value.
     */
    private static int prepareStatus(String key) {
        return progress(1101L).getAsJsonObject("prepare").get(key).getAsInt();
    }

    @Test
    public void theEndIsReportedOnceAndTheAwardScreenFollows() throws Exception {
        logIn();
        // As the lesson detail opens an NGK lesson's preview (LessonNavigator.openPreview).
        PreviewActivity preview = launch(new Intent(app(), PreviewActivity.class)
                .putExtra("courseDetailCnName", "启蒙英语 第1课")
                .putExtra("courseDetailId", 1101L)
                .putExtra("courseType", 0)
                .putExtra("courseId", 11L)
                .putExtra("url", "http://dev-client.lessons.example/video/prepare-1101.mp4")
                .putExtra("showVideoPlayEndBlock", false));
        // The preview must start its next screen within 20 seconds, and the subtitle checks come
        // after this wait so they read the views once the preview has moved on.
        Intent award = waitForNextIntent(preview, 20_000);
        // The server's subtitles showed over the video, a line in each language.
        assertEquals("你好！", ((TextView) preview.findViewById(R.id.stvCn)).getText().toString());
        assertEquals("Hello!", ((TextView) preview.findViewById(R.id.stvEn)).getText().toString());
        assertEquals(PreSectionTransitionActivity.class.getName(), award.getComponent().getClassName());
        assertEquals(2, award.getIntExtra("AwardDiamond", 0));
        // Status 2 in the prepare record, beside 2 diamonds in the intent, is what the server
        // holds once the end has been reported.
        assertEquals(2, prepareStatus("status"));

        // Three more seconds on the main looper give a second report time to happen; no further
        // started activity and an awardCnt that stays at 2 show it did not.
        idleFor(3000);
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertEquals(2, prepareStatus("awardCnt"));
        assertTrue(preview.isFinishing());

        // The award intent is launched as its own activity; pressing its "完成" button must finish
        // that screen.
        Activity transition = launch(award);
        TextView done = transition.findViewById(R.id.tv_finished_or_to_class);
        assertEquals("完成", done.getText().toString());
        done.performClick();
        assertTrue(transition.isFinishing());
    }

    @Test
    public void anAccSectionVideoShowsTheServersSubtitles() throws Exception {
        // Tommy studies ACC (17), as the system courses' seed enrols him.
        restartServer(Paths.get(PreviewTest.class.getResource("/com/calmevex/stu/system/seed").toURI()));
        logIn();
        // Permissions are granted before the lesson detail launches, so it already holds them when
        // it starts.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity detail = launch(new Intent(app(), LessonDetailActivityPhone.class)
                .putExtra("courseType", 5).putExtra("courseDetailId", 1701L));
        RecyclerView sections = detail.findViewById(R.id.rv_lesson_section);
        // The section rows arrive from the server after launch, so the test polls for up to 15
        // seconds.
        waitUntil(() -> findText(sections, "课程视频") != null, 15_000);

        ((View) findText(sections, "课程视频").getParent()).performClick();
        Intent video = waitForNextIntent(detail, 5_000);
        assertEquals(PreviewActivity.class.getName(), video.getComponent().getClassName());
        PreviewActivity preview = launch(video);
        // The section's subtitle files, loaded over the video, a line in each language.
        waitUntil(() -> "你好！".contentEquals(((TextView) preview.findViewById(R.id.stvCn)).getText()), 20_000);
        assertEquals("Hello!", ((TextView) preview.findViewById(R.id.stvEn)).getText().toString());
    }
}
