/*
 * Holds the four views of a course card, looked up once when the holder is created, so each bind
 * in the adapter can set them without repeating the lookups.
 */
package app.stucourse.ui.animation

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

/**
 * 课程卡片数据绑定ViewHolder
 */
class StuCourseViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
    val coverImage: ImageView = view.findViewById(R.id.iv_course_cover)
    val statusView: TextView = view.findViewById(R.id.tv_course_status)
    val progressView: TextView = view.findViewById(R.id.tv_study_progress)
    val appointView: TextView = view.findViewById(R.id.tv_appoint)
}
