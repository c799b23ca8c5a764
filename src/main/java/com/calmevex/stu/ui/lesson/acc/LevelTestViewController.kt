/*
 * Binds an AccLevelTestViewModel's three LiveData streams to an activity's level-test views and
 * navigation, each observed with the owner's lifecycle. levelTestInfo refreshes the teacher-call
 * star and the level-test badge and score. teacherCallEvent opens TeacherCallActivity, and
 * completionEvent shows a confirmation dialog, starts the test or opens its result; an expired
 * formal or trial course gets a toast instead. The cached info bean, the pending bean and one
 * reused dialog are the state these handlers share.
 */
package com.calmevex.stu.ui.lesson.acc

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.ui.dialog.ConfirmDialog
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.bean.ACCLessonLevelTestBean
import com.calmevex.stu.data.models.basicdatamapper.StuStatus
import com.calmevex.stu.ui.lesson.acc.detail.AccLevelTestViewModel
import com.calmevex.stu.ui.lesson.acc.phone.TeacherCallActivity
import com.calmevex.stu.ui.lesson.lessonsections.SystemSectionActivity
import com.calmevex.stu.util.ToastUtils

/**
 * ACC阶段测试控制加载类
 */
class LevelTestViewController(
    private val owner: BaseActivity,
    private val landingPageViewModel: AccLevelTestViewModel,
    private val level: Int,
    private val ivTeacherCallStatus: ImageView,
    private val ivLevelTestStatus: ImageView,
    private val flLevelTestGrade: FrameLayout,
    private val tvLevelTestGrade: TextView,
    private val viewGradeBg: View

) {
    /**
     * This runs only when the confirmation dialog is confirmed, just before the test launches;
     * direct launches and result launches never call it.
     */
    private var callback: (() -> Unit)? = null
    /**
     * The dialog is created on the first event that needs it and then reused, so later events only
     * update its text and show it again.
     */
    private var dialog: ConfirmDialog? = null
    /**
     * Holds the last bean whose teacherCall was non-null; updateTeacherCallIcon and
     * showLevelTestGrade read it instead of taking a parameter.
     */
    private var levelTestInfo: ACCLessonLevelTestBean? = null
    /**
     * This is never cleared after confirm or cancel, but it is always reassigned before the dialog
     * is shown.
     */
    private var pendingTestBean: ACCLessonLevelTestBean? = null

    init {
        landingPageViewModel.levelTestInfo.observe(owner, object : Observer<ACCLessonLevelTestBean> {
            override fun onChanged(t: ACCLessonLevelTestBean) {
                // A bean without teacherCall is ignored entirely, so the cached info and every
                // view keep their previous state.
                if (t.teacherCall == null) return
                levelTestInfo = t
                updateTeacherCallIcon()
                // A completeStatus of 0 selects the locked badge; 1 shows the grade only when
                // status is 2. Any other completeStatus leaves the badge untouched, though the
                // star above is still refreshed.
                when {
                    levelTestInfo?.teacherCall?.completeStatus == 0 -> {
                        showLevelTestGrade(0)
                    }
                    levelTestInfo?.teacherCall?.completeStatus == 1
                            && levelTestInfo?.status != 2 -> {
                        showLevelTestGrade(1)
                    }
                    levelTestInfo?.teacherCall?.completeStatus == 1
                            && levelTestInfo?.status == 2 -> {
                        showLevelTestGrade(2)
                    }
                }
            }
        })

        landingPageViewModel.teacherCallEvent.observe(owner, object : Observer<ACCLessonLevelTestBean> {
            override fun onChanged(t: ACCLessonLevelTestBean) {
                // A courseStatus of FORMAL_EXPIRE or TRIAL_EXPIRE blocks the call with a toast;
                // any other status opens the call screen with the bean and level as extras.
                if (t.courseStatus == StuStatus.FORMAL_EXPIRE.status ||
                    t.courseStatus == StuStatus.TRIAL_EXPIRE.status
                ) {
                    ToastUtils.showDefaultToastSafely(owner, "课程已过期")
                } else {
                    val intent = Intent(owner, TeacherCallActivity::class.java)
                    intent.putExtra("level_test_info", t)
                    intent.putExtra("level", level)
                    owner.startActivity(intent)
                }
            }
        })
        landingPageViewModel.completionEvent.observe(owner, object : Observer<ACCLessonLevelTestBean> {
            override fun onChanged(t: ACCLessonLevelTestBean) {

                // The expiry check returns before the status switch, so an expired course never
                // shows the dialog or opens a test or result.
                if (t.courseStatus == StuStatus.FORMAL_EXPIRE.status ||
                    t.courseStatus == StuStatus.TRIAL_EXPIRE.status
                ) {
                    ToastUtils.showDefaultToastSafely(owner, "课程已过期")
                    return
                }
                when {
                    // A status of 0 leads to the test: if firstPopupStatus is 0 the user confirms
                    // first, and any other value launches at once without invoking callback.
                    // Statuses other than 0, 1 and 2 do nothing.
                    t.status == 0 -> {
                        if (t.firstPopupStatus == 0) {
                            if (dialog == null) {
                                // The listener is built once; onConfirm launches with the bean
                                // from the latest event that showed the dialog.
                                dialog = ConfirmDialog(
                                    owner,
                                    "建议先通过练习册完成复习后，再进行测试哦~",
                                    object : ConfirmDialog.ConfirmListener {
                                        override fun onConfirm() {
                                            dialog?.dismiss()
                                            callback?.invoke()
                                            pendingTestBean?.let { launchUnitTest(it) }
                                        }

                                        override fun onCancel() {
                                            dialog?.dismiss()
                                        }

                                    }
                                )
                            }
                            pendingTestBean = t
                            // The message and button texts are set on every show, replacing the
                            // text given to the constructor.
                            dialog?.setMessage("确定要开始等级测试吗？")
                            dialog?.setButtonTexts("进入测试", "我再想想")
                            dialog?.show()
                        } else {
                            launchUnitTest(t)
                        }

                    }
                    t.status == 1 || t.status == 2 -> launchUnitTestResult(t)
                }

            }
        })
    }

    private fun updateTeacherCallIcon() {
        // Only a completeStatus of 1 shows the star; INVISIBLE keeps the icon's layout space while
        // it is hidden.
        val isShowStarStatus = when (levelTestInfo?.teacherCall?.completeStatus) {
            null, 0 -> false
            1 -> true
            else -> false
        }
        ivTeacherCallStatus.visibility = if (isShowStarStatus) View.VISIBLE else View.INVISIBLE
    }

    /**
     * 展示阶段测试状态
     */
    @SuppressLint("SetTextI18n")
    private fun showLevelTestGrade(type: Int) {
        // Type 0 sets only the lock image and leaves flLevelTestGrade's visibility as it was,
        // while types 1 and 2 set both views.
        when (type) {
            0 -> {//未解锁
                ivLevelTestStatus.visibility = View.VISIBLE
                ivLevelTestStatus.setImageResource(R.drawable.acc_unit_test_lock_phone_bg)
            }
            1 -> {//已解锁未测验
                ivLevelTestStatus.visibility = View.GONE
                flLevelTestGrade.visibility = View.GONE
            }
            2 -> {//已解锁,已测验
                flLevelTestGrade.visibility = View.VISIBLE
                ivLevelTestStatus.visibility = View.VISIBLE
                ivLevelTestStatus.setImageResource(R.drawable.acc_unit_test_yes_phone_bg)

                // A missing score becomes 0. A whole-valued score such as 85.0 prints in its Int
                // form, 85, while 85.5 keeps its own toString, so the label reads 85分 or 85.5分.
                val score = levelTestInfo?.score ?: 0
                var tempScore = score.let {
                    val doubleScore = it.toDouble()
                    if (doubleScore % 1 == 0.0) it.toInt().toString() else it.toString()
                }
                if (tempScore == null) {
                    tempScore = "0"
                }
                tvLevelTestGrade.text = "$tempScore" + "分"
                // Scores below 60, including a missing one, hide viewGradeBg and use white text on
                // the bad-score background. Scores of 60 and above show viewGradeBg with the
                // good-score background and a fixed text colour.
                if ((levelTestInfo?.score ?: 0.0) < 60) {
                    viewGradeBg.visibility = View.INVISIBLE
                    tvLevelTestGrade.setTextColor(
                        ContextCompat.getColor(owner, R.color.white)
                    )
                    tvLevelTestGrade.setBackgroundResource(
                        R.drawable.drawable_unit_test_score_bad_round_bg
                    )

                } else {
                    viewGradeBg.visibility = View.VISIBLE
                    tvLevelTestGrade.setTextColor(
                        Color.parseColor("#FF5600")
                    )
                    tvLevelTestGrade.setBackgroundResource(
                        R.drawable.drawable_unit_test_score_good_round_bg
                    )
                }
            }
        }

    }


    /**
     * This replaces any earlier action; it is read only when the dialog is confirmed, so it may be
     * set at any time before that.
     */
    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    //阶段测试
    private fun launchUnitTest(accLessonLevelTestBean: ACCLessonLevelTestBean) {
        val intent = Intent(owner, SystemSectionActivity::class.java)
        // The intent is built up front, but its extras are added and the activity is started only
        // inside the callback passed to requestASPermission.
        owner.requestASPermission(object : BaseActivity.PermissionGrantedCallback {
            override fun run() {
                // The template is formatted with the section id, then progress and version=2 are
                // appended. For a template ending in ?id=%d, with id 7 and progress 3, the URL
                // ends with ?id=7&progress=3&version=2.
                val realUrl = String.format(
                    accLessonLevelTestBean.section.interactiveTemplate.url,
                    accLessonLevelTestBean.section.id
                ) + "&progress=${accLessonLevelTestBean.progress}&version=2"

                val sectionList =
                    ACCUnitTestActivity.buildSectionList(realUrl, 110)
                intent.putParcelableArrayListExtra("sectionList", sectionList)
                owner.startActivity(intent)
            }

        })

    }

    //阶段测试查看结果
    private fun launchUnitTestResult(accLessonLevelTestBean: ACCLessonLevelTestBean) {
        val intent = Intent(owner, SystemSectionActivity::class.java)
        owner.requestASPermission(object : BaseActivity.PermissionGrantedCallback {
            override fun run() {
                val realUrl = String.format(
                    accLessonLevelTestBean.section.interactiveTemplate.url,
                    accLessonLevelTestBean.section.id
                ) + "&progress=${accLessonLevelTestBean.progress}&version=2"

                // This passes 111 where launchUnitTest passes 110; the URL building and permission
                // flow are otherwise identical.
                val sectionList =
                    ACCUnitTestActivity.buildSectionList(realUrl, 111)
                intent.putParcelableArrayListExtra("sectionList", sectionList)

                owner.startActivity(intent)
            }

        })

    }
}
