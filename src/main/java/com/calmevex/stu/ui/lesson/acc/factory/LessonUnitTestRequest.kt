/*
 * Loads the unit test for a course and pairs it with the lesson item the caller is on.
 * requestUnitTest posts Loading, then runs getLessonUnitTest on observableSchedulers through an
 * ApiObserver. It posts Success only when the response carries a section with an
 * interactiveTemplate, and an Error in every other case. Observers therefore receive Loading
 * followed by exactly one Success or Error for each call.
 */
package com.calmevex.stu.ui.lesson.acc.factory

import f.k.b.mvvm.ResultHolder
import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCLessonUnitTestBean
import com.calmevex.stu.bean.AccLessonItemBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.ToastUtils

class LessonUnitTestRequest(private val service: StudentApi) :
    ResultHolder<HashMap<String, Any>, LessonUnitTestRequest.AccUnitTestInfoResult>() {

    /**
     * Bundles the unit test response with the item it was requested for, so the observer gets both
     * in one result.
     */
    data class AccUnitTestInfoResult(
        val accUnitTestInfoBean: ACCLessonUnitTestBean,
        val accLessonItemBean: AccLessonItemBean?
    )

    /**
     * This entry point takes typed arguments and does not go through execute with the HashMap
     * parameter type.
     */
    fun requestUnitTest(courseId: Long, accLessonItemBean: AccLessonItemBean) {
        /**
         * Loading is posted before the network call, so the UI can show progress right away.
         */
        mutableLiveData.postValue(AResult.Loading)

        /**
         * The API takes the course id as a string, so the Long is converted here.
         */
        service.getLessonUnitTest(courseId.toString())
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<ACCLessonUnitTestBean?>() {
                override fun onSuccess(bean: ACCLessonUnitTestBean?) {
                    // If the bean, its data, its section or the interactiveTemplate is null, the
                    // response counts as unusable and an Error is posted instead of Success.
                    if (bean?.data?.section?.interactiveTemplate == null) {
                        mutableLiveData.postValue(AResult.Error(Exception("Unit test is unavailable")))
                        return
                    }
                    bean?.apply {
                        data?.section?.let {
                            if (it.interactiveTemplate != null) {
                                // The item passed to requestUnitTest is carried through unchanged
                                // next to the response.
                                mutableLiveData.postValue(
                                    AResult.Success(
                                        AccUnitTestInfoResult(this, accLessonItemBean)
                                    )
                                )
                            }
                        }
                    }
                }

                // An error only posts an Error, with no toast.
                override fun onError(code: Int, message: String?) {
                    mutableLiveData.postValue(AResult.Error(Exception(message)))
                }

                // A failure posts an Error and also shows the message as a toast, using the
                // application instance as the context.
                override fun onFailed(code: Int, message: String?) {
                    mutableLiveData.postValue(AResult.Error(Exception(message)))
                    ToastUtils.showDefaultToastSafely(
                        LawApplication.instance,
                        message
                    )
                }
            })
    }
}
