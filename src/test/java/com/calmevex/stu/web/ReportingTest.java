package com.calmevex.stu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.provider.Settings;

import com.calmevex.stu.ui.main.phone.MainPhoneActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import app.config.PreferenceStore;

/** J54: the main screen reports the device, asks for the client info and sends its analytics batch. */
public class ReportingTest extends WebTestBase {

    @Test
    public void mainScreenReportsDeviceClientInfoAndAnalytics() throws Exception {
        logIn();
        // A device's Android id; the app reads it through Settings.System, which forwards it to Secure.
        Settings.System.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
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
