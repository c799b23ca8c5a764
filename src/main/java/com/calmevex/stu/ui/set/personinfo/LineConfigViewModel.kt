/*
 * Gives the UI the latest line configuration by forwarding successful results from
 * LoadAllLineConfigUseCase into its own LiveData; reload starts a new fetch.
 */
package com.calmevex.stu.ui.set.personinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.calmevex.stu.bean.NewLineConfigBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.set.usecase.LoadAllLineConfigUseCase

class LineConfigViewModel(private val loadAllLineConfigUseCase: LoadAllLineConfigUseCase) : ViewModel() {

    private val liveData = MediatorLiveData<NewLineConfigBean>()

    init {
        // Non-success results are dropped, so lineConfig keeps holding the last value it
        // delivered.
        liveData.addSource(loadAllLineConfigUseCase.liveData) { result ->
            if (result is AResult.Success) {
                liveData.value = result.data
            }
        }
    }

    fun reload() {
        loadAllLineConfigUseCase.load(Any())
    }

    val lineConfig: LiveData<NewLineConfigBean>
        get() = liveData
}
