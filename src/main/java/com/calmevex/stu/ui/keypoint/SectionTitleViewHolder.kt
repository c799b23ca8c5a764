/*
 * Looks up the section title TextView once at creation, so binding never searches the layout.
 */
package com.calmevex.stu.ui.keypoint

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

class SectionTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val sectionTitle: TextView = view.findViewById(R.id.tv_section_title)
}
