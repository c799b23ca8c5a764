/*
 * Hosts the course grid. In onCreate it builds the CourseListPresenter through
 * CourseViewModelFactory, wires the presenter's observers and creates the adapter; once the view
 * exists it attaches the adapter to a three-column grid, and every resume asks the presenter to
 * reload. Each emitted list replaces the adapter's rows. When the host is a BaseActivity, each
 * course of type 1 or 3 is also passed to its selectByStuIdAndCourseId. observeToastEvents has to
 * run before onCreate for the navigator to reach the binder.
 */
package app.stucourse.ui.grid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.resources.ids.ResourceIds
import app.config.AppSettings
import app.course.list.CourseNavigator
import app.course.list.CourseObserverBinder
import app.stucourse.ui.presenter.CourseListPresenter
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.base.BaseFragment
import com.calmevex.stu.data.models.StuCourse

class CourseListFragment : BaseFragment() {
    private lateinit var courseAdapter: CourseAdapter
    private lateinit var viewModel: CourseListPresenter
    private val courseHelper = CourseObserverBinder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fac: ViewModelProvider.Factory = CourseViewModelFactory()

        //获取CourseListViewModel
        viewModel = ViewModelProviders.of(this, fac).get(CourseListPresenter::class.java)

        // This passes the listener's current value, so a navigator set later through
        // observeToastEvents is not seen by the binder.
        courseHelper.bindObservers(this, viewModel, listener)

        // The adapter is created in onCreate, not with the view, so the same adapter and rows
        // survive view recreation, and the stable ids rely on getItemId returning course ids.
        courseAdapter = CourseAdapter(viewModel)
        courseAdapter.setHasStableIds(true)

        viewModel.courseList.observe(this, object : Observer<List<StuCourse>> {
            override fun onChanged(t: List<StuCourse>) {
                //更新数据
                if (::courseAdapter.isInitialized) {
                    courseAdapter.setCourses(t)
                }
                t.forEach {
                    if (it.courseType == 1 || it.courseType == 3) {
                        if (activity is BaseActivity) {
                            (activity as BaseActivity).selectByStuIdAndCourseId(
                                    AppSettings.getInstance().stuId,
                                    it.courseId,
                                    it.courseType,
                                    0,
                                    false)
                        }
                    }
                }

            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.stu_course_list_fragment_pad, container, false)
    }

    override fun onResume() {
        super.onResume()

        //重新拉取课程数据
        viewModel.reload()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(ResourceIds.rv_stu_course_list)
        recyclerView.adapter = courseAdapter
        //初始化RecyclerView


        val numberOfColumns = 3
        val layoutManager = GridLayoutManager(activityContext, numberOfColumns)
        // The span lookup receives the adapter's own list instance, which setCourses fills in
        // place, so spans follow every reload.
        layoutManager.spanSizeLookup = CourseSpanSizeLookup(courseAdapter.courses)
        recyclerView.layoutManager = layoutManager
        // Disable default item change animation
        val animation = recyclerView.itemAnimator
        if (animation is SimpleItemAnimator) {
            // This is turned off so that rows rebound after notifyDataSetChanged don't run the
            // change animation.
            animation.supportsChangeAnimations = false
        }
    }

    /**
     * Read only once, in onCreate; if it is null there, the binder gets no navigator.
     */
    private var listener: CourseNavigator? = null

    fun observeToastEvents(listener: CourseNavigator) {
        this.listener = listener
    }

    companion object {

    }
}
