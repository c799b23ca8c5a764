/*
 * Shows a flat list of WrappedSection items as either title rows or content rows, and forwards
 * content clicks to the view model. setSections replaces the whole list and redraws every row.
 */
package com.calmevex.stu.ui.lesson.detail.phone.sections

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.ui.lesson.detail.model.SectionStatus
import com.calmevex.stu.ui.lesson.detail.phone.factory.LessonDetailViewModel
import com.calmevex.stu.ui.lesson.detail.phone.factory.WrappedSection
import com.calmevex.stu.util.setDebouncedClick

class SectionAdapter(val viewModel: LessonDetailViewModel) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val sections: MutableList<WrappedSection> = mutableListOf()

    override fun getItemCount() = sections.size

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
     * directly; items with a null section become title rows.
     */
    override fun getItemViewType(position: Int): Int {
        return if (sections[position].section != null) {
            R.layout.lesson_detail_section_content_phone
        } else {
            R.layout.lesson_detail_section_title_phone
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TitleViewHolder -> {
                val title = sections[position].title
                holder.titleView.text = title ?: ""
            }
            is ContentViewHolder -> {
                val section = sections[position]
                holder.bindSection(section)
                // The click listener set in onCreateViewHolder reads this tag, so the tag must be
                // refreshed on every bind to match the recycled row.
                holder.itemView.tag = section.section
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.lesson_detail_section_content_phone -> {
                ContentViewHolder(view).apply {
                    // Registered once per holder rather than per bind, so the section comes from
                    // the view's tag instead of a captured position.
                    itemView.setDebouncedClick {
                        viewModel.onSectionClick(it.tag as SectionStatus)
                    }
                }
            }
            else -> {
                TitleViewHolder(view)
            }
        }
    }

    fun setSections(value: List<WrappedSection>) {
        sections.clear()
        sections.addAll(value)
        notifyDataSetChanged()
    }
}
