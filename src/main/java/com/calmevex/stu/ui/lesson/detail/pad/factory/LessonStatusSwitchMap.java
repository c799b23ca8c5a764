/*
 * Maps each LessonStatus2 ordinal to a switch case label: WAITING 1, ENDED 2, COUNT_DOWN 3,
 * IN_CLASS 4.
 */
package com.calmevex.stu.ui.lesson.detail.pad.factory;

import app.lesson.status.LessonStatus2;

/**
 * Ordinal lookup table for switches over the lesson status.
 */
public final class LessonStatusSwitchMap {
    /**
     * Sized by values().length, so every status ordinal is a valid index; a status left unset
     * reads 0 and reaches the default branch.
     */
    public static final int[] $SwitchMap$app$core$base$lesson$status$LessonStatus2 = new int[LessonStatus2.values().length];

    static {
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.WAITING.ordinal()] = 1;
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.ENDED.ordinal()] = 2;
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.COUNT_DOWN.ordinal()] = 3;
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.IN_CLASS.ordinal()] = 4;
    }
}
