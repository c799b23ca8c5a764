package com.calmevex.stu.live;

import android.widget.TextView;
import android.widget.Toast;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;

import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;

/**
 * The class room's tests run against the server stand-in as student 10001 (phone 13800138000),
 * enrolled in the system course 17 and seated in its class 9001 with classmate 10002, and in its
 * class 9003 (lesson 1703) with classmates 10002 and 10003
 * (src/test/resources/seed-live).
 */
abstract class LiveTestBase extends AppTestBase {
    static final long CLASS = 9001;

    @BeforeClass
    public static void seed() throws Exception {
        Path seed = Paths.get(LiveTestBase.class.getResource("/seed-live/class-schs.json").toURI()).getParent();
        restartServer(seed);
    }

    /** Logs in as 13800138000 the way the log-in screen does, and keeps the session as the app does. */
    void logIn() throws Exception {
        post("/ac-common/ms-code", "{\"phone\":\"13800138000\",\"mode\":0}");
        String code = server.state().smsCode("13800138000");
        String reply = post("/ac-common/oauth/sms/stu", "{\"phone\":\"13800138000\",\"smsCode\":\"" + code + "\"}");
        String token = reply.replaceAll("(?s).*\"accessToken\":\"([^\"]+)\".*", "$1");
        setPref("accessToken", token);
        setPref("StuId", 10001L);
        setPref("isCompleteInfo", 1);
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://dev-api.lessons.example" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.tv_msg)).getText().toString();
    }

}
