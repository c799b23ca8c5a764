/*
 * Shows a full-width dialog at the bottom of the window that lists the strings in schList, one row
 * each, and reports which row was tapped. initViews wires a SchListAdapter whose callback first
 * dismisses the dialog and then passes the tapped row's index to the caller's SchSelectListener.
 * The cancel text only dismisses and reports nothing. The layout manager refuses scrolling, so
 * rows beyond the visible area cannot be reached.
 */
package com.calmevex.stu.ui.lesson.detail

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialogFragment
import com.calmevex.stu.util.setDebouncedClick as setOnClickDebouncedListener
import kotlinx.android.synthetic.main.dialog_sch_list.*

class LessonSchIdListDialog(private val schList: List<String>, val listener:SchSelectListener) :
    BaseDialogFragment() {



    override fun getLayoutId() = R.layout.dialog_sch_list

    override fun getDialogTheme() = R.style.BottomSlideDialog

    override fun getWindowGravity() = Gravity.BOTTOM

    override fun getWindowWidth() = WindowManager.LayoutParams.MATCH_PARENT

    @SuppressLint("UseRequireInsteadOfGet")
    override fun initViews(view: View) {
        recycler_view.layoutManager =
            object : LinearLayoutManager(context) {
                override fun canScrollHorizontally() = false
                override fun canScrollVertically() = false
            }
        // The adapter hands back a position, so the listener gets an index into schList, not the
        // string itself.
        val adapter = SchListAdapter(schList){
            dismiss()
            listener.onSchSelected(it)
        }
        recycler_view.adapter = adapter
        // This is one dp in pixels, and density falls back to 1 when context is null; a density of
        // 2.75 gives 2.75, truncated to 2 px below.
        val spacing =
            (context?.resources?.displayMetrics?.density ?: 1f) * 1
        recycler_view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // 第一个 item 不需要顶部间距
                if (parent.getChildAdapterPosition(view) != 0) {
                    // Only a top gap is set, so n rows get n-1 gaps, one between each pair.
                    outRect.set(0, spacing.toInt(), 0, 0)
                }
            }

        })


        tv_cancel.setOnClickDebouncedListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
