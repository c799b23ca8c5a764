package com.calmevex.stu.ui.complain.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.calmevex.stu.bean.WebSocketResultBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.complain.complaint.ComplainOptionData
import com.calmevex.stu.ui.complain.complaint.ComplainOptionsViewModel
import com.calmevex.stu.ui.complain.complaint.ComplainParameter
import com.calmevex.stu.ui.complain.complaint.ComplainSubmitter
import com.calmevex.stu.ui.complain.complaint.FileUploadViewModelFactory
import com.calmevex.stu.ui.complain.complaint.UploadFileParameters
import com.calmevex.stu.ui.complain.complaint.UploadState

/**
 * The complaint form: the options built from the classmates, their selection, the photo uploads
 * and the submission. optionsLiveData carries each list of options; submitLiveData carries true
 * when the server took the complaint and false when it refused it.
 */
class ComplainViewModel(
    private val optionsViewModel: ComplainOptionsViewModel,
    private val complainSubmitter: ComplainSubmitter
) : ViewModel() {

    val optionsLiveData: LiveData<List<ComplainOptionData>> = MediatorLiveData<List<ComplainOptionData>>().apply {
        addSource(optionsViewModel.liveData) { result ->
            if (result is AResult.Success) {
                value = result.data
            }
        }
    }

    val submitLiveData: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(complainSubmitter.liveData) { result -> value = result is AResult.Success }
    }

    fun load(students: List<WebSocketResultBean.Student>) {
        optionsViewModel.execute(students)
    }

    fun updateSelection(kind: Int, position: Int) {
        optionsViewModel.updateSelection(kind, position)
    }

    /** Uploads one photo; callback gets the slot and the photo's url, or null when it failed. */
    fun uploadPhoto(filePath: String, index: Int, callback: (Int, String?) -> Unit) {
        val uploader = FileUploadViewModelFactory.create()
        uploader.liveData.observeForever(object : Observer<AResult<UploadState>> {
            override fun onChanged(result: AResult<UploadState>) {
                val state = (result as? AResult.Success)?.data
                if (state is UploadState.Uploading) {
                    return
                }
                uploader.liveData.removeObserver(this)
                callback(index, (state as? UploadState.UploadSuccess)?.url)
            }
        })
        uploader.execute(UploadFileParameters(filePath))
    }

    fun submit(classSchId: Long, beComplainUserId: Long, complainType: Int, content: String, photoUrls: List<String>) {
        complainSubmitter.execute(ComplainParameter(classSchId, beComplainUserId, complainType, content, photoUrls.toList()))
    }
}
