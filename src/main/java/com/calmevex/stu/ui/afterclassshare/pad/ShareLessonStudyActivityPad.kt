/*
 * Shows after-class share cards in a paged carousel where the user can share the centred card to
 * moments (type 1), to friends (type 0) or save it (type 2), and can go on to homework. onCreate
 * reads the intent extras into fields, builds the ShareManager and adapter, wires the buttons and
 * fetches share data. On success it fills and centres the pager, shows the daily award badge if
 * the user has not shared yet, and schedules the entrance animation. onResume reads the static
 * share-success flag, claims the award with a diamond animation when a moments share earned it,
 * and then pulses the forward arrow. While the diamonds play, the back key is swallowed.
 */
package com.calmevex.stu.ui.afterclassshare.pad

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.OvershootInterpolator

import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.BarHide
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.ui.afterclassshare.common.LessonLauncher
import com.calmevex.stu.ui.afterclassshare.common.ShareManager
import com.calmevex.stu.ui.afterclassshare.widget.transformer.CardPageTransformer
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.diamond.CourseDiamondLayout
import com.calmevex.stu.widget.diamond.ShowCourseDiamondUtil
import com.calmevex.stu.wxapi.WXEntryActivity

import app.share.data.ShareDataType
import app.analytics.TrackEventBuilder

import kotlinx.android.synthetic.main.share_lesson_content_activity_pad.*

class ShareLessonStudyActivityPad : BaseActivity() {

    private lateinit var adapter: PadShareLessonViewAdapter
    private lateinit var shareHelper: ShareManager

    // Set true just before the diamond animation starts and cleared in its onEnd callback; onKeyUp
    // uses it to block back.
    private var isDiamondShowing = false
    // Only the moments button sets this true; the friends and save buttons clear it, so onResume
    // grants the award only after a moments share.
    private var isSharingToMoments = false

    // Each field keeps -1 (or false) when its extra is absent; the values are passed unchanged to
    // ShareManager and LessonLauncher.
    private var courseType: Int = -1
    private var courseTagType: Int = -1
    private var courseId: Long = -1
    private var courseDetailId: Long = -1
    private var courseDetailLevel: Int = -1
    private var courseDetailWorkTemplate: Int = -1
    private var classSchId: Long = -1
    private var isFirstClass: Boolean = false
    private var isMvp = false
    // An int flag, not a boolean: the value 1 makes the homework button visible.
    private var hasClassAfter: Int = -1
    private val sectionList = ArrayList<SectionPage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_lesson_content_activity_pad)
        mImmersionBar.fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init()
        courseType = intent.getIntExtra("courseType", -1)
        courseTagType = intent.getIntExtra("courseTagType", -1)
        courseId = intent.getLongExtra("courseId", -1L)
        courseDetailId = intent.getLongExtra("courseDetailId", -1L)
        courseDetailLevel = intent.getIntExtra("courseDetailLevel", -1)
        courseDetailWorkTemplate = intent.getIntExtra("courseDetailWorkTemplate", -1)
        classSchId = intent.getLongExtra("classSchId", -1L)
        isFirstClass = intent.getBooleanExtra("isFirstClass", false)
        isMvp = intent.getBooleanExtra("isMVP", false)
        hasClassAfter = intent.getIntExtra("isHasClassAfter", -1)
        // A null or empty list leaves sectionList empty, which then depends on hasClassAfter alone
        // to show the homework button.
        intent.getParcelableArrayListExtra<SectionPage>("sectionList")?.let {
            if (it.isNotEmpty()) {
                sectionList.addAll(it)
            }
        }
        // Built after the extras are read because it captures the ids, and before any click
        // handler can call it.
        shareHelper = ShareManager(
            this,
            courseId,
            courseDetailId,
            classSchId,
            isMvp,
            false
        )
        iv_nav_back.setDebouncedClick {
            //埋点：用户点击退出
            val event = TrackEventBuilder.obtain().apply {
                setProject("客户端3.12.0")
                setType(1)
                setPageName("课后分享页")
                setClickName("退出")
                setCourseId(courseId)
                setCourseDetailId(courseDetailId)
                setFrom(0)
            }
            event.report()
            onBackPressed()
        }
        // The pager's first child is its internal RecyclerView; padding it by 156dp on each side
        // with clipToPadding off lets the neighbouring cards peek in at the edges.
        vp_share_content.offscreenPageLimit = 1
        (vp_share_content.getChildAt(0) as RecyclerView).apply {
            val margin = AppUtils.dipToPx(156)
            this.setPadding(margin, 0, margin, 0)
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            clipToPadding = false
        }
        vp_share_content.setPageTransformer(CardPageTransformer())
        adapter = PadShareLessonViewAdapter(vp_share_content, isMvp)
        vp_share_content.adapter = adapter
        pager_indicator.setupViewPager2(vp_share_content)
        //分享朋友圈
        iv_share_moments.setDebouncedClick {
            isSharingToMoments = true
            shareHelper.shareImage(1, vp_share_content.currentItem)
        }
        //分享给朋友
        iv_share_friends.setDebouncedClick {
            isSharingToMoments = false
            shareHelper.shareImage(0, vp_share_content.currentItem)
        }
        //保存到本地
        iv_share_local_save.setDebouncedClick {
            isSharingToMoments = false
            shareHelper.shareImage(2, vp_share_content.currentItem)
        }
        //前往作业
        fl_forward_work.setDebouncedClick {
            //埋点：用户点击前往作业
            val event = TrackEventBuilder.obtain().apply {
                setProject("客户端3.12.0")
                setType(1)
                setPageName("课后分享页")
                setClickName("前往作业")
                setCourseId(courseId)
                setCourseDetailId(courseDetailId)
            }
            event.report()
            // Forwards every intent value to the next screen and then finishes, so back does not
            // return here.
            LessonLauncher.launch(
                this,
                hasClassAfter,
                sectionList,
                courseType,
                courseTagType,
                courseId,
                courseDetailId,
                classSchId,
                courseDetailLevel,
                courseDetailWorkTemplate,
                isFirstClass
            )
            finish()
        }
        // The homework button shows if hasClassAfter is 1 or there are sections; otherwise it is
        // removed from layout.
        if (hasClassAfter == 1 || sectionList.isNotEmpty()) {
            fl_forward_work.visibility = View.VISIBLE
        } else {
            fl_forward_work.visibility = View.GONE
        }
        shareHelper.fetchShareData(ShareDataType.CLASS_ROOM_REPORT_PAD) { isSuccess, error, data ->
            if (isSuccess) {
                adapter.setShareData(data)
                // Starts on the middle card: 5 items give index 2, 4 items also give index 2; no
                // animation.
                vp_share_content.setCurrentItem(adapter.itemCount / 2, false)
                val shareContent = data?.shareContent
                // A dailyShareStatus of 0 means no share today, so the badge shows the award
                // count; a null shareContent hides the badge.
                if (shareContent != null && shareContent.dailyShareStatus == 0) {
                    //用户未分享过
                    fl_share_award.visibility = View.VISIBLE
                    fl_share_award_count.text = shareContent.dailyShareAwardCnt.toString()
                } else {
                    fl_share_award.visibility = View.GONE
                }
                // The views are made visible before the entrance animation, whose layout listener
                // then offsets them off-screen before they are drawn.
                vp_share_content.visibility = View.VISIBLE
                ctl_share_actions.visibility = View.VISIBLE
                //渐入动画
                scheduleEntranceAnimation()
            } else {
                // On failure only a toast shows; the pager and actions are not made visible here.
                ToastUtils.showDefaultToastSafely(this, error)
            }
        }
    }

    override fun onDestroy() {
        // Stops the shake that pulseForwardArrow starts, before the activity is torn down.
        fl_forward_work.stopShake()
        super.onDestroy()
    }

    // Consumes the back key-up while diamonds animate; every other key and state falls through to
    // the default.
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDiamondShowing) {
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        //分享成功回调
        if (WXEntryActivity.WXShareSuccess) {
            // The flag is global, so it is cleared at once to keep a later resume from handling
            // the same share twice.
            WXEntryActivity.WXShareSuccess = false
            //领取奖励
            if (fl_share_award.visibility == View.VISIBLE && isSharingToMoments) {
                isSharingToMoments = false
                // The callback's Int is the award amount passed on as sunshineNum.
                shareHelper.claimDailyAward {
                    //显示获取钻石动画
                    showCourseDiamond(it, {
                        fl_share_award
                            .animate()
                            .alpha(0f)
                            .setDuration(160)
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    super.onAnimationEnd(animation)
                                    fl_share_award.visibility = View.GONE
                                }
                            }).start()
                    }, {
                        pulseForwardArrow()
                    })
                }
            } else {
                pulseForwardArrow()
            }
        }
    }

    // Waits for a layout pass so the listener can read measured heights.
    private fun scheduleEntranceAnimation() {
        vp_share_content.viewTreeObserver.addOnGlobalLayoutListener(
            EntranceAnimationListener(
                vp_share_content,
                this@ShareLessonStudyActivityPad
            )
        )
    }

    // Scales the arrow from 1 to 1.3 in 200 ms, marks it activated, scales it back in 200 ms, then
    // starts shaking the homework button after 400 ms in total.
    private fun pulseForwardArrow() {
        val pulseAnimator = ValueAnimator.ofFloat(1f, 1.3f).apply {
            duration = 200
            addUpdateListener {
                iv_forward_arrow.scaleX = animatedValue as Float
                iv_forward_arrow.scaleY = animatedValue as Float
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    iv_forward_arrow.isActivated = true
                }
            })
        }
        val restoreAnimator = ValueAnimator.ofFloat(1.3f, 1f).apply {
            duration = 200
            addUpdateListener {
                iv_forward_arrow.scaleX = animatedValue as Float
                iv_forward_arrow.scaleY = animatedValue as Float
            }
        }
        AnimatorSet().apply {
            playSequentially(pulseAnimator, restoreAnimator)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    fl_forward_work.startShake()
                }
            })
            start()
        }
    }

    // postAction runs from onAnimDoingAfter17FpsCount and between17FPSAction runs from onEnd,
    // whatever their names suggest.
    private fun showCourseDiamond(sunshineNum: Int, postAction: () -> Unit, between17FPSAction: () -> Unit) {
        val rect = Rect()
        findViewById<View>(R.id.ctl_root).getGlobalVisibleRect(rect)
        val locationRect = Rect()
        fl_share_moment_and_award.getGlobalVisibleRect(locationRect)
        // Scaling screen coordinates grows the start area and moves it away from the origin: left
        // 500 and right 600 become 400 and 720.
        locationRect.left = (locationRect.left * 0.8).toInt()
        locationRect.top = (locationRect.top * 0.8).toInt()
        locationRect.right = (locationRect.right * 1.2).toInt()
        locationRect.bottom = (locationRect.bottom * 1.2).toInt()
        val endLocationRect = Rect()
        // Only the right and top edges are set, to 37dp and 16dp in pixels (74 and 32 at density
        // 2); left and bottom stay 0.
        val density = resources.displayMetrics.density
        endLocationRect.right = (37 * density).toInt()
        endLocationRect.top = (16 * density).toInt()
        // Set before the animation starts so back is blocked for its whole run.
        isDiamondShowing = true
        ShowCourseDiamondUtil.getNewestDiamond(
            sunshineNum,
            locationRect,
            rect,
            endLocationRect,
            this,
            null,
            17 + 36,
            true,
            object : CourseDiamondLayout.DiamondShowListener {
                override fun onAnimDoingAfter17FpsCount() {
                    postAction()
                }

                override fun onEnd() {
                    isDiamondShowing = false
                    between17FPSAction()
                }
            }
        )
    }

    // Runs once: it unregisters itself on the first layout callback, then slides in the pager and
    // the bottom controls.
    private class EntranceAnimationListener(
        val view: View,
        val pad: ShareLessonStudyActivityPad
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            //分享的内容向上滑上来的动画
            pad.vp_share_content.run {
                // Starts the pager 1.1 times its own height below its place (800 px gives 880) and
                // slides it up in 500 ms with a slight overshoot.
                translationY = (measuredHeight * 1.1).toFloat()
                animate()
                    .translationY(0f)
                    .setDuration(500)
                    .setInterpolator(OvershootInterpolator(1f)).start()
            }
            //弹出其余部件的渐入效果
            listOf(
                pad.fl_share_moment_and_award,
                pad.iv_share_friends,
                pad.iv_share_local_save,
                pad.fl_forward_work
            ).also {
                // All four controls are pushed down by the height of the first control's parent,
                // so they start below it.
                val bottomFromParentHeight = (it[0].parent as View).measuredHeight
                it.forEach { view -> view.translationY = bottomFromParentHeight.toFloat() }
            }.run {
                // The 500 ms delay matches the pager slide, so the controls begin rising as it
                // settles.
                pad.vp_share_content.postDelayed(
                    StaggeredEntranceRunnable(this),
                    500L //延迟500毫秒播放动画
                )
            }
        }

        private class StaggeredEntranceRunnable(
            val views: List<View>
        ) : Runnable {
            /**
             * Each control starts 100 ms after the previous one and moves for 400 ms, so the
             * fourth starts at 300 ms and ends 700 ms after the runnable runs.
             */
            override fun run() {
                views.forEachIndexed { index, view ->
                    view.animate()
                        .setStartDelay(index * 100L)
                        .setDuration(400L)
                        .translationY(0f)
                        .setInterpolator(OvershootInterpolator(1f))
                        .start()
                }
            }
        }
    }
}
