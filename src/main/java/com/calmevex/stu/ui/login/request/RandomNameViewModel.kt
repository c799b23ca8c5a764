/*
 * Requests a random name for the given sex value, which is sent as the map entry sex. It posts
 * Loading, then Success carrying only the English name from the response data, or an Error from
 * onFailed.
 */
package com.calmevex.stu.ui.login.request

import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.ApiObserver
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.RandomResultBean
import com.calmevex.stu.result.AResult

class RandomNameViewModel : ResultHolder<Int, String>() {
    override fun execute(sex: Int) {
        mutableLiveData.value = AResult.Loading
        val map = HashMap<String, Any>()
        map["sex"] = sex

        RetrofitManager.getInstance().getService(StudentApi::class.java)
            .getRandomName(map)
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<RandomResultBean>() {
                override fun onSuccess(bean: RandomResultBean) {
                    // Only enName is published; any other fields in bean.data are dropped.
                    mutableLiveData.value = AResult.Success(bean.data.enName)
                }

                override fun onError(code: Int, msg: String) {}
                override fun onFailed(code: Int, msg: String) {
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
