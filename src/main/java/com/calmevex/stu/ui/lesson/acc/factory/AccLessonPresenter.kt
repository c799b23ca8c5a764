/*
 * Loads one course level's lesson units through batched network requests, waits until every batch
 * (and, for the final unit range, the level certificate) has answered, then flattens the sorted
 * units into one list of display items posted as a result. loadUnits resets the shared state,
 * bumps a generation counter and, after a 1.5 s delay, calls requestLessonsInBatches.
 * recordRequestKeys fills pendingRequests with one key per batch, and each answer removes its key.
 * When the map empties, buildItemsAsync runs buildLessonItems on an IO thread under a class-wide
 * lock and posts Success through mutableLiveData. Lesson responses from an older generation are
 * ignored.
 */
package com.calmevex.stu.ui.lesson.acc.factory

import androidx.lifecycle.MediatorLiveData
import app.config.AppSettings
import f.k.b.mvvm.ResultHolder
import app.net.RxSchedulers
import app.net.StudentApi
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCNewLessonBean
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.ACCUnitSizeInfoBean.ACCSingleUnitInfoBean
import com.calmevex.stu.bean.AccCertificateBean
import com.calmevex.stu.bean.AccLessonItemBean
import com.calmevex.stu.bean.AccLessonItemTypeEnum
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import java.util.HashMap
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class AccLessonPresenter constructor(
        private val lessonService: StudentApi) : ResultHolder<ACCUnitSizeInfoBean, AccLessonListViewModel.LessonListResult>() {

    private var unitSizeInfo: ACCUnitSizeInfoBean? = null
    /**
     * Collects every unit returned by all batches of the current load; cleared in loadUnits and
     * sorted in place when the items are built.
     */
    val lessonResponses: MutableList<ACCNewLessonBean> = Collections.synchronizedList(mutableListOf())
    private var certificate: AccCertificateBean? = null
    /**
     * Set to the totalIndex of the item flagged as in progress, and reset to 0 at the start of
     * each build.
     */
    private var currentIndex = 0
    /**
     * True when the requested range ends at unitSizeInfo.lastUnitId; this adds the certificate
     * request and allows the next-level item.
     */
    private var isLastUnit = false
    private val lessonItems: ArrayList<AccLessonItemBean> = arrayListOf()
    /**
     * Keys are a batch's unitIds list as text, for example "[7, 8]", plus "levelCertificate"; only
     * the keys are read. The whole map is replaced on each load.
     */
    private var pendingRequests: MutableMap<Any, String> = Collections.synchronizedMap(HashMap())
    val certificateLiveData = MediatorLiveData<AccCertificateBean>()
    /**
     * Taken from requestLevel on each load, stamped on the built items and compared with the last
     * entry of levelList.
     */
    private var curLoadingLevel = -1
    @Volatile
    private var loadGeneration = 0
    private var debugFlag = "1"

    /**
     * Reads courseId and level from the first unit, so unitSizeInfo must be set and hold at least
     * one unit; loadUnits checks this before any request is made.
     */
    private fun buildRequestParams() = HashMap<String, Any>().apply {
        put("courseId", unitSizeInfo!!.data.units[0].courseId)
        put("level", unitSizeInfo!!.data.units[0].level)
        put("channel", if (DeviceUtils.isPhone()) "MOBILE" else "PAD")
        put("debug", debugFlag)
    }

    /**
     * A 0 ms timer moves the build onto an IO thread. onNext builds the list and onComplete posts
     * it. onError is empty, so a build that throws posts nothing.
     */
    private fun buildItemsAsync() {
        var result: AccLessonListViewModel.LessonListResult? = null
        Observable.timer(0, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : Observer<Long> {
                    override fun onComplete() {
                        result?.let { mutableLiveData.postValue(AResult.Success(it)) }
                    }

                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(t: Long) {
                        // The same class-wide lock guards the appends in requestLessons, so the
                        // list is not sorted or read while a response is being added.
                        synchronized(AccLessonPresenter::class.java) {
                            result = buildLessonItems(lessonResponses)
                        }
                    }

                    override fun onError(e: Throwable) {
                    }
                })
    }

    /**
     * Entry point for a level. It posts Loading, clears the previous results and certificate, and
     * sets the debug flag that is sent with every request.
     */
    fun loadUnits(accUnitSizeInfoBean: ACCUnitSizeInfoBean) {
        mutableLiveData.postValue(AResult.Loading)
        //本地缓存对象
        unitSizeInfo = accUnitSizeInfoBean
        //lessonResponses的获取是异步的并且可能请求多次 所以需要先请求lessonResponses数据然后在进行调用处理
        lessonResponses.clear()
        // Captured here so the delayed callback can tell whether a newer loadUnits call replaced
        // this one.
        val generation = ++loadGeneration
        curLoadingLevel = accUnitSizeInfoBean.data.requestLevel
        certificate = null
        debugFlag = if (AppSettings.getInstance().isDebug) "1" else "0"
        val originUnits = accUnitSizeInfoBean.data.units
        // With no units there is nothing to request, so an Error is posted and pendingRequests is
        // left untouched.
        if (originUnits.size == 0) {
            mutableLiveData.postValue(AResult.Error(Exception("获取单元详细数据错误")))
            return
        }
        try {
            // After 1500 ms only the call whose generation is still current sends requests, so
            // several quick calls end in a single load for the last one.
            Observable.timer(1500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(object : Observer<Long> {
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: Long) {
                            if (generation == loadGeneration) {
                                requestLessonsInBatches(accUnitSizeInfoBean.data.units.toList())
                            }
                        }

                        override fun onError(e: Throwable) {
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Each of the three outcomes removes the "levelCertificate" key, and the list is built whether
     * the certificate arrived or not. Only a success stores it and posts it to
     * certificateLiveData.
     */
    private fun requestCertificate(courseId: Int, level: Int) {
        lessonService.getAccCertificate(courseId.toLong(), level)
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(object : SingleSubscriber<AccCertificateBean>() {
                    override fun onRequestSuccess(data: AccCertificateBean) {
                        pendingRequests.remove("levelCertificate")
                        certificate = data
                        certificateLiveData.postValue(data)
                        // The build starts here only if every lesson batch has already answered.
                        if (pendingRequests.isEmpty()) {
                            buildItemsAsync()
                        }
                    }

                    override fun onRequestException(code: Int, message: String?) {
                        super.onRequestException(code, message)
                        pendingRequests.remove("levelCertificate")
                        if (pendingRequests.isEmpty()) {
                            buildItemsAsync()
                        }
                    }

                    override fun onRequestFailed(code: Int, message: String?) {
                        pendingRequests.remove("levelCertificate")
                        if (pendingRequests.isEmpty()) {
                            buildItemsAsync()
                        }
                    }
                })
    }

    private fun toLessonItem(unit: ACCNewLessonBean, course: ACCNewLessonBean.ACCCourseBean? = null): AccLessonItemBean {
        return AccLessonItemBean.transToNewUnit(unit, course, curLoadingLevel)
    }


    /**
     * 构建数据源
     * @param data 单元列表
     * @return LessonListResult
     */
    private fun buildLessonItems(data: List<ACCNewLessonBean>): AccLessonListViewModel.LessonListResult {
        // lessonItems is reused, so each build overwrites the previous output, and the returned
        // result holds this same list instance.
        lessonItems.clear()
        currentIndex = 0
        //统一给所有单元进行排序
        Collections.sort(data, UnitOrderComparator)
        // UnitOrderComparator has already reordered lessonResponses itself by ascending unit
        // number at this point.
        outLoop@ for (unit in data) {
            if (unit.list == null || unit.list.isEmpty()) {
                //无课程 直接跳过防止出现空unit
                continue@outLoop
            }
            // A level test or a single-lesson unit becomes one item, and the loop continues with
            // the next unit.
            if (unit.isLevelTest == 1 || unit.list.size == 1) {
                /**
                 * 此处单元非一单元多课时的解决方案
                 */
                val uniLesson = toLessonItem(unit, unit.list[0]).apply {
                    // totalIndex always equals the item's position in lessonItems, which is why it
                    // is read before add.
                    localType = AccLessonItemTypeEnum.TYPE_ITEM_ONE_ITEM_OF_UNIT.type
                    totalIndex = lessonItems.size
                }
                if (unit.list[0].isNowProgress) {
                    currentIndex = uniLesson.totalIndex
                }
                lessonItems.add(uniLesson)
                continue@outLoop
            } else {
                //非一单元一课时的情况
                var index = 0
                // The first lesson becomes a title; the others alternate by index parity. Four
                // lessons give TITLE, RIGHT, LEFT, RIGHT, and the last one is marked
                // isLastItemOfUnit. courseIndex is 1-based because index is incremented first.
                unit.list.forEach {
                    var item = toLessonItem(unit, it)
                    item.level = curLoadingLevel
                    if (index == unit.list.size - 1) {
                        item.isLastItemOfUnit = true
                    }
                    item.localType = if (index and 1 == 1) {
                        AccLessonItemTypeEnum.TYPE_ITEM_RIGHT.type
                    } else {
                        AccLessonItemTypeEnum.TYPE_ITEM_LEFT.type
                    }
                    if (index == 0) {
                        item.localType = AccLessonItemTypeEnum.TYPE_ITEM_TITLE.type
                    }
                    index++
                    item.courseIndex = index
                    item.totalIndex = lessonItems.size
                    if (item.isNowProgress) {
                        currentIndex = item.totalIndex
                    }
                    lessonItems.add(item)
                }
                //由于三角形的数量是课程数量-1 所以单独处理最后一个课程的情况
                if (unit.id != data.last().id) {
                    val backLine = toLessonItem(unit).apply {
                        this.localType = AccLessonItemTypeEnum.TYPE_ITEM_TRIANGLE.type
                        this.totalIndex = lessonItems.size
                        this.sectionId = -2
                    }
                    lessonItems.add(backLine)
                }

            }
        }

        // The certificate block needs a fetched certificate with levelCertificate and at least one
        // item. It appends a triangle and then the certificate item, both tagged with the last
        // item's unit and level.
        if (certificate != null && certificate!!.levelCertificate != null && lessonItems.isNotEmpty()) {
            val lessonLast = lessonItems.last()
            // When the list ends with a single-item unit and the certificate has lockStatus 1,
            // that unit's in-progress flag is cleared.
            if (lessonItems.last().localType == AccLessonItemTypeEnum.TYPE_ITEM_ONE_ITEM_OF_UNIT.type) {
                val levelCertificate = certificate?.levelCertificate
                if (levelCertificate?.lockStatus == 1) {
                    lessonLast.isNowProgress = false
                }
            }
            lessonItems.add(AccLessonItemBean().apply {
                id = lessonLast.id
                unit = lessonLast.unit
                level = lessonLast.level
                localType = AccLessonItemTypeEnum.TYPE_ITEM_TRIANGLE.type
                totalIndex = lessonItems.size
                sectionId = -2
            })
            lessonItems.add(AccLessonItemBean().apply {
                localType = AccLessonItemTypeEnum.TYPE_ITEM_CERTIFICATE.type
                unit = lessonLast.unit
                level = lessonLast.level
                lockStatus = certificate!!.levelCertificate!!.lockStatus
                completeStatus = certificate!!.levelCertificate!!.completeStatus
                lockAnimationStatus = certificate!!.levelCertificate!!.lockAnimationStatus
                backgroundPhoto = certificate!!.levelCertificate!!.backgroundUrl ?: ""
                isNowProgress = certificate!!.levelCertificate!!.isNowProgress
                thumbnailsPhoto = certificate!!.levelCertificate!!.thumbnailsPhoto ?: ""
                completeThumbnailsPhoto = certificate!!.levelCertificate!!.completeThumbnailsPhoto
                        ?: ""
                buyStatus = certificate!!.levelCertificate!!.buyStatus
                type = 852
                totalIndex = lessonItems.size
                // Because lessonItems.size is read before the add, currentIndex here equals the
                // certificate item's totalIndex.
                if (certificate!!.levelCertificate!!.isNowProgress && certificate!!.levelCertificate!!.lockStatus == 1) {
                    currentIndex = lessonItems.size
                }
            })
        }
        // The next-level item is added only for the final unit range, and only when the current
        // level is not the last entry of levelList.
        if (lessonItems.isNotEmpty() && isLastUnit) {
            //左字体添加(下一个级别)
            val levelList = unitSizeInfo!!.levelList
            if (levelList != null) {
                //不是最后一级的直接添加,最后一级的不管
                if (curLoadingLevel != levelList.last().level) {
                    lessonItems.add(AccLessonItemBean().apply {
                        localType = AccLessonItemTypeEnum.TYPE_ITEM_NEXT_LEVEL.type
                        unit = lessonItems.last().unit
                        totalIndex = lessonItems.size
                    })
                }
            }
        }
        return AccLessonListViewModel.LessonListResult(true, lessonItems, currentIndex)
    }

    /**
     * 客户端拆分请求lesson数据集合
     */
    private fun requestLessonsInBatches(resources: List<ACCSingleUnitInfoBean>) {

        // isLastUnit must be set first: recordRequestKeys reads it to expect the certificate.
        val lastId = resources.last().id
        isLastUnit = lastId == unitSizeInfo?.lastUnitId

        recordRequestKeys(resources)

        // While more than two units remain, pairs are taken off the front; the remaining one or
        // two form the last batch. Five units give [1,2], [3,4], [5]; four give [1,2], [3,4];
        // three give [1,2], [3].
        val list = LinkedList<ACCSingleUnitInfoBean>(resources)

        while (list.size > 2) {

            val unitIds = list.pollFirst().let { mutableListOf(it.id) }
                    .apply {
                        add(list.pollFirst().id)
                    }

            buildRequestParams().apply {
                put("unitIds", unitIds)
            }.also {
                requestLessons(it)
            }
        }

        val unitIds = list.mapTo(mutableListOf()) {
            it.id
        }

        buildRequestParams().apply {
            put("unitIds", unitIds)
        }.also {
            requestLessons(it)
        }
        // The certificate request uses the first unit's courseId and is sent after every lesson
        // batch.
        if (isLastUnit) {
            requestCertificate(resources[0].courseId, curLoadingLevel)
        }
    }

    /**
     * Must split units exactly as requestLessonsInBatches does and build the same key text,
     * because each answer removes its key by unitIds.toString(). It runs before any request so an
     * early answer cannot find the map empty.
     */
    private fun recordRequestKeys(list: List<ACCSingleUnitInfoBean>) {
        // A new map drops any keys still pending from an earlier load.
        pendingRequests = Collections.synchronizedMap(HashMap<Any, String>())
        val linked = LinkedList<ACCSingleUnitInfoBean>(list)
        while (linked.size > 2) {
            val unitIds = linked.pollFirst().let { mutableListOf(it.id) }
                    .apply {
                        this.add(linked.pollFirst().id)
                    }
            pendingRequests[unitIds.toString()] = "123"
        }

        val unitIds = linked.mapTo(mutableListOf()) { it.id }
        pendingRequests[unitIds.toString()] = "123"
        if (isLastUnit) {
            pendingRequests["levelCertificate"] = "123"
        }
    }

    private fun requestLessons(params: HashMap<String, Any>) {
        // Captured per request so an answer arriving after a newer loadUnits call is ignored.
        val generation = loadGeneration
        lessonService.listSystemUnits(params)
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(object : SingleSubscriber<List<ACCNewLessonBean>>() {
                    override fun onRequestSuccess(data: List<ACCNewLessonBean>) {
                        if (generation != loadGeneration) return
                        // List text matches the key written by recordRequestKeys, for example "[7,
                        // 8]".
                        val unitIds = params["unitIds"] as List<*>
                        pendingRequests.remove(unitIds.toString())
                        // An empty answer posts Error and does not start the build, even when its
                        // key was the last one pending.
                        if (data.isEmpty()) {
                            mutableLiveData.postValue(AResult.Error(Exception("获取单元详细数据错误")))
                        } else {
                            // The append and the emptiness check share the build's lock, so the
                            // last answer triggers exactly one build after its data is in.
                            synchronized(AccLessonPresenter::class.java) {
                                lessonResponses.addAll(data)
                                if (pendingRequests.isEmpty()) {
                                    buildItemsAsync()
                                }
                            }
                        }
                    }

                    // Failures post Error but keep their key, so pendingRequests never empties for
                    // this load and no list is built.
                    override fun onRequestException(code: Int, message: String?) {
                        super.onRequestException(code, message)
                        mutableLiveData.postValue(AResult.Error(Exception("获取单元详细数据错误")))
                    }

                    override fun onRequestFailed(code: Int, message: String?) {
                        mutableLiveData.postValue(AResult.Error(Exception("获取单元详细数据错误")))
                        ToastUtils.showDefaultToastSafely(LawApplication.instance, message)
                    }
                })
    }
}
