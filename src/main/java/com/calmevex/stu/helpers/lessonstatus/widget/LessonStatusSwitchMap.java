package com.calmevex.stu.helpers.lessonstatus.widget;

import app.lesson.status.LessonState;

// Maps each lesson state to its case index for switch statements.
public final class LessonStatusSwitchMap {
    /**
     * Indexed by LessonState ordinal. A state not set below keeps 0, which matches no case index.
     */
    public static final int[] $SwitchMap$app$lesson$status$LessonState = new int[LessonState.values().length];

    static {
        // Case indexes start at 1 so the default 0 stays apart from every listed state.
        $SwitchMap$app$lesson$status$LessonState[LessonState.WAITING.ordinal()] = 1;
        $SwitchMap$app$lesson$status$LessonState[LessonState.COUNT_DOWN.ordinal()] = 2;
        $SwitchMap$app$lesson$status$LessonState[LessonState.IN_CLASS.ordinal()] = 3;
        $SwitchMap$app$lesson$status$LessonState[LessonState.ENDED.ordinal()] = 4;
    }
}
