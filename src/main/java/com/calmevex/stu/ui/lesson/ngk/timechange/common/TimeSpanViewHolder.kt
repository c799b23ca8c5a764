/*
 * Holds a span row's time text and current-selection marker, looked up once when the holder is
 * created.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.common

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

class TimeSpanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val timeView = itemView.findViewById<TextView>(R.id.tv_time)
    val selectedView = itemView.findViewById<View>(R.id.tv_cur_selected)
}
