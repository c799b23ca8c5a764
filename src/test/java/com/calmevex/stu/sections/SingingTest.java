package com.calmevex.stu.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingTabletActivity;
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingResultFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.config.StoragePaths;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** J22: singing practice, from its resources to the score saved on the server. */
@Config(qualifiers = AppTestBase.TABLET)
public class SingingTest extends SectionsTestBase {

    @Test
    public void accOnATabletSingsAndTheScoreIsSaved() throws Exception {
        logIn();
        // The basic sounds an earlier session of the app downloaded.
        File prompt = new File(StoragePaths.basicSoundPath, "client_Singing_Please_Put_On_Your_Headset.mp3");
        prompt.getParentFile().mkdirs();
        prompt.createNewFile();
        // The device reads the backing video it downloads as a video and an audio track.
        String backing = new File(prompt.getParentFile().getParentFile(), "singing/video/wusheng.mp4").getPath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(backing), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[64]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(backing), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[64]);
        // As the section queue (SystemSectionActivity) opens an ACC singing section.
        SingingTabletActivity singing = launch(new Intent(app(), SingingTabletActivity.class)
                .putExtra("courseSectionId", 17014L).putExtra("sectionType", 106)
                .putExtra("level_unit", "").putExtra("courseDetailId", 1701L));
        // The kit loads, the demo plays, the child sings, the take goes up and the stars show.
        waitUntil(() -> {
            Fragment shown = singing.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            View next = singing.findViewById(R.id.btnNextSection);
            return shown instanceof SingingResultFragment && next != null && next.getVisibility() == View.VISIBLE;
        }, 90_000);

        JsonObject saved = progress(1701L).getAsJsonObject("sections").getAsJsonObject("17014");
        assertEquals(2, saved.get("status").getAsInt());
        assertEquals(1, saved.get("starsCnt").getAsInt());
        String take = saved.getAsJsonArray("items").get(0).getAsJsonObject()
                .getAsJsonArray("answerList").get(0).getAsJsonObject().get("studentSoundUrl").getAsString();
        try (Response upload = new OkHttpClient().newCall(new Request.Builder().url(take).build()).execute()) {
            assertTrue(upload.body().string().startsWith("RIFF"));
        }

        singing.findViewById(R.id.btnNextSection).performClick();
        ShadowActivity shadow = shadowOf(singing);
        assertTrue(singing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertFalse(shadow.getResultIntent().getBooleanExtra("normalExit", true));
    }
}
