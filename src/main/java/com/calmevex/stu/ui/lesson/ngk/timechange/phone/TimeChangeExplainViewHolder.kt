/*
 * Holds the explanation row's text view, which the phone adapter fills on bind with the timeLabel
 * instructions.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.phone

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

class TimeChangeExplainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val explainView = itemView.findViewById<TextView>(R.id.tv_time_change_explain)
}
