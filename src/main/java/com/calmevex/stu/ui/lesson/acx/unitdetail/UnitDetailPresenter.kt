/*
 * Loads a course level's unit details in batches of at most two unit ids. It merges the batch
 * responses and flattens the units into display rows that are posted through liveData. loadUnits
 * resets the per-load state and records every expected batch key in requestedIds. It then sends
 * one requestUnits call per batch, chunking the units the same way. Each successful response
 * removes its key and appends its units to lessonBean.copyDataList under lock. When the map
 * becomes empty, buildResult sorts and expands the units and the rows are posted as Success.
 * Calling loadUnits again swaps in a new requestedIds map, so responses to the earlier load are
 * dropped.
 */
package com.calmevex.stu.ui.lesson.acx.unitdetail

import io.reactivex.schedulers.Schedulers

import app.config.AppSettings
import f.k.b.mvvm.ResultHolder
import app.net.RxSchedulers
import app.net.StudentApi

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCLessonBean
import com.calmevex.stu.bean.ACCLessonBean.ACCCourseBean
import com.calmevex.stu.bean.ACCLessonBean.ACCUnitBean
import com.calmevex.stu.bean.ACCLessonBean.InfoBean
import com.calmevex.stu.bean.ACCLessonBean.ServerUrlBean
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.ACXLessonBean
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils

import io.reactivex.Single

import java.util.Collections
import java.util.HashMap

class UnitDetailPresenter(private val service: StudentApi) :
    ResultHolder<ACCUnitSizeInfoBean, UnitDetailPresenter.ACCResultBean>() {

    /**
     * Serializes merging batch responses into lessonBean and building the result, because the
     * batches are separate requests whose callbacks can arrive in any order.
     */
    val lock: Any = Any()

    /**
     * Replaced on every loadUnits call; copyDataList gathers the units from all batches of the
     * current load.
     */
    var lessonBean: ACCLessonBean = ACCLessonBean()
        private set

    /**
     * The rows built by buildResult. This same instance is handed out in ACCResultBean and cleared
     * on the next build, so an earlier result's list changes with it.
     */
    private val flatUnitList = ArrayList<ACCUnitBean>()

    /**
     * Only index 0 is written. It holds the 0-based row position of the last course flagged
     * isNowProgress, or 0 if none is. The same array instance is handed out with every result.
     */
    private val visibleArray = arrayOf(0,0,0)

    /**
     * Set from data.isAll == 1. It chooses the error message and is passed on as isLoadMore.
     */
    private var isAllUnits: Boolean = true
    /**
     * Written into the level of every parsed batch, because the batch responses are not read for
     * it.
     */
    private var requestLevel: Int = -1
    /**
     * Keys are the toString of each batch's id list, e.g. "[11, 12]"; only the keys are used. The
     * identity of the map marks which load is current.
     */
    private var requestedIds = Collections.synchronizedMap(HashMap<Any, String>())

    private fun postLoadError() {
        if (isAllUnits) {
            liveData.postValue(AResult.Error(Exception("加载所有单元，获取单元详细数据错误")))
        } else {
            liveData.postValue(AResult.Error(Exception("获取单元详细数据错误")))
        }
    }

    /**
     * courseId and level come from the first unit only, so every batch of a load sends the same
     * values; loadUnits checks for an empty list before this is called. channel is "MOBILE" on
     * phones and "PAD" otherwise, and debug is 1 or 0.
     */
    private fun buildRequestParams(accUnitSizeInfoBean: ACCUnitSizeInfoBean): HashMap<String, Any> {
        return HashMap<String, Any>().apply {
            put("courseId", accUnitSizeInfoBean.data.units[0].courseId)
            put("level", accUnitSizeInfoBean.data.units[0].level)
            put("channel", if (DeviceUtils.isPhone()) "MOBILE" else "PAD")
            put("debug", if (AppSettings.getInstance().isDebug) 1 else 0)
        }
    }

    /**
     * Registers all batch keys before the first request is sent, so the map can only become empty
     * after the last batch has answered.
     */
    private fun prepareRequestedIds(accUnitSizeInfoBean: ACCUnitSizeInfoBean) {

        // A JSON round trip gives an independent copy, so the chunking below works on its own
        // objects.
        val deepUnitInfoBean = Gson().fromJson(
            Gson().toJson(accUnitSizeInfoBean),
            ACCUnitSizeInfoBean::class.java
        )

        // A new instance, not a cleared map: the identity check in requestUnits then rejects
        // responses to an earlier load.
        requestedIds = Collections.synchronizedMap(HashMap<Any, String>())

        val tempList = deepUnitInfoBean.data.units.toMutableList()

        // With ids 1 to 5 this adds "[1, 2]" and "[3, 4]" and leaves [5] for the tail. With 4 ids
        // it adds "[1, 2]" and the tail is [3, 4]. With 2 or fewer ids only the tail key is added.
        while (tempList.size > 2) {
            val unitIds = ArrayList<Long>().apply {
                for (i in 0..1) {
                    add(tempList[i].id.toLong())
                }
            }

            // Must match the key requestUnits removes; both come from ArrayList<Long>.toString().
            requestedIds[unitIds.toString()] = "123"

            tempList.removeAt(0)
            tempList.removeAt(0)
        }

        // The tail holds one or two ids, never zero, because this runs only for a non-empty unit
        // list.
        val unitIds = ArrayList<Long>().apply {
            for (i in tempList.indices) {
                add(tempList[i].id.toLong())
            }
        }

        requestedIds[unitIds.toString()] = "123"
    }

    /**
     * 局部加载，每两个单元请求一次
     * @param accUnitSizeInfoBean ACCUnitSizeInfoBean
     */
    fun loadUnits(accUnitSizeInfoBean: ACCUnitSizeInfoBean) {
        // Loading is posted first, even when the unit list turns out to be empty.
        liveData.postValue(AResult.Loading)

        // A fresh bean, so units from a previous load are not mixed into copyDataList.
        lessonBean = ACCLessonBean().also { bean ->
            bean.data = InfoBean()
        }

        isAllUnits = accUnitSizeInfoBean.data.isAll == 1
        requestLevel = accUnitSizeInfoBean.data.requestLevel

        // An empty list posts an error and returns before requestedIds is rebuilt or any request
        // is sent.
        if (accUnitSizeInfoBean.data.units.isEmpty()) {
            postLoadError()
            return
        }

        // Must run before any request is sent; see prepareRequestedIds.
        prepareRequestedIds(accUnitSizeInfoBean)

        val tempList = accUnitSizeInfoBean.data.units.toMutableList()
        // Same chunking as prepareRequestedIds, so each request's unitIds matches exactly one
        // registered key.
        while (tempList.size > 2) {
            val requestParams = buildRequestParams(accUnitSizeInfoBean)

            val shouldGetUnitIds = ArrayList<Long>().apply {
                for (i in 0..1) {
                    add(tempList[i].id.toLong())
                }
            }

            // Stored as an ArrayList<Long>, whose toString is the key that the success callback
            // removes.
            requestParams["unitIds"] = shouldGetUnitIds

            /**
             * 循环中， 比如先移除自己, 这样，新的List，从0开始
             */
            tempList.removeAt(0)
            tempList.removeAt(0)

            // Requests are sent without waiting for each other; the order of the responses is not
            // fixed.
            requestUnits(requestParams)
        }

        /**
         * 剩下最后一个li, 直接加到请求列表中去
         */
        val lastRequestParams = buildRequestParams(accUnitSizeInfoBean).apply {
            val newList = ArrayList<Long>().apply {
                for (i in tempList.indices) {
                    add(tempList[i].id.toLong())
                }
            }

            put("unitIds", newList)
        }

        // The tail batch of one or two ids always gets its own request.
        requestUnits(lastRequestParams)
    }

    /**
     * 请求单元详细数据
     * @param params HashMap<String, Any>
     */
    private fun requestUnits(params: HashMap<String, Any>) {
        // Captures the map that was current when this batch was sent.
        val loadIds = requestedIds

        service.listRegularSystemUnits(params)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object :
                SingleSubscriber<List<ACXLessonBean>>() {
                override fun onRequestSuccess(data: List<ACXLessonBean>) {
                    // A response that belongs to an earlier load is ignored.
                    if (loadIds !== requestedIds) return

                    //请求过的id们. 只有当 map 为空了的时候，再up ui
                    requestedIds.remove((params["unitIds"] as List<*>).toString())

                    // The key removal above runs outside the lock, while the merge and the
                    // emptiness check run inside it.
                    synchronized(lock) {
                        val parsedLessonBean =
                            parseLessonBean(data) // 先从源数据初始化any  lesson, then get units list
                        // parseLessonBean returns units typed as ACCUnitBean, with level set to
                        // requestLevel.
                        val unitsArr = parsedLessonBean.data.units

                        // 解析出的单元为空时，优先用 levelCnTitle 作为错误信息
                        if (unitsArr.isEmpty()) {

                            // levelCnTitle becomes the error message when it is non-empty;
                            // otherwise the generic load error is posted.
                            if (!parsedLessonBean.data.levelCnTitle.isNullOrEmpty()) {
                                liveData.postValue(AResult.Error(Exception(parsedLessonBean.data.levelCnTitle)))
                            } else {
                                postLoadError()
                            }

                            // The key is already removed, and this batch adds nothing to
                            // copyDataList and posts no Success.
                            return
                        }

                        // Created on the first batch that returns units.
                        if (lessonBean.copyDataList == null)
                            lessonBean.copyDataList = ArrayList()

                        for (acxUnitBean in parsedLessonBean.data.units) {
                            lessonBean.copyDataList.add(acxUnitBean)
                        }

                        // Only the batch that empties the map gets here. lessonBean.data is taken
                        // from that batch, so its units field holds only that batch's units, while
                        // copyDataList holds the units of all batches.
                        if (requestedIds.isEmpty()) {
                            lessonBean.data = parsedLessonBean.data

                            //请求完成,up ui
                            Single.create<ACCResultBean> {
                                // buildResult runs inside the Single.
                                it.onSuccess(buildResult(lessonBean))
                            }
                                .compose(RxSchedulers.singleSchedulers())
                                .subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .subscribe { t, _ ->
                                    if (t != null) {
                                        // A null result posts nothing.
                                        liveData.postValue(AResult.Success(t))
                                    }
                                }

                        }
                    }
                }

                // After the superclass handling, the load error is posted; the batch key stays in
                // requestedIds.
                override fun onRequestException(code: Int, msg: String?) {
                    super.onRequestException(code, msg)
                    postLoadError()
                }

                override fun onRequestFailed(code: Int, msg: String?) {
                    // Posts the load error and also shows the server message as a toast.
                    postLoadError()
                    ToastUtils.showDefaultToastSafely(LawApplication.instance, msg)
                }
            })
    }

    /**
     * Rebuilds flatUnitList from copyDataList, sorted by unit number. Each unit expands into rows
     * tagged with localType, and courseIndex holds the course's 1-based position within its unit.
     */
    private fun buildResult(accLessonBean: ACCLessonBean): ACCResultBean {

        flatUnitList.clear()

        // Resets the progress row to 0 before scanning.
        visibleArray[0] = 0

        // Sorts in place by ascending unit number, so later builds see copyDataList already
        // ordered.
        accLessonBean.copyDataList.sortWith(UnitOrderComparator)
        // 按 localType 把每个单元展开成列表项
        for (acxUnitBean in accLessonBean.copyDataList) {

            // Units with a null entry or no course list produce no rows.
            if (acxUnitBean?.list == null) continue

            when {
                // Unit 0 with one course yields a single localType 5 row. With two courses it
                // yields one localType 6 row that holds both. A placeholder row follows in either
                // case.
                acxUnitBean.unit == 0 && (acxUnitBean.list.size == 1 || acxUnitBean.list.size == 2) -> {
                    if (acxUnitBean.list.size == 1) {

                        val copiedAccUnitBean = copyUnit(acxUnitBean).apply {
                            localType = 5

                            list = arrayOf(
                                acxUnitBean.list[0].apply {
                                    // apply changes the shared course object, so the courseIndex
                                    // of the course in copyDataList changes as well.
                                    courseIndex = 1
                                }
                            )
                        }

                        flatUnitList.add(copiedAccUnitBean)

                        // totalIndex is the row's 1-based position in flatUnitList.
                        copiedAccUnitBean.totalIndex = flatUnitList.size

                        //普通课找当前课
                        val progressCourseBeans = copiedAccUnitBean.list[0]
                        if (progressCourseBeans.isNowProgress) {
                            // The 0-based position of the row just added.
                            visibleArray[0] = flatUnitList.size - 1
                        }

                    } else {

                        val copiedAccUnitBean = copyUnit(acxUnitBean).apply {
                            localType = 6
                            courseBeLeft = 2
                            list = arrayOf(
                                acxUnitBean.list[0].also {
                                    it.courseIndex = 1
                                },
                                acxUnitBean.list[1].also {
                                    it.courseIndex = 2
                                }
                            )
                        }

                        flatUnitList.add(copiedAccUnitBean)
                        copiedAccUnitBean.totalIndex = flatUnitList.size

                        //普通课找当前课
                        val progressCourseBeans = copiedAccUnitBean.list
                        if (progressCourseBeans[0].isNowProgress) {
                            visibleArray[0] = flatUnitList.size - 1
                        }
                        if (progressCourseBeans[1].isNowProgress) {
                            visibleArray[0] = flatUnitList.size - 1
                        }

                    }

                    //添加一个占位课程
                    val placeholderUnitBean = ACCUnitBean().apply {
                        id = acxUnitBean.id
                        unit = acxUnitBean.unit
                        list = arrayOf(ACCCourseBean())
                        localType = 4
                        // list is assigned twice; the second assignment wins and leaves one course
                        // with courseIndex 333.
                        list = arrayOf(ACCCourseBean().apply {
                            courseIndex = 333
                        })
                    }
                    // A placeholder row follows the unit's last course row.
                    flatUnitList.add(placeholderUnitBean)
                    placeholderUnitBean.totalIndex = flatUnitList.size
                }

                // A level-test unit becomes one localType 3 row, and only its first course is
                // checked for progress.
                acxUnitBean.isLevelTest == 1 -> {

                    val levelTestUnitBean = copyUnit(acxUnitBean).apply {
                        localType = 3
                    }
                    flatUnitList.add(levelTestUnitBean)
                    levelTestUnitBean.totalIndex = flatUnitList.size

                    //级测找当前课
                    val progressCourseBeans = levelTestUnitBean.list[0]
                    if (progressCourseBeans.isNowProgress) {
                        visibleArray[0] = flatUnitList.size - 1
                    }

                    // Units sorted after a level test produce no rows at all.
                    break // leave the loop
                }


                else -> {
                    // For 4 courses: index 0 adds nothing. Index 1 adds a pair row (localType 0,
                    // courseIndex 1 and 2). Index 2 adds localType 1 with courseIndex 3 and
                    // courseBeLeft 1. Index 3 adds localType 2 with courseIndex 4, followed by a
                    // placeholder.
                    for (index in acxUnitBean.list.indices) {
                        when {
                            // This branch is tested first, so a two-course unit gets only the pair
                            // row and no placeholder. A one-course unit reaches no branch and adds
                            // no rows.
                            index > 0 && index == 1 -> {
                                val copiedAccUnitBean = copyUnit(acxUnitBean).apply {
                                    localType = 0
                                    courseBeLeft = 2
                                    list = arrayOf(
                                        acxUnitBean.list[0].also {
                                            it.courseIndex = index
                                        },
                                        acxUnitBean.list[1].also {
                                            it.courseIndex = index + 1
                                        }
                                    )
                                }

                                flatUnitList.add(copiedAccUnitBean)
                                copiedAccUnitBean.totalIndex = flatUnitList.size

                                //普通课找当前课
                                val progressCourseBeans = copiedAccUnitBean.list
                                if (progressCourseBeans[0].isNowProgress) {
                                    visibleArray[0] = flatUnitList.size - 1
                                }
                                if (progressCourseBeans[1].isNowProgress) {
                                    visibleArray[0] = flatUnitList.size - 1
                                }
                            }

                            // Reached only for the last course when there are at least 3 courses.
                            index > 0 && index == acxUnitBean.list.size - 1 -> {
                                val copiedAccUnitBean = copyUnit(acxUnitBean).apply {
                                    localType = 2
                                    list = arrayOf(acxUnitBean.list[index].also {
                                        it.courseIndex = index + 1
                                    })

                                    // Even indexes get courseBeLeft 1; for example, index 2 is the
                                    // third course. Odd indexes leave courseBeLeft unset.
                                    if (index % 2 == 0) {
                                        courseBeLeft = 1
                                    }
                                }

                                flatUnitList.add(copiedAccUnitBean)
                                copiedAccUnitBean.totalIndex = flatUnitList.size

                                //找当前课
                                val progressCourseBeans = copiedAccUnitBean.list[0]
                                if (progressCourseBeans.isNowProgress) {
                                    visibleArray[0] = flatUnitList.size - 1
                                }

                                //添加一个占位课程
                                val placeholderUnitBean = ACCUnitBean().apply {
                                    id = acxUnitBean.id
                                    unit = acxUnitBean.unit
                                    list = arrayOf(ACCCourseBean())
                                    localType = 4
                                    list = arrayOf(ACCCourseBean().apply {
                                        courseIndex = 333
                                    })
                                }
                                flatUnitList.add(placeholderUnitBean)
                                placeholderUnitBean.totalIndex = flatUnitList.size
                            }

                            // Middle courses from index 2 up to the second-to-last course.
                            index > 0 -> {
                                val copiedAccUnitBean = copyUnit(acxUnitBean).apply {
                                    localType = 1
                                    list = arrayOf(acxUnitBean.list[index].also {
                                        it.courseIndex = index + 1
                                    })

                                    if (index % 2 == 0) {
                                        courseBeLeft = 1
                                    }
                                }

                                flatUnitList.add(copiedAccUnitBean)
                                copiedAccUnitBean.totalIndex = flatUnitList.size

                                //普通课找当前课
                                val progressCourseBeans = copiedAccUnitBean.list[0]
                                if (progressCourseBeans.isNowProgress) {
                                    visibleArray[0] = flatUnitList.size - 1
                                }
                            }
                        }
                    }
                }

            }
        }

        /**
         * 把 data 数据取出来转换
         */
        return ACCResultBean(levelInfo = buildLevelInfo(accLessonBean.data),
            resultList = flatUnitList,
            visibleArray = visibleArray)
    }

    /**
     * Copies the level fields of InfoBean into ACCLevelInfo. isLoadMore is taken from isAllUnits
     * rather than from data.
     */
    private fun buildLevelInfo(data: InfoBean): ACCLevelInfo {
        return ACCLevelInfo(
            isLoadMore = isAllUnits,
            id = data.id,
            stuId = data.stuId,
            courseId = data.courseId,
            level = data.level,
            courseLevelId = data.courseLevelId,
            levelCnTitle = data.levelCnTitle,
            levelEnTitle = data.levelEnTitle,
            stuStatus = data.stuStatus,
            courseCnName = data.courseCnName,
            courseEnName = data.courseEnName,
            courseExpireDate = data.courseExpireDate,
            trailLevel = data.trailLevel,
            levelLockStatus = data.levelLockStatus,
            isPermanent = data.isPermanent,
            ptUrl = data.ptUrl,
            serverAccounts = data.serverAccounts
        )
    }

    /**
     * 返回的Result 数据格式 bean
     */
    data class ACCResultBean(
        val levelInfo: ACCLevelInfo,
        val resultList: ArrayList<ACCUnitBean>,
        val visibleArray: Array<Int>
    )

    /**
     * A flat, mutable copy of the level info, returned alongside the rows.
     */
    data class ACCLevelInfo(
        var isLoadMore: Boolean = true,
        var id: Long = 0L,
        var stuId: Int = 0,
        var courseId: Int = 0,
        var level: Int = 0,
        var courseLevelId: String? = null,
        var levelCnTitle: String? = null,
        var levelEnTitle: String? = null,
        var stuStatus: Int = 0,
        var courseCnName: String? = null,
        var courseEnName: String? = null,
        var courseExpireDate: Long = 0L,
        var trailLevel: String? = null,
        var levelLockStatus: Int = 0,
        var isPermanent: Int = 0,
        var ptUrl: String? = null,
        var serverAccounts: ServerUrlBean? = null
    )

    /**
     * The subclass keeps the generic ArrayList<ACCUnitBean> type so that Gson can read it.
     */
    private class UnitListTypeToken : TypeToken<ArrayList<ACCUnitBean>>()
    private object UnitOrderComparator : Comparator<ACCUnitBean?> {
        override fun compare(prev: ACCUnitBean?, post: ACCUnitBean?): Int {
            // Orders by ascending unit number, e.g. units 3 and 1 give 2, so unit 1 sorts first.
            // If either side is null, the result is -1.
            return if (prev != null && post != null) prev.unit - post.unit else -1
        }
    }


    /**
     * 解析 增量Li 源数据 到 ACCLessonBean
     */
    private fun parseLessonBean(data: List<ACXLessonBean>): ACCLessonBean {
        // Converts the response through JSON into ACCUnitBean objects. Apart from level and units,
        // every InfoBean field keeps the default from its constructor.
        return ACCLessonBean().apply {
            this.data = InfoBean().apply {
                this.level = requestLevel
                this.units =
                    Gson().fromJson<ArrayList<ACCUnitBean>>(
                        Gson().toJson(data),
                        UnitListTypeToken().type
                    ).toTypedArray()
            }
        }
    }

    /**
     * A shallow copy: the course array is shared with the source unit, and localType, totalIndex
     * and courseBeLeft are not copied, so callers set them on the copy.
     */
    private fun copyUnit(acxBean : ACCUnitBean) = ACCUnitBean().apply {
        unit = acxBean.unit
        cnTitle = acxBean.cnTitle
        enTitle = acxBean.enTitle
        coverPhoto = acxBean.coverPhoto
        backgroundPhoto = acxBean.backgroundPhoto
        videoUrl = acxBean.videoUrl
        isLevelTest = acxBean.isLevelTest
        list = acxBean.list
        id = acxBean.id
    }
}
