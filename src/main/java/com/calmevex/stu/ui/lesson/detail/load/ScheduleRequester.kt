/*
 * Issues three schedule requests to StudentApi: cancelling a class-schedule subscription, listing
 * the schedule spans of a course detail, and booking a class schedule. Each builds its body,
 * applies RxSchedulers.observableSchedulers and hands the ApiObserver result to a caller callback,
 * whose success call needs a non-null bean. For the span and booking calls the failure callback
 * gets an empty or null payload and a message that is never null.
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
import com.calmevex.stu.bean.BookClassBean
import com.calmevex.stu.bean.SchedSpanListBean
import org.json.JSONObject

/**
 * 排期相关请求层。
 */
class ScheduleRequester(
    private val service: StudentApi
) : ViewModelBase() {

    /**
     * Sends stuId from AppSettings with classSchId. The callback gets true only for a non-null bean.
     * It gets false plus the server code and message on failure. It is never called for a null
     * bean.
     */
    fun cancelClassSchSub(
        classSchId: Long,
        callback: (isSuccess: Boolean, exception: BusinessException?) -> Unit
    ) {
        val jsonObj = JSONObject().apply {
            put("stuId", AppSettings.getInstance().stuId)
            put("classSchId", classSchId)
        }
        service.cancelClassSchSub(RetrofitManager.toJsonBody(jsonObj))
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<BaseBean>() {
                // Unlike the other two methods, failure here is wrapped in a BusinessException
                // holding the raw code and message, and that message may be null.
                override fun onFailed(errorCode: Int, errorMessage: String?) {
                    callback(false, BusinessException(errorCode, errorMessage))
                }

                override fun onSuccess(bean: BaseBean?) {
                    if (bean != null) {
                        callback(true, null)
                    }
                }

                override fun onError(errCode: Int, errMsg: String?) {}
            })
    }

    /**
     * Uses a query map holding only courseDetailId. On success the callback gets bean.data as-is
     * with an empty message; on failure it gets an empty list and the server message, or "" when
     * that is null.
     */
    fun fetchSchedSpans(
        courseDetailId: Long,
        callback: (isSuccess: Boolean, list: List<SchedSpanListBean.SchedSpan>, errorMessage: String) -> Unit
    ) {
        val param = HashMap<String, Any>()
        param["courseDetailId"] = courseDetailId
        service.getSchedSpanList(param)
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<SchedSpanListBean>() {
                override fun onSuccess(bean: SchedSpanListBean?) {
                    if (bean != null) {
                        callback(true, bean.data, "")
                    }
                }

                override fun onFailed(errorCode: Int, errorMessage: String?) {
                    callback(false, emptyList(), errorMessage ?: "")
                }

                override fun onError(errCode: Int, errMsg: String?) {}
            })
    }

    /**
     * stuId comes from AppSettings, not from the caller. On failure classSchId is null and the
     * message is "" when the server gives none.
     */
    fun bookClassSchSub(
        courseDetailId: Long,
        classDate: String,
        schId: Long,
        callback: (isSuccess: Boolean, classSchId: Long?, errorMessage: String) -> Unit
    ) {
        // The body carries stuId, courseDetailId, classDate, schId and a fixed version of 2;
        // classDate is sent as the caller's string, unparsed.
        val jsonObj = JSONObject().apply {
            put("stuId", AppSettings.getInstance().stuId)
            put("courseDetailId", courseDetailId)
            put("classDate", classDate)
            put("schId", schId)
            put("version", 2)
        }
        service.bookClassSchSub(RetrofitManager.toJsonBody(jsonObj))
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<BookClassBean>() {
                override fun onSuccess(bean: BookClassBean?) {
                    if (bean != null) {
                        // The booked classSchId comes from bean.data; a null bean gives no
                        // callback.
                        callback(true, bean.data.classSchId, "")
                    }
                }

                override fun onFailed(errorCode: Int, errorMessage: String?) {
                    callback(false, null, errorMessage ?: "")
                }

                override fun onError(errCode: Int, errMsg: String?) {}
            })
    }
}
