package com.calmevex.stu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;

import example.lessons.server.State;
import example.lessons.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app as it joins itself. The server stand-in runs for the test
 * class (built-in seed; {@link #restartServer} hands it another). Before each test the app's
 * process-wide state starts empty and its preferences hold Host = 3 (the dev environment, as
 * DebugDialog sets it), written before the application from the manifest starts: the application
 * is created lazily, by {@link #app()}, {@link #launch} or {@link #launchLauncher}. Phone by
 * default; a test class or method with {@code @Config(qualifiers = TABLET)} runs as a tablet.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = AppTestBase.PHONE, shadows = {ShadowInetAddresses.class, ShadowFaceUtils.class, ShadowHttpdnsMini.class},
        instrumentedPackages = "com.pridatra.faceutils")
public abstract class AppTestBase {
    protected static final String WECHAT = "com.tencent.mm";
    public static final String PHONE = "w360dp-h640dp-xhdpi";
    public static final String TABLET = "sw600dp-w1024dp-h768dp-land-mdpi";

    protected static StubServer server;

    private final Map<String, Object> prefs = new LinkedHashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(null);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Replaces the running server with one whose seed files come from seedDir. */
    public static void restartServer(Path seedDir) throws Exception {
        stopServer();
        server = StubServer.start(seedDir);
    }

    @Before
    public void prepareApp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        resetStatics();
        setPref("Host", 3);
    }

    /**
     * Stores a preference of the app's file pd_ac before the application starts (String, Integer,
     * Long, Boolean or Float).
     */
    public void setPref(String key, Object value) throws Exception {
        prefs.put(key, value);
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
        for (Map.Entry<String, Object> e : prefs.entrySet()) {
            Object v = e.getValue();
            String type = v instanceof Integer ? "int" : v instanceof Long ? "long"
                    : v instanceof Boolean ? "boolean" : v instanceof Float ? "float" : "string";
            xml.append(type.equals("string")
                    ? "    <string name=\"" + e.getKey() + "\">" + v + "</string>\n"
                    : "    <" + type + " name=\"" + e.getKey() + "\" value=\"" + v + "\" />\n");
        }
        xml.append("</map>\n");
        Path dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.calmevex.stu-dataDir")
                .resolve("shared_prefs");
        Files.createDirectories(dir);
        Files.write(dir.resolve("pd_ac.xml"), xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The application from the manifest, started on first use. A crash on any thread fails the test
     * instead of reaching the crash reporter the app installs, which would end the test JVM.
     */
    public Application app() {
        Application app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crash = error);
        return app;
    }

    private static volatile Throwable crash;

    /**
     * The network diagnosis some screens start (NetworkDiagnoser: pings, then a log report through
     * the application's settings) ends with its test, as it would with its process, instead of
     * reaching the next test's application.
     */
    private static void awaitNetworkDiagnosis() throws InterruptedException {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.calmevex.stu.util.NetworkDiagnoser")) {
                    thread.getKey().join(60_000);
                    break;
                }
            }
        }
    }

    @After
    public void failOnCrash() throws InterruptedException {
        awaitNetworkDiagnosis();
        Throwable error = crash;
        crash = null;
        if (error != null) {
            throw new AssertionError("the app crashed", error);
        }
    }

    /** Starts the activity the manifest names as the launcher, as the system would. */
    public Activity launchLauncher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentActivities(main, 0).get(0);
        return launch(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) throws Exception {
        app();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one started last, as the system would; null if none. */
    public Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : launch(next);
    }

    /** The device's network becomes a working one of the given transport (NetworkCapabilities.TRANSPORT_*). */
    public void connectTo(int transport) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities network = ShadowNetworkCapabilities.newInstance();
        shadowOf(network).addTransportType(transport);
        shadowOf(network).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), network);
    }

    /** Runs the main looper's tasks due within the given time, the clock moving on. */
    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds, giving the app's
     * background threads (the network) real time; fails after timeoutMillis of real time.
     */
    public void waitUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idleFor(100);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the intent of the activity that the given one starts next. */
    public Intent waitForNextIntent(Activity from, long timeoutMillis) throws Exception {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMillis);
        return next[0];
    }

    /** Waits for the activity that the given one starts next, and starts it. */
    public Activity waitForNext(Activity from, long timeoutMillis) throws Exception {
        return launch(waitForNextIntent(from, timeoutMillis));
    }

    /** The view under root showing exactly this text, or null. */
    public static android.widget.TextView findText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return (android.widget.TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView found = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the server stand-in holds now. */
    public static State serverState() {
        return server.state();
    }

    /**
     * The app keeps process-wide state in statics, which outlive a test in Robolectric's class
     * loader: each test starts them as a new process would.
     */
    private static void resetStatics() throws Exception {
        // First the previous application: an app thread a test left running finds no context.
        for (String name : new String[]{"appContext", "instance", "application"}) {
            setStatic("com.calmevex.stu.base.LawApplication", name, null);
        }
        setStatic("app.config.PreferenceStore", "prefs", null);
        setStatic("app.config.PreferenceStore", "editor", null);
        setStatic("app.config.AppSettings", "instance", null);
        setStatic("app.config.ServerUrls", "environment", -1);
        setStatic("app.net.RetrofitManager", "instance", null);
        setStatic("app.net.RetrofitClient", "instance", null);
        setStatic("com.calmevex.stu.util.DeviceUtils", "cachedLayoutType", -1);
        setStatic("com.calmevex.stu.util.StudyTimer", "instance", null);
        Class<?> application = Class.forName("com.calmevex.stu.base.LawApplication");
        setStatic(application, "isLoginExpiredShown", false);
        setStatic(application, "isLoggingOut", false);
        setStatic(application, "isDefaultEnabled", true);
        ((java.util.List<?>) field(application, "activityStack").get(null)).clear();
        resetEsManager();
        // The popup queue: a dialog task one test left running would hold every later popup back.
        Object scheduler = app.task.queue.TaskScheduler.Companion.getScheduler();
        field(scheduler.getClass(), "currentTask").set(scheduler, null);
        ((java.util.Collection<?>) field(scheduler.getClass(), "queue").get(scheduler)).clear();
        Object player = field(Class.forName("com.calmevex.stu.video.PlayerManager"), "INSTANCE").get(null);
        for (String name : new String[]{"player", "trackSelector", "listener"}) {
            field(player.getClass(), name).set(player, null);
        }
    }

    /**
     * The analytics queue, once started, keeps in memory and in its folders the records it could
     * not upload; a new process would find none in a new data folder.
     */
    private static void resetEsManager() throws Exception {
        Method findLoaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
        findLoaded.setAccessible(true);
        Class<?> type = (Class<?>) findLoaded.invoke(AppTestBase.class.getClassLoader(),
                "com.calmevex.stu.util.esmanager.EsManager");
        if (type == null) {
            return;
        }
        for (String dir : new String[]{"uploadDir", "addDir"}) {
            java.io.File[] files = new java.io.File((String) field(type, dir).get(null)).listFiles();
            for (java.io.File file : files == null ? new java.io.File[0] : files) {
                file.delete();
            }
        }
        setStatic(type, "esRecordList", new java.util.LinkedList<>());
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        setStatic(Class.forName(className), name, value);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * WeChat's package as installed on a device: signed with the certificate the WeChat SDK checks
     * for, declaring its open-SDK level in its meta-data, with the entry activity the SDK sends to.
     */
    protected void installWeChat() throws Exception {
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT;
        wechat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = WECHAT;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", com.tencent.mm.opensdk.constants.Build.SDK_INT);
        ActivityInfo entry = new ActivityInfo();
        entry.packageName = WECHAT;
        entry.name = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
        entry.exported = true;
        entry.applicationInfo = wechat.applicationInfo;
        wechat.activities = new ActivityInfo[]{entry};
        shadowOf(app().getPackageManager()).installPackage(wechat);
    }
}
