/*
 * Maps LessonStatus2 ordinals to switch case labels: WAITING 1, COUNT_DOWN 2, IN_CLASS 3, ENDED 4.
 * Any unset status reads 0 and falls to the default branch.
 */
package com.calmevex.stu.ui.lesson.detail.widget;

import app.lesson.status.LessonStatus2;

/**
 * Ordinal lookup table for switches over the lesson status.
 */
public final class LessonStatusSwitchMap {
    /**
     * Sized by values().length, so every status ordinal is a valid index.
     */
    public static final int[] $SwitchMap$app$core$base$lesson$status$LessonStatus2 = new int[LessonStatus2.values().length];

    static {
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.WAITING.ordinal()] = 1;
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.COUNT_DOWN.ordinal()] = 2;
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.IN_CLASS.ordinal()] = 3;
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.ENDED.ordinal()] = 4;
    }
}
