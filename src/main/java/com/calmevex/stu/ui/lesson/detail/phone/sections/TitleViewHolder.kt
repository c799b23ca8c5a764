/*
 * Holds the single title TextView of a section header row, which SectionAdapter fills from
 * WrappedSection.title.
 */
package com.calmevex.stu.ui.lesson.detail.phone.sections

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.tv_section_title)
}
