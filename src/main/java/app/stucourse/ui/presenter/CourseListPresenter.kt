/*
 * Subclasses CourseListViewModel with no added members, passing the course list loader, the course
 * action repository and the application straight to its constructor.
 */
package app.stucourse.ui.presenter

import android.app.Application
import app.course.list.CourseListViewModel
import f.k.b.j.i.c.coursedata.CourseActionRepository
import f.k.b.j.i.c.coursedata.CourseListLoader

class CourseListPresenter(
    loadStuCourseListCase: CourseListLoader,
    stuCourseStatusCase: CourseActionRepository,
    app: Application
) : CourseListViewModel(loadStuCourseListCase, stuCourseStatusCase, app) {
}
