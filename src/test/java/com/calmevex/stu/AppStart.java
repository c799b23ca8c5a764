package com.calmevex.stu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The start command (README): the server stand-in, then the app as a phone, or a tablet with
 * -Dstart.device=tablet: the application from the manifest, the launcher, then each activity the
 * app starts in turn. Each screen is saved as a PNG, and the log beside them, under
 * target/start. Not a test: only the profile "start" runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    private static final int MAX_SCREENS = 8;
    private static final long SCREEN_WAIT_MILLIS = 20_000;

    @Test
    public void run() throws Exception {
        boolean tablet = "tablet".equals(System.getProperty("start.device"));
        if (tablet) {
            RuntimeEnvironment.setQualifiers(TABLET);
        }
        Path out = Paths.get(System.getProperty("start.out", "target/start"));
        Files.createDirectories(out);
        try (PrintWriter log = new PrintWriter(Files.newBufferedWriter(out.resolve("log.txt")))) {
            shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            Activity screen = launchLauncher();
            for (int n = 1; screen != null; n++) {
                String name = String.format("%02d-%s", n, screen.getClass().getSimpleName());
                save(screen, out.resolve(name + ".png"));
                log.println("screen " + name);
                System.out.println("start: " + out.resolve(name + ".png"));
                if (n == MAX_SCREENS) {
                    break;
                }
                try {
                    screen = waitForNext(screen, SCREEN_WAIT_MILLIS);
                } catch (AssertionError e) {
                    log.println("no further screen: " + e.getMessage());
                    screen = null;
                }
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                log.println(item.type + " " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
            }
        }
    }

    private static void save(Activity activity, Path file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file.toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
