/*
 * Drives the update flow against a local test server whose seed is rewritten to offer a newer
 * build. The class setup loads the bundled seed config, raises the profile's versionInfo, writes
 * it to a temp directory and restarts the server, so the tests in this class run against that
 * build. The first test fetches the profile so AppSettings stores the server's version. It then
 * walks the about page, the update dialog, the download and the installer intent, and compares the
 * saved file byte for byte with what the server serves. The pad test opens the about fragment
 * without fetching the profile first.
 */
package com.calmevex.stu.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.calmevex.stu.R;
import com.calmevex.stu.ui.login.request.GetProfileParameters;
import com.calmevex.stu.ui.login.request.GetProfileViewModel;
import com.calmevex.stu.ui.set.NewAboutUsActivity;
import com.calmevex.stu.ui.set.pad.UserCenterPadActivity;
import com.calmevex.stu.util.StorageUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.config.AppSettings;
import app.ui.dialog.UpdateDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The about page shows the version; a newer build from the server offers the update, which downloads from the server and goes to the installer. */
public class AboutUpdateTest extends SettingsTestBase {

    /** The built-in seed, with a newer build than the manifest's 20112411 on the server. */
    @BeforeClass
    public static void seedNewerBuild() throws Exception {
        JsonObject config;
        // Reads the seed from the server module's classpath, so the rewrite starts from the
        // server's own data; try-with-resources closes the stream.
        try (InputStream in = example.lessons.server.State.class.getResourceAsStream("/seed/config.json")) {
            config = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject version = config.getAsJsonObject("profile").getAsJsonObject("versionInfo");
        // 20112499 is greater than 20112411, the app's own build id that is also passed in the
        // profile request below, so the app sees this build as newer.
        version.addProperty("buildId", 20112499);
        version.addProperty("buildVersion", "3.15.0");
        version.addProperty("remark", "修复了一些问题");
        // Writing to a fresh temp directory leaves the bundled seed unchanged.
        Path dir = Files.createTempDirectory("settings-seed");
        Files.write(dir.resolve("config.json"), config.toString().getBytes(StandardCharsets.UTF_8));
        restartServer(dir);
    }

    @Test
    public void newerBuildIsOfferedDownloadedAndInstalled() throws Exception {
        logIn();
        // the start screen's profile request, which stores the server's version
        app();
        // Sends the app's own build id and "official"; the answer stores versionInfo in
        // AppSettings, which the wait below polls for.
        new GetProfileViewModel().execute(new GetProfileParameters(20112411, "official"));
        // Polled rather than idled once, because the answer arrives asynchronously; 10 s is the
        // upper bound.
        waitUntil(() -> AppSettings.getInstance().getVersionInfo() != null, 10000);
        assertEquals(20112499, AppSettings.getInstance().getVersionInfo().buildId);

        NewAboutUsActivity about = launch(new Intent(app(), NewAboutUsActivity.class));
        View page = about.getWindow().getDecorView();
        // The page shows the installed version (3.14.1), not the server's 3.15.0, and flags that a
        // newer one exists.
        assertEquals("版本号：3.14.1", text(page, R.id.tvVersion));
        assertEquals("有新版本", text(page, R.id.tvNewVersion));

        about.findViewById(R.id.llUpdateVersion).performClick();
        idleFor(500);
        UpdateDialog dialog = null;
        // UpdateDialog is a fragment, so it is looked up through the fragment manager; if several
        // match, the last one wins.
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) about).getSupportFragmentManager().getFragments()) {
            if (f instanceof UpdateDialog) {
                dialog = (UpdateDialog) f;
            }
        }
        assertNotNull(dialog);
        // requireDialog throws if the fragment has no dialog, which fails the test at this point
        // rather than later.
        View updateView = dialog.requireDialog().getWindow().getDecorView();
        assertEquals("修复了一些问题", text(updateView, R.id.tv_remark));

        // Storage permissions and the install-packages grant are set before confirming, so the
        // confirm tap does not stop at a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        updateView.findViewById(R.id.TextView_sure).performClick();
        // A one-element array lets the lambda keep the intent it finds, since a lambda can capture
        // only effectively final locals.
        Intent[] install = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the polled value has to be
        // kept rather than fetched again.
        waitUntil(() -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null, 20000);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("下载成功", toast());
        // The download URL comes from the stored versionInfo; fetching it here gives the reference
        // bytes.
        String url = AppSettings.getInstance().getVersionInfo().url;
        byte[] served;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            served = response.body().bytes();
        }
        // The file name is the URL's last path segment, e.g. a URL ending in /app.apk gives
        // update/app.apk under the cache root.
        File apk = new File(StorageUtil.getCacheRoot(app()), "update/" + url.substring(url.lastIndexOf('/') + 1));
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    /** Opened before the profile request has stored the server's version, the pad's about page still shows. */
    @Test
    @Config(qualifiers = TABLET)
    public void padAboutPageOpensBeforeTheVersionIsKnown() throws Exception {
        // No profile request is made here, so AppSettings may hold no versionInfo; the page still
        // has to render the installed version.
        logIn();
        UserCenterPadActivity center = launch(new Intent(app(), UserCenterPadActivity.class));
        idleFor(500);
        // Called directly instead of through a tap, with idle time before and after for the
        // fragment transaction.
        center.showAboutUsFragment();
        idleFor(500);
        assertEquals("V 3.14.1", text(center.getWindow().getDecorView(), R.id.tvVersion));
    }
}
