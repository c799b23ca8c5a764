/*
 * A ConstraintLayout that passes its pressed, activated and selected changes, and its click
 * listener, to a FunctionHelper set up from XML attributes. The constructor reads three integers
 * from the styleable, recycles the array and then builds the helper. Each state override calls
 * super first, so the helper acts after the view has already taken the new state.
 */
package com.calmevex.stu.widget.soundeffect

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.resources.ids.WidgetStyleables
import com.calmevex.stu.widget.soundeffect.helper.FunctionHelper

class MultiFunctionConstraintLayout : ConstraintLayout {
    private val mFunctionHelper: FunctionHelper

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context, attrs, defStyle
    ) {
        // Values are read by position within the styleable: 0 is mode (default 0), 1 is
        // rippleColor (default -1) and 2 is defaultEffect (default -1).
        val arr: TypedArray =
            context.obtainStyledAttributes(attrs, WidgetStyleables.MultiFunctionConstraintLayout)

        val defaultEffect = arr.getInt(
            2,
            -1
        )
        val mode = arr.getInt(
            0,
            0
        )
        val rippleColor = arr.getInt(
            1,
            -1
        )

        arr.recycle()
        mFunctionHelper = FunctionHelper.init(
            this, defaultEffect, mode, rippleColor,
        )
    }

    override fun dispatchSetPressed(pressed: Boolean) {
        super.dispatchSetPressed(pressed)
        mFunctionHelper.dispatchSetPressed(pressed)
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        mFunctionHelper.setActivated(activated)
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        // The listener actually registered is whatever the helper returns for l, and that holds
        // even when l is null.
        super.setOnClickListener(mFunctionHelper.createClickListener(l))
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        mFunctionHelper.setSelected(selected)
    }
}
