/*
 * Holds the state of a lesson detail screen. It observes the loading request's result, republishes
 * a successful LessonDetail through lessonDetail, and maps that single source into per-view
 * LiveData: section rows with lock and finish flags, course and teacher info, team flags, schedule
 * times, tip text, entry type and replay status. Action methods such as enterClassroom,
 * onSectionClick and startTeamUp read the current lessonDetail.value. They use resolveLessonType,
 * checkAccess and isReplayExpired to decide whether and where to navigate, then answer with
 * postMessage or by setting one of the Event fields the screen observes. Platform and system
 * lessons take different branches throughout: platform schedules are resolved by a schedule status
 * and system ones by their end time. The actions that read lessonDetail do nothing until a
 * successful result has set it.
 */
package com.calmevex.stu.ui.lesson.detail.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.TrackEventBuilder
import app.lesson.status.LessonStatus2
import app.lesson.status.LessonStatusResolver
import app.config.AppSettings
import app.config.ServerUrls
import f.k.b.viewmodel.BaseViewModel
import com.calmevex.stu.data.models.LessonDetail
import com.calmevex.stu.data.models.LessonDetailPlatform
import com.calmevex.stu.data.models.LessonDetailSystem
import com.calmevex.stu.data.models.basicdatamapper.AppointType
import com.calmevex.stu.data.models.basicdatamapper.BuyStatus
import com.calmevex.stu.data.models.basicdatamapper.ClassSchStatus
import com.calmevex.stu.data.models.basicdatamapper.LessonStatus
import com.calmevex.stu.data.models.basicdatamapper.ReplayStatus
import com.calmevex.stu.data.models.basicdatamapper.StuStatus
import com.calmevex.stu.result.AResult
import com.calmevex.stu.result.BiTask
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.live.XmlApi
import com.calmevex.stu.ui.live.bean.XMLBean
import com.calmevex.stu.ui.lesson.detail.load.SectionType
import com.calmevex.stu.ui.lesson.detail.model.EntryType
import com.calmevex.stu.ui.lesson.detail.model.LessonBasicInfo
import com.calmevex.stu.ui.lesson.detail.model.LessonStudyInfo
import com.calmevex.stu.ui.lesson.detail.model.LessonTeamConfig
import com.calmevex.stu.ui.lesson.detail.model.SectionStatus
import com.calmevex.stu.ui.lesson.detail.model.TeamUpParam
import com.calmevex.stu.ui.lesson.detail.presenter.LessonDetailRequest
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.StatEventTracker
import com.calmevex.stu.util.map as mapLiveData
import com.calmevex.stu.util.offline.OfflineH5Handler
import okhttp3.OkHttpClient
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

/**
 * Several members are protected open (isReplayExpired, checkAccess, resolveLessonType,
 * enterClassroom, onSectionClick) so a subclass can change the rules. request supplies both the
 * lesson result stream and the remote status checks used by the click handlers.
 */
open class LessonDetailViewModel(val request: LessonDetailRequest, app: Application) :
    BaseViewModel(app) {

    /**
     * Read once at construction; it lets locked work and practice rows open anyway in debug
     * builds, while enterClassroom reads the setting again on each call.
     */
    private val isDebug = AppSettings.getInstance().isDebug
    /**
     * Single source for the screen. It is a MediatorLiveData so init can feed it from
     * request.result, and every derived field below maps from it.
     */
    val lessonDetail = MediatorLiveData<LessonDetail>()

    /**
     * Builds the section rows in display order: pre-class sections (classType 0) first and never
     * locked, then in-class sections (classType 1) except the system report, and the system report
     * last. A row counts as finished when its section has status 2.
     */
    protected val sectionItems = lessonDetail.mapLiveData { detail ->
        val newList = mutableListOf<SectionStatus>()
        // An empty section list gives no rows at all, not even a system report row.
        if (detail.sections.isEmpty()) {
            newList
        } else {
            detail.sections.forEach {
                if (it.classType == 0) {
                    newList.add(SectionStatus(false, it.status == 2, it))
                }
            }

            // Lock flag for the generic in-class rows. For platform lessons it stays true until
            // the schedule status reaches FINISHED. For system lessons it is true only when the
            // lesson status is MISSED_CLASS, so other system lessons show these rows unlocked.
            val isClassEnd = if (detail is LessonDetailPlatform) {
                detail.classSchStatus != ClassSchStatus.FINISHED.status
            } else {
                detail.lessonStatus == LessonStatus.MISSED_CLASS.status
            }

            detail.sections.forEach {
                // The system report is skipped in this pass so it can be appended after every
                // other row.
                if (it.classType == 1 && it.type != SectionType.SystemReport.code) {
                    when {
                        //大作业
                        it.type == SectionType.Work.code -> {
                            //非平台课不显示大作业环节
                            if (detail is LessonDetailPlatform) {
                                // Appointment lessons unlock the work once the lesson status is
                                // FINISHED_CLASS; other lessons unlock it once the class schedule
                                // is FINISHED.
                                val locked = if (detail.appointType == AppointType.APPOINT.type) {
                                    detail.lessonStatus != LessonStatus.FINISHED_CLASS.status
                                } else {
                                    detail.classSchStatus != ClassSchStatus.FINISHED.status
                                }
                                newList.add(SectionStatus(locked, it.status == 2, it))
                            }
                        }
                        //上台报告
                        it.type == SectionType.Report.code -> {
                            //非平台课不显示上台报告环节
                            if (detail is LessonDetailPlatform) {
                                // Unlike the work row, the report row is always added as finished.
                                // Outside appointments it unlocks only when lessonStudyStatus is 1
                                // and the schedule is FINISHED.
                                val locked = if (detail.appointType == AppointType.APPOINT.type) {
                                    detail.lessonStatus != LessonStatus.FINISHED_CLASS.status
                                } else {
                                    detail.lessonStudyStatus != 1 || detail.classSchStatus != ClassSchStatus.FINISHED.status
                                }
                                newList.add(SectionStatus(locked, true, it))
                            }
                        }

                        else -> {
                            newList.add(
                                SectionStatus(
                                    isClassEnd,
                                    it.status == 2,
                                    it
                                )
                            )
                        }
                    }
                }
            }

            // Looks for any section with classType other than 0, apart from the system report,
            // that is not yet at status 2; finding none means all are done. Example: in-class
            // statuses 2 and 1 give a match, so the report below is locked and unfinished.
            val hasUnlocked = detail.sections.find {
                it.type != SectionType.SystemReport.code && it.classType != 0 && it.status != 2
            }
            val isFinished = hasUnlocked == null

            // The report row stays locked and unfinished until every such section is done, then
            // becomes unlocked and finished together. With no system report section, no row is
            // added.
            detail.sections.find { it.type == SectionType.SystemReport.code }?.let {
                newList.add(SectionStatus(!isFinished, isFinished, it))
            }

            newList
        }
    }

    /**
     * Course cover, level and names plus the teacher's name, portrait and description;
     * publishBasicInfo republishes this as an event on demand.
     */
    val basicInfo = lessonDetail.mapLiveData { detail ->
        LessonBasicInfo(
            detail.courseDetailCoverHPhoto,
            detail.courseDetailLevelName,
            detail.courseDetailEnName,
            detail.courseDetailCnName,
            detail.courseDetailDescription,

            //老师信息
            detail.tchEnName,
            detail.tchPortrait,
            detail.tchDescription
        )
    }

    //mvp、奖章信息
    val awardInfo = lessonDetail.mapLiveData { detail ->
        LessonStudyInfo(detail.isMvp == 1, detail.lessonAwardCnt)
    }

    //直播课组队状态
    val liveRoomStatus = lessonDetail.mapLiveData { detail ->

        when {
            // Only platform lessons currently resolving to LIVE carry team flags, built by
            // comparing teamStatus with 0 and with 4; every other lesson gets the default
            // LessonTeamConfig().
            detail is LessonDetailPlatform && resolveLessonType(detail) == EntryType.LIVE -> {
                LessonTeamConfig(
                    detail.teamStatus != 0,
                    detail.teamStatus != 4
                )
            }
            else -> {
                LessonTeamConfig()
            }
        }
    }

    //直播课列表
    val scheduleTimes = lessonDetail.mapLiveData { detail ->
        val newList = mutableListOf<String>()
        when {
            // Only system lessons that resolve to LIVE list their schedule start times. Everything
            // else yields an empty list, which publishSchedule then ignores.
            detail is LessonDetailSystem && resolveLessonType(detail) == EntryType.LIVE -> {
                val list = detail.schTimeList
                if (!list.isNullOrEmpty())
                    list.forEach {
                        newList.add(it.startTime)
                    }
            }
        }
        newList
    }

    //提醒消息
    val tipText = lessonDetail.mapLiveData { detail ->
        run tip@{
            // The labelled run lets each branch return its notice early. When no branch returns,
            // the result is the empty string, so platform lessons and other system course types
            // get "".
            if (detail is LessonDetailSystem) {

                when {
                    // Course type 5, unless it is a missed class, shows a notice only while the
                    // first schedule's replay is not yet CAN_REPLAY.
                    detail.courseType == 5 && detail.lessonStatus != LessonStatus.MISSED_CLASS.status -> {
                        val classSchList = detail.classSchList
                        if (!classSchList.isNullOrEmpty()) {
                            if (classSchList[0].replayStatus != ReplayStatus.CAN_REPLAY.status) {
                                return@tip "将于今天24:00变为单人AI课堂"
                            }
                        }
                    }
                    // Course type 6 shows a notice naming the first schedule's start date in
                    // yyyy-MM-dd form; with no schedules, no notice is shown.
                    detail.courseType == 6 -> {
                        val classSchList = detail.classSchList
                        if (!classSchList.isNullOrEmpty()) {
                            return@tip "将于${
                                classSchList[0].classStartTime.toLocalDate()
                                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                            } 24:00调整为单人AI课堂"
                        }
                    }
                }
            }
            ""
        }
    }

    //课程类型
    val lessonType = lessonDetail.mapLiveData { detail ->
        val result = resolveLessonType(detail)
        // Side effect inside the mapping: each evaluation that yields AI for a system lesson
        // clears the cached offline course version for its courseDetailIndex.
        if (result == EntryType.AI && detail is LessonDetailSystem) {
            OfflineH5Handler.clearCourseVersion(detail.courseDetailIndex)
        }
        result
    }

    //回放状态
    val replayStatus = lessonDetail.mapLiveData { detail ->
        val classSchList = detail.classSchList
        // Uses the first schedule's replay status, or 0 when the lesson has no schedule.
        if (!classSchList.isNullOrEmpty()) {
            classSchList[0].replayStatus
        } else {
            0
        }

    }

    //进入课堂
    val openClassRoom: LiveData<Event<OpenClassRoomParam>> = MutableLiveData()

    //进入回放
    val openReplay: LiveData<Event<OpenReplayParam>> = MutableLiveData()

    //预习课
    val openPreSection: LiveData<Event<OpenPreSectionParam>> = MutableLiveData()

    //视频课
    val openVideo: LiveData<Event<OpenVideoParam>> = MutableLiveData()

    //绘本
    val openPicBook: LiveData<Event<OpenPreSectionParam>> = MutableLiveData()

    //大作业
    val openWork: LiveData<Event<LessonDetail>> = MutableLiveData()

    //上台报告
    val openReport: LiveData<Event<LessonDetail>> = MutableLiveData()

    //如：打开AI练习 / 绘本
    val openSectionContent: LiveData<Event<OpenSectionContentParam>> = MutableLiveData()

    //组队上课
    val openTeamUp: LiveData<Event<TeamUpParam>> = MutableLiveData()

    //上课课程列表
    val scheduleEvent: LiveData<Event<List<String>>> = MutableLiveData()

    //根据tab页 显示课程信息
    val basicInfoEvent: LiveData<Event<LessonBasicInfo>> = MutableLiveData()

    //调试选择课次
    val classSchEvent: LiveData<Event<List<String>>> = MutableLiveData()

    //试用过期
    val openTrialExpire: LiveData<Event<LessonDetail>> = MutableLiveData()
    //回放详情
    val openReplayDetail: LiveData<Event<LessonDetail>> = MutableLiveData()

    //课件路径
    private var coursewarePath: String? = null

    /**
     * Every emission of request.result goes through handleResult first. Only a Success replaces
     * lessonDetail, so a failed reload keeps the previous detail on screen.
     */
    init {
        lessonDetail.addSource(request.result) {
            handleResult(it)
            if (it is AResult.Success) {
                val url = it.data.courseDetailCompanionUrl

                //拉取课件配置XML，解析课件路径
                if (!url.isNullOrEmpty()) {
                    // A new client and Retrofit instance are built for every successful result.
                    // Retrofit requires the base URL, and the converter parses the XML body into
                    // XMLBean.
                    val client = OkHttpClient.Builder().build()

                    val retrofit = Retrofit.Builder()
                        .client(client)
                        .baseUrl(ServerUrls.getApiBaseUrl())
                        .addConverterFactory(SimpleXmlConverterFactory.create())
                        .build()

                    val service = retrofit.create(XmlApi::class.java)
                    // The call is asynchronous, so lessonDetail.value below is assigned before
                    // this callback runs. The callback then writes onto that already published
                    // object.
                    service.fetchXml(url).enqueue(object : Callback<XMLBean> {
                        override fun onResponse(call: Call<XMLBean>, response: Response<XMLBean>) {
                            val bean = response.body()
                            if (bean != null) {
                                //trim
                                coursewarePath = bean.h5CoursewareUrl.trim()
                                // Only paths of at least two characters are used. accIndexInfo
                                // becomes everything after the first slash, e.g. "h5/course/1"
                                // gives "course/1"; with no slash, indexOf is -1 and the whole
                                // path is kept.
                                coursewarePath?.let { path ->
                                    if (path.lastIndex > 0) {
                                        // Writing a field on the current value does not notify
                                        // lessonDetail observers, and the safe call skips the
                                        // write if lessonDetail has no value at that moment.
                                        lessonDetail.value?.accIndexInfo =
                                            path.substring(path.indexOf("/") + 1, path.length)
                                    }
                                }
                            }
                        }

                        // A failure leaves coursewarePath and accIndexInfo as they were; the
                        // lesson detail itself is still published.
                        override fun onFailure(call: Call<XMLBean>, t: Throwable) {
                        }
                    })
                }

                // Set right after the XML request is queued, so the detail reaches observers
                // without waiting for the courseware path.
                lessonDetail.value = it.data
            }
        }
    }

    /**
     * Routes the enter action by the lesson's current entry type. Live lessons open the classroom
     * only while it is in class or counting down. Replay and AI lessons go through an expiry check
     * and a server status check before the replay opens. An unknown type only shows a message, and
     * with no detail loaded nothing happens.
     */
    open fun enterClassroom() {
        lessonDetail.value?.let { detail ->

            when (resolveLessonType(detail)) {
                // For live lessons the access check runs first; when checkAccess returns true it
                // has already posted its own message or navigation event.
                EntryType.LIVE -> {
                    //正式版：超过有效期
                    if (checkAccess(detail)) return

                    // Live entry needs a first schedule; without one a data-error message is
                    // posted.
                    if (detail.classSchList.isNullOrEmpty()) {
                        postMessage("数据异常")
                        return
                    }
                    val classSch = detail.classSchList[0]
                    // The status is resolved again here from the first schedule: by schedule
                    // status for platform lessons and by end time for system ones, the same way
                    // resolveLessonType chose LIVE.
                    val status = if (detail is LessonDetailPlatform) {
                        LessonStatusResolver.resolveByStatus(
                            classSch.classStartTime,
                            LocalDateTime.now(),
                            detail.classSchStatus
                        )
                    } else {
                        LessonStatusResolver.resolveByEndTime(
                            classSch.classStartTime,
                            classSch.classEndTime,
                            LocalDateTime.now()
                        )
                    }

                    when (status) {
                        LessonStatus2.IN_CLASS, LessonStatus2.COUNT_DOWN -> {
                            // In debug builds with several schedules, the user picks one instead.
                            // classSchEvent carries one label per schedule plus a BiTask. Once the
                            // screen sets attachedData to the chosen index, the task opens the
                            // classroom for that schedule; a null or non-Int attachment opens
                            // nothing.
                            if (AppSettings.getInstance().isDebug && detail.classSchList.size > 1) {
                                val schBiTask = object : BiTask() {
                                    override fun run() {
                                        val classSchIndex = attachedData
                                        if (classSchIndex == null || classSchIndex !is Int) return
                                        val selectedClassSch =
                                            detail.classSchList[classSchIndex]
                                        (openClassRoom as MutableLiveData<Event<OpenClassRoomParam>>).value =
                                            Event(OpenClassRoomParam(detail, selectedClassSch))
                                    }
                                }

                                // The labels follow classSchList order, so the picked index maps
                                // directly back to a schedule.
                                val classSchIds = detail.classSchList.map { section ->
                                    "课次Id：${section.classSchId}"
                                }
                                (classSchEvent as MutableLiveData<Event<List<String>>>).value =
                                    Event(classSchIds).apply {
                                        biTask = schBiTask
                                    }
                            } else {
                                (openClassRoom as MutableLiveData<Event<OpenClassRoomParam>>).value =
                                    Event(OpenClassRoomParam(detail, classSch))
                            }
                        }
                        // WAITING and ENDED both get the too-early message; any other status is
                        // ignored.
                        LessonStatus2.WAITING, LessonStatus2.ENDED -> {
                            postMessage("课前10分钟才能进入教室哦~")
                        }
                        else -> {
                        }
                    }
                }
                // Replay, replay-as-live and AI lessons all need a first schedule; without one a
                // data-error message is posted.
                EntryType.REPLAY, EntryType.REPLAY_AS_LIVE, EntryType.AI -> {

                    val classSch = detail.classSchList?.firstOrNull()
                    if (classSch == null) {
                        postMessage("数据异常")
                        return
                    }

                    // An expired replay ends the action here. Course type 0 with tag 0 opens the
                    // replay detail page; the others only get an expiry message.
                    if (isReplayExpired(detail)) {
                        if (detail.courseType == 0 && detail.courseTagType == 0) {
                            //回放已过期，跳转回放详情页面
                            (openReplayDetail as MutableLiveData<Event<LessonDetail>>).value = Event(detail)
                        } else {
                            //已过期
                            postMessage("课程回放期已过期")
                        }
                        return
                    }

                    // A ready replay is still confirmed with checkClassSchStatus before openReplay
                    // fires. A replay that is not ready gets a message whose wording depends on
                    // course type 0 or 7 with tag 1.
                    if (classSch.replayStatus == ReplayStatus.CAN_REPLAY.status) {
                        request.checkClassSchStatus(classSch) { success, _ ->
                            if (success) {
                                (openReplay as MutableLiveData<Event<OpenReplayParam>>).value =
                                    Event(OpenReplayParam(detail, classSch))
                            } else {
                                postMessage("请求出错")
                            }
                        }
                    } else {
                        //回放生成中
                        postMessage(
                            if ((detail.courseType == 0 || detail.courseType == 7) && detail.courseTagType == 1) {
                                "上课内容生成中，请稍后再试"
                            } else
                                "课程回放生成中，请稍后观看~"
                        )
                    }
                }
                // Reached when there is no schedule or start time, or when an ended lesson has a
                // course type other than 0, 5, 6 or 7.
                EntryType.UNKNOWN -> {
                    postMessage("课前10分钟才能进入教室哦~")
                }
                else -> {
                }
            }
        }
    }

    /**
     * Republishes the current schedule times as an event. A null or empty list, as with platform
     * lessons, publishes nothing.
     */
    fun publishSchedule() {
        val times = scheduleTimes.value
        if (times != null && times.isNotEmpty()) {
            (scheduleEvent as MutableLiveData<Event<List<String>>>).value = Event(times)
        }
    }

    /**
     * Turns the current basicInfo into an event, or does nothing before the first detail arrives.
     */
    fun publishBasicInfo() {
        basicInfo.value?.let {
            (basicInfoEvent as MutableLiveData<Event<LessonBasicInfo>>).value = Event(it)
        }
    }

    //组队上课
    fun startTeamUp() {
        // Only platform lessons with a schedule can start a team. The first schedule must resolve
        // to WAITING; any other status posts a message that teams can't be formed close to class.
        lessonDetail.value?.let { detail ->
            if (detail is LessonDetailPlatform) {
                if (detail.classSchList.isNullOrEmpty()) return@let
                val classSch = detail.classSchList[0]
                val status = LessonStatusResolver.resolveByStatus(
                    classSch.classStartTime,
                    LocalDateTime.now(),
                    detail.classSchStatus
                )
                if (status != LessonStatus2.WAITING) {
                    postMessage("开始上课前10分钟无法发起组队哦~")
                } else {
                    // Everything the team-up screen receives comes from the detail and its first
                    // schedule.
                    val param = TeamUpParam(
                        detail.courseType,
                        detail.courseTagType,
                        detail.courseId,
                        detail.courseDetailId,
                        classSch.classSchId,
                        classSch.classStartTime,
                        detail.courseThumbnailsPhoto,
                        detail.courseDetailEnName
                    )
                    (openTeamUp as MutableLiveData<Event<TeamUpParam>>).value = Event(param)
                }
            }

        }
    }

    /**
     * Only platform lessons of course type 0 or 7 can expire; every other lesson returns false. A
     * missing expiry date becomes LocalDate.MIN and so counts as expired. The comparison is
     * strict, so the expiry day itself is still valid.
     */
    protected open fun isReplayExpired(detail: LessonDetail): Boolean {
        var expired = false
        if (detail.courseType == 0 || detail.courseType == 7) {
            val today = LocalDate.now()
            if (detail is LessonDetailPlatform) {
                val replayExpireDate = detail.replayExpireDate?.toLocalDate() ?: LocalDate.MIN
                expired = today > replayExpireDate
            }
        }
        return expired
    }

    //收集可播放的课中环节
    fun getPlayableSections(): List<LessonDetail.Section> {
        // Stays empty before a detail exists or when the detail has no sections.
        val result = mutableListOf<LessonDetail.Section>()

        lessonDetail.value?.let {
            if (!it.sections.isNullOrEmpty()) {
                // Starts from the first section. If that section is pre-class, it is not in the
                // in-class list, its index is -1, and collectClassSections returns every in-class
                // section.
                val firstSection = it.sections[0]
                val sections = collectClassSections(firstSection, it.sections)
                result.addAll(sections)
            }
        }

        return result
    }

    /**
     * Returns -1 before the first detail or when the schedule list is empty; otherwise it returns
     * the first schedule's id.
     */
    val classSchId: Long
        get() {
            var id: Long = -1
            lessonDetail.value?.let { detail ->
                if (!detail.classSchList.isNullOrEmpty())
                    id = detail.classSchList[0].classSchId
            }
            return id
        }
    /**
     * Returns -1 until a detail is loaded.
     */
    val courseDetailId: Long
        get() {
            var id: Long = -1
            lessonDetail.value?.let { detail ->
                id = detail.courseDetailId
            }
            return id
        }
    /**
     * Platform lessons carry a numeric level, and system lessons convert their level title through
     * StatEventTracker.levelToCode. Any other detail, or no detail, gives 0.
     */
    val courseDetailLevel: Int
        get() {
            var level = 0
            lessonDetail.value?.let { detail ->
                if (detail is LessonDetailPlatform) {
                    level = detail.courseDetailLevel
                } else if (detail is LessonDetailSystem) {
                    level = StatEventTracker.levelToCode(detail.courseDetailLevelCnTitle)
                }
            }
            return level
        }

    /**
     * Two-element array of course type and tag, [-1, -1] before a detail is loaded; each read
     * builds a new array.
     */
    val courseTypeAndTag: IntArray
        get() {
            var id = intArrayOf(-1, -1)

            lessonDetail.value?.let { detail ->
                id = intArrayOf(detail.courseType, detail.courseTagType)
            }

            return id
        }

    /**
     * Asks the request to load the lesson detail for the current student and channel, passing 1 as
     * the debug flag in debug builds and 0 otherwise.
     */
    fun submitStudyRecord(courseType: Int, courseDetailId: Long, classSchId: Long?) {
        // Missing or non-positive schedule ids are sent as null; e.g. 0 and -1 both become null.
        val id = if (classSchId == null || classSchId <= 0) {
            null
        } else {
            classSchId
        }
        request.loadLessonDetail(
            AppSettings.getInstance().stuId,
            courseType,
            courseDetailId,
            id,
            if (AppSettings.getInstance().isDebug) 1 else 0,
            AppUtils.getChannelId(app)
        )
    }

    /**
     * Handles a tap on a section row. Report and system report rows skip the access check, so they
     * stay reachable after expiry; every other type returns early when checkAccess reports expiry.
     * Each branch then either posts a message or sets the event for its screen.
     */
    open fun onSectionClick(section: SectionStatus) {
        val detail = lessonDetail.value
        if (detail != null) {
            //正式版：超过有效期
            if (!(section.section.type == SectionType.Report.code || section.section.type == SectionType.SystemReport.code)) {
                if (checkAccess(detail)) return
            }
            when (section.section.type) {
                // Word sections open the pre-class flow with the tapped type first, followed by
                // the unfinished pre-class sections after it.
                SectionType.Word.code -> {
                    //预习课环节
                    //收集同class_type的section
                    val sectionList = findSectionsFrom(section.section, detail.sections)
                    (openPreSection as MutableLiveData<Event<OpenPreSectionParam>>).value =
                        Event(OpenPreSectionParam(detail, sectionList))
                }
                // Video sections ask the server whether the lesson may be entered, sending the
                // first schedule id or null. Only a positive answer opens the video with the
                // following unfinished pre-class sections; otherwise the server's error message,
                // or a generic one, is posted.
                SectionType.Video.code -> {
                    //视频环节
                    //检查课堂状态
                    request.checkLessonStatus(
                        AppSettings.getInstance().stuId,
                        detail.courseType,
                        detail.courseDetailId,
                        if (detail.classSchList.isNullOrEmpty()) null else detail.classSchList[0].classSchId,
                        section.section
                    ) { isAccess, ex ->
                        if (isAccess) {
                            val sectionList =
                                findSectionsFrom(section.section, detail.sections)
                            (openVideo as MutableLiveData<Event<OpenVideoParam>>).value =
                                Event(OpenVideoParam(detail, section.section, sectionList))
                        } else {
                            postMessage(
                                ex?.errorMessage ?: "请求出错了"
                            )
                        }
                    }
                }
                // Picture books open like word sections, but through openPicBook.
                SectionType.PicBook.code -> {
                    //绘本
                    val sectionList =
                        findSectionsFrom(section.section, detail.sections)
                    (openPicBook as MutableLiveData<Event<OpenPreSectionParam>>).value =
                        Event(OpenPreSectionParam(detail, sectionList))
                }
                // A locked work row blocks only outside debug builds, with wording that differs
                // between phone and tablet.
                SectionType.Work.code -> {
                    //打开大作业
                    if (section.isLocked && !isDebug) {
                        postMessage(
                            if (!DeviceUtils.isTablet())
                                "完成在线课堂后才能解锁课后作业哦"
                            else
                                "上课后才能解锁课后作业哦"
                        )
                    } else {
                        (openWork as MutableLiveData<Event<LessonDetail>>).value = Event(detail)
                    }
                }
                // The click is reported to analytics before the lock check, so taps on a locked
                // report are counted too.
                SectionType.Report.code -> {
                    //打开上台报告
                    val statEvent = TrackEventBuilder.create()

                    with(statEvent) {
                        setProject("客户端3.10.0")
                        setType(1)
                        setPageName("课程详情页")
                        setClickName("课后报告")
                        setCourseId(detail.courseId.toLong())
                        setCourseDetailId(detail.courseDetailId)
                        report()
                    }
                    if (section.isLocked) {
                        // The hint follows the last mapped lessonType and falls back to the
                        // generic text when that value is null or any other type.
                        val hint = when (lessonType.value) {
                            EntryType.REPLAY -> "回放完成后才能分享哦"
                            EntryType.REPLAY_AS_LIVE -> "上过课之后才能分享哦"
                            else -> "课程完成后才能分享哦"
                        }
                        postMessage(hint)
                    } else {
                        (openReport as MutableLiveData<Event<LessonDetail>>).value = Event(detail)
                    }
                }
                //系统用
                SectionType.SystemReport.code -> {
                    // Unlocked only when every in-class section is finished, as computed in
                    // sectionItems; it then opens alone as section content.
                    if (section.isLocked) {
                        postMessage("完成全部学习环节才可以生成学习报告哦!")
                    } else {
                        (openSectionContent as MutableLiveData<Event<OpenSectionContentParam>>).value =
                            Event(
                                OpenSectionContentParam(
                                    detail,
                                    listOf(section.section)
                                )
                            )
                    }
                }
                else -> {

                    //埋点统计
                    if (section.section.type in listOf(
                            SectionType.NGKSelection.code,
                            SectionType.NGKWord.code,
                            SectionType.NGKSentence.code,
                            SectionType.NGKPicBook.code
                        )
                    ) {
                        // Only the four NGK types are tracked, each under its own click name;
                        // other types skip analytics.
                        val nameMap = mapOf(
                            SectionType.NGKSelection.code to "选一选",
                            SectionType.NGKWord.code to "读单词",
                            SectionType.NGKSentence.code to "读句子",
                            SectionType.NGKPicBook.code to "读绘本"
                        )
                        val statEvent = TrackEventBuilder.create()
                        with(statEvent) {
                            setProject("客户端3.11.0")
                            setType(1)
                            setPageName("课程详情页")
                            setClickName(nameMap[section.section.type] ?: "")
                            setCourseDetailId(detail.courseDetailId)
                            setCourseId(detail.courseId.toLong())
                            report()
                        }
                    }


                    //打开AI练习
                    if (section.isLocked && !isDebug) {
                        // Locked practice rows block outside debug builds. Course types 5 and 6
                        // use class-stage wording and other types use homework wording, each split
                        // by phone or tablet.
                        postMessage(
                            when (detail.courseType) {
                                5, 6 -> {
                                    if (!DeviceUtils.isTablet())
                                        "完成Class环节后才能解锁这个学习环节哦"
                                    else
                                        "上课后才能解锁这个学习环节哦"
                                }
                                else -> {
                                    if (!DeviceUtils.isTablet())
                                        "完成在线课堂后才能解锁课后作业哦"
                                    else
                                        "上课后才能解锁课后作业哦"
                                }
                            }

                        )
                    } else {

                        // Pre-class rows open on their own, while in-class rows open together with
                        // the following in-class sections from collectClassSections.
                        val sectionList = if (section.section.classType == 0)
                            listOf(section.section)
                        else
                            collectClassSections(section.section, detail.sections)
                        (openSectionContent as MutableLiveData<Event<OpenSectionContentParam>>).value =
                            Event(
                                OpenSectionContentParam(
                                    detail,
                                    sectionList
                                )
                            )
                    }
                }
            }
        }
    }

    //收集从当前section到环节尾的所有未完成的课前练习环节
    private fun findSectionsFrom(
        section: LessonDetail.Section,
        sections: List<LessonDetail.Section>
    ): MutableList<LessonDetail.Section> {
        // Matches by type, so the first section of that type in the list is used even if a later
        // one was tapped. first throws NoSuchElementException when nothing matches.
        val matchedSection = sections.first { it.type == section.type }

        val sectionList = sections.subList(sections.indexOf(matchedSection), sections.size)

        // Keeps pre-class sections not yet at status 2 and puts the matched one first even when it
        // is finished. Example: W(status 2), P(1), Q(2), R(1) with W matched gives [W, P, R].
        return sectionList.filter {
            it.classType == 0 && it.status != 2
        }.toMutableList().apply {
            if (!contains(matchedSection)) {
                add(0, matchedSection)
            }
        }
    }

    /**
     * Searches the built rows, not the raw sections, so types that sectionItems drops, such as
     * work and report on system lessons, return null. The result is also null before the rows
     * exist.
     */
    fun findSectionByType(type: Int): LessonDetail.Section? {
        val list = sectionItems.value
        if (list.isNullOrEmpty()) return null
        return list.find { type == it.section.type }?.section
    }

    /**
     * Returns true when the action must stop, after itself posting the message or navigation
     * event, so callers only need to return. Platform lessons are checked by the student's course
     * status and system lessons by purchase status; any other detail type passes.
     */
    protected open fun checkAccess(detail: LessonDetail): Boolean {
        var isExpired = false

        if (detail is LessonDetailPlatform) {
            val stuStatus = detail.stuCourseInfo?.stuStatus
            isExpired = when (stuStatus) {
                StuStatus.FORMAL_EXPIRE.status, StuStatus.TRIAL_EXPIRE.status -> {

                    val courseType = detail.courseType
                    val courseTagType = detail.courseTagType

                    // Expired students of course type 0 or 7 may still use a replay that has not
                    // expired, so this returns false from checkAccess at once.
                    if ((courseType == 0 || courseType == 7) && !isReplayExpired(
                            detail
                        )
                    ) {
                        //回放未过期，可以观看回放等
                        return false
                    }

                    // From here the course is blocked. Type 0 lessons with tag 0 and an expired
                    // replay go to the replay detail page, trial-expired type 1 courses go to the
                    // trial page, and all others get a generic expiry message.
                    if (courseType == 0 && courseTagType == 0 && isReplayExpired(
                            detail
                        )
                    ) {
                        //回放已过期，跳转回放详情页面
                        (openReplayDetail as MutableLiveData<Event<LessonDetail>>).value = Event(detail)
                    } else {
                        //试用已过期
                        if (courseType == 1 && stuStatus == StuStatus.TRIAL_EXPIRE.status) {
                            (openTrialExpire as MutableLiveData<Event<LessonDetail>>).value = Event(detail)
                        } else {
                            //已过期
                            postMessage("课程已过期")
                        }
                    }
                    true
                }
                else -> {
                    false
                }
            }
        } else if (detail is LessonDetailSystem) {
            // Expired or never-bought system lessons are blocked with a message.
            isExpired = when (detail.buyStatus) {
                BuyStatus.EXPIRED.status, BuyStatus.NOT_BOUGHT.status -> {
                    postMessage("课程已过期")
                    true
                }
                else -> {
                    false
                }
            }
        }

        return isExpired
    }

    //playableSectionList 收集环节
    private fun collectClassSections(
        section: LessonDetail.Section,
        sections: List<LessonDetail.Section>
    ): List<LessonDetail.Section> {
        // Works on the in-class sections without the stage report; the given section is located in
        // that list by equality.
        val inClassSectionList =
            sections.filter { it.classType == 1 && it.type != SectionType.Report.code }
        val result = mutableListOf<LessonDetail.Section>()
        if (inClassSectionList.isNotEmpty()) {
            val sectionIndex = inClassSectionList.indexOf(section)
            // Index 0, or -1 for a section not in the list, returns the whole list, including any
            // system report.
            if (sectionIndex > 0) {
                var isPreviousSectionsFinished = true
                // The system report is kept only when every section before the given one has
                // status 2; the sections from the given one onward are always included. Example:
                // for [A(2), B(1), C(1), SR] starting at C, B is unfinished, so the result is [C].
                inClassSectionList
                    .subList(0, sectionIndex)
                    .forEach {
                        if (it.classType == 1) {
                            isPreviousSectionsFinished = isPreviousSectionsFinished and (it.status == 2)
                        }
                    }
                inClassSectionList.subList(sectionIndex, inClassSectionList.size).forEach {
                    if (it.type == SectionType.SystemReport.code) {
                        if (isPreviousSectionsFinished) {
                            //课后报告
                            result.add(it)
                        }
                    } else {
                        result.add(it)
                    }
                }
            } else {
                result.addAll(inClassSectionList)
            }
        }
        return result
    }

    /**
     * 格式化上课倒计时文案
     */
    protected fun formatCountdown(duration: Duration): String {
        // Negative durations give an empty string, zero gives the in-class text, and under a
        // minute gives a seconds message. At a minute or more, the first field is the total whole
        // minutes and the second the leftover seconds, both padded to two digits: 3725 seconds
        // gives "62:05" before the suffix.
        return when {
            duration.isNegative -> ""

            duration.toMinutes() >= 1L -> {
                val hours = String.format("%02d", duration.toMinutes())
                val minutes = String.format("%02d", duration.seconds - (duration.toMinutes() * 60L))
                "$hours:${minutes}后开始上课"
            }

            duration.seconds != 0L -> "距离上课还有${duration.seconds}秒"
            else -> "上课中"
        }
    }

    //判断直播流程：直播中、直播结束、直播回放
    protected open fun resolveLessonType(detail: LessonDetail): EntryType {
        // Returns UNKNOWN when there is no first schedule or it has no start time.
        val firstSch = detail.classSchList?.firstOrNull()
        if (firstSch == null || firstSch.classStartTime == null) return EntryType.UNKNOWN
        val courseType = detail.courseType
        val courseTagType = detail.courseTagType
        // Platform schedules resolve against the schedule status and system schedules against
        // their end time, both at the current moment.
        val result = if (detail is LessonDetailPlatform) {
            LessonStatusResolver.resolveByStatus(
                firstSch.classStartTime,
                LocalDateTime.now(),
                detail.classSchStatus
            )
        } else {
            LessonStatusResolver.resolveByEndTime(
                firstSch.classStartTime,
                firstSch.classEndTime,
                LocalDateTime.now()
            )
        }
        // Anything but ENDED counts as LIVE, including waiting and countdown, so enterClassroom
        // filters those statuses again. Ended lessons map by course type: 0 or 7 become replay, or
        // replay-as-live with tag 1; 5 or 6 become AI; the rest become UNKNOWN.
        return if (result != LessonStatus2.ENDED) {
            EntryType.LIVE
        } else {
            when (courseType) {
                0, 7 -> {
                    //课程完结
                    if (courseTagType == 1) EntryType.REPLAY_AS_LIVE else EntryType.REPLAY
                }
                5, 6 -> EntryType.AI
                else -> EntryType.UNKNOWN
            }
        }
    }
}
