/*
 * Builds the main screen's MainViewModel for a ViewModelProvider. It combines the two list view
 * models supplied by the caller with view models and checkers created here. Each create call
 * obtains a StudentApi service and hands that one instance to every helper it builds, so across
 * calls only the two constructor arguments are shared.
 */
package com.calmevex.stu.ui.main.phone.coursetab

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.data.repository.UnreadCountViewModel
import app.net.RetrofitManager
import app.net.StudentApi
import ui.stucourse.phone.viewmodel.StuCourseListViewModel
import app.viewmodel.ClockInViewModel
import app.viewmodel.CounselorViewModel
import app.viewmodel.IdStatusChecker
import app.viewmodel.NoOrderViewModel
import app.viewmodel.UserOrderChecker
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.ui.main.phone.home.main.MainViewModel
import com.calmevex.stu.ui.main.stulessonlist.phone.viewmodel.StuLessonListViewModel

class CourseViewModelFactory(
    private val courseViewModel: StuCourseListViewModel,
    private val lessonListViewModel: StuLessonListViewModel
): ViewModelProvider.Factory {

    /**
     * modelClass is ignored. The unchecked cast to T holds only when MainViewModel or one of its
     * supertypes was requested; for any other class the caller hits a ClassCastException when it
     * uses the result.
     */
    override fun<T: ViewModel> create(modelClass: Class<T>): T {
        val mStudentService =
            RetrofitManager.getInstance().getService(StudentApi::class.java)

        val counselorViewModel = CounselorViewModel(mStudentService)
        val unReadCountViewModel = UnreadCountViewModel(mStudentService)

        val application = LawApplication.getInstance()
        val clockInViewModel = ClockInViewModel(mStudentService)
        val idStatusChecker = IdStatusChecker(mStudentService)
        val userOrderChecker = UserOrderChecker(mStudentService)
        val noOrderViewModel = NoOrderViewModel(mStudentService)

        return MainViewModel(
            counselorViewModel,
            unReadCountViewModel,
            courseViewModel,
            lessonListViewModel,
            clockInViewModel,
            idStatusChecker,
            userOrderChecker,
            noOrderViewModel,
            application
        ) as T
    }
}
