/*
 * Requests a course section's items from StudentApi, using the courseSectionId and sectionType
 * entries of the parameter map, and publishes a non-null response as AResult.Success on the
 * holder's LiveData. A failure the server reports only shows its message in a toast, and errors
 * publish nothing, so observers only ever receive successes.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.request

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.SingingDetailInfoBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.ToastUtils
import f.k.b.mvvm.ResultHolder

/**
 * 唱歌版
 */
class FetchSingingDetail(private val service: StudentApi) :
    ResultHolder<HashMap<String, Any>, SingingDetailInfoBean>() {
    /**
     * Both map entries must be present and boxed as Long and Int. A missing key or a value of
     * another type makes the cast throw before any request is sent.
     */
    override fun execute(parameters: HashMap<String, Any>) {
        service.listSectionItems(
            parameters["courseSectionId"] as Long,
            parameters["sectionType"] as Int, 1
        )
            .compose(RxSchedulers.observableSchedulers()).subscribe(object :
                ApiObserver<SingingDetailInfoBean>() {
                override fun onSuccess(bean: SingingDetailInfoBean?) {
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
