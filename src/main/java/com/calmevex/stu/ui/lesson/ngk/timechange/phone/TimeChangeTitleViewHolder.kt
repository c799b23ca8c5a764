/*
 * Builds the fixed header title once, in init, because it never changes between binds.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.phone

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

class TimeChangeTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val titleView = itemView.findViewById<TextView>(R.id.tv_time_change_title)

    init {
        titleView.text =
            SpannableString("请选择\n合适的上课时间").apply {
                // Everything after the first three characters, including the line break, is sized
                // at 24 dp in pixels; at density 2 that is 48 px.
                setSpan(
                    AbsoluteSizeSpan((24 * itemView.resources.displayMetrics.density).toInt()),
                    3, length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
    }
}
