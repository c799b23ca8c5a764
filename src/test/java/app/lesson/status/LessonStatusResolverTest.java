/*
 * Checks both LessonStatusResolver entry points against one fixed clock, NOW.
 */
package app.lesson.status;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.threeten.bp.LocalDateTime;

/** A lesson card's state from its start time: the door opens ten minutes before class. */
public class LessonStatusResolverTest {

    private static final LocalDateTime NOW = LocalDateTime.of(2021, 3, 1, 19, 0);
    /**
     * These are raw status codes as resolveByStatus receives them, and only these two are tried
     * here.
     */
    private static final int WAITING = 0;
    private static final int FINISHED = 2;

    private static LessonStatus2 byStatus(LocalDateTime start, int status) {
        return LessonStatusResolver.Companion.resolveByStatus(start, NOW, status);
    }

    @Test
    public void startTimeDecidesUntilTheLessonIsFinished() {
        // The ten-minute edge is exclusive: exactly ten minutes ahead is still WAITING, one second
        // less turns to COUNT_DOWN, and from the start time on it is IN_CLASS.
        assertEquals(LessonStatus2.WAITING, byStatus(NOW.plusMinutes(10), WAITING));
        assertEquals(LessonStatus2.COUNT_DOWN, byStatus(NOW.plusMinutes(10).minusSeconds(1), WAITING));
        assertEquals(LessonStatus2.IN_CLASS, byStatus(NOW, WAITING));
        assertEquals(LessonStatus2.IN_CLASS, byStatus(NOW.minusMinutes(30), WAITING));
        // A finished lesson is over whatever its time says.
        assertEquals(LessonStatus2.ENDED, byStatus(NOW.plusDays(1), FINISHED));
    }

    @Test
    public void endTimeEndsTheLessonOnlyOnceItHasPassed() {
        LessonStatusResolver.Companion resolver = LessonStatusResolver.Companion;
        // An end time one second past gives ENDED, but an end equal to now still counts as
        // IN_CLASS; a start an hour ahead stays WAITING.
        assertEquals(LessonStatus2.ENDED, resolver.resolveByEndTime(NOW.minusHours(1), NOW.minusSeconds(1), NOW));
        assertEquals(LessonStatus2.IN_CLASS, resolver.resolveByEndTime(NOW.minusHours(1), NOW, NOW));
        assertEquals(LessonStatus2.WAITING, resolver.resolveByEndTime(NOW.plusHours(1), NOW.plusHours(2), NOW));
    }
}
