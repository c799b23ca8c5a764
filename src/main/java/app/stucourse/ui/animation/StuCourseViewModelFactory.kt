/*
 * Builds the course list view model together with its dependencies. create gets the student API
 * service from the shared Retrofit manager, wraps it in a list loader and an action repository,
 * and adds the application instance. It returns a StuCourseListViewModel cast to the requested
 * type.
 */
package app.stucourse.ui.animation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import f.k.b.j.i.c.coursedata.CourseActionRepository
import f.k.b.j.i.c.coursedata.CourseListLoader
import ui.stucourse.phone.viewmodel.StuCourseListViewModel
import app.net.RetrofitManager
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication

internal class StuCourseViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        val apiService = RetrofitManager.getInstance().getService(StudentApi::class.java)
        val loadStuCourseListCase = CourseListLoader(apiService)
        val stuCourseStatusCase = CourseActionRepository(apiService)
        val lawApp = LawApplication.getInstance()
        return StuCourseListViewModel(loadStuCourseListCase, stuCourseStatusCase, lawApp) as T
    }

}
