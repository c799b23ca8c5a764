/*
 * Fetches the newest learning report id from the server and hands it to an optional callback.
 * Every delivery is skipped once a supplied activity is finishing. The single static entry point
 * subscribes to the API call through the app's scheduler transformer. The success handler passes
 * the real id, while the completion, exception and failure handlers each pass 0.
 */
package com.calmevex.stu.util

import android.app.Activity
import com.calmevex.stu.bean.NewestLearningInfoBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import app.net.RetrofitClient
import app.net.RxSchedulers
import app.net.ApiService

class LearningReportLoader {

    companion object {

        @JvmStatic
        fun loadReportId(activity: Activity?, callback: ((Int) -> Unit)?) {
            RetrofitClient.getInstance()
                .getService(ApiService::class.java)
                .lastReportId
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(object : SingleSubscriber<NewestLearningInfoBean>() {
                    override fun onRequestSuccess(data: NewestLearningInfoBean) {
                        // A null activity skips the lifecycle check, so the result is delivered
                        // whenever the callback is non-null.
                        if (activity == null || !activity.isFinishing) {
                            // A negative id such as -1 is not passed on by this handler; 0 and
                            // above are.
                            if (data.reportId >= 0) {
                                callback?.invoke(data.reportId)
                            }
                        }
                    }

                    override fun onRequestCompleted() {
                        super.onRequestCompleted()
                        if (activity == null || !activity.isFinishing) {
                            callback?.invoke(0)
                        }
                    }

                    override fun onRequestException(i: Int, msg: String) {
                        super.onRequestException(i, msg)
                        if (activity == null || !activity.isFinishing) {
                            callback?.invoke(0)
                        }
                    }

                    override fun onRequestFailed(i: Int, msg: String) {
                        if (activity == null || !activity.isFinishing) {
                            callback?.invoke(0)
                        }
                    }
                })
        }
    }
}
