/*
 * Adds the same top offset, in pixels, above every item, the first included, and no offset on any
 * other side.
 */
package com.calmevex.stu.ui.lesson.detail

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView的item顶部间距
 */
class SchItemSpacingDecoration(private val offset: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.set(0, offset, 0, 0)
    }
}
