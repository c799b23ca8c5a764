/*
 * Rewrites density values so layouts scale with the screen's short side. adaptDensity takes the
 * DisplayMetrics of the given Resources and computes a density that maps designWidth dp onto the
 * short side in pixels. It writes that density into those metrics and into the application's
 * metrics. The static fields hold the last computed values and the cached reflective field lookup,
 * shared by all calls.
 */
package com.calmevex.stu.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.calmevex.stu.base.LawApplication;

import java.lang.reflect.Field;

public class ScreenAdapter {

    /**
     * Set after the first lookup, so the class-name check and the reflection run once per process.
     * tmpMetricsField stays null when that lookup did not apply or failed.
     */
    private static boolean metricsResolved;
    private static Field tmpMetricsField;
    private static int screenShortSide;
    private static float targetDensity;
    private static int targetDensityDpi;
    private static float targetScaledDensity;
    private static Point realScreenSize = new Point();

    //此方法基于屏幕的短边来进行适配
    public static void adaptDensity(Context ct, Resources r, float designWidth) {
        try {
            DisplayMetrics m = resolveMetrics(r);
            applyDensity(ct, m, designWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // MIUI / Xposed 的 Resources 实现使用 mTmpMetrics，需要通过反射取得
    private static DisplayMetrics getTmpMetrics(Resources r) {
        DisplayMetrics ret = null;
        if (!metricsResolved) {
            String resourcesImpl = r.getClass().getSimpleName();
            // For any other Resources class ret stays null, and resolveMetrics falls back to
            // getDisplayMetrics.
            if ("MiuiResources".equals(resourcesImpl) || "XResources".equals(resourcesImpl)) {
                try {
                    tmpMetricsField = Resources.class.getDeclaredField("mTmpMetrics");
                    tmpMetricsField.setAccessible(true);
                    ret = (DisplayMetrics) tmpMetricsField.get(r);
                } catch (Exception e) {
                }
            }
            metricsResolved = true;
        } else {
            if (tmpMetricsField == null) {
                return ret;
            }
            try {
                ret = (DisplayMetrics) tmpMetricsField.get(r);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    private static void applyDensity(Context ct, DisplayMetrics m, float designWidth) {
        if (m == null) {
            return;
        }

        float appDensity = m.density;
        float appScaledDensity = m.scaledDensity;

        WindowManager windowManager = (WindowManager) ct.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null || (windowManager.getDefaultDisplay() == null)) {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            screenShortSide = Math.min(dm.widthPixels, dm.heightPixels);

        } else {
            // getRealSize includes the system bars, so the short side measures the full physical
            // display.
            windowManager.getDefaultDisplay().getRealSize(realScreenSize);
            screenShortSide = Math.min(realScreenSize.x, realScreenSize.y);
        }

        // Example: a 1080x1920 screen with designWidth 360 gives targetDensity 3.0 and densityDpi
        // 160*3 = 480. With a font scale of 1.15 (scaledDensity/density), scaledDensity becomes
        // 3.45, which preserves the user's text-size setting.
        targetDensity = (float) screenShortSide / designWidth;
        targetScaledDensity = appScaledDensity / appDensity * targetDensity;
        targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);

        // A non-positive result, such as a short side of 0, leaves the metrics untouched.
        if (targetDensity > 0) {
            m.density = targetDensity;
            m.densityDpi = targetDensityDpi;
            m.scaledDensity = targetScaledDensity;
        }

        // The application metrics get the same values, so resources resolved through the
        // application context match those of r.
        if (LawApplication.getAppContext().getResources() != null) {
            DisplayMetrics appMetrics = LawApplication.getAppContext().getResources().getDisplayMetrics();
            if (targetDensity > 0) {
                appMetrics.density = targetDensity;
                appMetrics.densityDpi = targetDensityDpi;
                appMetrics.scaledDensity = targetScaledDensity;
            }
        }
    }

    private static DisplayMetrics resolveMetrics(Resources r) {
        DisplayMetrics m = getTmpMetrics(r);
        if (m != null) {
            return m;
        }
        return r.getDisplayMetrics();
    }
}
