/*
 * Shows a course's levels in a vertical list on the phone layout. onCreate gets
 * LevelSelectViewModel from the factory, reads the course id, sets up the title-bar back button
 * and the list, then observes levels. onResume configures the status bar and asks for the levels.
 * Each emitted list goes straight to the adapter, with no layout change.
 */
package com.calmevex.stu.ui.acxlevelselection.phone

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.levels.adapter.AccLevelPhoneAdapter
import app.acx.levelselect.view.LevelSelectBinder
import app.acx.levelselect.viewmodel.LevelSelectViewModel
import app.inject.viewmodel.ViewModelFactory
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.ui.acclevelselection.phone.ItemSpacingDecoration
import com.calmevex.stu.util.ViewClickUtils

/**
 * ACX Level Selection Activity
 */
class ACXLevelSelectionActivityPhone : BaseDaggerActivity() {

    /**
     * Must be assigned before onCreate reads it, because an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModelFactory: ViewModelFactory
    private lateinit var mViewModel: LevelSelectViewModel

    /**
     * Holds the "courseId" extra, or -1 when the intent lacks it. That value is passed to
     * loadLevels as is.
     */
    private var courseId: Long = 0L
    private lateinit var mAdapter: AccLevelPhoneAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acx_level_selection_phone)

        // 初始化ViewModel
        mViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(LevelSelectViewModel::class.java)
        LevelSelectBinder(this, mViewModel)

        // 获取课程ID
        courseId = intent.getLongExtra("courseId", -1)

        // 初始化View
        initView()
        // Must follow initView, because the observer calls mAdapter, which is only assigned in
        // initRecyclerView.
        observeData()
    }


    /**
     * Runs on every resume. titleBar keeps the layout clear of the status bar, status icons are
     * dark, the navigation bar is not styled, and the levels are requested again.
     */
    override fun onResume() {
        super.onResume()
        mImmersionBar
                .titleBar(findViewById<FrameLayout>(R.id.fl_title_bar)) //解决状态栏和布局重叠问题
                .statusBarDarkFont(true)
                .navigationBarEnable(false)
                .init()

        // 加载等级列表
        mViewModel.loadLevels(courseId)
    }

    private fun initView() {
        (findViewById<ImageView>(R.id.iv_title_bar_nav_back)).setImageResource(R.drawable.ic_nav_back_black)
        // Back goes through onBackPressed, so the activity's default back handling runs instead of
        // a direct finish.
        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(R.id.iv_title_bar_nav_back), onClick = {
            onBackPressed()
        })

        // 初始化RecyclerView
        initRecyclerView()
    }

    /**
     * The layout manager uses the default vertical orientation. The spacing is negative: -24dp in
     * pixels, truncated toward zero, so a density of 3.0 gives -72. The decoration receives that
     * value as is.
     */
    private fun initRecyclerView() {
        (findViewById<RecyclerView>(R.id.rv_level)).layoutManager = LinearLayoutManager(this)

        // 添加间距装饰
        val spacingPx = (-24 * resources.displayMetrics.density).toInt()
        (findViewById<RecyclerView>(R.id.rv_level)).addItemDecoration(ItemSpacingDecoration(spacingPx))
        mAdapter = AccLevelPhoneAdapter(mViewModel)
        (findViewById<RecyclerView>(R.id.rv_level)).adapter = mAdapter
    }

    private fun observeData() {
        // Each emitted list, empty ones included, is passed to setLevels without changing the
        // list's gravity.
        mViewModel.levels.observe(this, Observer { levels ->
            mAdapter.setLevels(levels)
        })
    }
}
