/*
 * Shows a student's course tab: a scrolling list of courses and lessons, a title bar that fades in
 * as the list scrolls, a message-centre entry with an unread badge, and a counselor icon. onCreate
 * builds two task view models and passes them to a MainViewModel factory, then registers every
 * LiveData observer against the fragment's own lifecycle. onViewCreated wires the RecyclerView to
 * a CourseTabAdapter that wraps the course adapter and swaps in either a lesson delegate or a
 * no-order delegate, depending on which list arrived last. Dialogs for the course animation and
 * the counselor popup are wrapped in Task objects with priorities and enqueued, and each one calls
 * stop() when it is dismissed. The lessonViewHolder field links a lesson card click to the later
 * navigation event, so the detail screen can start its transition from that card's cover.
 */
package com.calmevex.stu.ui.main.phone.coursetab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppSettings
import app.config.ServerUrls
import ui.clockin.award.ClockInAwardDialog
import app.course.list.CourseObserverBinder
import app.stucourse.ui.animation.CourseAnimationDialog
import app.stucourse.ui.animation.StuCourseAdapter
import app.stucourse.ui.animation.StuCourseViewModelFactory
import ui.stucourse.phone.viewmodel.StuCourseListViewModel
import app.lessonlist.LessonEventBinder
import app.analytics.TrackEventBuilder
import app.analytics2.EventBuilder
import app.task.queue.Task
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ClassDetailWrapper
import com.calmevex.stu.bean.LessonDetailTransitionValueBean
import com.calmevex.stu.data.models.ClockInActivity
import com.calmevex.stu.data.models.Counselor
import com.calmevex.stu.data.models.NoOrderLessonInfo
import com.calmevex.stu.data.models.StuCourse
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.h5.WebActivity
import com.calmevex.stu.ui.lesson.acc.pad.NewAccLessonListPadActivity
import com.calmevex.stu.ui.lesson.acc.phone.NewAccLessonListPhoneActivity
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone
import com.calmevex.stu.ui.main.phone.MainPhoneActivity
import com.calmevex.stu.ui.main.phone.home.main.MainViewModel
import com.calmevex.stu.ui.main.stulessonlist.phone.StuLessonAdapter
import com.calmevex.stu.ui.main.stulessonlist.phone.StuLessonEvent
import com.calmevex.stu.ui.main.stulessonlist.phone.StuLessonViewHolderPhone
import com.calmevex.stu.ui.main.stulessonlist.phone.StuLessonViewModelFactory
import com.calmevex.stu.ui.main.stulessonlist.phone.viewmodel.StuLessonListViewModel
import com.calmevex.stu.ui.message.NewMessageActivityPhone
import com.calmevex.stu.util.CounselorDialogUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.SharedElementTransition
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.ViewClickUtils
import kotlinx.android.synthetic.main.course_tab_fragment.*

/**
 * 课程页
 */
class CourseTabFragment: BaseFragment() {

    // Course id handed in from outside through setPendingCourseId. It is passed once to
    // setSelectedLessonId the next time the tab becomes visible, either in onResume or in
    // onHiddenChanged(false), and then cleared so it is not applied again.
    private var pendingCourseId: Long? = null
    // Holder of the lesson card the user last tapped. It is written in the delegate's click
    // callbacks and read when stuLessonAbstractEvent fires, to measure the cover image for the
    // shared-element start bounds.
    private var lessonViewHolder: StuLessonViewHolderPhone? = null

    private val courseObserverBinder = CourseObserverBinder()
    private val lessonEventBinder = LessonEventBinder()

    // Assigned in onCreate. onViewCreated, the click lambdas and restoreCachedLists all read it,
    // so it must be set before the view exists.
    private lateinit var courseTabViewModel: MainViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this)
            .titleBar(fl_title_bar)
            .init()
        // The click is debounced. Before the message activity opens, it sends two analytics
        // events; the second one's kind records whether the unread badge was showing.
        ViewClickUtils.setDebouncedClick(view_message_bg) {
            EventBuilder.create(view.context, null).apply {
                setEventName("c2_app_Schedule_messageCenterEntrance")
                setStuId()
                send()
            }
            TrackEventBuilder.obtain().apply {
                setProject("客户端3.10.0")
                setType(1)
                setPageName("消息中心")
                setClickName("入口")
                // Kind is 0 while the unread badge is visible and 1 when it is hidden or gone.
                setKind(if (tv_message_unread_count.visibility == View.VISIBLE) 0 else 1)
                report()
            }
            view.context.startActivity(
                Intent(view.context, NewMessageActivityPhone::class.java)
            )
        }
        rv_course_lesson.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Remembers the last collapsed state, so the status bar font and the icon selection
            // are updated only when the state flips, not on every scroll frame.
            private var collapsed = false
            // Fifty density-independent pixels converted to pixels. For example, at density 3 this
            // is 150 px.
            private val scrollThreshold = 50 * resources.displayMetrics.density

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            // Drives the title bar from the absolute scroll offset rather than dy, so the result
            // does not depend on how many scroll callbacks ran. Example at density 3 with a 60 px
            // offset: rate 0.4, background alpha 102, title alpha 0.4, message background alpha
            // 0.2, not collapsed. At 90 px: rate 0.6, so it collapses to a dark status bar font
            // and the message background alpha drops to 0.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val scrollOffset = recyclerView.computeVerticalScrollOffset()
                // Negative offsets are treated as zero, so the rate never goes below 0.
                val scrollY = if (scrollOffset < 0) 0f else scrollOffset.toFloat()
                var rate = scrollY / scrollThreshold
                // The bar counts as collapsed once the scroll passes half the threshold. This
                // local value shadows the field, which is reached through this.collapsed.
                val collapsed = rate > 0.5f
                if (this.collapsed != collapsed) {
                    this.collapsed = collapsed
                    ImmersionBar.with(this@CourseTabFragment)
                        .statusBarDarkFont(this.collapsed)
                        .init()
                    iv_message.isSelected = this.collapsed
                }
                // The rate is clamped to 1 here, after the collapse test, so the colour alpha
                // stays within 0..255 and the title alpha within 0..1.
                if (rate > 1f) {
                    rate = 1f
                }
                fl_title_bar.setBackgroundColor(Color.argb((0xff * rate).toInt(), 0xff, 0xff, 0xff))
                tv_title.alpha = rate
                // Doubling the rate makes the message background fade twice as fast as the title
                // fades in.
                rate *= 2
                if (rate > 1f) { rate = 1f }
                view_message_bg.alpha = 1 - rate // 当滑动到一半时隐藏消息图标和背景
            }
        })

        // The course adapter's callback hands its argument to refreshCourseList on the tab view
        // model.
        val courseListAdapter = StuCourseAdapter {
            courseTabViewModel.refreshCourseList(it)
        }

        rv_course_lesson.run {
            adapter = CourseTabAdapter(courseListAdapter)
        }
        rv_course_lesson.run {
            layoutManager = LinearLayoutManager(view.context)
        }
        // Spaces the rows after the first. Row 1 gets a top gap of 15 dp. Later rows get a top
        // offset of −6 dp, so they overlap the row above. The last row instead gets only a bottom
        // gap of 15 dp. At density 2 that is 30 px and −12 px.
        rv_course_lesson.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val density = resources.displayMetrics.density
            private val sectionGap = (15 * density).toInt()
            private val itemGap = (-6 * density).toInt()
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val adapter = parent.adapter ?: return
                val position = parent.getChildAdapterPosition(view)
                // Casts without checking, so the adapter set on this RecyclerView must be a
                // CourseTabAdapter.
                val courseTabAdapter = adapter as CourseTabAdapter
                val delegateAdapter = courseTabAdapter.getDelegateAdapter()
                // Any delegate other than the two known adapters, including none, counts as empty,
                // and then no offsets are applied.
                val isEmpty =
                    when(delegateAdapter) {
                        is StuLessonAdapter -> delegateAdapter.lessons.isNullOrEmpty()
                        is NoOrderLessonAdapter -> delegateAdapter.getItems().isNullOrEmpty()
                        else -> true
                    }
                // Position 0 and NO_POSITION (−1) get no offset.
                if (position <= 0 || isEmpty) { return }
                outRect.set(0, if (position - 1 == 0) sectionGap else itemGap, 0, 0)
                // The second set replaces the first. If the last row is also row 1, it ends with a
                // top offset of 0.
                if (position == (courseTabAdapter.itemCount - 1)) { // 最后一个
                    outRect.set(0, 0, 0, sectionGap)
                }
            }
        })
        ViewClickUtils.setDebouncedClick(iv_counselor) {
            courseTabViewModel.showFollowTip()
        }
        // Fills the list from values the view model already holds, because the observers were
        // registered in onCreate and are not re-added for a new view.
        restoreCachedLists()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.course_tab_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both task view models are scoped to this fragment. Their binders observe them, and the
        // same instances are passed into CourseViewModelFactory, so MainViewModel works on them.
        val courseTaskViewModel = ViewModelProviders
            .of(this, StuCourseViewModelFactory())
            .get(StuCourseListViewModel::class.java)
        val lessonTaskViewModel = ViewModelProviders
            .of(this, StuLessonViewModelFactory())
            .get(StuLessonListViewModel::class.java)

        courseObserverBinder.bindObservers(this, courseTaskViewModel, null)
        lessonEventBinder.bindObservers(this, lessonTaskViewModel, null)
        observeToastEvents(courseTaskViewModel)
        observeToastEvents(lessonTaskViewModel)

        courseTabViewModel = ViewModelProviders
            .of(this, CourseViewModelFactory(courseTaskViewModel, lessonTaskViewModel))
            .get(MainViewModel::class.java)
        // Toast events are observed on all three view models.
        observeToastEvents(courseTabViewModel)
        observeCourseTab()
        observeEvents()
    }

    fun setPendingCourseId(id: Long?) { this.pendingCourseId = id }

    // Handles only RESULT_OK results for request code 171. If an extra is missing, it falls back
    // to −1 for level and −1L for courseId and passes that on unchanged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        if (resultCode == Activity.RESULT_OK && requestCode == 171) {
            data?.let {
                val level = it.getIntExtra("selected_level", -1)
                val courseId = it.getLongExtra("courseId", -1L)

                // Chooses the tablet or the phone lesson list depending on DeviceUtils.isTablet().
                val accIntent = if (DeviceUtils.isTablet()) {
                    Intent(activity, NewAccLessonListPadActivity::class.java)
                } else {
                    Intent(activity, NewAccLessonListPhoneActivity::class.java)
                }
                accIntent.putExtra("level", level)
                accIntent.putExtra("courseId", courseId)
                
                // If starting the activity fails, the exception is printed and the result is
                // otherwise dropped.
                try {
                    requireActivity().startActivity(accIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment still resumes, so it skips here. onHiddenChanged does the same work
        // when the tab is shown.
        if (this.isHidden) { return }
        if (pendingCourseId != null) {
            courseTabViewModel.setSelectedLessonId(pendingCourseId!!)
            pendingCourseId = null
        }
        // Data is reloaded every time the tab becomes visible, after any pending id has been
        // applied.
        courseTabViewModel.loadData()
        ImmersionBar.with(this)
            .navigationBarEnable(false)
            .init()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the hidden→visible transition reloads. It mirrors onResume.
        if (hidden) { return }
        if (pendingCourseId != null) {
            courseTabViewModel.setSelectedLessonId(pendingCourseId!!)
            pendingCourseId = null
        }
        courseTabViewModel.loadData()
        ImmersionBar.with(this)
            .navigationBarEnable(false)
            .init()
    }

    private fun observeCourseTab() {
        // These observers use the fragment's lifecycle, not the view's, so they can fire while no
        // view exists. Some of them check view for that reason.
        courseTabViewModel.stuCourses.observe(this, Observer<List<StuCourse>> {
            updateCourses(it)
        })
        courseTabViewModel.stuLessonAbstracts.observe(this, Observer<List<StuLessonAbstract>> { lessonAbstract ->
            updateLessonAbstracts(lessonAbstract)
            // Only SchLesson entries are wrapped and passed on to cacheCoursewareUrls.
            LawApplication.cacheCoursewareUrls(
                lessonAbstract.filterIsInstance<StuLessonAbstract.SchLesson>().map { ClassDetailWrapper.get(it) }
            )
        })
        courseTabViewModel.noOrderLessons.observe(this, Observer<List<NoOrderLessonInfo>> {
            updateNoOrderLessons(it)
        })
        courseTabViewModel.counselor.observe(this, Observer<Counselor> { counselor ->
            if (view == null) { return@Observer }
            // followType 1 and 2 select an icon. Any other value hides both the icon and the hint.
            val counselorIconResId = when(counselor.followType) {
                1 -> R.drawable.ic_counselor_phone
                2 -> R.drawable.ic_teacher_phone
                else -> -1
            }
            if (counselorIconResId != -1) {
                iv_counselor.apply {
                    visibility = View.VISIBLE
                    setImageResource(counselorIconResId)
                }
                // When the icon shows, the hint is shown only if copywriting is non-empty.
                if (TextUtils.isEmpty(counselor.copywriting)) {
                    tv_counselor_hint.apply {
                        visibility = View.GONE
                    }
                } else {
                    tv_counselor_hint.apply {
                        visibility = View.VISIBLE
                        text = counselor.copywriting
                    }
                }
            } else {
                iv_counselor.apply {
                    visibility = View.GONE
                }
                tv_counselor_hint.apply {
                    visibility = View.GONE
                }
            }
        })
        courseTabViewModel.messageUnreadCount.observe(this, Observer<Int> {
            if (it > 0) {
                tv_message_unread_count
                    .apply {
                        visibility = View.VISIBLE
                        // The badge is capped at "99". For example, 150 unread messages show "99".
                        text = if (it > 99) "99" else it.toString()
                }
            } else {
                tv_message_unread_count
                    .apply {
                        visibility = View.GONE
                    }
            }
        })
    }

    // 用 ViewModel 中已有的数据填充列表
    private fun restoreCachedLists() {
        courseTabViewModel.stuCourses.value?.let { updateCourses(it) }
        courseTabViewModel.stuLessonAbstracts.value?.let { updateLessonAbstracts(it) }
        courseTabViewModel.noOrderLessons.value?.let { updateNoOrderLessons(it) }
    }

    // Does nothing if the RecyclerView's adapter is missing or is not a CourseTabAdapter.
    private fun updateCourses(courses: List<StuCourse>) {
        val adapter = rv_course_lesson.run { this.adapter }
                as? CourseTabAdapter
        adapter?.setCourses(courses)
    }

    private fun updateNoOrderLessons(lessons: List<NoOrderLessonInfo>) {
        val adapter = rv_course_lesson.run { this.adapter }
                as? CourseTabAdapter
        if (adapter != null) {
            var delegateAdapter = adapter.getDelegateAdapter()
            // Installs a NoOrderLessonAdapter only when the current delegate is not one. The
            // tracking event is therefore reported only on a switch, not on every update.
            if (delegateAdapter == null || delegateAdapter !is NoOrderLessonAdapter) {
                delegateAdapter = NoOrderLessonAdapter()
                adapter.setDelegateAdapter(delegateAdapter)
                TrackEventBuilder.obtain().apply {
                    setProject("客户端3.13.0")
                    setType(1)
                    setPageName("首页")
                    setClickName("课程页-无订单用户")
                    report()
                }
            }
            // The data set goes through the wrapper, which the shown code reaches only through
            // getDelegateAdapter and setDataSet.
            adapter.setDataSet(lessons)
        }
    }

    private fun updateLessonAbstracts(lessonAbstract: List<StuLessonAbstract>) {
                val adapter = rv_course_lesson.run { this.adapter }
                        as? CourseTabAdapter
                if (adapter != null) {
                    var delegateAdapter = adapter.getDelegateAdapter()
                    // Replaces the delegate with a StuLessonAdapter when none is present or it is
                    // another type. A later updateNoOrderLessons switches it back, so whichever
                    // list arrives last decides the delegate.
                    if (delegateAdapter == null || delegateAdapter !is StuLessonAdapter) {
                        delegateAdapter = StuLessonAdapter(object : StuLessonEvent {
                            override fun onItemClick(position: Int, viewHolder: StuLessonViewHolderPhone) {
                                // The tapped holder is stored before the view model is told, so it
                                // is already set when stuLessonAbstractEvent delivers the lesson
                                // to open.
                                lessonViewHolder = viewHolder
                                courseTabViewModel.onLessonCardClick(position)
                            }

                            override fun onTextClick(position: Int, viewHolder: StuLessonViewHolderPhone) {
                                lessonViewHolder = viewHolder
                                courseTabViewModel.onEnterClassClick(position)
                            }
                        })
                        adapter.setDelegateAdapter(delegateAdapter)
                    }
                    adapter.setDataSet(lessonAbstract)
                }
            }

    // Lets other code set or clear the holder that the next lesson navigation uses for its start
    // bounds.
    fun setLessonViewHolder(holder: StuLessonViewHolderPhone?) {
        this.lessonViewHolder = holder
    }

    fun getLessonViewHolder(): StuLessonViewHolderPhone? {
        return this.lessonViewHolder
    }

    private fun observeEvents() {
        // Each of the remaining events is handled only when getContentIfNotHandled returns
        // content.
        courseTabViewModel.stuCourseEvents.observe(this, CourseListObserver())
        courseTabViewModel.commandEvent.observe(this, Observer<Event<Any>> { event ->
            event.getContentIfNotHandled() ?: return@Observer
            if (view == null) return@Observer
            // Posted on the view 200 ms later, so the view and adapter are looked up at run time,
            // not when the event arrives.
            requireView().postDelayed({
                val adapter = rv_course_lesson.adapter
                (adapter as? CourseTabAdapter)?.scrollToTop()
            }, 200)
        })
        courseTabViewModel.stuLessonAbstractEvent.observe(this, Observer<Event<StuLessonAbstract>> { event ->
            event.getContentIfNotHandled()?.let { stuLessonAbstract ->
                val intent = Intent(activityContext, LessonDetailActivityPhone::class.java).apply {
                    putExtra("courseType", stuLessonAbstract.courseType)
                    putExtra("courseDetailId", stuLessonAbstract.courseDetailId)
                    // Only SchLesson carries a classSchId extra.
                    if (stuLessonAbstract is StuLessonAbstract.SchLesson) {
                        putExtra("classSchId", stuLessonAbstract.id)
                    }
                }

                // With a stored holder, the cover's window rectangle is passed as the transition
                // start. For example, location (40, 300) with a 200×120 cover gives Rect(40, 300,
                // 240, 420).
                if (lessonViewHolder != null) {
                    val vh = lessonViewHolder!!
                    val coverImageView = vh.coverView
                    // 起始位置
                    val location = IntArray(2)
                    coverImageView.getLocationInWindow(location)
                    val coverBounds = Rect(
                        location[0],
                        location[1],
                        location[0] + coverImageView.width,
                        location[1] + coverImageView.height,
                        )
                    // The start image and the bounds are both set before launch, so the detail
                    // activity has them when it starts.
                    SharedElementTransition.setStartImageView(coverImageView)
                    intent.putExtra("transitionValue", LessonDetailTransitionValueBean(coverBounds, coverImageView.roundRadius))
                    intent.putExtra("courseDetailCoverHPhoto", stuLessonAbstract.courseDetailCoverHPhoto)
                    if (activity != null) {
                        requireActivity().startActivity(intent)
                        // Turns off the default window animation for this launch.
                        requireActivity().overridePendingTransition(0, 0)
                    }
                    return@Observer
                }
                // Without a stored holder, it opens the detail screen with a plain fragment
                // startActivity and no transition extras.
                startActivity(intent)
            }
        })
        courseTabViewModel.stuLessonEvent.observe(this, Observer<Event<Int>> { event ->
            event.getContentIfNotHandled()?.let { position ->
                view?: return@Observer
                // Scrolls to the event's position plus two. For example, lesson position 3 scrolls
                // to adapter position 5.
                rv_course_lesson.smoothScrollToPosition(position + 2)
            }
        })
        courseTabViewModel.counselorChangeEvent.observe(this, CounselorObserver())
        courseTabViewModel.counselorTipEvent.observe(this, CounselorAnimObserver())
        courseTabViewModel.clockInAwardEvent.observe(this, ClockInObserver())
    }

    // Receives the courses that need the arrival animation and shows them through a queued task,
    // not straight away.
    inner class CourseListObserver: Observer<Event<List<StuCourse>>> {
        override fun onChanged(courses: Event<List<StuCourse>>) {
            val needAnimationCourses = courses.getContentIfNotHandled() ?: return
            // 课程动画
            object : Task() {
                override fun run() {
                    CourseAnimationDialog()
                        .setCoverUrls(needAnimationCourses.map { it.coverPhoto })
                        .setRootView(activity?.window?.decorView)
                        .setDismissCallback {
                            // stop() is called first on dismiss, before the shake, to end this
                            // task.
                            stop()
                            val adapter = rv_course_lesson
                                .run { this.adapter } as? CourseTabAdapter
                            if (adapter != null) {
                                val courseIds = ArrayList<Long>()
                                needAnimationCourses.forEach { course ->
                                    courseIds.add(course.courseId)
                                }
                                // The new courses shake only after the animation dialog closes.
                                adapter.shakeNewCourses(courseIds)
                            }
                        }
                        .showSafely(childFragmentManager)
                }

                /**
                 * The animation task has priority 2, and the counselor dialog task has priority 3.
                 */
                override fun getPriority(): Int { return 2 }
            }.enqueue()
        }
    }

    // Shows the clock-in award dialog so it animates from the bottom navigation bar's tab icon at
    // index 2.
    inner class ClockInObserver: Observer<Event<ClockInActivity>> {
        override fun onChanged(event: Event<ClockInActivity>) {
            view?: return
            // The event is consumed only after the view and host activity checks pass. Otherwise
            // it is left unconsumed.
            if (activity is MainPhoneActivity) {
                val act = event.getContentIfNotHandled()
                    ?: return
                val bottomNavigationBar = (activity as MainPhoneActivity).bottomNavigationBar
                // 底部导航栏图标在屏幕上的位置与大小
                val localVisibleRect = IntArray(2)
                // Uses the tab icon's screen position and its measured width and height as the
                // dialog's start bounds.
                val navigationView = bottomNavigationBar.getTabIcon(2)

                navigationView.getLocationOnScreen(localVisibleRect)

                val localVisibleSize = intArrayOf(navigationView.measuredWidth, navigationView.measuredHeight)

                ClockInAwardDialog().apply {
                    arguments = Bundle().apply {
                            putParcelable("award", act)
                        }
                    }
                    .setTask(Runnable {
                        // This runnable, handed to the dialog, plays the navigation bar's overlay
                        // animation.
                        bottomNavigationBar.playOverlayAnimation()
                    })
                    .setStartBounds(localVisibleRect, localVisibleSize)
                    .setCallback {
                        // Only a true callback opens the web page. A null activityInfo id falls
                        // back to 0 in the URL.
                        if (it) {
                            val intent = Intent(activityContext, WebActivity::class.java)
                            val stuId = AppSettings.getInstance().stuId
                            val url = ServerUrls.getDailyAddressUrl(stuId, act.activityInfo?.id
                                ?: 0)
                            intent.putExtra("url", url)
                            startActivity(intent)
                        }
                    }.showSafely(requireActivity().supportFragmentManager)
            }
        }
    }

    // Queues the counselor dialog as a priority-3 task. The dismiss listener calls stop() to end
    // the task.
    inner class CounselorObserver: Observer<Event<Counselor>> {
        override fun onChanged(event: Event<Counselor>) {
            if (view == null) { return }
            val counselor = event.getContentIfNotHandled() ?: return
            object : Task() {

                override fun getPriority(): Int { return 3 }

                override fun run() {
                    CounselorDialogUtils.showDialog(
                        childFragmentManager,
                        iv_counselor,
                        tv_counselor_hint,
                        if (counselor.isReachOff == 0) 1 else 0,
                        counselor,
                        null,
                        DialogInterface.OnDismissListener { stop() })
                    }
            }.enqueue()
        }
    }

    // After a delay of 1000 ms, moves the counselor icon into the window's decor view and shrinks
    // it downward. It then removes the icon and shows a toast.
    inner class CounselorAnimObserver : Observer<Event<Counselor>> {
        override fun onChanged(event: Event<Counselor>) {
            if (view == null) { return }
            event.getContentIfNotHandled()?.let { counselor ->
                requireView().postDelayed({
                    // Uses the same followType mapping as the counselor LiveData observer. For an
                    // unknown type, the icon is only hidden.
                    val icon = when (counselor.followType) {
                        1 -> R.drawable.ic_counselor_phone
                        2 -> R.drawable.ic_teacher_phone
                        else -> -1
                    }
                    if (icon != -1) {
                        val ivCounselor = iv_counselor
                        ivCounselor.apply {
                            visibility = View.VISIBLE
                            setImageResource(icon)
                        }
                        // If the activity or a ViewGroup decor view is missing, the icon is left
                        // visible in its original parent and nothing moves.
                        if (activity == null) {
                            return@postDelayed
                        }
                        if (requireActivity().window.decorView !is ViewGroup) {
                            return@postDelayed
                        }
                        val rootView = requireActivity().window.decorView as ViewGroup
                        val localVisibleRect = Rect()
                        ivCounselor.getGlobalVisibleRect(localVisibleRect)
                        val layoutParams = ivCounselor.layoutParams
                        val parent = ivCounselor.parent as ViewGroup
                        // The icon is detached from its parent before being added to the root.
                        // Adding a view that still has a parent throws.
                        parent.removeView(ivCounselor)
                        if (layoutParams is ViewGroup.MarginLayoutParams) {
                            // Keeps the icon at the same vertical place in the root. For example,
                            // with a root height of 2000 px and a visible bottom of 1700 px, the
                            // bottom margin becomes 300 px.
                            layoutParams.bottomMargin = rootView.measuredHeight - localVisibleRect.bottom
                        }
                        rootView.addView(ivCounselor, layoutParams)
                        // Over 400 ms, it scales to 10% and moves down 90 dp.
                        ivCounselor.animate()
                            .scaleX(0.1f)
                            .scaleY(0.1f)
                            .translationY(90 * resources.displayMetrics.density)
                            .setListener(object: AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    // Removes the icon from the decor view when the animation
                                    // ends.
                                    rootView.removeView(iv_counselor)
                                    ToastUtils.showDefaultToastSafely(activityContext!!, "我搬到这里啦~")
                                }
                            }).setDuration(400).start()
                    } else {
                        iv_counselor.apply {
                            visibility = View.GONE
                        }
                    }
                }, 1000)
            }
        }
    }
}
