/*
 * Handles a course's ACC levels in two separate ways. execute posts Loading and then publishes the
 * available levels through mutableLiveData. updateAccLevel sends a level change and reports back
 * only through its callback. The two paths share nothing but apiService, so updating a level does
 * not reload the list by itself.
 */
package com.calmevex.stu.ui.lesson.acc.factory

import app.config.AppSettings
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.models.AccLevel
import com.calmevex.stu.data.requestparam.JustCourseId
import com.calmevex.stu.data.requestparam.UpdateAccLevel
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult

class UpdateAccLevelRequest(private val apiService: StudentApi) :
    ResultHolder<Long, List<AccLevel>>() {

    /**
     * Success is reported from onRequestCompleted rather than onRequestSuccess, whose body is
     * empty. A null failure message becomes an empty string.
     */
    class UpdateAccLevelSubscriber(private val callback: (isSuccess: Boolean, msg: String) -> Unit) :
        SingleSubscriber<Void>() {
        override fun onRequestSuccess(data: Void) {}
        override fun onRequestCompleted() {
            callback(true, "")
        }

        override fun onRequestFailed(code: Int, message: String?) {
            callback(false, message ?: "")
        }
    }

    /**
     * Loading is posted first. The course id is wrapped in JustCourseId because
     * listAvailableLevels takes a request object rather than a bare id.
     */
    override fun execute(courseId: Long) {
        mutableLiveData.postValue(AResult.Loading)
        apiService.listAvailableLevels(JustCourseId(courseId))
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<List<AccLevel>>() {
                override fun onRequestSuccess(data: List<AccLevel>) {
                    mutableLiveData.postValue(AResult.Success(data))
                }

                override fun onRequestFailed(code: Int, message: String?) {
                    mutableLiveData.postValue(AResult.Error(BusinessException(code, message)))
                }
            })
    }

    /**
     * The result goes only to the callback. Anything observing execute's live data must call
     * execute again to see the new level.
     */
    fun updateAccLevel(courseId: Long, level: Int, callback: (isSuccess: Boolean, msg: String) -> Unit){
        // The third field is 1 when AppSettings reports a debug build and 0 otherwise. The server
        // therefore sees which build kind made the change.
        apiService.updateAccLevel(
            UpdateAccLevel(
                courseId,
                level,
                if (AppSettings.getInstance().isDebug) 1 else 0
            )
        ).compose(RxSchedulers.singleSchedulers())
            .subscribe(UpdateAccLevelSubscriber(callback))
    }


}
