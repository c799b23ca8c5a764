/*
 * Holds three ordinal-to-case-label lookup tables, one over LessonStatus2 and two over EntryType.
 * Each array is sized by its enum's values().length, so every ordinal indexes safely. A constant
 * with no entry reads 0 and takes the default branch. The two EntryType tables agree for LIVE,
 * REPLAY and REPLAY_AS_LIVE, but only the first gives labels to AI and UNKNOWN.
 */
package com.calmevex.stu.ui.lesson.detail.viewmodel;

import app.lesson.status.LessonStatus2;
import com.calmevex.stu.ui.lesson.detail.model.EntryType;

/**
 * Ordinal lookup tables for switches over lesson status and entry type.
 */
public final class LessonModeSwitchMap {
    public static final int[] $SwitchMap$app$core$base$lesson$status$LessonStatus2 = new int[LessonStatus2.values().length];
    public static final int[] $SwitchMap$com$calmevex$stu$ui$lesson$detail$model$EntryType;
    public static final int[] $SwitchMap$com$calmevex$stu$ui$lesson$detail$model$EntryType$;

    static {
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.WAITING.ordinal()] = 1;
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.ENDED.ordinal()] = 2;
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.COUNT_DOWN.ordinal()] = 3;
        $SwitchMap$app$core$base$lesson$status$LessonStatus2[LessonStatus2.IN_CLASS.ordinal()] = 4;
        $SwitchMap$com$calmevex$stu$ui$lesson$detail$model$EntryType = new int[EntryType.values().length];
        $SwitchMap$com$calmevex$stu$ui$lesson$detail$model$EntryType[EntryType.LIVE.ordinal()] = 1;
        $SwitchMap$com$calmevex$stu$ui$lesson$detail$model$EntryType[EntryType.REPLAY.ordinal()] = 2;
        $SwitchMap$com$calmevex$stu$ui$lesson$detail$model$EntryType[EntryType.REPLAY_AS_LIVE.ordinal()] = 3;
        $SwitchMap$com$calmevex$stu$ui$lesson$detail$model$EntryType[EntryType.AI.ordinal()] = 4;
        $SwitchMap$com$calmevex$stu$ui$lesson$detail$model$EntryType[EntryType.UNKNOWN.ordinal()] = 5;
        // In this second table AI and UNKNOWN stay 0, so a switch using it sends them, along with
        // every other unlisted type, to its default branch.
        $SwitchMap$com$calmevex$stu$ui$lesson$detail$model$EntryType$ = new int[EntryType.values().length];
        $SwitchMap$com$calmevex$stu$ui$lesson$detail$model$EntryType$[EntryType.LIVE.ordinal()] = 1;
        $SwitchMap$com$calmevex$stu$ui$lesson$detail$model$EntryType$[EntryType.REPLAY.ordinal()] = 2;
        $SwitchMap$com$calmevex$stu$ui$lesson$detail$model$EntryType$[EntryType.REPLAY_AS_LIVE.ordinal()] = 3;
    }
}
