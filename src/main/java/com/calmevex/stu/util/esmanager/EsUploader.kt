/*
 * Posts one byte array to the ApiService postAcClient endpoint and reports the outcome as a
 * boolean.
 */
package com.calmevex.stu.util.esmanager

import app.net.ApiService
import app.net.RetrofitClient
import app.net.RxSchedulers
import com.calmevex.stu.data.subscriber.SingleSubscriber
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object EsUploader {
    fun uploadBytes(byteArray: ByteArray, callback: (success: Boolean) -> Unit) {
        val requestBody: RequestBody =
            byteArray.toRequestBody("application/octet-stream; charset=utf-8".toMediaTypeOrNull())
        val service = RetrofitClient.getInstance().createService(ApiService::class.java)
        service.postAcClient(requestBody).compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<Void>() {
                override fun onRequestSuccess(data: Void) {
                    callback(true)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    callback(false)
                }

                override fun onRequestCompleted() {
                    super.onRequestCompleted()
                    callback(true)
                }
                override fun onRequestFailed(code: Int, message: String?) {
                    callback(false)
                }
            })
    }
}
