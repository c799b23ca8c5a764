package com.chuanglan.shanyan_sdk;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * Stand-in for the ShanYan one-click login SDK's OneKeyLoginManager (a carrier sign-in service,
 * not rebuilt). It shows no authorization page: openLoginAuth reports the page open (1000), then
 * logs in at once as if its button were pressed. The carrier's token stands for the SIM's number,
 * so the stand-in's token carries the device's line number (TelephonyManager.getLine1Number) at
 * its end: {"token": "cl<time in base 36>-<number>"}, code 1000. Without a line number it answers
 * 1023, as the SDK does when it can't get the number; getPhoneInfo (the prefetch) answers 1022
 * or 1023 the same way. Results arrive on the main thread; no login result arrives after
 * removeAllListener.
 */
public class OneKeyLoginManager {

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ShanYanUIConfig authThemeConfig;
    private OpenLoginAuthListener openLoginAuthListener;
    private OneKeyLoginListener oneKeyLoginListener;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** Prefetches the number: 1022 when the device has a line number, else 1023. */
    public void getPhoneInfo(GetPhoneInfoListener listener) {
        boolean found = !TextUtils.isEmpty(lineNumber());
        mainHandler.post(() -> listener.getPhoneInfoStatus(found ? 1022 : 1023,
                found ? "{\"message\":\"number prefetched\"}" : "{\"message\":\"no phone number on this device\"}"));
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
        authThemeConfig = config;
    }

    public void openLoginAuth(boolean isFinish, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        openLoginAuthListener = openListener;
        oneKeyLoginListener = loginListener;
        String number = lineNumber();
        mainHandler.post(() -> {
            if (openLoginAuthListener != null) {
                openLoginAuthListener.getOpenLoginAuthStatus(1000, "{\"message\":\"auth page opened\"}");
            }
            if (oneKeyLoginListener != null) {
                if (TextUtils.isEmpty(number)) {
                    oneKeyLoginListener.getOneKeyLoginStatus(1023, "{\"message\":\"no phone number on this device\"}");
                } else {
                    String token = "cl" + Long.toString(System.currentTimeMillis(), 36) + "-" + number;
                    oneKeyLoginListener.getOneKeyLoginStatus(1000, "{\"token\":\"" + token + "\"}");
                }
            }
        });
    }

    /** There is no authorization page to close. */
    public void finishAuthActivity() {
    }

    public void removeAllListener() {
        openLoginAuthListener = null;
        oneKeyLoginListener = null;
    }

    private static String lineNumber() {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return null;
        }
        try {
            String number = context.getSystemService(TelephonyManager.class).getLine1Number();
            return number == null ? null : number.replaceAll("\\D", "");
        } catch (SecurityException e) {
            return null;
        }
    }
}
