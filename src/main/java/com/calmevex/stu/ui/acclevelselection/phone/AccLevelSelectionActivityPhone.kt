/*
 * Shows the phone screen where a user picks a trial level for one course. onCreate reads the
 * intent extras first, because the adapter and the load call both need `initial` and `courseId`.
 * It then builds the view model through the injected factory and hands it to the adapter, which
 * sends clicks back to it. Two LiveData observers push the level list and the current level into
 * the adapter. Only after the observers are attached does it start loading the levels.
 */
package com.calmevex.stu.ui.acclevelselection.phone

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import app.inject.viewmodel.ViewModelFactory
import app.ui.levelresult.ViewModelBinder
import app.levels.viewmodel.AccLevelViewModel
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.setDebouncedClick
import javax.inject.Inject
import kotlinx.android.synthetic.main.acc_level_selection_activity_phone.*

/**
 * 试听页面阶段选择页phone版
 */
class AccLevelSelectionActivityPhone : BaseDaggerActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: AccLevelViewModel
    /**
     * 是否选择阶段进入试听的
     */
    private var initial = false
    private var courseId: Long = 0

    private lateinit var levelAdapter: AccLevelSelectionAdapterPhone

    /**
     * 读取页面跳转参数
     */
    private fun readIntentExtras() {
        // A missing extra leaves courseId at -1; the toast below is only a notice, so onCreate
        // goes on and passes -1 to loadTrialLevels.
        courseId = intent.getLongExtra("courseId", -1)
        if (courseId == -1L) {
            ToastUtils.showDefaultToastSafely(this@AccLevelSelectionActivityPhone, "必要参数courseId缺失")
        }
        // Defaults to false when the extra is absent, which gives the plain title and no tips line
        // in the adapter.
        initial = intent.getBooleanExtra("initial", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acc_level_selection_activity_phone)
        readIntentExtras()

        iv_title_bar_nav_back.let {
            it.setImageResource(R.drawable.ic_nav_back_black)
            it.setDebouncedClick {
                onBackPressed()
            }
        }

        // viewModelFactory is a lateinit field, so it must be injected before this line runs or
        // the access throws.
        viewModel = ViewModelProviders.of(this, viewModelFactory)[AccLevelViewModel::class.java]
        ViewModelBinder(this, viewModel)

        recycler_view.let {
            it.layoutManager = LinearLayoutManager(this)
            it.overScrollMode = View.OVER_SCROLL_NEVER
            // The offset is negative, so list items are pulled up over the item above; with a
            // density of 3 it is -(24 × 3) = -72 px.
            it.addItemDecoration(ItemSpacingDecoration(-(24 * resources.displayMetrics.density).toInt()))
            // The adapter gets the same `initial` that readIntentExtras set, so it must be built
            // after that call.
            levelAdapter = AccLevelSelectionAdapterPhone(viewModel, initial)
            it.adapter = levelAdapter
        }

        // Each new list replaces the adapter items and redraws every row.
        viewModel.levels.observe(this, Observer {
            levelAdapter.setItems(it)
        })

        // The current level decides which row shows the current-level icon.
        viewModel.currentLevel.observe(this, Observer {
            levelAdapter.setSelectedLevel(it)
        })
        // Runs after both observers are attached, so the results of this load reach the adapter.
        viewModel.loadTrialLevels(courseId, initial)
    }

    override fun onResume() {
        super.onResume()
        // Set in onResume rather than onCreate, so the status bar settings are applied again each
        // time the screen comes back.
        mImmersionBar
            .titleBar(fl_title_bar)
            .statusBarDarkFont(true)
            .navigationBarEnable(false)
            .init()
    }
}
