/*
 * Turns the results of the SMS-code and login use cases into separate LiveData fields for the
 * login screen. Each use case's liveData is a source of a mediator. Success values go to the
 * result field and Error exceptions to the matching error field, while Loading and null are
 * ignored. sendMSCode and login only start the calls, so outcomes arrive through these fields.
 */
package com.calmevex.stu.ui.login.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import f.k.b.exception.BusinessException
import com.calmevex.stu.bean.LoginBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.login.request.LoginWithSMSParameters
import com.calmevex.stu.ui.login.request.SendMSCodeParameters
import com.calmevex.stu.ui.login.request.SendMSCodeUseCase
import com.calmevex.stu.ui.login.request.SmsLoginViewModel

class LoginViewModel(
    private val sendMSCodeUseCase: SendMSCodeUseCase,
    private val loginUC: SmsLoginViewModel
) : ViewModel() {

    val sendCodeError = MediatorLiveData<BusinessException?>()
    val sendCodeResult = MediatorLiveData<Boolean>()
    val loginResult = MediatorLiveData<LoginBean?>()
    val loginError = MediatorLiveData<BusinessException?>()

    init {
        // The source is attached to sendCodeResult, so sendCodeError receives values only while
        // sendCodeResult has an active observer.
        sendCodeResult.addSource(sendMSCodeUseCase.liveData, object : Observer<AResult<Boolean?>?> {
            override fun onChanged(result: AResult<Boolean?>?) {
                if (result is AResult.Success) {
                    sendCodeResult.postValue(true)
                } else if (result is AResult.Error) {
                    // The cast holds for SendMSCodeUseCase, which wraps the failures it posts in
                    // BusinessException.
                    sendCodeError.postValue(result.exception as BusinessException?)
                }
            }
        })

        // Likewise, loginError receives values only while loginResult is observed.
        loginResult.addSource(loginUC.liveData, object : Observer<AResult<LoginBean?>?> {
            override fun onChanged(result: AResult<LoginBean?>?) {
                if (result is AResult.Success) {
                    loginResult.postValue(result.data)
                } else if (result is AResult.Error) {
                    loginError.postValue(result.exception as BusinessException?)
                }
            }
        })
    }

    fun sendMSCode(param: SendMSCodeParameters) {
        sendMSCodeUseCase.execute(param)
    }

    fun login(param: LoginWithSMSParameters) {
        loginUC.execute(param)
    }

}
