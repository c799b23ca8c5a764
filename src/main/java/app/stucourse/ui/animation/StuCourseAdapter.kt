/*
 * Shows student courses as cards in a RecyclerView and reports card taps back through the
 * listener. setCourses replaces the held list and redraws every card. onBindViewHolder stores each
 * card's position as a view tag, and the click handlers set up in onCreateViewHolder read that tag
 * to tell the listener which position was tapped. The adapter keeps the RecyclerView it is
 * attached to, so shakeNewCourses can find cards already on screen and play a shake animation on
 * their cover images.
 */
package app.stucourse.ui.animation

import android.animation.AnimatorInflater
import android.annotation.SuppressLint
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.data.models.StuCourse
import com.calmevex.stu.data.models.basicdatamapper.AppointType
import com.calmevex.stu.data.models.basicdatamapper.StuStatus
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.util.formatDate
import org.threeten.bp.LocalDate

class StuCourseAdapter(
    private val stuCourseEvent: ProgressListener
) : RecyclerView.Adapter<StuCourseViewHolder>() {

    /**
     * Owned by the adapter: setCourses adds the given items into this list, so later structural
     * changes to the caller's list are not seen here.
     */
    private val courseList: MutableList<StuCourse> = mutableListOf()
    /**
     * Set only in onAttachedToRecyclerView; while it is null, shakeNewCourses does nothing.
     */
    private var recyclerView: RecyclerView? = null

    fun shakeNewCourses(ids: List<Long>) {
        this.recyclerView?.let { rv ->
            val firstVisible = 0
            // Only children currently laid out are visited, so courses scrolled off screen are not
            // animated, and a child whose adapter position falls outside the list is skipped.
            val numVisible = rv.childCount
            if (numVisible > 0) {
                for (i in firstVisible until firstVisible + numVisible) {
                    val view = rv.getChildAt(i)
                    val childPosition = rv.getChildAdapterPosition(view)
                    if (childPosition < 0 || childPosition >= courseList.size) {
                        continue
                    }
                    val courseId = courseList[childPosition].courseId
                    if (ids.contains(courseId)) {
                        val viewHolder = rv.getChildViewHolder(view) as StuCourseViewHolder
                        viewHolder.run {
                            val context = itemView.context
                            val animator = AnimatorInflater.loadAnimator(context, R.animator.new_course_shake)
                            animator.setTarget(coverImage)
                            animator.start()
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return courseList.size
    }

    override fun getItemId(position: Int): Long {
        return courseList[position].courseId
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StuCourseViewHolder =
        LayoutInflater.from(parent.context).inflate(R.layout.stu_course_list_item_phone, parent, false).run {
            StuCourseViewHolder(this).apply {
                // The tag holds the position from the latest bind, so a recycled holder reports
                // the course it currently shows rather than the one it was created for.
                itemView.setDebouncedClick { stuCourseEvent.onCourseClick(it.tag as Int) }
                appointView.setDebouncedClick { stuCourseEvent.onCourseClick(it.tag as Int) }
            }
        }

    /**
     * Returns the backing list itself, so it reflects any later setCourses call.
     */
    fun getCourses(): List<StuCourse> = courseList

    /**
     * Replaces the whole list and rebinds every card, because no finer change notification is
     * sent.
     */
    fun setCourses(value: List<StuCourse>) {
        courseList.clear()
        courseList.addAll(value)
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: StuCourseViewHolder, position: Int) {
        // Both views carry the position because both click handlers read it from the clicked
        // view's own tag.
        holder.itemView.tag = position
        holder.appointView.tag = position
        val stuCourse = courseList[position]
        val context = holder.itemView.context
        // A null or empty cover falls back to the default drawable, addressed as an
        // android.resource URI, so both cases go through the same Glide load.
        stuCourse.coverPhoto
            .run {
                if (isNullOrEmpty()) {
                    Uri.parse("android.resource://${context.packageName}/${R.drawable.ic_course_default}")
                } else {
                    Uri.parse(this)
                }
            }
            .let { coverPhotoUri ->
                holder.coverImage.getTag(R.id.StuCourseCoverUri)
                    ?.takeIf { tag -> tag.toString() == coverPhotoUri.toString() }
                    ?: run {
                        Glide.with(context)
                            .load(coverPhotoUri)
                            .centerCrop()
                            .into(holder.coverImage)
                        holder.coverImage.setTag(R.id.StuCourseCoverUri, coverPhotoUri)
                    }
            }
        // The status label shows only for courses that are not permanent and whose status is
        // neither formal nor trial.
        holder.statusView.visibility =
            if (stuCourse.isPermanent != 1 && stuCourse.stuStatus != StuStatus.FORMAL.status &&
                    stuCourse.stuStatus != StuStatus.TRIAL.status) View.VISIBLE else View.GONE
        val isSpecifyState = stuCourse.appointType == AppointType.SPECIFIC.type ||
                stuCourse.appointType == AppointType.ACX.type //指定状态
        // For a specific or ACX appointment whose first class is after today, the card shows the
        // start date and hides the appoint button, and the return skips the progress logic below;
        // a null timestamp falls through to that logic.
        if (isSpecifyState && stuCourse.courseFirstClassDateTimestamp?.let { it.toLocalDate() > LocalDate.now() } == true) {
            // 确定开课时间: 指定状态 & 第一次上课在今天以后
            holder.progressView.apply {
                visibility = View.VISIBLE
                text = "将于${formatDate(stuCourse.courseFirstClassDateTimestamp.toLocalDate())}开课"
            }
            holder.appointView.visibility = View.GONE
            return
        }
        holder.progressView.text = "已学习${stuCourse.lessonedCnt}课"
        val courseType = stuCourse.courseType
        // For course types 1 to 4 with classSchSubStatus 0, the appoint button takes the place of
        // the progress text. Otherwise the progress shows and the button hides, so a recycled card
        // keeps no stale visibility.
        val showSpecifyTeacherButton =
                ((courseType == 1 || courseType == 3 || courseType == 2 || courseType == 4) &&
                        stuCourse.classSchSubStatus == 0) //是否显示指定教师按钮
        holder.progressView.visibility = if (showSpecifyTeacherButton) View.GONE else View.VISIBLE
        holder.appointView.visibility = if (showSpecifyTeacherButton) View.VISIBLE else View.GONE
    }
}
