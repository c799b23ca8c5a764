package com.calmevex.stu.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The platform courses' student, Tommy (10001), logged in at the server stand-in and enrolled by
 * the seed beside this class as a formal student of NGK (11, level 0, class time 5), XKB (12),
 * NASA (13), Phonics (14), PU (15) and SPH (16). NGK has twelve ended classes and one in two days;
 * XKB, Phonics and SPH one ended class each (9421, 9422, 9423).
 */
public abstract class PlatformTestBase extends AppTestBase {
    static final long STU_ID = 10001L;
    static final long NGK = 11L;
    static final long XKB = 12L;
    static final long NASA = 13L;
    static final long PHONICS = 14L;
    static final long PU = 15L;
    static final long SPH = 16L;
    /** How long a step may take: the app's calls go to the server stand-in over the network. */
    static final long WAIT = 30_000;

    @BeforeClass
    public static void seedEnrolments() throws Exception {
        restartServer(Paths.get(PlatformTestBase.class.getResource("seed").toURI()));
    }

    /** Logs Tommy in at the server and stores the session the app keeps, before it starts. */
    void logIn() throws Exception {
        post("/ac-common/ms-code", "{\"phone\":\"13800138000\",\"type\":1,\"mode\":0}");
        String code = serverState().smsCode("13800138000");
        JsonObject data = post("/ac-common/oauth/sms/stu",
                "{\"phone\":\"13800138000\",\"smsCode\":\"" + code + "\"}").getAsJsonObject("data");
        setPref("accessToken", data.get("accessToken").getAsString());
        setPref("StuId", STU_ID);
    }

    private static JsonObject post(String path, String json) throws Exception {
        Request request = new Request.Builder().url("http://dev-api.lessons.example" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Tommy's enrolment in the course as the server holds it now. */
    static JsonObject enrolment(long courseId) {
        for (JsonElement e : serverState().get("stu-courses").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("stuId").getAsLong() == STU_ID && o.get("courseId").getAsLong() == courseId) {
                return o;
            }
        }
        return null;
    }

    /** Tommy forms a team with his classmate 10002 for the class; the team's members, as the server holds them. */
    static JsonArray formTeam(long classSchId) {
        JsonObject team = new JsonObject();
        team.addProperty("id", 9500 + classSchId % 100);
        team.addProperty("classSchId", classSchId);
        team.addProperty("classCampId", 11);
        team.addProperty("referrerId", STU_ID);
        JsonArray members = new JsonArray();
        members.add(STU_ID);
        members.add(10002L);
        team.add("members", members);
        serverState().get("teams").getAsJsonArray().add(team);
        return members;
    }

    /** Marks the lessons attended by Tommy, as the classes he took would have left them. */
    static void attended(long... lessonIds) {
        JsonArray progress = serverState().get("progress").getAsJsonArray();
        for (long id : lessonIds) {
            JsonObject p = null;
            for (JsonElement e : progress) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("stuId").getAsLong() == STU_ID && o.get("lessonId").getAsLong() == id) {
                    p = o;
                }
            }
            if (p == null) {
                p = new JsonObject();
                p.addProperty("stuId", STU_ID);
                p.addProperty("lessonId", id);
                progress.add(p);
            }
            p.addProperty("attended", 1);
            p.addProperty("attendedAt", System.currentTimeMillis());
        }
    }

    /** Waits until the list holds at least count items. */
    RecyclerView waitForItems(Activity activity, int listId, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count, WAIT);
        return list;
    }

    /** The view of the list's item at position, laid out on a screen the size of the device's. */
    View itemView(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleFor(100);
        int width = list.getResources().getDisplayMetrics().widthPixels;
        int height = list.getResources().getDisplayMetrics().heightPixels;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, height);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The dialog shown last, once it shows. */
    Dialog waitForDialog() throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), WAIT);
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the confirm button of the ConfirmDialog shown last. */
    void confirm() throws InterruptedException {
        Dialog dialog = waitForDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
        ShadowDialog.reset();
    }

    /** Clicks a view, letting the app's double-tap guards (half a second, on either clock) pass first. */
    void click(View view) throws InterruptedException {
        idleFor(600);
        Thread.sleep(600);
        view.performClick();
    }

    /** The intent of the activity the given one started last; fails when it started none. */
    Intent started(Activity activity) throws Exception {
        return waitForNextIntent(activity, WAIT);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root whose text contains the given one, or null. */
    static View findTextContaining(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findTextContaining(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the screens started before the step under test
        }
    }
}
