package com.calmevex.stu.util;

import android.app.ActivityManager;
import android.content.Context;

import app.config.AppSettings;

/**
 * Whether the device can carry the heavy effects (blur, cloud and focus-mode transitions, face
 * detection pace, AI distance measuring).
 */
public class ActivityUtils {

    /**
     * Less memory available than the threshold the server sets (in millions of bytes). No
     * threshold set means no device counts as low-end.
     */
    public static boolean isLowEndDevice(Context context) {
        int thresholdInMillion = AppSettings.getInstance().getRemainedMemoryInMillion();
        if (thresholdInMillion <= 0) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem / 1_000_000L < thresholdInMillion;
    }

    /** Transitions are skipped in speed mode (极速模式) and on low-end devices. */
    public static boolean isAnimationDisabled(Context context) {
        return AppSettings.getInstance().getModeExtremeMode() == 1 || isLowEndDevice(context);
    }
}
