/*
 * Sets the spacing around each item of the complaint option grid from that item's itemType. Type 0
 * gets a larger top gap and types 1 to 3 a smaller one. Types 2 and 3 also get a right gap when
 * the option's index within its type is non-zero. Items are looked up by layout position in
 * `data`, so the owner must replace `data` whenever the adapter's list changes.
 */
package com.calmevex.stu.ui.complain

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.ui.complain.complaint.ComplainOptionData
import com.calmevex.stu.util.AppUtils

class ComplainContentItemDecoration(
    var data: List<ComplainOptionData>
    ): RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // With no data, the offsets stay as the base class left them.
        if (data.isEmpty()) return

        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        // The layout position indexes straight into `data`, so `data` must hold the same items in
        // the same order as the adapter.
        val pos = layoutParams.viewLayoutPosition

        when(data[pos].itemType){
            0 -> {
                outRect.top = AppUtils.dpToPx(view.context, 29.0)
            }
            //孩子选择间距
            1 -> {
                outRect.top = AppUtils.dpToPx(view.context, 19.0)
            }
            2 -> {
                outRect.top = AppUtils.dpToPx(view.context, 19.0)
                //选项序号不为 0 时加右边距
                if(data[pos].complainStudentData?.optionIndexInType?:0 != 0){
                    outRect.right = AppUtils.dpToPx(view.context, 21.0)
                }
            }
            //投诉类型选择间距
            3 -> {
                outRect.top = AppUtils.dpToPx(view.context, 19.0)
                //选项序号不为 0 时加右边距
                if(data[pos].complainTypeData?.optionIndexInType?:0 != 0){
                    outRect.right = AppUtils.dpToPx(view.context, 21.0)
                }
            }
        }
    }
}
