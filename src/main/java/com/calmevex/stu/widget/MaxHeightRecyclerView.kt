/*
 * Limits the list's height to the platform maxHeight attribute by rewriting the height spec before
 * RecyclerView measures.
 */
package com.calmevex.stu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class MaxHeightRecyclerView : RecyclerView {
    /**
     * -1 means no limit; any value of 0 or more caps the height.
     */
    private var maxHeight = -1

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.maxHeight))
            maxHeight = array.getDimensionPixelSize(0, -1)
            array.recycle()
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        var newHeightSpec = heightSpec
        val size = View.MeasureSpec.getSize(heightSpec)
        if (maxHeight >= 0) {
            // AT_MOST and EXACTLY keep the smaller of the parent's size and the cap, so EXACTLY
            // 500 with a cap of 300 becomes EXACTLY 300; UNSPECIFIED becomes AT_MOST the cap.
            newHeightSpec = when (View.MeasureSpec.getMode(heightSpec)) {
                View.MeasureSpec.AT_MOST ->
                    View.MeasureSpec.makeMeasureSpec(Math.min(size, maxHeight), View.MeasureSpec.AT_MOST)
                View.MeasureSpec.UNSPECIFIED ->
                    View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
                View.MeasureSpec.EXACTLY ->
                    View.MeasureSpec.makeMeasureSpec(Math.min(size, maxHeight), View.MeasureSpec.EXACTLY)
                else ->
                    View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
            }
        }
        super.onMeasure(widthSpec, newHeightSpec)
    }
}
