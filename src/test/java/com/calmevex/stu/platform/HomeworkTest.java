package com.calmevex.stu.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;
import com.calmevex.stu.ui.lesson.ngk.NGKWorkActivity;
import com.calmevex.stu.ui.lesson.ngk.NGKWorkLevel2Activity;
import com.calmevex.stu.ui.lesson.phc.PhonicsWorkActivity;
import com.calmevex.stu.ui.lesson.phc.PhonicsWorkTwoActivity;
import com.calmevex.stu.ui.lesson.sph.SPHWorkActivity;
import com.calmevex.stu.ui.lesson.xkb.XKBWorkActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The homework screens, as the lesson cards and the lesson detail open them by course type. */
public class HomeworkTest extends PlatformTestBase {

    @Test
    public void workScreensOpenTheirPages() throws Exception {
        logIn();
        assertTrue(pageOf(launch(work(NGKWorkActivity.class, 9412L, 0)))
                .startsWith("http://dev-client.lessons.example/h5/homework?userId=10001&classSchid=9412&ngklevel=0"));
        assertTrue(pageOf(launch(work(NGKWorkLevel2Activity.class, 9412L, 2).putExtra("courseDetailId", 1105L)))
                .startsWith("http://dev-client.lessons.example/homework-ngk2/practice?userId=10001&classSchId=9412&ngklevel=2&courseDetailId=1105"));
        assertTrue(pageOf(launch(work(XKBWorkActivity.class, 9421L, 1)))
                .startsWith("http://dev-client.lessons.example/h5/homework?userId=10001&classSchid=9421&ngklevel=1"));
    }

    @Test
    public void homeworkOpensFromTheDetailOnceTheClassWasAttended() throws Exception {
        // Tommy, booked per lesson in NGK, attended his class of lesson 1102 five days ago (9408).
        attended(1102L);
        logIn();
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity detail = launch(new Intent(app(), LessonDetailActivityPhone.class)
                .putExtra("courseType", 0).putExtra("courseDetailId", 1102L).putExtra("classSchId", 9408L));
        RecyclerView sections = detail.findViewById(R.id.rv_lesson_section);
        waitUntil(() -> homeworkRow(sections) != null, WAIT);
        drain(detail);

        click(homeworkRow(sections));
        Intent work = started(detail);
        assertEquals(NGKWorkActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(9408L, work.getLongExtra("classSchId", 0));
    }

    @Test
    public void phonicsAndSphAnswersAreSavedOnTheServer() throws Exception {
        logIn();
        saveFirstAnswer(work(PhonicsWorkActivity.class, 9422L, 1), 1401L);
        saveFirstAnswer(work(SPHWorkActivity.class, 9423L, 1), 1601L);
        // Back on each first screen, one of two speaking items right scores under speaking only.
        assertEquals("2/5 0/5", scores(work(PhonicsWorkActivity.class, 9422L, 1)));
        assertEquals("2/5 0/5", scores(work(SPHWorkActivity.class, 9423L, 1)));
    }

    @Test
    public void withoutItsClassTheWorkScreenExitsWithTheFirstClassResult() throws Exception {
        logIn();
        exitsWithFirstClassResult(PhonicsWorkActivity.class);
        exitsWithFirstClassResult(SPHWorkActivity.class);
    }

    @Test
    public void savedSpeakingAsksToContinueAndRedoRestartsIt() throws Exception {
        logIn();
        saveFirstAnswer(work(PhonicsWorkActivity.class, 9422L, 1), 1401L);

        // Back on the homework's first screen, the saved speaking progress asks to go on; redoing
        // it restarts the speaking work on the server and opens the page from its start.
        Activity first = launch(work(PhonicsWorkActivity.class, 9422L, 1));
        idleFor(2_000);
        drain(first);
        click(first.findViewById(R.id.RelativeLayout_speak));
        Dialog ask = waitForDialog();
        assertEquals("是否继续上次保存的进度？", text(ask.getWindow().getDecorView(), R.id.tv_content));
        ask.findViewById(R.id.tv_cancel).performClick();
        Intent speak = started(first);
        assertEquals(PhonicsWorkTwoActivity.class.getName(), speak.getComponent().getClassName());
        assertEquals(1, savedWork(1401L).size());
        assertEquals(0, savedWork(1401L).get(0).getAsJsonObject().get("index").getAsInt());
    }

    /** Opens the speaking page from the homework's first screen and answers its first item right. */
    private void saveFirstAnswer(Intent entry, long lessonId) throws Exception {
        // Nothing saved yet (the server stand-in lives as long as this class's tests).
        while (savedWork(lessonId).size() > 0) {
            savedWork(lessonId).remove(0);
        }
        Activity first = launch(entry);
        idleFor(2_000);
        click(first.findViewById(R.id.RelativeLayout_speak));
        Intent speak = started(first);
        assertEquals(1, speak.getIntExtra("type", 0));
        Activity page = launch(speak);
        assertTrue(pageOf(page).startsWith("http://dev-client.lessons.example/"));

        call(page, "{\"msgTag\":\"saveHomeworkProgress\",\"index\":1,\"isRight\":1}");
        waitUntil(() -> savedWork(lessonId).size() == 1, WAIT);
        JsonObject saved = savedWork(lessonId).get(0).getAsJsonObject();
        assertEquals(1, saved.get("isRight").getAsInt());
        assertEquals(1, saved.get("type").getAsInt());
    }

    /** The first screen's speaking and practice scores, once its detail has loaded. */
    private String scores(Intent entry) throws Exception {
        View first = launch(entry).findViewById(R.id.HWRelativeLayout_phonics_first);
        waitUntil(() -> !text(first, R.id.TextView_speak).isEmpty() && !text(first, R.id.TextView_do).isEmpty(), WAIT);
        return text(first, R.id.TextView_speak) + " " + text(first, R.id.TextView_do);
    }

    /** Opened after a first class but without its class id, the screen offers only to exit. */
    private void exitsWithFirstClassResult(Class<? extends Activity> screen) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        Activity first = launch(new Intent(app(), screen).putExtra("isFirstClass", true).putExtra("courseId", 14L));
        // Both of its requests fail (no class 0) before the exit is confirmed.
        waitUntil(() -> ShadowToast.shownToastCount() >= toasts + 2, WAIT);
        confirm();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(first).getResultCode());
        assertEquals(14L, shadowOf(first).getResultIntent().getLongExtra("courseId", 0));
    }

    /** The detail's homework section (under the group title of the same name), or null. */
    private static View homeworkRow(RecyclerView sections) {
        for (int i = 0; i < sections.getChildCount(); i++) {
            TextView label = sections.getChildAt(i).findViewById(R.id.tv_section_label);
            if (label != null && "课后作业".contentEquals(label.getText())) {
                return sections.getChildAt(i);
            }
        }
        return null;
    }

    private Intent work(Class<? extends Activity> screen, long classSchId, int level) {
        return new Intent(app(), screen).putExtra("classSchId", classSchId).putExtra("courseDetailLevel", level);
    }

    private static String pageOf(Activity activity) {
        WebView view = activity.findViewById(R.id.webView);
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The page's call into the app, as its script makes it through the bridge. */
    private static void call(Activity page, String message) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("JsToAndroid");
        Method post = bridge.getClass().getDeclaredMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, message);
    }

    private static JsonArray savedWork(long lessonId) {
        for (JsonElement e : serverState().get("progress").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("stuId").getAsLong() == STU_ID && p.get("lessonId").getAsLong() == lessonId && p.has("work")) {
                return p.getAsJsonArray("work");
            }
        }
        return new JsonArray();
    }
}
