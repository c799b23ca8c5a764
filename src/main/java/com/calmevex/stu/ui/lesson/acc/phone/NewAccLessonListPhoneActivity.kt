/*
 * Shows one level's units as a vertical list laid over a second list, the background, which is
 * moved along at half the lesson list's vertical speed. initUI creates the view model, starts
 * loading the course, either at once or after a cloud entrance animation, requests share data,
 * then inflates the layout and wires the lists and buttons. Loaded results arrive through the
 * overridden handleUnitLoaded, handleUnitUpdate and handleUnitState. The inherited currentPosition
 * marks the unit in progress, and a back-to-current button appears whenever that unit is scrolled
 * out of view. LiveData observers turn view-model events into lesson, level-test, certificate and
 * web screens, and into a confirm dialog.
 */
package com.calmevex.stu.ui.lesson.acc.phone

import android.annotation.SuppressLint
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog.ConfirmDialog
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.AccCertificateBean
import com.calmevex.stu.bean.AccLessonItemTypeEnum
import com.calmevex.stu.bean.ShowActivityBean
import com.calmevex.stu.ui.acclevelselection.phone.AccLevelSelectionActivityPhone
import com.calmevex.stu.ui.diploma.phone.DiplomaActivityPhone
import com.calmevex.stu.ui.h5.WebActivity
import com.calmevex.stu.ui.lesson.acc.ShareUtils
import com.calmevex.stu.ui.lesson.acc.adapter.AccLessonAdapter2
import com.calmevex.stu.ui.lesson.acc.adapter.BackgroundAdapter
import com.calmevex.stu.ui.lesson.acc.base.BaseNewAccLessonListActivity
import com.calmevex.stu.ui.lesson.acc.detail.AccCourseDetailViewModel
import com.calmevex.stu.ui.lesson.acc.factory.AccLessonListViewModel
import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone
import com.calmevex.stu.util.CloudAnimUtil
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.CloudAnim.CloudAnimListener
import com.calmevex.stu.widget.MyLinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * The phone twin of NewAccLessonListPadActivity: the level's units as a vertical path over a
 * background that scrolls at half speed.
 */
class NewAccLessonListPhoneActivity : BaseNewAccLessonListActivity() {
    private var backgroundAdapter: BackgroundAdapter? = null
    private var unitListAdapter: AccLessonAdapter2? = null

    /**
     * Looked up on every access rather than cached, so it only works after setContentView in
     * initUI.
     */
    private val lessonList: RecyclerView get() = findViewById(R.id.rvLessonList)

    override fun initUI() {
        super.initUI()
        // Assigned before loadCourse, the list setup and the adapters, all of which read
        // viewModel.
        viewModel = viewModelFactory.create(AccCourseDetailViewModel::class.java)
        // With the needCloudAnim extra, loadCourse waits for the cloud entrance animation's
        // onAnimEnd; without it, loading starts immediately.
        if (intent.getBooleanExtra("needCloudAnim", false)) {
            CloudAnimUtil.playCloudEnterAnim(this, intent, object : CloudAnimListener {
                override fun onAnimEnd() {
                    loadCourse()
                }
            })
        } else {
            loadCourse()
        }
        // Requested regardless of the animation; the shareData observer then shows or hides the
        // share button.
        viewModel.requestShareData(getCourseId())
        setContentView(R.layout.activity_new_acc_lesson_list_phone)
        initLists()
        initClickListeners()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initLists() {
        // IntArray(100) gives 100 entries of 0, so the background has a fixed 100 rows however
        // many units the level has.
        backgroundAdapter = BackgroundAdapter(this, IntArray(100).asList().toMutableList())
        findViewById<RecyclerView>(R.id.rvBackground).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvBackground).adapter = backgroundAdapter
        // The background only follows the lesson list.
        findViewById<RecyclerView>(R.id.rvBackground).setOnTouchListener { _: View, _: MotionEvent -> true }

        unitListAdapter = AccLessonAdapter2(arrayListOf(), this, viewModel)
        lessonList.layoutManager = MyLinearLayoutManager(this)
        lessonList.adapter = unitListAdapter
        // The touch listener on the background consumes every touch, so its only movement comes
        // from this scroll listener.
        lessonList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Horizontal steps pass through unchanged and vertical steps are halved with
                // integer division: a dy of 7 moves the background 3 pixels.
                findViewById<RecyclerView>(R.id.rvBackground)?.scrollBy(dx, dy / 2)
                val layoutManager = lessonList.layoutManager as LinearLayoutManager
                // Shown only when currentPosition is outside the first-to-last visible range. With
                // rows 4 to 9 visible, a currentPosition of 12 shows the button and 6 hides it.
                findViewById<ImageView>(R.id.ivBackToCurrent).visibility =
                    if (currentPosition < layoutManager.findFirstVisibleItemPosition()
                        || currentPosition > layoutManager.findLastVisibleItemPosition()) View.VISIBLE else View.GONE
            }
        })
    }

    private fun initClickListeners() {
        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(R.id.ivBack)) { finish() }
        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(R.id.ivBackToCurrent)) {
            lessonList.smoothScrollToPosition(currentPosition)
        }
        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(R.id.ivValidity)) {
            viewModel.showExpireDialog(this)
        }
        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(R.id.ivShare)) {
            ShareUtils.showShareDialog(this, viewModel.shareData.value, getCourseId())
        }
        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(R.id.ivUnlockAllLesson)) {
            // Does nothing until unitSizeInfo holds a value. Because showArrow is true here, lock
            // status 1 shows no tip from this button.
            viewModel.unitSizeInfo.value?.let { showUnitSize(true, it) }
        }
        ViewClickUtils.setDebouncedClick(findViewById<FrameLayout>(R.id.flActivity)) {
            viewModel.openShowActivity()
        }
        ViewClickUtils.setDebouncedClick(findViewById<View>(R.id.ctlLevelTitle)) {
            val intent = Intent(this, AccLevelSelectionActivityPhone::class.java)
            intent.putExtra("courseId", getCourseId())
            // The level selection screen is started with request code 3118, and the switch event
            // is reported after the launch.
            startActivityForResult(intent, 3118)
            viewModel.reportEvent("c2_app_ACCDetail_Switch")
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // A new level resets the screen. The title is updated only if the name is non-empty, the
        // background is rewound, the unit list is emptied and currentPosition returns to 0, so no
        // unit from the old level stays on screen.
        viewModel.levelInfo.observe(this) {
            hideWaitDialog()
            if (it.levelName.isNotEmpty()) findViewById<TextView>(R.id.tvLevelName).text = it.levelName
            findViewById<RecyclerView>(R.id.rvBackground)?.scrollToPosition(0)
            unitListAdapter?.dataList = arrayListOf()
            unitListAdapter?.notifyDataSetChanged()
            currentPosition = 0
        }
        viewModel.selectLevelTitle.observe(this) { title ->
            findViewById<TextView>(R.id.tvLevelName).text = title
            // The triangle beside the title shows only while the title is non-empty.
            findViewById<ImageView>(R.id.ivTriangle).visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.shareData.observe(this) {
            findViewById<ImageView>(R.id.ivShare).visibility = if (it != null) View.VISIBLE else View.GONE
        }
        // The emitted value itself is not read. The extras come from certificate and level, and
        // level defaults to 0 when it is unset.
        viewModel.certificateItem.observe(this) {
            val intent = Intent(this, DiplomaActivityPhone::class.java)
            intent.putExtra("diploma_info", viewModel.certificate.value)
            intent.putExtra("courseId", getCourseId())
            intent.putExtra("level", viewModel.level.value ?: 0)
            startActivity(intent)
        }
        viewModel.activityUrl.observe(this) {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("url", it)
            startActivity(intent)
        }
        viewModel.lessonItem.observe(this) {
            val intent = Intent(this, LessonDetailActivityPhone::class.java)
            intent.putExtra("courseDetailId", it.courseDetailId.toLong())
            intent.putExtra("COURSE_LEVEL_UNIT_ITEM_INDEX", it.levelUnitCourseIndex)
            intent.putExtra("courseType", 5)
            startActivity(intent)
        }
        viewModel.levelTestItem.observe(this) {
            val intent = Intent(this, ACCLevelTestLandingPageActivityPhone::class.java)
            intent.putExtra("courseSectionId", it.sectionId.toLong())
            intent.putExtra("level", it.level)
            startActivity(intent)
        }
        viewModel.hintMessage.observe(this) {
            // Any hint message ends both the load-more and refresh states of the pull layout.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
        // When getContentIfNotHandled gives null, the observer returns early and no dialog is
        // shown for that event.
        viewModel.navigationEvent.observe(this) { event ->
            event.getContentIfNotHandled() ?: return@observe
            val dialog = ConfirmDialog(this, "建议先完成前面课节的学习哦~", object : ConfirmDialog.ConfirmDialogListener {
                override fun onConfirm(dialog: ConfirmDialog?) {
                    dialog?.dismiss()
                    // Confirm runs the event's pendingTask, if there is one, after dismissing;
                    // cancel only dismisses.
                    event.pendingTask?.run()
                }

                override fun onCancel(dialog: ConfirmDialog?) {
                    dialog?.dismiss()
                }
            })
            dialog.setButtonTexts("我知道了", "我要解锁")
            dialog.show()
        }
    }

    override fun setUnlockAllLessonVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.ivUnlockAllLesson).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun handleUnitLoaded(result: AccLessonListViewModel.LessonListResult) {
        findViewById<RecyclerView>(R.id.rvBackground)?.scrollToPosition(0)
        // Replaces the whole list, unlike handleUnitUpdate, which patches items in place.
        unitListAdapter?.dataList = result.lessonItems
        unitListAdapter?.notifyDataSetChanged()
        currentPosition = result.nowProgressIndex
        // Called after currentPosition is set from nowProgressIndex, so the back-to-current check
        // and the view model's scroll use the same index.
        viewModel.scrollToCurrentProgress(result, lessonList)
        hideWaitDialog()
    }

    /** The units around the current one read again: the items shown are replaced in place. */
    override fun handleUnitUpdate(result: AccLessonListViewModel.LessonListResult) {
        val shown = unitListAdapter?.dataList ?: return
        if (shown.isEmpty()) return
        // start is where the result's first item sits in the shown list, found by equals. An empty
        // result searches for null, which gives -1 when the list holds no nulls, and then nothing
        // changes.
        val start = shown.indexOf(result.lessonItems.firstOrNull())
        if (start < 0) return
        for (i in result.lessonItems.indices) {
            // Copying stops at the end of the shown list. With 10 shown items, start 8 and 5
            // results, only indices 8 and 9 are replaced and the other three results are dropped.
            if (start + i >= shown.size) break
            shown[start + i] = result.lessonItems[i]
        }
        unitListAdapter?.notifyDataSetChanged()
        findCurrentProgressIndex(shown)
    }

    /** All units of the level: they replace the first ones when they are of the level shown. */
    override fun handleUnitState(result: AccLessonListViewModel.LessonListResult) {
        val shown = unitListAdapter?.dataList ?: return
        // Skipped when nothing is shown yet or when the result's first unit belongs to a level
        // other than viewModel.level. The wait dialog is hidden only on this path.
        if (shown.isEmpty() || result.lessonItems.firstOrNull()?.level != viewModel.level.value) {
            hideWaitDialog()
            return
        }
        // Remembers the unit at the top of the current list. If it sits at index 6 of the full
        // list, scrollToPosition(6) keeps it in view; an offset of 0 or -1 leaves the scroll where
        // it is.
        val first = shown.first()
        // Copied into a new ArrayList, so the adapter does not share the result's list.
        unitListAdapter?.dataList = ArrayList(result.lessonItems)
        unitListAdapter?.notifyDataSetChanged()
        val offset = result.lessonItems.indexOf(first)
        if (offset > 0) lessonList.scrollToPosition(offset)
        currentPosition = result.nowProgressIndex
    }

    override fun showUnitSize(showArrow: Boolean, info: ACCUnitSizeInfoBean) {
        // Status 1 shows the unfinished-level tip only when showArrow is false. Status 2 opens
        // level details with the upgrade URL, which may be null, and status 3 opens level
        // selection. Any other status, including a null systemInfo, does nothing.
        when (info.data.systemInfo?.levelLockStatus) {
            1 -> if (!showArrow) viewModel.showUnfinishedLevelTip(this, info.data.levelCnTitle)
            2 -> viewModel.showLevelDetailDialog(this, info.data.systemInfo.upgradeBuyUrl?.androidUrl, supportFragmentManager)
            3 -> viewModel.showLevelSelectDialog(this, supportFragmentManager)
            else -> {}
        }
    }

    override fun showCertificate(cert: AccCertificateBean) {
        val list = unitListAdapter?.dataList ?: return
        // The certificate applies only to the last certificate-type item. The method returns
        // silently if the list, that item or levelCertificate is missing, and null image URLs
        // become empty strings.
        val item = list.lastOrNull { it.localType == AccLessonItemTypeEnum.TYPE_ITEM_CERTIFICATE.type } ?: return
        val levelCertificate = cert.levelCertificate ?: return
        item.backgroundPhoto = levelCertificate.backgroundUrl ?: ""
        item.lockStatus = levelCertificate.lockStatus
        item.completeStatus = levelCertificate.completeStatus
        item.lockAnimationStatus = levelCertificate.lockAnimationStatus
        item.isNowProgress = levelCertificate.isNowProgress
        item.thumbnailsPhoto = levelCertificate.thumbnailsPhoto ?: ""
        item.completeThumbnailsPhoto = levelCertificate.completeThumbnailsPhoto ?: ""
        item.buyStatus = levelCertificate.buyStatus
        // The show-certificate flag is cleared before the unlock animation is scheduled, so the
        // animation is scheduled once per flag set.
        if (isShowCertificate()) {
            setShowCertificate(false)
            viewModel.scheduleUnlockAnimation(item)
        }
        unitListAdapter?.notifyDataSetChanged()
    }

    override fun showActivityInfo(bean: ShowActivityBean) {
        // Only an isShow of exactly 1 loads the picture and shows the banner; a null data field
        // hides it.
        if (bean.data?.isShow == 1) {
            Glide.with(this).load(bean.data.pictureUrl).into(findViewById<ImageView>(R.id.ivActivity))
            findViewById<FrameLayout>(R.id.flActivity).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.flActivity).visibility = View.GONE
        }
    }
}
