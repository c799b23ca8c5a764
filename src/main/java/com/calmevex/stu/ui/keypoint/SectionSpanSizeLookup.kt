/*
 * Tells the grid how many columns each row spans. Titles, sentences and the footer fill a whole
 * row, while words take one column each, so they flow three or four to a row.
 */
package com.calmevex.stu.ui.keypoint

import androidx.recyclerview.widget.GridLayoutManager
import com.calmevex.stu.util.DeviceUtils

class SectionSpanSizeLookup(private val adapter: KeyPointAdapter) : GridLayoutManager.SpanSizeLookup() {
    /**
     * View types 1, 3 and 4; any type outside these and 2 throws.
     */
    private val spanTypes = listOf(1, 3, 4)
    override fun getSpanSize(position: Int): Int {
        return when (adapter.getItemViewType(position)) {
            in spanTypes -> {
                if (DeviceUtils.isTablet()) {
                    4
                } else {
                    3
                }
            }
            2 -> 1
            else -> throw  IllegalArgumentException("unknown node type")
        }
    }
}
