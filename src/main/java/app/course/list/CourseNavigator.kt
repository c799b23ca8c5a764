/*
 * Callbacks a host can supply to receive loaded courses and to perform activity launches itself.
 */
package app.course.list

import android.content.Intent

interface CourseNavigator {
    fun onCoursesLoaded(titles: List<String>, courseIds: Array<Long>)

    fun launch(intent: Intent)

    fun launchForResult(intent: Intent, request: Int)
}
