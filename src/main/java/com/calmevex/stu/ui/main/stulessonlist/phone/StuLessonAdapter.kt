/*
 * Feeds a RecyclerView of phone lesson rows and always adds one extra row: an empty placeholder
 * when there are no lessons, otherwise a footer after them. View types are the layout resource ids
 * themselves, so onCreateViewHolder inflates viewType directly and picks the holder type from it.
 * Click listeners are attached once per holder at creation. They read the row position from view
 * tags written in each bind and report it through StuLessonEvent.
 */
package com.calmevex.stu.ui.main.stulessonlist.phone

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.util.ViewClickUtils

class StuLessonAdapter(
    private val lessonEvent: StuLessonEvent
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    val lessons = mutableListOf<StuLessonAbstract>()


    /**
     * Copies the given items into the adapter's own list and redraws every row.
     */
    fun setLessons(newLessons: List<StuLessonAbstract>) {
        lessons.clear()
        lessons.addAll(newLessons)
        notifyDataSetChanged()
    }


    /**
     * Example: three lessons give four rows, with positions 0 to 2 for lessons and 3 for the
     * footer; no lessons give a single empty row.
     */
    override fun getItemCount(): Int {
        return if (lessons.isEmpty()) {
            1
        } else {
            1 + lessons.size//footer
        }
    }


    override fun getItemViewType(position: Int): Int {
        return if (lessons.isEmpty()) {//空
            R.layout.layout_stu_lesson_list_empty_phone
        } else if (lessons.isNotEmpty() && position == lessons.size) {//尾部
            R.layout.layout_stu_lesson_list_footer_phone
        } else {//子项
            R.layout.stu_lesson_list_item_phone
        }


    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is StuLessonViewHolderPhone -> {
                // Refreshing the tags on each bind keeps the creation-time click listeners
                // pointing at the row's current position after recycling.
                holder.itemView.tag = position
                holder.actionView.tag = position
                holder.bind(lessons[position])
            }
            else -> {
            }
        }
    }



    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.layout_stu_lesson_list_empty_phone, R.layout.layout_stu_lesson_list_footer_phone -> {
                EmptyViewHolder(view)
            }
            else -> {
                val viewHolder = StuLessonViewHolderPhone(view)
                ViewClickUtils.setDebouncedClick(viewHolder.itemView) {
                    lessonEvent.onItemClick(
                        it.tag as Int,
                        viewHolder
                    )
                }
                ViewClickUtils.setDebouncedClick(viewHolder.actionView) {
                    lessonEvent.onTextClick(
                        it.tag as Int,
                        viewHolder
                    )
                }
                return viewHolder
            }

        }
    }


}
