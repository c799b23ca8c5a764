/*
 * Builds and runs the tablet home screen. It reads profile, counter, counselor, ad and activity
 * data from a FloatAdViewModel and binds it to header views, a horizontal float-ad strip, a course
 * drawer and two fragment containers. Taps are either handled directly (tracking report plus
 * startActivity) or sent to the view model, whose one-shot Event streams then open screens and
 * dialogs. onCreate must create the cloud-animation listener before initFragments, because both
 * the course-list navigator and the lesson-list fragment dereference it with !!. onResume reloads
 * the view-model data and refreshes the stored customer-service QR code URL every time the screen
 * returns to the foreground.
 */
package com.calmevex.stu.ui.main.tablet

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.PopupInfoBean
import com.calmevex.stu.bean.ProfileResultBean
import com.calmevex.stu.bean.QRCodeBean
import com.calmevex.stu.data.models.ClockInActivity
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.h5.TabWebActivity
import com.calmevex.stu.ui.lesson.acc.pad.NewAccLessonListPadActivity
import com.calmevex.stu.ui.lesson.acc.phone.NewAccLessonListPhoneActivity
import com.calmevex.stu.ui.lesson.lessonshop.LessonShopActivity
import com.calmevex.stu.ui.lesson.ngk.NGKChangeLevelActivity
import com.calmevex.stu.ui.lesson.ngk.NGKLessonListActivity
import com.calmevex.stu.ui.lesson.pu.PULessonListActivity
import com.calmevex.stu.ui.main.stulessonlist.pad.LessonListFragment
import com.calmevex.stu.ui.main.tablet.widget.AirDrawer
import com.calmevex.stu.ui.message.MessageActivity
import com.calmevex.stu.ui.set.pad.UserCenterPadActivity
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.esmanager.EsManager
import com.calmevex.stu.util.CloudAnimUtil
import com.calmevex.stu.util.CountFormatter
import com.calmevex.stu.util.CourseAnimHelper
import com.calmevex.stu.util.CounselorDialogUtils
import com.calmevex.stu.util.DateUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.DeviceUtils2
import com.calmevex.stu.util.SoundManager
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.CloudAnim.CloudAnimListener
import com.calmevex.stu.widget.PopShakeImageView
import com.calmevex.stu.widget.PopTextView
import com.calmevex.stu.widget.RoundCornerImageView
import com.calmevex.stu.widget.soundeffect.MultiFunctionFrameLayout
import com.calmevex.stu.widget.soundeffect.MultiFunctionImageView
import app.config.AppSettings
import app.config.ServerUrls
import app.share.wechat.NavigationHelper
import app.analytics.TrackEventBuilder
import app.inject.viewmodel.ViewModelFactory
import app.update.ApkDownloader
import app.net.ApiObserver
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.PopupDialog
import app.ui.dialog.SingleImageDialog
import app.ui.dialog.UpdateDialog
import ui.clockin.award.ClockInAwardDialog
import app.course.list.CourseNavigator
import app.stucourse.ui.grid.CourseListFragment
import app.core.common.log.Logger
import javax.inject.Inject

/**
 * Dagger fills viewModelFactory; BaseDaggerActivity is expected to do the injection before
 * onCreate reads the field.
 */
class TabletMainActivity :
    BaseDaggerActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var viewModel: FloatAdViewModel
    /**
     * Created in onCreate after the view model, because its constructor takes the view model.
     */
    private lateinit var floatAdAdapter: FloatAdAdapter
    /**
     * Time of the last back press that showed the exit toast; 0 means no such press yet, so the
     * first press always shows the toast.
     */
    private var lastBackPressTime = 0L

    /**
     * Cached by checkVersionUpdate from AppSettings; stays null when no version info is stored.
     */
    private var versionInfo: ProfileResultBean.VersionInfo? = null
    /**
     * Set only when a forced update dialog is shown; onCreate reads it to skip the low-storage
     * dialog so the two never stack.
     */
    private var forceUpdateShown = false
    private var storageDialog: ConfirmDialog? = null
    /**
     * Glide request manager bound to this activity, used for the avatar image.
     */
    lateinit var requestManager: RequestManager
    /**
     * Sent as the XKB_HAS_CONFIGURE_NGK extra when the lesson shop is opened.
     */
    private var isNgkEnabled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tablet_main_activity)
        // Plays the cloud enter animation based on the launching intent before any view model data
        // is bound.
        CloudAnimUtil.playCloudEnterAnim(this, this.intent, null)

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(FloatAdViewModel::class.java)
        requestManager = Glide.with(this)
        // The view model must exist before these calls, since observeHomeData and observeEvents
        // subscribe to its LiveData.
        saveClientInfo()
        observeHomeData()
        observeEvents()

        floatAdAdapter = FloatAdAdapter(viewModel);
        // Horizontal layout with reverseLayout = true, so the first ad sits at the end edge and
        // later ones extend toward the start.
        findViewById<RecyclerView>(R.id.rv_float_ad).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true)
        findViewById<RecyclerView>(R.id.rv_float_ad).adapter = floatAdAdapter
        findViewById<RecyclerView>(R.id.rv_float_ad).addItemDecoration(object : RecyclerView.ItemDecoration() {
            // 8 dp converted to pixels once per decoration, e.g. density 2.0 gives 16 px; every
            // item, the first included, gets this as its left offset.
            private val spacing: Int = (resources.displayMetrics.density * 8).toInt()
            override fun getItemOffsets(outRect: Rect, v: View, parent: RecyclerView, state: RecyclerView.State) { outRect.left = spacing }
        })

        // Acts through the view model instead of opening anything directly.
        findViewById<MultiFunctionImageView>(R.id.iv_counselor).setDebouncedClick { viewModel.dismissFollowIcon() }
        // Reports the tap, hides the hint bubble for good on this screen, then asks the view model
        // for the URL; jumpUrlEvent in observeEvents opens it full screen.
        findViewById<MultiFunctionImageView>(R.id.iv_clock_in_activity).setDebouncedClick {
            TrackEventBuilder.obtain().apply {
                setProject("客户端3.11.0")
                setType(1)
                setPageName("横版首页")
                setClickName("到课奖励入口")
                report()
            }
            findViewById<TextView>(R.id.tv_clock_in_activity_hint).visibility = View.GONE
            viewModel.emitJumpUrl()
        }
        findViewById<MultiFunctionFrameLayout>(R.id.fl_user_name).setDebouncedClick {
            TrackEventBuilder.obtain().apply {
                setProject("客户端3.11.0")
                setType(1)
                setPageName("横版首页")
                setClickName("头像昵称")
                report()
            }
            startActivity(Intent(this, com.calmevex.stu.ui.set.pad.UserCenterPadActivity::class.java))
        }
        findViewById<MultiFunctionFrameLayout>(R.id.fl_achieve_count).setDebouncedClick {
            // Captures whether the new-achievement dot is showing before leaving, so the report
            // can tell both cases apart.
            val showRedPoint = findViewById<PopShakeImageView>(R.id.iv_new_achieve).visibility == View.VISIBLE
            TrackEventBuilder.obtain().apply {
                setPageName("多个页面")
                setClickName("成就列表")
                setType(1)
                // Status is 1 when no red dot was showing and 0 when it was.
                setStatus(if (!showRedPoint) 1 else 0)
                setProject("客户端 3.9.0")
                report()
            }
            startActivity(Intent(this, com.calmevex.stu.ui.achieve.MyAchieveTabActivity::class.java))
        }
        // Gives the diamond counter a click handler that does nothing, using the shared
        // NoOpClickListener object.
        findViewById<MultiFunctionFrameLayout>(R.id.fl_diamond_count).setDebouncedClick(block = NoOpClickListener)
        findViewById<MultiFunctionFrameLayout>(R.id.fl_my_course_list).setDebouncedClick {
            // Opening the drawer also clears the new-course label, so the label shows only until
            // the user looks at the list.
            val tvNewCourseLabel = findViewById<TextView>(R.id.tv_new_course_label)
            if (tvNewCourseLabel.visibility == View.VISIBLE) {
                tvNewCourseLabel.visibility = View.GONE;
            }

            // The back key closes this drawer first; see onBackPressed.
            findViewById<AirDrawer>(R.id.air_drawer).open()

            SoundManager.playDrawerOpen()
        }
        findViewById<MultiFunctionImageView>(R.id.iv_drawer_close).setDebouncedClick {
            findViewById<AirDrawer>(R.id.air_drawer).close()
            SoundManager.playDrawerClose()
        }
        findViewById<MultiFunctionImageView>(R.id.iv_settings).setDebouncedClick {
            TrackEventBuilder.obtain().apply {
                setProject("客户端3.11.0")
                setType(1)
                setPageName("横版首页")
                setClickName("个人中心")
                report()
            }
            val intent = Intent(this, com.calmevex.stu.ui.set.pad.UserCenterPadActivity::class.java)
            startActivity(intent)
        }
        // No screen is opened here; the observer of signalEvent reports the tap and opens
        // MessageActivity.
        findViewById<MultiFunctionFrameLayout>(R.id.fl_message).setDebouncedClick {
            viewModel.emitResetSignal()
        }
        // The lesson shop opens from timeEvent, which supplies stuId and channelId.
        findViewById<MultiFunctionImageView>(R.id.iv_course_market).setDebouncedClick {
            viewModel.emitTimeInfo()
        }
        findViewById<PopShakeImageView>(R.id.iv_new_achieve).setDebouncedClick {
            startActivity(Intent(this, com.calmevex.stu.ui.achieve.MyAchieveTabActivity::class.java))
        }

        // Debug builds get a status line showing phone, student id, a server label for host values
        // 1 to 4 (a single space for anything else) and the app version name.
        if (AppSettings.getInstance().isDebug()) {
            val debugLevelStr = when(AppSettings.getInstance().getHost()) {
                1 -> " 正式服"
                2 -> " 预发服"
                3 -> " 开发服"
                4 -> " 测试服"
                else -> " "
            }
            findViewById<TextView>(R.id.tvDebug).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDebug).text = AppSettings.getInstance().getPhone() + "; " +
                    AppSettings.getInstance().getStuId() + "; " +
                    debugLevelStr + "; " +
                    AppUtils.getAppVersionName()
        }

        viewModel.avatarUrl.observe(this, Observer { avatarUrl ->
            requestManager.load(avatarUrl).placeholder(R.drawable.img_student).into(findViewById<RoundCornerImageView>(R.id.iv_user_avatar))
        })
        viewModel.englishName.observe(this, Observer { name ->
            if (!AppSettings.getInstance().isDebug()) {
                // Outside debug builds the name is capped at 10 characters by appending a
                // LengthFilter to the filters already on the view; TextView applies filters in
                // setText too, so a 12-letter name shows only its first 10 letters.
                val filters: MutableList<InputFilter> = mutableListOf()
                findViewById<TextView>(R.id.tv_user_name).filters?.let { existingFilters ->
                    for (filter in existingFilters) {
                        filters.add(filter)
                    }
                }
                filters.add(InputFilter.LengthFilter(10))
                findViewById<TextView>(R.id.tv_user_name).filters = filters.toTypedArray()
            }
            findViewById<TextView>(R.id.tv_user_name).text = name
        })
        // Null counts are shown as 0; CountFormatter decides the displayed form.
        viewModel.awardCount.observe(this, Observer { count -> findViewById<TextView>(R.id.tv_diamond_count).text = CountFormatter.formatCount(count ?: 0L)  })
        viewModel.achievePoints.observe(this, Observer { count -> findViewById<TextView>(R.id.tv_medal_count).text = CountFormatter.formatCount(count ?: 0L) })
        // Badge shows the exact count up to 99 and "99+" above it, e.g. 150 gives "99+"; zero or
        // less hides the badge.
        viewModel.unreadCount.observe(this, Observer { count ->
            if (count > 0) {
                findViewById<TextView>(R.id.tv_message_count).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_message_count).text = if (count > 99) "99+" else count.toString()
            } else {
                findViewById<TextView>(R.id.tv_message_count).visibility = View.GONE
            }
        })
        // When the flag is true the dot is shown and its shake animation started; when false it is
        // hidden.
        viewModel.achieveFlag.observe(this, Observer { hasNew -> findViewById<PopShakeImageView>(R.id.iv_new_achieve).visibility = if (hasNew) View.VISIBLE else View.GONE; if (hasNew) findViewById<PopShakeImageView>(R.id.iv_new_achieve).start() })
        viewModel.sex.observe(this, Observer { sex ->
            when (sex) {
                // Values 1 and 0 both pick the male icon; every other value picks the female one.
                1, 0 -> {
                    findViewById<MultiFunctionImageView>(R.id.iv_settings).setImageResource(R.drawable.ic_tablet_main_male)
                }
                else -> {
                    findViewById<MultiFunctionImageView>(R.id.iv_settings).setImageResource(R.drawable.ic_tablet_main_female)
                }
            }
        })

        // The isInitialized guard keeps an early emission from touching the adapter before it
        // exists.
        viewModel.floatAdList.observe(this, Observer { if (::floatAdAdapter.isInitialized) floatAdAdapter.setItems(it) })
        // Ad jump events open a single-image dialog with the emitted path.
        viewModel.adJumpEvent.observe(this, Observer { event -> event.getContentIfNotHandled()?.let{ SingleImageDialog().setImagePath(it).showSafely(supportFragmentManager) }})
        // Ad link events open the web screen with the URL and the isBot flag set to true.
        viewModel.adLinkEvent.observe(this, Observer { event -> event.getContentIfNotHandled()?.let { val intent = Intent(this, com.calmevex.stu.ui.h5.TabWebActivity::class.java); intent.putExtra("url", it); intent.putExtra("isBot", true); startActivity(intent) }})

        viewModel.signalEvent.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.let {
                TrackEventBuilder.obtain().apply {
                    setProject("客户端3.10.0")
                    setType(1)
                    setPageName("消息中心")
                    setClickName("入口")
                    setKind(if (findViewById<TextView>(R.id.tv_message_count).visibility == View.VISIBLE) 0 else 1)
                    report()
                }
                startActivity(Intent(this, MessageActivity::class.java))
            }
        })
        viewModel.timeEvent.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.let {
                val intent = Intent(this, LessonShopActivity::class.java)
                intent.putExtra("stuId", it.stuId)
                intent.putExtra("channelId", it.channelId)
                // isNgkEnabled is passed through unchanged to the lesson shop.
                intent
                    .putExtra("XKB_HAS_CONFIGURE_NGK", isNgkEnabled)
                startActivity(intent)
            }
        })
        viewModel.pushedTipsEvent.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.let { listData ->
                val dataList = listData.data
                // A null or empty list shows nothing; otherwise one popup per bean, in list order,
                // each still skipped by showPopupInfo if it has no picture.
                if (dataList != null && dataList.size > 0) {
                    for (bean in dataList) {
                        showPopupInfo(bean);
                    }
                }
            }
        })

        viewModel.listActivityEvent.observe(this, Observer { event ->
            val listData = event.getContentIfNotHandled()
            Logger.debug("---> listActivityBean ${listData?.size}")

            // A null or empty activity list hides the time-limited entry; a non-empty one is
            // handed to the drawer dialog only while it is visible.
            if (listData == null || listData.isEmpty()) {
                findViewById<MultiFunctionImageView>(R.id.pivTimeLimited).visibility = View.GONE
            } else {
                drawerFragment?.takeIf { it.isVisible }?.setActivities(listData)
            }
        })

        viewModel.findBubbleEvent.observe(this, Observer { event ->
            val bubble = event.getContentIfNotHandled()
            // 判断是否需要显示气泡
            if (bubble != null && bubble.isExist == 1 && bubble.isExistActivity == 1) {
                // The bubble shows only when isExist and isExistActivity are both 1 and
                // copywriting is non-empty; any other case hides it.
                if (bubble.copywriting.isNullOrEmpty()){
                    findViewById<PopTextView>(R.id.tvActivityBubble).visibility = View.GONE
                } else {
                    findViewById<PopTextView>(R.id.tvActivityBubble).visibility = View.VISIBLE
                    findViewById<PopTextView>(R.id.tvActivityBubble).text = bubble.copywriting
                    findViewById<PopTextView>(R.id.tvActivityBubble).start()
                }
            } else {
                findViewById<PopTextView>(R.id.tvActivityBubble).visibility = View.GONE
            }

            // 判断是否需要显示限时活动入口
            if (bubble != null && bubble.isExistActivity == 1) {
                // The entry depends only on isExistActivity, so isExist = 0 with isExistActivity =
                // 1 shows the entry without a bubble.
                findViewById<MultiFunctionImageView>(R.id.pivTimeLimited).visibility = View.VISIBLE

                // The click handler is set again on each bubble event and replaces the previous
                // one on the same view.
                findViewById<MultiFunctionImageView>(R.id.pivTimeLimited).setDebouncedClick {
                    viewModel.loadListActivity()
                    // The dialog is created on first tap and the same instance is reused
                    // afterwards, so listActivityEvent can reach it through drawerFragment.
                    if (drawerFragment == null) {
                        drawerFragment = TimeLimitedDialog()
                    }
                    drawerFragment?.showSafely(supportFragmentManager)

                    findViewById<PopTextView>(R.id.tvActivityBubble).visibility = View.GONE
                }
            } else {
                findViewById<MultiFunctionImageView>(R.id.pivTimeLimited).visibility = View.GONE
            }
        })

        // Must run before the storage check, because it sets forceUpdateShown.
        checkVersionUpdate()
        if (!forceUpdateShown) {
            // 可用存储空间低于 200M 时提示清理
            val free = DeviceUtils2.getAvailableStorageLegacy()
            val thresholdMB = 200
            // 200 × 1024 × 1024 = 209,715,200 bytes, well within Int range.
            val thresholdBytes = thresholdMB * 1024 * 1024
            // A result of -1 is excluded, so the dialog appears only for a real reading below the
            // threshold.
            if (free != -1L && free < thresholdBytes) {
                showStorageFullDialog()
            }
        }
        // This order matters: initFragments and courseListListener dereference cloudAnimListener
        // with !!, so it has to be assigned first.
        initCloudAnimListener()
        initFragments()
    }

    override fun onBackPressed() {
        // An open drawer takes priority: the press only closes it and restarts nothing else.
        if (findViewById<AirDrawer>(R.id.air_drawer).isOpen()) {
            findViewById<AirDrawer>(R.id.air_drawer).close()
        } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.showDefaultToastSafely(this, "再按一次退出程序")
            lastBackPressTime = System.currentTimeMillis()
            EsManager.forceUpdate()
        } else {
            // A second press within 2000 ms finishes the activity and then calls
            // LawApplication.exitApp.
            super.onBackPressed()
            LawApplication.exitApp()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base teardown every time this activity is destroyed.
        ApkDownloader.release()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent == null) {
            return
        }
        // Only intents that carry classSchId change anything; a present but non-long value reads
        // as 0.
        if (intent.hasExtra("classSchId")) {
            val classId = intent.getLongExtra("classSchId", 0L)
            // The extra is removed after reading so this Intent object no longer carries the id.
            intent.removeExtra("classSchId")
            // Hands the id to the lesson-list fragment as a pending course; if initFragments has
            // not stored the fragment yet, the id is dropped.
            stuLessonListFragment?.pendingCourseId = classId
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Non-OK results and any request code other than 171 are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A level was selected, open the lesson list
                171 -> {
                    if (data != null) {
                        // Missing extras fall back to -1 and are forwarded as-is to the lesson
                        // list.
                        val level = data.getIntExtra("selected_level", -1)
                        val courseId = data.getLongExtra("courseId", -1)

                        // Tablets get the pad lesson list and other devices the phone one.
                        val intent = if (DeviceUtils.isTablet()) {
                            Intent(getContext(), NewAccLessonListPadActivity::class.java)
                        } else {
                            Intent(getContext(), NewAccLessonListPhoneActivity::class.java)
                        }
                        intent.putExtra("level", level)
                        intent.putExtra("courseId", courseId)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the transparent bar styling on each resume.
        mImmersionBar.transparentBar().init()
        // Reloads home data on each resume, so counters and flags refresh after returning from
        // other screens.
        viewModel.loadInitialData()
        // Fire-and-forget request; only a successful result updates the stored help QR code URL.
        fetchCsQrCode()
    }

    private fun showStorageFullDialog() {
        // Any dialog still showing is dismissed before a new one replaces the reference.
        storageDialog?.takeIf { it.isShowing }?.dismiss()
        // Both buttons only dismiss the dialog; it offers no action beyond the warning.
        storageDialog =
            ConfirmDialog(this,
                "存储空间不足，请及时清理！",
                object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        storageDialog?.dismiss()
                    }

                    override fun onCancel() {
                        storageDialog?.dismiss()
                    }
                })
        storageDialog?.setConfirmText("确定")
        storageDialog?.show()
    }

    private fun observeHomeData() {
        // followType 1 shows the counselor icon and 2 the teacher icon; any other value hides the
        // icon and its hint.
        viewModel.counselorData.observe(this, Observer { counselor ->
            val iconRes = when (counselor.followType) {
                1 -> R.drawable.ic_counselor_pad
                2 -> R.drawable.ic_teacher_pad
                else -> -1
            }
            // The hint text is shown only when copywriting is non-empty, and only alongside a
            // visible icon.
            if (iconRes != -1) {
                findViewById<MultiFunctionImageView>(R.id.iv_counselor).visibility = View.VISIBLE
                findViewById<MultiFunctionImageView>(R.id.iv_counselor).setImageResource(iconRes)
                if (!TextUtils.isEmpty(counselor.copywriting)) {
                    findViewById<TextView>(R.id.tv_counselor_hint).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_counselor_hint).text = counselor.copywriting
                } else {
                    findViewById<TextView>(R.id.tv_counselor_hint).visibility = View.GONE
                }
            } else {
                findViewById<MultiFunctionImageView>(R.id.iv_counselor).visibility = View.GONE
                findViewById<TextView>(R.id.tv_counselor_hint).visibility = View.GONE
            }
        })

        // A non-empty URL shows the clock-in entry and loads its image; null or empty hides the
        // entry.
        viewModel.pcEntryIcon.observe(this, Observer { url ->
            if (!url.isNullOrEmpty()) {
                findViewById<MultiFunctionImageView>(R.id.iv_clock_in_activity).visibility = View.VISIBLE
                Glide.with(this).load(url).into(findViewById<MultiFunctionImageView>(R.id.iv_clock_in_activity))
            } else {
                findViewById<MultiFunctionImageView>(R.id.iv_clock_in_activity).visibility = View.GONE
            }
        })

        // Controls the hint above the clock-in entry; the entry's click handler also hides it.
        viewModel.bubbleText.observe(this, Observer { text ->
            if (text.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_clock_in_activity_hint).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_clock_in_activity_hint).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_clock_in_activity_hint).text = text
            }
        })
    }

    private fun observeEvents() {
        // Counselor Dialog
        viewModel.counselorFollowEvent.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.let {
                // The dialog is anchored to the counselor icon, and the mode argument is 0 when
                // isReachOff is 1, otherwise 1.
                CounselorDialogUtils.showSingleViewDialog(
                    supportFragmentManager,
                    findViewById<MultiFunctionImageView>(R.id.iv_counselor),
                    if (it.isReachOff == 1) 0 else 1,
                    it
                )
            }
        })

        // Clock-in Dialog
        viewModel.clockInEvent.observe(this, ClockInObserver(this))

        // Web Page Navigation
        viewModel.jumpUrlEvent.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.let {
                val intent = Intent(this, com.calmevex.stu.ui.h5.TabWebActivity::class.java)
                intent.putExtra("url", it)
                intent.putExtra("isFull", true)
                startActivity(intent)
            }
        })
    }

    // Static observer to handle ClockInActivity events
    private class ClockInObserver(private val activity: TabletMainActivity) : Observer<Event<ClockInActivity>> {
        /**
         * Acts only when the event yields content, then builds the award dialog whose confirm
         * callback opens the daily URL full screen using the activity id, or 0 when the award has
         * no activity info.
         */
        override fun onChanged(event: Event<ClockInActivity>) {
            event.getContentIfNotHandled()?.let { award ->
                val dialog = ClockInAwardDialog().setCallback { confirmed ->
                    if (confirmed) {
                        // The URL comes from ServerUrls using the current student id.
                        val code =
                            ServerUrls.getDailyAddressUrl(AppSettings.getInstance().getStuId(), award.activityInfo?.id ?: 0)
                        val intent = Intent(activity.getContext(), com.calmevex.stu.ui.h5.TabWebActivity::class.java)
                        intent.putExtra("url", code)
                        intent.putExtra("isFull", true)
                        activity.startActivity(intent)
                    }
                }
                // The award is passed to the dialog as a Parcelable argument under the key
                // "award".
                val bundle = Bundle()
                bundle.putParcelable("award", award)
                dialog.setArguments(bundle)

                // Start bounds are set only while the clock-in icon is visible; otherwise the
                // dialog is shown without a start position or follow-up task.
                if (activity.findViewById<MultiFunctionImageView>(R.id.iv_clock_in_activity) != null &&
                    activity.findViewById<MultiFunctionImageView>(R.id.iv_clock_in_activity).visibility == View.VISIBLE) {
                    val startLocation = IntArray(2)
                    activity.findViewById<MultiFunctionImageView>(R.id.iv_clock_in_activity).getLocationOnScreen(startLocation)

                    val startBounds = IntArray(2)

                    startBounds[0] = activity.findViewById<MultiFunctionImageView>(R.id.iv_clock_in_activity).getMeasuredWidth()
                    startBounds[1] = activity.findViewById<MultiFunctionImageView>(R.id.iv_clock_in_activity).getMeasuredHeight()
                    // Position comes from getLocationOnScreen and size from the measured width and
                    // height, paired with a task that pulses the icon.
                    dialog.setTask(ScaleUpRunnable(this)).setStartBounds(startLocation, startBounds)
                }
                // Dialogs go through showSafely in every case here rather than a plain show.
                dialog.showSafely(activity.supportFragmentManager)
            }
        }

        /**
         * Reaches the icon through the observer's activity reference each time it runs.
         */
        class ScaleUpRunnable(private var observer: ClockInObserver) : Runnable {
            override fun run() {
                val iv = observer.activity.findViewById<MultiFunctionImageView>(R.id.iv_clock_in_activity)
                // Grows the icon to 1.3× over 300 ms and then shrinks it back to 1× over another
                // 300 ms.
                iv.animate().scaleX(1.3f).scaleY(1.3f).setDuration(300)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // The listener is cleared because ViewPropertyAnimator keeps it across
                            // animations; left in place, the end of this shrink would start the
                            // grow again and loop.
                            iv.animate().scaleX(1f).scaleY(1f).setDuration(300).setListener(null).start()
                        }
                    }).start()
            }
        }
    }

    private fun checkVersionUpdate() {
        // Reads version info from settings each call; no stored info ends the check at once.
        versionInfo = AppSettings.getInstance().getVersionInfo()
        val latestVersion = versionInfo ?: return
        val stuId = AppSettings.getInstance().getStuId()

        // Only a logged-in student (stuId > 0) with an installed version code below buildId is
        // prompted.
        if (stuId > 0 && latestVersion.buildId > LawApplication.getVersionCode(this)) {
            // A forced update is shown on every launch and marks forceUpdateShown.
            if (latestVersion.forceUpdate == 1) {
                UpdateDialog.newInstance(latestVersion, true).showSafely(supportFragmentManager)
                forceUpdateShown = true
            } else {
                // A non-forced prompt appears at most once per day: after it shows, today's start
                // time is saved and later launches that day see todayStart not greater than that
                // value.
                val todayStart = DateUtils.getTodayStartMillis()
                if (todayStart > AppSettings.getInstance().getLastShowUpdateTime()) {
                    UpdateDialog.newInstance(latestVersion, false).showSafely(supportFragmentManager)
                    AppSettings.getInstance().setLastShowUpdateTime(todayStart)
                }
            }
        }
    }

    private fun fetchCsQrCode() {
        // The try only catches exceptions thrown while building or subscribing; request errors go
        // to onError and onFailed, which do nothing.
        try {
            RetrofitManager.getInstance().create(StudentApi::class.java)
                .getCustomerServiceQrCode()
                .compose(RxSchedulers.ioMain())
                .subscribe(object : ApiObserver<QRCodeBean>() {
                    override fun onSuccess(result: QRCodeBean?) {
                        result?.let {
                            AppSettings.getInstance().setHelpQrCodeUrl(it.data.csQrCodeUrl)
                        }
                    }
                    // Errors are ignored, so the previously stored QR code URL stays in place.
                    override fun onError(code: Int, msg: String) {}
                    override fun onFailed(code: Int, msg: String) {}
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Assigned in initCloudAnimListener and read with !! afterwards, so it must be set before
     * fragments or course launches use it.
     */
    private var cloudAnimListener: CloudAnimListener? = null
    /**
     * On animation end the listener removes the decor view child tagged "cloudView".
     */
    private fun initCloudAnimListener() {
        cloudAnimListener = object : CloudAnimListener {
            override fun onAnimEnd() {
                val windowDecorView = this@TabletMainActivity.window.decorView
                if (windowDecorView is ViewGroup) {
                    // If no child carries the tag, removeView receives null.
                    val cloudView = windowDecorView.findViewWithTag<View>("cloudView")
                    windowDecorView.removeView(cloudView)
                }
            }
        }
    }

    /**
     * Passed to the course-list fragment as its navigator; both launch paths close the drawer 400
     * ms later instead of at once.
     */
    private val courseListListener: CourseNavigator = object : CourseNavigator {
        override fun launch(intent: Intent) {
            CloudAnimUtil.startWithCloudAnim(this@TabletMainActivity, intent, cloudAnimListener!!)
             // The drawer close is posted on the drawer view, so it runs on the UI thread after
             // the new activity is started.
             findViewById<AirDrawer>(R.id.air_drawer).postDelayed({ findViewById<AirDrawer>(R.id.air_drawer).close() }, 400)
        }

        // Opens the target without the cloud animation; results come back through
        // onActivityResult, where 171 is the level-selection case.
        override fun launchForResult(intent: Intent, requestCode: Int) {
            startActivityForResult(intent, requestCode)
             findViewById<AirDrawer>(R.id.air_drawer).postDelayed({ findViewById<AirDrawer>(R.id.air_drawer).close() }, 400)
        }

        // Animates the loaded course icons toward the course-list button and new-course label,
        // with nothing to do when the animation ends.
        override fun onCoursesLoaded(bmpUrlList: List<String>, courseIdArray: Array<Long>) {
            CourseAnimHelper.Companion.animateCourseIcons(
                this@TabletMainActivity,
                findViewById<ImageView>(R.id.iv_my_course_list),
                findViewById<TextView>(R.id.tv_new_course_label),
                bmpUrlList,
                courseIdArray,
                object : CourseAnimHelper.AnimEndListener {
                    override fun onAnimEnd() {
                        // no-op
                    }
                }
            )
        }
    }

    /**
     * Set by initFragments and used by onNewIntent to pass a pending course id.
     */
    private var stuLessonListFragment: LessonListFragment? = null
    /**
     * Shows one pushed popup; on confirm it first saves the popup's id through the view model and
     * then acts by popupType.
     */
    private fun showPopupInfo(data: PopupInfoBean) {
        // 如果 picUrl 为空，则不显示 Dialog
        if (TextUtils.isEmpty(data.picUrl)) {
            return
        }
        val dialog = PopupDialog(this, data, object : PopupDialog.PopupClickListener {
            override fun onPopupConfirmed(pushedTip: PopupInfoBean) {
                viewModel.saveTime(pushedTip.popupInfoId)
                // Type 1 does nothing beyond the save; 2 opens a native screen by keyword; 3 opens
                // the URL full screen with extra parameters; 4 opens a mini program.
                when (pushedTip.popupType) {
                    1 -> {
                    }
                    2 -> {
                        val jumpUrl = pushedTip.jumpUrl
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            // Only the exact keywords setting, NGKLevel, PUList and NGK open a
                            // screen; any other value does nothing.
                            if (jumpUrl == "setting") {
                                val intent =
                                    Intent(this@TabletMainActivity, UserCenterPadActivity::class.java)
                                startActivity(intent)
                            } else if (jumpUrl == "NGKLevel") {
                                val intent =
                                    Intent(this@TabletMainActivity, NGKChangeLevelActivity::class.java)
                                startActivity(intent)
                            } else if (jumpUrl == "PUList") {
                                val intent =
                                    Intent(this@TabletMainActivity, PULessonListActivity::class.java)
                                intent.putExtra("courseId", AppSettings.getInstance().getPuCourseId())
                                startActivity(intent)
                            } else if (jumpUrl == "NGK") {
                                val intent = Intent(
                                    this@TabletMainActivity,
                                    NGKLessonListActivity::class.java
                                )
                                intent.putExtra("courseId", AppSettings.getInstance().getNgkCourseId())
                                startActivity(intent)
                            }
                        }
                    }
                    3 -> { // H5 页面
                        val intent =
                            Intent(
                                this@TabletMainActivity,
                                TabWebActivity::class.java
                            )
                        // The jump URL is passed through NavigationHelper.addUrlParams before it
                        // is loaded.
                        intent.putExtra("url", NavigationHelper.addUrlParams(pushedTip.jumpUrl))
                        intent.putExtra("isFull", true)
                        startActivity(intent)
                    }
                    4 -> { // 小程序
                        // Uses the jump URL together with the popup's wechatOriginalId.
                        NavigationHelper.openMiniProgram(this@TabletMainActivity, pushedTip.jumpUrl, pushedTip.wechatOriginalId)
                    }
                }
            }

            override fun onPopupClosed(tip: PopupInfoBean) {
            }
        })
        dialog.show()
    }

    /**
     * Adds the course-list and lesson-list fragments into their containers in a single
     * transaction, reusing existing ones by tag after recreation so none are added twice.
     */
    private fun initFragments() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // 课程列表
        var stuCourseListFragment = supportFragmentManager.findFragmentByTag("StuCourseListFragment")
        // A found fragment is attached instead of added, and it still gets this activity's
        // navigator, since the new activity instance owns a new listener.
        if (null == stuCourseListFragment) {
            stuCourseListFragment = CourseListFragment()
            stuCourseListFragment.observeToastEvents(courseListListener)
            fragmentTransaction.add(
                R.id.fl_stu_course_container,
                stuCourseListFragment,
                "StuCourseListFragment"
            )
        } else {
            (stuCourseListFragment as? CourseListFragment)?.observeToastEvents(courseListListener)
            // Reattaching keeps the restored fragment and its state instead of creating a second
            // copy.
            fragmentTransaction.attach(stuCourseListFragment)
        }

        // 课节列表
        var lessonListFragment =
            supportFragmentManager.findFragmentByTag("StuLessonListFragmentTag")
        if (null == lessonListFragment) {
            lessonListFragment = LessonListFragment()
            fragmentTransaction.add(
                R.id.fl_stu_lesson_container,
                lessonListFragment,
                "StuLessonListFragmentTag"
            )
        } else {
            fragmentTransaction.attach(lessonListFragment)
        }
        // Stores whichever lesson-list fragment was found or created, so onNewIntent can reach it.
        stuLessonListFragment = lessonListFragment as LessonListFragment?
        this.stuLessonListFragment?.cloudAnimListener = cloudAnimListener!!
        // Committed asynchronously; the fragments are not yet attached when onCreate returns.
        fragmentTransaction.commit()
    }

    /**
     * Created lazily on the first tap of the time-limited entry and kept for reuse.
     */
    private var drawerFragment: TimeLimitedDialog?= null

    /**
     * A function object used where a click block is required but no action should happen.
     */
    object NoOpClickListener : (MultiFunctionFrameLayout) -> Unit {
        override fun invoke(p1: MultiFunctionFrameLayout) {
            // 此处什么也不做
        }
    }
}
