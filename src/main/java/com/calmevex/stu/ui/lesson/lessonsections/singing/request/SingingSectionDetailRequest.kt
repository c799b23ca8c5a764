/*
 * Loads a singing section's items through listSectionItems and publishes a non-null body as
 * AResult.Success on the inherited mutableLiveData. A server-reported failure only toasts its
 * message and a network error does nothing, so in both cases observers receive no new value.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.request

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import f.k.b.mvvm.ResultHolder
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.SingingDetailInfoBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.ToastUtils

class SingingSectionDetailRequest constructor(private val mService: StudentApi) :
        ResultHolder<HashMap<String, Any>, SingingDetailInfoBean>() {

    fun loadSectionDetail(parameters: HashMap<String, Any>) {
        // The map must hold courseSectionId as a Long and sectionType as an Int; a missing key or
        // another boxed type makes the cast throw before any request is made.
        mService.listSectionItems(
                parameters["courseSectionId"] as Long,
                parameters["sectionType"] as Int,
                1
        ).compose(RxSchedulers.observableSchedulers())
                .subscribe(object : ApiObserver<SingingDetailInfoBean>() {
                    override fun onFailed(code: Int, message: String?) {
                        ToastUtils.showDefaultToastSafely(LawApplication.instance, message)
                    }

                    override fun onError(code: Int, message: String?) {

                    }

                    override fun onSuccess(bean: SingingDetailInfoBean?) {
                        if (bean != null) {
                            mutableLiveData.value = AResult.Success(bean)
                        }
                    }
                })
    }
}
