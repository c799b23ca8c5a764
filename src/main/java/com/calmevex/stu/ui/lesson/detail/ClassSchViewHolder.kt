/*
 * Holds one cell view for SchGridAdapter and caches its class_sch TextView, so binding skips the
 * lookup.
 */
package com.calmevex.stu.ui.lesson.detail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

class ClassSchViewHolder(view: View):RecyclerView.ViewHolder(view) {
    val textView: TextView= itemView.findViewById(R.id.class_sch)
}
