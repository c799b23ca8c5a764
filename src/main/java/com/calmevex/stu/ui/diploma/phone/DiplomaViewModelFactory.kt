/*
 * Builds a CertificateViewModel backed by a CompleteCertificateRequest over the Retrofit
 * StudentApi service. create ignores modelClass, so this factory should only be asked for
 * CertificateViewModel.
 */
package com.calmevex.stu.ui.diploma.phone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.net.RetrofitManager
import app.net.StudentApi
import com.calmevex.stu.ui.diploma.factory.CertificateViewModel
import com.calmevex.stu.ui.lesson.acc.factory.CompleteCertificateRequest

class DiplomaViewModelFactory  : ViewModelProvider.Factory{
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        val studentApi=RetrofitManager.getInstance().getService(StudentApi::class.java)

        val completeCertificateRequest = CompleteCertificateRequest(studentApi)

        return CertificateViewModel(
            completeCertificateRequest) as T
    }
}
