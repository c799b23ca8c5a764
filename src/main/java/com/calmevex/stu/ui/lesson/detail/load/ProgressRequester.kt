/*
 * Posts three student requests to StudentApi (prepare detail, section process, replay start) and
 * reports each outcome through a callback of isSuccess plus an optional BusinessException. Each
 * method builds its body, applies RxSchedulers.observableSchedulers and subscribes an ApiObserver.
 * Its onFailed and onError both become false plus a BusinessException carrying the code and
 * message, while success passes true and null. No state is kept between calls.
 */
package com.calmevex.stu.ui.lesson.detail.load

import app.config.AppSettings
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ViewModelBase
import app.net.ApiObserver
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.BaseBean
import com.calmevex.stu.data.requestparam.SaveSectionProcessParam
import org.json.JSONObject

/**
 * 学习进度与进入课堂相关请求层。
 */
class ProgressRequester(
    private val service: StudentApi
) : ViewModelBase() {

    /**
     * stuId is passed in here, unlike reportClassStart, which reads it from AppSettings. The
     * callback fires with true only for a non-null bean; a null bean gets no callback at all.
     */
    fun submitCourseProgress(
        stuId: Long,
        classSchId: Long?,
        courseDetailId: Long,
        callback: (isSuccess: Boolean, exception: BusinessException?) -> Unit
    ) {
        val jsonObj = JSONObject()
        jsonObj.put("stuId", stuId)
        // A null classSchId leaves the key out of the JSON rather than sending null, so the body
        // then holds only stuId, device and courseDetailId.
        if (classSchId != null) {
            jsonObj.put("classSchId", classSchId)
        }
        jsonObj.put("device", "Android")
        jsonObj.put("courseDetailId", courseDetailId)

        service.startPrepareDetail(RetrofitManager.toJsonBody(jsonObj))
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<BaseBean>() {
                override fun onSuccess(bean: BaseBean?) {
                    if (bean != null) {
                        callback(true, null)
                    }
                }

                // onFailed and onError map the same way, so callers see only the code and message,
                // not which path failed.
                override fun onFailed(errorCode: Int, errorMessage: String?) {
                    callback(false, BusinessException(errorCode, errorMessage))
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    callback(false, BusinessException(errCode, errMsg))
                }
            })
    }

    fun saveSectionProcess(
        sectionId: Int,
        courseDetailId: Long,
        callback: (isSuccess: Boolean, exception: BusinessException?) -> Unit
    ) {
        val param = SaveSectionProcessParam(
            sectionId,
            courseDetailId
        )
        // This request goes through a service fetched from RetrofitManager, not the constructor's
        // service, so anything injected there does not see it.
        RetrofitManager.getInstance().getService(StudentApi::class.java).saveSectionProcess(param)
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<BaseBean>() {
                // Success is reported even for a null bean.
                override fun onSuccess(bean: BaseBean?) {
                    callback(true, null)
                }

                override fun onFailed(errorCode: Int, errorMessage: String?) {
                    callback(false, BusinessException(errorCode, errorMessage))
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    callback(false, BusinessException(errCode, errMsg))
                }
            })
    }

    /**
     * stuId is read from AppSettings and device is always "Android". Success ignores the bean's
     * content.
     */
    fun reportClassStart(
        classSchId: Long,
        callback: (isSuccess: Boolean, exception: BusinessException?) -> Unit
    ) {
        val jsonObj = JSONObject()
        jsonObj.put("stuId", AppSettings.getInstance().stuId)
        jsonObj.put("classSchId", classSchId)
        jsonObj.put("device", "Android")

        service.startReplay(RetrofitManager.toJsonBody(jsonObj))
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<BaseBean>() {
                override fun onSuccess(bean: BaseBean?) {
                    callback(true, null)
                }

                override fun onFailed(errorCode: Int, errorMessage: String?) {
                    callback(false, BusinessException(errorCode, errorMessage))
                }

                override fun onError(errCode: Int, errMsg: String?) {
                    callback(false, BusinessException(errCode, errMsg))
                }
            })
    }
}
