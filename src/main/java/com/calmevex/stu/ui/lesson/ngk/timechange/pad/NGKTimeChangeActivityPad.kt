/*
 * Shows a pad screen for choosing an NGK lesson start time. onCreate picks backgrounds from
 * courseTagType and builds the time list, backed by a TimeChangeViewModel scoped to this activity.
 * It hands the adapter and view model to TimeChangePresenter and shows the view model's division
 * time as a hint. The courseId extra is given to the view model last, after the adapter, presenter
 * and observer are in place.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.pad

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ids.ResourceIds
import app.inject.viewmodel.ViewModelFactory
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.ui.lesson.ngk.timechange.common.NGKTimeBaseAdapter
import com.calmevex.stu.ui.lesson.ngk.timechange.common.NGKTimeChangeView
import com.calmevex.stu.ui.lesson.ngk.timechange.common.TimeChangePresenter
import com.calmevex.stu.ui.lesson.ngk.timechange.viewmodel.TimeChangeViewModel
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.soundeffect.MultiFunctionImageView
import javax.inject.Inject

class NGKTimeChangeActivityPad : BaseDaggerActivity(), NGKTimeChangeView {

    /**
     * Must be injected before onCreate reaches the ViewModelProviders call, or the lateinit access
     * throws.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: TimeChangeViewModel

    /**
     * Implements the view callback by running the normal back-press handling, the same as the back
     * button below.
     */
    override fun onBack() {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ngk_time_change_activity_pad)
        // Without this extra the layout's default images stay. With it, 0 selects the ic_ngk set
        // and any other value selects the ic_ngk_xkb set, for all three views.
        if (intent.hasExtra("courseTagType")) {
            val courseTagType = intent.getIntExtra("courseTagType", 0)
            findViewById<ImageView>(ResourceIds.iv_change_time_bg).setImageResource(
                if (courseTagType == 0) R.drawable.ic_ngk_time_bg_pad else R.drawable.ic_ngk_xkb_time_bg_pad
            )
            findViewById<TextView>(ResourceIds.tv_begin_validate_time).setBackgroundResource(
                if (courseTagType == 0) R.drawable.ic_ngk_time_title_container_pad else R.drawable.ic_ngk_xkb_time_title_container_pad
            )
            findViewById<FrameLayout>(ResourceIds.fl_time_container).setBackgroundResource(
                if (courseTagType == 0) R.drawable.ic_ngk_time_container_pad else R.drawable.ic_ngk_xkb_time_container_pad
            )
        }
        //返回
        findViewById<MultiFunctionImageView>(ResourceIds.iv_nav_back).setDebouncedClick {
            onBackPressed()
        }
        //切换时间viewModel
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(TimeChangeViewModel::class.java)
        //适配器
        findViewById<RecyclerView>(ResourceIds.recycler_view_start_time).layoutManager =
            LinearLayoutManager(this)
        // The adapter gets the same view model instance that the presenter receives below.
        findViewById<RecyclerView>(ResourceIds.recycler_view_start_time).adapter =
            TimeChangeAdapterPad(R.layout.ngk_time_change_item_pad, viewModel)
        //间距
        findViewById<RecyclerView>(ResourceIds.recycler_view_start_time).addItemDecoration(
            TimeChangeItemDecoration(this)
        )

        // The presenter is not kept in a field. The adapter set above is passed by casting it to
        // its base type NGKTimeBaseAdapter.
        TimeChangePresenter(
            this,
            findViewById<RecyclerView>(ResourceIds.recycler_view_start_time).adapter as NGKTimeBaseAdapter,
            viewModel
        )
        // A null or empty value hides the hint. Otherwise the value appears twice: with 20:00 the
        // sentence says a switch before 20:00 takes effect the same day and after 20:00 the next
        // day.
        viewModel.changeDivisionTime.observe(this, Observer {
            if (it.isNullOrEmpty()) {
                findViewById<TextView>(ResourceIds.tv_begin_validate_time).visibility = View.GONE
            } else {
                findViewById<TextView>(ResourceIds.tv_begin_validate_time).visibility =
                    View.VISIBLE
                findViewById<TextView>(ResourceIds.tv_begin_validate_time).text =
                    "每天" + it + "前切换当天生效，" + it + "后次日生效"
            }
        })
        //课程id
        viewModel.setCourseId(intent.getLongExtra("courseId", 0L))
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the transparent navigation bar through mImmersionBar on every resume, not only
        // on creation.
        mImmersionBar.transparentNavigationBar().init();
    }
}
