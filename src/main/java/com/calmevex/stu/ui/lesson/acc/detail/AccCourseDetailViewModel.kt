/*
 * Feeds the ACC course detail screen by merging the results of many request objects into LiveData
 * fields. loadCourse starts the chain: the unit-size result for a level goes through
 * onUnitSizeLoaded, which publishes the level state and then starts both the nearby-unit list and
 * the full-unit list from the same info. The refreshing flag links applyStudentLesson to the
 * nearby-list source, sending a re-read into targetUnitList instead of firstUnitList. Taps go
 * through onLessonItemSelected, which sets one item field, an event or a toast. A locked item goes
 * to unlock, which calls back into onLessonItemSelected once the server agrees.
 */
package com.calmevex.stu.ui.lesson.acc.detail

import android.app.Activity
import android.app.Application
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.EventBuilder
import app.config.AppSettings
import app.data.repository.ShowActivityViewModel
import app.lesson.detail.LessonListViewModel
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import app.share.data.ShareDataLoader
import app.share.data.ShareDataType
import app.ui.dialog.ConfirmDialog
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.AccCertificateBean
import com.calmevex.stu.bean.AccLessonItemBean
import com.calmevex.stu.bean.AccLessonItemTypeEnum
import com.calmevex.stu.bean.ShowActivityBean
import com.calmevex.stu.bean.StudentLessonBean
import com.calmevex.stu.data.models.AccLevel
import com.calmevex.stu.data.models.AppShareData
import com.calmevex.stu.data.models.basicdatamapper.StuStatus
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.result.AResult
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.lesson.acc.ShareUtils
import com.calmevex.stu.ui.lesson.acc.factory.AccLessonListViewModel
import com.calmevex.stu.ui.lesson.acc.factory.AccLessonPresenter
import com.calmevex.stu.ui.lesson.acc.factory.CertificateUpdateViewModel
import com.calmevex.stu.ui.lesson.acc.factory.CompleteCertificateRequest
import com.calmevex.stu.ui.lesson.acc.factory.CourseSectionStatusRequest
import com.calmevex.stu.ui.lesson.acc.factory.LessonUnitTestRequest
import com.calmevex.stu.ui.lesson.acc.factory.UnitSizeInfoRequest
import com.calmevex.stu.ui.lesson.acc.factory.UpdateAccLevelRequest
import com.calmevex.stu.ui.lesson.acc.factory.UpdateCertificateParam
import com.calmevex.stu.ui.lesson.acc.unlock.LevelSelectDialog
import com.calmevex.stu.ui.lesson.acx.unitdetail.StudentLessonLoader
import com.calmevex.stu.util.ToastUtils
import f.k.b.viewmodel.BaseViewModel
import org.json.JSONObject

/**
 * The ACC course screen's state: the level's unit sizes, the units around the current one first
 * and then all of them, the certificate, and what a tapped item opens.
 */
class AccCourseDetailViewModel(
    app: Application,
    private val studentLessonLoader: StudentLessonLoader,
    private val updateAccLevelRequest: UpdateAccLevelRequest,
    private val unitSizeInfoRequest: UnitSizeInfoRequest,
    private val accLessonListViewModel: AccLessonListViewModel,
    private val accLessonPresenter: AccLessonPresenter,
    private val completeCertificateRequest: CompleteCertificateRequest,
    private val lessonUnitTestRequest: LessonUnitTestRequest,
    private val showActivityViewModel: ShowActivityViewModel,
    private val certificateUpdateViewModel: CertificateUpdateViewModel,
    private val lessonListViewModel: LessonListViewModel,
    private val courseSectionStatusRequest: CourseSectionStatusRequest
) : BaseViewModel(app) {

    /** The level a switch shows while its units load. */
    data class LevelInfo(val level: Int, val levelName: String)

    /**
     * Set by loadCourse and read by every later request, so loadCourse must run before the other
     * actions. It stays 0 until then.
     */
    private var courseId = 0L

    /** While set, the next units around the current one patch the list instead of replacing it. */
    private var refreshing = false

    /**
     * Kept so that later level-list results and placement-test recommendations reach the dialog.
     * It is never cleared, so it always points to the last dialog shown.
     */
    private var levelSelectDialog: LevelSelectDialog? = null

    val level = MutableLiveData<Int>()
    val studentLesson = MediatorLiveData<StudentLessonBean?>()
    val levelList = MediatorLiveData<List<AccLevel>?>()
    val unitSizeInfo = MediatorLiveData<ACCUnitSizeInfoBean?>()
    val certificate = MediatorLiveData<AccCertificateBean?>()
    /**
     * Nearby units from an ordinary load land here. A refresh started by applyStudentLesson lands
     * in targetUnitList instead.
     */
    val firstUnitList = MediatorLiveData<AccLessonListViewModel.LessonListResult>()
    val allUnitList = MediatorLiveData<AccLessonListViewModel.LessonListResult>()
    val targetUnitList = MediatorLiveData<AccLessonListViewModel.LessonListResult>()
    val certificateInfo = MediatorLiveData<AccCertificateBean>()
    val unitSizeDisplay = MutableLiveData<ACCUnitSizeInfoBean>()
    val showActivity = MediatorLiveData<ShowActivityBean>()
    val unitTestResult = MediatorLiveData<LessonUnitTestRequest.AccUnitTestInfoResult>()
    val shareData = MutableLiveData<AppShareData?>()

    val levelTitle = MutableLiveData<String?>()
    val levelLocked = MutableLiveData<Boolean>()
    val selectLevelTitle = MutableLiveData<String>()
    val levelInfo = MutableLiveData<LevelInfo>()
    val toastMessage = MutableLiveData<String?>()
    val loadingState = MutableLiveData<String?>()
    val hintMessage = MutableLiveData<String?>()

    val videoItem = MutableLiveData<AccLessonItemBean>()
    val unitTestItem = MutableLiveData<AccLessonItemBean>()
    val lessonItem = MutableLiveData<AccLessonItemBean>()
    val levelTestItem = MutableLiveData<AccLessonItemBean>()
    val certificateItem = MutableLiveData<AccLessonItemBean>()
    val failedUnitTestItem = MutableLiveData<AccLessonItemBean>()
    val retryItem = MutableLiveData<AccLessonItemBean>()
    val ptUrl = MutableLiveData<String?>()
    val activityUrl = MutableLiveData<String>()
    /**
     * Carries an item together with a pending unlock task that the view may run later.
     */
    val navigationEvent = MutableLiveData<Event<AccLessonItemBean>>()

    /**
     * MediatorLiveData only listens to its sources while it has an active observer. For example,
     * targetUnitList is filled from firstUnitList's source, so firstUnitList must be observed for
     * refreshes to arrive.
     */
    init {
        studentLesson.addSource(studentLessonLoader.liveData) {
            if (it is AResult.Success) studentLesson.value = it.data
        }
        levelList.addSource(updateAccLevelRequest.liveData) {
            if (it is AResult.Success) {
                levelList.value = it.data
                // Level lists that arrive after the level dialog opened are pushed into that
                // dialog too.
                levelSelectDialog?.setLevels(it.data)
            }
        }
        unitSizeInfo.addSource(unitSizeInfoRequest.liveData) {
            when (it) {
                is AResult.Success -> onUnitSizeLoaded(it.data)
                is AResult.Error -> onLoadFailed(it.exception.message)
                else -> {}
            }
        }
        firstUnitList.addSource(accLessonListViewModel.liveData) {
            when (it) {
                is AResult.Success -> {
                    // The flag is cleared on the first success, so only one result after
                    // applyStudentLesson is treated as a refresh.
                    if (refreshing) {
                        refreshing = false
                        targetUnitList.value = it.data
                    } else {
                        firstUnitList.value = it.data
                    }
                }
                is AResult.Error -> onLoadFailed(it.exception.message)
                else -> {}
            }
        }
        // Failures of the full list only set the hint; they raise no toast.
        allUnitList.addSource(accLessonPresenter.liveData) {
            when (it) {
                is AResult.Success -> allUnitList.value = it.data
                is AResult.Error -> hintMessage.value = it.exception.message
                else -> {}
            }
        }
        // Two sources feed certificate, and whichever emits last wins.
        // certificateUpdateViewModel's results below overwrite it as well.
        certificate.addSource(accLessonListViewModel.certificateLiveData) { certificate.value = it }
        certificate.addSource(accLessonPresenter.certificateLiveData) { certificate.value = it }
        certificateInfo.addSource(certificateUpdateViewModel.liveData) {
            if (it is AResult.Success) {
                certificate.value = it.data
                certificateInfo.value = it.data
            }
        }
        showActivity.addSource(showActivityViewModel.liveData) {
            if (it is AResult.Success) showActivity.value = it.data
        }
        unitTestResult.addSource(lessonUnitTestRequest.liveData) {
            if (it is AResult.Success) unitTestResult.value = it.data
        }
    }

    /**
     * Rewrites requestLevel in place, so later readers of unitSizeInfo (such as
     * applyStudentLesson's fallback) see the real level. Example: loadCourse asks for level 0 and
     * the first unit reports level 3, so requestLevel and level both become 3.
     */
    private fun onUnitSizeLoaded(info: ACCUnitSizeInfoBean) {
        // Level 0 asked the server for the current level: its units say which one it is.
        if (info.data.requestLevel == 0) info.data.requestLevel = info.data.units[0].level
        // Copies whatever level list has arrived so far; it may still be null at this point.
        info.levelList = levelList.value
        unitSizeInfo.value = info
        level.value = info.data.requestLevel
        selectLevelTitle.value = info.data.selectLevelCnTitle
        // The level counts as locked only when systemInfo is present and its levelLockStatus is 2
        // or more. For example, 1 gives false and 2 gives true.
        levelLocked.value = info.data.systemInfo != null && info.data.systemInfo.levelLockStatus >= 2
        unitSizeDisplay.value = info
        // Clears any pending refresh, so a new level's nearby units replace firstUnitList rather
        // than going to targetUnitList.
        refreshing = false
        accLessonListViewModel.execute(info)
        accLessonPresenter.loadUnits(info)
    }

    /**
     * One failure message goes to the toast, the hint and the loading state at once.
     */
    private fun onLoadFailed(message: String?) {
        toastMessage.value = message
        hintMessage.value = message
        loadingState.value = message
    }

    /** Loads the course at the student's current level: the server picks it for level 0. */
    fun loadCourse(courseId: Long) {
        // Must be stored before loadLevel, which reads courseId when it builds the request.
        this.courseId = courseId
        levelTitle.value = ""
        studentLessonLoader.load(courseId)
        updateAccLevelRequest.execute(courseId)
        showActivityViewModel.fetchShowActivity(hashMapOf("stuId" to AppSettings.getInstance().stuId))
        // Level 0 lets the server choose the current level; onUnitSizeLoaded then replaces it with
        // the real one.
        loadLevel(0)
    }

    private fun loadLevel(level: Int) {
        unitSizeInfoRequest.execute(mapOf("courseId" to courseId, "level" to level))
    }

    /** Shows another level: the list is cleared, then that level's units load. */
    fun selectLevel(level: Int) {
        // Looks the level up by its level number, not its list position. If the list is missing or
        // has no match, the name is "".
        val name = levelList.value?.firstOrNull { it.level == level }?.cnTitle ?: ""
        levelTitle.value = name
        levelInfo.value = LevelInfo(level, name)
        this.level.value = level
        loadLevel(level)
    }

    /** Back on the screen: the student's course and the units and certificate shown are read again. */
    fun applyStudentLesson() {
        // The student's course is reloaded in any case, but the lists and certificate are only
        // re-read once unit sizes have loaded.
        studentLessonLoader.load(courseId)
        val info = unitSizeInfo.value ?: return
        // Must be set before execute so that the resulting nearby list goes to targetUnitList.
        refreshing = true
        accLessonListViewModel.execute(info)
        // Uses the displayed level, or the level from the unit sizes if none is set yet.
        certificateUpdateViewModel.execute(UpdateCertificateParam(courseId, level.value ?: info.data.requestLevel))
    }

    fun requestShareData(courseId: Long) {
        ShareDataLoader.create(ShareDataType.COURSE_LIST).resolveKey(courseId).loadShareData {
            // postValue lets the loader's callback publish from any thread.
            shareData.postValue(it)
        }
    }

    fun openShowActivity() {
        val url = showActivity.value?.data?.URL
        // A null or empty URL leaves activityUrl unchanged.
        if (!url.isNullOrEmpty()) activityUrl.value = url
    }

    fun reportEvent(eventName: String) {
        EventBuilder.create(getApplication(), null).setEventName(eventName).setStuId()
            .setLevel(level.value).send()
    }

    fun showExpireDialog(activity: Activity) {
        val status = studentLesson.value?.data?.stuStatus
        ShareUtils.showExpiryDialog(activity,
            status == StuStatus.TRIAL_EXPIRE.status || status == StuStatus.FORMAL_EXPIRE.status)
    }

    fun scrollToCurrentProgress(result: AccLessonListViewModel.LessonListResult, recyclerView: RecyclerView) {
        // Out-of-range indexes are ignored. For example, with 10 adapter items, an index of −1 or
        // 10 does not scroll.
        if (result.nowProgressIndex in 0 until (recyclerView.adapter?.itemCount ?: 0)) {
            recyclerView.scrollToPosition(result.nowProgressIndex)
        }
    }

    /** The certificate plays its unlock animation at its next bind. */
    fun scheduleUnlockAnimation(item: AccLessonItemBean) {
        // 0 marks the animation as pending; markUnlockAnimationPlayed sets it to 1.
        item.lockAnimationStatus = 0
    }

    fun showUnfinishedLevelTip(activity: Activity, levelCnTitle: String?) {
        // An information-only dialog: its single button does nothing but close it.
        val dialog = ConfirmDialog(activity, "完成${levelCnTitle ?: ""}已解锁的课程后，才可以继续解锁后面的课程哦～",
            object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {}
            })
        dialog.setShowCancel(false)
        dialog.setConfirmText("我知道了")
        dialog.show()
    }

    fun showLevelDetailDialog(activity: Activity, url: String?, fragmentManager: FragmentManager) {
        val dialog = ConfirmDialog(activity, "基础课程已学完，购买升级包后可以继续解锁课程哦～",
            object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    // Confirming opens the given URL, and only when it is non-empty.
                    if (!url.isNullOrEmpty()) activityUrl.value = url
                }
            })
        dialog.setButtonTexts("了解升级包", "取消")
        dialog.show()
    }

    fun showLevelSelectDialog(activity: Activity, fragmentManager: FragmentManager) {
        val dialog = LevelSelectDialog()
        dialog.setLevels(levelList.value ?: emptyList())
        dialog.setListener(object : LevelSelectDialog.LevelSelectListener {
            override fun onLevelSelected(level: Int) {
                val levels = levelList.value ?: return
                // The listener receives a position in levelList, not a level number; the number is
                // taken from the picked entry. A position out of range is ignored.
                if (level !in levels.indices) return
                val picked = levels[level]
                // A level that is not switched on is refused unless the debug setting is on.
                if (!picked.isLevelOn() && !AppSettings.getInstance().isDebug) {
                    toastMessage.value = "课程待解锁"
                    return
                }
                // The server records the new level first. Only on success does the dialog close
                // and the screen switch to that level. On failure the message is posted, so it can
                // come from any thread.
                updateAccLevelRequest.updateAccLevel(courseId, picked.level) { success, msg ->
                    if (success) {
                        dialog.dismissIfShowing()
                        selectLevel(picked.level)
                    } else {
                        toastMessage.postValue(msg)
                    }
                }
            }

            override fun onLevelTestClick() {
                // May publish null when the unit sizes or their system info are missing.
                ptUrl.value = unitSizeInfo.value?.data?.systemInfo?.ptUrl
            }
        })
        // Stored so that selectRecommendedLevel and later level lists can reach this dialog.
        levelSelectDialog = dialog
        dialog.showSafely(fragmentManager)
    }

    /** The placement test recommends a level: the open level dialog marks it. */
    fun selectRecommendedLevel(recommendLevel: Int) {
        // Does nothing if no level dialog has been shown yet.
        levelSelectDialog?.selectLevel(recommendLevel)
    }

    fun showUnitTestFailedDialog(activity: Activity, item: AccLessonItemBean) {
        val dialog = ConfirmDialog(activity, "上一单元的Unit Test得分低于60分，需要完成错题解析才能学习下一单元哦～",
            object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    // Confirming hands the failed item to retryItem so the view can open its
                    // analysis.
                    retryItem.value = item
                }
            })
        dialog.setButtonTexts("马上前往", "取消")
        dialog.show()
    }

    fun loadUnitTest(item: AccLessonItemBean) {
        lessonUnitTestRequest.requestUnitTest(item.sectionId.toLong(), item)
    }

    /** An unlock animation has played: the server records it so it plays once. */
    fun markUnlockAnimationPlayed(item: AccLessonItemBean) {
        // Set locally before the request, so a rebind will not replay the animation even if the
        // request fails. Both requests below ignore their results.
        item.lockAnimationStatus = 1
        val api = RetrofitManager.getInstance().getService(StudentApi::class.java)
        // A certificate records its animation per course level. Every other item records it per
        // unit in a JSON body.
        if (item.localType == AccLessonItemTypeEnum.TYPE_ITEM_CERTIFICATE.type) {
            api.updateLevelLockAnimation(mapOf("courseId" to courseId, "level" to item.level))
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(object : SingleSubscriber<Void>() {
                    override fun onRequestSuccess(data: Void) {}
                    override fun onRequestFailed(code: Int, msg: String?) {}
                })
        } else {
            val json = JSONObject()
            json.put("stuId", AppSettings.getInstance().stuId)
            json.put("type", item.type)
            json.put("unitId", item.id)
            json.put("courseDetailId", item.courseDetailId)
            api.updateLockAnimationStatus(RetrofitManager.toJsonBody(json))
                .compose(RxSchedulers.observableSchedulers())
                .subscribe({}, { it.printStackTrace() })
        }
    }

    /**
     * A tapped item: an open one goes to its screen; a locked lesson whose earlier lessons are done
     * is unlocked, one after unfinished lessons first asks; a failed unit test before it offers its
     * analysis.
     */
    fun onLessonItemSelected(item: AccLessonItemBean, lastItem: AccLessonItemBean?) {
        // Branch order matters. Next-level and certificate items come first, then open items by
        // kind, then purchase state, then a failed unit test before this item, and only then the
        // unlock paths. Example: a last item of type 2 that is incomplete with score 45 offers the
        // analysis. With score 0 it falls through to the pending-unlock event.
        when {
            item.localType == AccLessonItemTypeEnum.TYPE_ITEM_NEXT_LEVEL.type -> {
                // The next level is found by level number, one above the current one (0 if none is
                // set).
                val next = levelList.value?.firstOrNull { it.level == (level.value ?: 0) + 1 }
                if (next != null && (next.isLevelOn() || AppSettings.getInstance().isDebug)) {
                    selectLevel(next.level)
                } else {
                    toastMessage.value = "下一阶段尚未解锁"
                }
            }
            item.localType == AccLessonItemTypeEnum.TYPE_ITEM_CERTIFICATE.type ->
                if (item.lockStatus == 1) certificateItem.value = item
                else toastMessage.value = "通过等级测试后才能领取证书哦"
            item.lockStatus == 1 -> when {
                // A level test is checked before the type, so it wins whatever its type is.
                item.isLevelTest == 1 -> levelTestItem.value = item
                item.type == 0 -> videoItem.value = item
                item.type == 2 -> unitTestItem.value = item
                else -> lessonItem.value = item
            }
            item.buyStatus == 1 -> toastMessage.value = "课程已过期"
            item.buyStatus == 2 -> toastMessage.value = "尚未购买，需要购买后才能学习哦～"
            lastItem != null && lastItem.type == 2 && lastItem.completeStatus == 0 && lastItem.testScore > 0
                    && lastItem.testScore < 60 -> failedUnitTestItem.value = lastItem
            // The item is unlocked at once when there is no previous item, the previous one is
            // complete, or it is a triangle item. Otherwise the view receives an event whose task
            // unlocks the item later.
            lastItem == null || lastItem.completeStatus != 0 || lastItem.localType == AccLessonItemTypeEnum.TYPE_ITEM_TRIANGLE.type ->
                unlock(item)
            else -> navigationEvent.value = Event(item).apply { pendingTask = Runnable { unlock(item) } }
        }
    }

    /**
     * On success the item is marked open and passed back in with no previous item. It then takes
     * the lockStatus == 1 branch and opens its screen.
     */
    private fun unlock(item: AccLessonItemBean) {
        courseSectionStatusRequest.requestCourseSectionStatus(item.type, item.courseDetailId, item.sectionId) { success, msg ->
            if (success) {
                item.lockStatus = 1
                onLessonItemSelected(item, null)
            } else {
                toastMessage.postValue(msg)
            }
        }
    }
}
