/*
 * Holds one section-bar button: it exposes the label TextView for binding and paints the item root
 * with the course-specific button drawable passed in at creation.
 */
package com.calmevex.stu.ui.lesson.detail.pad

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

class ActionViewHolder(itemView: View, defaultIconRes: Int) : RecyclerView.ViewHolder(itemView) {

    private val itemRoot: View = itemView
    val nameView: TextView = itemView.findViewById(R.id.tv_action_name)

    init {
        itemRoot.setBackgroundResource(defaultIconRes)
    }
}
