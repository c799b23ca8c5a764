/*
 * Holds one row view for SchListAdapter and caches its tv_sch TextView, which is also the row's
 * click target.
 */
package com.calmevex.stu.ui.lesson.detail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

class SchItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val textView = itemView.findViewById<TextView>(R.id.tv_sch)
}
