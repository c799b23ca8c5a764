/*
 * Looks up the student's lesson record for a course and, when the student is formal and the notice
 * has not yet been shown, marks the notice as shown on the server and runs the caller's callback.
 * checkCourseNotice sends stuId and courseId as a map and reads stuStatus and noticeStatus from
 * the reply. It then hands off to sendCourseNotice, which posts the same two ids as a JSON body.
 * Both requests ignore failures and errors.
 */
package com.calmevex.stu.util

import android.annotation.SuppressLint
import app.config.AppSettings
import app.net.ApiObserver
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.BaseBean
import com.calmevex.stu.bean.StudentLessonBean
import com.calmevex.stu.data.models.basicdatamapper.StuStatus
import org.json.JSONObject

/**
 * Helper for checking & confirming course notices.
 */
class CourseNoticeHelper {

    companion object {

        /**
         * Check if the student needs to see a course notice.
         * @param onNoticeConfirmed Called after the notice status update has been sent.
         */
        @SuppressLint("CheckResult")
        @JvmStatic
        fun checkCourseNotice(courseId: Long, onNoticeConfirmed: (() -> Unit)?) {
            val api = RetrofitManager.getInstance().getService(StudentApi::class.java)
            api.getStuLessonByCourse(
                hashMapOf<String, Any>(
                    "stuId"    to AppSettings.getInstance().stuId,
                    "courseId" to courseId
                )
            )
                .compose(RxSchedulers.observableSchedulers())
                .subscribe(object : ApiObserver<StudentLessonBean>() {
                    override fun onSuccess(t: StudentLessonBean?) {
                        // A null reply ends here without sending an update or running the
                        // callback.
                        val data = t ?: return
                        val stuStatus = data.data.stuStatus
                        // Any non-zero noticeStatus counts as shown, for example 1 or 2; only 0
                        // lets the notice through.
                        val hasShown = data.data.noticeStatus != 0
                        if (StuStatus.FORMAL.status == stuStatus && !hasShown) {
                            sendCourseNotice(courseId)
                            // The callback runs as soon as the update request is started, without
                            // waiting for its reply, so it runs even if that update later fails.
                            onNoticeConfirmed?.invoke()
                        }
                    }
                    // Failures and errors are dropped, so no update is sent and the callback is
                    // not run.
                    override fun onFailed(code: Int, msg: String) {}
                    override fun onError(code: Int, msg: String) {}
                })
        }

        private fun sendCourseNotice(courseId: Long) {
            val body = JSONObject().apply {
                put("stuId", AppSettings.getInstance().stuId)
                put("courseId", courseId)
            }
            RetrofitManager.getInstance().getService(StudentApi::class.java)
                .updateNoticeStatus(RetrofitManager.toJsonBody(body))
                .compose(RxSchedulers.observableSchedulers())
                .subscribe(object : ApiObserver<BaseBean>() {
                    // The update's reply is not checked.
                    override fun onSuccess(t: BaseBean?) {}
                    override fun onFailed(code: Int, msg: String) {}
                    override fun onError(code: Int, msg: String) {}
                })
        }
    }
}
