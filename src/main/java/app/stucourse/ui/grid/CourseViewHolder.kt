/*
 * Looks up each course row's views once, when the holder is created, so binding only sets their
 * content. container is the clickable area, and its tag carries the row's course index.
 */
package app.stucourse.ui.grid

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R

class CourseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val container: ConstraintLayout = view.findViewById(R.id.cl_book)
    val nameText: TextView = view.findViewById(R.id.tv_course_name)
    val coverImage: ImageView = view.findViewById(R.id.iv_course_cover)
    val newBadge: ImageView = view.findViewById(R.id.iv_course_new_badge)
    val shineImage: ImageView = view.findViewById(R.id.iv_new_course_shinning)
    val statusText: TextView = view.findViewById(R.id.tv_course_status)
}
