/*
 * Requests a singing section's item list through listSectionItems and hands any non-null body to
 * observers as AResult.Success. A null body, a server-reported failure (which only toasts) or a
 * network error leaves the published value untouched.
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

class SingingSectionInfoRequest constructor(private val mService: StudentApi) :
        ResultHolder<HashMap<String, Any>, SingingDetailInfoBean>() {

    fun loadSectionInfo(parameters: HashMap<String, Any>) {
        // The casts require courseSectionId stored as a Long and sectionType as an Int, so an Int
        // id (5 instead of 5L) or a missing key throws here.
        mService.listSectionItems(
                parameters["courseSectionId"] as Long,
                parameters["sectionType"] as Int,
                1
        ).compose(RxSchedulers.observableSchedulers())
                .subscribe(object : ApiObserver<SingingDetailInfoBean>() {
                    override fun onSuccess(bean: SingingDetailInfoBean?) {
                        if (bean != null) {
                            mutableLiveData.value = AResult.Success(bean)
                        }
                    }

                    override fun onFailed(code: Int, message: String?) {
                        ToastUtils.showDefaultToastSafely(LawApplication.instance, message)
                    }

                    override fun onError(code: Int, message: String?) {

                    }
                })
    }

}
