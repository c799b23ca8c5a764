/*
 * Submits a complaint: execute turns a ComplainParameter into a JSON body, sends it with
 * saveComplaint and publishes the outcome as an AResult.
 */
package com.calmevex.stu.ui.complain.complaint

import app.config.AppSettings
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultHolder
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import org.json.JSONArray
import org.json.JSONObject

class ComplainSubmitter(private val apiService: StudentApi) :
    ResultHolder<ComplainParameter, Any>() {
    override fun execute(parameters : ComplainParameter) {
        val jsonObject = JSONObject()
        jsonObject.put("classSchId", parameters.classSchId)
        // The complaining user is always the student in AppSettings, never a value taken from the
        // parameters.
        jsonObject.put("complainUserId", AppSettings.getInstance().stuId)
        jsonObject.put("beComplainUserId", parameters.beComplainUserId)
        jsonObject.put("complainType", parameters.complainType)
        jsonObject.put("complainInfo", parameters.complainContent)
        // Each photo URL becomes one array element in the given order; an empty list still sends
        // an empty array.
        val jsonArray = JSONArray()
        parameters.complainPhotoUrls.forEach {
            jsonArray.put(it)
        }
        jsonObject.put("complainPicUrlsArray", jsonArray)

        val jsonBody = RetrofitManager.toJsonBody(jsonObject)
        apiService.saveComplaint(jsonBody)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<Any>() {
                // Success is published here with a placeholder Any() after the base handler runs,
                // since onRequestSuccess drops the response data.
                override fun onRequestCompleted() {
                    super.onRequestCompleted()
                    mutableLiveData.value = AResult.Success(Any())
                }

                // The failure's code and message are carried into a BusinessException for
                // observers.
                override fun onRequestFailed(code: Int, message: String?) {
                    mutableLiveData.value = AResult.Error(BusinessException(code, message))
                }

                override fun onRequestSuccess(data: Any) {
                }
            })
    }
}
