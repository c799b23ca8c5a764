/*
 * Shows a course's levels in a horizontal list on the tablet layout. onCreate gets
 * LevelSelectViewModel from the factory, reads the course id, sets up the back button and the
 * list, then starts observing levels. onResume asks the view model to load levels. Each list the
 * view model emits goes through the observer, which sets the list's gravity and then passes the
 * list to the adapter.
 */
package com.calmevex.stu.ui.acxlevelselection.pad

import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.levels.adapter.AccLevelAdapter
import app.acx.levelselect.view.LevelSelectBinder
import app.acx.levelselect.viewmodel.LevelSelectViewModel
import app.inject.viewmodel.ViewModelFactory
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.ui.acclevelselection.pad.SpacingItemDecoration
import com.calmevex.stu.util.ViewClickUtils

/**
 * ACX Level Selection Activity
 */
class ACXLevelSelectionActivityPad : BaseDaggerActivity() {

    /**
     * Must be assigned before onCreate reads it for the ViewModel lookup, because reading an unset
     * lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var viewModelFactory: ViewModelFactory
    private lateinit var mViewModel: LevelSelectViewModel

    /**
     * Holds the "courseId" extra, or -1 when the intent lacks it. The -1 is passed to loadLevels
     * unchanged.
     */
    private var courseId: Long = 0L
    private lateinit var mAdapter: AccLevelAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acx_level_selection_pad)

        // 初始化ViewModel
        mViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(LevelSelectViewModel::class.java)
        LevelSelectBinder(this, mViewModel)

        // 获取课程ID
        courseId = intent.getLongExtra("courseId", -1)

        // 初始化View
        initView()
        // observeData must run after initView, because the observer uses mAdapter and
        // initRecyclerView is what assigns it.
        observeData()
    }

    /**
     * Levels load on every resume, not only on first creation, so coming back to this screen
     * requests the list again.
     */
    override fun onResume() {
        super.onResume()
        mImmersionBar
                .transparentBar() // 设置状态栏和导航栏颜色
                .init()

        // 加载等级列表
        mViewModel.loadLevels(courseId)
    }

    private fun initView() {
        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(R.id.iv_back), onClick = {
            finish()
        })

        // 初始化RecyclerView
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // The list is horizontal and not reversed. The item spacing is 16dp converted to pixels
        // and truncated, so a density of 2.0 gives 32px.
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (findViewById<RecyclerView>(R.id.rv_level)).layoutManager = layoutManager
        mAdapter = AccLevelAdapter(mViewModel)

        // 添加间距装饰
        val spacingPx = (16 * resources.displayMetrics.density).toInt()
        (findViewById<RecyclerView>(R.id.rv_level)).addItemDecoration(SpacingItemDecoration(spacingPx))
        (findViewById<RecyclerView>(R.id.rv_level)).adapter = mAdapter
    }

    private fun observeData() {
        // The cast needs rv_level's parent to be a FrameLayout, otherwise it throws
        // ClassCastException.
        mViewModel.levels.observe(this, Observer { levels ->
            val levelListParams: FrameLayout.LayoutParams = findViewById<RecyclerView>(R.id.rv_level).layoutParams as FrameLayout.LayoutParams
            // With three or more levels the list is aligned to the start edge. With two or fewer,
            // for example 2, it is centered horizontally. Gravity is set before setLevels.
            if (levels.size > 2) {
                levelListParams.gravity = Gravity.START
            } else {
                levelListParams.gravity = Gravity.CENTER_HORIZONTAL
            }
            mAdapter.setLevels(levels)
        })
    }
}
