/*
 * Base activity for ACC lesson list screens. It connects LiveData from an AccCourseDetailViewModel
 * to navigation, loading feedback and abstract render hooks that subclasses implement. initUI
 * reads the course id from the launching intent, and initData then registers every observer. The
 * viewModel must already be initialized when initData runs, or the lateinit access throws. Results
 * from the level picker and the PT test return through onActivityResult and are passed on to the
 * view model. A full-screen loading overlay with a frame animation is added to the decor view on
 * first use, reused after that, and removed when the activity finishes.
 */
package com.calmevex.stu.ui.lesson.acc.base

import android.content.Intent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import app.analytics2.EventBuilder
import app.inject.viewmodel.ViewModelFactory
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.AccCertificateBean
import com.calmevex.stu.bean.AccLessonItemBean
import com.calmevex.stu.bean.ShowActivityBean
import com.calmevex.stu.bean.StudentLessonBean
import com.calmevex.stu.data.models.AccLevel
import com.calmevex.stu.ui.lesson.acc.ACCUnitTestActivity
import com.calmevex.stu.ui.lesson.acc.LessonListIconHelper
import com.calmevex.stu.ui.lesson.acc.PTTestWebActivity
import com.calmevex.stu.ui.lesson.acc.ShareUtils
import com.calmevex.stu.ui.lesson.acc.detail.AccCourseDetailViewModel
import com.calmevex.stu.ui.lesson.acc.factory.AccLessonListViewModel
import com.calmevex.stu.ui.lesson.acc.factory.LessonUnitTestRequest
import com.calmevex.stu.ui.lesson.lessonsections.SystemSectionActivity
import com.calmevex.stu.ui.lesson.preview.PreviewActivity
import com.calmevex.stu.util.FrameAnimator
import com.calmevex.stu.util.ResourceUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.wxapi.WXEntryActivity

abstract class BaseNewAccLessonListActivity : BaseDaggerActivity() {

    companion object {
        /**
         * Request codes that onActivityResult uses to tell a level-selection result apart from a
         * PT test result.
         */
        private const val REQUEST_CODE_SELECT_LEVEL: Int = 3118
        private const val REQUEST_CODE_SHOW_PT: Int = 291
    }

    protected lateinit var viewModelFactory: ViewModelFactory

    /**
     * lateinit, so reading it before it is assigned throws UninitializedPropertyAccessException.
     * observeViewModel, onResume, loadCourse and the observers all rely on it.
     */
    protected lateinit var viewModel: AccCourseDetailViewModel

    /**
     * Index of the first item flagged isNowProgress, set by findCurrentProgressIndex. It keeps its
     * previous value, 0 at first, when no item matches.
     */
    protected var currentPosition: Int = 0

    /**
     * Defaults to 0 when the intent has no "courseId" extra.
     */
    private var courseId: Long = 0

    private var showCertificate: Boolean = false

    /**
     * Set when the first unit list arrives and cleared after a level is picked. While it is true,
     * each onResume calls applyStudentLesson.
     */
    private var refreshPending: Boolean = false

    /**
     * Inflated lazily by showWaitDialog and attached to the decor view. It stays null until the
     * first call.
     */
    private var loadingView: View? = null

    private var loadingLayout: FrameLayout? = null

    private var bobiImage: ImageView? = null

    private var bobiAnimator: FrameAnimator? = null

    /**
     * Defaults to -1 so touches pass through. Subclasses change it through setTouchLock.
     */
    private var touchLock: Int = -1

    /**
     * Tag placed on the overlay so clearLoadingView can also find a tagged overlay in the decor
     * view by lookup, not only by reference.
     */
    private var loadingTag: String = "loadingBobi"

    override fun initUI() {
        super.initUI()
        // Done in initUI so courseId is already set when loadCourse or the PT launch reads it.
        readCourseId()
    }

    override fun initData() {
        super.initData()
        observeViewModel()
    }


    // A lock value of 1 swallows all touch input
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean = if (1 == touchLock) {
        false
    } else {
        super.dispatchTouchEvent(ev)
    }

    protected fun setTouchLock(lock: Int) {
        touchLock = lock
    }

    private fun readCourseId() {
        courseId = intent.getLongExtra("courseId", 0L)
    }

    /**
     * Subclasses that override this should call super to keep these registrations. Each observer
     * is bound to this activity's lifecycle, so callbacks only arrive while it is active.
     */
    open fun observeViewModel() {
        viewModel.studentLesson.observe(this, StudentLessonObserver)
        viewModel.levelList.observe(this, AccLevelListObserver)
        viewModel.certificate.observe(this, AccCertificateObserver)
        viewModel.unitSizeInfo.observe(this, UnitSizeObserver)
        viewModel.firstUnitList.observe(this, object : Observer<AccLessonListViewModel.LessonListResult> {
            override fun onChanged(result: AccLessonListViewModel.LessonListResult) {
                // Tells onResume to reapply the student lesson from now on. Rendering the list is
                // left to the subclass.
                refreshPending = true
                handleUnitLoaded(result)
            }
        })
        viewModel.allUnitList.observe(
            this,
            object : Observer<AccLessonListViewModel.LessonListResult> {
                override fun onChanged(result: AccLessonListViewModel.LessonListResult) {
                    handleUnitState(result)
                }
            })
        viewModel.targetUnitList.observe(
            this,
            object : Observer<AccLessonListViewModel.LessonListResult> {
                override fun onChanged(result: AccLessonListViewModel.LessonListResult) {
                    handleUnitUpdate(result)
                }
            })
        viewModel.certificateInfo.observe(this, object : Observer<AccCertificateBean> {
            override fun onChanged(cert: AccCertificateBean) {
                showCertificate(cert)
            }
        })
        viewModel.unitSizeDisplay.observe(this, object : Observer<ACCUnitSizeInfoBean> {
            override fun onChanged(info: ACCUnitSizeInfoBean) {
                showUnitSize(false, info)
            }
        })
        viewModel.videoItem.observe(this, object : Observer<AccLessonItemBean> {
            override fun onChanged(item: AccLessonItemBean) {
                // Opens PreviewActivity in video-only mode for this item's id and video url.
                val intent = Intent(this@BaseNewAccLessonListActivity, PreviewActivity::class.java)
                intent.putExtra("onlyPlayVideo", true)
                intent.putExtra("fromACC", true)
                intent.putExtra("unitId", item.id)
                intent.putExtra("url", item.videoUrl)
                startActivity(intent)
            }
        })
        viewModel.unitTestItem.observe(this, object : Observer<AccLessonItemBean> {
            override fun onChanged(item: AccLessonItemBean) {
                val intent =
                    Intent(this@BaseNewAccLessonListActivity, ACCUnitTestActivity::class.java)
                intent.putExtra("courseSectionId", item.sectionId)
                // level_unit joins level and unit with an underscore; for example, level 2 and
                // unit 5 give "2_5".
                intent.putExtra("level_unit", item.level.toString() + "_" + item.unit)
                intent.putExtra("unitId", item.id)
                startActivity(intent)
            }
        })
        viewModel.ptUrl.observe(this, object : Observer<String?> {
            override fun onChanged(url: String?) {
                // Sends an analytics event with the student id and current level first. The PT
                // page opens only if requestASPermission runs the callback, and its result returns
                // under REQUEST_CODE_SHOW_PT.
                val builder = EventBuilder.create(this@BaseNewAccLessonListActivity, null)
                builder.setEventName("c2_app_ACCDetail_Unlock_PT")
                builder.setStuId()
                builder.setLevel(viewModel.level.value)
                builder.send()
                requestASPermission(object : BaseActivity.PermissionGrantedCallback {
                    override fun run() {
                        val ptIntent =
                            Intent(this@BaseNewAccLessonListActivity, PTTestWebActivity::class.java)
                        ptIntent.putExtra("url", url)
                        ptIntent.putExtra("courseId", courseId)
                        startActivityForResult(ptIntent, REQUEST_CODE_SHOW_PT)
                    }
                })
            }
        })
        viewModel.failedUnitTestItem.observe(this, object : Observer<AccLessonItemBean> {
            override fun onChanged(item: AccLessonItemBean) {
                viewModel.showUnitTestFailedDialog(this@BaseNewAccLessonListActivity, item)
            }
        })
        viewModel.retryItem.observe(this, object : Observer<AccLessonItemBean> {
            override fun onChanged(item: AccLessonItemBean) {
                viewModel.loadUnitTest(item)
            }
        })
        viewModel.unitTestResult.observe(
            this,
            object : Observer<LessonUnitTestRequest.AccUnitTestInfoResult> {
                override fun onChanged(testResult: LessonUnitTestRequest.AccUnitTestInfoResult) {
                    val item = testResult.accLessonItemBean
                    // If the result carries no lesson item, nothing is launched.
                    if (item != null) {
                        val listIntent =
                            Intent(this@BaseNewAccLessonListActivity, ACCUnitTestActivity::class.java)
                        listIntent.putExtra("courseSectionId", item.sectionId)
                        listIntent.putExtra("level_unit", item.level.toString() + "_" + item.unit)
                        listIntent.putExtra("unitId", item.id)

                        val analysisIntent =
                            Intent(this@BaseNewAccLessonListActivity, SystemSectionActivity::class.java)
                        var analysisUrl =
                            testResult.accUnitTestInfoBean.data.section.interactiveTemplate.url
                        val sectionId =
                            testResult.accUnitTestInfoBean.data.section.id
                        // The template url is a format string, and its placeholder receives the
                        // section id. Analysis mode is then appended as an extra query parameter;
                        // for example, "p?id=%d" with section 7 becomes "p?id=7&mode=analysis". If
                        // the template has no placeholder, String.format ignores the id.
                        analysisUrl = String.format(analysisUrl, sectionId)
                        analysisUrl = "$analysisUrl&mode=analysis"

                        analysisIntent.putParcelableArrayListExtra(
                            "sectionList",
                            ACCUnitTestActivity.buildSectionList(analysisUrl, 1088888)
                        )
                        // startActivities stacks both screens: the unit test screen underneath and
                        // the analysis section on top, so pressing back from the analysis returns
                        // to the test screen.
                        startActivities(arrayOf<Intent>(listIntent, analysisIntent))
                    }
                }
            })
        // A new level title shows the loading overlay, and a change in loadingState hides it
        // again.
        viewModel.levelTitle.observe(this, object : Observer<String?> {
            override fun onChanged(title: String?) {
                showWaitDialog()
            }
        })
        viewModel.levelLocked.observe(this, object : Observer<Boolean> {
            override fun onChanged(locked: Boolean) {
                setUnlockAllLessonVisible(locked)
            }
        })
        viewModel.showActivity.observe(this, object : Observer<ShowActivityBean> {
            override fun onChanged(bean: ShowActivityBean) {
                showActivityInfo(bean)
            }
        })
        viewModel.toastMessage.observe(this, object : Observer<String?> {
            override fun onChanged(message: String?) {
                // Null or empty messages produce no toast.
                if (message != null && message.isNotEmpty()) {
                    ToastUtils.showDefaultToastSafely(this@BaseNewAccLessonListActivity, message)
                }
            }
        })
        viewModel.loadingState.observe(this, object : Observer<String?> {
            override fun onChanged(state: String?) {
                hideWaitDialog()
            }
        })
    }

    abstract fun setUnlockAllLessonVisible(visible: Boolean)

    abstract fun handleUnitLoaded(result: AccLessonListViewModel.LessonListResult)

    abstract fun handleUnitUpdate(result: AccLessonListViewModel.LessonListResult)

    abstract fun handleUnitState(result: AccLessonListViewModel.LessonListResult)

    abstract fun showUnitSize(showArrow: Boolean, info: ACCUnitSizeInfoBean)

    abstract fun showCertificate(cert: AccCertificateBean)

    abstract fun showActivityInfo(bean: ShowActivityBean)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // For the level picker, the index defaults to 0 if the extra is missing. Clearing
        // refreshPending stops the next onResume from calling applyStudentLesson.
        if (resultCode == RESULT_OK && REQUEST_CODE_SELECT_LEVEL == requestCode && data != null) {
            val levelIndex = data.getIntExtra("selected_level", 0)
            viewModel.selectLevel(levelIndex)
            refreshPending = false
        }

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SHOW_PT && data != null) {
            // Is -1 when the PT page sent back no recommendation, and the view model receives it
            // unchanged.
            val recommendLevel = data.getIntExtra("recommend_level", -1)
            viewModel.selectRecommendedLevel(recommendLevel)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Updated only when a new intent reaches an existing instance. A null intent resets it to
        // false.
        showCertificate =
            (if (intent != null) intent.getBooleanExtra("is_show_certificate", false) else false)
    }

    override fun onResume() {
        super.onResume()

        // Only runs once the first unit list has arrived and no level has been picked since then.
        if (refreshPending) {
            viewModel.applyStudentLesson()
        }

        // WXShareSuccess is a shared static flag. It is reset right after the toast so each
        // success is reported once.
        if (WXEntryActivity.WXShareSuccess) {
            ToastUtils.showDefaultToastSafely(this, "分享成功")
            WXEntryActivity.WXShareSuccess = false
        }
    }

    override fun onStop() {
        super.onStop()
        // Cleanup runs only when the activity is finishing, not when it is just moved to the
        // background.
        if (isFinishing) {
            clearLoadingView()
        }
    }

    /**
     * Removes the overlay both by reference and by its tag, clears the shared references in
     * LessonListIconHelper and ShareUtils, and pauses the animator.
     */
    private fun clearLoadingView() {
        (window.decorView as ViewGroup).removeView(loadingView)
        val fakeView = (window.decorView as ViewGroup).findViewWithTag<View?>(loadingTag)
        if (fakeView != null) {
            (window.decorView as ViewGroup).removeView(fakeView)
        }

        LessonListIconHelper.appContext = null
        ShareUtils.currentDialog = null
        ShareUtils.currentActivity = null
        if (bobiAnimator != null) {
            bobiAnimator!!.pause()
        }
    }

    fun loadCourse() {
        viewModel.loadCourse(courseId)
    }

    override fun showWaitDialog() {
        // The first call inflates the overlay and attaches it to fill the decor view. Later calls
        // only make the existing overlay visible again.
        if (loadingView == null) {
            loadingView =
                LayoutInflater.from(this).inflate(R.layout.layout_loading_bobi, null, false)

            loadingView?.setTag(this.loadingTag)

            loadingLayout = loadingView?.findViewById<FrameLayout?>(R.id.flLoadingBobi)
            bobiImage = loadingView?.findViewById<ImageView?>(R.id.ivBobi)
            // The background stays empty until the animator's onStart sets the circle background.
            loadingLayout?.setBackground(null)

            val window: Window? = getWindow()
            val decorView = window!!.getDecorView() as ViewGroup
            decorView.addView(
                loadingView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        } else {
            loadingView!!.setVisibility(View.VISIBLE)
        }

        // Any previous animator is paused and replaced by a new one on every call, so only the
        // newest animator drives the image.
        if (bobiAnimator != null) {
            bobiAnimator!!.pause()
        }

        // Frame drawables loading_0 .. loading_23
        val frames = IntArray(24)
        for (i in frames.indices) {
            // Resources are looked up by name, so every loading_0 to loading_23 drawable must
            // exist for the frames to be valid ids.
            val resId = ResourceUtils.getDrawableResId("loading_" + i)
            frames[i] = resId
        }

        bobiAnimator = FrameAnimator(bobiImage, frames, 40, true, true)
        bobiAnimator!!.setListener(object : FrameAnimator.FrameListener {
            override fun onStart() {
                loadingLayout?.setBackgroundResource(R.drawable.bobi_circle_bg)
            }

            override fun onComplete() {
            }

            override fun onRepeat() {
            }
        })

        // Tapping the loading overlay dismisses it
        if (loadingView != null) {
            // The debounce keeps rapid repeated taps from triggering more than one dismissal.
            ViewClickUtils.setDebouncedClick(loadingView!!) {
                hideWaitDialog()
            }
        }
    }

    override fun hideWaitDialog() {
        // Posted to the UI thread so background callbacks can call it. It pauses the animation and
        // sets the overlay to GONE without removing it, which lets showWaitDialog reuse the view.
        runOnUiThread(object : Runnable {
            override fun run() {
                if (bobiAnimator != null) {
                    bobiAnimator!!.pause()
                }

                if (loadingView != null) {
                    loadingView!!.setVisibility(View.GONE)
                }
            }
        })
    }

    /**
     * Returns the id read in initUI, or 0 when the intent had none.
     */
    protected fun getCourseId(): Long {
        return courseId
    }

    fun setShowCertificate(showCertificate: Boolean) {
        this.showCertificate = showCertificate
    }

    fun isShowCertificate(): Boolean {
        return showCertificate
    }

    /**
     * Scans from the start and stops at the first item flagged isNowProgress; flags [false, true,
     * true] give 1. A null or empty list, or no flagged item, leaves currentPosition unchanged.
     */
    fun findCurrentProgressIndex(dataList: List<AccLessonItemBean>?) {
        if (dataList == null || dataList.isEmpty()) {
            return
        }

        for (i in dataList.indices) {
            if (dataList.get(i).isNowProgress) {
                currentPosition = i
                break
            }
        }
    }

    /**
     * These observers ignore their values. Registering them still keeps the matching LiveData
     * active for this lifecycle.
     */
    private object StudentLessonObserver : Observer<StudentLessonBean?> {
        override fun onChanged(studentLessonBean: StudentLessonBean?) {
        }
    }

    private object AccLevelListObserver : Observer<List<AccLevel>?> {
        override fun onChanged(levelList: List<AccLevel>?) {
        }
    }

    private object AccCertificateObserver : Observer<AccCertificateBean?> {
        override fun onChanged(certificateBean: AccCertificateBean?) {
        }
    }

    private object UnitSizeObserver : Observer<ACCUnitSizeInfoBean?> {
        override fun onChanged(unitSizeInfoBean: ACCUnitSizeInfoBean?) {
        }
    }
}
