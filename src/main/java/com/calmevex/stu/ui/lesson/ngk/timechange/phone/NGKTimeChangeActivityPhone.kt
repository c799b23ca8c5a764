/*
 * Phone screen for choosing a class time. It builds the view model from the injected factory, sets
 * up the title bar, and gives a RecyclerView an NGKTimeAdapterPhone and an overlap decoration. A
 * TimeChangePresenter then binds the view model's spans and events to that adapter, while the
 * activity itself passes the cutoff label to the adapter. Loading starts last, with setCourseId,
 * after every observer is registered. onBack, called by the presenter, does the normal back
 * handling.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.phone

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.inject.viewmodel.ViewModelFactory
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.ui.lesson.ngk.timechange.common.NGKTimeBaseAdapter
import com.calmevex.stu.ui.lesson.ngk.timechange.common.NGKTimeChangeView
import com.calmevex.stu.ui.lesson.ngk.timechange.common.TimeChangePresenter
import com.calmevex.stu.ui.lesson.ngk.timechange.viewmodel.TimeChangeViewModel
import com.calmevex.stu.util.ViewClickUtils
import javax.inject.Inject

class NGKTimeChangeActivityPhone : BaseDaggerActivity(), NGKTimeChangeView {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: TimeChangeViewModel

    override fun onBack() {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ngk_time_change_activity_phone)

        // ViewModelProviders returns the same view model to this activity across configuration
        // changes.
        viewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(TimeChangeViewModel::class.java)

        mImmersionBar.titleBar(findViewById<FrameLayout>(R.id.fl_title_bar))
            .navigationBarEnable(false)
            .statusBarDarkFont(true)
            .init()

        findViewById<ImageView>(R.id.iv_title_bar_nav_back).apply {
            setImageResource(R.drawable.ic_new_common_back_phone)
            ViewClickUtils.setDebouncedClick(this) {
                onBackPressed()
            }
        }
        findViewById<TextView>(R.id.tv_title_bar_title).apply {
            text = "上课时间"
        }

        findViewById<RecyclerView>(R.id.recycler_view_start_time).apply {
            layoutManager = LinearLayoutManager(this@NGKTimeChangeActivityPhone)
            adapter =
                NGKTimeAdapterPhone(R.layout.ngk_time_change_item_phone, viewModel)
        }

        findViewById<RecyclerView>(R.id.recycler_view_start_time).apply {
            addItemDecoration(com.calmevex.stu.ui.lesson.ngk.timechange.phone.TimeItemDecoration(this@NGKTimeChangeActivityPhone))
        }

        val adapter =
            findViewById<RecyclerView>(R.id.recycler_view_start_time).adapter as NGKTimeBaseAdapter
        // The presenter is not kept in a field; the observers it registers hold it for as long as
        // the activity's lifecycle lasts.
        TimeChangePresenter(this@NGKTimeChangeActivityPhone, adapter, viewModel)

        // Setting timeLabel does not notify the adapter, so the explanation row shows a new label
        // only when it is rebound, for example when the next span list arrives.
        viewModel.changeDivisionTime.observe(this, Observer {
            findViewById<RecyclerView>(R.id.recycler_view_start_time).apply {
                (this.adapter as NGKTimeAdapterPhone).timeLabel = it
            }
        })

        // If the intent has no courseId extra, 0 is passed.
        viewModel.setCourseId(intent.getLongExtra("courseId", 0))
    }
}
