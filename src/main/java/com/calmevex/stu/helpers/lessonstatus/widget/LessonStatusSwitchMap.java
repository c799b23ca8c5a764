/*
 * Fills a lookup table from each LessonStatus2 ordinal to a fixed case number, so switch code can
 * branch on a plain int.
 */
package com.calmevex.stu.helpers.lessonstatus.widget;

import app.lesson.status.LessonStatus2;

// Maps each lesson state to its case index for switch statements.
public final class LessonStatusSwitchMap {
    /**
     * Sized to cover every constant; a constant not set below keeps 0, which matches no case.
     */
    public static final int[] $SwitchMap$app$lesson$status$LessonState = new int[LessonStatus2.values().length];

    static {
        $SwitchMap$app$lesson$status$LessonState[LessonStatus2.WAITING.ordinal()] = 1;
        $SwitchMap$app$lesson$status$LessonState[LessonStatus2.COUNT_DOWN.ordinal()] = 2;
        $SwitchMap$app$lesson$status$LessonState[LessonStatus2.IN_CLASS.ordinal()] = 3;
        $SwitchMap$app$lesson$status$LessonState[LessonStatus2.ENDED.ordinal()] = 4;
    }
}
