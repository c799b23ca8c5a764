/*
 * Exposes the line configuration loaded by LoadAllLineConfigUseCase as read-only LiveData. The
 * init block subscribes a MediatorLiveData to the use case's result stream and copies over only
 * successful results, so observers never see loading or error states.
 */
package com.calmevex.stu.ui.set.personinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.calmevex.stu.bean.NewLineConfigBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.set.usecase.LoadAllLineConfigUseCase

class LineConfigStateViewModel(private val loadAllLineConfigUseCase: LoadAllLineConfigUseCase) : ViewModel() {

    private val liveData = MediatorLiveData<NewLineConfigBean>()

    init {
        liveData.addSource(loadAllLineConfigUseCase.liveData) { result: AResult<NewLineConfigBean> ->
            if (result is AResult.Success) {
                liveData.value = result.data
            }
        }
    }

    fun reload() {
        // Passes a throwaway Any because this use case's load ignores its parameter.
        loadAllLineConfigUseCase.load(Any())
    }

    val lineConfig: LiveData<NewLineConfigBean>
        get() = liveData
}
