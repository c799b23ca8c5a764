/*
 * Shows the tablet layout of the level test landing page. onCreate reads the course section id and
 * level from the launching intent, gets an AccLevelTestViewModel from the injected factory, and
 * gives the status and grade views, that view model and the level to a LevelTestViewController.
 * Clicks on back, teacher call and level test either finish the screen or call the view model.
 * Every onResume reloads the level test for the stored section id.
 */
package com.calmevex.stu.ui.lesson.acc.pad

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import app.resources.ids.ResourceIds
import app.inject.viewmodel.ViewModelFactory
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.ui.lesson.acc.LevelTestViewController
import com.calmevex.stu.ui.lesson.acc.detail.AccLevelTestViewModel
import com.calmevex.stu.util.setDebouncedClick
import javax.inject.Inject

/**
 * Description: 测评落地页-pad
 */
class ACCLevelTestLandingPageActivityPad : BaseDaggerActivity() {

    /**
     * This must be filled by injection before onCreate passes it to ViewModelProviders, or the
     * lateinit read throws.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var mLandingPageViewModel: AccLevelTestViewModel
    /**
     * It stays -1 when the intent has no "level" extra. The same value goes to the controller and
     * to updatePopupStatus.
     */
    private var level: Int = -1
    private var courseSectionId = 0L
    private lateinit var mACCLevelTestDelegate: LevelTestViewController


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acc_level_test_landing_page_pad)

        // 获取参数
        courseSectionId = intent.getLongExtra("courseSectionId", 0)
        level = intent.getIntExtra("level", -1)

        // 创建 ViewModel
        mLandingPageViewModel = ViewModelProviders.of(this, viewModelFactory).get(AccLevelTestViewModel::class.java)


        val ivTeacherCallStatus = findViewById<ImageView>(ResourceIds.iv_teacher_call_status)
        val ivLevelTestStatus = findViewById<ImageView>(ResourceIds.iv_level_test_status)
        val flLevelTestGrade = findViewById<FrameLayout>(ResourceIds.fl_level_test_grade)
        val tvLevelTestGrade = findViewById<TextView>(ResourceIds.tv_level_test_grade)
        val gradeBg = findViewById<View>(ResourceIds.view_grade_bg)
        mACCLevelTestDelegate = LevelTestViewController(this,
                mLandingPageViewModel,
                level,
                ivTeacherCallStatus,
                ivLevelTestStatus,
                flLevelTestGrade,
                tvLevelTestGrade,
                gradeBg)
        // 设置回调
        mACCLevelTestDelegate.setCallback {
            // This reads the view model's level test info when the callback runs. It uses the
            // course id, not courseSectionId. If the info or its section is null the id falls back
            // to 0, so courseId 57 gives updatePopupStatus(57L, level).
            val info = mLandingPageViewModel.levelTestInfo.value
            val id = info?.section?.courseId ?: 0
            mLandingPageViewModel.updatePopupStatus(id.toLong(), level)
        }


        // 返回
        findViewById<ImageView>(ResourceIds.iv_back).setDebouncedClick {
            finish()
        }

        // 联系老师
        findViewById<ConstraintLayout>(ResourceIds.cl_teacher_call).setDebouncedClick {
            mLandingPageViewModel.showTeacherCall()
        }

        // 实战测评
        findViewById<ConstraintLayout>(ResourceIds.cl_level_test).setDebouncedClick {
            mLandingPageViewModel.trackAndCheckCompletion()
        }


    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).transparentNavigationBar().init()
        // This runs on every return to the foreground, so the level test is fetched again after
        // another screen closes.
        mLandingPageViewModel.loadLevelTest(courseSectionId)
    }


}
