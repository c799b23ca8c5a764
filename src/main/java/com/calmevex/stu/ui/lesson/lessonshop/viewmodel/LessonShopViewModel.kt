/*
 * Exposes the use case's successful course results as read-only LiveData and forwards load
 * requests to the use case.
 */
package com.calmevex.stu.ui.lesson.lessonshop.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.calmevex.stu.bean.ListCourseInfoBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.lesson.lessonshop.usecase.LessonShopUseCase

class LessonShopViewModel(private val lessonShopUseCase: LessonShopUseCase) : ViewModel() {

    private val courseLiveData = MediatorLiveData<ListCourseInfoBean>()

    val courseInfo: LiveData<ListCourseInfoBean>
        get() = courseLiveData

    init {
        // Only Success results are copied. Loading and Error are dropped, so observers of
        // courseInfo keep the last good list and never see failures.
        courseLiveData.addSource(lessonShopUseCase.liveData) { result ->
            if (result is AResult.Success) {
                courseLiveData.value = result.data
            }
        }
    }

    fun loadCourses(params: HashMap<String, Any>) {
        lessonShopUseCase.loadData(params)
    }

}
