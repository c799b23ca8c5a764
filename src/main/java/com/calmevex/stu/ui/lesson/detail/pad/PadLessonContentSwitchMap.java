package com.calmevex.stu.ui.lesson.detail.pad;

import com.calmevex.stu.ui.lesson.detail.pad.factory.PadContentMode;

/**
 * Ordinal lookup table for switches over the pad content mode.
 */
public final class PadLessonContentSwitchMap {
    public static final int[] $SwitchMap$com$calmevex$stu$ui$lesson$detail$pad$factory$PadContentMode = new int[PadContentMode.values().length];

    static {
        // Labels 1 and 2 are case numbers. Any other PadContentMode reads 0 and hits the default
        // branch.
        $SwitchMap$com$calmevex$stu$ui$lesson$detail$pad$factory$PadContentMode[PadContentMode.LESSON_CONTENT.ordinal()] = 1;
        $SwitchMap$com$calmevex$stu$ui$lesson$detail$pad$factory$PadContentMode[PadContentMode.SINGLE.ordinal()] = 2;
    }
}
