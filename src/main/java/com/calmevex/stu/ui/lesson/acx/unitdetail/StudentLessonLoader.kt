/*
 * Fetches one student's lessons for a course and posts Loading, then Success or Error, through
 * mutableLiveData.
 */
package com.calmevex.stu.ui.lesson.acx.unitdetail

import app.config.AppSettings
import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.StudentLessonBean
import com.calmevex.stu.result.AResult
import f.k.b.mvvm.ResultHolder

/**
 * Loads the lessons for a course. The student id is read from AppSettings each time a request is
 * made.
 */
class StudentLessonLoader(private val apiService: StudentApi) :
    ResultHolder<Long, StudentLessonBean>() {

    /**
     * A null bean posts nothing, so observers keep the Loading state.
     */
    override fun load(courseId: Long) {
        mutableLiveData.postValue(AResult.Loading)
        apiService.getStuLessonByCourse(
            mapOf(
                "stuId" to AppSettings.getInstance().stuId,
                "courseId" to courseId
            )
        ).compose(RxSchedulers.observableSchedulers())
            .subscribeWith(object : ApiObserver<StudentLessonBean>() {
                override fun onSuccess(bean: StudentLessonBean?) {
                    bean?.run {
                        mutableLiveData.postValue(AResult.Success(bean))
                    }
                }

                // Both failure paths post the same error, ignore code and message, and show no
                // toast.
                override fun onError(code: Int, message: String) {
                    mutableLiveData.postValue(AResult.Error(IllegalArgumentException("获取单元信息数据错误")))
                }

                override fun onFailed(code: Int, message: String) {
                    mutableLiveData.postValue(AResult.Error(IllegalArgumentException("获取单元信息数据错误")))
                }
            })
    }
}
