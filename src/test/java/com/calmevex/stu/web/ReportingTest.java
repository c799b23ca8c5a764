/*
 * Drives the main screen and the analytics batcher EsManager against the test server. Opening the
 * main screen posts a device record and stores an ip preference; pressing back reports a 首页 page
 * event. A forced 500 on the customer-service QR-code call is written to a log file and uploaded
 * under a dated path keyed by account. The other two tests read EsManager's private uploadDir by
 * reflection. They check that an event reported during an upload waits for the next batch, and
 * that one pass sends every pending file, emptying the folder.
 */
package com.calmevex.stu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.calmevex.stu.util.esmanager.EsManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.analytics.TrackEventBuilder;
import app.config.PreferenceStore;

/**
 * The main screen reports the device, asks for the client info and sends its analytics batch;
 * a call the server fails is written to an error log and uploaded.
 */
public class ReportingTest extends WebTestBase {

    @Test
    public void mainScreenReportsDeviceClientInfoAndAnalytics() throws Exception {
        logIn();
        // A device's Android id; the app reads it through Settings.System, which forwards it to Secure.
        Settings.System.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Only the next GET on this path fails with 500. That failure is what ends up in the
        // uploaded log checked at the end.
        server.failNext("GET /ac-client/help-center/customer-service/qr-code", 500);
        MainPhoneActivity main = launch(new Intent(app(), MainPhoneActivity.class));

        waitUntil(() -> serverState().get("devices").getAsJsonArray().size() == 1
                && !PreferenceStore.getString(app(), "ip").isEmpty(), 10_000);
        JsonObject device = serverState().get("devices").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(2, device.get("type").getAsInt());
        // 10001 is the student id, which also appears in the uploaded log's path.
        assertEquals(10001, device.get("stuId").getAsLong());
        assertFalse(device.get("uniqueIdentifier").getAsString().isEmpty());

        // Pressing back is what produces the 首页 page event awaited next.
        main.onBackPressed();
        waitUntil(() -> pageEvent("首页") != null, 10_000);
        assertEquals("10001", pageEvent("首页").get("userId").getAsString());
        assertEquals("Android", pageEvent("首页").get("channel").getAsString());

        waitUntil(() -> serverState().get("uploads").getAsJsonArray().size() == 1, 10_000);
        JsonObject upload = serverState().get("uploads").getAsJsonArray().get(0).getAsJsonObject();
        String path = upload.get("path").getAsString();
        // The path is /apilog/Android/, an eight-digit day, the account, the student id and a
        // six-digit time, then the failing path with slashes and dashes turned to underscores
        // after "url". For example, /ac-client/help-center/customer-service/qr-code becomes
        // url__ac_client_help_center_customer_service_qr_code.
        assertTrue(path, path.matches("/apilog/Android/\\d{8}/13800138000/10001-\\d{6}url__ac_client_help_center_customer_service_qr_code\\.log"));
        // Reads the uploaded file back from the host named in the upload record.
        String log = new String(new URL("https://" + upload.get("host").getAsString() + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The log holds the full URL of the failed request.
        assertTrue(log, log.contains("http://dev-api.lessons.example/ac-client/help-center/customer-service/qr-code"));
    }

    @Test
    public void eventReportedWhileABatchUploadsGoesWithTheNextBatch() throws Exception {
        logIn();
        app();
        TrackEventBuilder.create().setPageName("first").report();
        // Sends the current batch. "second" is reported after this pass starts, so it must be left
        // out of that batch.
        EsManager.forceUpdate();
        TrackEventBuilder.create().setPageName("second").report();
        // The first batch has gone and its file is removed once the upload reports success.
        Field uploadDir = EsManager.class.getDeclaredField("uploadDir");
        // uploadDir is a private static field, hence setAccessible and get(null).
        uploadDir.setAccessible(true);
        File pending = new File((String) uploadDir.get(null));
        // An empty folder shows that the first batch's file was removed after its upload
        // succeeded.
        waitUntil(() -> pageEvent("first") != null && pending.list().length == 0, 10_000);

        // A second forced pass carries the event that was left out of the first.
        EsManager.forceUpdate();
        waitUntil(() -> pageEvent("second") != null, 10_000);
    }

    @Test
    public void oneBatchPassUploadsEveryPendingFile() throws Exception {
        logIn();
        app();
        // Two batches left from earlier passes whose uploads failed.
        Field uploadDir = EsManager.class.getDeclaredField("uploadDir");
        uploadDir.setAccessible(true);
        File pending = new File((String) uploadDir.get(null));
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 2; i++) {
            // Files named final_es_data_ plus a millisecond time (now-2 and now-1), each holding a
            // one-event JSON array.
            Files.write(new File(pending, "final_es_data_" + (now - 3 + i) + ".txt").toPath(),
                    ("[{\"pageName\":\"pending " + i + "\"}]").getBytes(StandardCharsets.UTF_8));
        }
        // The tenth record saves a batch and starts one pass over the folder.
        for (int i = 0; i < 10; i++) {
            TrackEventBuilder.create().setPageName("new").report();
        }
        // All three pages must reach the server and the folder must end up empty. That means the
        // single pass sent both old files along with the new batch.
        waitUntil(() -> pageEvent("pending 1") != null && pageEvent("pending 2") != null
                && pageEvent("new") != null && pending.list().length == 0, 10_000);
    }

    /** A page's event in the analytics batches the server holds. */
    private static JsonObject pageEvent(String pageName) {
        // Batched events sit under logs.bp in the server state; a missing key is treated as no
        // events.
        JsonObject logs = serverState().get("logs").getAsJsonObject();
        JsonArray events = logs.has("bp") ? logs.getAsJsonArray("bp") : new JsonArray();
        for (JsonElement event : events) {
            JsonElement page = event.getAsJsonObject().get("pageName");
            // Events without a pageName are skipped. The first match is returned, or null if there
            // is none.
            if (page != null && pageName.equals(page.getAsString())) {
                return event.getAsJsonObject();
            }
        }
        return null;
    }
}
