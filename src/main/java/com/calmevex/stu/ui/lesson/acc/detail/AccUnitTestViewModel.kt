/*
 * Keeps the latest unit-test bean for the UI: loadUnitTest forwards the parameter map to the
 * loader, and only successful AResult values from its liveData reach unitTestInfo.
 */
package com.calmevex.stu.ui.lesson.acc.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import app.data.repository.UnitTestViewModel
import com.calmevex.stu.bean.ACCLessonUnitTestBean
import com.calmevex.stu.result.AResult

class AccUnitTestViewModel(private val loadUnitTestUseCase: UnitTestViewModel) : ViewModel() {

    private val _unitTestInfo = MediatorLiveData<ACCLessonUnitTestBean>()

    val unitTestInfo: LiveData<ACCLessonUnitTestBean> get() = _unitTestInfo

    init {
        _unitTestInfo.addSource(loadUnitTestUseCase.liveData) {
            if (it is AResult.Success) {
                // Assigned directly, since MediatorLiveData source callbacks run on the main
                // thread.
                _unitTestInfo.value = it.data
            }
        }
    }

    fun loadUnitTest(parameters: HashMap<String, Any>) {
        loadUnitTestUseCase.loadUnitTest(parameters)
    }
}
