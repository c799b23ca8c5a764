/*
 * Hosts the pad lesson list: a horizontal RecyclerView whose CourseListAdapter is fed from a
 * RecommendCourseViewModel built by LessonListViewModelFactory. Observers registered in onCreate
 * push lesson lists and the recommended course into the adapter. They also scroll the list on
 * request and turn recommend and open-class events into activity launches, optionally wrapped in
 * CloudAnimUtil's cloud animation. The adapter exists only between onViewCreated and
 * onDestroyView, so every observer that touches it checks for a view first. onResume hands any
 * pendingCourseId to the view model and then asks it to refresh.
 */
package com.calmevex.stu.ui.main.stulessonlist.pad

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ResourceIds
import app.lessonlist.LessonEventBinder
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ClassDetailWrapper
import com.calmevex.stu.data.models.StuLessonAbstract
import com.calmevex.stu.ui.lesson.detail.pad.LessonDetailActivityPad
import com.calmevex.stu.ui.lesson.nasa.NASALessonListActivity
import com.calmevex.stu.ui.lesson.ngk.NGKLessonListActivity
import com.calmevex.stu.ui.lesson.phc.PhonicsLessonListActivity
import com.calmevex.stu.ui.lesson.pu.PULessonListActivity
import com.calmevex.stu.ui.lesson.sph.SPHLessonListActivity
import com.calmevex.stu.ui.lesson.xkb.XKBLessonListActivity
import com.calmevex.stu.ui.main.stulessonlist.pad.recommend.RecommendCourseViewModel
import com.calmevex.stu.util.CloudAnimUtil
import com.calmevex.stu.widget.CenterLinearLayoutManager
import com.calmevex.stu.widget.CloudAnim.CloudAnimListener

class LessonListFragment : BaseFragment() {
    private lateinit var viewModel: RecommendCourseViewModel
    private var adapter: CourseListAdapter? = null
    private val binder = LessonEventBinder()

    /**
     * Read and cleared in onResume, so a value set here is applied on the next resume and only
     * once.
     */
    var pendingCourseId: Long? = null
    /**
     * When non-null, both launch observers below start activities through CloudAnimUtil instead of
     * startActivity.
     */
    var cloudAnimListener: CloudAnimListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(
            this,
            LessonListViewModelFactory()
        ).get(RecommendCourseViewModel::class.java)

        // Observers are tied to the fragment's lifecycle, not the view's, so they can fire while
        // no view or adapter exists; adapter updates are skipped then, but courseware caching
        // still runs.
        viewModel.getStuLessonList().observe(this) { lessons ->
            view?.let { adapter?.updateLessons(lessons) }
            // Only SchLesson entries are wrapped and cached; a list with none still calls
            // cacheCoursewareUrls with an empty list.
            val classDetail: MutableList<ClassDetailWrapper> = mutableListOf()
            for (lesson in lessons) {
                if (lesson is StuLessonAbstract.SchLesson) {
                    classDetail.add(ClassDetailWrapper.get(lesson))
                }
            }
            LawApplication.cacheCoursewareUrls(classDetail)
        }

        viewModel.getRecommendCourse().observe(this) { course ->
            view?.let { adapter?.setRecommendCourse(course) }
        }

        // The view check comes before getContentIfNotHandled, so a scroll request that arrives
        // without a view is left unread rather than taken.
        viewModel.getScrollEvents().observe(this) { event ->
            if (view == null) return@observe
            event.getContentIfNotHandled()?.let { targetIndex ->
                val recyclerView = requireView().findViewById<RecyclerView>(ResourceIds.rv_lesson_list)
                recyclerView.smoothScrollToPosition(targetIndex)
            }
        }

        viewModel.getRecommendEvent().observe(this) { event ->
            event.getContentIfNotHandled()?.let { recommend ->
                val intent = when (recommend.courseType) {
                    // courseType picks the list activity: 1 NASA, 2 Phonics, 3 PU, 4 SPH; 7 and 0
                    // share a branch where courseTagType 0 gives NGK and any other value XKB.
                    // Other types map to null and nothing is launched.
                    1 -> Intent(activityContext, NASALessonListActivity::class.java)
                    2 -> Intent(activityContext, PhonicsLessonListActivity::class.java)
                    3 -> Intent(activityContext, PULessonListActivity::class.java)
                    4 -> Intent(activityContext, SPHLessonListActivity::class.java)
                    7, 0 -> {
                        if (recommend.courseTagType == 0) {
                            Intent(activityContext, NGKLessonListActivity::class.java)
                        } else {
                            Intent(activityContext, XKBLessonListActivity::class.java)
                        }
                    }

                    else -> null
                }
                // Launches only when an intent was built and the fragment is still attached to an
                // activity; a null expireDate is sent as an empty string.
                val act = activity
                if (intent != null && act != null) {
                    intent.putExtra("courseId", recommend.courseId)
                    intent.putExtra("level", recommend.stuLevel)
                    intent.putExtra("courseType", recommend.courseType)
                    intent.putExtra("stuExpireDate", recommend.expireDate ?: "")
                    val listener = cloudAnimListener
                    if (listener != null) {
                        CloudAnimUtil.startWithCloudAnim(act, intent, listener)
                    } else {
                        startActivity(intent)
                    }
                }
            }
        }

        viewModel.getOpenClassEvents().observe(this) { event ->
            event.getContentIfNotHandled()?.let { classAbstract ->
                val intent = Intent(activityContext, LessonDetailActivityPad::class.java)
                // The type pair and courseDetailId always travel; classSchId is added only for
                // SchLesson, so other lesson kinds reach LessonDetailActivityPad without it.
                intent.putExtra("courseType", classAbstract.courseType)
                intent.putExtra("courseTagType", classAbstract.courseTagType)
                intent.putExtra("courseDetailId", classAbstract.courseDetailId)
                if (classAbstract is StuLessonAbstract.SchLesson) {
                    intent.putExtra("classSchId", classAbstract.id)
                }
                val listener = cloudAnimListener
                if (listener != null) {
                    CloudAnimUtil.startWithCloudAnim(activity!!, intent, listener)
                } else {
                    startActivity(intent)
                }
            }
        }

        // The listener is passed as it stands when onCreate runs, so assigning cloudAnimListener
        // after onCreate does not reach the binder.
        binder.bindObservers(this, viewModel, cloudAnimListener)

        observeToastEvents(viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.stu_lesson_list_fragment_pad, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped with the view so observers stop pushing data into an adapter whose RecyclerView
        // is gone; onViewCreated builds a fresh one.
        adapter = null
    }

    override fun onResume() {
        super.onResume()
        // Applied before refreshLessons, so the pending id is already set on the view model when
        // the refresh starts.
        pendingCourseId?.let {
            viewModel.setPendingLessonId(it)
            pendingCourseId = null
        }
        viewModel.refreshLessons()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView =
            requireView().findViewById<RecyclerView>(ResourceIds.rv_lesson_list)
        // Items are laid out horizontally, and the scroll observer's smoothScrollToPosition goes
        // through this layout manager.
        recyclerView.layoutManager =
            CenterLinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        adapter = CourseListAdapter(viewModel)
        requireView().findViewById<RecyclerView>(ResourceIds.rv_lesson_list).adapter = adapter

        requireView().findViewById<RecyclerView>(ResourceIds.rv_lesson_list).addItemDecoration(object :
        RecyclerView.ItemDecoration() {
            // Offsets are given in dp and converted to pixels: at density 2.0, spacing is 22 px
            // and startEndSpacing 200 px.
            val spacing = (11 * this@LessonListFragment.resources.displayMetrics.density).toInt()
            val startEndSpacing = (100 * this@LessonListFragment.resources.displayMetrics.density).toInt()
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                // Without an adapter no offsets are set.
                val adapter = parent.adapter ?: return
                val position = parent.getChildAdapterPosition(view)
                val count = adapter.itemCount
                // Only horizontal offsets are set. With 3 items at density 2.0, position 0 gets
                // left 200, positions 1 and 2 get left 22, and position 2 also gets right 200; a
                // single item gets 200 on both sides.
                val startSpacing = if (position == 0) startEndSpacing else spacing
                val endSpacing = if (position == count - 1) startEndSpacing else 0
                outRect.set(startSpacing, 0, endSpacing, 0)
            }
        })
    }
}
