/*
 * Keeps a student's courses in a saved per-student order, with the most recently clicked course
 * first. The order is read from app settings when the view model is created. New courses are
 * pushed to its front in asCourseList, and each click moves that course to the front and saves the
 * order again.
 */
package ui.stucourse.phone.viewmodel

import android.app.Application
import app.config.AppSettings
import app.course.list.CourseListViewModel
import f.k.b.j.i.c.coursedata.CourseActionRepository
import f.k.b.j.i.c.coursedata.CourseListLoader
import com.calmevex.stu.data.models.StuCourse
import java.util.Comparator
import java.util.LinkedList

class StuCourseListViewModel(
    loadStuCourseListCase: CourseListLoader,
    stuCourseStatusCase: CourseActionRepository,
    app: Application,
) : CourseListViewModel(loadStuCourseListCase, stuCourseStatusCase, app) {

    /**
     * Stays empty when no order is saved or the saved text yields no ids.
     */
    private val orderedCourseIds = LinkedList<Long>().apply {
        AppSettings.getInstance()
            .run { getPhoneCourseOrder(stuId) }
            .run { if (!isNullOrEmpty()) this else null }
            ?.run { parseIds(this) }
            ?.run { if (isNotEmpty()) this else null }
            ?.let { addAll(it) }
    }

    private val courseComparator: Comparator<StuCourse> = object : Comparator<StuCourse> {
        // asCourseList adds every incoming id before sorting, so each compared course has an index
        // here.
        override fun compare(course1: StuCourse, course2: StuCourse): Int {
            val index1 = orderedCourseIds.indexOf(course1.courseId)
            val index2 = orderedCourseIds.indexOf(course2.courseId)
            return index1 - index2
        }
    }

    override fun onCourseClick(position: Int) {
        super.onCourseClick(position)
        courseList.value?.let { courseList ->
            val courseCount = courseList.size
            if (position in 0 until courseCount) {
                val currentCourse = courseList[position]
                val courseId = currentCourse.courseId
                // Only ids already in the order are moved, and the new order applies the next time
                // asCourseList sorts a list.
                if (orderedCourseIds.contains(courseId)) {
                    orderedCourseIds.remove(courseId)
                    orderedCourseIds.addFirst(courseId)
                    AppSettings.getInstance().setPhoneCourseOrder(AppSettings.getInstance().stuId, toIdString(orderedCourseIds))
                }
            }
        }
    }

    override fun asCourseList(courseList: List<StuCourse>): List<StuCourse> {
        // Example: saved order [5, 7] and incoming [9, 5, 8, 7]. The new ids [9, 8] are reversed
        // and pushed to the front, giving [9, 8, 5, 7], so new courses keep their incoming order
        // ahead of known ones.
        courseList
            .filter { !orderedCourseIds.contains(it.courseId) }
            .reversed()
            .forEach { orderedCourseIds.addFirst(it.courseId) }
        return courseList.sortedWith(courseComparator)
    }

    // Utilities
    private fun toIdString(ids: List<Long>): String {
        var content = ""
        for (id in ids) {
            content = "$content$id,"
        }
        // Drops the trailing comma, so [3, 1] becomes "3,1".
        return content.substring(0, content.length - 1)
    }

    private fun parseIds(content: String): List<Long> {
        var idArray = mutableListOf<Long>()
        val array = content.split(",")
        if (array.isNotEmpty()) {
            // A piece that is not a number ends parsing, and the ids read before it are kept.
            try {
                for (s in array) idArray.add(s.toLong())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return idArray
    }
}
