package app.stucourse.ui.grid

import androidx.recyclerview.widget.GridLayoutManager
import com.calmevex.stu.data.models.StuCourse

/**
 * 课程列表按3列划分
 */
class CourseSpanSizeLookup(dataSet: List<StuCourse>) : GridLayoutManager.SpanSizeLookup() {
    /**
     * 下标 0 的课程（或列表为空时）占3列，其他的均是1列
     */
    private val courses: List<StuCourse> = dataSet

    /**
     *
     * Returns the number of span occupied by the item at `position`.
     *
     * @param position The adapter position of the item
     * @return The number of spans occupied by the item at the provided position
     */
    override fun getSpanSize(position: Int): Int {
        // Returning 3 fills a whole row only while the grid's span count is 3. With an empty list,
        // every position spans 3.
        return if (position != 0 && courses.isNotEmpty()) {
            1
        } else {
            3
        }
    }


}
