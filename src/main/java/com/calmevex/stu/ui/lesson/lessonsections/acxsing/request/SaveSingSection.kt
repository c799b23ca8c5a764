package com.calmevex.stu.ui.lesson.lessonsections.acxsing.request

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.BaseBean
import com.calmevex.stu.bean.SaveSingSectionBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.ToastUtils
import f.k.b.mvvm.ResultHolder

/**
 * Callers learn of a save only through the LiveData. A failure the server reports shows a toast
 * and is published as a bean with success false.
 */
class SaveSingSection(private val service: StudentApi) :
    ResultHolder<SaveSingSectionBean, BaseBean>() {
    override fun execute(parameters: SaveSingSectionBean) {
        service.saveSingSection(parameters)
            .compose(RxSchedulers.observableSchedulers()).subscribe(object :
                ApiObserver<BaseBean>() {
                override fun onFailed(code: Int, message: String?) {
                    ToastUtils.showDefaultToastSafely(LawApplication.instance,message)
                    mutableLiveData.value = AResult.Success(BaseBean())
                }

                override fun onSuccess(bean: BaseBean?) {

                    // Publishes only when the bean exists and its success flag is true; success
                    // false produces neither a result nor a toast.
                    bean?.takeIf { it.success }?.let {
                        mutableLiveData.value = AResult.Success(it)
                    }

                }

                override fun onError(code: Int, message: String?) {
                    // A network error (toasted by ApiObserver) is published as a failed bean too.
                    mutableLiveData.value = AResult.Success(BaseBean())
                }

            })
    }
}
