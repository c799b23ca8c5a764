package com.calmevex.stu.ui.lesson.lessonsections.singing.request

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import f.k.b.mvvm.ResultHolder
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.FinishSingSectionResultBean
import com.calmevex.stu.data.requestparam.FinishSectionParam
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.ToastUtils

/**
 * Wraps the end-sing-section call. Observers only ever receive Success; a failure the server
 * reports shows a toast and publishes nothing, and a network error (toasted by ApiObserver) is
 * published as a bean with success false.
 */
class FinishSingSectionRequest constructor(private val mService: StudentApi) :
        ResultHolder<FinishSectionParam, FinishSingSectionResultBean>() {

    fun finishSection(parameters: FinishSectionParam) {
        // Callbacks set LiveData.value, which must happen on the main thread, so the scheduler
        // transform must deliver results there.
        mService.endSingSection(parameters).compose(RxSchedulers.observableSchedulers())
                .subscribe(object : ApiObserver<FinishSingSectionResultBean>() {
                    override fun onSuccess(bean: FinishSingSectionResultBean?) {
                        // A response with success false publishes nothing and shows no toast, so
                        // observers keep their previous value.
                        if (bean != null && bean.success) {
                            mutableLiveData.value = AResult.Success(bean)
                        }
                    }

                    override fun onFailed(code: Int, message: String?) {
                        ToastUtils.showDefaultToastSafely(LawApplication.instance, message)
                    }

                    override fun onError(code: Int, message: String?) {
                        mutableLiveData.value = AResult.Success(FinishSingSectionResultBean())
                    }
                })
    }

}
