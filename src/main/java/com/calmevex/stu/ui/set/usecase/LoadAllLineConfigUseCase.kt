/*
 * Fetches the line configuration from StudentApi and publishes it as AResult.Success on the
 * inherited liveData. When the response is incomplete or the request fails, it falls back to a
 * cached or built-in copy. Every bean it delivers is written back to AppSettings: dnsResult gets
 * the whole bean's JSON and original gets the JSON of its original part, so later loads can fall
 * back to it. The map step runs on the io scheduler and the observer on the main thread, which is
 * why the callbacks can set liveData.value directly.
 */
package com.calmevex.stu.ui.set.usecase

import app.config.AppSettings
import f.k.b.mvvm.ResultHolder
import app.net.RxSchedulers
import app.net.StudentApi
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calmevex.stu.bean.NewLineConfigBean
import com.calmevex.stu.data.ApiResult
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.JsonUtils
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LoadAllLineConfigUseCase(private val apiService: StudentApi) :
        ResultHolder<Any, NewLineConfigBean>() {

    override fun load(parameters: Any) {

        apiService.lineConfig
                .compose(RxSchedulers.singleSchedulers())
                .observeOn(Schedulers.io())
                .map { apiResult: ApiResult<NewLineConfigBean> ->
                    if (apiResult.data != null && apiResult.data?.replacement != null && apiResult.data?.original != null) {
                        apiResult.data!!
                    } else {
                        loadCachedResult().data!!
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<NewLineConfigBean> {
                    override fun onSubscribe(d: Disposable) {}
                    // Runs on the main thread because of the observeOn above, so the value is set
                    // synchronously rather than posted.
                    override fun onSuccess(t: NewLineConfigBean) {
                        liveData.value = AResult.Success(t)
                        AppSettings.getInstance().dnsResult = JsonUtils.toJson(t)
                        AppSettings.getInstance().original = JsonUtils.toJson(t.original)
                    }

                    // On a request failure the cached copy is published and saved again. If it
                    // yields no data, nothing is emitted and the live data keeps its previous
                    // value.
                    override fun onError(e: Throwable) {
                        val bean = loadCachedResult().data
                        if (bean != null) {
                            liveData.value = AResult.Success(bean)
                            AppSettings.getInstance().dnsResult = JsonUtils.toJson(bean)
                            AppSettings.getInstance().original = JsonUtils.toJson(bean.original)
                        }
                    }
                })
    }

    /**
     * Rebuilds an ApiResult from AppSettings.dnsResult, or from the built-in default JSON when
     * that setting is empty.
     */
    private fun loadCachedResult(): ApiResult<NewLineConfigBean> {

        var result: ApiResult<NewLineConfigBean>?
        val gsonParser = Gson()
        if (AppSettings.getInstance().dnsResult.isEmpty()) {

            // The built-in default has one original entry and a replacement list with a single
            // entry carrying the same fields, so both checks in load pass.
            result = gsonParser
                    //默认
                    .fromJson("{\n" +
                            "    \"errorCode\":0,\n" +
                            "    \"data\":{\n" +
                            "        \"original\":{\n" +
                            "            \"name\":\"原始地址\",\n" +
                            "            \"oss\":\"oss.lines.example\",\n" +
                            "            \"api\":\"api.lines.example\",\n" +
                            "            \"ws\":\"socket.lines.example\",\n" +
                            "            \"kj\":\"kj.lines.example\",\n" +
                            "            \"client\":\"client.lines.example\"\n" +
                            "        },\n" +
                            "        \"replacement\":[\n" +
                            "            {\n" +
                            "                \"id\":1,\n" +
                            "                \"desc\":\"\",\n" +
                            "                \"name\":\"原始地址\",\n" +
                            "                \"type\":0,\n" +
                            "                \"oss\":\"oss.lines.example\",\n" +
                            "                \"api\":\"api.lines.example\",\n" +
                            "                \"ws\":\"socket.lines.example\",\n" +
                            "                \"kj\":\"kj.lines.example\",\n" +
                            "                \"client\":\"client.lines.example\"\n" +
                            "            }\n" +
                            "        ]\n" +
                            "    },\n" +
                            "    \"currentTime\":\"2019-08-3014: 50: 49\",\n" +
                            "    \"currentTimestamp\":1567147849460,\n" +
                            "    \"success\":true\n" +
                            "}",
                            object : TypeToken<ApiResult<NewLineConfigBean>>() {}.type)
        } else {
            result = gsonParser
                    .fromJson(AppSettings.getInstance().dnsResult, object : TypeToken<ApiResult<NewLineConfigBean>>() {}.type)
            // The load path saves dnsResult as a bare NewLineConfigBean, not wrapped in ApiResult,
            // so parsing it as ApiResult normally leaves data null. In that case the string is
            // parsed again as the bean itself and placed in a fresh ApiResult.
            if (result?.data == null) {
                result = ApiResult()
              val  parsedResult = gsonParser
                        .fromJson(AppSettings.getInstance().dnsResult, NewLineConfigBean::class.java)
                result.data = parsedResult
            }
        }
        return result!!
    }
}
