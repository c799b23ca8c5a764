/*
 * Builds a StuLessonListViewModel for any requested modelClass and casts it to T. One StudentApi
 * service from RetrofitManager is shared by the lesson-list loader and the lesson detail fetcher.
 * The application comes from LawApplication.getInstance().
 */
package com.calmevex.stu.ui.main.stulessonlist.phone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.ui.main.stulessonlist.phone.viewmodel.StuLessonListViewModel
import app.net.RetrofitManager
import app.net.StudentApi
import app.lesson.detail.LessonDetailFetcher
import app.lessonlist.usecase.LoadStuLessonListCase

class StuLessonViewModelFactory :
    ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        val apiService = RetrofitManager.getInstance().getService(StudentApi::class.java)

        val loadStuLessonListCase =
            LoadStuLessonListCase(apiService)
        val loadLessonSectionListCase =
            LessonDetailFetcher(apiService)

        return StuLessonListViewModel(
            loadStuLessonListCase,
            loadLessonSectionListCase,
            LawApplication.getInstance()
        ) as T
    }
}
