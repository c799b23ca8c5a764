/*
 * Feeds a RecyclerView grid of a student's courses: a header row first, then one row per course,
 * or a single empty-state row when there are none. Layout resource ids double as view types, so
 * onCreateViewHolder inflates the view type directly, and only the course-row layout gets a
 * CourseViewHolder. setCourses replaces the list in place. A click on a row reports that row's
 * index in the list to the view model through the container's tag.
 */
package app.stucourse.ui.grid

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.course.list.CourseListViewModel
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.data.models.StuCourse
import com.calmevex.stu.data.models.basicdatamapper.StuStatus
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DateUtils
import com.calmevex.stu.util.setDebouncedClick

class CourseAdapter(val viewModel: CourseListViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Filled in place and never reassigned, so any other holder of this reference, such as the
     * grid's span lookup, sees each update.
     */
    val courses = mutableListOf<StuCourse>()

    fun setCourses(values: List<StuCourse>) {
        courses.clear()
        courses.addAll(values)
        notifyDataSetChanged()
    }

    /**
     * One extra row holds the header: 4 courses give 5 rows, and 0 courses give 2 (the header plus
     * the empty state).
     */
    override fun getItemCount(): Int {
        return if (courses.isNotEmpty()) {
            courses.size + 1
        } else {
            2
        }
    }

    /**
     * Stable ids: a course row takes its course's id, the header and empty state rows their position.
     */
    override fun getItemId(position: Int): Long {
        return if (getItemViewType(position) == R.layout.stu_course_list_item_pad) courses[position - 1].courseId else position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            R.layout.layout_stu_course_list_header_pad
        } else if (courses.isEmpty()) {
            R.layout.layout_stu_course_list_empty_pad
        } else {
            R.layout.stu_course_list_item_pad
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CourseViewHolder) {
            // Course rows start at position 1 because of the header, so position 3 maps to
            // courses[2].
            val index = position - 1
            val course = courses[index]

            holder.nameText.setText(course.courseCnName)
            val ctx = holder.itemView.context
            //封面为空时使用占位图资源
            val coverUri: Uri = course.coverVPhoto?.takeIf { it.isNotEmpty() }?.let {
                Uri.parse(it)
            } ?: Uri.parse("android.resource://" + ctx.packageName + "/" + R.drawable.ic_image_place_holder_vert_tablet)
            // The URI last loaded into this recycled image view is kept as a tag, so Glide loads
            // again only when the cover has changed.
            val coverData = holder.coverImage.getTag(R.id.StuCourseCoverUri)
            if (coverData == null || coverData.toString() != coverUri.toString()) {
                Glide.with(ctx)
                        .load(coverUri)
                        .centerCrop()
                        .into(holder.coverImage)

                holder.coverImage.setTag(R.id.StuCourseCoverUri, coverUri)
            }
            // Every flag is reset first, because a recycled holder may still show the previous
            // course's badge or status.
            holder.newBadge.isVisible = false
            holder.shineImage.isVisible = false
            holder.statusText.isVisible = false
            // Permanent, formal or trial courses count as active, and they show the new badge and
            // shine until clickStatus is 1.
            if (course.isPermanent == 1 || course.stuStatus == StuStatus.FORMAL.status || course.stuStatus == StuStatus.TRIAL.status) {
                holder.newBadge.isVisible = course.clickStatus != 1
                holder.shineImage.isVisible = course.clickStatus != 1
            } else {
                //校验过期状态
                val todayMillis = DateUtils.getTodayStartMillis()
                val phonicsCourseExpireDate = AppUtils.parseDateMillis(course.replayExpireDate)
                holder.statusText.isVisible = true
                holder.statusText.text = "已过期"
                holder.statusText.isEnabled = false
                // Only courseType 0 or 7 with tagType 0 can switch to the enabled 可回放 label, and
                // only when the replay date is strictly after today's start, for example
                // tomorrow's start against today's. A replay date equal to today's start stays
                // disabled as 已过期.
                if ((course.courseType == 0 || course.courseType == 7) && course.tagType == 0) {
                    //回放截止日期未到时可回放
                    val canReplay = phonicsCourseExpireDate > todayMillis
                    holder.statusText.isEnabled = canReplay
                    holder.statusText.text = if (canReplay) "可回放" else "已过期"
                }
            }
            // The click listener is attached once per holder, so the current index must be stored
            // on every bind for a click to reach the right course.
            holder.container.tag = index

        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)

        // Only course rows are clickable, and the listener reads the index stored in the container
        // tag at bind time.
        return if (viewType == R.layout.stu_course_list_item_pad) {
            val holder = CourseViewHolder(view)
            holder.container.setDebouncedClick {
                viewModel.onCourseClick(it.tag as Int)
            }
            holder
        } else {
            PlaceholderViewHolder(view)
        }
    }
}
