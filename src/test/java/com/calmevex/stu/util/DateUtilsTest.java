/*
 * Checks DateUtils.formatRelativeDateTime on "yyyy-MM-dd HH:mm" strings built from the current
 * calendar. Yesterday, today and tomorrow read as 昨天, 今天 or 明天 plus the time. A distant day of
 * this year reads as month-day plus time, and a day two years on reads as the full date.
 * Unparseable text gives an empty string.
 */
package com.calmevex.stu.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Class times read as 今天/明天/后天, month-day within the year, and the full date otherwise. */
public class DateUtilsTest {

    /**
     * The pattern of every input string, and also the expected output for a date outside this
     * year.
     */
    private final SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private Calendar todayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    @Test
    public void formatsClassTimesRelativeToToday() {
        Calendar c = todayAt(19, 30);
        assertEquals("今天 19:30", DateUtils.formatRelativeDateTime(full.format(c.getTime())));
        c.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals("明天 19:30", DateUtils.formatRelativeDateTime(full.format(c.getTime())));
        // Going back two days from tomorrow lands on yesterday.
        c.add(Calendar.DAY_OF_YEAR, -2);
        assertEquals("昨天 19:30", DateUtils.formatRelativeDateTime(full.format(c.getTime())));

        // A day of this year at least three days away: Jan 1 or Dec 31, whichever is farther.
        Calendar other = todayAt(8, 5);
        int today = other.get(Calendar.DAY_OF_YEAR);
        // Past day 180, Jan 1 is at least 180 days back. Otherwise the year's last day (365 or
        // 366) is at least 185 days ahead. Either way the day stays in this year and is far from
        // the three named days.
        other.set(Calendar.DAY_OF_YEAR, today > 180 ? 1 : other.getActualMaximum(Calendar.DAY_OF_YEAR));
        assertEquals(new SimpleDateFormat("MM-dd").format(other.getTime()) + " 08:05",
                DateUtils.formatRelativeDateTime(full.format(other.getTime())));

        Calendar later = todayAt(8, 5);
        later.add(Calendar.YEAR, 2);
        assertEquals(full.format(later.getTime()), DateUtils.formatRelativeDateTime(full.format(later.getTime())));

        // Unparseable input yields an empty string rather than an exception.
        assertEquals("", DateUtils.formatRelativeDateTime("not a time"));
    }
}
