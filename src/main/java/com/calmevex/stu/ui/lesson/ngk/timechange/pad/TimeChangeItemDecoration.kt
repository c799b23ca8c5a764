/*
 * Gives every RecyclerView item a top gap, and the last item also a bottom gap, both of the same
 * 16dp spacing.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.pad

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TimeChangeItemDecoration (context: Context) : RecyclerView.ItemDecoration() {

    /**
     * 16dp converted to pixels and truncated by toInt; at density 2.0 this is 32px.
     */
    private val spacing: Int = (16 * context.resources.displayMetrics.density).toInt()
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        //parent.getAdapter()有可能为空 要判断一下
        val adapter = parent.adapter
        // With no adapter attached, outRect is left as it was passed in.
        if (adapter != null) {
            val itemPosition = parent.getChildAdapterPosition(view)
            // 设置left、top、right、bottom的偏移量
            // 最后一个item额外设置bottom偏移
            outRect.set(
                0, spacing, 0, if (itemPosition == adapter.itemCount - 1){
                    // Only the last adapter position gets bottom spacing; with 5 items that is
                    // position 4.
                    spacing
                } else {
                    0
                }
            )
        }
    }
}
