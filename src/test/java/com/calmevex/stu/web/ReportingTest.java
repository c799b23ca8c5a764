package com.calmevex.stu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.config.PreferenceStore;

/**
 * J54: the main screen reports the device, asks for the client info and sends its analytics batch;
 * a call the server fails is written to an error log and uploaded.
 */
public class ReportingTest extends WebTestBase {

    @Test
    public void mainScreenReportsDeviceClientInfoAndAnalytics() throws Exception {
        logIn();
        // A device's Android id; the app reads it through Settings.System, which forwards it to Secure.
        Settings.System.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        server.failNext("GET /ac-client/help-center/customer-service/qr-code", 500);
        MainPhoneActivity main = launch(new Intent(app(), MainPhoneActivity.class));

        waitUntil(() -> serverState().get("devices").getAsJsonArray().size() == 1
                && !PreferenceStore.getString(app(), "ip").isEmpty(), 10_000);
        JsonObject device = serverState().get("devices").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(2, device.get("type").getAsInt());
        assertEquals(10001, device.get("stuId").getAsLong());
        assertFalse(device.get("uniqueIdentifier").getAsString().isEmpty());

        main.onBackPressed();
        waitUntil(() -> homeEvent() != null, 10_000);
        assertEquals("10001", homeEvent().get("userId").getAsString());
        assertEquals("Android", homeEvent().get("channel").getAsString());

        waitUntil(() -> serverState().get("uploads").getAsJsonArray().size() == 1, 10_000);
        JsonObject upload = serverState().get("uploads").getAsJsonArray().get(0).getAsJsonObject();
        String path = upload.get("path").getAsString();
        assertTrue(path, path.matches("/apilog/Android/\\d{8}/13800138000/10001-\\d{6}url__ac_client_help_center_customer_service_qr_code\\.log"));
        String log = new String(new URL("https://" + upload.get("host").getAsString() + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("http://dev-api.lessons.example/ac-client/help-center/customer-service/qr-code"));
    }

    /** The home tab's page event in the analytics batches the server holds. */
    private static JsonObject homeEvent() {
        JsonObject logs = serverState().get("logs").getAsJsonObject();
        JsonArray events = logs.has("bp") ? logs.getAsJsonArray("bp") : new JsonArray();
        for (JsonElement event : events) {
            JsonElement page = event.getAsJsonObject().get("pageName");
            if (page != null && "首页".equals(page.getAsString())) {
                return event.getAsJsonObject();
            }
        }
        return null;
    }
}
