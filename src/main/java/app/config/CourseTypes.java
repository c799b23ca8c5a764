package app.config;

/**
 * Course types whose lessons are booked as sub-schedules (class-sch-sub): 1 NASA, 2 Phonics,
 * 3 PU and 4 SPH. The live courses 0/7 (NGK/XKB) keep one class schedule per lesson.
 */
public final class CourseTypes {
    private CourseTypes() {
    }

    public static boolean hasSubClassSchedule(int courseType) {
        return courseType >= 1 && courseType <= 4;
    }
}
