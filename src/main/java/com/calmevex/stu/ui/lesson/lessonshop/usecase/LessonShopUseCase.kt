/*
 * Loads a student's course list from StudentApi and publishes each stage through the inherited
 * liveData: Loading first, then either Error or Success. Callers pass stuId and channelId in the
 * parameter map. On success the bean's list is narrowed to enabled courses before it is published.
 */
package com.calmevex.stu.ui.lesson.lessonshop.usecase

import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.ListCourseInfoBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.result.SingleInterceptor

class LessonShopUseCase(private val apiService: StudentApi) :
    ResultHolder<HashMap<String, Any>, ListCourseInfoBean>() {

    fun loadData(parameters: HashMap<String, Any>) {
        liveData.value = AResult.Loading
        // Both keys must be present with Long and Int values; a missing key or a value of another
        // type makes the cast throw before any request is sent.
        val stuId = parameters["stuId"] as Long
        val channelId = parameters["channelId"] as Int
        apiService.listCoursesByStu(stuId, channelId)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(SingleInterceptor { bean, throwable ->
                if (bean == null) {
                    liveData.value = AResult.Error(BusinessException(throwable))
                } else {
                    if (bean.data == null) {
                        liveData.value = AResult.Error(
                            BusinessException("获取到的数据为空")
                        )
                    } else {
                        // Keeps only entries whose disable is 0, so courses with disable 0, 1, 0
                        // leave two, and the list is replaced on the same bean.
                        bean.data = ArrayList(bean.data.asSequence().filter {
                            it.disable == 0
                        }.toList())
                        liveData.value = AResult.Success(bean)
                    }
                }
            })
    }
}
