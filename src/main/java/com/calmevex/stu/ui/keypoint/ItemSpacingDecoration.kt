/*
 * Adds a top gap of 16dp, in pixels, above each word and sentence row, while section titles and
 * the footer get none. It asks the adapter for each child's view type.
 */
package com.calmevex.stu.ui.keypoint

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemSpacingDecoration(
    private val adapter: KeyPointAdapter,
    private val density: Float
) : RecyclerView.ItemDecoration() {
    /**
     * Truncated toward zero, so density 1.33 gives 21.28, stored as 21.
     */
    private val spacing = (16 * density).toInt()
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        when (adapter.getItemViewType(position)) {
            1 -> {}
            2 -> outRect.set(0, spacing, 0, 0)
            3 -> outRect.set(0, spacing, 0, 0)
        }
    }
}
