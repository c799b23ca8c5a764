/*
 * Wraps the header row of the course tab. It binds the row's horizontal RecyclerView to the
 * StuCourseAdapter passed in and forwards scroll and shake requests to it. The wiring happens once
 * in init, so this strip renders the same adapter instance that CourseTabAdapter writes courses
 * into.
 */
package com.calmevex.stu.ui.main.phone.coursetab

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.stucourse.ui.animation.StuCourseAdapter
import com.calmevex.stu.R

class CourseTabHeaderHolder(view: View, private val courseListAdapter: StuCourseAdapter) :
    RecyclerView.ViewHolder(view) {

    val recyclerView: RecyclerView = view.findViewById(R.id.rv_stu_course_list)

    init {
        recyclerView.layoutManager =
            LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false);
        // Stable ids must be enabled before the adapter is attached, because RecyclerView rejects
        // the change once the adapter has observers.
        courseListAdapter.setHasStableIds(true)
        recyclerView.adapter = courseListAdapter
        recyclerView.addItemDecoration(SpacingItemDecoration(view))

        // 取消item变更时的闪动动画
        val animator = recyclerView.itemAnimator
        if (animator != null && animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }
    }

    fun scrollToTop() {
        (recyclerView.layoutManager as LinearLayoutManager).scrollToPosition(0)
    }

    class SpacingItemDecoration(
        view: View
    ): RecyclerView.ItemDecoration() {
        /**
         * Converts dp to pixels. At density 2.0 this gives 40px at the strip's outer edges and
         * 14px between items.
         */
        private val edgeSpacing = (20 * view.resources.displayMetrics.density).toInt()
        private val innerSpacing = (7 * view.resources.displayMetrics.density).toInt()

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val adapter = parent.adapter ?: return
            val position = parent.getChildAdapterPosition(view)
            // With three items, item 0 gets left 40 and right 0, item 1 gets left 14, and item 2
            // gets left 14 and right 40. A single item gets 40 on both sides.
            val left = if (position == 0) edgeSpacing else innerSpacing
            val right = if (position == adapter.itemCount - 1) edgeSpacing else 0
            outRect.set(left, 0, right, 0)
        }
    }

    fun shakeNewCourses(ids: List<Long>) {
        courseListAdapter.shakeNewCourses(ids)
    }
}
