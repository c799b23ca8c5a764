/*
 * Plays a two-phase cloud transition between activities from a singleton that owns two sets of six
 * cloud ImageViews. startWithCloudAnim builds the alt set on the current activity's decor view,
 * flies the clouds in from off-screen to cover it, and starts the target activity with a
 * "needCloudAnim" extra once the top/bottom pair finishes. playCloudEnterAnim, given the new
 * activity and that intent, builds the main set already covering the window and moves the clouds
 * back out. A view tagged CLOUD_VIEW_TAG on a decor view marks a running transition and blocks
 * re-entry. The one stored listener is handed from the first call to the second and fired when the
 * reveal ends, after which clearCloudViews releases both sets.
 */
package com.calmevex.stu.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.widget.CloudAnim.CloudAnimListener

import java.util.ArrayList
import java.util.Collections

object CloudAnimUtil {

    /**
     * Set on both containers; finding it on a decor view is how the public entry points tell that
     * a cloud overlay is already attached to that window.
     */
    private val CLOUD_VIEW_TAG = "cloudView"

    /**
     * Holds at most one listener, because startWithCloudAnim adds only when the list is empty; it
     * is filled on the starting side and fired then cleared by playCloudEnterAnim, so the callback
     * outlives the switch to another activity.
     */
    private val cloudAnimListeners = Collections.synchronizedList(ArrayList<CloudAnimListener>())

    /**
     * 左上角图片控件
     */
    private var cloudLeftTop: ImageView? = null
    /**
     * 左下角图片控件
     */
    private var cloudLeftBottom: ImageView? = null
    /**
     * 右下角图片空间
     */
    private var cloudRightBottom: ImageView? = null
    /**
     * 右上角图片空间
     */
    private var cloudRightTop: ImageView? = null
    /**
     * 顶部云彩图片空间
     */
    private var cloudTop: ImageView? = null
    /**
     * 底部云彩图片空间
     */
    private var cloudBottom: ImageView? = null

    //父控件
    private var cloudContainer: FrameLayout? = null
    /**
     * Second set of cloud views, built by buildAltCloudViews for the covering phase on the
     * starting activity; kept apart from the main set so that overlay can stay attached to the old
     * window while the main set is built on the new one.
     */
    private var altCloudLeftTop: ImageView? = null
    private var altCloudLeftBottom: ImageView? = null
    private var altCloudRightBottom: ImageView? = null
    private var altCloudRightTop: ImageView? = null
    private var altCloudTop: ImageView? = null
    private var altCloudBottom: ImageView? = null

    private var altCloudContainer: FrameLayout? = null

    /**
     * Each child gets fresh params, whose width, height and gravity the callers then overwrite.
     */
    private fun createLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Builds the main overlay: six FIT_XY views in a FrameLayout sized to a 4:3 box of the screen
     * height, attached to the decor view and then scaled. For a 1080×1920 screen, calculateWidth
     * is 2560, scale is 1080/2560 ≈ 0.42, and cloudTop is laid out at 2455×1867 px before scaling.
     * Each call replaces the fields, so a second call drops the references to an earlier main
     * overlay.
     */
    private fun buildCloudViews(activity: Activity) {
        val displayHeight = AppUtils.getScreenHeight(LawApplication.instance).toInt()
        // Container width is 4/3 of the screen height; every child size below is a fraction of
        // this width or of the height, truncated by toInt().
        val calculateWidth = 1.3333334f * displayHeight
        val scale = AppUtils.getScreenWidth(LawApplication.instance) / calculateWidth

        cloudLeftBottom = ImageView(activity)
        cloudLeftTop = ImageView(activity)
        cloudRightBottom = ImageView(activity)
        cloudRightTop = ImageView(activity)
        cloudTop = ImageView(activity)
        cloudBottom = ImageView(activity)
        cloudLeftBottom?.scaleType = ImageView.ScaleType.FIT_XY
        cloudLeftTop?.scaleType = ImageView.ScaleType.FIT_XY
        cloudRightBottom?.scaleType = ImageView.ScaleType.FIT_XY
        cloudRightTop?.scaleType = ImageView.ScaleType.FIT_XY
        cloudTop?.scaleType = ImageView.ScaleType.FIT_XY
        cloudBottom?.scaleType = ImageView.ScaleType.FIT_XY
        cloudContainer = FrameLayout(activity)
        cloudContainer?.tag = CLOUD_VIEW_TAG
        cloudContainer?.let {
            // Children are added in drawing order, so the top and bottom clouds sit underneath the
            // four corner clouds added after them.
            it.addView(this.cloudTop, createLayoutParams().also { layoutParams ->
                layoutParams.width = (calculateWidth * 0.959f).toInt()
                layoutParams.height = (displayHeight * 0.9727f).toInt()
                layoutParams.gravity = Gravity.TOP or Gravity.START
            })

            it.addView(this.cloudBottom, createLayoutParams().also { layoutParams ->
                layoutParams.width = (calculateWidth * 1.0f).toInt()
                layoutParams.height = (displayHeight * 1.0f).toInt()
                layoutParams.gravity = Gravity.BOTTOM or Gravity.END
            })

            it.addView(this.cloudLeftBottom, createLayoutParams().also { layoutParams ->
                layoutParams.width = (0.7002f * calculateWidth).toInt()
                layoutParams.height = (0.8672f * displayHeight).toInt()
                layoutParams.gravity = Gravity.BOTTOM or Gravity.START
            })

            it.addView(cloudLeftTop, createLayoutParams().also { layoutParams ->
                layoutParams.width = (0.3486f * calculateWidth).toInt()
                layoutParams.height = (0.6732f * displayHeight).toInt()
                // Only a vertical gravity is given; FrameLayout then places this child at the left
                // edge.
                layoutParams.gravity = Gravity.TOP
            })

            it.addView(cloudRightBottom, createLayoutParams().also { layoutParams ->
                layoutParams.width = (0.458f * calculateWidth).toInt()
                layoutParams.height = (0.6003f * displayHeight).toInt()
                layoutParams.gravity = Gravity.BOTTOM or Gravity.END
            })

            it.addView(cloudRightTop, createLayoutParams().also { layoutParams ->
                layoutParams.width = (0.5117f * calculateWidth).toInt()
                layoutParams.height = (0.5482f * displayHeight).toInt()
                layoutParams.gravity = Gravity.TOP or Gravity.END
            })
        }

        // The fields were assigned just above on the same call, so these !! assertions hold here.
        loadCloudImage(activity, cloudLeftBottom!!, R.drawable.cloud_left_bottom)
        loadCloudImage(activity, cloudLeftTop!!, R.drawable.cloud_left_top)
        loadCloudImage(activity, cloudRightBottom!!, R.drawable.cloud_right_bottom)
        loadCloudImage(activity, cloudRightTop!!, R.drawable.cloud_right_top)
        loadCloudImage(activity, cloudTop!!, R.drawable.cloud_top)
        loadCloudImage(activity, cloudBottom!!, R.drawable.cloud_bottom)

        (activity.window.decorView as ViewGroup).addView(cloudContainer, FrameLayout.LayoutParams(
                calculateWidth.toInt(), displayHeight).also {
            // The container is centered horizontally at its unscaled 4:3 size; when that is wider
            // than the screen, its sides extend past both edges equally.
            it.gravity = Gravity.CENTER_HORIZONTAL

        })

        // Scaling about the default center pivot makes the container's width equal the screen
        // width while keeping the cloud proportions; the height shrinks or grows by the same
        // factor.
        cloudContainer?.scaleX = scale
        cloudContainer?.scaleY = scale
    }

    /**
     * Same layout and images as buildCloudViews, written into the alt fields so the covering
     * overlay is a separate view tree from the revealing one.
     */
    private fun buildAltCloudViews(activity: Activity) {
        val displayHeight = AppUtils.getScreenHeight(LawApplication.instance).toInt()
        val calculateWidth = 1.3333334f * displayHeight
        val scale = AppUtils.getScreenWidth(LawApplication.instance) / calculateWidth

        altCloudLeftBottom = ImageView(activity)
        altCloudLeftTop = ImageView(activity)
        altCloudRightBottom = ImageView(activity)
        altCloudRightTop = ImageView(activity)
        altCloudTop = ImageView(activity)
        altCloudBottom = ImageView(activity)
        altCloudLeftBottom?.scaleType = ImageView.ScaleType.FIT_XY
        altCloudLeftTop?.scaleType = ImageView.ScaleType.FIT_XY
        altCloudRightBottom?.scaleType = ImageView.ScaleType.FIT_XY
        altCloudRightTop?.scaleType = ImageView.ScaleType.FIT_XY
        altCloudTop?.scaleType = ImageView.ScaleType.FIT_XY
        altCloudBottom?.scaleType = ImageView.ScaleType.FIT_XY
        altCloudContainer = FrameLayout(activity)
        altCloudContainer?.tag = CLOUD_VIEW_TAG
        altCloudContainer?.let {
            it.addView(this.altCloudTop, createLayoutParams().also { layoutParams ->
                layoutParams.width = (calculateWidth * 0.959f).toInt()
                layoutParams.height = (displayHeight * 0.9727f).toInt()
                layoutParams.gravity = Gravity.TOP or Gravity.START
            })

            it.addView(this.altCloudBottom, createLayoutParams().also { layoutParams ->
                layoutParams.width = (calculateWidth * 1.0f).toInt()
                layoutParams.height = (displayHeight * 1.0f).toInt()
                layoutParams.gravity = Gravity.BOTTOM or Gravity.END
            })

            it.addView(this.altCloudLeftBottom, createLayoutParams().also { layoutParams ->
                layoutParams.width = (0.7002f * calculateWidth).toInt()
                layoutParams.height = (0.8672f * displayHeight).toInt()
                layoutParams.gravity = Gravity.BOTTOM or Gravity.START
            })

            it.addView(altCloudLeftTop, createLayoutParams().also { layoutParams ->
                layoutParams.width = (0.3486f * calculateWidth).toInt()
                layoutParams.height = (0.6732f * displayHeight).toInt()
                layoutParams.gravity = Gravity.TOP
            })

            it.addView(altCloudRightBottom, createLayoutParams().also { layoutParams ->
                layoutParams.width = (0.458f * calculateWidth).toInt()
                layoutParams.height = (0.6003f * displayHeight).toInt()
                layoutParams.gravity = Gravity.BOTTOM or Gravity.END
            })

            it.addView(altCloudRightTop, createLayoutParams().also { layoutParams ->
                layoutParams.width = (0.5117f * calculateWidth).toInt()
                layoutParams.height = (0.5482f * displayHeight).toInt()
                layoutParams.gravity = Gravity.TOP or Gravity.END
            })
        }

        loadCloudImage(activity, altCloudLeftBottom!!, R.drawable.cloud_left_bottom)
        loadCloudImage(activity, altCloudLeftTop!!, R.drawable.cloud_left_top)
        loadCloudImage(activity, altCloudRightBottom!!, R.drawable.cloud_right_bottom)
        loadCloudImage(activity, altCloudRightTop!!, R.drawable.cloud_right_top)
        loadCloudImage(activity, altCloudTop!!, R.drawable.cloud_top)
        loadCloudImage(activity, altCloudBottom!!, R.drawable.cloud_bottom)

        (activity.window.decorView as ViewGroup).addView(altCloudContainer, FrameLayout.LayoutParams(
                calculateWidth.toInt(), displayHeight).also {
            it.gravity = Gravity.CENTER_HORIZONTAL

        })

        altCloudContainer?.scaleX = scale
        altCloudContainer?.scaleY = scale
    }

    /**
     * 跳转Activity带有变形动画
     */
    @JvmStatic
    fun startWithCloudAnim(activity: Activity, intent: Intent, listener: CloudAnimListener) {

        // A tagged overlay already on this window means a transition is in progress; returning
        // here also means the intent is not started a second time.
        val decorView = activity.window.decorView as ViewGroup
        val findViewWithTag = decorView.findViewWithTag<View>(CLOUD_VIEW_TAG)
        if (findViewWithTag != null) {// 云朵已经在运行中, 则直接返回, 不添加listener
            return
        }

        // The flag asks playCloudEnterAnim to run the reveal; it is set before either branch, so
        // it is present even when animations are disabled.
        intent.putExtra("needCloudAnim", true)
        // Only the first listener is kept; any later one is dropped until playCloudEnterAnim
        // clears the list.
        if (cloudAnimListeners.size == 0) {
            cloudAnimListeners.add(listener)
        }

        // With animations disabled the activity starts at once; the flag is still set, so
        // playCloudEnterAnim will still fire the stored listener.
        if (ActivityUtils.isAnimationDisabled(activity)) {
            activity.startActivity(intent)
            activity.overridePendingTransition(0, R.anim.cloud_alpha)
            return
        }

        // Builds the covering overlay; it stays on this window, tagged, after the next activity
        // starts and is removed later by clearCloudViews.
        buildAltCloudViews(activity)

        //左上角动画
        val animator = ObjectAnimator.ofFloat(this.altCloudLeftTop!!, "translationY",
                -AppUtils.getDisplayHeight(LawApplication.getAppContext()), 0f)
        val animator1 = ObjectAnimator.ofFloat(altCloudLeftTop!!, "translationX",
                -AppUtils.getDisplayWidth(LawApplication.getAppContext()), 0f)

        //右上角动画
        val animator2 = ObjectAnimator.ofFloat(altCloudRightTop!!, "translationY",
                -AppUtils.getDisplayHeight(LawApplication.getAppContext()), 0f)
        val animator3 = ObjectAnimator.ofFloat(altCloudRightTop!!, "translationX",
                AppUtils.getDisplayWidth(LawApplication.getAppContext()), 0f)
        //左下角动画
        val animator4 = ObjectAnimator.ofFloat(altCloudLeftBottom!!, "translationY",
                AppUtils.getDisplayHeight(LawApplication.getAppContext()), 0f)
        val animator5 = ObjectAnimator.ofFloat(altCloudLeftBottom!!, "translationX",
                -AppUtils.getDisplayWidth(LawApplication.getAppContext()), 0f)
        //右下角动画
        val animator6 = ObjectAnimator.ofFloat(altCloudRightBottom!!, "translationY",
                AppUtils.getDisplayHeight(LawApplication.getAppContext()), 0f)
        val animator7 = ObjectAnimator.ofFloat(altCloudRightBottom!!, "translationX",
                AppUtils.getDisplayWidth(LawApplication.getAppContext()), 0f)

        // Each corner cloud starts one display width and height off-screen toward its own corner
        // and slides to its laid-out position, so the four converge on the centre.
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator, animator1, animator4, animator5, animator7, animator6, animator3, animator2)
        // Corners take 560 ms and the top/bottom pair 680 ms; both sets start together, so the
        // pair finishes last and its end is when the screen is fully covered.
        animatorSet.duration = 560
        animatorSet.start()

        val animator8 = ObjectAnimator.ofFloat(altCloudTop!!, "translationY",
                -AppUtils.getDisplayHeight(LawApplication.getAppContext()), 0f)
        val animator9 = ObjectAnimator.ofFloat(altCloudTop!!, "translationX",
                -AppUtils.getDisplayWidth(LawApplication.getAppContext()), 0f)
        val animator10 = ObjectAnimator.ofFloat(altCloudBottom!!, "translationY",
                AppUtils.getDisplayHeight(LawApplication.getAppContext()), 0f)
        val animator11 = ObjectAnimator.ofFloat(altCloudBottom!!, "translationX",
                AppUtils.getDisplayWidth(LawApplication.getAppContext()), 0f)

        val animatorSet2 = AnimatorSet()
        animatorSet2.playTogether(animator8, animator9, animator10, animator11)
        animatorSet2.duration = 680
        animatorSet2.start()

        // Registered after start(), which still catches the end event because it comes only after
        // the 680 ms run; the activity starts only then, so the switch happens behind a complete
        // cover.
        animatorSet2.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                activity.startActivity(intent)
                // Zero enter animation for the new activity, with R.anim.cloud_alpha as the exit
                // animation of this one.
                activity.overridePendingTransition(0, R.anim.cloud_alpha)
            }

            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationStart(animator: Animator) {

            }
        })

        // 云动画 声音播放
        SoundManager.playCloud()
    }

    /**
     * 在跳转后的页面播放云朵散开动画
     */
    @JvmStatic
    fun playCloudEnterAnim(activity: Activity, intent: Intent, listener: CloudAnimListener?) {
        // Runs only for intents flagged by startWithCloudAnim; any other launch returns without
        // touching the listener list.
        if (!intent.getBooleanExtra("needCloudAnim", false)) {
            return
        }
        val findViewWithTag = (activity.window.decorView as ViewGroup).findViewWithTag<View>(CLOUD_VIEW_TAG)
        if (findViewWithTag != null) {// 云朵已经在运行中, 则直接返回
            return
        }

        // With the flag removed, a later call with this same intent returns at the first check.
        intent.removeExtra("needCloudAnim")

        val listenerSize = cloudAnimListeners.size
        // When animations are disabled, the direct listener and the stored one are notified at
        // once and the list is emptied, as the end listener below does, but no views are built.
        if (ActivityUtils.isAnimationDisabled(activity)) {
            if (listener != null) {
                listener.onAnimEnd()
            }
            if (cloudAnimListeners.size > 0 && cloudAnimListeners[0] != null) {
                cloudAnimListeners[0].onAnimEnd()
            }
            cloudAnimListeners.clear()
            return
        }

        // The main overlay starts in its resting layout, so the new window appears fully covered
        // before any movement.
        buildCloudViews(activity)

        //设置动画属性

        //左上角
        val leftTopTranslateY = ObjectAnimator.ofFloat(cloudLeftTop!!, "translationY", 0f, -AppUtils.getDisplayHeight(LawApplication.getAppContext()))
        val leftTopTranslateX = ObjectAnimator.ofFloat(cloudLeftTop!!, "translationX", 0f, -AppUtils.getDisplayWidth(LawApplication.getAppContext()))

        //左下角
        val leftBottomTranslateY = ObjectAnimator.ofFloat(cloudLeftBottom!!, "translationY", 0f, AppUtils.getDisplayHeight(LawApplication.getAppContext()))
        val leftBottomTranslateX = ObjectAnimator.ofFloat(cloudLeftBottom!!, "translationX", 0f, -AppUtils.getDisplayWidth(LawApplication.getAppContext()))

        //右下角
        val rightBottomTranslateY = ObjectAnimator.ofFloat(cloudRightBottom!!, "translationY", 0f, AppUtils.getDisplayHeight(LawApplication.getAppContext()))
        val rightBottomTranslateX = ObjectAnimator.ofFloat(cloudRightBottom!!, "translationX", 0f, AppUtils.getDisplayWidth(LawApplication.getAppContext()))

        //右上角
        val rightTopTranslateY = ObjectAnimator.ofFloat(cloudRightTop!!, "translationY", 0f, -AppUtils.getDisplayHeight(LawApplication.getAppContext()))
        val rightTopTranslateX = ObjectAnimator.ofFloat(cloudRightTop!!, "translationX", 0f, AppUtils.getDisplayWidth(LawApplication.getAppContext()))

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(leftTopTranslateY, leftTopTranslateX, leftBottomTranslateY, leftBottomTranslateX,
                rightBottomTranslateX, rightBottomTranslateY, rightTopTranslateX, rightTopTranslateY)
        // Corners wait 400 ms, then take 740 ms to leave toward their own corners, ending at 1140
        // ms.
        animatorSet.startDelay = 400
        animatorSet.duration = 740
        animatorSet.start()

        val translateY = ObjectAnimator.ofFloat(cloudTop!!, "translationY", 0f, -AppUtils.getDisplayHeight(LawApplication.getAppContext()))
        val translateX = ObjectAnimator.ofFloat(cloudTop!!, "translationX", 0f, -AppUtils.getDisplayWidth(LawApplication.getAppContext()))

        val translateY2 = ObjectAnimator.ofFloat(cloudBottom!!, "translationY", 0f, AppUtils.getDisplayHeight(LawApplication.getAppContext()))
        val translateX2 = ObjectAnimator.ofFloat(cloudBottom!!, "translationX", 0f, AppUtils.getDisplayWidth(LawApplication.getAppContext()))

        val animatorSet2 = AnimatorSet()
        animatorSet2.playTogether(translateY, translateX, translateY2, translateX2)
        // Top and bottom decelerate out over 1000 ms after the same 400 ms delay, ending at 1400
        // ms; the cleanup below relies on this set being the longer one.
        animatorSet2.interpolator = DecelerateInterpolator()
        animatorSet2.setStartDelay(400)
        animatorSet2.duration = 1000
        animatorSet2.start()

        // Listeners and cleanup are tied to the top/bottom set, which ends last.
        animatorSet2.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {}

            // Notifies the direct listener, then the one handed over from startWithCloudAnim, and
            // clears the list so a later transition can store a new one.
            override fun onAnimationEnd(animator: Animator) {
                if (listener != null) {
                    listener.onAnimEnd()
                }
                if (cloudAnimListeners.size > 0 && cloudAnimListeners[0] != null) {
                    cloudAnimListeners[0].onAnimEnd()
                }
                cloudAnimListeners.clear()

                // The overlay is found again by tag rather than through cloudContainer; removing
                // it lifts the tag, so this window can start another transition.
                val cloud = (activity.window.decorView as ViewGroup)
                        .findViewWithTag<View>(CLOUD_VIEW_TAG) as FrameLayout?
                (activity.window.decorView as ViewGroup).removeView(cloud)
                // Also detaches the alt overlay from the previous activity's window, since
                // clearCloudViews removes it from its parent.
                clearCloudViews()
            }


            override fun onAnimationRepeat(animator: Animator) {}

            override fun onAnimationStart(animator: Animator) {}
        })
    }

    /**
     * 加载云朵图片到控件
     */
    private fun loadCloudImage(activity: Activity, view: ImageView, drawableRes: Int) {
        // Decodes as RGB_565 with memory and disk caching off and no fade, with centerCrop applied
        // to the request.
        Glide.with(activity).load("").error(drawableRes).format(DecodeFormat.PREFER_RGB_565).centerCrop().dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(view)
    }

    /**
     * 清空cloud的bitmap, 避免oom
     */
    fun clearCloudViews() {
        // Drops each drawable before the views go, then detaches the alt container from whatever
        // window it is still attached to.
        altCloudBottom?.setImageDrawable(null)
        altCloudTop?.setImageDrawable(null)
        altCloudLeftBottom?.setImageDrawable(null)
        altCloudLeftTop?.setImageDrawable(null)
        altCloudRightBottom?.setImageDrawable(null)
        altCloudRightTop?.setImageDrawable(null)
        (altCloudContainer?.parent as? ViewGroup)?.removeView(altCloudContainer)
        altCloudContainer?.removeAllViews()
        altCloudContainer = null
        altCloudBottom = null
        altCloudTop = null
        altCloudLeftBottom = null
        altCloudLeftTop = null
        altCloudRightBottom = null
        altCloudRightTop = null
        // The main container is not detached here; playCloudEnterAnim's end listener removes it
        // from the decor view before calling this. Nulling every field lets a later build start
        // from scratch and leaves the singleton holding no views from finished activities.
        cloudBottom?.setImageDrawable(null)
        cloudTop?.setImageDrawable(null)
        cloudLeftBottom?.setImageDrawable(null)
        cloudLeftTop?.setImageDrawable(null)
        cloudRightBottom?.setImageDrawable(null)
        cloudRightTop?.setImageDrawable(null)
        cloudContainer?.removeAllViews()
        cloudContainer = null
        cloudBottom = null
        cloudTop = null
        cloudLeftBottom = null
        cloudLeftTop = null
        cloudRightBottom = null
        cloudRightTop = null
    }
}
