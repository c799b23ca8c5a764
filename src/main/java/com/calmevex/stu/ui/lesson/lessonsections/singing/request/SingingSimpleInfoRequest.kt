/*
 * Fetches a section's simple content by id through getSectionSimpleContent and publishes a
 * non-null body as AResult.Success. A server-reported failure toasts its message, and a network
 * error does nothing, so in those cases observers see no new value.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.request

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import f.k.b.mvvm.ResultHolder
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.SingingSimpleInfoBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.ToastUtils

class SingingSimpleInfoRequest constructor(private val mService: StudentApi) :
        ResultHolder<Long, SingingSimpleInfoBean>() {

    fun loadSimpleInfo(id: Long) {
        mService.getSectionSimpleContent(
                id
        ).compose(RxSchedulers.observableSchedulers())
                .subscribe(object : ApiObserver<SingingSimpleInfoBean>() {
                    override fun onFailed(code: Int, message: String?) {
                        ToastUtils.showDefaultToastSafely(LawApplication.instance, message)
                    }

                    // Network errors are swallowed here, leaving any earlier published value in
                    // place.
                    override fun onError(code: Int, message: String?) {

                    }

                    override fun onSuccess(bean: SingingSimpleInfoBean?) {
                        if (bean != null) {
                            mutableLiveData.value = AResult.Success(bean)
                        }
                    }
                })
    }
}
