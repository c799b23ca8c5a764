package com.calmevex.stu.ui.lesson.detail.pad;

import com.calmevex.stu.ui.lesson.detail.pad.factory.ItemType;

/**
 * Ordinal lookup table for switches over the pad content mode.
 */
public final class PadLessonContentSwitchMap {
    public static final int[] $SwitchMap$com$calmevex$stu$ui$lesson$detail$pad$factory$PadContentMode = new int[ItemType.values().length];

    static {
        // Labels 1 and 2 are case numbers. Any other ItemType reads 0 and hits the default
        // branch.
        $SwitchMap$com$calmevex$stu$ui$lesson$detail$pad$factory$PadContentMode[ItemType.LESSON_CONTENT.ordinal()] = 1;
        $SwitchMap$com$calmevex$stu$ui$lesson$detail$pad$factory$PadContentMode[ItemType.SINGLE.ordinal()] = 2;
    }
}
