/*
 * Sends the sing-section save call and turns its outcome into an AResult on the inherited
 * mutableLiveData. Every published outcome is wrapped as Success, so observers tell a failed save
 * from a saved one by the bean's success flag, not by the result type.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.request

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import f.k.b.mvvm.ResultHolder
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.BaseBean
import com.calmevex.stu.bean.SaveSingSectionBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.ToastUtils

class SaveSingSectionRequest constructor(private val mService: StudentApi) :
        ResultHolder<SaveSingSectionBean, BaseBean>() {

    /**
     * A body with success true is published. A failed response (with a toast) and a network error
     * (toasted by ApiObserver) are published as a bean with success false.
     */
    fun saveSection(parameters: SaveSingSectionBean) {
        mService.saveSingSection(parameters).compose(RxSchedulers.observableSchedulers())
                .subscribe(object : ApiObserver<BaseBean>() {
                    override fun onFailed(code: Int, message: String?) {
                        ToastUtils.showDefaultToastSafely(LawApplication.instance, message)
                        mutableLiveData.value = AResult.Success(BaseBean())
                    }

                    override fun onError(code: Int, message: String?) {
                        mutableLiveData.value = AResult.Success(BaseBean())
                    }

                    // A body that is null or has success false falls through and publishes
                    // nothing, unlike the failure and error paths, which always publish a bean.
                    override fun onSuccess(bean: BaseBean?) {
                        if (bean != null && bean.success) {
                            mutableLiveData.value = AResult.Success(bean)
                        }
                    }

                })
    }
}
