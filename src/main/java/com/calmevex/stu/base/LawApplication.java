package com.calmevex.stu.base;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calmevex.stu.bean.ClassDetailWrapper;
import com.calmevex.stu.ui.login.NewLoginActivity;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.LogUserUtils;
import com.calmevex.stu.util.StudyTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.config.AppSettings;
import app.config.ServerUrls;
import app.eyecare.EyeCareManager;
import app.core.common.log.Logger;
import app.inject.AndroidInjectionSetup;
import app.net.RetrofitManager;
import app.net.SignatureInterceptor;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;
import f.k.app.AppContext;

/**
 * The application: holds the process-wide context, the stack of open screens and the flags the
 * screens share (login expiry, logout, deep-link target), and builds the injector at start.
 */
public class LawApplication extends Application implements HasAndroidInjector {

    public static LawApplication instance;
    public static LawApplication application;
    public static Context appContext;

    /** Set once an expired login has sent the user to the log-in screen; cleared on log-in. */
    public static boolean isLoginExpiredShown;
    /** Set while a logout runs, so a second confirm does not log out twice; cleared on log-in. */
    public static boolean isLoggingOut;
    public static boolean inLoginPage;
    /** Set once the main screen has loaded; cleared by a new log-in. */
    public static boolean isReady;
    /** Old logs are uploaded once a process; NewStartActivity clears it. */
    public static boolean isDefaultEnabled = true;
    public static int retryCount;
    /** The WeChat authorisation code handed back to the web page that asked for it. */
    public static String weChatAuthCode;
    /** The deep-link target (type, page) the start screen read from its launch Uri. */
    public static H5ToNativeBean h5ToNativeBean = new H5ToNativeBean();
    /** Blocked students per class schedule id, kept across classroom visits. */
    public static Map<String, List<String>> listCache = new ConcurrentHashMap<>();
    /** Mute-all state per classroom channel. */
    public static Map<String, Boolean> flagCache = new ConcurrentHashMap<>();
    /** The lessons whose courseware the lists have shown, newest list last. */
    public static List<ClassDetailWrapper> coursewareLessons = new ArrayList<>();
    public static NotificationManager notificationManager;
    /** Open screens, the oldest first. */
    public static List<Activity> activityStack = new ArrayList<>();

    DispatchingAndroidInjector<Activity> activityInjector;

    public static class H5ToNativeBean {
        public String type;
        public String page;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        application = this;
        appContext = getApplicationContext();
        AppContext.INSTANCE.setApplication(this, !AppSettings.getInstance().isDebug());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        AndroidInjectionSetup.install(this);
        LogUserUtils.initCrashReport(this, AppSettings.getInstance().isDebug(), "",
                AppUtils.getChannelName(this), getVersionName(this));
        EyeCareManager.init(this);
        StudyTimer.getInstance();
        ServerUrls.initEnvironment();
        RetrofitManager.getInstance().init(ServerUrls.getApiBaseUrl(), new SignatureInterceptor());
        Logger.info("application started, api " + ServerUrls.getApiBaseUrl());
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public AndroidInjector<Object> androidInjector() {
        return (AndroidInjector) activityInjector;
    }

    public static LawApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public static Activity getTopActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    public static String getTopActivityName() {
        Activity top = getTopActivity();
        return top == null ? "" : top.getClass().getSimpleName();
    }

    /**
     * Drops the stored log-in: the token and the student's profile. The device's settings (host,
     * debug, line) stay.
     */
    public static void resetUserData() {
        AppSettings settings = AppSettings.getInstance();
        settings.setAccessToken("");
        settings.setStuId(0);
        settings.setPhone("");
        settings.setCnName("");
        settings.setEnName("");
        settings.setPortrait("");
        settings.setIsCompleteInfo(0);
    }

    /**
     * Drops the log-in and opens the log-in screen over everything else, telling the user why.
     */
    public static void redirectToLogin() {
        resetUserData();
        Intent intent = new Intent(appContext, NewLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("msg", "登录信息已过期，请重新登录");
        appContext.startActivity(intent);
    }

    /**
     * Shows the "class has started" prompt on the screen in front.
     */
    public static void showClassDialog(ClassDetailWrapper classDetail) {
        Activity top = getTopActivity();
        if (top instanceof BaseActivity) {
            ((BaseActivity) top).goClassDialog(false, classDetail);
        }
    }

    public static void cacheCoursewareUrls(List<ClassDetailWrapper> classDetails) {
        coursewareLessons = new ArrayList<>(classDetails);
    }

    /**
     * Closes every open screen and ends the process.
     */
    public static void exitApp() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
