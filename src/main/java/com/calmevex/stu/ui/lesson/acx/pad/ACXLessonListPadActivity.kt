/*
 * Shows a tablet lesson screen with three horizontal lists: units, a progress strip and a
 * background strip. The units list and the progress strip share one `unitList`, and scrolling the
 * units drags the other two along. Results from the ViewModel's LiveData reach `onProgressChanged`
 * or the list observers. These either replace or splice `unitList` and then notify both adapters.
 * `scrollEnabled` and the global `isHasLoadAcx` flag make sure the scroll to the current unit
 * happens only once per load. The observers use the lateinit adapters, so `initUnitList` and
 * `initProgressList` must run before any result arrives.
 */
package com.calmevex.stu.ui.lesson.acx.pad

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.EventBuilder
import app.config.AppSettings
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCLessonBean
import com.calmevex.stu.bean.StudentLessonBean
import com.calmevex.stu.ui.lesson.lessonitem.AcxLessonViewModel
import com.calmevex.stu.ui.lesson.lessonitem.BaseAcxActivity
import com.calmevex.stu.ui.lesson.acx.unitdetail.UnitDetailPresenter.ACCResultBean
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.CloudAnimUtil
import com.calmevex.stu.util.DateUtils
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.MyLinearLayoutManager
import com.calmevex.stu.widget.MyLoadMoreFooterView
import com.calmevex.stu.widget.MyLoadMoreHeaderView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_acx_lesson_list_pad.*

class ACXLessonListPadActivity : BaseAcxActivity() {
    // False until `updateValidity` processes a student lesson; the validity dialog receives it.
    private var expired = false

    //单元列表布局管理器
    private lateinit var unitLayoutManager: LinearLayoutManager

    //单元列表适配器
    private lateinit var unitAdapter: LessonListAdapter

    //进度列表布局管理器
    private lateinit var progressLayoutManager: LinearLayoutManager

    //进度列表适配器
    private lateinit var progressAdapter: LessonProgressAdapter


    //背景列表布局管理器
    private lateinit var backgroundLayoutManager: LinearLayoutManager

    //背景列表适配器
    private lateinit var backgroundAdapter: TabletBgAdapter

    //单元列表数据
    private val unitList = ArrayList<ACCLessonBean.ACCUnitBean>()

    //列表中滑动到当前需要显示第一个item的下标
    private val scrollIndexes = arrayOf(0,0,0)

    // Clicks are wired before loading starts, and the wait dialog shown here is hidden later by
    // `onProgressChanged` or the error observer.
    override fun initData() {
        super.initData()
        initClickListeners()
        observeViewModel()
        loadLessonFirstTime()
        reloadCourse()
        showWaitDialog()
    }

    // The content view is set before the lists are initialised, because the synthetic view
    // references resolve against it.
    override fun initUI() {
        super.initUI()
        setContentView(R.layout.activity_acx_lesson_list_pad)
        CloudAnimUtil.playCloudEnterAnim(this@ACXLessonListPadActivity, intent, null)
        initUnitList()
        initProgressList()
        initBackgroundList()
    }

    private fun initClickListeners() {

        // Uses the `expired` value and `studentLessonInfo` last stored by `updateValidity`.
        ivValidity.setDebouncedClick {
            showExpireDialog(this, expired, studentLessonInfo!!)
        }

        //点击回到当前列表位置的按钮
        ivBackToCurrent?.setDebouncedClick {
            // `scrollIndexes[0]` holds the index of the current unit, as set by
            // `onProgressChanged` and the unit list observer.
            rvUnitList?.smoothScrollToPosition(scrollIndexes[0])
        }

        ivBack.setDebouncedClick {
            //埋点上报
            val alAnalytics = EventBuilder.create(LawApplication.application, null)
            // Reports the back click together with the current level before finishing.
            alAnalytics.setEventName("c2_app_ACXDetail_back")
            alAnalytics.setStuId()
            alAnalytics.setLevel(level)
            alAnalytics.send()
            finish()
        }

        ctlLevelTitle.setDebouncedClick {
            //埋点上报
            val alAnalytics = EventBuilder.create(LawApplication.application, null)
            alAnalytics.setEventName("c2_app_ACXDetail_Switch")
            alAnalytics.setStuId()
            alAnalytics.setLevel(level)
            alAnalytics.send()
            // The dialog stays up until `hideWaitDialog` runs in `onProgressChanged` or the error
            // observer.
            showWaitDialog()
            viewModel.loadAcxPurchasedLevel(courseId)
        }

    }

    //初始化课程列表
    private fun initUnitList() {
        // Not reversed, so item positions run left to right; `updateRefreshState` reads the first
        // and last visible positions from this manager.
        unitLayoutManager = MyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvUnitList?.layoutManager = unitLayoutManager
        // The unit and progress adapters receive the same `unitList` object, so every change to
        // `unitList` has to be followed by notifying both adapters.
        unitAdapter = LessonListAdapter(this, unitList)
        rvUnitList.adapter = unitAdapter
        // Builds the purchase dialog from `unitSizeInfo`, passing empty strings when that info or
        // any link in the chain is still missing.
        unitAdapter.clickListener = {
            val unitSize = unitSizeInfo
            val wechatId = unitSize?.data?.regularSystemInfo?.userTraceInfo?.wxAccount
            val accountQrcodeUrl = unitSize?.data?.regularSystemInfo?.userTraceInfo?.accountQrcodeUrl
            viewModel.showBuyLessonTabletDialog(this, wechatId ?: "", accountQrcodeUrl ?: "")
        }

        rvUnitList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Single-element arrays keep the odd-pixel counters alive across `onScrolled` calls
            // and let `syncBackgroundScroll` change them in place.
            private val forwardIndex = arrayOf(0)
            private val backwardIndex = arrayOf(0)

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                //控制背景滚一半距离，即每滚一个距离，背景实际滚一半距离
                syncBackgroundScroll(dx, dy, forwardIndex, backwardIndex)
                //刷新定位按钮显隐
                updateBackToCurrent(ivBackToCurrent, rvUnitList, unitLayoutManager, scrollIndexes, unitList)
                // Re-evaluated on every scroll, because which gestures are allowed depends on
                // which items are currently visible.
                updateRefreshState()
            }
        })

        //下拉刷新和上拉加载
        refreshLayoutH?.setRefreshHeader(MyLoadMoreHeaderView(this))
        refreshLayoutH?.setRefreshFooter(MyLoadMoreFooterView(this))

        //列表下拉刷新
        refreshLayoutH?.setOnRefreshListener(object : OnRefreshListener {
            // Loads nothing itself: when the first unit is unit 0 the indicator closes at once,
            // otherwise it stays up for 1500 ms.
            override fun onRefresh(it: RefreshLayout) {
                if (unitList.isNotEmpty() && unitList[0].unit == 0) {
                    refreshLayoutH?.finishRefresh()
                } else {
                    refreshLayoutH?.finishRefresh(1500)
                }
            }
        })

        //列表上拉加载
        refreshLayoutH?.setOnLoadMoreListener(object : OnLoadMoreListener {
            // When the last unit is a level test the indicator closes at once; otherwise it stays
            // up for 1500 ms.
            override fun onLoadMore(it: RefreshLayout) {
                if (unitList.isNotEmpty() && unitList.last()!!.isLevelTest == 1) {
                    refreshLayoutH?.finishLoadMore()
                } else {
                    refreshLayoutH?.finishLoadMore(1500)
                }
            }
        })

        // Runs once up front so both gestures start out disabled while `unitList` is still empty.
        updateRefreshState()

    }

    //根据列表首尾的可见位置更新下拉刷新和上拉加载是否可用
    private fun updateRefreshState() {
        // With no units both gestures are off, and the index lookups below are never reached.
        if (unitList.isEmpty()) {
            refreshLayoutH?.setEnableLoadMore(false)
            refreshLayoutH?.setEnableRefresh(false)
            return
        }
        // Refresh is enabled only when the last unit is not a level test, the last visible item's
        // `totalIndex` lies beyond the loaded size, and that item is a triangle holder near the
        // right edge.
        if (unitList.last().isLevelTest == 1) {
            refreshLayoutH?.setEnableRefresh(false)
        } else if (unitList[unitLayoutManager.findLastVisibleItemPosition()].totalIndex > unitList.size - 1) {
            // Returns null when that position is not laid out, which falls through to disabling
            // refresh.
            val holder = rvUnitList?.findViewHolderForLayoutPosition(unitLayoutManager.findLastVisibleItemPosition())
            if (holder is LessonListAdapter.TriangleViewHolder) {
                val location = IntArray(2)
                holder.itemView.getLocationOnScreen(location)
                // 最后一项的左边距离屏幕右侧不足94dp时才允许上拉加载
                if (location[0] >= AppUtils.getScreenWidth(LawApplication.application) - AppUtils.dpToPx(LawApplication.application, 94.0)) {
                    refreshLayoutH?.setEnableRefresh(true)
                } else {
                    refreshLayoutH?.setEnableRefresh(false)
                }
            } else {
                refreshLayoutH?.setEnableRefresh(false)
            }
        } else {
            refreshLayoutH?.setEnableRefresh(false)
        }
        // Load-more is enabled only when the first unit number is above 1 and the first visible
        // item has `totalIndex` 0. Example: the first unit is 3 and the first visible `totalIndex`
        // is 0, so load-more is on.
        if (unitList[0].unit <= 1) {
            refreshLayoutH?.setEnableLoadMore(false)
        } else if (unitList[unitLayoutManager.findFirstVisibleItemPosition()].totalIndex < 1) {
            refreshLayoutH?.setEnableLoadMore(true)
        } else {
            refreshLayoutH?.setEnableLoadMore(false)
        }
    }

    //初始化进度列表
    private fun initProgressList() {
        progressLayoutManager =
            LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
        rvProgressList.layoutManager = progressLayoutManager
        // Shares `unitList` with the unit adapter; the user does not drive this strip, which
        // `syncBackgroundScroll` moves by the full `dx`.
        progressAdapter = LessonProgressAdapter(this, unitList)
        rvProgressList.adapter = progressAdapter
    }

    //初始化背景列表
    @SuppressLint("ClickableViewAccessibility")
    private fun initBackgroundList() {
        // `TouchConsumer` swallows every touch, so this list moves only through
        // `syncBackgroundScroll` and the `scrollToPosition` calls.
        rvBackground?.setOnTouchListener(TouchConsumer) // 禁止用户滚动背景列表
        backgroundLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // 初始化100个背景图
        val bgCounts = ArrayList<Int>()
        // Starts with 100 items (indices 0..99); a load-more splice in `onProgressChanged`
        // replaces them with 200.
        for (index in 0..99) {
            bgCounts.add(index)
        }
        backgroundAdapter = TabletBgAdapter(this, bgCounts)
        rvBackground?.layoutManager = backgroundLayoutManager
        rvBackground?.adapter = backgroundAdapter
    }

    // Stateless, so a single shared instance is enough.
    private object TouchConsumer : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // Consume touch event
            return true
        }
    }

    private fun loadIntentExtras() {
        // 单元列表为空时不请求
        if (unitList.size < 1) return

        // Uses the unit the adapter reports as current, or the unit at `scrollIndexes[0]` when the
        // adapter returns -1.
        val currentUnit = if (unitAdapter.getCurrentUnit() == -1) unitList[scrollIndexes[0]].unit else unitAdapter.getCurrentUnit()

        val currentUnitInfo = unitList.filter { it.unit == currentUnit }
        val nextUnitInfo = unitList.filter { it.unit == currentUnit + 1 }
        val nextUnitId = if (nextUnitInfo.isNotEmpty()) nextUnitInfo[0].id else -1L

        // 当前单元及下一单元（若有）的id
        val unitIds = if (nextUnitId == -1L) {
            listOf(currentUnitInfo[0].id)
        } else {
            listOf(currentUnitInfo[0].id, nextUnitId)
        }

        val params = HashMap<String, Any?>()
        params["courseId"] = courseId
        params["level"] = level
        params["unitIds"] = unitIds
        viewModel.loadTargetAcxClasses(params)
    }


    /*******************************************************************************************
     *
     * 依靠ViewModel更新课程列表UI
     *
     *******************************************************************************************/
    override fun observeViewModel() {
        // `viewModel` is assigned before `super.observeViewModel()` runs and before the observers
        // below are registered.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(AcxLessonViewModel::class.java)
        super.observeViewModel()
        viewModel.studentLesson.observe(this, Observer { studentLessonInfo ->
            updateValidity(studentLessonInfo)
        })

        // Exceptions are printed and swallowed, so a failure stays inside the observer; any
        // changes made before the failure remain.
        viewModel.acxClassesResult.observe(this, Observer { result ->
            try {
                onProgressChanged(result)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })

        viewModel.unitSizeInfo.observe(this, Observer { bean ->
            unitSizeInfo = bean
            tvLevelName.text = bean.data.selectLevelCnTitle
        })

        viewModel.errorMessage.observe(this, Observer {
            // Messages containing this text are ignored completely, leaving the list and the wait
            // dialog untouched.
            if (it.contains("加载所有单元")) {
                return@Observer
            }
            // Messages without "获取" are shown as the title with the triangle visible; messages
            // with it clear the title and hide the triangle. Both cases then clear the list.
            if (!it.contains("获取")) {
                tvLevelName.text = it
                ivTriangle.visibility = View.VISIBLE
            } else {
                tvLevelName.text = ""
                ivTriangle.visibility = View.GONE
            }
            //先清空数据
            rvBackground?.scrollToPosition(0)
            unitList.clear()
            unitAdapter.notifyDataSetChanged()
            progressAdapter.notifyDataSetChanged()
            hideWaitDialog()
        })

        // Full reset: the list is emptied, all three lists go back to the start, and both flags
        // are rearmed so that `onProgressChanged` schedules `scrollToCurrentUnit` again.
        viewModel.purchaseResult.observe(this, Observer {result->
            unitList.clear()
            unitAdapter.notifyDataSetChanged()
            progressAdapter.notifyDataSetChanged()
            rvUnitList?.scrollToPosition(0)
            rvProgressList?.scrollToPosition(0)
            rvBackground?.scrollToPosition(0)
            //重置标记，以便重新定位到当前单元
            AppSettings.getInstance().isHasLoadAcx = false
            scrollEnabled = true
            onProgressChanged(result)
        })

        viewModel.unitList.observe(this, Observer { bean ->
            if (bean.isEmpty()){
                return@Observer
            }
            // 拼接返回的课程列表
            val start = unitList.indexOf(bean[0])
            val end = unitList.lastIndexOf(bean[bean.size - 1])
            if (start < 0 || end >= unitList.size || end == -1) return@Observer
            if (start <= end) {
                var j = 0
                for (index in start..end) {
                    unitList[index] = bean[j++]
                }
            }

            unitAdapter.notifyDataSetChanged()
            progressAdapter.notifyDataSetChanged()
            //记录当前单元的位置
            for (index in unitList.indices) {
                when (unitList[index].localType) {
                    0, 6 -> {
                        if (unitList[index].list[0].isNowProgress || unitList[index].list[1].isNowProgress) {
                            scrollIndexes[0] = index
                        }
                    }

                    4 -> {}

                    else -> {
                        if (unitList[index].list[0].isNowProgress) {
                            scrollIndexes[0] = index
                        }
                    }
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //返回成功时，按所选等级重新加载
        if (resultCode == RESULT_OK) {
            //立即更新当前等级
            level = data?.getIntExtra("selected_level", 0) ?: 0
            viewModel.buyPending  = true
            showWaitDialog()
            //重新加载数据
            scrollEnabled = true
            loadLessonFirstTime()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs only after `onProgressChanged` has consumed `scrollEnabled`; `loadIntentExtras`
        // also returns early when `unitList` is empty.
        if (!scrollEnabled) {
            loadIntentExtras()
        }
        mImmersionBar.transparentBar().init()
    }

    //更新有效期图标
    private fun updateValidity(studentLessonInfo: StudentLessonBean) {
        this@ACXLessonListPadActivity.studentLessonInfo = studentLessonInfo
        // An empty expiry date hides the icon. Otherwise the course counts as expired when the
        // parsed date is before now, unless `isPermanent` is 1.
        if (TextUtils.isEmpty(studentLessonInfo.data.expireDate)) {
            ivValidity.visibility = View.GONE
        } else {
            val today = System.currentTimeMillis()
            expired = DateUtils.parseDateToMillis(studentLessonInfo.data.expireDate) < today
            if (1 == studentLessonInfo.data.isPermanent) {
                //如果是永久
                expired = false
            }
            if (expired) {
                //根据是否过期显示不同的图标
                ivValidity.setImageResource(R.drawable.bg_phonics_expiredate_timeout)
            } else {
                //根据是否过期显示不同的图标
                ivValidity.setImageResource(R.drawable.bg_phonics_expiredate)
            }
            ivValidity.visibility = View.VISIBLE
        }
    }

    private fun syncBackgroundScroll(
        dx: Int,
        dy: Int,
        forwardIndex: Array<Int>,
        backwardIndex: Array<Int>
    ) {
        // The background moves half of `dx`. `toInt` drops the 0.5 px of an odd `dx`, so the
        // counters collect odd steps and pay back 1 px per pair. Example: `dx=3` twice gives 1
        // then 1+1=2, for 3 in total. Kotlin's `%` keeps the sign, so `dx=-3` counts as backward.
        val halfDx = dx.toDouble() * 0.5
        val halfDxPixels = halfDx.toInt()
        var num = 0

        if (dx % 2 == 1) forwardIndex[0] = forwardIndex[0] + 1
        if (dx % 2 == -1) backwardIndex[0] = backwardIndex[0] + 1
        // 如果向前向后滑动超过1px则增减1px，避免小于1px的滚动被忽略的情况
        if (forwardIndex[0] % 2 == 0) {
            num += (forwardIndex[0] / 2)
            forwardIndex[0] = 0
        }
        if (backwardIndex[0] % 2 == 0) {
            num += (-backwardIndex[0] / 2)
            backwardIndex[0] = 0
        }
        rvBackground?.scrollBy(num + halfDxPixels, dy)
        // The progress strip follows the unit list pixel for pixel, while `dy` is passed to both
        // unchanged.
        rvProgressList?.scrollBy(dx, dy)
    }

    private fun onProgressChanged(result: ACCResultBean) {
        // Results for a level other than the current one are dropped after hiding the dialog.
        if (result.levelInfo.level != level) {
            hideWaitDialog()
            return
        }
        hideWaitDialog()
        level = result.levelInfo.level

        // 显示下拉小三角

        ivTriangle.visibility = View.VISIBLE
        //课程列表是空的，啥都没获取到
        if (result.resultList.isEmpty()) {
            unitList.clear()
            unitAdapter.notifyDataSetChanged()
            progressAdapter.notifyDataSetChanged()
            hideWaitDialog()
            return
        }

        // Copies the server's visible positions into `scrollIndexes`, which later steps use for
        // offsets and the current unit.
        for (i in result.visibleArray.indices) {
            scrollIndexes[i] = result.visibleArray[i]
        }
        if (result.levelInfo.isLoadMore) {
            if (unitList.size == 0) {
                return
            }
            // 拼接返回的课程列表
            val start = result.resultList.indexOf(unitList[0])
            val end = result.resultList.lastIndexOf(unitList[unitList.size - 1])
            val appendedCount = result.resultList.size - end - 1
            // When the old boundaries are not found, it returns before the load or refresh
            // indicators are finished.
            if (start < 0 || end >= result.resultList.size || end == -1) return
            refreshLayoutH?.finishLoadMore()
            refreshLayoutH?.finishRefresh()

                unitList.clear()
                unitList.addAll(result.resultList)
                if (start == 0 && end == result.resultList.size - 1) {
                    //说明2边都没数据，那么直接刷新整个页面就好
                    unitAdapter.notifyDataSetChanged()
                    progressAdapter.notifyDataSetChanged()
                } else {
                    //在前面加
                    if (start > 0) {
                        unitAdapter.notifyItemRangeInserted(0, start)
                        progressAdapter.notifyItemRangeInserted(0, start)
                    }
                    //在后面追加
                    if (end < result.resultList.size && end != 0 && appendedCount > 0) {
                        unitAdapter.notifyItemRangeInserted(end + 1, appendedCount)
                        progressAdapter.notifyItemRangeInserted(end + 1, appendedCount)
                    }
                    // The background data becomes 200 indices and is reported as 100 items
                    // inserted at the front.
                    val bgCounts = ArrayList<Int>()
                    for (index in 0..199) {
                        bgCounts.add(index)
                    }
                    backgroundAdapter.setNewData(bgCounts)
                    backgroundAdapter.notifyItemRangeInserted(0, 100)
                }
                refreshLayoutH?.computeScroll()
        } else {
            // 非加载更多，进行全量刷新
            unitList.clear()
            unitList.addAll(result.resultList)
            unitAdapter.notifyDataSetChanged()
            progressAdapter.notifyDataSetChanged()
        }
        adjustUnitOffset(scrollIndexes, unitList, rvUnitList)
        // `scrollEnabled` is consumed at once, and after 300 ms the global `isHasLoadAcx` flag
        // makes the scroll to the current unit and the following `loadLesson` happen only once
        // until `purchaseResult` clears it.
        if (scrollEnabled) {
            scrollEnabled = false
            mainHandler.postDelayed({
                if (!AppSettings.getInstance().isHasLoadAcx) {
                    AppSettings.getInstance().isHasLoadAcx = true
                    scrollToCurrentUnit(scrollIndexes, unitList, unitLayoutManager, rvProgressList, rvBackground) { loadLesson() }
                    hideWaitDialog()
                }
            }, 300L)
        }
    }
}
