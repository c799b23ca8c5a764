/*
 * Loads the units of one course level, checks that the list is not empty, and works out which
 * units sit around the current one. execute posts Loading, reads courseId and level from the
 * parameter map, and calls getUnitSizeInfo on observableSchedulers. When units exist, it records
 * the last unit id and the neighbour list, then posts Success with the bean. An empty unit list or
 * a failed call posts an Error instead. findNeighborUnits is used only on the success path.
 */
package com.calmevex.stu.ui.lesson.acc.factory

import f.k.b.mvvm.ResultHolder
import app.net.ApiObserver
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.ToastUtils

class UnitSizeInfoRequest(private val service: StudentApi) :
    ResultHolder<Map<String, Any>, ACCUnitSizeInfoBean>() {

    override fun execute(parameters: Map<String, Any>) {
        mutableLiveData.postValue(AResult.Loading)

        // The map must hold "courseId" as a Long and "level" as an Int. A missing key or a value
        // of another type makes the cast throw before any request is sent.
        val courseId = parameters["courseId"] as Long
        val level = parameters["level"] as Int

        service.getUnitSizeInfo(courseId, level)
            .compose(RxSchedulers.observableSchedulers())
            .subscribe(object : ApiObserver<ACCUnitSizeInfoBean?>() {
                override fun onSuccess(bean: ACCUnitSizeInfoBean?) {
                    bean?.apply {
                        // The requested level is stored on the response data, so consumers know
                        // which level this payload answers.
                        data.requestLevel = parameters["level"] as Int
                        // An empty unit list counts as an error. levelCnTitle becomes the error
                        // message when it is non-empty; otherwise a fixed fallback text is used.
                        if (data.units.isEmpty()) {
                            if (data.levelCnTitle == null || data.levelCnTitle.length == 0) mutableLiveData.postValue(
                                AResult.Error(IllegalArgumentException("获取单元信息数据错误"))
                            )
                            else mutableLiveData.postValue(
                                AResult.Error(
                                    IllegalArgumentException(
                                        data.levelCnTitle
                                    )
                                )
                            )
                        } else {
                            // The last unit's id is recorded before the neighbour list is built
                            // and Success is posted, so both are already set when observers read
                            // the bean.
                            lastUnitId = data.units.last().id
                            firstRequestList = findNeighborUnits(this)
                            mutableLiveData.postValue(AResult.Success(this))
                        }
                    }
                }

                override fun onError(code: Int, message: String?) {
                    mutableLiveData.postValue(AResult.Error(java.lang.Exception(message)))
                }

                override fun onFailed(code: Int, message: String?) {
                    // A failure posts an Error and also shows a toast, like LessonUnitTestRequest
                    // does; onError above does not show one.
                    mutableLiveData.postValue(AResult.Error(java.lang.Exception(message)))
                    ToastUtils.showDefaultToastSafely(
                        LawApplication.instance,
                        message
                    )
                }
            })
    }

    // 取当前单元及其前后相邻的单元
    private fun findNeighborUnits(unitBean: ACCUnitSizeInfoBean): ArrayList<ACCUnitSizeInfoBean.ACCSingleUnitInfoBean> {
        // The unit list is assumed non-empty here, because execute calls this only after its
        // isEmpty check.
        val units = unitBean.data.units
        val matchUnits = ArrayList<ACCUnitSizeInfoBean.ACCSingleUnitInfoBean>()
        for (item in units) {
            // Units are matched by their unit field against currentUnit. If several match, only
            // the first is used below.
            if (item.unit == unitBean.data.currentUnit) matchUnits.add(item)
        }

        // When no unit matches currentUnit, the result is an empty list rather than a guess.
        if (matchUnits.isEmpty()) {
            return ArrayList()
        }

        // Worked example: units whose unit values are 1,2,3,4 and currentUnit 3 give cur 2 and the
        // result [2,3,4]. With currentUnit 1 the result is [1,2], and with 4 it is [3,4].
        val cur = units.indexOf(matchUnits[0])
        val neighborUnits = ArrayList<ACCUnitSizeInfoBean.ACCSingleUnitInfoBean>()
        // The previous unit, if any, goes before the current one, so the list stays in the same
        // order as units.
        val pre = cur - 1
        if (pre >= 0) {
            neighborUnits.add(unitBean.data.units[pre])
            neighborUnits.add(matchUnits[0])
        } else {
            neighborUnits.add(matchUnits[0])
        }

        // The next unit is added only when cur is not the last index, so the list holds at most
        // three entries.
        val next = cur + 1
        if (next < unitBean.data.units.size) {
            neighborUnits.add(unitBean.data.units[next])
        }
        return neighborUnits
    }
}
