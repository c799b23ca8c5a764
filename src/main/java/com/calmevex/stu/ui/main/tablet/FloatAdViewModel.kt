/*
 * Gathers the results of several loaders into the values and one-shot events that a schedule and
 * home screen observes. `loadInitialData` and `loadListActivity` only start the requests. Each
 * loader's `liveData` is mapped or observed when the object is built, and only `AResult.Success`
 * values are passed on. Profile fields fall back to values cached in `AppSettings`. The click and
 * dismiss methods read the last stored float-ad list, counselor or clock-in activity, report
 * tracking events, and emit `Event` wrappers that the view uses to navigate or show popups.
 */
package com.calmevex.stu.ui.main.tablet

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.FindBubbleBean
import com.calmevex.stu.bean.ListActivityBean
import com.calmevex.stu.bean.PushedTipsBean
import com.calmevex.stu.data.models.ClockInActivity
import com.calmevex.stu.data.models.Counselor
import com.calmevex.stu.data.models.FloatAD
import com.calmevex.stu.result.AResult
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.main.tablet.floatad.FloatAdLoader
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.map as mapLiveData

import app.config.AppSettings
import app.viewmodel.ClockInViewModel
import app.viewmodel.CounselorViewModel
import app.viewmodel.IdStatusChecker
import app.data.repository.ActivityListViewModel
import app.data.repository.BannerViewModel
import app.data.repository.FindBubbleViewModel
import app.data.repository.HasNewAchieveViewModel
import app.data.repository.PushTipsViewModel
import app.data.repository.TokenLoginViewModel
import app.data.repository.UnreadCountViewModel
import app.share.wechat.NavigationHelper
import app.analytics.TrackEventBuilder
import app.analytics2.EventBuilder
import f.k.b.viewmodel.BaseViewModel

class FloatAdViewModel(
    app: Application,
    loadBannerConfigUseCase: BannerViewModel,
    loadMessageUnread: UnreadCountViewModel,
    loadAchieveUseCase: HasNewAchieveViewModel,
    pushTipsUseCase: PushTipsViewModel,
    findBubbleUseCase: FindBubbleViewModel,
    listActivityUseCase: ActivityListViewModel,
    loadStuInfoUseCase: TokenLoginViewModel,
    loadFloatAdPadCase: FloatAdLoader,
    loadCounselorCase: CounselorViewModel,
    loadClockInActivityCase: ClockInViewModel,
    updateClockInAwardPopStatusCase: IdStatusChecker
) : BaseViewModel(app) {

    /**
     * The constructor parameters are copied into private fields so the property initializers, the
     * `init` block and the methods below can reach each loader's `liveData` and load calls.
     */
    private val bannerConfigUseCase: BannerViewModel = loadBannerConfigUseCase
    private val messageUnreadUseCase: UnreadCountViewModel = loadMessageUnread
    private val achieveUseCase: HasNewAchieveViewModel = loadAchieveUseCase
    private val pushTipsUseCase: PushTipsViewModel = pushTipsUseCase
    private val findBubbleUseCase: FindBubbleViewModel = findBubbleUseCase
    private val listActivityUseCase: ActivityListViewModel = listActivityUseCase
    private val stuInfoUseCase: TokenLoginViewModel = loadStuInfoUseCase
    private val floatAdUseCase: FloatAdLoader = loadFloatAdPadCase
    private val counselorUseCase: CounselorViewModel = loadCounselorCase
    private val clockInActivityUseCase: ClockInViewModel = loadClockInActivityCase
    private val clockInAwardPopUseCase: IdStatusChecker = updateClockInAwardPopStatusCase

    /**
     * Only successful float-ad results are written here, so a failed reload keeps the last list
     * shown. `onFloatAdClicked` indexes into that same list.
     */
    private val _floatAdList = MediatorLiveData<List<FloatAD>>()
    val floatAdList: LiveData<List<FloatAD>> get() = _floatAdList
    /**
     * `onFloatAdClicked` fills `_adLinkEvent` for `jumpType` 0 and `_adJumpEvent` for every other
     * `jumpType`.
     */
    private val _adJumpEvent = MutableLiveData<Event<String>>()
    val adJumpEvent: LiveData<Event<String>> get() = _adJumpEvent
    private val _adLinkEvent = MutableLiveData<Event<String>>()
    val adLinkEvent: LiveData<Event<String>> get() = _adLinkEvent
    private val _signalEvent = MutableLiveData<Event<Any>>()
    val signalEvent: LiveData<Event<Any>> get() = _signalEvent
    private val _timeEvent = MutableLiveData<Event<CourseMarketParam>>()
    val timeEvent: LiveData<Event<CourseMarketParam>> get() = _timeEvent
    private val _pushedTipsEvent = MutableLiveData<Event<PushedTipsBean>>()
    val pushedTipsEvent: LiveData<Event<PushedTipsBean>> get() = _pushedTipsEvent
    private val _listActivityEvent = MutableLiveData<Event<List<ListActivityBean>>>()
    val listActivityEvent: LiveData<Event<List<ListActivityBean>>> get() = _listActivityEvent
    private val _findBubbleEvent = MutableLiveData<Event<FindBubbleBean>>()
    val findBubbleEvent: LiveData<Event<FindBubbleBean>> get() = _findBubbleEvent
    /**
     * The value is declared as read-only `LiveData` but built as a `MediatorLiveData`. The `init`
     * block casts it back to attach the counselor source and to set the value, and the cast holds
     * because the object is created right here.
     */
    val counselorData: LiveData<Counselor> = MediatorLiveData()
    private val _counselorFollowEvent = MutableLiveData<Event<Counselor>>()
    val counselorFollowEvent: LiveData<Event<Counselor>> get() = _counselorFollowEvent

    /**
     * This is set only when the activity has a non-empty `pcEntryIcon`. Otherwise it keeps its
     * previous value, which is null before the first qualifying result, and `emitJumpUrl` relies
     * on that.
     */
    private val clockInActivityData = MediatorLiveData<ClockInActivity?>()
    /**
     * The `init` filter already applies these conditions, but the null initial value still has to
     * map to "", so the check is repeated here.
     */
    val pcEntryIcon: LiveData<String> = clockInActivityData.mapLiveData { activity ->
        if (activity != null && activity.isShowActivity == 1 && activity.activityInfo != null) {
            return@mapLiveData activity.activityInfo.pcEntryIcon ?: ""
        }
        return@mapLiveData ""
    }

    /**
     * Both `bubbleText` and `clockInEvent` are exposed read-only and written only from the
     * clock-in source in `init`, through a cast to `MutableLiveData`.
     */
    val bubbleText: LiveData<String> = MutableLiveData()
    val clockInEvent: LiveData<Event<ClockInActivity>> = MutableLiveData()

    private val _jumpUrlEvent = MutableLiveData<Event<String>>()
    val jumpUrlEvent: LiveData<Event<String>> get() = _jumpUrlEvent

    /**
     * Until a successful login result arrives, or after a failure, the profile fields fall back to
     * the values cached in AppSettings.
     */
    val avatarUrl: LiveData<String> = stuInfoUseCase.liveData.mapLiveData {
        if (it is AResult.Success) {
            return@mapLiveData it.data.data.portrait
        }
        return@mapLiveData AppSettings.getInstance().portrait
    }

    val englishName: LiveData<String> = stuInfoUseCase.liveData.mapLiveData {
        if (it is AResult.Success) {
            return@mapLiveData it.data.data.enName
        }
        return@mapLiveData AppSettings.getInstance().enName
    }

    /**
     * Like the other profile fields, the count is widened to `Long`, whether it comes from the
     * login result or from the `AppSettings` cache.
     */
    val awardCount: LiveData<Long> = stuInfoUseCase.liveData.mapLiveData {
        if (it is AResult.Success) {
            return@mapLiveData it.data.data.awardCnt.toLong()
        }
        return@mapLiveData AppSettings.getInstance().awardCnt.toLong()
    }

    val achievePoints: LiveData<Long> = stuInfoUseCase.liveData.mapLiveData {
        if (it is AResult.Success) {
            return@mapLiveData it.data.data.achievePointCnt.toLong()
        }
        return@mapLiveData AppSettings.getInstance().achievePointCnt.toLong()
    }

    val sex: LiveData<Int> = stuInfoUseCase.liveData.mapLiveData {
        if (it is AResult.Success) {
            return@mapLiveData it.data.data.sex
        }
        return@mapLiveData AppSettings.getInstance().sex
    }

    /**
     * Any result that is not a success shows 0 rather than a stale count.
     */
    val unreadCount: LiveData<Int> = messageUnreadUseCase.liveData.mapLiveData {
        if (it is AResult.Success) {
            return@mapLiveData it.data.toInt()
        }
        return@mapLiveData 0
    }

    /**
     * Any result that is not a success reads as "no new achievement".
     */
    val achieveFlag: LiveData<Boolean> = achieveUseCase.liveData.mapLiveData {
        if (it is AResult.Success) {
            return@mapLiveData it.data
        }
        return@mapLiveData false
    }

    init {
        // Results that are not a success are ignored, so `_floatAdList` keeps its previous list.
        _floatAdList.addSource(floatAdUseCase.liveData) {
            if (it is AResult.Success) {
                _floatAdList.value = it.data
            }
        }

        // These loaders are observed without a lifecycle owner. Each success is wrapped in a new
        // `Event` even while no screen is observing.
        pushTipsUseCase.liveData.observeForever {
            if (it is AResult.Success) {
                _pushedTipsEvent.value = Event(it.data)
            }
        }

        findBubbleUseCase.liveData.observeForever {
            if (it is AResult.Success) {
                _findBubbleEvent.value = Event(it.data)
            }
        }

        listActivityUseCase.liveData.observeForever {
            if (it is AResult.Success) {
                _listActivityEvent.value = Event(it.data)
            }
        }

        (counselorData as MediatorLiveData<Counselor>).addSource(counselorUseCase.liveData) {
            if (it is AResult.Success) {
                (counselorData as MediatorLiveData<Counselor>).value = it.data
                // The follow popup is reported and emitted only when `followType` is non-zero and
                // `isReachOff` is 0. The reported kind is 1 for `followType` 1 and 0 otherwise, so
                // `followType` 2 reports kind 0.
                if (it.data.followType != 0 && it.data.isReachOff == 0) {
                    val event = TrackEventBuilder.obtain()
                        .apply {
                            setProject("客户端3.9.0")
                            setType(0)
                            setPageName("课表")
                            setClickName("加微弹窗")
                            setKind(if(it.data.followType == 1) {
                                1
                            }else {
                                0
                            })
                            setId(it.data.id.toInt())
                        }
                    event.report()
                    _counselorFollowEvent.value = Event(it.data)
                }
            }
        }

        // One clock-in result can drive three independent outputs: the PC entry icon, the bubble
        // text and the award popup. Each has its own condition.
        clockInActivityData.addSource(clockInActivityUseCase.liveData) {
            if (it is AResult.Success) {
                //pc课表icon显示
                if (it.data.activityInfo != null && it.data.isShowActivity == 1) {
                    it.data.activityInfo?.pcEntryIcon?.let { icon ->
                        if (icon.isNotEmpty()) {
                            clockInActivityData.value = it.data
                        }
                    }
                }

                //课表上面文字显示
                if (it.data.isBubbleExist == 1) {
                    // An empty or null copywriting leaves `bubbleText` unchanged instead of
                    // clearing it.
                    it.data.copywriting?.let { bubble ->
                        if (bubble.isNotEmpty()) {
                            (bubbleText as MutableLiveData<String>).value = bubble
                        }
                    }
                }

                //有奖提示显示
                if (it.data.isHasAward == 1 && it.data.userAwardDetail != null) {
                    // The popup is emitted only if the checker's callback reports true for this
                    // award detail id. When the callback runs is up to the checker.
                    clockInAwardPopUseCase.updateAwardPopupStatus(
                        it.data.userAwardDetail.id
                    ) { shouldShow: Boolean ->
                        if (shouldShow) {
                            (clockInEvent as MutableLiveData<Event<ClockInActivity>>).value = Event(it.data)
                        }
                    }
                }
            }
        }
    }

    /**
     * This does nothing until a counselor has been loaded. The stats event is always sent, but the
     * tracking report is made only for `followType` 1 or 2.
     */
    fun dismissFollowIcon() {
        counselorData.value?.let {
            val statsEvent = EventBuilder.create(getApplication<Application>(), null)
            statsEvent.setEventName("c2_app_Schedule_FloatIcon")
            statsEvent.setStuId()
            statsEvent.send()
            if (it.followType == 1 || it.followType == 2) {  // followType: 1-课程顾问 2-班主任
                val counselorRole = if (it.followType == 1) {
                    "课程顾问"
                } else {
                    "班主任"
                }
                val event = TrackEventBuilder.obtain().apply {
                    setPageName("多个页面")
                    setClickName(counselorRole)
                    setType(1)
                    setPosition(2)
                    setId(it.id.toInt())
                    setProject("客户端 3.9.0")
                }
                event.report()
            }
            // The flag is changed on the object already held by `counselorData`, which is not
            // re-set, so its observers are not notified. The change reaches the view only through
            // `counselorFollowEvent`.
            it.isReachOff = 1
            _counselorFollowEvent.value = Event(it)
        }
    }

    /**
     * The student id cached in `AppSettings` and the app's channel id are bundled into one event
     * for the view.
     */
    fun emitTimeInfo() {
        _timeEvent.value =
            Event(CourseMarketParam(AppSettings.getInstance().stuId, AppUtils.getChannelId(getApplication<Application>())))
    }

    /**
     * The payload 0 is only a marker. Nothing in this class reads it.
     */
    fun emitResetSignal() {
        _signalEvent.value = Event(0)
    }

    /**
     * Each call only starts a request, and results arrive later through the mappings and observers
     * set up at construction. The achievement check is started with the argument 0.
     */
    fun loadInitialData() {
        bannerConfigUseCase.loadBanner(AppSettings.getInstance().stuId)
        achieveUseCase.loadHasNewAchieve(0)
        pushTipsUseCase.loadPushTips(AppSettings.getInstance().stuId)
        messageUnreadUseCase.loadUnreadCount()
        stuInfoUseCase.fetchTokenBySms(AppSettings.getInstance().stuId)
        findBubbleUseCase.loadBubble(AppSettings.getInstance().stuId)
        floatAdUseCase.loadFloatAds(LawApplication.getInstance())
        counselorUseCase.loadCounselor()
        clockInActivityUseCase.loadClockInStatus(AppSettings.getInstance().stuId)
    }

    /**
     * This load is kept apart from `loadInitialData`, and its result reaches the view only through
     * `_listActivityEvent`.
     */
    fun loadListActivity() {
        listActivityUseCase.loadActivityList(AppSettings.getInstance().stuId)
    }

    /**
     * This does nothing unless a clock-in activity with a non-empty icon has been stored, or when
     * that activity has no `activityInfo`.
     */
    fun emitJumpUrl() {
        clockInActivityData.value?.let {
            val activityInfo = it.activityInfo
            if (activityInfo != null) {
                _jumpUrlEvent.value = Event(activityInfo.jumpUrl)
            }
        }
    }

    /**
     * The position must lie in [0, size), or the click is ignored. The reported rank is 1-based,
     * so position 0 is reported as rank 1. A `jumpType` of 0 sends the URL, after
     * `NavigationHelper.addUrlParams`, to `adLinkEvent`, and every other `jumpType` sends the raw
     * URL to `adJumpEvent`.
     */
    fun onFloatAdClicked(position: Int) {
        floatAdList.value?.let { list ->
            if (list.size > position && position >= 0) {
                val floatAd = list[position]
                //埋点
                val event = TrackEventBuilder.obtain().apply {
                    setProject("客户端3.10.0")
                    setType(1)
                    setPageName("横版首页")
                    setClickName("触达入口")
                    setRankId(position + 1)
                    setId(floatAd.id.toInt())
                }
                event.report()
                if (floatAd.jumpType == 0) {
                    val link = NavigationHelper.addUrlParams(floatAd.jumpUrl)
                    _adLinkEvent.value = Event(link)
                } else {
                    _adJumpEvent.value = Event(floatAd.jumpUrl,)
                }
            }
        }
    }

    /**
     * The time is passed straight to the push-tips loader. This class keeps no copy of it.
     */
    fun saveTime(time: Long) {
        pushTipsUseCase.saveTime(time)
    }
}
