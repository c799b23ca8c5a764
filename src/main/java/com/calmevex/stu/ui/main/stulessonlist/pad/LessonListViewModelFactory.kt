/*
 * Builds the RecommendCourseViewModel for the pad lesson list, wiring it to a StudentApi service,
 * a repository, a LessonListViewModel, a LessonDetailFetcher and the application instance.
 */
package com.calmevex.stu.ui.main.stulessonlist.pad

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.net.RetrofitManager
import app.net.StudentApi
import app.data.repository.CourseRepository
import app.lesson.detail.LessonDetailFetcher
import app.lesson.detail.LessonListViewModel
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.ui.main.stulessonlist.pad.recommend.RecommendCourseViewModel

// 自定义 Factory，强转返回类型为 VM
class LessonListViewModelFactory : ViewModelProvider.Factory {
    /**
     * modelClass is not consulted: every call builds new dependencies around a StudentApi service
     * and returns a RecommendCourseViewModel.
     */
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
        val apiService = RetrofitManager.getInstance()
            .getService(StudentApi::class.java)
        val repository = CourseRepository(apiService)
        val lessonListViewModel = LessonListViewModel(apiService)
        val lessonDetailFetcher = LessonDetailFetcher(apiService)
        val artPresenter = LawApplication.getInstance()
        return RecommendCourseViewModel(repository, lessonListViewModel, lessonDetailFetcher, artPresenter) as VM
    }
}
