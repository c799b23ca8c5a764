/*
 * Presents a list whose first row is a fixed header holding a horizontal course strip, followed by
 * every row of an interchangeable delegate adapter. Position 0 always maps to the header, and
 * position n for n ≥ 1 goes to the delegate as n − 1 for view types, creation and binding. Courses
 * live in the shared StuCourseAdapter that the header's inner list shows, while lesson rows live
 * in whichever delegate is installed. Install the delegate with setDelegateAdapter before pushing
 * rows through setDataSet, because setDataSet only reaches a delegate that is already in place.
 */
package com.calmevex.stu.ui.main.phone.coursetab

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.stucourse.ui.animation.StuCourseAdapter
import com.calmevex.stu.R
import com.calmevex.stu.data.models.NoOrderLessonInfo
import com.calmevex.stu.data.models.StuCourse
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.ui.main.stulessonlist.phone.StuLessonAdapter

class CourseTabAdapter(private val courseListAdapter: StuCourseAdapter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var headerHolder: CourseTabHeaderHolder? = null
    /**
     * Null until setDelegateAdapter runs, and while it is null the list shows only the header.
     */
    private var delegateAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    // 头部固定占一个位置
    private val headerCount = 1

    override fun getItemCount(): Int {
        // With a delegate of 5 rows this returns 6, and with no delegate it returns 1.
        return  headerCount + (delegateAdapter?.itemCount ?: 0)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            R.layout.layout_course_tab_header
        } else {
            // Only reached for positions past the header; the base fallback type 0 matches no
            // layout that onCreateViewHolder can build.
            delegateAdapter?.getItemViewType(position - 1) ?: super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 顶部
        if (holder is CourseTabHeaderHolder) {
            // Cached so shakeNewCourses and scrollToTop can reach the header. Until it is first
            // bound, those calls do nothing.
            headerHolder = holder

            // The strip is hidden whenever the shared course adapter is empty. setCourses calls
            // notifyDataSetChanged, so the header is rebound and this check runs again.
            holder.recyclerView.visibility = if (getCourses().isEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        } else {
            delegateAdapter?.onBindViewHolder(holder, position - 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 顶部
        if (viewType == R.layout.layout_course_tab_header) {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return CourseTabHeaderHolder(view, courseListAdapter)
        } else {
            val viewHolder = delegateAdapter?.onCreateViewHolder(parent, viewType)
            if (viewHolder != null) {
                return viewHolder
            }
            // Reached when there is no delegate, or when the delegate returns no holder for this
            // type.
            throw IllegalStateException("unknown viewType for adapter=${delegateAdapter ?: "Empty"} viewType=$viewType")
        }
    }

    fun setDelegateAdapter(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?) {
        this.delegateAdapter = adapter
        notifyDataSetChanged()
    }

    fun shakeNewCourses(data: List<Long>) {
        headerHolder?.shakeNewCourses(data)
    }

    fun setCourses(value: List<StuCourse>) {
        courseListAdapter.setCourses(value)
        notifyDataSetChanged()
    }

    fun getCourses(): List<StuCourse> {
        return courseListAdapter.getCourses()
    }

    fun setDataSet(dataSet: List<Any>) {
        delegateAdapter?.let {
            // Each known delegate type receives only the elements of its own model type. A
            // delegate of any other type keeps its rows, but the list is still refreshed.
            if (it is StuLessonAdapter) it.setLessons(dataSet.filterIsInstance<StuLessonAbstract>())
            if (it is NoOrderLessonAdapter) it.setItems(dataSet.filterIsInstance<NoOrderLessonInfo>())
        }
        notifyDataSetChanged()
    }

    fun scrollToTop() {
        headerHolder?.scrollToTop()
    }

    fun getDelegateAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>? {
        return delegateAdapter
    }

}
