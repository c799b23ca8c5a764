/*
 * Feeds a RecyclerView with an optional recommended-course row followed by lesson cards.
 * updateLessons replaces the lesson list and asks the view model whether the recommend row should
 * be hidden. setRecommendCourse stores the course the row displays. Both redraw the whole list
 * with notifyDataSetChanged. When the row is shown, every lesson sits one position lower. The
 * lesson index, not the adapter position, is written into view tags so that click callbacks report
 * lesson indexes to the view model.
 */
package com.calmevex.stu.ui.main.stulessonlist.pad

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.lesson.viewholder.LessonViewHolder
import com.calmevex.stu.R
import com.calmevex.stu.data.models.RecommendCourse
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.ui.main.stulessonlist.pad.recommend.RecommendCourseViewModel
import com.calmevex.stu.util.setDebouncedClick

class CourseListAdapter(
    private val viewModel: RecommendCourseViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Owned by the adapter and refilled in place by updateLessons, never replaced.
     */
    private val lessons: MutableList<StuLessonAbstract> = mutableListOf()
    /**
     * When null, the recommend row is still counted if it is not hidden, but its info block is
     * collapsed.
     */
    private var recommendCourse: RecommendCourse? = null

    /*
     * 是否隐藏推荐课 item
     */
    private var hideRecommend: Boolean = true

    /**
     * For example, 3 lessons with the row shown gives 4 items, and with the row hidden gives 3.
     */
    override fun getItemCount(): Int {
        // 添加推荐课解析 item
        return lessons.size + if (!hideRecommend) {
            1
        } else {
            0
        }
    }

    /**
     * Layout resource IDs serve as view types, so onCreateViewHolder can inflate viewType
     * directly. With the row shown, position 2 maps to lessons[1]. With the row hidden, position 2
     * maps to lessons[2].
     */
    override fun getItemViewType(position: Int): Int {
        return if (!hideRecommend && position == 0) {
            R.layout.stu_lesson_recommend_rv_item_pad
        } else {
            val offset = if (!hideRecommend) 1 else 0
            if (lessons[position - offset] is StuLessonAbstract.StickLesson) {
                R.layout.stu_lesson_stick_card_pad
            } else {
                R.layout.stu_lesson_no_stick_card_pad
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CourseInfoViewHolder) {
            val recommendCourse = this@CourseListAdapter.recommendCourse
            if (recommendCourse == null){
                holder.getCourseInfoLayout().visibility = View.GONE
            }else{
                holder.getCourseInfoLayout().visibility = View.VISIBLE
                holder.getCourseNameView().text = recommendCourse.courseCnName ?: ""
            }
            return
        }
        if (holder is LessonViewHolder) {
            val offset = if (!hideRecommend) 1 else 0
            // Both tags get the lesson index. The click listeners set in onCreateViewHolder read
            // these tags at click time, so a recycled holder reports the lesson it currently
            // shows.
            holder.itemView.tag = position - offset
            holder.actionView.tag = position - offset
            holder.bindLesson(lessons[position - offset])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        // Listeners are attached once per holder when it is created, not on every bind.
        return if (viewType == R.layout.stu_lesson_recommend_rv_item_pad) {
            CourseInfoViewHolder(view).also {
                it.getAppointmentView().setDebouncedClick {
                    viewModel.emitRecommendEvent()
                }
            }
        } else {
            val holder = if (viewType == R.layout.stu_lesson_stick_card_pad) {
                LessonListItemViewHolder(view)
            } else {
                StuNoStickLessonCardViewHolderPad(view)
            }
            holder.itemView.setDebouncedClick {
                // The cast depends on onBindViewHolder having stored an Int tag before any click
                // can happen.
                viewModel.onLessonCardClick(it.tag as Int)
            }
            holder.actionView.setDebouncedClick {
                viewModel.onEnterClassClick(it.tag as Int)
            }
            holder
        }
    }

    fun updateLessons(value: List<StuLessonAbstract>) {
        lessons.clear()
        lessons.addAll(value)
        // 修改了课程信息，需要重新判断是否隐藏预约 item
        hideRecommend = viewModel.hasClassToday(lessons)
        notifyDataSetChanged()
    }

    /**
     * Changes only the row's content. Whether the row appears at all is still decided by
     * updateLessons.
     */
    fun setRecommendCourse(recommendCourse: RecommendCourse?) {
        this@CourseListAdapter.recommendCourse = recommendCourse
        notifyDataSetChanged()

    }
}
