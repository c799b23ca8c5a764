/*
 * Puts spacing pixels on the left of every item and also on the right of the last one, so three
 * items get four equal gaps.
 */
package com.calmevex.stu.ui.acclevelselection.pad

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView, state: RecyclerView.State
    ) {
        // Without an adapter the offsets stay untouched.
        val adapter = parent.adapter ?: return
        val position = parent.getChildAdapterPosition(view)
        val leftSpacing = spacing
        val rightSpacing = if (position == adapter.itemCount - 1) spacing else 0
        outRect.set(leftSpacing, 0, rightSpacing, 0)
    }
}
