package com.calmevex.stu.sections;

import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkCapabilities;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.data.models.LessonDetail;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The server stand-in as an earlier session of the app left it: student 10001 logged in. */
abstract class SectionsTestBase extends AppTestBase {
    private static final String API = "http://dev-api.lessons.example";
    private String token;

    /** The device's media player plays any sound file the app has for 200 ms. */
    @Before
    public void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /**
     * Logs student 10001 in at the server, stores the log-in where the app keeps it, and starts the
     * app on a working Wi-Fi network.
     */
    protected void logIn() throws Exception {
        call("/ac-common/ms-code", "{\"phone\":\"13800138000\",\"type\":1,\"mode\":0}");
        String code = serverState().smsCode("13800138000");
        JsonObject login = call("/ac-common/oauth/sms/stu",
                "{\"phone\":\"13800138000\",\"smsCode\":\"" + code + "\"}").getAsJsonObject("data");
        token = login.get("accessToken").getAsString();
        setPref("accessToken", token);
        setPref("StuId", login.get("id").getAsLong());
        setPref("isCompleteInfo", 1);
        connectTo(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** The lesson's sections as the lesson detail loads them. */
    protected List<LessonDetail.Section> sectionsOf(long lessonId) throws Exception {
        JsonElement data = call("/ac-client/course-detail/listSection?courseDetailId=" + lessonId, null).get("data");
        return Arrays.asList(new Gson().fromJson(data, LessonDetail.Section[].class));
    }

    /** What the server holds of the student's lesson: preview, section results. */
    protected static JsonObject progress(long lessonId) {
        for (JsonElement p : serverState().get("progress").getAsJsonArray()) {
            JsonObject o = p.getAsJsonObject();
            if (o.get("stuId").getAsLong() == 10001L && o.get("lessonId").getAsLong() == lessonId) {
                return o;
            }
        }
        return new JsonObject();
    }

    private JsonObject call(String path, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(API + path);
        if (token != null) {
            request.header("access-token", token);
        }
        if (json != null) {
            request.post(RequestBody.create(MediaType.parse("application/json"), json));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
