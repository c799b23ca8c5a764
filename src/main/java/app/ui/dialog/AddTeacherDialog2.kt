/*
 * Shows a full-screen dialog with a teacher's photo, name, WeChat account, QR code and activity
 * image, plus a button that reports a tracking event and opens a WeChat mini program. After the
 * counselor data is bound, initViews picks one of three entries by showType: a timed
 * envelope-opening sequence, an expand from a host-supplied envelope view (run by
 * EnvelopeExpandRunnable), or the opened state at once. Closing either dismisses at once or posts
 * EnvelopeShrinkRunnable, which flies the content back to the envelope view and then dismisses.
 * The envelope view and show listener are read in initViews, so callers set them before the view
 * is created. All view access goes through view(), whose cache lives until onDestroyView clears
 * it.
 */
package app.ui.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import app.analytics.TrackEventBuilder
import app.config.AppSettings
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialogFragment
import com.calmevex.stu.data.models.Counselor
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.WeChatHelper
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.util.AppUtils

/**
 * 添加老师弹窗 — 信封动画
 *
 * 进入模式：
 * - showType=1：播放信封入场动画
 * - showType=0：设置了来源视图时从来源视图位置放大展开，否则直接显示
 * - 其他：直接显示
 *
 * 关闭：
 * - showType=2：直接关闭
 * - 其他：弹窗缩小飞回来源视图，结束后关闭
 */
class AddTeacherDialog2 : BaseDialogFragment() {

    /**
     * Installed on the dialog only in initViews, so a listener stored after the view is created is
     * not applied.
     */
    private var onShowListener: DialogInterface.OnShowListener? = null
    /**
     * Called from onDismiss after the base class has handled the dismissal.
     */
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    /** 已查找过的视图缓存 */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Host view the dialog expands from and shrinks back to. When it is null, showType 0 shows
     * without animation and closing dismisses at once.
     */
    private var envelopeView: View? = null
    /**
     * Host view that is hidden when the expand finishes and made visible again when the shrink
     * starts.
     */
    internal var targetView: View? = null
    /**
     * Visibility of targetView at the time it was set, or null with no target. The shrink restores
     * targetView only when this was VISIBLE.
     */
    internal var targetVisibility: Int? = null
    /**
     * Counselor id, reported with the add-teacher click. It stays 0 when no counselor is passed.
     */
    private var teacherId: Long = 0
    /**
     * Screen x and y of the envelope view, captured in setEnvelopeView. Both runnables subtract
     * fl_root's screen position from it to get the translation offset.
     */
    internal var screenLocation = IntArray(2)

    /**
     * Mini program id passed to WeChatHelper. It is empty when the counselor has none.
     */
    private var wechatOriginalId: String = ""
    /**
     * Counselor's mini program path with its placeholders filled in by bindCounselor.
     */
    private var traceParams: String = ""

    /** 1：播放入场动画；0：从来源视图展开（无来源视图时直接显示）；其他：直接显示 */
    private var showType = 1
    /**
     * Every entry timing is a constant divided by this value, so 10000 / 20 gives 500 ms and 13000
     * / 20 gives 650 ms.
     */
    private val animationFps = 20
    /**
     * Kept so onDestroyView can cancel the entry set while it runs.
     */
    private var enterAnimator: Animator? = null

    companion object {
        /**
         * The counselor is stored as a Parcelable and read back in bindCounselor. showType decides
         * both the entry and the close behaviour.
         */
        fun newInstance(showType: Int, counselor: Counselor?): AddTeacherDialog2 {
            val dialog = AddTeacherDialog2()
            dialog.arguments = bundleOf("showType" to showType, "counselor" to counselor)
            return dialog
        }
    }

    override fun getLayoutId(): Int {
        // Both layouts are read through the same ids, so each needs every id that this class and
        // the runnables look up with a non-null type.
        return if (DeviceUtils.isTablet()) {
            R.layout.dialog_add_teacher_pad
        } else {
            R.layout.dialog_add_teacher_phone
        }
    }

    /**
     * Both dimensions fill the screen, so the dim and the envelope animation cover the whole
     * display.
     */
    override fun getWindowWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT

    override fun getWindowHeight(): Int = WindowManager.LayoutParams.MATCH_PARENT

    override fun isCancelableOnTouchOutside(): Boolean = true

    override fun initViews(contentView: View) {
        // Must run first, because it loads showType from the arguments and the when below branches
        // on it. Until then the field holds its default of 1.
        bindCounselor()
        bindClickListeners()

        when (showType) {
            1 -> {
                // 等容器布局完成后播放入场动画
                view<ConstraintLayout>(R.id.ctl_container).post {
                    // The move animator reads the container's screen location and measured height,
                    // which are only valid after layout. The check skips the sequence if the
                    // fragment was detached or its view is gone by then.
                    if (isDetached || view<ConstraintLayout?>(R.id.ctl_container) == null) return@post
                    playEnterAnimations()
                }
            }
            0 -> {
                // 有来源视图时从其位置展开，否则直接显示
                if (envelopeView != null) {
                    // Posts EnvelopeExpandRunnable to fl_root, so the expand also waits for
                    // layout.
                    animateFromTarget()
                } else {
                    showEnvelopeWithoutAnimation()
                }
            }
            else -> {
                // 直接显示，无动画
                showEnvelopeWithoutAnimation()
            }
        }

        // Applied here, so only a listener passed to setOnShowListener before initViews takes
        // effect.
        dialog?.setOnShowListener(onShowListener)
    }

    override fun onResume() {
        super.onResume()
        // Reapplies full screen and a transparent navigation bar on every resume.
        ImmersionBar.with(this).fullScreen(true).transparentNavigationBar().init()
    }

    override fun configureWindow(window: Window) {
        super.configureWindow(window)
        val decorView = window.decorView
        // Hides the navigation and status bars, and the immersive flag keeps them hidden while the
        // dialog takes touches.
        decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE
            )
        // Assigning the same attributes object back makes the window apply its current parameters
        // again.
        window.attributes = window.attributes
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.TRANSPARENT
        }
        // 70% dim behind the dialog. EnvelopeShrinkRunnable sets it to 0 when the close animation
        // starts.
        window.setDimAmount(0.7f)
    }

    /** 按 id 查找视图，找到的结果会缓存；根视图不存在时返回 null */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> view(id: Int): T {
        // A lookup that returns null is stored too, but a null entry is looked up again, so only
        // views that were found are reused. With no fragment view the method returns null. Callers
        // pass a nullable T, such as view<ConstraintLayout?>, to test whether the view still
        // exists.
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var found = cache[id]
        if (found == null) {
            val root = this.view ?: return null as T
            found = root.findViewById<View>(id)
            cache[id] = found
        }
        return found as T
    }

    // ========== 数据绑定 ==========
    private fun bindCounselor() {
        val counselor = arguments?.getParcelable<Counselor>("counselor")
        // Missing arguments or a missing key fall back to 1, the envelope sequence.
        showType = arguments?.getInt("showType", 1) ?: 1

        // A null counselor skips all binding below, leaving teacherId at 0, the id and path empty,
        // and views at their layout defaults.
        counselor?.let {
            teacherId = it.id
            wechatOriginalId = it.wechatOriginalId ?: ""
            // Fills the two literal placeholders. With trace id 42 and student id 7,
            // "p?traceUserId=%d&userId=%d" becomes "p?traceUserId=42&userId=7". No other format
            // specifiers are touched.
            traceParams = (it.wechatAppPath ?: "")
                .replace("traceUserId=%d", "traceUserId=${it.userTraceInfo?.id}")
                .replace("userId=%d", "userId=${AppSettings.getInstance().stuId}")

            // Glide loads the large image from configJson, and the portrait and QR code from
            // userTraceInfo. Only the portrait is cropped to a circle.
            Glide.with(appContext)
                .load(it.configJson?.mpPicUrl)
                .into(view<ImageView>(R.id.iv_activity))
            Glide.with(appContext)
                .load(it.userTraceInfo?.portrait)
                .circleCrop()
                .into(view<ImageView>(R.id.iv_teacher_head_pic))
            Glide.with(appContext)
                .load(it.userTraceInfo?.accountQrcodeUrl)
                .into(view<ImageView>(R.id.iv_qr_code))

            // A missing name shows as empty. A name over 16 characters keeps its first 16 plus
            // "...", so a 20-character name shows as 19 characters.
            var teacherName = it.userTraceInfo?.name ?: ""
            if (teacherName.length > 16) teacherName = teacherName.take(16) + "..."
            view<TextView>(R.id.tvTeacherName).text = teacherName
            // A missing account or button text passes null, which a TextView shows as empty text.
            view<TextView>(R.id.tv_wechat_account).text = it.userTraceInfo?.wxAccount
            view<TextView>(R.id.tv_add_teacher).text = it.configJson?.mpButtonText
        }
    }

    private fun bindClickListeners() {
        // The tracking event is reported before the launch call, so the click is counted whatever
        // the launch does.
        view<TextView>(R.id.tv_add_teacher).setDebouncedClick {
            TrackEventBuilder.obtain().apply {
                setType(1)
                setPageName("加微弹窗")
                setClickName("去添加老师")
                setId(teacherId.toInt())
                setProject("客户端 3.9.0")
            }.report()

            // Opens the mini program by its original id with the filled-in path. The last argument
            // is a message text handed to WeChatHelper.
            WeChatHelper.launchMiniProgram(
                appContext,
                wechatOriginalId,
                traceParams,
                "应用未安装，建议扫码添加哦～"
            )
        }
        view<ImageView>(R.id.iv_close).setDebouncedClick {
            // showType 2 skips the close animation. Every other type goes through animateToTarget,
            // which itself dismisses at once when there is no envelope view.
            if (showType == 2) {
                dismissIfShowing()
            } else {
                animateToTarget()
            }
        }
    }

    // ========== 入场动画（showType=1） ==========

    private fun playEnterAnimations() {
        // Timeline at 20 fps: the container slides and fades in during 0–500 ms, the seal fades
        // 650–850 ms and the lid flips 650–1250 ms. The container drops into place 1500–1800 ms,
        // the teacher info fades in 2050–2600 ms and the activity image rises 2150–3250 ms. The
        // button fades in 2700–3250 ms and the close icon 3050–3600 ms.
        val animatorSet = AnimatorSet().apply {
            playTogether(
                createContainerMoveAnimator(),
                createContainerFadeAnimator(),
                createSealFadeAnimator(),
                createLidFlipAnimator(),
                createContainerRiseAnimator(),
                createActivityRiseAnimator(),
                createTeacherInfoAlphaAnimator(),
                createCloseFadeAnimator(),
                createButtonFadeAnimator()
            )
        }
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // fl_root becomes visible only when the set starts, which is after the posted
                // layout pass.
                view<ConstraintLayout>(R.id.fl_root).visibility = View.VISIBLE
            }
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet.start()
        enterAnimator = animatorSet
    }

    private fun createContainerMoveAnimator(): Animator {
        // The location is read while the set is being built, before any translation applies, so it
        // is the laid-out position. The start value lifts the container by that y plus its
        // measured height passed through dpToPx. It ends 115 dp above its place, which is where
        // createContainerRiseAnimator later picks it up.
        val location = IntArray(2)
        view<ConstraintLayout>(R.id.ctl_container).getLocationOnScreen(location)
        return ObjectAnimator.ofFloat(
            view<ConstraintLayout>(R.id.ctl_container), "translationY",
            -(location[1].toFloat() + AppUtils.dpToPx(appContext, view<ConstraintLayout>(R.id.ctl_container).measuredHeight.toDouble())),
            -AppUtils.dpToPx(appContext, 115.0).toFloat()
        ).apply {
            duration = 10000 / animationFps.toLong()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The close icon and button stay hidden through the sequence. Their own fade
                    // animators show them again at 3050 ms and 2700 ms.
                    view<ImageView>(R.id.iv_close).visibility = View.INVISIBLE
                    view<TextView>(R.id.tv_add_teacher).visibility = View.INVISIBLE
                }
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    /**
     * Fades the container in over the same 500 ms as its slide.
     */
    private fun createContainerFadeAnimator(): Animator =
        ObjectAnimator.ofFloat(view<ConstraintLayout>(R.id.ctl_container), "alpha", 0f, 1f).apply {
            duration = 10000 / animationFps.toLong()
        }

    private fun createSealFadeAnimator(): Animator =
        ObjectAnimator.ofFloat(view<ImageView>(R.id.iv_envelope_seal), "alpha", 1f, 0f).apply {
            startDelay = 13000 / animationFps.toLong()
            duration = 4000 / animationFps.toLong()
        }

    private fun createLidFlipAnimator(): Animator =
        ObjectAnimator.ofFloat(view<FrameLayout>(R.id.fl_envelope_lid), "scaleY", 1f, 0f, 1f).apply {
            startDelay = 13000 / animationFps.toLong()
            duration = 12000 / animationFps.toLong()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Pivot at the top middle, set when the animation starts because the lid is
                    // measured by then. Scaling and the later 180° rotation both turn around the
                    // lid's top edge.
                    view<FrameLayout>(R.id.fl_envelope_lid).pivotX = view<FrameLayout>(R.id.fl_envelope_lid).measuredWidth / 2f
                    view<FrameLayout>(R.id.fl_envelope_lid).pivotY = 0f
                }
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            addUpdateListener { anim ->
                val fraction = anim.animatedValue as Float
                // 盖子压扁到接近 0 时切换为打开状态
                if ((fraction * 10).toInt() == 0) {
                    // animatedValue here is the scaleY value, not the time fraction. The branch
                    // runs on every frame where it is below 0.1; for example 0.07 × 10 = 0.7
                    // truncates to 0. Rotating 180° about the top edge flips the lid upward.
                    view<FrameLayout?>(R.id.fl_envelope_lid)?.rotation = 180f
                    view<ImageView?>(R.id.iv_lid_close)?.visibility = View.INVISIBLE
                    view<ImageView?>(R.id.iv_lid_open)?.visibility = View.VISIBLE
                }
            }
        }

    private fun createContainerRiseAnimator(): Animator {
        val ctx = appContext
        // The 115 dp must match the end value of createContainerMoveAnimator, so the container
        // continues from where the slide stopped.
        val dpInPx = AppUtils.dpToPx(ctx, 115.0).toFloat()
        return ObjectAnimator.ofFloat(
            view<ConstraintLayout>(R.id.ctl_container), "translationY", -dpInPx, 0f
        ).apply {
            // Starts at 1500 ms, 1000 ms after the slide ends, and brings the container down to
            // its laid-out position in 300 ms.
            startDelay = 30000 / animationFps.toLong()
            duration = 6000 / animationFps.toLong()
        }
    }

    private fun createActivityRiseAnimator(): Animator {
        // The activity image starts 128 dp below its place and rises from 2150 ms over 1100 ms.
        return ObjectAnimator.ofFloat(
            view<ImageView>(R.id.iv_activity), "translationY",
            AppUtils.dpToPx(requireContext(), 128.0).toFloat(), 0f
        ).apply {
            startDelay = 43000 / animationFps.toLong()
            duration = 22000 / animationFps.toLong()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // Elevation order is activity 1, envelope front 2 and teacher info 3 (set by
                    // the info animator), so the image rises from behind the envelope front.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        view<ImageView>(R.id.iv_activity).translationZ = 1f
                        view<ImageView>(R.id.iv_envelope_front).translationZ = 2f
                    }
                    view<ImageView>(R.id.iv_activity).visibility = View.VISIBLE
                }
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    private fun createTeacherInfoAlphaAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            view<ConstraintLayout>(R.id.ctl_teacher_info), "alpha", 0f, 1f
        ).apply {
            // Fades in from 2050 ms over 550 ms. translationZ 3 puts the info above the envelope
            // front.
            startDelay = 41000 / animationFps.toLong()
            duration = 11000 / animationFps.toLong()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    view<ConstraintLayout>(R.id.ctl_teacher_info).visibility = View.VISIBLE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view<ConstraintLayout>(R.id.ctl_teacher_info).translationZ = 3f
                    }
                }
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    private fun createCloseFadeAnimator(): Animator {
        return ObjectAnimator.ofFloat(view<ImageView>(R.id.iv_close), "alpha", 0f, 1f).apply {
            // The close icon is the last to appear, starting at 3050 ms, after the button at 2700
            // ms.
            startDelay = 61000 / animationFps.toLong()
            duration = 11000 / animationFps.toLong()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    view<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                }
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    private fun createButtonFadeAnimator(): Animator {
        return ObjectAnimator.ofFloat(view<TextView>(R.id.tv_add_teacher), "alpha", 0f, 1f).apply {
            startDelay = 54000 / animationFps.toLong()
            duration = 11000 / animationFps.toLong()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    view<TextView>(R.id.tv_add_teacher).visibility = View.VISIBLE
                }
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    // ========== showType=0: 从来源视图位置放大展开 ==========

    private fun animateFromTarget() {
        val envelope = envelopeView ?: return

        // Posting to fl_root defers the expand until after layout, when fl_root's screen position
        // is known.
        view<ConstraintLayout>(R.id.fl_root).post(EnvelopeExpandRunnable(envelope, this))
    }

    // ========== 直接显示，无动画 ==========

    private fun showEnvelopeWithoutAnimation() {
        // Puts every view straight into the opened-envelope state, the same state the expand
        // applies when its set starts.
        view<ConstraintLayout>(R.id.fl_root).visibility = View.VISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view<ImageView>(R.id.iv_activity).translationZ = 1f
            view<ImageView>(R.id.iv_envelope_front).translationZ = 2f
            view<ConstraintLayout>(R.id.ctl_teacher_info).translationZ = 3f
        }
        view<ConstraintLayout>(R.id.ctl_teacher_info).visibility = View.VISIBLE
        view<ImageView>(R.id.iv_envelope_seal).visibility = View.INVISIBLE
        // The lid's measured width is 0 before layout, so the pivot and the 180° rotation are
        // applied in a post. The check skips them if the view is gone or the fragment is detached.
        view<FrameLayout>(R.id.fl_envelope_lid).post {
            if (view<FrameLayout?>(R.id.fl_envelope_lid) != null && !isDetached) {
                view<FrameLayout>(R.id.fl_envelope_lid).pivotX = (view<FrameLayout>(R.id.fl_envelope_lid).measuredWidth / 2).toFloat()
                view<FrameLayout>(R.id.fl_envelope_lid).pivotY = 0f
                view<FrameLayout>(R.id.fl_envelope_lid).rotation = 180f
            }
        }
        view<ImageView>(R.id.iv_lid_close).visibility = View.INVISIBLE
        view<ImageView>(R.id.iv_lid_open).visibility = View.VISIBLE
        view<ImageView>(R.id.iv_activity).visibility = View.VISIBLE
        view<TextView>(R.id.tv_add_teacher).visibility = View.VISIBLE
    }

    // ========== 关闭动画：缩小飞回来源视图 ==========

    private fun animateToTarget() {
        // With no envelope view there is no position to fly back to, so this dismisses at once.
        val envelope = envelopeView ?: run {
            dismissIfShowing()
            return
        }

        // Posts so the shrink reads fl_root's screen position after any pending layout.
        view<ConstraintLayout>(R.id.fl_root).post(EnvelopeShrinkRunnable(envelope, this))
    }

    fun setEnvelopeView(view: View?) {
        envelopeView = view
        // The position is captured now. If the envelope view moves later, the dialog still expands
        // from, and returns to, the old spot. For showType 0 to animate, this must be called
        // before initViews.
        view?.getLocationOnScreen(screenLocation)
    }

    fun setTargetView(view: View?) {
        targetView = view
        // Visibility is read at the time of the call. The shrink uses it later to decide whether
        // to show the target again.
        targetVisibility = view?.visibility
    }

    fun setOnShowListener(listener: DialogInterface.OnShowListener) {
        onShowListener = listener
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        onDismissListener = listener
    }

    override fun onDestroyView() {
        // Cancels the entry animation, so no delayed step looks up a destroyed view.
        enterAnimator?.cancel()
        super.onDestroyView()
        // 视图已销毁，清空缓存
        viewCache?.clear()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Forwarded after the base handling, for a direct dismissal as well as one at the end of
        // the shrink animation.
        onDismissListener?.onDismiss(dialog)
    }
}
