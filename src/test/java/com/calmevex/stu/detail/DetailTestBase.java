package com.calmevex.stu.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calmevex.stu.AppTestBase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.nio.file.Paths;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The lesson tests' student, Tommy (10001), logged in at the server stand-in and enrolled by the
 * seed beside this class: NGK (course 11) with a class of lesson 1101 tomorrow at 19:00 (7001) and
 * one of lesson 1102 that ended yesterday (7002); Phonics (course 14), no class booked; ACX
 * (course 19) with a class of lesson 1901 on 28 December 2026 at 19:00 (7005).
 */
public abstract class DetailTestBase extends AppTestBase {
    protected static final long UPCOMING_CLASS = 7001L;
    protected static final long ENDED_CLASS = 7002L;

    @BeforeClass
    public static void seedEnrolments() throws Exception {
        Path seed = Paths.get(DetailTestBase.class.getResource("seed").toURI());
        restartServer(seed);
    }

    /** Logs Tommy in at the server and stores the session the app keeps, before it starts. */
    protected void logIn() throws Exception {
        post("/ac-common/ms-code", "{\"phone\":\"13800138000\",\"type\":1,\"mode\":0}");
        String code = serverState().smsCode("13800138000");
        JsonObject data = post("/ac-common/oauth/sms/stu",
                "{\"phone\":\"13800138000\",\"smsCode\":\"" + code + "\"}").getAsJsonObject("data");
        setPref("accessToken", data.get("accessToken").getAsString());
        setPref("StuId", 10001L);
    }

    private static JsonObject post(String path, String json) throws Exception {
        Request request = new Request.Builder().url("http://dev-api.lessons.example" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The lesson detail as the lesson lists open it. */
    protected Intent lessonIntent(Class<? extends Activity> screen, int courseType, long courseDetailId, Long classSchId) {
        Intent intent = new Intent(app(), screen);
        intent.putExtra("courseType", courseType);
        intent.putExtra("courseDetailId", courseDetailId);
        if (classSchId != null) {
            intent.putExtra("classSchId", classSchId.longValue());
        }
        return intent;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the app's latest toast (its own view), or null. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? null
                : ((TextView) toast.getView().findViewById(com.calmevex.stu.R.id.tv_msg)).getText().toString();
    }
}
