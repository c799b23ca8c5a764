/*
 * Shows the course shop. initData builds the view model, wires the back button and attaches a
 * LessonShopCourseAdapter to the list. It then observes courseInfo, so each loaded list replaces
 * the adapter's data. Finally it requests courses using the student and channel ids from the
 * launching intent. The views it looks up come from the layout set in initUI, so initUI must run
 * first.
 */
package com.calmevex.stu.ui.lesson.lessonshop

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ResourceIds
import app.inject.viewmodel.ViewModelFactory
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.bean.ListCourseInfoBean
import com.calmevex.stu.ui.lesson.lessonshop.viewmodel.LessonShopViewModel
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper
import com.calmevex.stu.widget.soundeffect.MultiFunctionImageView
import javax.inject.Inject

class LessonShopActivity : BaseDaggerActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    lateinit var viewModel: LessonShopViewModel
    private var courseAdapter: LessonShopCourseAdapter? = null

    override fun initData() {
        super.initData()
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(LessonShopViewModel::class.java)
        findViewById<MultiFunctionImageView>(
                ResourceIds.ivLessonShopBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@LessonShopActivity.finish()
            }
        })

        courseAdapter = LessonShopCourseAdapter(this, findViewById(ResourceIds.rv_lesson_list))
        findViewById<RecyclerView>(ResourceIds.rv_lesson_list).adapter = courseAdapter

        viewModel.courseInfo.observe(this, object : Observer<ListCourseInfoBean> {
            override fun onChanged(t: ListCourseInfoBean?) {
                // Each emission replaces the whole list through setNewData rather than appending
                // to it.
                courseAdapter?.setNewData(t!!.data)
            }
        })
        OverScrollDecoratorHelper.setUpOverScroll(findViewById<RecyclerView>(ResourceIds.rv_lesson_list), 1)

        val parameters: HashMap<String, Any> = hashMapOf()
        // Absent extras default to 0; stuId goes into the map as a boxed Long and channelId as an
        // Int.
        parameters["stuId"] = intent.getLongExtra("stuId", 0)
        parameters["channelId"] = intent.getIntExtra("channelId", 0)
        viewModel.loadCourses(parameters)
    }

    override fun initUI() {
        super.initUI()
        setContentView(R.layout.activity_lesson_shop)
    }

    override fun onResume() {
        super.onResume()
        // This is applied again on every resume, so the transparent bars come back whenever the
        // screen returns to the foreground.
        mImmersionBar.transparentBar().init()
    }

}
