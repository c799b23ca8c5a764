/*
 * Maps each LessonStatus2 ordinal to a switch case label: WAITING 1, COUNT_DOWN 2, IN_CLASS 3,
 * ENDED 4. This numbering differs from the other status tables, so a switch must read the table
 * its labels were written against.
 */
package com.calmevex.stu.ui.lesson.detail.phone.factory;

import app.lesson.status.LessonStatus2;

/**
 * Ordinal lookup table for switches over the lesson status.
 */
public final class PhoneStatusSwitchMap {
    /**
     * Sized by values().length, so every ordinal indexes safely; a status with no entry reads 0
     * and takes the default branch.
     */
    public static final int[] $SwitchMap$app$core$base$lesson$status$LessonStatus2 = new int[LessonStatus2.values().length];

    static {
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.WAITING.ordinal()] = 1;
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.COUNT_DOWN.ordinal()] = 2;
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.IN_CLASS.ordinal()] = 3;
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.ENDED.ordinal()] = 4;
    }
}
