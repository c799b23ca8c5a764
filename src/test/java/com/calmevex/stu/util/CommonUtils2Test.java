package com.calmevex.stu.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

/** Lesson start times read 今天/明天/后天 + time, month-day within the year, the full date beyond. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtils2Test {

    @Test
    public void formatsClassTimesRelativeToToday() {
        LocalDateTime today = LocalDate.now().atTime(LocalTime.of(19, 30));
        assertEquals("今天 19:30", CommonUtils2Kt.formatRelativeDateTime(today));
        assertEquals("明天 19:30", CommonUtils2Kt.formatRelativeDateTime(today.plusDays(1)));
        assertEquals("后天 19:30", CommonUtils2Kt.formatRelativeDateTime(today.plusDays(2)));

        LocalDateTime nextYear = today.plusYears(1).plusDays(5);
        assertEquals(nextYear.format(AppUtils.dateTimeFormatter), CommonUtils2Kt.formatRelativeDateTime(nextYear));

        // A day of this year a month and five days away.
        LocalDateTime sameYear = today.getMonthValue() <= 6 ? today.plusMonths(1).plusDays(5) : today.minusMonths(1).minusDays(5);
        assertEquals(sameYear.format(AppUtils.monthDayTimeFormatter), CommonUtils2Kt.formatRelativeDateTime(sameYear));
        // A month and a day away is no 明天.
        LocalDateTime later = today.plusMonths(1).plusDays(1);
        assertEquals(later.format(later.getYear() == today.getYear() ? AppUtils.monthDayTimeFormatter : AppUtils.dateTimeFormatter),
                CommonUtils2Kt.formatRelativeDateTime(later));

        assertEquals("", CommonUtils2Kt.formatRelativeDateTime(null));
    }
}
