/*
 * Backs the growth tab screen: refresh() starts seven load requests, and the init block wires each
 * request's LiveData of AResult into private holders that take only Success results and ignore the
 * rest. Values the screen shows are derived from those holders or from the student-info LiveData
 * through map with private mapper objects, which turn hidden or failed data into an empty string
 * or -1. Click handlers read the latest held value, report a tracking event and post an Event for
 * the screen. They do nothing until the matching load has succeeded at least once.
 */
package com.calmevex.stu.ui.main.phone.growthtab.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.analytics.TrackEventBuilder
import app.analytics2.EventBuilder
import app.config.AppSettings
import app.viewmodel.ClockInViewModel
import app.viewmodel.StudentInfoViewModel
import com.calmevex.stu.bean.GetTokenByPhoneAndSmsResultBean
import com.calmevex.stu.data.models.Achievement
import com.calmevex.stu.data.models.ClockInActivity
import com.calmevex.stu.data.models.DiamondMarketConfig
import com.calmevex.stu.data.models.StuStudyInfo
import com.calmevex.stu.result.AResult
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.main.phone.growthtab.request.AchievementListRequest
import com.calmevex.stu.ui.main.phone.growthtab.request.AchievementSummaryRequest
import com.calmevex.stu.ui.main.phone.growthtab.request.DiamondMarketConfigRequest
import com.calmevex.stu.ui.main.phone.growthtab.request.HasNewAwardRequest
import com.calmevex.stu.ui.main.phone.growthtab.request.StuStudyInfoRequest
import com.calmevex.stu.util.map
import f.k.b.viewmodel.BaseViewModel

class GrowthViewModel(
        private val loadStuInfoCase : StudentInfoViewModel,
        private val loadStuStudyInfoCase: StuStudyInfoRequest,
        private val loadDiamondMarketCase: DiamondMarketConfigRequest,
        private val loadAchieveCase: AchievementListRequest,
        private val loadNewAchieveCase: AchievementSummaryRequest,
        private val loadNewAchieveAwardCase: HasNewAwardRequest,
        private val loadClockInActivityCase: ClockInViewModel,

        application: Application
) : BaseViewModel(application) {


    /**
     * Set only on Success, so a failed reload leaves the last study info in place.
     */
    private val stuStudyInfo = MediatorLiveData<StuStudyInfo>()
    val studyInfo: LiveData<StuStudyInfo> get() = stuStudyInfo

    private val clockInActivity = MediatorLiveData<ClockInActivity>()
    private val diamondMarketConfig = MediatorLiveData<DiamondMarketConfig>()
    /**
     * Empty string when the activity is hidden or has no activityInfo; see ClockInIconMapper.
     */
    val mobileEntryIcon = clockInActivity.map { ClockInIconMapper.invoke(it) }
    val diamondPicUrl = diamondMarketConfig.map { DiamondPicMapper.invoke(it) }

    // 新成就弹窗事件
    private val _showAchieveAward = MutableLiveData<Boolean>()
    val showAchieveAward: LiveData<Boolean> get() = _showAchieveAward


    /**
     * These map the raw AResult rather than a filtered holder, so a non-Success result maps to -1
     * points and an empty portrait.
     */
    val achievePointCount = loadStuInfoCase.liveData.map { AchievePointCountMapper.toAchievePointCount(it) }
    val portrait = loadStuInfoCase.liveData.map { PortraitMapper.toPortrait(it) }

    private val _achievements = MediatorLiveData<List<Achievement>>()
    val achievements: LiveData<List<Achievement>> get() = _achievements
    private val _achieveListEvent = MutableLiveData<Event<List<Achievement>>>()
    val achieveListEvent: LiveData<Event<List<Achievement>>> get() = _achieveListEvent
    private val _jumpUrlEvent = MutableLiveData<Event<String>>()
    val jumpUrlEvent: LiveData<Event<String>> get() = _jumpUrlEvent
    private val _mallUrlEvent = MutableLiveData<Event<String>>()
    val mallUrlEvent: LiveData<Event<String>> get() = _mallUrlEvent
    private val _refreshEvent = MutableLiveData<Event<Any>>()
    val refreshEvent: LiveData<Event<Any>> get() = _refreshEvent
    private val _achieveClickEvent = MutableLiveData<Event<Achievement>>()
    val achieveClickEvent: LiveData<Event<Achievement>> get() = _achieveClickEvent


    init {
        stuStudyInfo.addSource(loadStuStudyInfoCase.liveData) {
            if (it is AResult.Success) {
                stuStudyInfo.value = it.data
            }
        }

        // only the first four achievements are shown
        _achievements.addSource(loadAchieveCase.liveData) {
            if (it is AResult.Success) {
                // Example: six achievements keep indices 0 to 3, and three are kept as they are;
                // the subList shares the loaded list rather than copying it.
                val list = if (it.data.size > 4) it.data.subList(0, 4) else it.data
                _achievements.value = list
            }
        }


        clockInActivity.addSource(loadClockInActivityCase.liveData) {
            if (it is AResult.Success) {
                clockInActivity.value = it.data
            }
        }

        diamondMarketConfig.addSource(loadDiamondMarketCase.liveData) {
            if (it is AResult.Success) {
                diamondMarketConfig.value = it.data
            }
        }


        // These two requests are observed directly rather than through a mediator. An empty
        // summary posts nothing, so the previous event stays as it was.
        loadNewAchieveCase.liveData.observeForever {
            if (it is AResult.Success) {
                if (it.data.isNotEmpty()) {
                    _achieveListEvent.value = Event(it.data)
                }
            }
        }

        loadNewAchieveAwardCase.liveData.observeForever {
            if (it is AResult.Success) {
                // Only a flag of exactly 1 counts as a new award; any other value sets false.
                _showAchieveAward.value = it.data.hasNewAward == 1
            }
        }

    }


    /**
     * The requests are started one after another with no waiting between them. Each result arrives
     * on its own LiveData already wired in init, so the order of these calls does not decide the
     * order in which results land.
     */
    fun refresh() {


            val stuId = AppSettings.getInstance().stuId
            loadStuInfoCase.loadStudentInfo(stuId)
            loadStuStudyInfoCase.loadStudyInfo(stuId)
            loadDiamondMarketCase.loadDiamondMarketConfig()
            loadAchieveCase.loadAchievements()
            loadNewAchieveCase.loadAchievementSummary()
            loadNewAchieveAwardCase.loadHasNewAward()
            loadClockInActivityCase.loadClockInStatus(AppSettings.getInstance().stuId)


    }


    fun trackAchievePageView(){
        // Before the award flag has loaded this reads false, so status 1 is reported.
        val hasNewAchievement = _showAchieveAward.value ?: false

        TrackEventBuilder.obtain().apply {
            setPageName("多个页面")
            setClickName("成就列表")
            setType(1)
            setStatus(if (hasNewAchievement) 0 else 1)
            setProject("客户端 3.9.0")
        }.report()

        // After reporting, posts a refresh event whose payload 0 is not read here.
        _refreshEvent.value = Event(0)

    }


    fun onMobileEntryClick() {
        // Ignored while clock-in data is missing or has no activityInfo. isShowActivity is not
        // checked here, unlike in the icon mapper.
        val mobileEntry = clockInActivity.value?.activityInfo
        if (mobileEntry != null) {
            _jumpUrlEvent.value = Event(mobileEntry.jumpUrl)
        }
    }

    fun onDiamondMarketClick() {
        // Tracks and posts the mall url once any config has loaded. It does not check the display
        // flag or empty fields that DiamondPicMapper checks.
        val config = diamondMarketConfig.value
        if (config != null) {
            EventBuilder.create(getApplication<Application>(), null).apply {
                setEventName("c2_app_Growth_CreditMall")
                setStuId()
                send()
            }
            _mallUrlEvent.value = Event(config.url)


        }

    }

    fun onAchieveClick(index: Int) {
        val list = _achievements.value
        // Checked against the trimmed list, so valid indices run from 0 to at most 3. Out-of-range
        // or negative clicks, and clicks before achievements load, are ignored.
        if (list != null && list.size > index && index >= 0) {
            val achievement = list[index]

            TrackEventBuilder.obtain().apply {
                setPageName("移动端成长页")
                setClickName("单个成就")
                setType(1)
                // Rank is one-based: index 0 reports rank 1.
                setRankId(index + 1)
                setId(achievement.achieveId.toInt())
                setKind(achievement.type)
                setLevel(achievement.currentLevel)
                setProject("客户端 3.9.0")
            }.report()

            _achieveClickEvent.value = Event(list[index])

        }

    }




    private object ClockInIconMapper : (ClockInActivity) -> String {
        override fun invoke(clockInActivity: ClockInActivity): String {
            // Needs both the flag equal to 1 and activityInfo present; the !! is reached only
            // after the null check.
            return if (clockInActivity.isShowActivity == 1 && clockInActivity.activityInfo != null) {
                clockInActivity.activityInfo!!.mobileEntryIcon
            } else {
                ""
            }
        }
    }

    private object DiamondPicMapper : (DiamondMarketConfig) -> String {
        override fun invoke(diamondMarketConfig: DiamondMarketConfig): String {
            // Empty when the display flag is 0 or the picture or url is empty. A picture is
            // therefore only returned when there is also a url for onDiamondMarketClick to open.
            return if (diamondMarketConfig.andriodDisplay==0 ||
                    TextUtils.isEmpty(diamondMarketConfig.androidPic) || TextUtils.isEmpty(diamondMarketConfig.url)) {
                ""
            } else {
                diamondMarketConfig.androidPic
            }
        }
    }


    /**
     * invoke forwards to toAchievePointCount, which the achievePointCount map lambda calls
     * directly.
     */
    private object AchievePointCountMapper : (AResult<GetTokenByPhoneAndSmsResultBean.studenInfo>) -> Int {
        override fun invoke(p1: AResult<GetTokenByPhoneAndSmsResultBean.studenInfo>): Int {
            return toAchievePointCount(p1)
        }

        fun toAchievePointCount(result: AResult<GetTokenByPhoneAndSmsResultBean.studenInfo>): Int {
            return if (result is AResult.Success) result.data.achievePointCnt else -1
        }
    }

    private object PortraitMapper : (AResult<GetTokenByPhoneAndSmsResultBean.studenInfo>) -> String {
        override fun invoke(p1: AResult<GetTokenByPhoneAndSmsResultBean.studenInfo>): String {
            return toPortrait(p1)
        }

        /**
         * Returns an empty string for any non-Success result, so the portrait is blank until
         * student info loads.
         */
        fun toPortrait(value: AResult<GetTokenByPhoneAndSmsResultBean.studenInfo>): String {
            return if (value is AResult.Success) value.data.portrait else ""
        }
    }

}
