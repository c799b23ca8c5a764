/*
 * Shows the screen that appears after a learner finishes a preview section, then sends them back
 * into the same section, on to the next one, into the live class, or closes. It reads the section
 * list and a diamond award count from the intent, and takes a LessonDetailViewModel from
 * InstanceCache under a key that depends on whether the device is a phone. preSections acts as a
 * queue: its first element is the section just completed, and it is replaced when the learner
 * moves on. The awardAnimating and blockBack flags tie the diamond animation to the completion
 * APNG and to the back key. onCreate has to fill preSections and the view model before
 * setupButtons runs, because the button labels and the class hint are chosen from them.
 */
package com.calmevex.stu.ui.lesson.presections.transition

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.BarHide
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.data.models.LessonDetail
import com.calmevex.stu.data.models.LessonDetailPlatform
import com.calmevex.stu.ui.lesson.detail.action.LessonNavigator
import com.calmevex.stu.ui.lesson.detail.load.SectionType
import com.calmevex.stu.ui.lesson.detail.viewmodel.LessonDetailViewModel
import com.calmevex.stu.ui.lesson.detail.widget.DefaultStatusFormatter
import com.calmevex.stu.ui.lesson.detail.widget.LessonSchStatusView
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.util.apng.ApngDrawable
import com.calmevex.stu.util.apng.ApngImageLoadingListener
import com.calmevex.stu.util.apng.ApngImageUtils
import com.calmevex.stu.util.apng.ApngLoader
import com.calmevex.stu.util.apng.ApngPlayListener
import com.calmevex.stu.util.formatRelativeDateTime
import com.calmevex.stu.widget.diamond.CourseDiamondLayout
import com.calmevex.stu.widget.diamond.ShowCourseDiamondUtil
import app.config.AppSettings
import app.share.wechat.InstanceCache
import app.lesson.status.LessonStatus2
import app.lesson.status.LessonStatusResolver
import app.analytics.TrackEventBuilder
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

class PreSectionTransitionActivity : BaseActivity() {

    private lateinit var sectionTitleView: TextView
    private lateinit var finishedImage: ImageView
    private lateinit var tryAgainButton: TextView
    private lateinit var finishedOrClassButton: TextView
    private lateinit var classHintView: LessonSchStatusView

    /**
     * Null when the cache holds nothing of this type under the key; openSection and enterClassroom
     * then only finish.
     */
    private var detailViewModel: LessonDetailViewModel? = null
    /**
     * True while the diamond animation runs; onKeyUp consumes the back key during that time.
     */
    private var blockBack = false
    /**
     * Set in onCreate when an award exists; the APNG listener stops the completion animation while
     * it is true, and startFinishedAnimation clears it.
     */
    private var awardAnimating = false
    /**
     * The first entry is the section just completed; "下一环节" drops it and opens the new first
     * entry.
     */
    private val preSections = ArrayList<LessonDetail.Section>()
    private val statusFormatter = StatusFormatter()

    private fun showAwardDiamond(awardDiamond: Int) {
        // Waits for a layout pass so the root has real bounds; the listener removes itself so the
        // animation starts only once.
        finishedImage.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    finishedImage.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val rect = Rect()
                    findViewById<View>(R.id.ctl_root).getGlobalVisibleRect(rect)
                    // The start area is a third of the root's width and half its height, centered
                    // in the root. Example: root (0,0,1200,800) gives 400x400 and left = 600-200 =
                    // 400, top = 400-200 = 200, so the rect is (400,200,800,600).
                    val diamondWidth = rect.width() / 3
                    val diamondHeight = rect.height() / 2
                    val leftDiamondRect = Rect().apply {
                        val left = (rect.left + rect.right) / 2 - diamondWidth / 2
                        val top = (rect.top + rect.bottom) / 2 - diamondHeight / 2
                        set(left, top, left + diamondWidth, top + diamondHeight)
                    }
                    // Only right and top are set, from dp values scaled by density, so left and
                    // bottom stay 0; at density 2 this gives right 74 and top 32.
                    val rightDiamondRect = Rect().apply {
                        val displayMetrics = resources.displayMetrics
                        right = (37 * displayMetrics.density).toInt()
                        top = (16 * displayMetrics.density).toInt()
                    }
                    blockBack = true
                    ShowCourseDiamondUtil.getNewestDiamond(
                        awardDiamond,
                        leftDiamondRect,
                        rect,
                        rightDiamondRect,
                        this@PreSectionTransitionActivity,
                        null,
                        53,
                        false,
                        object : CourseDiamondLayout.DiamondShowListener {
                            // Re-enables back first, then posts the completion animation so it
                            // starts on a later frame.
                            override fun onEnd() {
                                blockBack = false
                                finishedImage.post { startFinishedAnimation() }
                            }

                            override fun onAnimDoingAfter17FpsCount() {}
                        })
                }
            })
    }

    private fun setupButtons() {
        // Clicks are debounced; this button replays the current first section, or closes when the
        // list is empty.
        ViewClickUtils.setDebouncedClick(tryAgainButton) {
            trackButtonClick(it)
            if (preSections.isNotEmpty()) {
                openSection(preSections.first())
            } else {
                finish()
            }
        }

        ViewClickUtils.setDebouncedClick(finishedOrClassButton) {
            trackButtonClick(it)
            val btnText = it.text.toString()
            // The action depends on the button's current label; "下一环节" with one or no section left
            // falls through to finish().
            if (btnText == "下一环节" && preSections.size > 1) {
                preSections.removeAt(0)
                openSection(preSections.first())
            } else if (btnText == "进入教室") {
                enterClassroom(it)
            } else {
                finish()
            }
        }

        // 下一环节或者完成
        if (preSections.size > 1) {
            classHintView.visibility = View.GONE
            finishedOrClassButton.text = "下一环节"
            return
        } else {
            finishedOrClassButton.text = "完成"
            classHintView.visibility = View.GONE
        }
        // 当前为上课状态('倒计时','上课中') 则按钮显示为 "进入教室"，否则为完成
        val detail = detailViewModel?.lessonDetail?.value
        if (detail != null && detail is LessonDetailPlatform) {
            // Only the first class schedule is checked; a null or empty list leaves the "完成"
            // default.
            val firstClass = detail.classSchList?.getOrNull(0)
            firstClass?.let { sch ->
                val startTime: LocalDateTime = sch.classStartTime
                val currentTime = LocalDateTime.now()
                val status =
                    LessonStatusResolver.resolveByStatus(
                        startTime,
                        currentTime,
                        detail.classSchStatus)
                val isCountdownOrInClass =
                    status == LessonStatus2.COUNT_DOWN || status == LessonStatus2.IN_CLASS
                val isStartDateToday = sch.classStartTime.toLocalDate() == LocalDate.now()
                finishedOrClassButton.text = if (isCountdownOrInClass) "进入教室" else "完成"
                // The countdown hint appears only for a class that starts today and has not ended,
                // even if the label stays "完成".
                if (status != LessonStatus2.ENDED && isStartDateToday) {
                    classHintView.visibility = View.VISIBLE
                    classHintView.statusFormatter = statusFormatter
                    val classStartTime: LocalDateTime = sch.classStartTime
                    classHintView.setCountDown(classStartTime, detail.classSchStatus)
                } else {
                    classHintView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Clearing the flag first keeps onAnimationStart from stopping the playback this call starts;
     * nothing plays if the drawable is not an APNG.
     */
    private fun startFinishedAnimation() {
        awardAnimating = false
        val drawable = finishedImage.drawable as? ApngDrawable
        drawable?.start()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or empty extra leaves preSections empty, so the title is not set and both
        // buttons just finish.
        intent.getParcelableArrayListExtra<LessonDetail.Section>("preSectionList")?.let {
            if (it.isNotEmpty()) {
                preSections.addAll(it)
            }
        }
        val awardDiamond = intent.getIntExtra("AwardDiamond", 0)
        // The key uses the same phone check as the layout choice below.
        detailViewModel = InstanceCache.get(if (DeviceUtils.isPhone()) "detailVmPhone" else "detailVmPad") as? LessonDetailViewModel
        setContentView(
            if (DeviceUtils.isPhone()) R.layout.pre_section_transition_activity_phone
            else R.layout.pre_section_transition_activity_pad
        )
        mImmersionBar.fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init()

        sectionTitleView = findViewById(R.id.tv_pre_section_title)
        finishedImage = findViewById(R.id.iv_finished)
        tryAgainButton = findViewById(R.id.tv_try_again)
        finishedOrClassButton = findViewById(R.id.tv_finished_or_to_class)
        classHintView = findViewById(R.id.tv_class_hint)

        // The loader is initialized before loadImage uses it.
        ApngLoader.init(this)
        val apngUri = ApngImageUtils.Scheme.ASSETS.wrap("pre_section_finished.png")
        val apngListener = object : ApngPlayListener {
            override fun onAnimationStart(
                drawable: ApngDrawable?,
                imageView: ImageView?
            ) {
                // 钻石动画进行中时先停住完成动画，动画结束后再播放
                if (awardAnimating && imageView != null) {
                    imageView.post {
                        drawable?.stop()
                    }
                }
            }

            override fun onAnimationEnd(
                drawable: ApngDrawable?,
                imageView: ImageView?
            ) {}

            override fun onAnimationRepeat(
                drawable: ApngDrawable?,
                imageView: ImageView?
            ) {}
        }
        ApngLoader.loadImage(apngUri, finishedImage, ApngImageLoadingListener(apngListener))
        if (preSections.isNotEmpty()) {
            val section = preSections.first()
            sectionTitleView.text = "恭喜你 完成${section.title}"
        }
        setupButtons()

        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(R.id.iv_nav_back)) {
            onBackPressed()
        }

        // With no award, awardAnimating stays false and the completion animation is not held back.
        if (awardDiamond > 0) {
            awardAnimating = true
            showAwardDiamond(awardDiamond)
        }
    }

    override fun onDestroy() {
        (finishedImage.drawable as? ApngDrawable)?.stop()
        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the hardware back key is swallowed, and only while blockBack is set.
        if (keyCode == KeyEvent.KEYCODE_BACK && blockBack) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun openSection(section: LessonDetail.Section) {
        // Word and PicBook open synchronously and reach finish() at the end; Video waits for a
        // server check.
        val detail = detailViewModel?.lessonDetail?.value
        if (detail != null) {
            when {
                section.type == SectionType.Word.code -> {
                    LessonNavigator.openKeyPointCard(this, detail, preSections)
                }
                section.type == SectionType.Video.code -> {
                    // A Video section opens only if the view model finds a task of the same type;
                    // otherwise the screen closes.
                    val classTask = detailViewModel?.findSectionByType(section.type)
                    if (classTask != null) {
                        val classSchList = detail.classSchList
                        detailViewModel?.request?.checkLessonStatus(
                            AppSettings.getInstance().stuId,
                            detail.courseType,
                            detail.courseDetailId,
                            if (classSchList.isNullOrEmpty()) null else classSchList[0].classSchId,
                            classTask
                        ) { success, msg ->
                            if (success) {
                                LessonNavigator.openPreview(
                                    this,
                                    detail,
                                    preSections,
                                    classTask)
                            } else {
                                ToastUtils.showDefaultToastSafely(
                                    this, msg?.errorMessage ?: "请求出错了")
                            }
                            // finish() runs in the callback whatever the result, so the screen
                            // stays open while the request runs; the return below keeps the
                            // finish() at the end from closing it early.
                            finish()
                        }
                    } else {
                        finish()
                    }
                    return
                }
                section.type == SectionType.PicBook.code -> {
                    LessonNavigator.openNgkBook(this, detail, preSections)
                }
            }
        }
        // Reached after Word and PicBook, for unknown types, and when no lesson detail exists.
        finish()
    }

    private fun enterClassroom(view: View) {
        val detail = detailViewModel?.lessonDetail?.value
        // Uses the first class schedule as the class to start.
        val section = detail?.classSchList?.get(0)
        val detailVM = detailViewModel
        if (detailVM != null && detail != null && section != null && detail is LessonDetailPlatform) {
            LessonNavigator.startClass(this, detailVM, detail, section, null);
            // The screen stays open for 2000 ms after startClass before it closes.
            view.postDelayed({ finish() }, 2000)
        } else {
            finish()
        }
    }

    private fun trackButtonClick(view: TextView) {
        // No event is reported when there is no section to classify.
        if (preSections.isEmpty()) {
            return
        }
        // kind comes from the first section: Word 0, Video 1 if titled "看绘本" else 2, PicBook 3,
        // anything else -1.
        val kind = preSections.first().type.let { type ->
            when {
                type == SectionType.Word.code -> 0
                type == SectionType.Video.code ->
                    if (preSections.first().title == "看绘本") 1 else 2
                type == SectionType.PicBook.code -> 3
                else -> -1
            }
        }
        // position comes from the clicked button's label; any other label, such as "完成", maps to
        // 3.
        val position = when (view.text.toString()) {
            "再看一遍" -> 0
            "下一环节" -> 1
            "进入教室" -> 2
            else -> 3
        }
        TrackEventBuilder
            .obtain()
            .apply {
                setProject("客户端3.12.0")
                setType(1)
                setPageName("预习环节")
                setClickName("环节结束页")
                setCourseDetailId(
                    detailViewModel?.lessonDetail?.value?.courseDetailId
                        ?: 0L)
                setKind(kind)
                setPosition(position)
                report()
            }
    }

    /**
     * Changes only the WAITING text: a class starting today reads "课程将于" + relative time + "开课", a
     * class on another day gets an empty string, and every other status uses the parent's format.
     */
    class StatusFormatter : DefaultStatusFormatter() {
        override fun formatStatus(
            classStartTime: LocalDateTime?,
            status: LessonStatus2,
            duration: Duration
        ): String {
            return when (status) {
                LessonStatus2.WAITING -> {
                    if (classStartTime != null &&
                        classStartTime.toLocalDate() == LocalDate.now()
                    ) {
                        "课程将于" +
                                formatRelativeDateTime(classStartTime) +
                                "开课"
                    } else {
                        ""
                    }
                }
                else -> super.formatStatus(classStartTime, status, duration)
            }
        }
    }
}
