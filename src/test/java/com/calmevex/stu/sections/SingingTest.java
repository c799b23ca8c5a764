package com.calmevex.stu.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.ACXSingActivity;
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.ResultFragment;
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingTabletActivity;
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingResultFragment;
import com.calmevex.stu.util.StorageUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import app.config.StoragePaths;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Singing practice, from its resources to the score saved on the server and back to the sections. */
@Config(qualifiers = AppTestBase.TABLET)
public class SingingTest extends SectionsTestBase {

    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Opens the singing screen as the section queue (SystemSectionActivity) does, waits while the
     * kit loads, the demo plays, the child sings (every byte the microphone hears is sound) and the
     * take goes up, until the stars and their buttons show; checks what the server holds, the
     * take's integrity and the stars it earns among it; goes on to the next section.
     */
    private void singsAndGoesOn(Class<? extends FragmentActivity> screen, String dir, long lessonId, long sectionId,
            Class<? extends Fragment> result, byte sound, int integrity, int stars) throws Exception {
        FragmentActivity singing = startSinging(screen, dir, lessonId, sectionId, sound);
        waitUntil(() -> {
            Fragment shown = singing.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            View next = singing.findViewById(R.id.btnNextSection);
            return result.isInstance(shown) && next != null && next.getVisibility() == View.VISIBLE;
        }, 90_000);

        JsonObject saved = progress(lessonId).getAsJsonObject("sections").getAsJsonObject(String.valueOf(sectionId));
        assertEquals(2, saved.get("status").getAsInt());
        assertEquals(stars, saved.get("starsCnt").getAsInt());
        JsonObject item = saved.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(integrity, item.getAsJsonObject("evaluationResult").get("integrity").getAsInt());
        JsonObject answer = item.getAsJsonArray("answerList").get(0).getAsJsonObject();
        assertEquals(integrity, answer.get("score").getAsInt());
        String take = answer.get("studentSoundUrl").getAsString();
        try (Response upload = new OkHttpClient().newCall(new Request.Builder().url(take).build()).execute()) {
            assertTrue(upload.body().string().startsWith("RIFF"));
        }

        singing.findViewById(R.id.btnNextSection).performClick();
        ShadowActivity shadow = shadowOf(singing);
        assertTrue(singing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertFalse(shadow.getResultIntent().getBooleanExtra("normalExit", true));
    }

    /** Logs in, gives the device a microphone hearing this sound, and opens the singing screen. */
    private FragmentActivity startSinging(Class<? extends FragmentActivity> screen, String dir, long lessonId, long sectionId,
            byte sound) throws Exception {
        logIn();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                Arrays.fill(audio, offset, offset + size, sound);
                return size;
            }
        });
        // The basic sounds an earlier session of the app downloaded.
        File prompt = new File(StoragePaths.basicSoundPath, "client_Singing_Please_Put_On_Your_Headset.mp3");
        prompt.getParentFile().mkdirs();
        prompt.createNewFile();
        // The device reads the backing video it downloads as a video and an audio track.
        DataSource backing = DataSource.toDataSource(StorageUtil.getStorageRoot(app()) + "/" + dir + "/video/wusheng.mp4");
        ShadowMediaExtractor.addTrack(backing, MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[64]);
        ShadowMediaExtractor.addTrack(backing, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[64]);
        FragmentActivity singing = launch(new Intent(app(), screen)
                .putExtra("courseSectionId", sectionId).putExtra("sectionType", 106)
                .putExtra("level_unit", "").putExtra("courseDetailId", lessonId));
        // A device tells an app without call-log access of a call's number as "" (Robolectric: null).
        ReflectionHelpers.setField(shadowOf((TelephonyManager) singing.getSystemService(Context.TELEPHONY_SERVICE)), "incomingPhoneNumber", "");
        return singing;
    }

    @Test
    public void accOnATabletSingsLoudAndTheScoreIsSaved() throws Exception {
        singsAndGoesOn(SingingTabletActivity.class, "singing", 1701L, 17014L, SingingResultFragment.class, (byte) 0x40, 100, 3);
    }

    @Test
    public void acxSingsSilentAndTheScoreIsSaved() throws Exception {
        singsAndGoesOn(ACXSingActivity.class, "acxSinging", 1901L, 19014L, ResultFragment.class, (byte) 0, 0, 1);
    }

    /**
     * The take is saved, then the server refuses the finish (its lesson has lost the section): the
     * screen tells the child the work was not saved, as it does when the network fails.
     */
    @Test
    public void acxFinishRefusedByTheServerShowsTheSaveFailed() throws Exception {
        startSinging(ACXSingActivity.class, "acxSinging", 1902L, 19024L, (byte) 0);
        // The server answers nothing while the main looper runs, so the app takes the save's answer,
        // and sends the finish, only after the section is gone.
        long end = System.currentTimeMillis() + 90_000;
        while (true) {
            synchronized (serverState()) {
                if (progress(1902L).toString().contains("\"answerList\"")) {
                    for (JsonElement lesson : serverState().get("lessons").getAsJsonArray()) {
                        if (lesson.getAsJsonObject().get("id").getAsLong() == 1902L) lesson.getAsJsonObject().remove("sections");
                    }
                    break;
                }
                idleFor(100);
            }
            assertTrue("the take was not saved within 90 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "作品保存失败，请检查网络后重试~") != null, 20_000);
    }
}
