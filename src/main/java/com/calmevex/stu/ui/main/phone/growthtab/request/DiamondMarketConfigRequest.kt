/*
 * Loads the diamond market config by zipping getDiamondMallConfig with getFreeLoginUrl, so a value
 * comes out only after both calls finish. DiamondMarketConfigMerger joins the two before the
 * subscriber sees them. The merged ApiResult goes to a MaybeSubscriber, which sets AResult.Success
 * with the config, or AResult.Error with a BusinessException.
 */
package com.calmevex.stu.ui.main.phone.growthtab.request

import com.calmevex.stu.data.ApiResult
import com.calmevex.stu.data.ApiResultParser
import com.calmevex.stu.data.models.DiamondMarketConfig
import com.calmevex.stu.data.subscriber.MaybeSubscriber
import com.calmevex.stu.result.AResult
import f.k.b.exception.BusinessException
import f.k.b.mvvm.ResultViewModel
import app.net.RxSchedulers
import app.net.StudentApi
import io.reactivex.Maybe
import io.reactivex.functions.BiFunction

/**
 * 钻石商城配置
 */
class DiamondMarketConfigRequest(private val apiService: StudentApi) :
    ResultViewModel<DiamondMarketConfig>() {

    private object DiamondMarketConfigMerger :
        BiFunction<ApiResult<DiamondMarketConfig>, ApiResult<String>, ApiResult<DiamondMarketConfig>> {
        override fun apply(
            configResult: ApiResult<DiamondMarketConfig>,
            urlResult: ApiResult<String>
        ): ApiResult<DiamondMarketConfig> {
            // Both results must pass. For example, if the config passes but the URL result fails,
            // url stays untouched and andriodDisplay becomes 0. If configResult.data is null,
            // neither branch changes anything, and configResult is returned as it came.
            if (ApiResultParser.checkResult(configResult) && ApiResultParser.checkResult(urlResult)) {
                configResult.data?.url = urlResult.data
            }else{
                //如果出现失败的情况，抛弃钻石商城的展示处理
                configResult.data?.andriodDisplay = 0
            }
            return configResult
        }
    }

    //特殊点：两个Api动态合并
    fun loadDiamondMarketConfig() {
        // With Maybe.zip, if either source completes empty, the zip completes with no value and
        // onRequestSuccess is not called.
        Maybe.zip(
            apiService.getDiamondMallConfig(), apiService.getFreeLoginUrl(),
            DiamondMarketConfigMerger
        ).compose(RxSchedulers.maybeSchedulers())
            .subscribe(object : MaybeSubscriber<DiamondMarketConfig>() {
                override fun onRequestSuccess(data: DiamondMarketConfig) {
                    mutableLiveData.value = AResult.Success(data)
                }

                override fun onRequestException(code: Int, message: String?) {
                    mutableLiveData.value = AResult.Error(BusinessException(code, message))
                }

                override fun onRequestFailed(code: Int, message: String?) {
                    mutableLiveData.value = AResult.Error(BusinessException(code, message))
                }
            })
    }
}
