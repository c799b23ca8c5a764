/*
 * Keeps check-screen flags as plain mutable fields and exposes an integer result as read-only
 * LiveData, which can be posted from any thread.
 */
package com.calmevex.stu.ui.phonecheck.factory

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

/**
 * 检测页面ViewModel
 */
class PhoneCheckViewModel : ViewModel() {
    var isReady = false
    var isChecking = false
    var isPhoneVerified = false
    private val resultData = MutableLiveData<Int>()
    fun getResultLiveData(): LiveData<Int> = resultData
    /**
     * postValue hands the value to the main thread later, so several quick posts may reach
     * observers as only the last one.
     */
    fun postResult(result: Int) { resultData.postValue(result) }
}
