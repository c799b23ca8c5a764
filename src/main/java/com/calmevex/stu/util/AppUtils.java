/*
 * Static helpers shared across the app: soft-keyboard hiding, a process-wide double-click guard,
 * screen measurements and dp/px conversion, channel and version lookup, and date/time text for the
 * Asia/Shanghai zone. The long overloads of the date methods turn epoch milliseconds into a
 * Shanghai local date or time. They then hand off to the LocalDate or LocalTime overloads, which
 * pick a relative word or one of the shared formatter fields. Screen sizes come in two kinds: the
 * real display (getRealMetrics) and the usable area (getMetrics), and their difference gives the
 * navigation bar height. The version name is cached in a static field after its first non-empty
 * lookup.
 */
package com.calmevex.stu.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.calmevex.stu.base.LawApplication;

import app.channel.pack.reader.ChannelReader;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.Period;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

public class AppUtils {
    /**
     * Time of the last isFastClick call. Every caller in the process shares it, so taps on two
     * different views inside the window also count as fast.
     */
    private static long lastClickTime;
    public static DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static DateTimeFormatter shortDateFormatter = DateTimeFormatter.ofPattern("MM-dd");
    public static DateTimeFormatter monthDayTimeFormatter = DateTimeFormatter.ofPattern("MM-dd HH:mm");
    public static DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm");


    /**
     * Zone used to turn epoch milliseconds into local dates and times in formatDate,
     * formatRelativeDate and formatRelativeDay.
     */
    public static ZoneId shanghaiZone = ZoneId.of("Asia/Shanghai");
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Locale is fixed for parsing, but no time zone is set, so parsed instants follow the device's
     * default zone.
     */
    public static SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private static String appVersionName = "";

    /**
     * Asks the input method service to hide the soft keyboard tied to the view's window, with
     * flags 0 meaning no extra hide conditions. Any exception is printed and ignored.
     */
    public static void hideKeyboard(View view) {
        try {
            InputMethodManager manager = ((InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when this call comes less than 500 ms after the previous one, and always
     * records the current time. Example: calls at t=1000 and t=1300 give false then true, and a
     * third at t=1900 is 600 ms after the second, so false. If the clock moved backwards, time is
     * below lastClickTime and the call is not fast.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean isFast;
        if (time >= lastClickTime && time - lastClickTime < 500L) {
            isFast = true;
        } else {
            isFast = false;
        }

        AppUtils.lastClickTime = time;
        return isFast;
    }

    /**
     * Usable display area from getMetrics, which can leave out system decorations such as the
     * navigation bar. getScreenHeight and getScreenWidth use getRealMetrics instead.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }


    /**
     * Divides by the density and adds 0.5 before truncating, which rounds positive values to the
     * nearest dp. 100 px at density 3.0 gives 33.33 + 0.5 = 33.83, so 33.
     */
    public static int pxToDp(Context context, double pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((double) pxValue / scale + 0.5D);
    }

    /**
     * Same rounding in the other direction: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, double dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((double) dpValue * scale + 0.5D);
    }

    /**
     * Maps the packaging channel string, read through the application context, to a fixed numeric
     * id from 1000 to 1010 in the order listed. A null or unrecognised channel falls through to
     * 1000, the same id as the first entry.
     */
    public static int getChannelId(Context context) {
        String pandaChannel = ChannelReader.getChannel(LawApplication.getAppContext());
        if ("guanwang".equals(pandaChannel)) {
            return 1000;
        } else if ("yingyongbao".equals(pandaChannel)) {
            return 1001;
        } else if ("360".equals(pandaChannel)) {
            return 1002;
        } else if ("baidu".equals(pandaChannel)) {
            return 1003;
        } else if ("ali".equals(pandaChannel)) {
            return 1004;
        } else if ("oppo".equals(pandaChannel)) {
            return 1005;
        } else if ("vivo".equals(pandaChannel)) {
            return 1006;
        } else if ("huawei".equals(pandaChannel)) {
            return 1007;
        } else if ("xiaomi".equals(pandaChannel)) {
            return 1008;
        } else if ("lenovo".equals(pandaChannel)) {
            return 1009;
        } else if ("toutiao".equals(pandaChannel)) {
            return 1010;
        }
        return 1000;//Default
    }

    /**
     * Full display height in pixels from getRealMetrics, without subtracting areas taken by system
     * bars.
     */
    public static float getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static float getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * The navigation bar's height in px: what the real display height has beyond the usable one,
     * 0 when no bar takes height.
     */
    public static int getNavBarHeightIfExist(Context context) {
        return Math.max(0, (int) (getScreenHeight(context) - getDisplayHeight(context)));
    }

    /**
     * Usable height via getDisplayMetrics, so it can be smaller than getScreenHeight.
     */
    public static float getDisplayHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static float getDisplayWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * Keeps only the HH:mm clock time of the instant as seen in Shanghai and drops the date. An
     * instant at 09:05 Shanghai time reads "09:05" whatever the day.
     */
    public static String formatDate(long datetime) {
        Instant moment = Instant.ofEpochMilli(datetime);
        LocalDateTime dateTime = LocalDateTime.ofInstant(moment, shanghaiZone);
        LocalTime time = dateTime.toLocalTime();
        return formatTime(time);
    }

    /**
     * Converts epoch milliseconds to the Shanghai calendar date, then delegates to the LocalDate
     * overload for the wording.
     */
    public static String formatRelativeDate(long datetime) {
        Instant moment = Instant.ofEpochMilli(datetime);
        LocalDateTime dateTime = LocalDateTime.ofInstant(moment, AppUtils.shanghaiZone);
        LocalDate date = dateTime.toLocalDate();
        return formatRelativeDate(date);
    }

    public static String formatRelativeDay(long datetime) {
        Instant moment = Instant.ofEpochMilli(datetime);
        LocalDateTime dateTime = LocalDateTime.ofInstant(moment, AppUtils.shanghaiZone);
        LocalDate date = dateTime.toLocalDate();
        return formatRelativeDay(date);
    }

    /**
     * Returns 昨天, 今天 or 明天 for yesterday, today and tomorrow. Other dates get MM-dd within the
     * current year and yyyy-MM-dd otherwise, and null gives an empty string. "Today" comes from
     * the device's default zone.
     */
    public static String formatRelativeDate(LocalDate date) {
        if (date != null) {
            LocalDate today = LocalDateTime.now().toLocalDate();
            Period diffDays = Period.between(today, date);
            DateTimeFormatter formatter = (date.getYear() == today.getYear()) ? shortDateFormatter : dateFormatter;
            String dateText = date.format(formatter);

            // Period.between splits the gap into years, months and days, so the days part alone
            // repeats from month to month. Forcing Integer.MIN_VALUE when toTotalMonths is
            // non-zero sends those cases to the default branch. Example: a date one month and one
            // day ahead has months 1 and days 1, and would otherwise read as tomorrow.
            switch (diffDays.toTotalMonths() == 0 ? diffDays.getDays() : Integer.MIN_VALUE) {
                case -1:
                    return "昨天";
                case 0:
                    return "今天";
                case 1:
                    return "明天";
                default:
                    return dateText;
            }
        }
        return "";
    }

    /**
     * Like formatRelativeDate, but also returns 后天 for two days ahead. For every other day, and
     * for null, it returns an empty string rather than a formatted date.
     */
    public static String formatRelativeDay(LocalDate date) {
        String dateText = "";
        if (date != null) {
            LocalDate today = LocalDateTime.now().toLocalDate();
            Period diffDays = Period.between(today, date);
            DateTimeFormatter formatter = dateFormatter;
            if (date.getYear() == today.getYear()) {
                formatter = shortDateFormatter;
            }
            date.format(formatter);

            // Same month guard as formatRelativeDate: only gaps under one month reach the day
            // cases.
            switch (diffDays.toTotalMonths() == 0 ? diffDays.getDays() : Integer.MIN_VALUE) {
                case -1:
                    dateText = "昨天";
                    break;
                case 0:
                    dateText = "今天";
                    break;
                case 1:
                    dateText = "明天";
                    break;
                case 2:
                    dateText = "后天";
                    break;
                default:
                    break;
            }
        }

        return dateText;
    }

    /**
     * Formats as 24-hour HH:mm; a null time throws NullPointerException.
     */
    public static String formatTime(LocalTime time) {
        return time.format(timeFormatter);
    }

    /**
     * Same +0.5 rounding as dpToPx, but it uses the application context's density, for callers
     * without a Context. It relies on LawApplication.getAppContext being non-null.
     */
    public static int dipToPx(int dip) {
        return (int) (dip * LawApplication.getAppContext().getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Parses a yyyy-MM-dd string to epoch milliseconds at midnight in the device's default zone.
     * SimpleDateFormat.parse(String) ignores text after the date. Any parse failure or null result
     * is printed and yields 0.
     */
    public static long parseDateMillis(String format) {
        try {
            return Objects.requireNonNull(dateOnlyFormat.parse(format)).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Screen width divided by dstWidth, scaled by percent and truncated. Width 1080, dstWidth 360
     * and percent 0.5 give 3 × 0.5 = 1.5, so 1.
     */
    public static int getScreenWidthRatio(int dstWidth, float percent) {
        return (int) (1.0F * getScreenWidth(LawApplication.getAppContext()) / (float) dstWidth * percent);
    }

    /**
     * Same calculation on the real screen height.
     */
    public static int getScreenHeightRatio(int dstHeight, float percent) {
        return (int) (1.0F * getScreenHeight(LawApplication.getAppContext()) / (float) dstHeight * percent);
    }

    /**
     * The integer division runs first, so the per-frame time is truncated: 10 frames at 30 fps
     * gives 10 × 33 = 330 ms. An fps of 0 throws ArithmeticException.
     */
    public static int calcDurationMillis(int frameNumber, int fps) {
        return frameNumber * (1000 / fps);
    }

    /**
     * Get the application version name
     */
    public static String getAppVersionName() {
        // The cache counts as empty for both "" and null, so a null version name or a failed
        // lookup is retried on the next call. After a failure the unchanged cached value is
        // returned.
        if (TextUtils.isEmpty(appVersionName)) {
            try {
                Context context = LawApplication.getInstance();
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersionName = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appVersionName;
    }

    /**
     * Reads the channel through the given context's application context and falls back to
     * "internal" when the reader returns null. Unlike getChannelId, it returns the raw string.
     */
    public static String getChannelName(Context context) {
        String channelName = ChannelReader.getChannel(context.getApplicationContext());
        if (channelName != null) {
            return channelName;
        }
        return "internal";
    }
}
