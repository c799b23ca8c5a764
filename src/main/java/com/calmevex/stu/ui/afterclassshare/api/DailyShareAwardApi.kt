/*
 * Claims the daily share award through StudentApi on the schedulers from
 * RxSchedulers.maybeSchedulers and reports the outcome to one callback as success, award count and
 * message. A private MaybeSubscriber turns each terminal event into a callback call. A returned
 * award gives its awardCnt, and errors give failure with the server message or a fixed fallback
 * text.
 */
package com.calmevex.stu.ui.afterclassshare.api

import com.calmevex.stu.data.models.DailyShareAward
import com.calmevex.stu.data.subscriber.MaybeSubscriber
import f.k.b.mvvm.ViewModelBase
import app.net.RxSchedulers
import app.net.StudentApi

/**
 * 每日分享奖励Api
 */
class DailyShareAwardApi(private val apiService: StudentApi) : ViewModelBase() {

    fun fetchDailyShareAward(callback: (success: Boolean, awardCount: Int, message: String) -> Unit) {
        val subscriber = DailyShareAwardSubscriber(callback)
        apiService.claimDailyShareAward()
            .compose(RxSchedulers.maybeSchedulers())
            .subscribe(subscriber)
    }

    private class DailyShareAwardSubscriber(private val callback: (success: Boolean, awardCount: Int, message: String) -> Unit) : MaybeSubscriber<DailyShareAward>() {

        override fun onRequestSuccess(data: DailyShareAward) {
            callback(true, data.awardCnt, "")
        }

        /**
         * Completion reports success with an award of 0.
         */
        override fun onRequestCompleted() {
            callback(true, 0, "")
        }

        override fun onRequestException(code: Int, msg: String?) {
            callback(false, 0, msg ?: "请求出错了")
        }

        override fun onRequestFailed(code: Int, msg: String?) {
            callback(false, 0, msg ?: "请求出错了")
        }
    }
}
