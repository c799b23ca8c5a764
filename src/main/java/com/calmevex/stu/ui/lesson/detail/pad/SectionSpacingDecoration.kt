/*
 * Adds top gaps between section-bar items; the first item gets none. With exactly six items the
 * gaps are sized so that six 60dp items fill 420dp. Otherwise a fixed 12dp gap is used.
 */
package com.calmevex.stu.ui.lesson.detail.pad

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SectionSpacingDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    private val defaultSpacing = (12 * context.resources.displayMetrics.density).toInt()
    private val tagSpacing = computeSpacing(context)
    private val lastSpacing = computeLastSpacing(tagSpacing)

    private fun computeSpacing(context: Context): Int {
        // At density 2.0: 840.5 becomes 840 and 120.5 becomes 120; six items take 720, leaving
        // 120, divided by 5 gaps gives 24 px.
        val screenHeight = (420 * context.resources.displayMetrics.density + 0.5).toInt()
        val itemHeight = (60 * context.resources.displayMetrics.density + 0.5).toInt()
        val totalItemHeight = itemHeight * 6
        val freeSpace = screenHeight - totalItemHeight
        val gapCount = 5
        val totalGap = freeSpace
        return totalGap / gapCount
    }

    private fun computeLastSpacing(tagSpacing: Int): Int {
        val screenHeight = (420 * context.resources.displayMetrics.density + 0.5).toInt()
        val itemHeight = (60 * context.resources.displayMetrics.density + 0.5).toInt()
        val totalItemHeight = itemHeight * 6
        val freeSpace = screenHeight - totalItemHeight
        // The last gap absorbs the rounding of the integer division. At density 1.33: 559 - 480 =
        // 79 free, 79/5 = 15, and the last gap is 79 - 60 = 19.
        return freeSpace - tagSpacing * 4
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        parent.adapter?.let { adapter ->
            val hasTag = adapter.itemCount == 6
            val pos = parent.getChildAdapterPosition(view)
            // Position 0 and RecyclerView.NO_POSITION (-1) get no offset.
            if (pos > 0) {
                when (pos) {
                    // Position 5 gets lastSpacing whatever the item count is.
                    5 -> {
                        outRect.set(0, lastSpacing, 0, 0)
                    }

                    else -> {
                        val top = if (hasTag) tagSpacing else defaultSpacing
                        outRect.set(0, top, 0, 0)
                    }
                }
            }
        }
    }
}
