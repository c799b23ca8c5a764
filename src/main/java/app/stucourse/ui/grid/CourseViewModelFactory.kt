/*
 * Builds the course list presenter, passing the application instance and one StudentApi service
 * shared by its loader and its action repository. modelClass is never consulted, so this factory
 * is meant only for CourseListPresenter.
 */
package app.stucourse.ui.grid

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.net.RetrofitManager
import app.net.StudentApi
import f.k.b.j.i.c.coursedata.CourseActionRepository
import f.k.b.j.i.c.coursedata.CourseListLoader
import app.stucourse.ui.presenter.CourseListPresenter
import com.calmevex.stu.base.LawApplication

class CourseViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val apiService = RetrofitManager.getInstance().getService(StudentApi::class.java)
        return CourseListPresenter(
                CourseListLoader(apiService),
                CourseActionRepository(apiService),
                LawApplication.getInstance()
        ) as T
    }
}
