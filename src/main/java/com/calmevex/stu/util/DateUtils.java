/*
 * Static helpers that convert between date strings, epoch-millisecond timestamps and Chinese
 * display labels such as 今天, 昨天 and 明天. Each method builds its own SimpleDateFormat on every call,
 * so no formatter instance is shared between threads. Failures of SimpleDateFormat.parse are
 * caught and turned into an empty string or 0 rather than thrown. The relative-label methods
 * compare the year and day-of-year of the parsed date with the device's current calendar, so their
 * results follow the default time zone. getTodayStartMillis is the exception and works in UTC+8.
 */
package com.calmevex.stu.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Treats timestamp as decimal epoch milliseconds and formats it with the caller's pattern.
     * Null or empty input yields "", while non-numeric text throws NumberFormatException from
     * Long.parseLong.
     */
    public static String formatTimestamp(String timestamp, SimpleDateFormat df) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        long mills = Long.parseLong(timestamp);
        Date d = new Date(mills);

        return df.format(d);
    }

    /**
     * Parses a yyyy-MM-dd string to epoch millis at midnight in the default time zone; text that
     * fails to parse leaves the result at 0.
     */
    public static Long parseDateToMillis(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long date = 0;
        try {
            date = sdf.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Uses the default locale and time zone for the current moment.
     */
    public static String formatNow(String pattern) {
        // 获取系统时间
        Date now = new Date();
        // 输出格式
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // 得到当前系统时间
        return format.format(now);
    }

    /**
     * 晚于今年的日期带年份，否则只显示月日
     */
    public static String formatDateShort(String dateStr) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat shortFormat = new SimpleDateFormat("M月d日");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年M月d日");

        // Null, empty or unparsable input falls through to the empty string at the end.
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                Date d = sdf.parse(dateStr);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);

                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTime(new Date());

                // Only a year strictly after the current one gets the year-bearing form; dates in
                // the current year or any earlier year show month and day only, without leading
                // zeros.
                if (calendar.get(Calendar.YEAR) > currentCalendar.get(Calendar.YEAR)) {
                    return sdf2.format(d);
                } else {
                    return shortFormat.format(d);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 长格式的日期
     */
    public static String formatDotDate(String dateStr) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");

        if (!TextUtils.isEmpty(dateStr)) {
            try {
                // Re-renders a yyyy-MM-dd string as yyyy.MM.dd; empty or unparsable input gives
                // "".
                return sdf2.format(sdf.parse(dateStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 日期格式
     */
    public static String formatDateOfTimestamp(String timestamp) {
        // Same as formatTimestamp with a fixed yyyy-MM-dd pattern; non-numeric input throws
        // NumberFormatException.
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        long mills = Long.parseLong(timestamp);
        Date d = new Date(mills);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(d);
    }

    /**
     * 时间是否过期  过了25分钟就算过期
     */
    public static boolean isExpired(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // Both the given HH:mm and the current time cut down to HH:mm go through parseTimeOfDay
        // onto the same epoch day, so only minutes within a day are compared and the seconds of
        // now are dropped.
        long date = parseTimeOfDay(time);
        long cdate = parseTimeOfDay(sdf.format(new Date()));

        // 25 * 60 * 1000 = 1,500,000 ms. For time 10:00, now 10:26 is 26 minutes and gives true,
        // and now 10:25 is exactly 25 minutes and gives false. A time later than now, or one from
        // before midnight checked after it (23:50 against 00:10), gives a negative difference and
        // false.
        if (cdate - date > 25 * 60 * 1000) {
            return true;
        }

        return false;
    }

    /**
     * 格式 03-21 04:05
     */
    public static String formatRelativeDateTime(String dateStr) {

        // sdf both parses the input and renders dates outside the labelled window in full; newSdf
        // renders the remaining same-year dates; newSdf2 supplies the HH:mm that follows a label.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat newSdf = new SimpleDateFormat("MM-dd HH:mm");
        SimpleDateFormat newSdf2 = new SimpleDateFormat("HH:mm");


        if (!TextUtils.isEmpty(dateStr)) {

            try {
                Date d = sdf.parse(dateStr);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);

                int day = calendar.get(Calendar.DAY_OF_YEAR);
                int year = calendar.get(Calendar.YEAR);

                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTime(new Date());

                int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
                int currentYear = currentCalendar.get(Calendar.YEAR);

                // 去年
                if ((currentYear - year) == 1) {

                    // Date in the previous year: it is labelled 昨天 only when today is day 1 and
                    // the date is the last day of its own year (365 or 366, from
                    // getActualMaximum). Otherwise the full yyyy-MM-dd HH:mm is returned.
                    int towYears = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);

                    if (currentDay == 1) {
                        if (day == towYears) {
                            return "昨天 " + newSdf2.format(calendar.getTime());
                        } else {
                            return sdf.format(calendar.getTime());
                        }
                    } else {
                        return sdf.format(calendar.getTime());
                    }

                } else if ((currentYear - year) == -1) {
                    // Date in the next year: only today being the last day of this year, paired
                    // with the date being day 1, is labelled 明天. The maximum is read from the
                    // current calendar because today is the day at the year's edge.
                    int towYears = currentCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);

                    if (currentDay == towYears) {
                        if (day == 1) {
                            return "明天 " + newSdf2.format(calendar.getTime());

                        } else {
                            return sdf.format(calendar.getTime());
                        }
                    } else {
                        return sdf.format(calendar.getTime());
                    }

                } else if ((currentYear - year) == 0) { // 同年
                    // 昨天
                    if (currentDay - day == 1) {
                        // Same year: the day-of-year gap picks the label. With currentDay 100, day
                        // 101 gives -1 and 明天 HH:mm, day 102 gives 后天 HH:mm, and day 97 falls
                        // through to MM-dd HH:mm.
                        return "昨天 " + newSdf2.format(calendar.getTime());
                    } else if (currentDay - day == 0) {
                        return "今天 " + newSdf2.format(calendar.getTime());
                    } else if (currentDay - day == -1) {
                        return "明天 " + newSdf2.format(calendar.getTime());
                    } else if (currentDay - day == -2) {
                        return "后天 " + newSdf2.format(calendar.getTime());
                    } else {
                        return newSdf.format(calendar.getTime());
                    }

                } else {
                    // Two or more years apart in either direction: full date and time.
                    return sdf.format(calendar.getTime());
                }
            } catch (Exception e) {
                // Unparsable text lands here and the method returns "".
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 获取今天凌晨0点（东八区）的时间戳
     */
    public static Long getTodayStartMillis() {
        Long longTime = System.currentTimeMillis();
        // Adding 28,800,000 ms (8 hours) makes the modulo measure time since midnight in UTC+8,
        // whatever the device zone. At 02:00 UTC+8, which is 18:00 UTC, the shifted value sits
        // 02:00 past a day boundary. The remainder is then 7,200,000, and subtracting it from the
        // unshifted now lands on 00:00 UTC+8.
        Long currentTime = longTime + 28800000L;
        return longTime - currentTime % (1000 * 3600 * 24);
    }

    public static boolean isChinaTimeZone() {
        // Compares raw offsets only, so any default zone whose standard offset is +8 hours
        // matches, and daylight saving is not taken into account.
        return TimeZone.getDefault().getRawOffset() == TimeZone.getTimeZone("GMT+08").getRawOffset();
    }

    /**
     * 格式 明天
     */
    public static String formatRelativeDate(String dateStr, boolean isShort) {

        // sdf parses the input and also renders unlabelled dates in an adjacent year; shortFormat
        // serves same-year dates; sdf2 serves dates two or more years away.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat shortFormat = new SimpleDateFormat("M月d日");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年M月d日");

        if (!TextUtils.isEmpty(dateStr)) {

            try {

                Date d = sdf.parse(dateStr);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);

                int day = calendar.get(Calendar.DAY_OF_YEAR);
                int year = calendar.get(Calendar.YEAR);

                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTime(new Date());

                int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
                int currentYear = currentCalendar.get(Calendar.YEAR);

                // Both branches below apply these rules. In the same year, a day gap of 1, 0 or -1
                // gives 昨天, 今天 or 明天. Across a year boundary, only the pairing of a last day with
                // a day 1 gets 昨天 or 明天. Other dates in an adjacent year give yyyy-MM-dd, and
                // farther years give the year-bearing Chinese form.
                if (isShort) {

                    // 去年
                    if ((currentYear - year) == 1) {

                        int towYears = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);

                        if (currentDay == 1) {
                            if (day == towYears) {
                                return "昨天";
                            } else {
                                return sdf.format(calendar.getTime());
                            }
                        } else {
                            return sdf.format(calendar.getTime());
                        }

                    } else if ((currentYear - year) == -1) {
                        int towYears = currentCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);

                        if (currentDay == towYears) {
                            if (day == 1) {
                                return "明天";

                            } else {
                                return sdf.format(calendar.getTime());
                            }
                        } else {
                            return sdf.format(calendar.getTime());
                        }

                    } else if ((currentYear - year) == 0) { // 同年
                        // 昨天
                        if (currentDay - day == 1) {
                            return "昨天";
                        } else if (currentDay - day == 0) {
                            return "今天";
                        } else if (currentDay - day == -1) {
                            return "明天";
                        } else {
                            // With currentDay 100, day 105 lies outside the labelled gaps and is
                            // shown as month and day without the year.
                            return shortFormat.format(calendar.getTime());
                        }

                    } else {
                        return sdf2.format(calendar.getTime());
                    }
                } else {
                    // 去年
                    if ((currentYear - year) == 1) {

                        int towYears = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);

                        if (currentDay == 1) {
                            if (day == towYears) {
                                return "昨天";
                            } else {
                                return sdf.format(calendar.getTime());
                            }
                        } else {
                            return sdf.format(calendar.getTime());
                        }

                    } else if ((currentYear - year) == -1) {
                        int towYears = currentCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);

                        if (currentDay == towYears) {
                            if (day == 1) {
                                return "明天";

                            } else {
                                return sdf.format(calendar.getTime());
                            }
                        } else {
                            return sdf.format(calendar.getTime());
                        }

                    } else if ((currentYear - year) == 0) { // 同年
                        // 昨天
                        if (currentDay - day == 1) {
                            return "昨天";
                        } else if (currentDay - day == 0) {
                            return "今天";
                        } else if (currentDay - day == -1) {
                            return "明天";
                        } else {
                            return shortFormat.format(calendar.getTime());
                        }

                    } else {
                        return sdf2.format(calendar.getTime());
                    }
                }


            } catch (Exception e) {
                // Unparsable text lands here and the method returns "".
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * @param date       yyyy-MM-dd
     * @param timeOfDate HH:mm
     */
    public static Long parseDateTime(String date, String timeOfDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        long time = 0;
        try {
            // The two parts are joined with one space to match the yyyy-MM-dd HH:mm pattern, read
            // in the default time zone. A parse failure returns 0.
            time = sdf.parse(date + " " + timeOfDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    private static long parseTimeOfDay(String time) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
        long date = 0;
        try {
            // An HH:mm string parses to a moment on the epoch day in the default zone, so the
            // value only means something when compared with other results of this method. A
            // failure returns 0.
            date = sdf1.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static String formatValidity(String startTime, int effectiveDay) {
        // An effectiveDay of 1 returns the permanent label before startTime is looked at, so even
        // an empty startTime gets it.
        if (effectiveDay == 1) {
            return "永久有效";
        }

        Calendar calendar;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        if (TextUtils.isEmpty(startTime)) {
            return "";
        }
        try {
            Date d = sdf.parse(startTime);
            calendar = Calendar.getInstance();
            calendar.setTime(d);
            int year = calendar.get(Calendar.YEAR);

            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(new Date());
            int currentYear = currentCalendar.get(Calendar.YEAR);

            //大于20年，即永久有效
            if (year - currentYear > 20) {
                // A start year 21 years ahead of the current year gives 永久有效; 20 years ahead, or
                // any earlier year, returns startTime exactly as given.
                return "永久有效";
            } else {
                return startTime;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

}
