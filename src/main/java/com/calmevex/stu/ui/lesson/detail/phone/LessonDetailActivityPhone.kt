/*
 * Shows a lesson's detail screen on phones. The cover enters and leaves with a shared-element
 * animation, and the LiveData streams of LessonDetailViewModel are bound to views, with taps
 * forwarded back to the view model. Pulling the main scroll view down eases and shrinks the cover,
 * and letting go past a threshold closes the screen through the same exit animation as the back
 * button. Share requests arrive from the view model as one-shot events, open a channel dialog and
 * then build and send a WeChat webpage message on a worker thread. Views are found once through
 * findViewCached and kept in a map, and onResume submits a study record each time the screen comes
 * back to the foreground.
 */
package com.calmevex.stu.ui.lesson.detail.phone

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppSettings
import app.share.wechat.InstanceCache
import app.analytics2.EventBuilder
import app.lesson.status.LessonStatus2
import app.analytics.TrackEventBuilder
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ShareDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.LessonDetailTransitionValueBean
import com.calmevex.stu.data.models.LessonDetailPlatform
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.afterclassshare.phone.ShareLessonStudyActivityPhone
import com.calmevex.stu.ui.lesson.detail.action.LessonDetailObserver
import com.calmevex.stu.ui.lesson.detail.model.LessonIndexedTime
import com.calmevex.stu.ui.lesson.detail.model.SectionStatus
import com.calmevex.stu.ui.lesson.detail.model.LessonTimeRange
import com.calmevex.stu.ui.lesson.detail.load.SectionType
import com.calmevex.stu.ui.lesson.detail.phone.sections.SectionAdapter
import com.calmevex.stu.ui.lesson.detail.phone.sections.SectionItemDecoration
import com.calmevex.stu.ui.lesson.detail.phone.factory.LessonDetailViewModel
import com.calmevex.stu.ui.lesson.detail.phone.factory.ShareCourseLessonParam
import com.calmevex.stu.ui.lesson.detail.widget.LessonActionTextView
import com.calmevex.stu.ui.lesson.detail.widget.LessonSchStatusView
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.BitmapUtils
import com.calmevex.stu.util.PlaceholderDrawable
import com.calmevex.stu.util.SharedElementTransition
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.DropZoomInScrollView
import com.calmevex.stu.widget.MultiShapeView
import com.calmevex.stu.widget.RoundCornerImageView
import com.calmevex.stu.widget.drawable.CircleDashDivider
import com.calmevex.stu.widget.soundeffect.MultiFunctionTextView
import com.calmevex.stu.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.HashMap
import javax.inject.Inject

class LessonDetailActivityPhone : BaseDaggerActivity() {
    /**
     * The cover's own params object. The zoom listener changes its size and margins and assigns it
     * back to the cover on every zoom step.
     */
    private lateinit var coverLayoutParams: ConstraintLayout.LayoutParams
    private lateinit var coverPhotoUrl: String
    private lateinit var viewModel: LessonDetailViewModel
    private lateinit var sectionAdapter: SectionAdapter
    /**
     * Passing 0, 0 turns off the activity's enter and exit animations, so only the shared-element
     * animation from onBackPressed is seen when the screen closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }


    /**
     * Must be set before onCreate reaches the ViewModelProviders call, which reads it to build the
     * view model.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Maps a zoom in the range 1..maxZoom to a cover scale that falls linearly from 1 to
     * finalZoom. With maxZoom 3 and finalZoom 0.9, a zoom of 1 gives 1, a zoom of 2 gives 1 -
     * (1/2) * 0.1 = 0.95, and a zoom of 3 gives 0.9.
     */
    private fun computeZoomScale(currentZoom: Float, maxZoom: Float, finalZoom: Float): Float {
        return 1f - (currentZoom - 1f) / (maxZoom - 1f) * (1f - finalZoom)
    }

    private var coverWidth = 0
    private var coverHeight = 0
    /**
     * Upper zoom limit. It is handed to the scroll view and is also the scale of the easing and
     * radius maths in the zoom listener, so these values must stay equal.
     */
    private var maxMagnification = 3f
    /**
     * Used as the finalZoom of computeZoomScale, so at full magnification the cover is 90% of its
     * measured size. The scroll view gets its own separate ratio of 0.4 in onCreate.
     */
    private var scrollZoomRatio = 0.9f
    //缓出曲线
    private var zoomCurve: (Float, Float) -> Float = { factor, input ->
        val remaining = if (factor == 1.0f) {
            (1.0f - input) * (1.0f - input)
        } else {
            // With factor 1 the curve is 1 - (1 - x)^2; with any other factor the exponent is 2 *
            // factor. For the factor 1.5 used in onCreate and x = 0.5, remaining = 0.5^3 = 0.125,
            // so the result is 0.875.
            Math.pow((1.0f - input).toDouble(), (2 * factor).toDouble()).toFloat()
        }
        1.0f - remaining
    }
    /**
     * Set once the exit starts, so the zoom listener stops resizing the cover while the out
     * animation moves it.
     */
    private var isExiting = false

    private fun onShareSectionClicked() {
        // The tag on this view is the SectionStatus placed there by the reportSection observer. A
        // tap before any tag is set returns without calling the view model.
        ViewClickUtils.setDebouncedClick(findViewCached<MultiFunctionTextView>(R.id.tv_share_report), onClick = {
            val section = it.tag ?: return@setDebouncedClick
            viewModel.onSectionClick(section as SectionStatus)
        })
    }

    override fun onBackPressed() {
        isExiting = true
        //转场动画结束后再退出
        val remove = Runnable {
            try {
                super.onBackPressed()
            } catch (e: Exception) {
            }
        }
        SharedElementTransition.animateContentOut(
                object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator?) {
                        // At the start of the out animation the root background becomes fully
                        // transparent and the title bar and dim layer are hidden, so only the
                        // animating cover and content stay visible over the screen below.
                        findViewCached<FrameLayout>(R.id.flLessonDetailRoot).setBackgroundColor(Color.alpha(0))
                        findViewCached<FrameLayout>(R.id.fl_title_bar).visibility = View.INVISIBLE
                        findViewCached<ImageView>(R.id.iv_dim).visibility = View.INVISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator?) {

                        remove.run()
                    }

                }
        )
        // The listener above has to be registered by animateContentOut before this call starts the
        // animation, or the end callback that closes the screen would not run.
        SharedElementTransition.animateTransition()
    }

    /**
     * Holds share follow-up work. It is bound to this activity and view model in
     * observeLifecycleEvents and run from onResume after a successful WeChat share.
     */
    private val shareManager = LessonDetailObserver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getIntExtra("courseType", 0)

        // The view model is created before the layout is inflated because the adapter, the status
        // formatter and all observers below read it.
        viewModel = ViewModelProviders.of(this, viewModelFactory)
                .get(LessonDetailViewModel::class.java)
        setContentView(com.calmevex.stu.R.layout.stu_lesson_detail_activity_phone)
        // A missing extra becomes an empty string, which Glide loads as a failed request, so the
        // placeholder stays until the basicInfo observer loads the real cover.
        coverPhotoUrl = intent.getStringExtra("courseDetailCoverHPhoto") ?: ""
        val transitionBean = intent.getParcelableExtra<LessonDetailTransitionValueBean>("transitionValue")
        // The end views must be registered before animateEndImageIn and animateContentIn run,
        // since those animate the cover and content set here from the bounds held in the
        // transition bean.
        SharedElementTransition.setEndViews(findViewCached<MultiShapeView>(R.id.iv_lesson_cover), findViewCached<ConstraintLayout>(R.id.cl_content), transitionBean)

        Glide.with(this).load(coverPhotoUrl).dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA)
                .placeholder(com.calmevex.stu.R.drawable.ic_class_cover_place_holder)
                .into(findViewCached<MultiShapeView>(R.id.iv_lesson_cover))

        SharedElementTransition.animateEndImageIn()
        SharedElementTransition.animateContentIn()

        val density = resources.displayMetrics.density
        // With a density of 3 the threshold is 240 px. Past it the title bar turns white with dark
        // text, and below it both become transparent.
        val scrollHeight = (density * 80).toInt()
        val navHeight = AppUtils.dpToPx(this, 54.0)
        // The title bar's isSelected flag records which look is applied, so colors change only
        // when the threshold is crossed and not on every scroll event.
        findViewCached<DropZoomInScrollView>(R.id.nested_scroll_view).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY >= scrollHeight) {
                if (!findViewCached<FrameLayout>(R.id.fl_title_bar).isSelected) {
                    findViewCached<FrameLayout>(R.id.fl_title_bar).isSelected = true
                    findViewCached<FrameLayout>(R.id.fl_title_bar).setBackgroundColor(Color.WHITE)
                    findViewCached<TextView>(R.id.tv_title_bar_title).setTextColor(resources.getColor(com.calmevex.stu.R.color.color_333333))
                }
            } else {
                if (findViewCached<FrameLayout>(R.id.fl_title_bar).isSelected) {
                    findViewCached<FrameLayout>(R.id.fl_title_bar).isSelected = false
                    findViewCached<FrameLayout>(R.id.fl_title_bar).setBackgroundColor(Color.TRANSPARENT)
                    findViewCached<TextView>(R.id.tv_title_bar_title).setTextColor(Color.TRANSPARENT)
                }
            }
            // The top content follows the main scroll offset, lagging behind it by the 54dp nav
            // height. For example, with a nav height of 162 px, a scrollY of 300 scrolls it to
            // 138, and any scrollY below 162 keeps it at 0.
            if (scrollY - navHeight >= 0) {
                findViewCached<NestedScrollView>(R.id.nsv_top_content).smoothScrollTo(scrollX, scrollY - navHeight)
            } else {
                findViewCached<NestedScrollView>(R.id.nsv_top_content).smoothScrollTo(scrollX, 0)
            }
        })


        coverLayoutParams = findViewCached<MultiShapeView>(R.id.iv_lesson_cover).layoutParams as ConstraintLayout.LayoutParams
        // Posting waits until layout has run, so the measured size is real. Until then coverWidth
        // and coverHeight stay 0, and the zoom listener scales from those values.
        findViewCached<MultiShapeView>(R.id.iv_lesson_cover).post {
            if (findViewCached<MultiShapeView?>(R.id.iv_lesson_cover) == null) {
                return@post
            }
            coverWidth = findViewCached<MultiShapeView>(R.id.iv_lesson_cover).measuredWidth
            coverHeight = findViewCached<MultiShapeView>(R.id.iv_lesson_cover).measuredHeight
        }

        findViewCached<DropZoomInScrollView>(R.id.nested_scroll_view).maximunMagnification = maxMagnification
        findViewCached<DropZoomInScrollView>(R.id.nested_scroll_view).scrollZoomRatio = 0.4f
        findViewCached<DropZoomInScrollView>(R.id.nested_scroll_view).addZoomChangeListener {
            if (isExiting) return@addZoomChangeListener
            // The raw zoom is eased and mapped back into 1..max. For a zoom of 2 with max 3, the
            // input is 0.5, the curve gives 0.875, and realRatio = 0.875 * 2 + 1 = 2.75.
            val realRatio = zoomCurve(1.5f, (it - 1) / (maxMagnification - 1)) * (maxMagnification - 1) + 1
            val initialZoom = realRatio
            val finalZoom = maxMagnification
            // Continuing the example, computeZoomScale(2.75, 3, 0.9) = 1 - (1.75 / 2) * 0.1 =
            // 0.9125 of the measured cover size.
            val currentPosition = computeZoomScale(initialZoom, finalZoom, scrollZoomRatio)

            coverLayoutParams.let {
                it.width = (coverWidth * currentPosition).toInt()
                it.height = (coverHeight * currentPosition).toInt()
                // The top margin is half the height lost, which keeps the cover's vertical center
                // in place. A 400 px cover at 0.9125 becomes 365 px with a top margin of 35 / 2 =
                // 17 by integer division.
                val top = (coverHeight - it.height) / 2
                val bottom = 0
                it.setMargins(0, top, 0, bottom)
                findViewCached<MultiShapeView>(R.id.iv_lesson_cover).layoutParams = it
                // The corner radius grows linearly from 0 at zoom 1 to 15 at full zoom. The eased
                // 2.75 from the example gives 15 / 2 * 1.75 = 13.125.
                findViewCached<MultiShapeView>(R.id.iv_lesson_cover).setRoundRadius(15 / (maxMagnification - 1) * (initialZoom - 1))
            }
        }
        findViewCached<DropZoomInScrollView>(R.id.nested_scroll_view).addOnFingerListener(object : DropZoomInScrollView.OnFingerListener {
            override fun onFingerUp(value: Float) {
                // Releasing the finger at a pull value of 1.4 or more closes the screen through
                // the same animated path as the back button. Smaller pulls only end the zoom.
                if (value >= 1.4f) {
                    onBackPressed()
                }
            }

            override fun onFingerDown() {
            }

            override fun onFingerMove(value: Float) {
            }

        })



        // This placeholder covers the content area until the first basicInfo value arrives, and
        // that observer then hides it.
        findViewCached<ImageView>(R.id.iv_section_placeholder).setImageDrawable(PlaceholderDrawable())
        // The title bar is registered for padding under the status bar before its colors, title
        // and icons are set below.
        mImmersionBar.titleBar(findViewCached<FrameLayout>(R.id.fl_title_bar))
                .navigationBarEnable(false)
                .init()
        findViewCached<FrameLayout>(R.id.fl_title_bar).setBackgroundColor(resources.getColor(com.calmevex.stu.R.color.color_course_detail_title_bar))
        findViewCached<TextView>(R.id.tv_title_bar_title).text = "课程详情"
        findViewCached<TextView>(R.id.tv_title_bar_title).setTextColor(resources.getColor(com.calmevex.stu.R.color.color_course_detail_title))
        findViewCached<ImageView>(R.id.iv_title_bar_nav_back).setImageResource(com.calmevex.stu.R.drawable.course_detail_nav_back_mobile)
        ViewClickUtils.setDebouncedClick(findViewCached<ImageView>(R.id.iv_title_bar_nav_back), onClick = {
            onBackPressed()
        })

        findViewCached<ImageView>(R.id.iv_title_bar_action_first).setImageResource(com.calmevex.stu.R.drawable.course_detail_share_mobile)
        ViewClickUtils.setDebouncedClick(findViewCached<ImageView>(R.id.iv_title_bar_action_first), onClick = {
            TrackEventBuilder.create().apply {
                // Each tap on the share icon reports a tracking event first, then asks the view
                // model to start sharing. The view model replies through the shareParam event.
                setProject("客户端3.12.0")
                setType(1)
                setPageName("移动端课程详情页")
                setClickName("分享")
                report()
            }
            viewModel.shareCourse()
        })
        // The share icon starts hidden. The shareData observer shows it only while the view model
        // holds non-null share data.
        findViewCached<ImageView>(R.id.iv_title_bar_action_first).visibility=View.GONE

        ViewClickUtils.setDebouncedClick(findViewCached<RoundCornerImageView>(R.id.iv_teacher_avatar) , onClick = {
            viewModel.publishBasicInfo()
        })

        findViewCached<View>(R.id.des_divider).background = CircleDashDivider(this)

        // The first two entries of courseTypeAndTag are passed to setEventFromMap together with
        // two code-keyed event-name maps. After the event is sent, the expand icon is hidden and
        // the full description shown, so this happens at most once per description.
        ViewClickUtils.setDebouncedClick(findViewCached<ImageView>(R.id.iv_lesson_description_expand), onClick = {
            val size = viewModel.courseTypeAndTag
            val builder = EventBuilder.create(this, null)
            builder.setEventFromMap(size[0], size[1], hashMapOf(
                    0 to "c2_app_NGKClassDetail_CourseDetailIntroduction",
                    1 to "c2_app_MITClassDetail_CourseDetailIntroduction",
                    2 to "c2_app_PhonicsClassDetailPop_CourseDetailIntroduction",
                    4 to "c2_app_SPHClassDetailPop_CourseDetailIntroduction",
                    3 to "c2_app_STEM2ClassDetailPop_CourseDetailIntroduction"
            ), hashMapOf(
                    0 to "c2_app_XKBClassDetail_CourseDetailIntroduction"
            ))
            builder.setStuId()
            builder.setCourseDetailId(viewModel.courseDetailId)
            builder.setLevel(viewModel.courseDetailLevel)
            builder.send()
            findViewCached<ImageView>(R.id.iv_lesson_description_expand).visibility = View.GONE
            findViewCached<TextView>(R.id.tv_lesson_description).visibility = View.VISIBLE
        })

        ViewClickUtils.setDebouncedClick(findViewCached<TextView>(R.id.tv_team_up), onClick = {
            viewModel.startTeamUp()
        })
        ViewClickUtils.setDebouncedClick(findViewCached<LessonActionTextView>(R.id.tv_lesson_action), onClick = {
            viewModel.enterClassroom()
        })

        // Both scroll directions are turned off so the section list lays out all its rows inside
        // the outer scroll view, which does all the scrolling.
        findViewCached<RecyclerView>(R.id.rv_lesson_section).layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }

            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        findViewCached<RecyclerView>(R.id.rv_lesson_section).addItemDecoration(SectionItemDecoration(this))
        // The adapter gets the view model so that taps on section rows can go straight to it.
        sectionAdapter = SectionAdapter(viewModel)
        findViewCached<RecyclerView>(R.id.rv_lesson_section).adapter = sectionAdapter
        onShareSectionClicked()
        // The formatter is set before the listener so that status text produced once the listener
        // is in place already uses the view model's formatting.
        findViewCached<LessonSchStatusView>(R.id.tv_lesson_status).statusFormatter = viewModel.statusFormatter
        findViewCached<LessonSchStatusView>(R.id.tv_lesson_status).setListener(statusListener)
        observeViewModel()
        observeLifecycleEvents()
        // Makes this view model reachable under the key "detailVmPhone" while the activity lives.
        // onDestroy removes it before the superclass teardown.
        InstanceCache.put("detailVmPhone",viewModel)
    }

    override fun onDestroy() {
        InstanceCache.remove("detailVmPhone")
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so a study record is submitted each time the screen comes back,
        // not only on first launch. Missing type and id extras become -1.
        val courseType = intent.getIntExtra("courseType", -1)
        val lessonId = intent.getLongExtra("courseDetailId", -1)
        // A missing classSchId becomes null, not 0, so the view model can tell a lesson without a
        // schedule from one with an id of 0.
        val lessonSchId = if (intent.hasExtra("classSchId")) {
            intent.getLongExtra("classSchId", 0L)
        } else {
            null
        }
        viewModel.submitStudyRecord(courseType, lessonId, lessonSchId)
        // The flag is a shared static flag. It is cleared before the pending action runs, so that
        // one successful share triggers it at most once.
        if (WXEntryActivity.WXShareSuccess) {
            WXEntryActivity.WXShareSuccess = false
            shareManager.runPendingAction()
        }
    }

    private fun observeViewModel() {
        viewModel.shareData.observe(this, Observer {
            findViewCached<ImageView>(R.id.iv_title_bar_action_first).visibility = if (it == null) {
                View.GONE
            } else {
                View.VISIBLE
            }
        })
        viewModel.basicInfo.observe(this, Observer {
            Glide.with(this)
                    .load(if (it.lessonCover.isNullOrEmpty()) Uri.parse("android.resource://$packageName/${R.drawable.ic_image_place_holder_hori_mobile}") else Uri.parse(it.lessonCover))
                    .into(findViewCached<MultiShapeView>(R.id.iv_lesson_cover))
            if (TextUtils.isEmpty(it.lessonLevel)) {
                findViewCached<TextView>(R.id.tv_course_level).visibility = View.GONE
            } else {
                findViewCached<TextView>(R.id.tv_course_level).visibility = View.VISIBLE
                findViewCached<TextView>(R.id.tv_course_level).text = it.lessonLevel
            }
            findViewCached<TextView>(R.id.tv_lesson_en_name).text = it.lessonEnName
            findViewCached<TextView>(R.id.tv_lesson_cn_name).text = it.lessonCnName
            findViewCached<TextView>(R.id.tv_lesson_description).text = it.lessonDes
            // The expand icon appears only when there is a description. Tapping it hides the icon
            // and shows the text.
            findViewCached<ImageView>(R.id.iv_lesson_description_expand).visibility = if (it.lessonDes.isEmpty()) View.GONE else View.VISIBLE
            Glide.with(this)
                    .load(if (it.tchPortrait.isNullOrEmpty()) Uri.parse("android.resource://$packageName/${R.drawable.ic_image_place_holder_hori_mobile}") else Uri.parse(it.tchPortrait))
                    .into(findViewCached<RoundCornerImageView>(R.id.iv_teacher_avatar))
            findViewCached<ImageView>(R.id.iv_section_placeholder).visibility = View.GONE
        })
        viewModel.awardInfo.observe(this, Observer {
            findViewCached<ImageView>(R.id.iv_mvp).visibility = if (it.isMVP ) View.VISIBLE else View.GONE


            // An award count of zero or less hides the label, and a positive count is shown as
            // plain digits.
            if (it.lessonAward > 0) {
                findViewCached<TextView>(R.id.tv_lesson_award).visibility = View.VISIBLE
                findViewCached<TextView>(R.id.tv_lesson_award).text = it.lessonAward.toString()
            } else {
                findViewCached<TextView>(R.id.tv_lesson_award).visibility = View.GONE
            }
        })
        viewModel.liveRoomStatus.observe(this, Observer {
            if (it.visible) {
                findViewCached<TextView>(R.id.tv_team_up).visibility = View.VISIBLE
                // The activated state set here can later be overwritten by statusListener, which
                // activates the button only for WAITING. Whichever runs last decides.
                findViewCached<TextView>(R.id.tv_team_up).isActivated = it.enable
            } else {
                findViewCached<TextView>(R.id.tv_team_up).visibility = View.GONE
            }
        })
        viewModel.scheduleTimes.observe(this, Observer {
            if (it.isNullOrEmpty()) {
                findViewCached<TextView>(R.id.tv_lesson_sch_time).visibility = View.GONE
            } else {
                findViewCached<TextView>(R.id.tv_lesson_sch_time).visibility = View.VISIBLE
                // The click handler is attached again on every non-empty emission, replacing the
                // one set before. An empty list only hides the view and leaves any earlier handler
                // in place.
                ViewClickUtils.setDebouncedClick(findViewCached<TextView>(R.id.tv_lesson_sch_time), onClick = {
                    viewModel.publishSchedule()
                })
            }
        })
        viewModel.tipText.observe(this, Observer {
            if (it.isNullOrEmpty()) {
                findViewCached<TextView>(R.id.tv_lesson_live_expire_time).visibility = View.GONE
            } else {
                findViewCached<TextView>(R.id.tv_lesson_live_expire_time).visibility = View.VISIBLE
                findViewCached<TextView>(R.id.tv_lesson_live_expire_time).text = it
            }
        })
        viewModel.lessonType.observe(this, Observer {
            findViewCached<LessonActionTextView>(R.id.tv_lesson_action).setLessonAction(it)
        })
        viewModel.replayStatus.observe(this, Observer {
            findViewCached<LessonActionTextView>(R.id.tv_lesson_action).setReplayStatus(it)
        })
        viewModel.statusInfo.observe(this, Observer {
            // A non-empty status string overrides any timing display. The view is reset, shows the
            // plain text and is disabled, and the time range and countdown branches are skipped.
            if (!it.status.isNullOrEmpty()) {
                findViewCached<LessonSchStatusView>(R.id.tv_lesson_status).reset()
                findViewCached<LessonSchStatusView>(R.id.tv_lesson_status).text = it.status
                findViewCached<LessonSchStatusView>(R.id.tv_lesson_status).isEnabled = false
                return@Observer
            }
            // The listener is attached again here because the early return above leaves the view
            // reset for plain-text use. Time range or countdown data is then applied according to
            // the status subtype.
            findViewCached<LessonSchStatusView>(R.id.tv_lesson_status).setListener(statusListener)
            if (it is LessonTimeRange) {
                findViewCached<LessonSchStatusView>(R.id.tv_lesson_status).setTimeRange(it.lessonStartTime, it.lessonEndTime)
            }
            if (it is LessonIndexedTime) {
                findViewCached<LessonSchStatusView>(R.id.tv_lesson_status).setCountDown(it.lessonStartTime, it.index)
            }
        })
        viewModel.classTimeText.observe(this, Observer {
            findViewCached<TextView>(R.id.tv_lesson_start_time).text = it
        })
        viewModel.cancelEnabled.observe(this, Observer {
            if (it) {
                // The prefix is exactly 7 characters, so a span starting at index 7 and running to
                // the end covers only the keyword. Only that part is drawn in the link color and
                // opens the cancel request.
                val keyword = "点我取消"
                val content = SpannableString("有事不能上课？" + keyword)
                content.setSpan(object : ClickableSpan() {
                    val color = Color.parseColor("#00A0FF")
                    override fun onClick(widget: View) {
                        viewModel.requestCancelAppoint()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = color
                    }

                }, 7, content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                // LinkMovementMethod is needed for the ClickableSpan to receive taps. Without it
                // the text would show but do nothing.
                findViewCached<TextView>(R.id.tv_cancel).movementMethod = LinkMovementMethod.getInstance()
                findViewCached<TextView>(R.id.tv_cancel).text = content
            }
            // Visibility follows the flag on every emission. The span text is only built when the
            // flag is true, so a hidden view may keep an older text.
            findViewCached<TextView>(R.id.tv_cancel).visibility = if (it) View.VISIBLE else View.GONE
        })

        viewModel.sections.observe(this, Observer {
            // An empty list hides the section block, its list and the linking line, and gives
            // nothing to the adapter, so the adapter keeps its previous rows while hidden.
            if (it.isNotEmpty()) {
                findViewCached<FrameLayout>(R.id.fl_section).visibility = View.VISIBLE
                findViewCached<RecyclerView>(R.id.rv_lesson_section).visibility = View.VISIBLE
                findViewCached<View>(R.id.view_linker_lesson_section).visibility = View.VISIBLE
                sectionAdapter.setSections(it)
            } else {
                findViewCached<FrameLayout>(R.id.fl_section).visibility = View.GONE
                findViewCached<RecyclerView>(R.id.rv_lesson_section).visibility = View.GONE
                findViewCached<View>(R.id.view_linker_lesson_section).visibility = View.GONE
            }

        })
        viewModel.reportSection.observe(this, Observer {
            // A null report section hides the report block and its linking line and skips the rest
            // of the observer.
            it ?: let {
                findViewCached<FrameLayout>(R.id.fl_study_report).visibility = View.GONE
                findViewCached<View>(R.id.view_linker_lesson_report).visibility = View.GONE
                return@Observer
            }
            findViewCached<FrameLayout>(R.id.fl_study_report).visibility = View.VISIBLE
            findViewCached<View>(R.id.view_linker_lesson_report).visibility = View.VISIBLE
            // The share button is activated while the section is unfinished, so its look depends
            // on progress even before its texts are set.
            findViewCached<MultiFunctionTextView>(R.id.tv_share_report).isActivated = !it.section.isFinished
            // Only the system report type sets the title, subtitle and button text. Other types
            // keep whatever those views showed before.
            when (it.section.section.type) {
                SectionType.SystemReport.code -> {
                    findViewCached<TextView>(R.id.tv_report_section_title).text = "学习报告"
                    findViewCached<TextView>(R.id.tv_share_report_label).text = it.section.section.subTitle
                    findViewCached<MultiFunctionTextView>(R.id.tv_share_report).text = "查看"
                }
            }
            // The tag is the data that the share-report click handler reads and passes to
            // onSectionClick.
            findViewCached<MultiFunctionTextView>(R.id.tv_share_report).tag = it.section
        })
    }

    private fun observeLifecycleEvents() {
        registerToastLiveData(viewModel)
        // The share observer is bound before its source is set. The source is null when the intent
        // has no such extra.
        shareManager.bind(this,viewModel)
        shareManager.source = intent.getStringExtra("COURSE_LEVEL_UNIT_ITEM_INDEX")
        viewModel.openReport.observe(this, Observer {
            // getContentIfNotHandled hands over each event once, so when the activity observes
            // again after being recreated it does not launch the report screen a second time. Only
            // LessonDetailPlatform data starts it.
            val data = it.getContentIfNotHandled()
            when (data) {
                is LessonDetailPlatform -> {
                    val intent = Intent(this, ShareLessonStudyActivityPhone::class.java)
                    intent.putExtra("courseId", data.courseId)
                    intent.putExtra("courseDetailId", data.courseDetailId)
                    intent.putExtra("classSchId", data.classSchId)
                    intent.putExtra("shareFromDetail", true)
                    // An isMvp value of 1 is sent as true, and any other value as false.
                    intent.putExtra("isMVP", data.isMvp == 1)
                    startActivity(intent)
                }
            }

        })
        viewModel.shareParam.observe(this, ShareEventObserver())

    }


    /**
     * Takes each share event once, shows the channel dialog, and for the chosen channel records a
     * tracking event with that channel as its position before sending the share.
     */
    private inner class ShareEventObserver : Observer<Event<ShareCourseLessonParam>> {
        override fun onChanged(event: Event<ShareCourseLessonParam>?) {
            val param = event?.getContentIfNotHandled() ?: return
            showShareChannelDialog {
                val track = TrackEventBuilder.create()
                track.setProject("客户端3.12.0")
                track.setType(1)
                track.setPageName("移动端课程详情页")
                track.setClickName("分享途径")
                track.setPosition(it)
                track.report()
                // shareWebpage runs on a new thread, so its bitmap loading, JPEG encoding and send
                // request stay off the main thread. It also uses the application context for its
                // error toast.
                Thread(Runnable {
                    shareWebpage(it, param)
                }).start()
            }

        }

    }

    private fun showShareChannelDialog(onChannelPicked: (Int) -> Unit) {
        // Each call builds and registers its own API instance, only to check before sharing
        // whether a recent enough client is installed.
        val wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        wxapi.registerApp("YOUR_WECHAT_APP_ID")
        val dialog = ShareDialog(this, object : ShareDialog.ShareActionListener {
            override fun onShare(dialog: ShareDialog?, channel: Int) {
                // If the client's supported API level is below the fixed threshold, a toast is
                // shown and the dialog closes without calling onChannelPicked, so nothing is
                // tracked or sent.
                if (wxapi.getWXAppSupportAPI() < 553779201) {
                    ToastUtils.showToastSafely(
                            this@LessonDetailActivityPhone,
                            "没有安装微信",
                            Toast.LENGTH_SHORT
                    )
                    dialog?.dismiss()
                    return
                }
                onChannelPicked.invoke(channel)
                dialog?.dismiss()
            }
        })
        // The dialog window is pinned to the bottom edge at full width with no vertical offset,
        // forming a bottom sheet.
        dialog.window!!.apply {
            setGravity(Gravity.BOTTOM)
            val lp = attributes
            lp.y = 0
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes = lp
        }
        // Shown only if not already showing, so a repeated call does not show it a second time.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    private fun shareWebpage(scene: Int, param: ShareCourseLessonParam) {
        val webpage = WXWebpageObject()
        val msg = WXMediaMessage(webpage)
        val shareData = param.shareData
        val url = try {
            // The share URL template must take its arguments in this order: courseType, schId,
            // courseDetailId, 1100, stuId. On a format error a toast appears and nothing is
            // shared.
            String.format(
                    shareData.shareUrl,
                    param.courseType,
                    param.schId,
                    param.courseDetailId,
                    1100,
                    AppSettings.getInstance().stuId
            )
        } catch (exception: Exception) {
            ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), "链接参数配置错误")
            return
        }

        webpage.webpageUrl = url
        // A cover URL gives a thumbnail scaled and cropped to a 120 px square, and no cover falls
        // back to the launcher icon.
        var bitmap = if (!TextUtils.isEmpty(param.courseDetailCover)) {
            BitmapUtils.scaleAndCropSquare(BitmapUtils.loadBitmap(param.courseDetailCover),120)
        } else {
            BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher1)
        }
        // Timeline shares always use the launcher icon as the thumbnail, even when a cover
        // thumbnail was just built.
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher1)
        }
        val shareBitmap = bitmap!!
        msg.thumbData = BitmapUtils.toJpegBytes(shareBitmap, true)
        val req = SendMessageToWX.Req()
        // Adding the current time in milliseconds gives each send a different transaction string.
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        // Timeline messages use the long title and no description. Chat messages use the short
        // title with a description. Both titles append the lesson's English name after a
        // full-width colon.
        if (scene == SendMessageToWX.Req.WXSceneTimeline) {
            msg.title = shareData.longTitle + "：" + param.courseDetailEnName
            req.scene = SendMessageToWX.Req.WXSceneTimeline
        } else {
            msg.title = shareData.shortTitle + "：" + param.courseDetailEnName
            msg.description = shareData.description
            req.scene = SendMessageToWX.Req.WXSceneSession
        }

        // A fresh API instance is created and registered on this worker thread for the send, apart
        // from the one used by the dialog check.
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        api.registerApp("YOUR_WECHAT_APP_ID")
        api.sendReq(req)
    }

    /**
     * Runs when the status view reports a status change. ENDED disables the status view, WAITING
     * alone activates the team-up button, and every status is passed on to the action button.
     */
    private val statusListener = object : LessonSchStatusView.StatusListener {
        override fun onStatusChanged(status: LessonStatus2) {
            findViewCached<LessonSchStatusView>(R.id.tv_lesson_status).isEnabled = when (status) {
                LessonStatus2.ENDED -> {
                    false
                }
                else -> true
            }
            findViewCached<LessonActionTextView>(R.id.tv_lesson_action).setLessonStatus(status)
            findViewCached<TextView>(R.id.tv_team_up).isActivated = when (status) {
                LessonStatus2.WAITING -> {
                    true
                }
                else -> false
            }
        }
    }

    /**
     * The map is created on first use, and each id is looked up once and then served from the map.
     * A null result is stored but looked up again on the next call, so a missing view is retried.
     * The cast to T is unchecked, so the caller's type argument must match the view's real class.
     */
    fun <T : View?> findViewCached(@IdRes id: Int): T {
        viewCache?:let {
            viewCache = HashMap<Int,View?>()
        }
        var cached = viewCache?.get(id)
        cached?:let {
            cached = findViewById(id)
            viewCache?.put(id,cached)
        }

        @Suppress("UNCHECKED_CAST")
        return cached as T
    }

    /**
     * Maps view ids to views found by findViewCached. It stays null until findViewCached first
     * runs.
     */
    private var viewCache: HashMap<Int, View?>? = null
}
