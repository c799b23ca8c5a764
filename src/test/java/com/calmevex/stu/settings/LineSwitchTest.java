package com.calmevex.stu.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.set.NewChangeDnsActivity;
import com.calmevex.stu.util.LineUrlSwitcher;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.config.AppSettings;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The server's lines are listed; the picked one is kept and the production URLs move to its hosts. */
public class LineSwitchTest extends SettingsTestBase {

    /**
     * For example, prefix "line1-" gives api = line1-api.lessons.example, and the same pattern for
     * ws, oss, kj and client.
     */
    private static JsonObject line(int id, String name, String prefix) {
        JsonObject line = new JsonObject();
        line.addProperty("id", id);
        line.addProperty("type", 1);
        line.addProperty("name", name);
        line.addProperty("desc", "");
        for (String host : new String[]{"api", "ws", "oss", "kj", "client"}) {
            line.addProperty(host, prefix + host + ".lessons.example");
        }
        return line;
    }

    /** The built-in seed, with lines whose original hosts are the production ones. */
    @BeforeClass
    public static void seedLines() throws Exception {
        JsonObject config;
        try (InputStream in = example.lessons.server.State.class.getResourceAsStream("/seed/config.json")) {
            config = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject lines = new JsonObject();
        // The empty prefix makes the original line's hosts equal the production hosts, which is
        // what switchLineUrl has to recognise and replace.
        lines.add("original", line(0, "原始地址", ""));
        JsonArray replacement = new JsonArray();
        replacement.add(line(1, "线路一", "line1-"));
        replacement.add(line(2, "线路二", "line2-"));
        lines.add("replacement", replacement);
        config.add("lineConfig", lines);
        // Kept in a static field so the second test can restart the server with the same seed
        // after stopping it.
        seed = Files.createTempDirectory("settings-seed");
        Files.write(seed.resolve("config.json"), config.toString().getBytes(StandardCharsets.UTF_8));
        restartServer(seed);
    }

    private static Path seed;

    @Test
    public void pickedLineIsKeptAndUrlsFollowIt() throws Exception {
        logIn();
        NewChangeDnsActivity lines = launch(new Intent(app(), NewChangeDnsActivity.class));
        ViewGroup list = lines.findViewById(R.id.ll_dns_address);
        // Two children are the two replacement lines; the original line is not listed while the
        // server answers.
        waitUntil(() -> list.getChildCount() == 2, 10000);
        assertEquals("线路二", text(list.getChildAt(1), R.id.tv_address_name));

        // Tapping the second row picks the line with id 2.
        list.getChildAt(1).performClick();
        assertEquals("已成功切换线路", toast());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_select).getVisibility());
        // The row that is not picked keeps its marker INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, ((ImageView) list.getChildAt(0).findViewById(R.id.iv_select)).getVisibility());
        assertEquals(2, AppSettings.getInstance().getCurrentDnsLineId());

        AppSettings.getInstance().setHost(1);
        assertEquals("https://line2-api.lessons.example/ac-client/x",
                LineUrlSwitcher.switchLineUrl("https://api.lessons.example/ac-client/x"));
    }

    @Test
    public void withoutTheServerTheBuiltInLineIsListed() throws Exception {
        logIn();
        // With the server down, the line request fails and the screen lists only the built-in
        // original line.
        stopServer();
        try {
            NewChangeDnsActivity lines = launch(new Intent(app(), NewChangeDnsActivity.class));
            ViewGroup list = lines.findViewById(R.id.ll_dns_address);
            waitUntil(() -> list.getChildCount() == 1, 10000);
            assertEquals("原始地址", text(list.getChildAt(0), R.id.tv_address_name));
        } finally {
            // The finally block restarts the server even if the wait fails, so later tests are not
            // left without it.
            restartServer(seed);
        }
    }
}
