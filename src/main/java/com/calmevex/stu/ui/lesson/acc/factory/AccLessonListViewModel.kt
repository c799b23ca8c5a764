/*
 * Loads one course level's units in batches of two unit ids and flattens the replies into lesson
 * list items. execute resets state and calls loadUnitLessons, which registers one cacheMap key per
 * batch, sends one listSystemUnits request per batch, and on the last unit also requests the level
 * certificate. Each reply removes its key, and the reply that empties cacheMap builds the list on
 * an io thread and posts Success through mutableLiveData. loadGeneration drops unit replies from
 * an earlier execute.
 */
package com.calmevex.stu.ui.lesson.acc.factory

import androidx.lifecycle.MutableLiveData
import app.config.AppSettings
import f.k.b.mvvm.ResultHolder
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCNewLessonBean
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.AccCertificateBean
import com.calmevex.stu.bean.AccLessonItemBean
import com.calmevex.stu.bean.AccLessonItemTypeEnum
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.HashMap
import java.util.LinkedList

class AccLessonListViewModel(private val service: StudentApi) : ResultHolder<ACCUnitSizeInfoBean, AccLessonListViewModel.LessonListResult>() {

    /* 主要数据源 等列表 */
    val lessonBeans = arrayListOf<ACCNewLessonBean>()

    /* 等级证书 单独存一份 */
    private var certificate: AccCertificateBean? = null

    /* 列表页展示的 数据 */
    private val lessonItems = arrayListOf<AccLessonItemBean>()

    /* 单元详细数据 */
    private var unitSizeInfo: ACCUnitSizeInfoBean? = null

    /* 尚未返回的请求，全部返回后才组装列表 */
    private var cacheMap = Collections.synchronizedMap(HashMap<Any, String>())

    /* 考试证书啊 */
    val certificateLiveData = MutableLiveData<AccCertificateBean>()

    /* 当前是不是该模块最后一个单元的 数据 */
    private var isLastUnit = false
    /**
     * Position in lessonItems of the current-progress item; 0 when no item is marked.
     */
    private var nowProgressIndex = 0

    /**
     * Requested level of the current load; stamped on multi-course items and compared with
     * levelList's last level.
     */
    private var curLoadingLevel: Int = -1
    /**
     * Bumped by every execute; each unit request keeps the value it started with and ignores its
     * reply once a newer load has begun.
     */
    @Volatile
    private var loadGeneration = 0

    /**
     * Refreshed from the app debug setting on each execute and sent as the debug request
     * parameter.
     */
    private var debugFlag = "1"


    override fun execute(accUnitSizeInfoBean: ACCUnitSizeInfoBean) {
        mutableLiveData.postValue(AResult.Loading)
        unitSizeInfo = accUnitSizeInfoBean

        // Old beans are dropped and the generation changes before any request is sent, so late
        // unit replies from the previous load neither add beans nor finish this one.
        lessonBeans.clear()
        loadGeneration++
        curLoadingLevel = accUnitSizeInfoBean.data.requestLevel
        // Cleared so an earlier load's certificate is not appended to this list.
        certificate = null
        debugFlag = if (AppSettings.getInstance().isDebug) "1" else "0"

        val units = accUnitSizeInfoBean.data.units
        if (units.isEmpty()) {
            mutableLiveData.postValue(AResult.Error(Exception("获取单元详细数据错误")))
            return
        }

        // Exceptions while starting requests, such as list.last() on an empty firstRequestList,
        // are only printed, and the result stays Loading.
        try {
            loadUnitLessons(accUnitSizeInfoBean.firstRequestList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadUnitLessons(list: List<ACCUnitSizeInfoBean.ACCSingleUnitInfoBean>) {
        // Set before buildLessonIndexMap, which reads it to decide whether to wait for a
        // certificate reply.
        isLastUnit = list.last().id == unitSizeInfo?.lastUnitId
        // All keys exist before the first request, so an early reply cannot find the map empty and
        // build a partial list.
        buildLessonIndexMap(list)
        val linkedList = LinkedList<ACCUnitSizeInfoBean.ACCSingleUnitInfoBean>(list)

        // Batches of two while more than two ids remain, then one final batch: 5 units give
        // [u1,u2], [u3,u4], [u5]; 4 units give [u1,u2], [u3,u4]. buildLessonIndexMap splits the
        // same way, so its keys match these lists.
        while (linkedList.size > 2) {
            val unitIds = arrayListOf<Int>()
            repeat(2) {
                unitIds.add(linkedList.pollFirst().id)
            }

            val requestMap = buildRequestParams()
            requestMap["unitIds"] = unitIds

            loadLessonUnits(requestMap)
        }

        val unitIds = arrayListOf<Int>()
        repeat(linkedList.size) {
            unitIds.add(linkedList[it].id)
        }

        val requestMap = buildRequestParams().apply {
            this["unitIds"] = unitIds
        }

        loadLessonUnits(requestMap)

        if (isLastUnit) {
            // Looked up by the first unit's courseId and the requested level.
            loadLevelCertificate(list[0].courseId, curLoadingLevel)
        }
    }

    /**
     * On success the certificate is stored and posted at once to certificateLiveData; on failure
     * only its key is cleared, so the list is still built, without a certificate item.
     */
    private fun loadLevelCertificate(courseId: Int, level: Int) {
        service.getAccCertificate(courseId.toLong(), level).compose(RxSchedulers.singleSchedulers()).subscribe(object : SingleSubscriber<AccCertificateBean>() {
            override fun onRequestSuccess(data: AccCertificateBean) {
                cacheMap.remove("levelCertificate")
                certificate = data
                certificateLiveData.postValue(data)
                // Builds only if this was the last reply outstanding; otherwise a later unit reply
                // builds the list.
                if (cacheMap.isEmpty()) {
                    Single.create(SingleOnSubscribe<LessonListResult> {
                        val transLessonItems = buildLessonItems(lessonBeans)
                        it.onSuccess(transLessonItems)
                    }).compose(RxSchedulers.singleSchedulers()).subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io()).subscribe { result, _ ->
                                result?.run {
                                    mutableLiveData.postValue(AResult.Success(result))
                                }
                            }
                }
            }

            override fun onRequestException(code: Int, msg: String?) {
                super.onRequestException(code, msg)
                cacheMap.remove("levelCertificate")
                postLessonItemsIfDone()
            }

            override fun onRequestFailed(code: Int, msg: String?) {
                cacheMap.remove("levelCertificate")
                postLessonItemsIfDone()
            }
        })
    }

    /**
     * Used by the certificate failure paths; a build that throws yields a null result, so nothing
     * is posted.
     */
    private fun postLessonItemsIfDone() {
        if (cacheMap.isEmpty()) {
            Single.create(SingleOnSubscribe<LessonListResult> {
                it.onSuccess(buildLessonItems(lessonBeans))
            }).compose(RxSchedulers.singleSchedulers()).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io()).subscribe { result, _ ->
                        result?.run {
                            mutableLiveData.postValue(AResult.Success(result))
                        }
                    }
        }
    }

    /**
     * For units [7, 8, 9] this writes keys "[7, 8]" and "[9]", plus "levelCertificate" when
     * isLastUnit is true.
     */
    private fun buildLessonIndexMap(list: List<ACCUnitSizeInfoBean.ACCSingleUnitInfoBean>) {
        this.cacheMap = Collections.synchronizedMap(HashMap())

        val linkedList = LinkedList<ACCUnitSizeInfoBean.ACCSingleUnitInfoBean>(list)

        while (linkedList.size > 2) {
            val unitIds = arrayListOf<Int>()
            repeat(2) {
                unitIds.add(linkedList.pollFirst().id)
            }
            cacheMap[unitIds.toString()] = "123"
        }

        val unitIds = arrayListOf<Int>()
        repeat(linkedList.size) {
            unitIds.add(linkedList[it].id)
        }

        cacheMap[unitIds.toString()] = "123"

        if (isLastUnit) {
            cacheMap["levelCertificate"] = "123"
        }
    }

    private fun buildRequestParams(): HashMap<String, Any> {
        val requestMap = hashMapOf<String, Any>()
        // Taken from the first entry of data.units, which execute has checked is not empty.
        requestMap["courseId"] = unitSizeInfo!!.data.units[0].courseId
        requestMap["level"] = unitSizeInfo!!.data.units[0].level
        requestMap["channel"] = if (DeviceUtils.isPhone()) "MOBILE" else "PAD"
        requestMap["debug"] = debugFlag
        return requestMap
    }

    private fun loadLessonUnits(requestMap: HashMap<String, Any>) {
        val generation = loadGeneration
        service.listSystemUnits(requestMap)
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(object : SingleSubscriber<List<ACCNewLessonBean>>() {
                    override fun onRequestSuccess(data: List<ACCNewLessonBean>) {
                        if (generation != loadGeneration) return
                        cacheMap.remove((requestMap["unitIds"] as List<*>).toString())

                        // An empty batch posts an error and adds no beans.
                        if (data.isEmpty()) {
                            mutableLiveData.postValue(AResult.Error(Exception("获取单元详细数据错误")))
                            return
                        }

                        lessonBeans.addAll(data)

                        // Only the reply that empties the map builds the list, from all beans
                        // collected so far.
                        if (cacheMap.isEmpty()) {
                            Single.create(SingleOnSubscribe<LessonListResult> {
                                val transLessonItems = buildLessonItems(lessonBeans)
                                it.onSuccess(transLessonItems)
                            })
                                    .compose(RxSchedulers.singleSchedulers())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.io())
                                    .subscribe { result, _ ->
                                        result?.run {
                                            mutableLiveData.postValue(AResult.Success(result))
                                        }
                                    }
                        }
                    }

                    // Both failure paths post an error but leave this batch's key in cacheMap, so
                    // no later reply of this load can empty it and build the list; onRequestFailed
                    // also toasts msg.
                    override fun onRequestException(code: Int, msg: String?) {
                        super.onRequestException(code, msg)
                        mutableLiveData.postValue(AResult.Error(Exception("获取单元详细数据错误")))
                    }

                    override fun onRequestFailed(code: Int, msg: String?) {
                        mutableLiveData.postValue(AResult.Error(Exception("获取单元详细数据错误")))
                        ToastUtils.showDefaultToastSafely(LawApplication.instance, msg)
                    }
                })
    }

    /**
     * Each item's totalIndex is its position in lessonItems when added; sorting by unit first
     * makes the result independent of the order batches replied in.
     */
    private fun buildLessonItems(list: ArrayList<ACCNewLessonBean>): LessonListResult {
        lessonItems.clear()
        nowProgressIndex = 0

        list.sortWith(UnitComparator)

        for (bean in list) {
            val unitCourseList = bean.list
            if (unitCourseList.isNullOrEmpty()) continue
            // A level test, or a unit with only one course, becomes a single item, and the loop
            // continues with the next unit.
            if (bean.isLevelTest == 1 || unitCourseList.size == 1) {
                val lessonBean = toLessonItem(bean, unitCourseList[0])
                lessonBean.localType = AccLessonItemTypeEnum.TYPE_ITEM_ONE_ITEM_OF_UNIT.type
                lessonBean.totalIndex = lessonItems.size
                if (unitCourseList[0].isNowProgress) {
                    nowProgressIndex = lessonBean.totalIndex
                }
                lessonItems.add(lessonBean)
                continue
            }

            // Four courses give TITLE, RIGHT, LEFT, RIGHT: odd indexes get RIGHT, even ones LEFT,
            // and index 0 is then overwritten with TITLE; courseIndex runs 1 to 4 and the fourth
            // is marked last of its unit.
            unitCourseList.forEachIndexed { index, course ->
                val item = toLessonItem(bean, course)
                item.level = curLoadingLevel
                if (index == unitCourseList.size - 1) {
                    item.isLastItemOfUnit = true
                }
                when {
                    index and 1 == 1 -> item.localType = AccLessonItemTypeEnum.TYPE_ITEM_RIGHT.type
                    else -> item.localType = AccLessonItemTypeEnum.TYPE_ITEM_LEFT.type
                }

                if (index == 0) {
                    item.localType = AccLessonItemTypeEnum.TYPE_ITEM_TITLE.type
                }

                item.courseIndex = index + 1
                item.totalIndex = lessonItems.size
                if (item.isNowProgress) {
                    nowProgressIndex = item.totalIndex
                }
                lessonItems.add(item)
            }

            // A separator follows each multi-course unit except the one whose id matches the last
            // sorted bean; single-item units never get one.
            if (bean.id != list.last().id) {
                val triangle = toLessonItem(bean, null)
                triangle.localType = AccLessonItemTypeEnum.TYPE_ITEM_TRIANGLE.type
                triangle.totalIndex = lessonItems.size
                triangle.sectionId = -2
                lessonItems.add(triangle)
            }
        }

        // An empty list gets no certificate or next-level items.
        if (lessonItems.isEmpty()) return LessonListResult(false, lessonItems, nowProgressIndex)
        certificate?.also {
            it.levelCertificate ?: return@also
            val lastLesson = lessonItems.last()

            /* 如果有证书数据了吧 */
            val lastItemOfList = lessonItems.last()
            // If the list ends in a single-item unit and the certificate's lockStatus is 1, that
            // item loses its current-progress mark.
            if (lastItemOfList.localType == AccLessonItemTypeEnum.TYPE_ITEM_ONE_ITEM_OF_UNIT.type && it.levelCertificate.lockStatus == 1) {
                lastItemOfList.isNowProgress = false
            }

            // A separator and then the certificate item follow the last lesson, taking unit and
            // level from it.
            val triangle = AccLessonItemBean()
            triangle.id = lastLesson.id
            triangle.unit = lastLesson.unit
            triangle.level = lastLesson.level
            triangle.localType = AccLessonItemTypeEnum.TYPE_ITEM_TRIANGLE.type
            triangle.totalIndex = lessonItems.size
            triangle.sectionId = -2
            lessonItems.add(triangle)

            val certificateItem = AccLessonItemBean()
            certificateItem.localType = AccLessonItemTypeEnum.TYPE_ITEM_CERTIFICATE.type
            certificateItem.unit = lastLesson.unit
            certificateItem.level = lastLesson.level
            certificateItem.lockStatus = it.levelCertificate.lockStatus
            certificateItem.completeStatus = it.levelCertificate.completeStatus
            certificateItem.lockAnimationStatus = it.levelCertificate.lockAnimationStatus
            certificateItem.backgroundPhoto = it.levelCertificate.backgroundUrl ?: ""
            certificateItem.isNowProgress = it.levelCertificate.isNowProgress
            certificateItem.thumbnailsPhoto = it.levelCertificate.thumbnailsPhoto ?: ""
            certificateItem.completeThumbnailsPhoto = it.levelCertificate.completeThumbnailsPhoto ?: ""
            certificateItem.buyStatus = it.levelCertificate.buyStatus
            certificateItem.type = 852
            certificateItem.totalIndex = lessonItems.size

            // The certificate becomes the progress target only when marked current and its
            // lockStatus is 1; nowProgressIndex then equals its totalIndex.
            if (it.levelCertificate.isNowProgress) {
                if (it.levelCertificate.lockStatus == 1) {
                    nowProgressIndex = lessonItems.size
                }
            }

            lessonItems.add(certificateItem)
        }

        // Appends a next-level button unless the requested level is levelList's last; a null
        // levelList adds nothing.
        if (isLastUnit) {
            unitSizeInfo!!.levelList?.run {
                if (curLoadingLevel != last().level) {
                    val nextLevelItem = AccLessonItemBean()
                    nextLevelItem.localType = AccLessonItemTypeEnum.TYPE_ITEM_NEXT_LEVEL.type
                    nextLevelItem.unit = lessonItems.last().unit
                    nextLevelItem.totalIndex = lessonItems.size
                    lessonItems.add(nextLevelItem)
                }
            }
        }
        /*
         * 1、如果是最后一个单元，还需要 添加拉证书用的。
         * 2、然后，如果当前 level 不是最后一个等级的话，再 添加下一等级按钮，。真是防晕车啊
         * */

        return LessonListResult(false, lessonItems, nowProgressIndex)
    }

    private fun toLessonItem(bean: ACCNewLessonBean, course: ACCNewLessonBean.ACCCourseBean?): AccLessonItemBean {
        return AccLessonItemBean.transToNewUnit(bean, course, curLoadingLevel)
    }

    /**
     * isAll is always false in this class. nowProgressIndex is an index into lessonItems.
     */
    data class LessonListResult(
            private val isAll: Boolean,
            val lessonItems: ArrayList<AccLessonItemBean>,
            val nowProgressIndex: Int
    )

    /**
     * Ascending by unit: units 3 and 1 give 2, so unit 1 sorts first.
     */
    private object UnitComparator : Comparator<ACCNewLessonBean> {
        override fun compare(o1: ACCNewLessonBean?, o2: ACCNewLessonBean?): Int {
            if (o1 == null || o2 == null) return -1
            return o1.unit - o2.unit
        }
    }

}
