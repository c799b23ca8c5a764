/*
 * Fetches an issue-touch record for a type and a scene from the StudentApi passed to the
 * constructor. It posts Success with the bean, or an Error that wraps BusinessException. Unlike
 * the ResultHolder-based models, it posts no Loading state first, and a request starts only
 * through fetchIssueTouch.
 */
package com.calmevex.stu.ui.login.request

import app.config.AppSettings
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.models.IssueTouchBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult

class IssueTouchViewModel(private val service: StudentApi) : ResultViewModel<IssueTouchBean>() {
    fun fetchIssueTouch(type: Int, scene: Int) {
        service.getIssueTouch(type, scene)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<IssueTouchBean>() {
                override fun onRequestSuccess(data: IssueTouchBean) {
                    mutableLiveData.value = AResult.Success(data)
                    // Only type 1 caches picUrl in AppSettings, and it does so after observers
                    // have already received Success; other types leave the stored URL unchanged.
                    if (type == 1) {
                        AppSettings.getInstance().issueTouchUrl = data.picUrl
                    }
                }

                override fun onRequestFailed(code: Int, msg: String?) {
                    mutableLiveData.value =
                        AResult.Error(
                            BusinessException(
                                code,
                                msg
                            )
                        )
                }
            })
    }
}
