/*
 * Loads the hot course data for a student and channel and posts it on the inherited live data.
 * Unlike the list cases, it subscribes an ApiObserver to an observable, and no empty-value result
 * is posted here.
 */
package com.calmevex.stu.ui.main.phone.hometab.repository

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.ListCourseInfoBean
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel

/**
 * 加载热门课程
 */
class LoadHotCourseCase(apiService: StudentApi) : ResultViewModel<ListCourseInfoBean>() {

    private val apiService: StudentApi = apiService

    /**
     * stuId and channelId are sent under those keys in a single parameter map.
     */
    fun loadHotCourse(stuId: Long, channelId: Int) {
        val params = HashMap<String, Any>()
        params["stuId"] = stuId
        params["channelId"] = channelId
        apiService.listCoursesV4(params).compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<ListCourseInfoBean>() {

                override fun onSuccess(data: ListCourseInfoBean) {
                    mutableLiveData.postValue(AResult.Success(data))
                }

                // onError and onFailed both map to the same Error result, so observers cannot tell
                // them apart.
                override fun onError(code: Int, msg: String) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, msg)))
                }

                override fun onFailed(code: Int, msg: String) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, msg)))
                }

            })
    }
}
