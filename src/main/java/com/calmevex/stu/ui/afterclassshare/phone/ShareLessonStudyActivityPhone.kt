/*
 * Shows a paged carousel of lesson-report share cards, with buttons to share the visible card,
 * save it, or go on to the lesson's homework. onCreate reads the launch extras, builds a
 * ShareManager and asks it for share data. On success it fills the adapter, centres the pager,
 * shows or hides the daily-award badge and plays the entrance animation. awaitingWxShare is set by
 * the share clicks and read in onResume, together with the static WXEntryActivity.WXShareSuccess
 * flag, to decide between claiming the award and only pulsing the forward arrow. diamondAnimating
 * blocks the back key while the award animation runs.
 */
package com.calmevex.stu.ui.afterclassshare.phone

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.gyf.immersionbar.BarHide
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.ui.afterclassshare.common.LessonLauncher
import com.calmevex.stu.ui.afterclassshare.common.ShareManager
import com.calmevex.stu.ui.afterclassshare.widget.PagerIndicator
import com.calmevex.stu.ui.afterclassshare.widget.ShakeFrameLayout
import com.calmevex.stu.ui.afterclassshare.widget.transformer.CardPageTransformer
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.diamond.CourseDiamondLayout
import com.calmevex.stu.widget.diamond.ShowCourseDiamondUtil
import com.calmevex.stu.wxapi.WXEntryActivity

import app.analytics.TrackEventBuilder
import app.share.data.ShareDataType

class ShareLessonStudyActivityPhone : BaseActivity() {

    /**
     * Built in onCreate before any click handler or fetch can use it; it serves fetching, image
     * sharing and award claiming.
     */
    private lateinit var shareLessonStudyHelper: ShareManager

    override fun onDestroy() {
        // Stops the shake that playForwardArrowPulse starts, before super.onDestroy tears the
        // views down.
        findViewById<ShakeFrameLayout>(R.id.fl_forward_work).stopShake()
        super.onDestroy()
    }

    private lateinit var adapter: PhoneShareLessonViewAdapter

    /**
     * These defaults match the defaults passed to the intent getters below, so a missing extra
     * leaves -1 or false.
     */
    private var courseType = -1

    private var courseTagType = -1

    private var courseId = -1L

    private var courseDetailId = -1L

    private var courseDetailLevel = -1

    private var courseDetailWorkTemplate = -1

    private var classSchId = -1L

    private var isFirstClass = false

    private var isMvp = false

    /**
     * Filled once in onCreate; it decides whether the forward button shows and is handed to
     * LessonLauncher.
     */
    private val sectionPages = arrayListOf<SectionPage>()

    /**
     * A value of 1 keeps the forward button visible even when sectionPages is empty.
     */
    private var hasClassAfter = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_lesson_content_activity_phone)
        mImmersionBar
            .fullScreen(true)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
        courseType = intent.getIntExtra("courseType", -1)
        courseTagType = intent.getIntExtra("courseTagType", -1)
        courseId = intent.getLongExtra("courseId", -1)
        courseDetailId = intent.getLongExtra("courseDetailId", -1)
        courseDetailLevel = intent.getIntExtra("courseDetailLevel", -1)
        courseDetailWorkTemplate = intent.getIntExtra("courseDetailWorkTemplate", -1)
        classSchId = intent.getLongExtra("classSchId", -1)
        isFirstClass = intent.getBooleanExtra("isFirstClass", false)
        isMvp = intent.getBooleanExtra("isMVP", false)
        hasClassAfter = intent.getIntExtra("isHasClassAfter", -1)

        // A null or empty extra leaves sectionPages empty.
        intent.getParcelableArrayListExtra<SectionPage>("sectionList")?.let {
            if (it.isNotEmpty()) sectionPages.addAll(it)
        }

        val shareFromDetail = intent.getBooleanExtra("shareFromDetail", false)
        shareLessonStudyHelper = ShareManager(this, courseId, courseDetailId, classSchId, isMvp, shareFromDetail)

        // 1. 返回按钮
        findViewById<ImageView>(R.id.iv_nav_back).setDebouncedClick  {
            val trackEvent = TrackEventBuilder.create()
            trackEvent.setProject("客户端3.12.0")
            trackEvent.setType(1)
            trackEvent.setPageName("课后分享页")
            trackEvent.setClickName("退出")
            trackEvent.setCourseId(courseId)
            trackEvent.setCourseDetailId(courseDetailId)
            // The from value is 1 when the page was opened from the detail screen, otherwise 0.
            trackEvent.setFrom(if (shareFromDetail) 1 else 0)
            trackEvent.report()
            onBackPressed()
        }

        findViewById<ViewPager2>(R.id.vp_share_content).apply {
            // Keeping one neighbour page bound, plus 134dp side padding on the inner RecyclerView
            // with clipToPadding off, lets the cards on either side peek in for
            // CardPageTransformer to style.
            offscreenPageLimit = 1
            (getChildAt(0) as RecyclerView).apply {
                val paddingValue = AppUtils.dipToPx(134)
                setPadding(paddingValue, 0, paddingValue, 0)
                overScrollMode = View.OVER_SCROLL_NEVER
                clipToPadding = false
            }
        }
        findViewById<ViewPager2>(R.id.vp_share_content).setPageTransformer(CardPageTransformer())
        adapter = PhoneShareLessonViewAdapter(
            findViewById<ViewPager2>(R.id.vp_share_content),
            isMvp,
        )
        findViewById<ViewPager2>(R.id.vp_share_content).adapter = adapter
        // The indicator is attached after the adapter is set, so it sees the real page set.
        findViewById<PagerIndicator>(R.id.pager_indicator).setupViewPager2(findViewById<ViewPager2>(R.id.vp_share_content))

        findViewById<ImageView>(R.id.iv_share_moments).setDebouncedClick {
            // Only this button arms the award claim; the other two clear the flag so a later
            // onResume will not claim for them.
            awaitingWxShare = true
            // currentItem selects the card the user is looking at; only the first argument differs
            // between the three buttons.
            shareLessonStudyHelper.shareImage(1, findViewById<ViewPager2>(R.id.vp_share_content).currentItem)
        }
        findViewById<ImageView>(R.id.iv_share_friends).setDebouncedClick {
            awaitingWxShare = false
            shareLessonStudyHelper.shareImage(0, findViewById<ViewPager2>(R.id.vp_share_content).currentItem)
        }
        findViewById<ImageView>(R.id.iv_share_local_save).setDebouncedClick {
            awaitingWxShare = false
            shareLessonStudyHelper.shareImage(2, findViewById<ViewPager2>(R.id.vp_share_content).currentItem)
        }
        findViewById<ShakeFrameLayout>(R.id.fl_forward_work).setDebouncedClick  {
            val trackEvent = TrackEventBuilder.create()
            trackEvent.setProject("客户端3.12.0")
            trackEvent.setType(1)
            trackEvent.setPageName("课后分享页")
            trackEvent.setClickName("前往作业")
            trackEvent.setCourseId(courseId)
            trackEvent.setCourseDetailId(courseDetailId)
            trackEvent.report()
            LessonLauncher.launch(
                context = this,
                type = hasClassAfter,
                list = sectionPages,
                courseType = courseType,
                subType = courseTagType,
                courseId = courseId,
                courseDetailId = courseDetailId,
                classSchId = classSchId,
                courseDetailLevel = courseDetailLevel,
                workTemplate = courseDetailWorkTemplate,
                firstClass = isFirstClass
            )
            // The page closes after launching, so returning from the homework does not land here
            // again.
            finish()
        }
        findViewById<ShakeFrameLayout>(R.id.fl_forward_work).apply {
            // Example: hasClassAfter 0 with no sections hides the button; hasClassAfter 1 with no
            // sections shows it.
            if (hasClassAfter != 1 && sectionPages.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
        }
        // The data type requested depends only on whether the page was opened from the detail
        // screen.
        val reportType = if (shareFromDetail) {
            ShareDataType.LESSON_DETAIL_REPORT_IMAGE_PHONE
        } else {
            ShareDataType.CLASS_ROOM_REPORT_IMAGE_PHONE
        }
        // On failure only the toast is shown; none of the visibility or animation steps below run.
        shareLessonStudyHelper.fetchShareData(reportType) { isSuccess, msg, data ->
            if (isSuccess) {
                adapter.setShareData(data)
                // Jumps without scrolling to the middle card: 5 items give index 2, and 4 items
                // also give 2.
                findViewById<ViewPager2>(R.id.vp_share_content).setCurrentItem(adapter.getItemCount() / 2, false)
                val content = data?.shareContent
                // The badge shows only when dailyShareStatus is 0. Its visibility later gates the
                // claim in onResume.
                if (content != null && content.dailyShareStatus == 0) {
                    findViewById<FrameLayout>(R.id.fl_share_award).apply { visibility = View.VISIBLE }
                    findViewById<TextView>(R.id.tv_share_award_count).apply {
                        text = content.dailyShareAwardCnt.toString()
                    }
                } else {
                    findViewById<FrameLayout>(R.id.fl_share_award).apply { visibility = View.GONE }
                }
                findViewById<ViewPager2>(R.id.vp_share_content).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.ctl_share_actions).visibility = View.VISIBLE
                // Called after the pager becomes visible, so the next layout pass fires the
                // listener it registers.
                setupContentEntranceAnimation()
            } else {
                ToastUtils.showDefaultToastSafely(this@ShareLessonStudyActivityPhone, msg)
            }
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes back key-ups for as long as the diamond animation runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && diamondAnimating) {
            //正在播放动画时，屏蔽返回事件
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    private var awaitingWxShare = false
    private fun playForwardArrowPulse() {
        // The pulse scales the arrow 1 to 1.3 over 200ms, marks it activated at the peak, then
        // scales back over 200ms. After 400ms in all, the forward button starts shaking.
        val firstAnimator = ValueAnimator.ofFloat(1f, 1.3f).apply {
            duration = 200
            addUpdateListener { anim ->
                val scale = anim.animatedValue as Float
                findViewById<ImageView>(R.id.iv_forward_arrow).scaleX = scale
                findViewById<ImageView>(R.id.iv_forward_arrow).scaleY = scale
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<ImageView>(R.id.iv_forward_arrow).isActivated = true
                }
            })
        }
        val secondAnimator = ValueAnimator.ofFloat(1.3f, 1f).apply {
            duration = 200
            addUpdateListener { anim ->
                val scale = anim.animatedValue as Float
                findViewById<ImageView>(R.id.iv_forward_arrow).scaleX = scale
                findViewById<ImageView>(R.id.iv_forward_arrow).scaleY = scale
            }
        }
        AnimatorSet().apply {
            playSequentially(firstAnimator, secondAnimator)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<ShakeFrameLayout>(R.id.fl_forward_work).startShake()
                }
            })
            start()
        }
    }

    /**
     * True from the start of showDiamondAnimation until its onEnd callback.
     */
    private var diamondAnimating = false
    override fun onResume() {
        super.onResume()
        if (WXEntryActivity.WXShareSuccess) {
            // The static flag is cleared first, so each successful share is handled only once.
            WXEntryActivity.WXShareSuccess = false
            // A claim needs both a moments share and a visible badge. Any other successful share
            // just pulses the arrow.
            val canClaim = awaitingWxShare && findViewById<FrameLayout>(R.id.fl_share_award).visibility == View.VISIBLE
            if (canClaim) {
                awaitingWxShare = false
                // The first callback fades the badge out over 160ms and then sets it to GONE,
                // which also fails the canClaim check on later resumes. The second callback plays
                // the arrow pulse.
                shareLessonStudyHelper.claimDailyAward {diamondCount ->
                    showDiamondAnimation(diamondCount,
                        {
                            /*分享奖励按钮位置的动画开始播放时，调用*/
                            findViewById<FrameLayout>(R.id.fl_share_award)
                                .animate()
                                .alpha(0f)
                                .setDuration(160)
                                .setListener(object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        super.onAnimationEnd(animation)
                                        findViewById<FrameLayout>(R.id.fl_share_award).visibility = View.GONE
                                    }
                                })
                                .start()
                        },
                        {
                            /*分享奖励按钮位置的动画播放完毕后，调用*/
                            playForwardArrowPulse()
                        })
                }
            } else {
                playForwardArrowPulse()
            }
        }
    }


    /**
     * @param onAnimDoingAfter17FpsCount 分享奖励按钮位置的动画开始播放时，调用
     * @param onEnd 分享奖励按钮位置的动画播放完毕后，调用
     */
    private fun showDiamondAnimation(
        diamondCount: Int,
        onAnimDoingAfter17FpsCount: () -> Unit,
        onEnd: () -> Unit) {
        // The root's on-screen bounds are passed as the area the diamonds animate within.
        val rootViewGlobalRect = Rect()
        findViewById<View>(R.id.ctl_root).getGlobalVisibleRect(rootViewGlobalRect)
        val rectFRealShare = Rect().apply {
            findViewById<FrameLayout>(R.id.fl_share_moment_and_award).getGlobalVisibleRect(this)
            // Scales the edges about the screen origin, not the rect centre. Example: left 500,
            // top 100, right 600, bottom 200 becomes 400, 80, 720, 240.
            left = (left * 0.8).toInt()
            top = (top * 0.8).toInt()
            right = (right * 1.2).toInt()
            bottom = (bottom * 1.2).toInt()
        }
        val rectFMargin = Rect().apply {
            // Only left and bottom are set; at density 3 they become 111px and 48px.
            val density = resources.displayMetrics.density
            left = (37 * density).toInt()
            bottom = (16 * density).toInt()
        }
        // Set before the animation starts so onKeyUp blocks back at once; only onEnd resets it.
        diamondAnimating = true
        ShowCourseDiamondUtil.getNewestDiamond(
            diamondCount,
            rectFRealShare,
            rootViewGlobalRect,
            rectFMargin,
            this,
            null,
            Gravity.BOTTOM or Gravity.LEFT,
            true,
            object : CourseDiamondLayout.DiamondShowListener {
                // Forwards to the caller's fade-out of the award badge.
                override fun onAnimDoingAfter17FpsCount() {
                    onAnimDoingAfter17FpsCount.invoke()
                }

                override fun onEnd() {
                    // Cleared before the caller's callback runs, so back works again once the
                    // pulse begins.
                    diamondAnimating = false
                    onEnd.invoke()
                }

            }
        )
    }

    private fun setupContentEntranceAnimation() {
        findViewById<ViewPager2>(R.id.vp_share_content).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself on its first call, so the entrance runs once per
                // registration, after sizes are measured.
                findViewById<ViewPager2>(R.id.vp_share_content).viewTreeObserver.removeOnGlobalLayoutListener(this)
                val ms = 500L
                findViewById<ViewPager2>(R.id.vp_share_content).apply {
                    // Starts the pager 1.3 times its height below its place. A 600px pager starts
                    // 780px down and slides up over 500ms with a slight overshoot.
                    translationY = (findViewById<ViewPager2>(R.id.vp_share_content).measuredHeight*1.3).toFloat()
                    animate()
                        .translationY(0f)
                        .setDuration(ms)
                        .setInterpolator(OvershootInterpolator(1f))
                        .start()
                }
                // 右侧按钮：全部设置为右侧外，再依次滑入
                val moment = findViewById<FrameLayout>(R.id.fl_share_moment_and_award)
                val friends = findViewById<ImageView>(R.id.iv_share_friends)
                val local = findViewById<ImageView>(R.id.iv_share_local_save)
                val forward = findViewById<ShakeFrameLayout>(R.id.fl_forward_work)
                val items = listOf(moment, friends, local, forward)
                // Every button is pushed right by the full width of the first button's parent,
                // which places it off to the right.
                val parentWidth = (items[0].parent as View).measuredWidth
                items.forEach { it.translationX = parentWidth.toFloat() }
                // The buttons wait for the pager's 500ms slide, then start 0, 100, 200 and 300ms
                // apart and run 300ms each, so the last one settles 1100ms after layout.
                findViewById<ViewPager2>(R.id.vp_share_content).postDelayed({
                    items.forEachIndexed { index, v ->
                        v.animate()
                            .setStartDelay(100L * index)
                            .setDuration(300)
                            .translationX(0f)
                            .setInterpolator(OvershootInterpolator(1f))
                            .start()
                    }
                }, ms)
            }
        })
    }
}
