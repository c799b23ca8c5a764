/*
 * FrameLayout whose constructors all chain to the three-argument one. That constructor installs
 * the tablet_button_press_aniamtor state-list animator, so the view animates as its pressed state
 * changes.
 */
package com.calmevex.stu.widget;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calmevex.stu.R;

/**
 * Description : 自定义 FrameLayout 使得按下背景缩小效果
 */
public class PressScaleFrameLayout extends FrameLayout {
    public PressScaleFrameLayout(Context context) {
        this(context, null);
    }

    public PressScaleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressScaleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // StateListAnimator exists only from Lollipop, so earlier versions get no press animation.
        // On newer versions this replaces any animator given in XML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListAnimator listAnimator = AnimatorInflater.loadStateListAnimator(context,
                    R.animator.tablet_button_press_aniamtor);
            setStateListAnimator(listAnimator);
        }
    }
}
