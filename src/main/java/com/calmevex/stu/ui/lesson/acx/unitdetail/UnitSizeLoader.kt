/*
 * Fetches unit size info for a course and level and posts it through mutableLiveData, trimmed to
 * the units around the current one on a first load. load posts Loading, records the firstTime
 * flag, then calls getUnitSizeInfo. On success it either keeps the full list with isAll 1, or
 * keeps the neighbours chosen by selectUnitsAround with isAll 0. Empty unit lists and request
 * errors go through emitLoadError, whose message depends on firstTime.
 */
package com.calmevex.stu.ui.lesson.acx.unitdetail

import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.ACCUnitSizeInfoBean.ACCSingleUnitInfoBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.ToastUtils
import f.k.b.mvvm.ResultHolder

class UnitSizeLoader(private val service: StudentApi) : ResultHolder<HashMap<String, Any?>, ACCUnitSizeInfoBean>() {

    /**
     * Overwritten by every load call, so a response arriving after a newer call reads the newer
     * flag.
     */
    private var firstTime: Boolean = false

    val isFirstTime: Boolean
        get() = firstTime

    override fun load(parameters: HashMap<String, Any?>) {
        mutableLiveData.postValue(AResult.Loading)
        // The map must hold Int values under "firstTime" and "level" and a Long under "courseId";
        // a missing or wrong-typed value makes the cast throw.
        firstTime = (parameters["firstTime"] as Int) == 1

        val courseId = parameters["courseId"] as Long
        val level = parameters["level"] as Int
        service.getUnitSizeInfo(courseId, level)
            .compose(RxSchedulers.observableSchedulers())
            .subscribeWith(object : ApiObserver<ACCUnitSizeInfoBean>() {
                override fun onSuccess(bean: ACCUnitSizeInfoBean?) {
                    bean?.run {
                        // Empty units post an error, with levelCnTitle as the message when it is
                        // set and emitLoadError's message otherwise.
                        if (data.units.isEmpty()) {
                            if (!data.levelCnTitle.isNullOrEmpty()) {
                                mutableLiveData.postValue(AResult.Error(IllegalArgumentException(data.levelCnTitle)))
                            } else {
                                emitLoadError()
                            }
                        } else {
                            data.requestLevel = parameters["level"] as Int

                            // 第一次加载,加载前一个,当前，后一个三个单元
                            if (isFirstTime) {
                                // When the current unit is not found this list is empty, and an
                                // empty unit array is still posted as Success.
                                val currentList: ArrayList<ACCUnitSizeInfoBean.ACCSingleUnitInfoBean> = selectUnitsAround(this@run)
                                data.units = currentList.toTypedArray()
                                this@run.data.isAll = 0
                                mutableLiveData.postValue(AResult.Success(this@run))
                            } else {
                                this@run.data.isAll = 1
                                mutableLiveData.postValue(AResult.Success(this@run))
                            }
                        }
                    }
                }

                override fun onError(code: Int, message: String) {
                    emitLoadError()
                }

                // Only this failure path shows a toast with the server message.
                override fun onFailed(code: Int, message: String) {
                    emitLoadError()
                    ToastUtils.showDefaultToastSafely(LawApplication.instance, message)
                }
            })
    }

    private fun emitLoadError() {
        if (firstTime) {
            mutableLiveData.postValue(AResult.Error(IllegalArgumentException("加载所有单元,获取单元信息数据错误")))
        } else {
            mutableLiveData.postValue(AResult.Error(IllegalArgumentException("获取单元信息数据错误")))
        }
    }

    /**
     * 初始只保留前一个,当前，后一个单元
     */
    private fun selectUnitsAround(beanInfo: ACCUnitSizeInfoBean): ArrayList<ACCSingleUnitInfoBean> {
        // 作所有单元集合
        val list = beanInfo.data.units

        // 找出对应单元位置
        val filter = list.filter {
            it.unit == beanInfo.data.currentUnit
        }
        // No unit matching currentUnit gives an empty selection.
        if (filter.isEmpty()) {
            return arrayListOf<ACCSingleUnitInfoBean>()
        }

        // 对应第一个单元
        val mapIndexed = list.indexOf(filter[0])

        // 最终选择保留的单元集合
        val selectList = arrayListOf<ACCUnitSizeInfoBean.ACCSingleUnitInfoBean>()
        // Keeps at most three units, in list order, around the first match. Example with units
        // numbered 1, 2, 3, 4: current 1 gives 1, 2; current 3 gives 2, 3, 4; current 4 gives 3,
        // 4.
        if (mapIndexed - 1 >= 0) {
            selectList.add(beanInfo.data.units[mapIndexed - 1])
            selectList.add(filter[0])
        } else {
            selectList.add(filter[0])
        }
        if (mapIndexed + 1 < beanInfo.data.units.size) {
            selectList.add(beanInfo.data.units[mapIndexed + 1])
        }
        return selectList
    }
}
