/*
 * Caps the scroll view's height at a maximum read from style attribute index 0, and leaves the
 * height unlimited when that value is 0 or absent.
 */
package com.calmevex.stu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.core.widget.NestedScrollView

import app.resources.ids.WidgetStyleables

class MaxHeightNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {
    private var mMaxHeight = 0

    init {
        initAttrs(context, attrs)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, WidgetStyleables.MaxHeightNestedScrollView)
        mMaxHeight = array.getDimensionPixelSize(0, 0)
        array.recycle()
    }

    /**
     * When a cap is set, it replaces the parent's height spec with AT_MOST the cap; for example, a
     * parent's EXACTLY 800 with a cap of 300 measures at most 300.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec,
            if (mMaxHeight > 0) View.MeasureSpec.makeMeasureSpec(mMaxHeight, View.MeasureSpec.AT_MOST)
            else heightMeasureSpec
        )
    }
}
