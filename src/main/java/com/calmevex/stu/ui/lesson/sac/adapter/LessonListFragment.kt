/*
 * Shows a course's lesson units as three horizontal lists that scroll together: a unit list the
 * user drags, a progress list that follows it pixel for pixel, and a background strip that follows
 * at half speed. onViewCreated builds the lists and observers, then asks SacLessonViewModel for
 * course and lesson data. Results come back through LiveData observers, which fill the shared
 * lessonList and refresh the header's level name and validity icon. After the first non-empty
 * load, each onResume reloads the lessons and may show a one-time upgrade dialog. The first load
 * ever recorded in AppSettings also schedules a scroll that centres the current unit.
 */
package com.calmevex.stu.ui.lesson.sac.adapter

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCNewLessonBean
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.CourseInfoBean
import com.calmevex.stu.bean.StudentLessonBean
import com.calmevex.stu.ui.lesson.sac.AccLessonHelper
import com.calmevex.stu.ui.lesson.sac.factory.SacLessonViewModel
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DateUtils
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.MyLinearLayoutManager
import com.calmevex.stu.widget.PressScaleImageView
import app.config.AppSettings
import app.data.repository.UnitLessonViewModel
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ConfirmDialog
import javax.inject.Inject

class LessonListFragment: BaseDaggerFragment() {
    /**
     * Read from the "courseId" argument in onViewCreated; stays 0 when no arguments are set.
     */
    private var courseId: Long = 0L

    /**
     * Starts from the "level" argument and is overwritten by the level in each lesson result, so
     * later reloads and click tracking use the returned value.
     */
    private var level = 0
    private lateinit var viewModel: SacLessonViewModel

    /**
     * Kept so refreshHeader can run whenever either this or studentLesson arrives, and so the
     * upgrade dialogs can read its pad URL.
     */
    private var unitSizeInfo:ACCUnitSizeInfoBean? = null

    private var studentLesson: StudentLessonBean? = null

    /**
     * 单元列表的布局管理器
     */
    private lateinit var unitLayoutManager: LinearLayoutManager

    /**
     * 进度列表的布局管理器
     */
    private lateinit var progressLayoutManager: LinearLayoutManager

    /**
     * 背景图列表的布局管理器
     */
    private lateinit var backgroundLayoutManager: LinearLayoutManager

    /**
     * 单元列表
     */
    private lateinit var unitAdapter: LessonListAdapter2

    /**
     * 进度列表
     */
    private lateinit var progressAdapter: LessonListAdapter
    /**
     * 背景图
     */
    private lateinit var backgroundAdapter: TabletBgAdapter

    /**
     * Set by updateValidity and read by the validity icon click; stays false until a non-empty
     * expireDate has been checked.
     */
    private var expired: Boolean = false

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    //单元列表与进度列表共用的数据
    private val lessonList = ArrayList<ACCNewLessonBean>()

    /**
     * Filled from curVisibleArray of each non-empty lesson result, and only index 0 is read, as
     * the adapter position of the unit to centre. A result with more than three entries would
     * throw during the copy.
     */
    private val unitPositions = arrayOf(0, 0, 0)

    //判断是否时第一次加载数据
    private var firstLoad = true

    /**
     * Main-looper handler for the delayed first scroll; onDestroy removes every pending post, so a
     * scroll still waiting is dropped.
     */
    private  val handler = Handler(Looper.getMainLooper())

   override fun onCreateView(inflater: LayoutInflater, root: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.sac_lesson_list_fragment_pad, root,false)

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // Skipped on the first resume because onViewCreated already requests lessons; firstLoad
        // only turns false once a non-empty result has been handled.
        if (!firstLoad) {
            requestLessons()
        }
        if (!firstLoad) {
            //如果没有提示过升级课，就提升用户，体验课正课结课提示
            if (!AppSettings.getInstance().isHasShowSacUpdateLesson) {
                if (AppSettings.getInstance().isSacFirstEndClass) {
                    viewModel.showAccClassDialog(
                        context!!,
                        unitSizeInfo?.data?.systemInfo?.upgradeBuyUrl?.padUrl,
                        fragmentManager!!
                    )
                    AppSettings.getInstance().isHasShowSacUpdateLesson = true
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        courseId = arguments?.getLong("courseId") ?: 0L
        level = arguments?.getInt("level") ?: 0

        // The view model must exist before the observers are attached and the requests below are
        // sent.
        viewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(SacLessonViewModel::class.java)

        setupUnitList()

        setupProgressList()

        setupBackgroundList()

        setupClickListeners()

        observeViewModel()

        // The loading indicator is hidden again by the error observer or by handleLessonResult.
        showCancelableLoading()

        requestCourseInfo()

        requestLessons()
    }

    private fun observeViewModel() {

        // An error only hides the loading indicator; the lists keep their current data.
        viewModel.errorLiveData.observe(this, Observer {
            dismissLoading()
        })

        viewModel.unitSizeLiveData.observe(this, Observer {
            unitSizeInfo = it
            refreshHeader()
        })

        //课程信息不做处理
        viewModel.courseInfoLiveData.observe(this, Observer<CourseInfoBean.CourseInfo> { })

        viewModel.errorLiveData.observe(this, Observer {
            dismissLoading()
        })

        viewModel.classesLiveData.observe(this, Observer {
            handleLessonResult(it)
        })

        viewModel.studentLessonLiveData.observe(this, Observer {
            studentLesson = it
            refreshHeader()
        })
    }

    /**
     * Sends the current courseId and level. Because each result replaces level, a reload in
     * onResume asks for the level last returned.
     */
    private fun requestLessons() {
        val map = HashMap<String, Any>()
        map["courseId"] = courseId
        map["level"] = level
        viewModel.loadCourseInfo(map)
    }

    private fun requestCourseInfo() {
        viewModel.loadStuBoughtCourseInfo(courseId)
    }

    private fun setupClickListeners() {
        // Tracks the tap with the level and -1, then opens the upgrade dialog with the pad URL
        // from unitSizeInfo, which is null until unitSizeLiveData has posted.
        requireView().findViewById<PressScaleImageView>(R.id.ivBuyLesson).setDebouncedClick {
            AccLessonHelper.trackClick("c2_app_SACDetail_Upgrade", level, -1)
            viewModel.showAccClassDialog(
                requireContext(),
                unitSizeInfo?.data?.systemInfo?.upgradeBuyUrl?.padUrl,
                fragmentManager!!
            )
        }

        requireView().findViewById<PressScaleImageView>(R.id.ivValidity).setDebouncedClick {
            AccLessonHelper.trackClick("c2_app_SACDetail_ExpiryDate", level, if(expired){1}else{0})
            // studentLesson is dereferenced with !!, so this tap expects studentLessonLiveData to
            // have posted already.
            showExpiryDialog(context!!, expired, studentLesson!!)
        }

        requireView().findViewById<ImageView>(R.id.ivBack).setDebouncedClick {
            AccLessonHelper.trackClick("c2_app_SACDetail_back", level, -1)
            activity?.finish()
        }
    }

    /**
     * Returns true for every event, so the background list never reacts to the finger and moves
     * only through scrollBy calls.
     */
    private object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return true
        }
    }

    private fun setupBackgroundList() {
        view?.findViewById<RecyclerView>(R.id.rvBackground)
            ?.setOnTouchListener(ConsumeTouchListener)

        backgroundLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        backgroundLayoutManager.initialPrefetchItemCount = 10

        // 背景列表共100项
        val backgroundList = ArrayList<Int>().apply {
            // The items are just the indices 0 to 99, handed to TabletBgAdapter.
            repeat(100) { add(it) }
        }

        backgroundAdapter = TabletBgAdapter(context!!, backgroundList)

        view?.findViewById<RecyclerView>(R.id.rvBackground)
            ?.layoutManager = backgroundLayoutManager
        view?.findViewById<RecyclerView>(R.id.rvBackground)
            ?.adapter = backgroundAdapter
    }

    private fun setupProgressList() {
        progressLayoutManager = LinearLayoutManager(context!!, LinearLayoutManager.HORIZONTAL, false)
        progressLayoutManager.initialPrefetchItemCount = 10
        view?.findViewById<RecyclerView>(R.id.rvProgressList)
            ?.layoutManager = progressLayoutManager
        // Shares lessonList with unitAdapter, so it needs the same notifications whenever the list
        // changes; handleLessonResult sends them to both.
        progressAdapter = LessonListAdapter(context!!, lessonList)
        view?.findViewById<RecyclerView>(R.id.rvProgressList)
            ?.adapter = progressAdapter
    }

    private fun setupUnitList() {
        unitLayoutManager = MyLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        unitLayoutManager.initialPrefetchItemCount = 10
        view?.findViewById<RecyclerView>(R.id.rvUnitList)
            ?.layoutManager = unitLayoutManager
        unitAdapter = LessonListAdapter2(context!!, lessonList)
        view?.findViewById<RecyclerView>(R.id.rvUnitList)
            ?.adapter = unitAdapter

        view?.findViewById<RecyclerView>(R.id.rvUnitList)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Single-element arrays keep the odd-pixel counts for each direction across onScrolled
            // calls, one pair per listener.
            val positiveRemainders = arrayOf(0)
            val negativeRemainders = arrayOf(0)

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                syncScroll(dx, dy, positiveRemainders, negativeRemainders)
            }
        })

    }

    /**
     * 单元列表滑动时，进度列表同步滑动相同距离，背景图滑动一半距离
     * 奇数距离折半时丢掉的像素累计后补回
     */
    private fun syncScroll(dx: Int, dy: Int, positiveRemainders: Array<Int>, negativeRemainders: Array<Int>) {

        // In Kotlin the remainder keeps the sign of dx, so odd positive steps give 1 and odd
        // negative steps give -1, and each is counted separately.
        if (dx % 2 == 1) {
            positiveRemainders[0]++
        }
        if (dx % 2 == -1) {
            negativeRemainders[0]++
        }
        var xx = 0
        // Every second odd step pays back one pixel. Example: dx 3 scrolls the background by 1 and
        // leaves the count at 1. Then dx 5 raises the count to 2, adds 1 and scrolls by 2 + 1 = 3,
        // so 8 pixels of unit scroll move the background by 4. A count of 0 also passes this check
        // and adds nothing.
        if (positiveRemainders[0] % 2 == 0) {
            xx += positiveRemainders[0] / 2
            positiveRemainders[0] = 0
        }
        if (negativeRemainders[0] % 2 == 0) {
            xx -= negativeRemainders[0] / 2
            negativeRemainders[0] = 0
        }
        view?.findViewById<RecyclerView>(R.id.rvBackground)
            ?.scrollBy((dx * 0.5).toInt() + xx, dy)
        view?.findViewById<RecyclerView>(R.id.rvProgressList)
            ?.scrollBy(dx, dy)
    }


    private fun handleLessonResult(it: UnitLessonViewModel.ACCResultBean) {
        val levelInfo = it.accLevelInfo

        requireView().findViewById<PressScaleImageView>(R.id.ivBuyLesson).visibility = View.VISIBLE

        // The adapter is told the returned level before the field is updated.
        unitAdapter.notifyUnitChanged(levelInfo.level)
        level = levelInfo.level

        // With no units, both adapters are cleared and loading is hidden, but firstLoad and the
        // auto-scroll are left untouched.
        if (it.list.isEmpty()) {
            lessonList.clear()
            unitAdapter.notifyDataSetChanged()
            progressAdapter.notifyDataSetChanged()
            dismissLoading()
            return
        }

        //如果数据不为空，就添加到lessonList的单元中
        lessonList.clear()
        lessonList.addAll(it.list)

        for (i in it.curVisibleArray.indices) {
            unitPositions[i] = it.curVisibleArray[i]
        }

        unitAdapter.notifyDataSetChanged()
        progressAdapter.notifyDataSetChanged()

        dismissLoading()

        // firstLoad turns false after every non-empty lesson load, which lets onResume reload
        // and show the upgrade dialog from then on.
        firstLoad = false
        // The persisted flag limits the auto-scroll to the first non-empty load ever recorded in
        // AppSettings. The scroll runs 300 ms later on the main thread, and any exception it
        // throws is dropped.
        if(!AppSettings.getInstance().isHasLoadSac){
            AppSettings.getInstance().isHasLoadSac = true
            handler.postDelayed(	{
                try{
                    scrollToCurrentUnit()
                }catch (e: Exception){}
            },300)
        }

    }

    private fun scrollToCurrentUnit() {
        // Nothing to do when the saved position lies past the loaded units.
        if (unitPositions[0] >= lessonList.size) {
            return
        }
        //所需要移动的位置
        val pos = unitPositions[0]
        var totalWidth = 0;
        // Sums the fixed pixel widths of the units before pos, chosen by localType; any other type
        // counts as 0. Example: types 0 then 1 before pos 2 give dpToPx(427) + dpToPx(163).
        for (i in 0 until pos) {
            totalWidth += when (lessonList[i].localType) {
                0 -> AppUtils.dpToPx(LawApplication.instance, 427.0)
                1 -> AppUtils.dpToPx(LawApplication.instance, 163.0)
                2 -> AppUtils.dpToPx(LawApplication.instance, 294.0)
                4 -> AppUtils.dpToPx(LawApplication.instance, 94.0)
                5 -> AppUtils.dpToPx(LawApplication.instance, 435.0)
                6 -> AppUtils.dpToPx(LawApplication.instance, 517.0)
                else -> 0
            }
        }
        //当前单元居中显示所需的偏移
        val cuOffset = when (lessonList[unitPositions[0]].localType) {
            0 -> {
                if (lessonList[unitPositions[0]].list[0].isNowProgress) {
                    AppUtils.dpToPx(LawApplication.instance, 213.5)
                } else {
                    AppUtils.dpToPx(LawApplication.instance, 376.5)
                }
            }
            2 -> AppUtils.dpToPx(LawApplication.instance, 147.0)
            5 -> AppUtils.dpToPx(LawApplication.instance, 217.5)
            6 -> {
                if (lessonList[unitPositions[0]].list[0].isNowProgress) {
                    AppUtils.dpToPx(LawApplication.instance, 258.5)
                } else {
                    AppUtils.dpToPx(LawApplication.instance, 421.5)
                }
            }
            else -> {
                AppUtils.dpToPx(LawApplication.instance, 81.5)
            }
        }
        // Putting the unit's left edge at half the screen width minus cuOffset places that point
        // in the middle.
        val leftLimit = ( AppUtils.getDisplayWidth(LawApplication.instance) / 2).toInt() - cuOffset
        unitLayoutManager.scrollToPositionWithOffset(unitPositions[0], leftLimit)
        // totalWidth - leftLimit is how far the unit list's content moves if it started at offset
        // 0. The progress list follows by that amount and the background by half, the same ratio
        // syncScroll keeps.
        view?.findViewById<RecyclerView>(R.id.rvProgressList)
            ?.scrollBy(totalWidth - leftLimit, 0)
        view?.findViewById<RecyclerView>(R.id.rvBackground)
            ?.scrollBy((totalWidth - leftLimit) / 2, 0)
    }

    private fun refreshHeader() {
        // Each part updates only once its data has arrived; an empty level title leaves the
        // existing text in place.
        unitSizeInfo?.let{ info ->
            if (info.data.selectLevelCnTitle.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvLevelName).text = info.data.selectLevelCnTitle
            }
        }

        studentLesson?.let{
            updateValidity(it)
        }
    }

    private fun updateValidity(studentLesson: StudentLessonBean) {
        // With no expiry date the icon is hidden and expired keeps its previous value.
        if (TextUtils.isEmpty(studentLesson.data.expireDate)) {
            requireView().findViewById<PressScaleImageView>(R.id.ivValidity).visibility = View.GONE
            return
        }
        val now = System.currentTimeMillis()
        // Compares the parsed expiry instant with the current time in milliseconds.
        expired = DateUtils.parseDateToMillis(studentLesson.data.expireDate) < now

        //这个有效期。为1 就是永久有效。expired永久有效，就不算过期了
        if (1 == studentLesson.data.isPermanent) {
            expired = false
        }

        // The icon image reflects the result, and the icon is made visible only after a date has
        // been checked.
        if (expired) {
            requireView().findViewById<PressScaleImageView>(R.id.ivValidity).setImageResource(R.drawable.acc_lesson_list_tablet_not_validity)
        } else {
            requireView().findViewById<PressScaleImageView>(R.id.ivValidity).setImageResource(R.drawable.acc_lesson_list_tablet_validity)
        }
        requireView().findViewById<PressScaleImageView>(R.id.ivValidity).visibility = View.VISIBLE
    }

    fun showExpiryDialog(context: Context, expired: Boolean, stuCourseInfo: StudentLessonBean){
        // Picks one of three messages: the expiry date when expired, a permanent notice when
        // isPermanent is 1, and otherwise the date the course is valid until.
        val dialogContent = if (expired){
                        "课程已于" + stuCourseInfo.data.expireDate + "过期"
        }else{
            if (1==stuCourseInfo.data.isPermanent){
                            "课程有效期：永久有效"
            }else{
                            "课程有效期：" + stuCourseInfo.data.expireDate
            }
        }

        // Declared before construction so the listener can dismiss its own dialog; the listener
        // reads the variable only when a button is pressed, after it has been assigned.
        var dialog: ConfirmDialog? = null
        dialog = ConfirmDialog(
            context,
            dialogContent,
            object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {dialog?.dismiss()}
                override fun onCancel() {dialog?.dismiss()}
            }
        )

        // Not cancelable, so only the confirm or cancel callbacks close it.
        dialog.setCancelable(false)
        dialog.setConfirmText("我知道了")
        dialog.show()
    }

}
