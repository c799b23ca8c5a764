/*
 * Shows a level's lesson units as a horizontal strip on tablets, with a background strip behind it
 * that moves at half the list's speed and ignores touches. Data comes from the view model through
 * LiveData observers and the base class's handle callbacks: handleUnitLoaded replaces the whole
 * list, handleUnitState merges a larger list that extends the current one at either end, and
 * handleUnitUpdate overwrites matching items in place. Each scroll event moves the background,
 * shows or hides the back-to-current button and re-evaluates which edge pull gestures are allowed.
 * initUI must run setContentView before the setup helpers, because they all look views up with
 * findViewById.
 */
package com.calmevex.stu.ui.lesson.acc.pad

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppSettings
import app.ui.dialog.ConfirmDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.AccCertificateBean
import com.calmevex.stu.bean.AccLessonItemBean
import com.calmevex.stu.bean.AccLessonItemTypeEnum
import com.calmevex.stu.bean.ShowActivityBean
import com.calmevex.stu.ui.acclevelselection.pad.AccLevelSelectionActivityPad
import com.calmevex.stu.ui.diploma.pad.DiplomaShareFragment
import com.calmevex.stu.ui.h5.TabWebActivity
import com.calmevex.stu.ui.lesson.acc.adapter.AccLessonAdapter
import com.calmevex.stu.ui.lesson.acc.adapter.BackgroundAdapter
import com.calmevex.stu.ui.lesson.acc.base.BaseNewAccLessonListActivity
import com.calmevex.stu.ui.lesson.acc.detail.AccCourseDetailViewModel
import com.calmevex.stu.ui.lesson.acc.factory.AccLessonListViewModel
import com.calmevex.stu.ui.lesson.acc.phone.NewAccLessonListPhoneActivity
import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPad
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.CloudAnimUtil
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.CloudAnim.CloudAnimListener
import com.calmevex.stu.widget.MyLinearLayoutManager
import com.calmevex.stu.widget.MyLoadMoreFooterView
import com.calmevex.stu.widget.MyLoadMoreHeaderView
import com.calmevex.stu.widget.soundeffect.MultiFunctionImageView
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal

/**
 * Tablet screen built on BaseNewAccLessonListActivity, which supplies viewModel, currentPosition
 * and the handle and show callbacks overridden here.
 */
class NewAccLessonListPadActivity : BaseNewAccLessonListActivity() {
    /**
     * Adapter of the decorative background strip; it is created in clearLoadingView and grown in
     * handleUnitState.
     */
    private var backgroundAdapter: BackgroundAdapter? = null
    /**
     * Adapter of the lesson strip; its dataList is the list that every merge and update below
     * works against.
     */
    private var unitListAdapter: AccLessonAdapter? = null
    /**
     * Holds the most recent observer from registerInsertObserver; each call replaces the
     * reference.
     */
    private var insertObserver: RecyclerView.AdapterDataObserver? = null

    /**
     * 处理刷新状态
     */
    private fun updateRefreshState() {
        // Becomes true when the view model's full unit list already starts with an item of the
        // current level, meaning there is nothing more to page in.
        var isRefreshFinish = false
        if (viewModel.allUnitList.value != null && viewModel.allUnitList.value?.lessonItems != null && viewModel.allUnitList.value?.lessonItems?.firstOrNull()?.level == viewModel.level.value) {
            isRefreshFinish = true
        }
        if (isRefreshFinish) {
            // 只有在两个等级一样的时候才处理，其他时候不处理
            findViewById<SmartRefreshHorizontal>(R.id.refreshLayout)?.setEnableLoadMore(false)
            findViewById<SmartRefreshHorizontal>(R.id.refreshLayout)?.setEnableRefresh(false)
            return
        }

        // The rest only runs while the list can still grow, and enables each gesture from what is
        // on screen.
        val recyclerView = findViewById<RecyclerView>(R.id.rvLessonList)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        // 判断加载更多
        if (layoutManager.findLastVisibleItemPosition() > (unitListAdapter?.dataList?.size?.minus(2)
                ?: 0)
        ) {
            val vh = findViewById<RecyclerView>(R.id.rvLessonList)
                .findViewHolderForLayoutPosition(layoutManager.findLastVisibleItemPosition())
            if (vh is AccLessonAdapter.TriangleViewHolder) {
                val locations = IntArray(2)
                vh.itemView.getLocationOnScreen(locations)
                // Refresh is enabled only when that last item is a TriangleViewHolder whose left
                // edge sits within 94dp of the right edge of the display.
                if (locations[0] >= AppUtils.getDisplayWidth(LawApplication.instance) - AppUtils.dipToPx(
                        94
                    )
                ) {
                    findViewById<SmartRefreshHorizontal>(R.id.refreshLayout)?.setEnableRefresh(true)
                } else {
                    findViewById<SmartRefreshHorizontal>(R.id.refreshLayout)?.setEnableRefresh(false)
                }
            } else {
                findViewById<SmartRefreshHorizontal>(R.id.refreshLayout)?.setEnableRefresh(false)
            }
        } else {
            findViewById<SmartRefreshHorizontal>(R.id.refreshLayout)?.setEnableRefresh(false)
        }

        // Load-more is enabled only while position 0 is at least partly visible.
        if (layoutManager.findFirstVisibleItemPosition() < 1) {
            findViewById<SmartRefreshHorizontal>(R.id.refreshLayout)?.setEnableLoadMore(true)
        } else {
            findViewById<SmartRefreshHorizontal>(R.id.refreshLayout)?.setEnableLoadMore(false)
        }
    }

    private fun setupListeners() {
        // Pads the first item on its left by 47dp and the last item on its right by 30dp. Position
        // 0 is matched first, so a one-item list only gets the left padding.
        findViewById<RecyclerView>(R.id.rvLessonList).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val params = view.layoutParams as RecyclerView.LayoutParams
                val position = params.viewLayoutPosition
                when (position) {
                    0 -> outRect.left = AppUtils.dipToPx(47)
                    unitListAdapter?.itemCount?.minus(1) -> outRect.right = AppUtils.dipToPx(30)
                }
            }
        })
        findViewById<RecyclerView>(R.id.rvLessonList).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // The carry counters live in this listener instance, so odd-pixel remainders carry
            // over from one scroll event to the next.
            private val positiveCarry = arrayOf(0)
            private val negativeCarry = arrayOf(0)
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollBackgroundBy(dx, dy, positiveCarry, negativeCarry)
                updateBackToCurrentVisibility()
                updateRefreshState()
            }
        })
        // The pull views are custom header and footer classes for the horizontal refresh layout.
        findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).setRefreshHeader(MyLoadMoreHeaderView(this))
        findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).setRefreshFooter(MyLoadMoreFooterView(this))
    }

    private fun updateBackToCurrentVisibility() {
        // The back-to-current button is visible only while currentPosition lies outside the
        // visible range, and it is checked on every scroll.
        val firstVisibleItem = (findViewById<RecyclerView>(R.id.rvLessonList).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val lastVisibleItem = (findViewById<RecyclerView>(R.id.rvLessonList).layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

        if (currentPosition < firstVisibleItem || currentPosition > lastVisibleItem) {
            findViewById<ImageView>(R.id.ivBackToCurrent)?.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivBackToCurrent)?.visibility = View.GONE
        }
    }

    private fun readCourseId() {
        // Requests share data, then loads the course, for the id from getCourseId.
        viewModel.requestShareData(getCourseId())
        loadCourse()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun clearLoadingView() {
        // Starts the background with 100 zero entries; handleUnitState later replaces them with
        // 200 entries.
        backgroundAdapter = BackgroundAdapter(
            this,
            IntArray(100).asList().toMutableList()
        )
        findViewById<RecyclerView>(R.id.rvBackground).layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvBackground).adapter = backgroundAdapter
        // TouchBlocker consumes every touch, so the background moves only through
        // scrollBackgroundBy.
        findViewById<RecyclerView>(R.id.rvBackground)?.setOnTouchListener(TouchBlocker)
    }

    private fun initClickListeners() {
        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(R.id.ivBackToCurrent)) {
            findViewById<RecyclerView>(R.id.rvLessonList).smoothScrollToPosition(currentPosition)
        }
        // Debug builds also get a long press that jumps back to the first item.
        if (AppSettings.getInstance().isDebug) {
            findViewById<ImageView>(R.id.ivBackToCurrent).setOnLongClickListener {
                findViewById<RecyclerView>(R.id.rvLessonList).smoothScrollToPosition(0)
                true
            }

        }

        ViewClickUtils.setDebouncedClick(findViewById<MultiFunctionImageView>(R.id.ivValidity)) {
            viewModel.showExpireDialog(this)
        }

        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(R.id.ivBack)) {
            finish()
        }

        // 一键领取该级别所有课程的点击事件
        ViewClickUtils.setDebouncedClick(findViewById<MultiFunctionImageView>(R.id.ivUnlockAllLesson)) {
            // Does nothing until unitSizeInfo has a value; isClicked is true, so status 1 shows no
            // tip (see showUnitSize).
            viewModel.unitSizeInfo.value?.let {
                showUnitSize(true, it)
            }
        }
        ViewClickUtils.setDebouncedClick(findViewById<FrameLayout>(R.id.flActivity)) {
            viewModel.openShowActivity()
        }

        // 向下点击切换级别点击事件
        ViewClickUtils.setDebouncedClick(findViewById<ConstraintLayout>(R.id.ctlLevelTitle)) {
            val intent = Intent(this, AccLevelSelectionActivityPad::class.java)
            intent.putExtra("courseId", getCourseId())
            // Opens level selection for this course with request code 3118 and records the switch
            // event.
            startActivityForResult(intent, 3118)
            viewModel.reportEvent("c2_app_ACCDetail_Switch")
        }
    }

    private fun initLessonList() {
        // The adapter starts with an empty list and also receives the view model, so items can
        // report clicks to it.
        unitListAdapter = AccLessonAdapter(arrayListOf(), this, viewModel)
        findViewById<RecyclerView>(R.id.rvLessonList).layoutManager =
            MyLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvLessonList).adapter = unitListAdapter
        // Called after the adapter is set, because the decoration reads the adapter's itemCount.
        setupListeners()
    }

    private fun finishRefresh() {
        // Closes both pull gestures; it is used on every exit of handleUnitState that follows a
        // real merge.
        findViewById<SmartRefreshHorizontal>(R.id.refreshLayout)?.finishLoadMore()
        findViewById<SmartRefreshHorizontal>(R.id.refreshLayout)?.finishRefresh()
    }

    override fun initData() {
        super.initData()
    }

    override fun initUI() {
        super.initUI()
        // The view model must exist before readCourseId runs in either branch below.
        viewModel = viewModelFactory.create(AccCourseDetailViewModel::class.java)
        // With the cloud transition requested, loading waits until the animation ends; otherwise
        // it starts at once.
        if (intent.getBooleanExtra("needCloudAnim", false)) {
            CloudAnimUtil.playCloudEnterAnim(this, intent, object : CloudAnimListener {
                override fun onAnimEnd() {
                    readCourseId()
                }
            })
        } else {
            readCourseId()
        }

        // The layout is inflated here, and the three setup calls that follow depend on its views.
        setContentView(R.layout.activity_new_acc_lesson_list_pad)

        clearLoadingView()
        initLessonList()
        initClickListeners()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // A level change hides the wait dialog and empties the strip, and sets currentPosition
        // back to 0 so the next load starts fresh. The title is changed only when the new name is
        // non-empty and differs from the shown text.
        viewModel.levelInfo.observe(this) {
            hideWaitDialog()
            if (it.levelName.isNotEmpty()) {
                if (it.levelName != findViewById<TextView>(R.id.tvLevelName).text) {
                    findViewById<TextView>(R.id.tvLevelName).text = it.levelName
                }
            }

            findViewById<RecyclerView>(R.id.rvBackground)?.scrollToPosition(0)
            unitListAdapter?.dataList = arrayListOf()
            unitListAdapter?.notifyDataSetChanged()
            currentPosition = 0
        }

        // The emitted value is ignored; the share dialog is built from certificate and is skipped
        // while that is null. A null level is passed as 0.
        viewModel.certificateItem.observe(this) {
            val certificate = viewModel.certificate.value
            if (certificate != null) {
                val shareFragment = DiplomaShareFragment.newInstance(
                    certificate,
                    getCourseId(),
                    viewModel.level.value ?: 0
                )
                shareFragment.showSafely(supportFragmentManager)
                unitListAdapter?.notifyDataSetChanged()
            }
        }

        viewModel.activityUrl.observe(this) {
            val intent = Intent(this, TabWebActivity::class.java)
            intent.putExtra("isFull", true)
            intent.putExtra("url", it)
            startActivity(intent)
        }

        // Opens lesson detail with courseType 5 and the unit's index within its level.
        viewModel.lessonItem.observe(this) {
            val intent = Intent(this, LessonDetailActivityPad::class.java)
            intent.putExtra("courseDetailId", it.courseDetailId.toLong())
            intent.putExtra("COURSE_LEVEL_UNIT_ITEM_INDEX", it.levelUnitCourseIndex)
            intent.putExtra("courseType", 5)
            startActivity(intent)
        }

        viewModel.levelTestItem.observe(this) {
            val intent = Intent(this, ACCLevelTestLandingPageActivityPad::class.java)
            intent.putExtra("courseSectionId", it.sectionId.toLong())
            intent.putExtra("level", it.level)
            startActivity(intent)
        }

        // The dropdown triangle shows only while a level title is present.
        viewModel.selectLevelTitle.observe(this) { title ->
            findViewById<TextView>(R.id.tvLevelName).text = title
            if (title.isNotEmpty()) {
                findViewById<ImageView>(R.id.ivTriangle).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.ivTriangle).visibility = View.GONE
            }

        }

        // Any hint message ends both pull gestures, so they never stay stuck while a message is
        // shown.
        viewModel.hintMessage.observe(this) {
            findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).finishLoadMore()
            findViewById<SmartRefreshHorizontal>(R.id.refreshLayout).finishRefresh()
        }

        // getContentIfNotHandled makes each event show the dialog at most once; confirming runs
        // the event's pendingTask, while cancelling only dismisses.
        viewModel.navigationEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.apply {
                val dialog = ConfirmDialog(this@NewAccLessonListPadActivity, "建议先完成前面课节的学习哦~", object: ConfirmDialog.ConfirmDialogListener {
                    override fun onConfirm(dialog: ConfirmDialog?) {
                        dialog?.dismiss()
                        event.pendingTask?.run()
                    }

                    override fun onCancel(dialog: ConfirmDialog?) {
                        dialog?.dismiss()
                    }
                })
                dialog.setButtonTexts("我知道了", "我要解锁")
                dialog.show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 设置全屏
        mImmersionBar.transparentBar().init()
    }

    override fun setUnlockAllLessonVisible(visible: Boolean) {
        if (visible) {
            findViewById<MultiFunctionImageView>(R.id.ivUnlockAllLesson).visibility = View.VISIBLE
            Glide.with(this).asGif().load(R.drawable.acc_tablet_unlock_all_lesson).into(findViewById<MultiFunctionImageView>(R.id.ivUnlockAllLesson))
        } else {
            // Clearing the bitmap before hiding it lets the GIF loaded by Glide stop showing.
            findViewById<MultiFunctionImageView>(R.id.ivUnlockAllLesson)
                .setImageBitmap(null)
            findViewById<MultiFunctionImageView>(R.id.ivUnlockAllLesson).visibility = View.GONE
        }
    }

    override fun handleUnitUpdate(dataBean: AccLessonListViewModel.LessonListResult) {
        // An update only patches a list that is already shown; with no items yet it is dropped,
        // since handleUnitLoaded fills the list.
        if (unitListAdapter == null || unitListAdapter?.dataList.isNullOrEmpty()) return
        var list = dataBean.lessonItems
        // Uses the same monitor as showCertificate, so the two never edit dataList items at the
        // same time.
        synchronized(NewAccLessonListPhoneActivity::class.java) {
            // 获取出证书
            val certificateList = ArrayList<AccLessonItemBean>()
            for (mBean in dataBean.lessonItems) {
                if (mBean.isLevelTest == 1) {
                    certificateList.add(mBean)
                }
            }
            // When the level certificate itself is the current-progress item, the level-test items
            // lose that mark, so only one item is highlighted.
            viewModel.certificate.value?.apply {
                if (levelCertificate != null && levelCertificate.isNowProgress) {
                    for (mBean in certificateList) {
                        mBean.isNowProgress = false
                    }
                }
            }

            // 寻找开始下标和结束下标
            val startIndex = unitListAdapter?.dataList?.indexOf(list.firstOrNull()) ?: -1
            val endIndex = unitListAdapter?.dataList?.lastIndexOf(list.lastOrNull()) ?: -1
            if (startIndex < 0 || endIndex >= (unitListAdapter!!.dataList.size) || endIndex == -1) return

            // 替换列表
            if (startIndex <= endIndex) {
                var listIndex = startIndex
                for (i in list.indices) {
                    unitListAdapter!!.dataList[listIndex] = list[i]
                    if (listIndex != endIndex) {
                        listIndex++
                    } else {
                        break
                    }
                }
            }
            unitListAdapter?.notifyDataSetChanged()

            // Recomputes the current-progress index from the patched list.
            findCurrentProgressIndex(unitListAdapter?.dataList)
        }
    }

    override fun showActivityInfo(activityBean: ShowActivityBean) {
        // The banner shows only when isShow is 1. RGB_565 stores each pixel in 2 bytes instead of
        // 4, which halves the bitmap's memory.
        if (activityBean.data.isShow == 1) {
            Glide.with(this).asBitmap()
                .load(activityBean.data.pictureUrl)
                .format(DecodeFormat.PREFER_RGB_565)
                .into(findViewById<ImageView>(R.id.ivActivity))
            findViewById<FrameLayout>(R.id.flActivity).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.flActivity).visibility = View.GONE
            findViewById<ImageView>(R.id.ivActivity)
                .setImageBitmap(null)
        }
    }

    override fun handleUnitLoaded(dataBean: AccLessonListViewModel.LessonListResult) {

        // A full load replaces the list outright and resets the background to its start, so the
        // two strips line up again from offset 0.
        this.findViewById<RecyclerView>(R.id.rvBackground)?.scrollToPosition(0)
        unitListAdapter?.dataList = dataBean.lessonItems
        unitListAdapter?.notifyDataSetChanged()
        currentPosition = dataBean.nowProgressIndex
        // The view model performs the scroll to the current item, using this result and the lesson
        // RecyclerView.
        viewModel.scrollToCurrentProgress(dataBean, findViewById<RecyclerView>(R.id.rvLessonList))
        hideWaitDialog()
    }

    override fun handleUnitState(dataBean: AccLessonListViewModel.LessonListResult) {
        // Touch is locked during the merge, and the finally block unlocks it on every path, early
        // returns included.
        setTouchLock(1)

        try {
            // Merges only into a non-empty list, from a non-empty result whose first item has the
            // current level; anything else just hides the wait dialog.
            if (unitListAdapter?.dataList?.isEmpty() == true || dataBean.lessonItems.isNullOrEmpty() || dataBean.lessonItems.firstOrNull()?.level != viewModel.level.value) {
                hideWaitDialog()
                return
            }
            //添加到头部加载更多
            val startAddIndex = dataBean.lessonItems.indexOf(unitListAdapter?.dataList?.firstOrNull()) //插入的个数
            val topCount = dataBean.lessonItems.lastIndexOf(unitListAdapter?.dataList?.lastOrNull())
            val endAddSize = dataBean.lessonItems.size - topCount - 1//拼接的个数
            // A negative startAddIndex means the old first item is missing from the new list, so
            // the merge is dropped.
            if (startAddIndex < 0 || topCount >= (dataBean.lessonItems.size) || topCount < -1
            ) {
                finishRefresh()
                hideWaitDialog()
                return
            }

            // 结束刷新
            finishRefresh()

            // Replaces the contents in place, keeping the same list object, and then reports only
            // the added ranges. This way the RecyclerView treats existing rows as moved rather
            // than rebinding the whole strip.
            unitListAdapter?.dataList?.clear()
            unitListAdapter?.dataList?.addAll(dataBean.lessonItems)

            // The observer is registered before the notifications, so it sees them as they happen.
            // Setting the flag after the head insert makes it unregister itself on the next
            // insert, which is the tail one.
            val addTopFinish = arrayOf(false)
            registerInsertObserver(addTopFinish)

            // In the example, this reports 1 item at 0 and then 2 items at 4.
            if (startAddIndex > 0) {
                unitListAdapter?.notifyItemRangeInserted(0, startAddIndex)
            }
            addTopFinish[0] = true

            // The tail insert is skipped when the old last item is not in the new list.
            if (topCount < dataBean.lessonItems.size && topCount >= 0) {
                unitListAdapter?.notifyItemRangeInserted(topCount + 1, endAddSize)
            }

            // 增加背景数量
            val contentNum = 200//内容数量
            val backNum = 100//背景数量
            val backPaginationList = ArrayList<Int>()
            for (i in 0 until contentNum) {
                backPaginationList.add(i)
            }
            backgroundAdapter?.setNewData(backPaginationList)
            backgroundAdapter?.notifyItemRangeInserted(0, backNum)
            findViewById<SmartRefreshHorizontal>(R.id.refreshLayout)?.computeScroll()

            // The new list's progress index becomes the current position, then the gestures are
            // re-evaluated against the merged list.
            currentPosition = dataBean.nowProgressIndex


            updateRefreshState()
        } finally {
            setTouchLock(0)
        }
    }

    override fun showCertificate(certificateBean: AccCertificateBean) {
        // The certificate item is expected at the second-to-last position, so lists with fewer
        // than 2 items are skipped.
        unitListAdapter?.apply {
            if (this.dataList.size > 0) {
                if (this.dataList.size - 2 >= 0) {
                    val mDataBean = this.dataList[this.dataList.size - 2]
                    synchronized(NewAccLessonListPhoneActivity::class.java) {
                        // Fields are copied only when that slot really is a certificate item; null
                        // URLs become empty strings.
                        if (mDataBean.localType == AccLessonItemTypeEnum.TYPE_ITEM_CERTIFICATE.type) {
                            mDataBean.backgroundPhoto = certificateBean.levelCertificate.backgroundUrl ?: ""
                            mDataBean.lockStatus = certificateBean.levelCertificate.lockStatus
                            mDataBean.completeStatus = certificateBean.levelCertificate.completeStatus
                            mDataBean.lockAnimationStatus = certificateBean.levelCertificate.lockAnimationStatus
                            mDataBean.isNowProgress = certificateBean.levelCertificate.isNowProgress
                            mDataBean.thumbnailsPhoto = certificateBean.levelCertificate.thumbnailsPhoto ?: ""
                            mDataBean.completeThumbnailsPhoto = certificateBean.levelCertificate.completeThumbnailsPhoto  ?: ""
                            mDataBean.buyStatus = certificateBean.levelCertificate.buyStatus
                            unitListAdapter?.notifyDataSetChanged()
                        }
                    }
                    // The unlock animation is a one-shot request: the flag is cleared before
                    // scheduling it, and it is checked whether or not the slot was a certificate.
                    if (isShowCertificate()) {
                        setShowCertificate(false)
                        viewModel.scheduleUnlockAnimation(mDataBean)
                    }
                }
            }
        }
    }

    /**
     * Returning true consumes every touch event on the view it is attached to.
     */
    private object TouchBlocker : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }

    private fun scrollBackgroundBy(
        dx: Int,
        dy: Int,
        positiveCarry: Array<Int>,
        negativeCarry: Array<Int>
    ) {
        // Halving truncates toward zero, so each odd dx loses half a pixel. The carry adds the
        // lost pixel back on every second odd move in the same direction. For example, dx of 3
        // twice scrolls 1 and then 1+1, giving 3 for 6 list pixels.
        var carryOffset = 0
        if (dx % 2 == 1) {
            positiveCarry[0]++
        }
        // In Kotlin a negative odd number modulo 2 is -1, so leftward odd moves are counted
        // separately. Two moves of -3 scroll -1 and then -2.
        if (dx % 2 == -1) {
            negativeCarry[0]++
        }

        // A counter that is still 0 adds nothing here, so even moves scroll exactly half.
        if (positiveCarry[0] % 2 == 0) {
            carryOffset += positiveCarry[0] / 2
            positiveCarry[0] = 0
        }

        if (negativeCarry[0] % 2 == 0) {
            carryOffset += -negativeCarry[0] / 2
            negativeCarry[0] = 0
        }
        // 背景按列表一半的距离滚动，奇数位移的余数累计后补上
        findViewById<RecyclerView>(R.id.rvBackground)?.scrollBy(
            (dx * 0.5).toInt() + carryOffset,
            dy
        )
    }

    /**
     * @param isClicked 是否是点击一键领取所有课程
     * 0 ：课程不支持购买
     * 1 ：需要点亮完所有已解锁的课程才可以继续购买后续的课程
     * 2 ：用户的基础包课程没有解锁完毕，购买升级包后可以继续解锁课程
     * 3 ：用户的基础包课程已经解锁完毕，可以对后期课程单独购买
     */
    override fun showUnitSize(isClicked: Boolean, unitSizeInfoBean: ACCUnitSizeInfoBean) {
        // Status 1 gives a tip only when this is not a click on unlock-all; status 2 passes the
        // tablet upgrade URL, which may be null, to the detail dialog. Status 0 and unknown values
        // do nothing.
        when (unitSizeInfoBean.data.systemInfo.levelLockStatus) {
            1 -> {
                if (!isClicked) {
                    viewModel.showUnfinishedLevelTip(this, unitSizeInfoBean.data.levelCnTitle)
                }
            }
            2 -> viewModel.showLevelDetailDialog(this, unitSizeInfoBean.data.systemInfo.upgradeBuyUrl?.padUrl, supportFragmentManager)
            3 -> viewModel.showLevelSelectDialog(this, supportFragmentManager)
            else -> {}
        }
    }

    private fun registerInsertObserver(addTopFinish: Array<Boolean>?) {
        insertObserver = object : RecyclerView.AdapterDataObserver() {
            // Insert notifications are delivered synchronously, before layout. At that point a
            // holder's layout position can still be the old one while its adapter position is
            // already shifted.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                // 布局位置与数据位置不一致的条目，重新写入 tag
                for (i in 0 until unitListAdapter!!.dataList.size) {
                    val holder = findViewById<RecyclerView>(R.id.rvLessonList).findViewHolderForAdapterPosition(i)
                    if (holder != null && holder.layoutPosition != holder.adapterPosition) {
                        // Such a holder gets its new adapter index written into its view tag.
                        holder.itemView?.tag = i
                    }
                }
                // The observer removes itself only once the flag is true. If no tail insert
                // follows, it stays registered until a later insert.
                if (addTopFinish != null && addTopFinish[0]) {
                    unitListAdapter?.unregisterAdapterDataObserver(this)
                }
            }
        }
        insertObserver?.let {
            unitListAdapter?.registerAdapterDataObserver(it)
        }
    }
}
