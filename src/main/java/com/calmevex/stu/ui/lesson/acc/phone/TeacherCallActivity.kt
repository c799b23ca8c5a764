/*
 * Hosts the teacher call flow in one container. onCreate reads the level and the parcelled level
 * test info, gets TeacherCallViewModel, adds the not-connected fragment and then observes the view
 * model. Each newly created fragment gets that same view model. exitEvent decides between closing
 * at once and asking for confirmation, and dismissEvent swaps the container to the connected
 * fragment. The back key goes into the view model instead of closing the screen directly.
 */
package com.calmevex.stu.ui.lesson.acc.phone

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ConfirmDialog
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.bean.ACCLessonLevelTestBean
import com.calmevex.stu.ui.lesson.acc.detail.TeacherCallViewModel
import javax.inject.Inject

class TeacherCallActivity : BaseDaggerActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var mViewModel: TeacherCallViewModel

    private var levelTestInfo: ACCLessonLevelTestBean? = null

    private var level: Int = -1

    /**
     * The field is kept so the listener callbacks can dismiss the dialog. Each interrupting exit
     * event builds a new dialog and overwrites it.
     */
    private var connectionDialog: ConfirmDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_call)
        level = intent.getIntExtra("level", -1)
        levelTestInfo = intent.getParcelableExtra("level_test_info")

        mViewModel = ViewModelProviders.of(this, viewModelFactory).get(TeacherCallViewModel::class.java)
        // This must follow the assignments of mViewModel and levelTestInfo, because a newly
        // created fragment receives both.
        showNoConnectedFragment()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).transparentNavigationBar().transparentStatusBar().init()
    }

    private fun observeViewModel() {
        mViewModel.exitEvent.observe(this, Observer {
            // If interruptExit is false the screen closes at once. If it is true, the screen
            // closes only after the user confirms, and cancelling only closes the dialog.
            if (it.interruptExit) {
                connectionDialog = ConfirmDialog(this, "确定退出吗？", object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        connectionDialog?.dismiss()
                        finish()
                    }

                    override fun onCancel() {
                        connectionDialog?.dismiss()
                    }
                })
                connectionDialog?.show()
            } else {
                finish()
            }
        })

        mViewModel.dismissEvent.observe(this, Observer {
            val manager = supportFragmentManager.beginTransaction()
            val fragmentByTag = supportFragmentManager.findFragmentByTag("teacher_call_connected_fragment_tag")
            // A tagged connected fragment is reused. A new one gets the course id, or 0 when the
            // info or its section is null, plus the level. replace then removes what fl_root held,
            // including the not-connected fragment.
            var connectedFragment = fragmentByTag as? TeacherCallConnectedFragment
            if (connectedFragment == null) {
                connectedFragment = TeacherCallConnectedFragment.newInstance(levelTestInfo?.section?.courseId
                        ?: 0, level)
                connectedFragment.setViewModel(mViewModel)
            }
            manager.replace(R.id.fl_root, connectedFragment, "teacher_call_connected_fragment_tag")
            manager.commit()
        })
    }

    private fun showNoConnectedFragment() {
        val manager = supportFragmentManager.beginTransaction()
        // After recreation the fragment manager may already hold this tagged fragment. In that
        // case it is shown rather than added a second time.
        val fragmentByTag = supportFragmentManager.findFragmentByTag("teacher_call_no_connected_fragment_tag")
        var noConnectedFragment = fragmentByTag as? TeacherCallNoConnectedFragment
        if (noConnectedFragment == null) {
            noConnectedFragment = TeacherCallNoConnectedFragment.newInstance(levelTestInfo)
            noConnectedFragment.setViewModel(mViewModel)
            manager.add(R.id.fl_root, noConnectedFragment, "teacher_call_no_connected_fragment_tag")
        } else {
            manager.show(noConnectedFragment)
        }
        manager.commit()
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so the back key alone never finishes the activity.
        // The exitEvent observer decides what happens.
        mViewModel.postExitEvent(true)
    }

    companion object {

    }

}
