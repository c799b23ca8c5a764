package com.calmevex.stu.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The home screens' tests start logged in, as after an earlier session of the app. */
abstract class HomeTestBase extends AppTestBase {
    static final String PHONE_NUMBER = "13800138000";
    static final long STU_ID = 10001;

    String token;

    /**
     * Frames run only as the clock moves (idleFor), not on their own: the home screens' shaking
     * icons restart their animators when they end, which would otherwise keep idle() busy forever.
     */
    @Before
    public void pauseChoreographer() {
        ShadowChoreographer.setPaused(true);
    }

    /** A device with free space (4 GB): below 200 MB the phone's main screen asks to clean up first. */
    @Before
    public void freeStorage() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
    }

    /** Logs the seed's student in at the server and stores the session in the app's preferences. */
    void logIn() throws Exception {
        post("/ac-common/ms-code", "{\"phone\":\"" + PHONE_NUMBER + "\",\"type\":1,\"mode\":0}");
        String code = serverState().smsCode(PHONE_NUMBER);
        JsonObject data = post("/ac-common/oauth/sms/stu",
                "{\"phone\":\"" + PHONE_NUMBER + "\",\"smsCode\":\"" + code + "\"}").getAsJsonObject("data");
        token = data.get("accessToken").getAsString();
        setPref("accessToken", token);
        setPref("StuId", data.get("id").getAsLong());
        setPref("isCompleteInfo", 1);
    }

    /** A paid order of the student, as the shop would have left one (only tests make courses paid). */
    static void addPaidOrder() {
        JsonObject order = new JsonObject();
        order.addProperty("userId", STU_ID);
        order.addProperty("totalAmount", 19900);
        ((JsonArray) serverState().get("orders")).add(order);
    }

    /** The server names the course tab (its landingPage counts from 1) as the one the phone opens on. */
    static void landOnCourseTab() {
        ((JsonObject) serverState().get("home")).getAsJsonObject("landingPage").addProperty("landingPage", 2);
    }

    /** A seed directory holding the given files (name without .json, then its JSON). */
    static Path seed(String... nameAndJson) throws Exception {
        Path dir = Files.createTempDirectory("home-seed");
        for (int i = 0; i < nameAndJson.length; i += 2) {
            Files.write(dir.resolve(nameAndJson[i] + ".json"), nameAndJson[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    /** The phone's course tab, once it has been shown. */
    static androidx.fragment.app.Fragment courseTab(Activity main) {
        return ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("SelectedTabPosition_1");
    }

    static int count(Activity activity, int recyclerId) {
        RecyclerView list = activity.findViewById(recyclerId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Clicks the item view at the adapter position of a laid-out list. */
    void clickItem(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        list.scrollToPosition(position);
        idleFor(100);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        item.performClick();
    }

    Intent nextIntent(Activity activity) throws Exception {
        return waitForNextIntent(activity, 5000);
    }

    /** What the server answers the logged-in student for a GET, its data. */
    JsonObject get(String path) throws Exception {
        return call(new Request.Builder().url("http://dev-api.lessons.example" + path)
                .header("access-token", token).build());
    }

    private static JsonObject post(String path, String json) throws Exception {
        return call(new Request.Builder().url("http://dev-api.lessons.example" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build());
    }

    private static JsonObject call(Request request) throws Exception {
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The text of the app's latest toast (ToastUtils puts it in a custom view), or null. */
    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? null
                : ((TextView) toast.getView().findViewById(R.id.tv_msg)).getText().toString();
    }

    static void drain(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the intents before the one under test
        }
    }
}
