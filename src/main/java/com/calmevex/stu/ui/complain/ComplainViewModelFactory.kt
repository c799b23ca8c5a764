/*
 * Builds ComplainViewModel by hand. It takes the StudentApi service from the shared
 * RetrofitManager and gives that one service to both the options loader and the submitter.
 */
package com.calmevex.stu.ui.complain

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.net.RetrofitManager
import app.net.StudentApi
import com.calmevex.stu.ui.complain.complaint.ComplainOptionsViewModel
import com.calmevex.stu.ui.complain.complaint.ComplainSubmitter
import com.calmevex.stu.ui.complain.viewmodel.ComplainViewModel

class ComplainViewModelFactory: ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        val apiService = RetrofitManager.getInstance().getService(StudentApi::class.java)
        val optionsViewModel = ComplainOptionsViewModel(apiService)
        val complainSubmitter = ComplainSubmitter(apiService)
        // The result is cast to T whatever modelClass was requested.
        return ComplainViewModel(optionsViewModel, complainSubmitter) as T
    }
}
