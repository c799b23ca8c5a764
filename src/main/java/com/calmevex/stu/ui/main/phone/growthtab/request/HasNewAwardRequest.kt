/*
 * Asks StudentApi whether there are awards not yet shown, using RxSchedulers.observableSchedulers
 * and an ApiObserver. On success only the bean's data payload is set as AResult.Success. Both
 * onError and onFailed set AResult.Error with a BusinessException.
 */
package com.calmevex.stu.ui.main.phone.growthtab.request

import com.calmevex.stu.bean.HasNewAwardBean
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel
import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi

class HasNewAwardRequest(private val apiService: StudentApi) : ResultViewModel<HasNewAwardBean.HasNewAward>() {
    fun loadHasNewAward() {
        apiService.hasNewAward()
            .compose(RxSchedulers.observableSchedulers())
            //不做任何转换处理
            .subscribe(object : ApiObserver<HasNewAwardBean>() {
                override fun onSuccess(bean: HasNewAwardBean?) {
                    // A null bean or null data sets nothing, so observers keep whatever value the
                    // LiveData already held.
                    bean?.data?.let {
                        mutableLiveData.value = AResult.Success(it)
                    }
                }

                override fun onError(code: Int, message: String?) {
                    mutableLiveData.value = AResult.Error(BusinessException(code, message))
                }

                override fun onFailed(code: Int, message: String?) {
                    mutableLiveData.value = AResult.Error(BusinessException(code, message))
                }
            })
    }
}
