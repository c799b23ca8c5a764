/*
 * Fetches the simple content of one section by its id from StudentApi and publishes a non-null
 * response as AResult.Success on the holder's LiveData. A reported failure toasts its message, and
 * neither failures nor errors publish a value.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.request

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.SingingSimpleInfoBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.ToastUtils
import f.k.b.mvvm.ResultHolder

/**
 * 唱歌
 */
class FetchSingingSimpleInfo(private val service: StudentApi) :
    ResultHolder<Long, SingingSimpleInfoBean>() {
    override fun execute(id: Long) {
        service.getSectionSimpleContent(id)
            .compose(RxSchedulers.observableSchedulers()).subscribe(object :
                ApiObserver<SingingSimpleInfoBean>() {
                override fun onSuccess(bean: SingingSimpleInfoBean?) {
                    // A null body publishes nothing, so observers cannot tell it apart from a
                    // request that is still running.
                    bean?.let {
                        mutableLiveData.value = AResult.Success(it)
                    }
                }

                override fun onFailed(code: Int, message: String?) {
                    ToastUtils.showDefaultToastSafely(LawApplication.instance,message)
                }

                override fun onError(code: Int, message: String?) {

                }

            })
    }
}
