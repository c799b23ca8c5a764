/*
 * Shows a level's lesson units on a phone screen in three reverse-laid-out RecyclerViews. The unit
 * list is the one the user scrolls, the progress list copies its every scroll step, and the
 * background list follows at half speed and swallows its own touches. initUI inflates the layout
 * and builds the lists, and initData wires the clicks and observers and starts loading. Results
 * from AcxLessonViewModel reach applyLessonData, which either replaces the shared unitList or
 * splices extra units in at both ends. unitIndexes[0] tracks the current unit, and scrollEnabled
 * gates a one-time delayed scroll to it.
 */
package com.calmevex.stu.ui.lesson.acx.phone

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppSettings
import app.share.data.ShareDataLoader
import app.share.data.ShareDataType
import app.analytics2.EventBuilder
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCLessonBean
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.StudentLessonBean
import com.calmevex.stu.data.models.AppShareData
import com.calmevex.stu.ui.lesson.acc.ShareUtils
import com.calmevex.stu.ui.lesson.lessonitem.AcxLessonViewModel
import com.calmevex.stu.ui.lesson.lessonitem.BaseAcxActivity
import com.calmevex.stu.ui.lesson.acx.unitdetail.UnitDetailPresenter
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.MyLinearLayoutManager
import com.calmevex.stu.widget.MyLoadMoreFooterView
import com.calmevex.stu.widget.MyLoadMoreHeaderView
import com.calmevex.stu.wxapi.WXEntryActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_acx_lesson_list_phone.*

class ACXLessonListPhoneActivity : BaseAcxActivity() {

    // Filled asynchronously by loadShareData and handed as is to the share dialog.
    private var shareData: AppShareData? = null
    // Never changed here; it is only passed through to showExpireDialog.
    private var refreshFlag = false
    private lateinit var mUnitLayoutManager: LinearLayoutManager
    private lateinit var unitAdapter: LessonListAdapter2
    private lateinit var mProgressLayoutManager: LinearLayoutManager
    private lateinit var progressAdapter: LessonListAdapter
    private lateinit var mBackgroundLayoutManager: LinearLayoutManager
    private lateinit var backgroundBgAdapter: LessonBackgroundAdapter
    // The one list read by both unitAdapter and progressAdapter. Every change must be followed by
    // a notify on both adapters so the two rows stay aligned.
    private val unitList = ArrayList<ACCLessonBean.ACCUnitBean>()
    // Slot 0 is the unitList index of the current unit, used by the back-to-current button and the
    // auto-scroll. The slots are copied from result.visibleArray in applyLessonData and recomputed
    // by the unitList observer.
    private var unitIndexes = arrayOf(0, 0, 0)

    override fun observeViewModel() {
        // viewModel is assigned before super and before every observe call below, since all of
        // them read it.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(AcxLessonViewModel::class.java)
        super.observeViewModel()
        viewModel.studentLesson.observe(this, StudentLessonObserver)
        // Anything thrown while applying a result is printed and dropped, so the screen keeps
        // whatever state applyLessonData had reached.
        viewModel.acxClassesResult.observe(this, Observer<UnitDetailPresenter.ACCResultBean> { result ->
            try {
                applyLessonData(result)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })

        viewModel.unitSizeInfo.observe(this, Observer<ACCUnitSizeInfoBean> { sizeInfo ->
            unitSizeInfo = sizeInfo
            tvLevelName.setText(sizeInfo.data.selectLevelCnTitle)
        })

        // Messages containing the first marker text are ignored. Other errors empty the list, and
        // the level title shows the message with the triangle unless it contains the second
        // marker, in which case both are blanked.
        viewModel.errorMessage.observe(this, Observer<String> { errorMessage ->
            if (errorMessage.contains("加载所有单元")) {
                return@Observer
            }
            if (!errorMessage.contains("获取")) {
                tvLevelName.setText(errorMessage)
                ivTriangle.visibility = View.VISIBLE
            } else {
                tvLevelName.setText("")
                ivTriangle.visibility = View.GONE
            }
            rvBackground?.scrollToPosition(0)
            unitList.clear()
            unitAdapter.notifyDataSetChanged()
            progressAdapter.notifyDataSetChanged()
            hideWaitDialog()
        })

        // A purchase result resets the screen: it empties the list, scrolls all three views to the
        // top, clears hasLoadAcx and sets scrollEnabled, so applyLessonData runs its delayed
        // scroll-to-current again.
        viewModel.purchaseResult.observe(this, Observer<UnitDetailPresenter.ACCResultBean> { result ->
            unitList.clear()
            unitAdapter.notifyDataSetChanged()
            progressAdapter.notifyDataSetChanged()
            rvUnitList?.scrollToPosition(0)
            rvProgressList?.scrollToPosition(0)
            rvBackground?.scrollToPosition(0)
            val appSettings = AppSettings.getInstance()
            appSettings.setHasLoadAcx(false)
            scrollEnabled = true
            applyLessonData(result)
        })

        viewModel.unitList.observe(this, Observer<List<ACCLessonBean.ACCUnitBean>> { newList ->
            if (newList.isEmpty()) return@Observer

            // Units are matched by equals. For example, if newList[0] sits at index 4 and the last
            // element at index 6, then unitList[4..6] is overwritten with newList[0..2].
            val start = unitList.indexOf(newList[0])
            val end = unitList.lastIndexOf(newList[newList.size - 1])

            if (start < 0 || end >= unitList.size || end == -1) return@Observer

            var index = start
            while (index <= end) {
                unitList[index] = newList[index - start]
                index++
            }

            unitAdapter.notifyDataSetChanged()
            progressAdapter.notifyDataSetChanged()

            // Recomputes the current index. Types 0 and 6 check their first two cells, type 4 is
            // skipped, and other types check the first cell. A later match overwrites an earlier
            // one, so the last unit holding the now-progress cell wins.
            for (i in unitList.indices) {
                val unit = unitList[i]
                when (unit.localType) {
                    0, 6, -> {
                        val cells = unit.list
                        if (cells[0].isNowProgress || cells[1].isNowProgress) {
                            unitIndexes[0] = i
                        }
                    }
                    4 -> {
                    }
                    else -> {
                        val cell = unit.list[0]
                        if (cell.isNowProgress) {
                            unitIndexes[0] = i
                        }
                    }
                }
            }
        })
    }

    // Discards every value; it exists only so that studentLesson is observed.
    private object StudentLessonObserver : Observer<StudentLessonBean> {
        override fun onChanged(result: StudentLessonBean) {}
    }

    override fun initData() {
        super.initData()
        // Listeners and observers are set up before the two loads start. The wait dialog shown
        // last is hidden by applyLessonData or the error observer.
        bindClickListeners()
        observeViewModel()
        loadLessonFirstTime()
        reloadCourse()
        showWaitDialog()
    }

    private fun bindClickListeners() {
        ViewClickUtils.setDebouncedClick(ivValidity) {
            // Requires studentLessonInfo to be set, because the !! throws when it is null.
            showExpireDialog(this, refreshFlag, studentLessonInfo!!)
        }
        ivBackToCurrent?.let { icon ->
            ViewClickUtils.setDebouncedClick(icon) {
                // Jumps back to the unit last recorded as current in unitIndexes[0].
                rvUnitList?.smoothScrollToPosition(unitIndexes[0])
            }
        }
        ViewClickUtils.setDebouncedClick(ivBack) {
            EventBuilder.create(LawApplication.application, null).apply {
                setEventName("c2_app_ACXDetail_back")
                setStuId()
                setLevel(level)
            }.send()
            finish()
        }
        ViewClickUtils.setDebouncedClick(ivShare) { shareCourse() }
        ViewClickUtils.setDebouncedClick(ctlLevelTitle) {
            EventBuilder.create(LawApplication.application, null).apply {
                setEventName("c2_app_ACXDetail_Switch")
                setStuId()
                setLevel(level)
            }.send()
            showWaitDialog()
            // The level switch loads the purchased levels. The wait dialog stays up until an
            // observer hides it.
            viewModel.loadAcxPurchasedLevel(courseId)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initBackgroundList() {
        // With ConsumeTouchListener every touch returns true, so the background can only move
        // through syncScroll.
        rvBackground?.setOnTouchListener(ConsumeTouchListener)

        mBackgroundLayoutManager = LinearLayoutManager(this).apply {
            reverseLayout = true
        }

        // The background holds 100 plain integer items. applyLessonData replaces them with 200
        // when units are spliced in.
        val backgroundItems = ArrayList<Int>().apply {
            var counter = 0
            while (counter < 100) {
                add(counter)
                counter++
            }
        }

        backgroundBgAdapter = LessonBackgroundAdapter(this, backgroundItems)
        rvBackground?.layoutManager = mBackgroundLayoutManager
        rvBackground?.adapter = backgroundBgAdapter
    }

    // The background only follows the unit list, so its own touches are swallowed.
    private object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent) = true
    }

    private fun initProgressList() {
        mProgressLayoutManager = LinearLayoutManager(this).apply {
            reverseLayout = true
        }

        rvProgressList.layoutManager = mProgressLayoutManager
        // progressAdapter gets the same unitList instance as unitAdapter, so both adapters always
        // show the same number of rows.
        progressAdapter = LessonListAdapter(this, unitList)
        rvProgressList.adapter = progressAdapter
    }

    private fun initUnitList() {
        mUnitLayoutManager = MyLinearLayoutManager(this).apply {
            reverseLayout = true
        }

        rvUnitList?.layoutManager = mUnitLayoutManager
        unitAdapter = LessonListAdapter2(this, unitList)
        rvUnitList.adapter = unitAdapter
        // Tapping any unit logs an event and opens the buy dialog. The account and QR fields fall
        // back to empty strings when unitSizeInfo lacks them.
        unitAdapter.onItemClick = { _ ->
            EventBuilder.create(LawApplication.application, null).apply {
                setEventName("c2_app_ACXDetail_Teacher")
                setStuId()
            }.send()
            viewModel.showBuyLessonPhoneDialog(
                this,
                unitSizeInfo?.data?.regularSystemInfo?.userTraceInfo?.wxAccount ?: "",
                unitSizeInfo?.data?.regularSystemInfo?.userTraceInfo?.accountQrcodeUrl ?: "",
            )
        }

        // The carry arrays belong to this listener instance, so their counts persist from one
        // onScrolled call to the next.
        rvUnitList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private val positiveCarry = arrayOf(0)
            private val negativeCarry = arrayOf(0)

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                syncScroll(dx, dy, positiveCarry, negativeCarry)
                // Each scroll step also moves the other two lists, updates the back-to-current
                // icon and re-evaluates refresh and load-more.
                updateBackToCurrent(ivBackToCurrent, rvUnitList, mUnitLayoutManager, unitIndexes, unitList)
                updateRefreshState()
            }
        })

        refreshLayout?.setRefreshHeader(MyLoadMoreHeaderView(this))
        refreshLayout?.setRefreshFooter(MyLoadMoreFooterView(this))
        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(layout: RefreshLayout) {
                // This listener loads nothing itself. It ends the spinner at once when the list is
                // empty or starts at unit 0, and otherwise after 1500 ms.
                if (unitList.isEmpty() || unitList[0].unit == 0) {
                    refreshLayout?.finishRefresh()
                } else {
                    refreshLayout?.finishRefresh(1500)
                }
            }
        })
        refreshLayout?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(layout: RefreshLayout) {
                // Ends the spinner at once when there is no list or the last unit is the level
                // test, and otherwise after 1500 ms.
                if (unitList.isEmpty() || unitList.last().isLevelTest == 1) {
                    refreshLayout?.finishLoadMore()
                } else {
                    refreshLayout?.finishLoadMore(1500)
                }
            }
        })
        updateRefreshState()
    }

    // The background moves at half speed; the pixels lost to rounding odd steps are carried and made up later.
    private fun syncScroll(dx: Int, dy: Int, positiveCarry: Array<Int>, negativeCarry: Array<Int>) {
        // Worked example for dy=3: the carry becomes 1, which is odd, so the background moves
        // (1.5).toInt()=1. A second dy=3 makes the carry 2, adding 1 and resetting it, so the
        // background moves 2. That gives 3 pixels for 6. Negative steps work the same way, since
        // Kotlin's % and toInt() both keep the sign.
        val delta = dy % 2
        if (delta == 1) positiveCarry[0]++
        if (delta == -1) negativeCarry[0]++

        var correction = 0
        if (positiveCarry[0] % 2 == 0) {
            correction += positiveCarry[0] / 2
            positiveCarry[0] = 0
        }
        if (negativeCarry[0] % 2 == 0) {
            correction += -negativeCarry[0] / 2
            negativeCarry[0] = 0
        }

        rvBackground?.scrollBy(dx, correction + (dy * 0.5).toInt())
        // The progress list takes the full delta, so it stays locked to the unit list.
        rvProgressList?.scrollBy(dx, dy)
    }

    private fun loadShareData() {
        ShareDataLoader.create(ShareDataType.COURSE_LIST).apply {
            // The share key is courseId. The icon is only ever made visible here, and only for a
            // non-null result.
            resolveKey(courseId)
            loadShareData { result ->
                shareData = result
                if (shareData != null) {
                    ivShare?.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun updateRefreshState() {
        if (unitList.isEmpty()) return

        // Load-more is disabled once the last unit is the level test (isLevelTest == 1).
        val shouldAllowLoadMore = unitList.last().isLevelTest != 1
        if (shouldAllowLoadMore) {
            refreshLayout?.setEnableLoadMore(true)
        } else {
            refreshLayout?.setEnableLoadMore(false)
        }

        // Pull-to-refresh is enabled only when the first loaded unit number is above 1. For
        // example, a list starting at unit 1 cannot refresh.
        val shouldAllowRefresh = unitList[0].unit > 1
        if (shouldAllowRefresh) {
            refreshLayout?.setEnableRefresh(true)
        } else {
            refreshLayout?.setEnableRefresh(false)
        }
    }

    private fun shareCourse() {
        ShareUtils.showShareDialog(this, shareData, courseId)
    }

    private fun loadIntentExtras() {
        if (unitList.size < 1) return

        // The adapter's currentUnit wins, and -1 falls back to the unit at unitIndexes[0].
        val currentUnit = if (unitAdapter.currentUnit == -1) {
            unitList[unitIndexes[0]].unit
        } else {
            unitAdapter.currentUnit
        }

        // Requests classes for the current unit and the one after it. For example, with current
        // unit 3 the request is [id of first unit 3, id of first unit 4], or just [id of first
        // unit 3] when no unit 4 is loaded. A unit numbered currentUnit must exist for
        // currentUnitList[0].
        val currentUnitList = unitList.filter { it.unit == currentUnit }
        val nextUnitList = unitList.filter { it.unit == currentUnit + 1 }
        val nextUnitId = if (nextUnitList.isNotEmpty()) nextUnitList[0].id else -1L
        val unitIds = if (nextUnitId != -1L) {
            listOf(currentUnitList[0].id, nextUnitId)
        } else {
            listOf(currentUnitList[0].id)
        }

        viewModel.loadTargetAcxClasses(
            hashMapOf<String, Any?>().apply {
                put("courseId", courseId)
                put("level", level)
                put("unitIds", unitIds)
            }
        )
    }

    override fun initUI() {
        super.initUI()
        // Must come first, because the synthetic view properties used by the init methods resolve
        // against this layout.
        setContentView(com.calmevex.stu.R.layout.activity_acx_lesson_list_phone)
        loadShareData()
        initUnitList()
        initProgressList()
        initBackgroundList()
    }

    private fun applyLessonData(result: UnitDetailPresenter.ACCResultBean) {
        // A result for a level other than the current one only hides the dialog.
        if (result.levelInfo.level != level) {
            hideWaitDialog()
            return
        }

        hideWaitDialog()
        level = result.levelInfo.level
        ivTriangle.visibility = View.VISIBLE
        // An empty result clears both lists and stops here, leaving unitIndexes unchanged.
        if (result.resultList.isEmpty()) {
            unitList.clear()
            unitAdapter.notifyDataSetChanged()
            progressAdapter.notifyDataSetChanged()
            hideWaitDialog()
            return
        }

        var index = 0
        while (index < result.visibleArray.size) {
            unitIndexes[index] = result.visibleArray[index]
            index++
        }

        if (result.levelInfo.isLoadMore) {
            if (unitList.size == 0) return

            // Finds where the old first and last units sit in the new result. For example, with
            // old units at result indexes 2 through 6 of 9, start=2, end=6 and rightCount=9-6-1=2,
            // so 2 rows are inserted at 0 and 2 at 7. If the old units are not found, nothing
            // changes.
            val start = result.resultList.indexOf(unitList[0])
            val end = result.resultList.lastIndexOf(unitList.last())
            val rightCount = result.resultList.size - end - 1
            if (start < 0 || end >= result.resultList.size || end == -1) return

            refreshLayout?.finishLoadMore()
            refreshLayout?.finishRefresh()
            unitList.clear()
            unitList.addAll(result.resultList)
            // The same span means nothing was added at either end, so both adapters are refreshed
            // in full.
            if (start == 0 && end == result.resultList.size - 1) {
                unitAdapter.notifyDataSetChanged()
                progressAdapter.notifyDataSetChanged()
            } else {
                if (start > 0) {
                    unitAdapter.notifyItemRangeInserted(0, start)
                    progressAdapter.notifyItemRangeInserted(0, start)
                }
                if (end < result.resultList.size && end != 0 && rightCount > 0) {
                    unitAdapter.notifyItemRangeInserted(end + 1, rightCount)
                    progressAdapter.notifyItemRangeInserted(end + 1, rightCount)
                }

                // The background is replaced with 200 items and reported as 100 inserted at
                // position 0.
                val backgroundItems = ArrayList<Int>()
                var counter = 0
                while (counter < 200) {
                    backgroundItems.add(counter)
                    counter++
                }
                backgroundBgAdapter.setNewData(backgroundItems)
                backgroundBgAdapter.notifyItemRangeInserted(0, 100)
            }
            refreshLayout?.computeScroll()
        } else {
            // A result that is not load-more replaces the whole list.
            unitList.clear()
            unitList.addAll(result.resultList)
            unitAdapter.notifyDataSetChanged()
            progressAdapter.notifyDataSetChanged()
        }

        // Runs on every applied result, before and independent of the auto-scroll.
        adjustUnitOffset(unitIndexes, unitList, rvUnitList)
        if (scrollEnabled) {
            // Cleared before posting, so only one delayed scroll is queued per enable. After 300
            // ms it runs only while hasLoadAcx is false, sets that flag, scrolls to the current
            // unit and calls loadLesson when the scroll callback fires.
            scrollEnabled = false
            mainHandler.postDelayed(object : Runnable {
                override fun run() {
                    val appSettings = AppSettings.getInstance()
                    if (!appSettings.isHasLoadAcx()) {
                        appSettings.setHasLoadAcx(true)
                        scrollToCurrentUnit(unitIndexes, unitList, mUnitLayoutManager, rvProgressList, rvBackground) {
                            loadLesson()
                        }
                        hideWaitDialog()
                    }
                }
            }, 300)
        }
    }

    override fun onResume() {
        super.onResume()
        // loadIntentExtras runs only after an applied result has consumed scrollEnabled. It
        // returns early while unitList is empty.
        if (!scrollEnabled) {
            loadIntentExtras()
        }
        mImmersionBar.navigationBarEnable(false).init()
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(this, "分享成功")
            // The flag is reset after the toast so each successful share is announced once.
            WXEntryActivity.WXShareSuccess = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any OK result is handled, whatever the requestCode. A missing extra gives level 0, and
        // the reload re-arms the auto-scroll through scrollEnabled.
        if (resultCode == Activity.RESULT_OK) {
            val newLevel = data?.getIntExtra("selected_level", 0) ?: 0
            level = newLevel
            viewModel.buyPending = true
            showWaitDialog()
            scrollEnabled = true
            loadLessonFirstTime()
        }
    }
}
