/*
 * Turns a use case's loading results into a LiveData of key points for the UI. On construction it
 * registers the use case's LiveData as a source of a MediatorLiveData. Every result goes to
 * handleResult from BaseViewModel. Only Success results replace the list, so Loading and Error
 * leave the last list in place.
 */
package com.calmevex.stu.ui.keypoint.service

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.calmevex.stu.data.models.KeyPoint
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.keypoint.presenter.LoadKnowledgeNodeUseCase
import f.k.b.viewmodel.BaseViewModel

class KeyPointViewModel(app: Application, loadKnowledgeNodeUseCase: LoadKnowledgeNodeUseCase) :
    BaseViewModel(app) {
    private val keyPointsUseCase: LoadKnowledgeNodeUseCase = loadKnowledgeNodeUseCase
    private val keyPoints: MediatorLiveData<List<KeyPoint>?> = MediatorLiveData()
    private fun start() {
        keyPoints.addSource(
            keyPointsUseCase.liveData
        ) { result: AResult<List<KeyPoint>?> ->
            handleResult(result)
            if (result is AResult.Success) {
                keyPoints.value = (result as AResult.Success<List<KeyPoint>?>).data
            }
        }
    }

    fun getKeyPoints(): LiveData<List<KeyPoint>?> {
        return keyPoints
    }

    /**
     * Nothing is returned here; the outcome arrives later through the source registered in start
     * and appears in getKeyPoints.
     */
    fun loadKeyPoints(id: Long) {
        keyPointsUseCase.loadKeyPoints(id)
    }

    init {
        start()
    }
}
