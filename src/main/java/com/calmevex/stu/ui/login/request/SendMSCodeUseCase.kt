/*
 * Asks the server to send an SMS code to a phone number. execute posts Loading and sends phone,
 * type and mode as a JSON body. It then posts Success(true) when the call succeeds, or an Error
 * built from the code and message in onFailed.
 */
package com.calmevex.stu.ui.login.request

import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.ApiObserver
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.bean.BaseBean
import com.calmevex.stu.result.AResult
import org.json.JSONObject

class SendMSCodeUseCase : ResultHolder<SendMSCodeParameters, Boolean>() {

    override fun execute(parameters: SendMSCodeParameters) {
        mutableLiveData.postValue(AResult.Loading)
        val jsonObject = JSONObject()
        jsonObject.put("phone", parameters.phone)
        jsonObject.put("type", parameters.type)
        jsonObject.put("mode", parameters.mode)
        RetrofitManager.getInstance().getService(StudentApi::class.java)
                .sendMsCode(RetrofitManager.toJsonBody(jsonObject))
                .compose(RxSchedulers.observableSchedulers())
                .subscribe(object : ApiObserver<BaseBean>() {
                    // The reply body is not inspected; reaching onSuccess alone counts as success.
                    override fun onSuccess(bean: BaseBean) {
                        mutableLiveData.postValue(AResult.Success(true))
                    }

                    override fun onError(code: Int, msg: String) {}
                    override fun onFailed(code: Int, msg: String) {
                        mutableLiveData.postValue(AResult.Error(BusinessException(code, msg)))
                    }
                })

    }
}
