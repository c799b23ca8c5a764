package com.calmevex.stu.ui.lesson.lessonsections.acxsing.request

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.FinishSingSectionResultBean
import com.calmevex.stu.data.requestparam.FinishSectionParam
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.ToastUtils
import f.k.b.mvvm.ResultHolder

class FinishSingSection(private val service: StudentApi) :
    ResultHolder<FinishSectionParam, FinishSingSectionResultBean>() {
    override fun execute(parameters: FinishSectionParam) {
        service.endSingSection(parameters)
            .compose(RxSchedulers.observableSchedulers()).subscribe(object :
                ApiObserver<FinishSingSectionResultBean>() {
                override fun onSuccess(bean: FinishSingSectionResultBean?) {
                    // Only a non-null bean whose success flag is set is published; a response with
                    // success false leaves the LiveData unchanged and shows nothing.
                    bean?.takeIf { it.success }?.also {
                        mutableLiveData.value = AResult.Success(it)
                    }
                }

                override fun onFailed(code: Int, message: String?) {
                    // A failure the server reports shows its message in a toast and is published,
                    // as a network error is, as a bean with success false.
                    ToastUtils.showDefaultToastSafely(LawApplication.instance,message)
                    mutableLiveData.value = AResult.Success(FinishSingSectionResultBean())
                }

                override fun onError(code: Int, message: String?) {
                    // A network error (toasted by ApiObserver) is published as a bean with success
                    // false.
                    mutableLiveData.value = AResult.Success(FinishSingSectionResultBean())
                }

            })
    }
}
