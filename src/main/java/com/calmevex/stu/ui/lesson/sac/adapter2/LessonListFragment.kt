/*
 * Shows a lesson map for one course level as three stacked, reverse-laid-out lists: units, a
 * progress track and a decorative background. The unit and progress lists both draw from one
 * shared `items` list. onViewCreated reads `courseId` and `level` from the arguments, builds the
 * lists, wires the buttons and subscribes to SacLessonViewModel. It then requests both the course
 * info and the lesson list. Each lesson result refills `items` and refreshes both adapters, while
 * the other LiveData feeds update the level title and the validity badge. Scrolling the unit list
 * moves the progress list by the same amount and the background by half.
 */
package com.calmevex.stu.ui.lesson.sac.adapter2

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppSettings
import app.data.repository.UnitLessonViewModel
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ConfirmDialog
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.base.BaseDaggerFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCNewLessonBean
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.StudentLessonBean
import com.calmevex.stu.ui.lesson.sac.AccLessonHelper
import com.calmevex.stu.ui.lesson.sac.factory.SacLessonViewModel
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DateUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.MyLinearLayoutManager
import javax.inject.Inject

class LessonListFragment : BaseDaggerFragment() {

    /**
     * Both come from the fragment arguments and default to 0. `level` is later overwritten by the
     * level in each lesson result.
     */
    private var courseId: Long = 0L
    private var level = 0

    /**
     * Both hold the latest LiveData values and stay null until their observers fire.
     * updateLevelTitle and the click handlers read them.
     */
    private var unitSizeInfo: ACCUnitSizeInfoBean? = null
    private var studentLesson: StudentLessonBean? = null

    private lateinit var mUnitLayoutManager: LinearLayoutManager
    private lateinit var mProgressLayoutManager: LinearLayoutManager
    private lateinit var mBackgroundLayoutManager: LinearLayoutManager

    private lateinit var unitAdapter: LessonListAdapter
    private lateinit var progressAdapter: LessonAdapter
    private lateinit var backgroundBgAdapter: BackgroundAdapter

    /**
     * Set by updateValidity and read when the validity badge is clicked, both for tracking and for
     * choosing the dialog text.
     */
    private var expired = false

    @Inject lateinit var viewModelFactory: ViewModelFactory
    private lateinit var viewModel: SacLessonViewModel

    /**
     * The same list instance is handed to both adapters. applyLessonData refills it in place and
     * then notifies each adapter.
     */
    private val items: ArrayList<ACCNewLessonBean> = ArrayList()
    /**
     * Filled from `curVisibleArray` in each lesson result. Only slot 0, the index of the current
     * unit, is read by scrollToCurrentUnit.
     */
    private val unitPosition = arrayOf(0, 0, 0)
    /**
     * Stays true until the first non-empty lesson result. While it is true, onResume neither
     * reloads nor shows the upgrade dialog.
     */
    private var firstLoad = true
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sac_lesson_list_fragment_phone, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending delayed scroll posted by applyLessonData, so it cannot run after the
        // fragment is gone.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()

        // The first resume is skipped because onViewCreated has already requested the lessons.
        if (!firstLoad) {
            loadLessons()
        }
        // The upgrade dialog shows at most once; the AppSettings flag is set right after it is shown.
        if (!firstLoad &&
            !AppSettings.getInstance().isHasShowSacUpdateLesson() &&
            AppSettings.getInstance().isSacFirstEndClass()
        ) {
            viewModel.showUnlockAllLessonDialog(context!!, unitSizeInfo?.data?.systemInfo?.upgradeBuyUrl?.androidUrl)
            AppSettings.getInstance().setHasShowSacUpdateLesson(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        courseId = arguments?.getLong("courseId", 0L) ?: 0L
        level = arguments?.getInt("level") ?: 0

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SacLessonViewModel::class.java)

        // The adapters and layout managers are lateinit and are used by applyLessonData and the
        // scroll listener, so they must exist before observing starts.
        setupUnitList()
        setupProgressList()
        setupBackground()
        bindClickListeners()
        observeViewModel()
        // The loading indicator is dismissed by applyLessonData or by the error observer,
        // whichever comes first.
        showCancelableLoading()
        loadCourseInfo()
        loadLessons()
    }

    private fun loadLessons() {
        // Sends `courseId` and `level` to the view model; the result comes back through
        // `classesLiveData`.
        val params = HashMap<String, Any>()
        params["courseId"] = courseId
        params["level"] = level
        viewModel.loadCourseInfo(params)
    }

    private fun loadCourseInfo() {
        viewModel.loadStuBoughtCourseInfo(courseId)
    }

    private fun observeViewModel() {
        // Each unit-size or student-lesson update re-runs updateLevelTitle, which redraws the
        // title and the validity badge from whichever values have arrived so far.
        viewModel.unitSizeLiveData.observe(this, Observer<ACCUnitSizeInfoBean> { unitSizeInfo ->
            this@LessonListFragment.unitSizeInfo = unitSizeInfo
            updateLevelTitle()
        })

        viewModel.courseInfoLiveData.observe(this, Observer { })
        viewModel.classesLiveData.observe(this, Observer { tmpLessonListResult -> this@LessonListFragment.applyLessonData(tmpLessonListResult) })
        viewModel.errorLiveData.observe(this, Observer { dismissLoading() })
        // The message is shown as a QR code only after storage permission is granted; a denial
        // does nothing.
        viewModel.messageLiveData.observe(this, Observer { msg ->
            (activity as BaseDaggerActivity).requestStoragePermission(object : BaseActivity.PermissionGrantedCallback {
                override fun run() {
                    viewModel.showWechatQrCode(activityContext, msg)
                }
            }, object : BaseActivity.PermissionDeniedCallback {
                override fun run(permissions: Array<String>, denied_permissions: Array<String>?) {}
            })
        })
        viewModel.studentLessonLiveData.observe(this, Observer<StudentLessonBean> { studentLesson ->
            this@LessonListFragment.studentLesson = studentLesson
            updateLevelTitle()
        })
    }

    private fun setupBackground() {
        // Returning true consumes every touch, so the user cannot scroll the background directly;
        // it moves only through scrollBy calls.
        requireView().findViewById<RecyclerView>(R.id.rvBackground)?.setOnTouchListener { _, _ -> true }
        mBackgroundLayoutManager = LinearLayoutManager(context).apply {
            reverseLayout = true
            initialPrefetchItemCount = 10
        }

        // Gives the background adapter 100 entries, numbered 0 to 99.
        val backgroundNumbers = ArrayList<Int>().apply {
            for (i in 0 until 100) {
                add(i)
            }
        }
        backgroundBgAdapter = BackgroundAdapter(context!!, backgroundNumbers)
        requireView().findViewById<RecyclerView>(R.id.rvBackground)?.layoutManager = mBackgroundLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvBackground)?.adapter = backgroundBgAdapter
    }

    private fun setupProgressList() {
        mProgressLayoutManager = LinearLayoutManager(activityContext).apply {
            reverseLayout = true
            initialPrefetchItemCount = 10
        }
        requireView().findViewById<RecyclerView>(R.id.rvProgressList)?.layoutManager = mProgressLayoutManager

        progressAdapter = LessonAdapter(context!!, items)
        requireView().findViewById<RecyclerView>(R.id.rvProgressList)?.adapter = progressAdapter
    }

    private fun setupUnitList() {
        mUnitLayoutManager = MyLinearLayoutManager(activityContext).apply {
            reverseLayout = true
            initialPrefetchItemCount = 10
        }
        requireView().findViewById<RecyclerView>(R.id.rvUnitList)?.layoutManager = mUnitLayoutManager

        unitAdapter = LessonListAdapter(context!!, items)
        requireView().findViewById<RecyclerView>(R.id.rvUnitList)?.adapter = unitAdapter
        requireView().findViewById<RecyclerView>(R.id.rvUnitList)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The counters are single-element arrays so that this listener keeps mutable state
            // across onScrolled calls.
            private val positiveCount = arrayOf(0)
            private val negativeCount = arrayOf(0)

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                syncBackgroundScroll(dx, dy, positiveCount, negativeCount)
            }
        })
    }

    /**
     * Estimates the scroll distance to the current unit from fixed dp heights per `localType`,
     * because off-screen rows have no measured size. `offSet` sums the heights of the items before
     * the current one; the first item counts taller. Other types add nothing. `currentOffSet` is
     * the position of an anchor inside the current item, and `paddingTop` places that anchor at
     * mid-screen. Example at one pixel per dp with a 2000 px screen and the current item at index
     * 2 after two type-0 items: `offSet` = 545.5 + 465.5 = 1011. A type-0 item that is not in
     * progress gives 372.75, so `paddingTop` ≈ 627. The progress list then scrolls by -384 and the
     * background by -192.
     */
    private fun scrollToCurrentUnit() {
        // Returns early when there are no items or the index is past the end, so
        // `items[itemCount]` below stays in range.
        if (unitPosition[0] >= items.size) {
            return
        }
        var offSet = 0
        val height = AppUtils.getDisplayHeight(LawApplication.instance)
        val itemCount = unitPosition[0]
        for (i in 0 until itemCount) {
            val item = items[i]
            offSet += when (item.localType) {
                0 -> if (i == 0) AppUtils.dpToPx(LawApplication.instance, 545.5) else AppUtils.dpToPx(LawApplication.instance, 465.5)
                1 -> AppUtils.dpToPx(LawApplication.instance, 140.0)
                2 -> AppUtils.dpToPx(LawApplication.instance, 200.0)
                4 -> AppUtils.dpToPx(LawApplication.instance, 90.0)
                5 -> if (i == 0) AppUtils.dpToPx(LawApplication.instance, 471.0) else AppUtils.dpToPx(LawApplication.instance, 391.0)
                6 -> if (i == 0) AppUtils.dpToPx(LawApplication.instance, 625.0) else AppUtils.dpToPx(LawApplication.instance, 545.0)
                else -> continue
            }
        }

        val currentItem = items[itemCount]
        val currentOffSet = when (currentItem.localType) {
            0 -> {
                when {
                    itemCount == 0 -> AppUtils.dpToPx(LawApplication.instance, 272.75)
                    // The anchor depends on whether the unit's first lesson is the one now in
                    // progress.
                    currentItem.list[0].isNowProgress -> AppUtils.dpToPx(LawApplication.instance, 232.75)
                    else -> AppUtils.dpToPx(LawApplication.instance, 372.75)
                }
            }
            2 -> AppUtils.dpToPx(LawApplication.instance, 100.25)
            4 -> AppUtils.dpToPx(LawApplication.instance, 70.0)
            5 -> {
                if (itemCount == 0) {
                    AppUtils.dpToPx(LawApplication.instance, 235.5)
                } else {
                    AppUtils.dpToPx(LawApplication.instance, 195.5)
                }
            }
            6 -> {
                when {
                    itemCount == 0 -> AppUtils.dpToPx(LawApplication.instance, 312.5)
                    currentItem.list[0].isNowProgress -> AppUtils.dpToPx(LawApplication.instance, 272.5)
                    else -> AppUtils.dpToPx(LawApplication.instance, 412.5)
                }
            }
            else -> AppUtils.dpToPx(LawApplication.instance, 70.0)
        }

        val paddingTop = (height / 2).toInt() - currentOffSet
        mUnitLayoutManager.scrollToPositionWithOffset(unitPosition[0], paddingTop)
        // The progress list follows the unit list's full distance and the background half of it,
        // the same ratio syncBackgroundScroll uses.
        requireView().findViewById<RecyclerView>(R.id.rvProgressList)?.scrollBy(0, -(offSet - paddingTop))
        requireView().findViewById<RecyclerView>(R.id.rvBackground)?.scrollBy(0, -(offSet - paddingTop) / 2)
    }

    private fun updateLevelTitle() {
        unitSizeInfo?.let {
            // The title is replaced only when the new one is non-empty; otherwise the current text
            // stays.
            if (it.data.selectLevelCnTitle.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvLevelName).text = unitSizeInfo?.data?.selectLevelCnTitle
            }
        }
        studentLesson?.let { updateValidity(it) }
    }

    private fun bindClickListeners() {
        // Each button click is debounced and tracked. The last tracking argument is -1, except for
        // the validity badge, where it is 1 if expired and 0 if not.
        ViewClickUtils.setDebouncedClick(requireView().findViewById<ImageView>(R.id.ivBuyLesson)) {
            AccLessonHelper.trackClick("c2_app_SACDetail_Upgrade",level,-1)
            viewModel.showUnlockAllLessonDialog(activityContext, unitSizeInfo?.data?.systemInfo?.upgradeBuyUrl?.androidUrl)
        }
        ViewClickUtils.setDebouncedClick(requireView().findViewById<ImageView>(R.id.ivValidity)) {
            AccLessonHelper.trackClick("c2_app_SACDetail_ExpiryDate",level,if (expired) 1 else 0)
            // Needs `studentLesson` to have arrived and `expired` to be set by updateValidity.
            showExpiryDialog(context!!, expired, studentLesson!!)
        }
        ViewClickUtils.setDebouncedClick(requireView().findViewById<ImageView>(R.id.ivBack)) {
            AccLessonHelper.trackClick("c2_app_SACDetail_back",level,-1)
            activity?.finish()
        }
    }

    private fun applyLessonData(result: UnitLessonViewModel.ACCResultBean) {
        val levelInfo = result.accLevelInfo
        requireView().findViewById<ImageView>(R.id.ivBuyLesson).visibility = View.VISIBLE
        // The selected level is applied before the empty check, so an empty result still updates
        // `level`.
        unitAdapter.setSelectedPosition(levelInfo.level)
        level = levelInfo.level

        // An empty result clears the lists and returns before `firstLoad` is cleared, so onResume
        // keeps skipping reloads.
        if (result.list.isEmpty()) {
            items.clear()
            unitAdapter.notifyDataSetChanged()
            progressAdapter.notifyDataSetChanged()
            dismissLoading()
            return
        }

        items.clear()
        items.addAll(result.list)

        result.curVisibleArray.forEachIndexed { index, position ->
            unitPosition[index] = position
        }
        unitAdapter.notifyDataSetChanged()
        progressAdapter.notifyDataSetChanged()
        dismissLoading()
        // The jump to the current unit happens once per install, because the flag is kept in
        // AppSettings. firstLoad is cleared after every non-empty lesson load, which lets onResume
        // reload from then on.
        firstLoad = false
        if (!AppSettings.getInstance().isHasLoadSac()) {
            // 首次跳转到当前课时
            AppSettings.getInstance().setHasLoadSac(true)
            // The 300 ms delay lets the lists lay out the new data before they are scrolled. The
            // try/catch covers the view being destroyed first.
            mainHandler.postDelayed(
                    {
                        try {
                            scrollToCurrentUnit()
                        } catch (e: Exception) {
                            // 页面已销毁时滚动会失败，忽略
                        }
                    },
                    300
            )
        }

    }

    /**
     * Chooses the message by expiry state: an expired course shows its expire date, and an active
     * one shows either permanent validity (`isPermanent` == 1) or the date. The dialog has only a
     * confirm button, and both listener callbacks just dismiss it.
     */
    fun showExpiryDialog(context: Context, isExpired: Boolean, stuCourseInfo: StudentLessonBean) {
        val buydays: String
        if (isExpired) {
            buydays = "课程已于" + stuCourseInfo.data.expireDate + "过期"
        } else {
            buydays = if (1 == stuCourseInfo.data.isPermanent) "课程有效期：永久有效" else "课程有效期：" + stuCourseInfo.data.expireDate
        }
        // lateinit lets the anonymous listener refer to the dialog that is created in the same
        // statement.
        lateinit var confirmDialog: ConfirmDialog
        confirmDialog = ConfirmDialog(context, buydays, object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                confirmDialog.dismiss()
            }

            override fun onCancel() {
                confirmDialog.dismiss()
            }
        })
        confirmDialog.setShowCancel(false)
        confirmDialog.setConfirmText("我知道了")
        confirmDialog.show()
    }

    private fun updateValidity(stuCourseInfo: StudentLessonBean) {
        // An empty expire date hides the badge. Otherwise the course counts as expired when the
        // parsed date is before now, unless `isPermanent` is 1; a permanent course with a past
        // date still shows the normal badge.
        if (TextUtils.isEmpty(stuCourseInfo.data.expireDate)) {
            requireView().findViewById<ImageView>(R.id.ivValidity).visibility = View.GONE
        } else {
            val currentTime = System.currentTimeMillis()
            expired = DateUtils.parseDateToMillis(stuCourseInfo.data.expireDate) < currentTime

            if (1 == stuCourseInfo.data.isPermanent) {
                expired = false
            }

            if (expired) {
                requireView().findViewById<ImageView>(R.id.ivValidity).setImageResource(R.drawable.bg_phonics_expiredate_timeout)
            } else {
                requireView().findViewById<ImageView>(R.id.ivValidity).setImageResource(R.drawable.bg_phonics_expiredate)
            }
            requireView().findViewById<ImageView>(R.id.ivValidity).visibility = View.VISIBLE
        }
    }

    /**
     * @param positive
     * 右滑不相关
     * 上滑：大于0，向下移动
     * 下滑：小于0，向上移动
     */
    private fun syncBackgroundScroll(dx: Int, dy: Int, positive: Array<Int>, negative: Array<Int>) {
        // Moves the background at half of `dy`. Truncating odd half-pixels would lose distance, so
        // each odd step is counted and every second one adds back one pixel. Example with two
        // scrolls of dy = 3: the first moves 1 (count 1), and the second moves 1 + 1 = 2 and
        // resets the count, totalling 3 of 6. Negative odd values work the same way through
        // `negative`, since Kotlin's % keeps the sign (-3 % 2 == -1).
        var verticalOffset = 0

        if (dy % 2 == 1) {
            positive[0] += 1
        }

        if (dy % 2 == -1) {
            negative[0] += 1
        }

        if (positive[0] % 2 == 0) {
            verticalOffset += positive[0] / 2
            positive[0] = 0
        }

        if (negative[0] % 2 == 0) {
            verticalOffset += -negative[0] / 2
            negative[0] = 0
        }

        // The progress list moves by the full `dx` and `dy`, keeping it aligned with the unit
        // list.
        requireView().findViewById<RecyclerView>(R.id.rvBackground)?.scrollBy(dx, verticalOffset + (dy * 0.5).toInt())
        requireView().findViewById<RecyclerView>(R.id.rvProgressList)?.scrollBy(dx, dy)
    }


}
