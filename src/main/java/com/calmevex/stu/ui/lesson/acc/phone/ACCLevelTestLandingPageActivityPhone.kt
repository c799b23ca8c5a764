/*
 * Shows the phone layout of the level test landing page. The intent gives the course section id
 * and level, the injected factory gives an AccLevelTestViewModel, and a LevelTestViewController
 * gets the status and grade views with that view model and level. Back finishes the screen, the
 * two rows call the view model, and every onResume reloads the level test.
 */
package com.calmevex.stu.ui.lesson.acc.phone

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import app.resources.ids.ResourceIds
import app.inject.viewmodel.ViewModelFactory
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.ui.lesson.acc.LevelTestViewController
import com.calmevex.stu.ui.lesson.acc.detail.AccLevelTestViewModel
import com.calmevex.stu.util.setDebouncedClick
import javax.inject.Inject

/**
 * Description: 测评落地页 - phone
 */
class ACCLevelTestLandingPageActivityPhone : BaseDaggerActivity() {

    /**
     * This must be injected before onCreate hands it to ViewModelProviders, or the lateinit read
     * throws.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var mLandingPageViewModel: AccLevelTestViewModel
    /**
     * It stays -1 without a "level" extra and is passed unchanged to the controller and to
     * updatePopupStatus.
     */
    private var level: Int = -1
    private var courseSectionId = 0L
    private lateinit var mACCLevelTestDelegate: LevelTestViewController


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acc_level_test_landing_page_phone)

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
            // A null info or section makes the id 0, so updatePopupStatus gets 0L. With courseId
            // 57 it gets 57L, and courseSectionId is not used here.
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
        // mImmersionBar is not declared in this class, so it comes from BaseDaggerActivity.
        mImmersionBar.transparentNavigationBar().init()
        // This reloads on each resume, not only after onCreate, so returning from another screen
        // refreshes the page.
        mLandingPageViewModel.loadLevelTest(courseSectionId)
    }



}
