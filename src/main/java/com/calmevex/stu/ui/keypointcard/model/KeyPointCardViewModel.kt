/*
 * Relays two use cases' results to the UI for loading knowledge points and finishing a card. The
 * init block subscribes a MediatorLiveData to each use case's liveData. Every AResult first goes
 * through the inherited handleResult, and only AResult.Success data is posted onward. So
 * knowledgeNodes and finishResult keep their last successful value through Loading and Error. The
 * public methods only forward an id, and their results come back asynchronously through these
 * mediators.
 */
package com.calmevex.stu.ui.keypointcard.model

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.data.repository.CourseDetailViewModel
import f.k.b.viewmodel.BaseViewModel
import com.calmevex.stu.bean.KeyPointCardItemFinishBean
import com.calmevex.stu.data.models.KeyPoint
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.keypoint.presenter.LoadKnowledgeNodeUseCase
import com.calmevex.stu.ui.keypointcard.presenter.FinishKeyPointCardUseCase

/**
 * 知识卡片任务ViewModel
 */
class KeyPointCardViewModel(
    app: Application,
    private val loadKnowledgeNodeUseCase: LoadKnowledgeNodeUseCase,
    private val finishKeyPointCardUseCase: FinishKeyPointCardUseCase,
    private val updateClassStatusUseCase: CourseDetailViewModel
) : BaseViewModel(app) {
    /**
     * Sources are observed only while this mediator has an active observer; when it becomes active
     * again, only the source's latest value is delivered.
     */
    private val knowledgeNodesLiveData = MediatorLiveData<List<KeyPoint>>()
    val knowledgeNodes: LiveData<List<KeyPoint>> = knowledgeNodesLiveData

    private val finishResultLiveData = MediatorLiveData<KeyPointCardItemFinishBean>()
    val finishResult: LiveData<KeyPointCardItemFinishBean> = finishResultLiveData

    init {
        knowledgeNodesLiveData.addSource(
            loadKnowledgeNodeUseCase.liveData,
            object : Observer<AResult<List<KeyPoint>>> {
                override fun onChanged(t: AResult<List<KeyPoint>>) {
                    handleResult(t)
                    if (t is AResult.Success) {
                        // postValue hands the list to the main thread, and if several successes
                        // arrive before it runs, only the last one reaches observers.
                        knowledgeNodesLiveData.postValue(t.data)
                    }
                }
            })
        finishResultLiveData.addSource(
            finishKeyPointCardUseCase.liveData,
            object : Observer<AResult<KeyPointCardItemFinishBean>> {
                override fun onChanged(t: AResult<KeyPointCardItemFinishBean>) {
                    handleResult(t)
                    if (t is AResult.Success) {
                        finishResultLiveData.postValue(t.data)
                    }
                }
            })
    }

    fun updateClassStatus(id: Long) {
        updateClassStatusUseCase.completeWords(id)
    }

    fun finishKeyPointCard(courseDetailWordsId: Long) {
        finishKeyPointCardUseCase.finish(courseDetailWordsId)
    }

    fun loadKnowledgeNode(courseDetailWordsId: Long) {
        loadKnowledgeNodeUseCase.loadKeyPoints(courseDetailWordsId)
    }

}
