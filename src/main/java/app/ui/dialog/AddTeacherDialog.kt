/*
 * Shows a counselor's WeChat contact card inside an envelope-style dialog, and opens a mini
 * program when the add button is pressed. newInstance packs showType and the counselor into the
 * fragment arguments. initViews reads them in bindCounselor, wires the clicks, then picks an
 * entrance: a staggered intro animation, a grow-out from an anchor view, or the already-open
 * envelope shown at once. Closing either dismisses directly or shrinks back into the anchor
 * through CollapseEnvelopeTask. The anchor's screen position is captured by setAnchorView into
 * anchorLocation, which both the expand and the collapse tasks read as their target offset.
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
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf

import com.bumptech.glide.Glide
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialogFragment
import com.calmevex.stu.data.models.Counselor
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.util.WeChatHelper
import com.calmevex.stu.util.AppUtils
import app.analytics.TrackEventBuilder
import app.config.AppSettings

/**
 * 添加老师微信弹窗
 */
class AddTeacherDialog : BaseDialogFragment() {

    /**
     * Optional view the envelope grows from and shrinks back into; when it is null, type 0 opens
     * the static envelope and the close button dismisses without animation.
     */
    private var anchorView: View? = null
    /**
     * Counselor id sent with the click event; it stays 0 when no counselor was passed in the
     * arguments.
     */
    private var teacherId: Long = 0
    /**
     * Only installed on the dialog inside initViews, so it must be set before the view is created
     * to take effect.
     */
    private var showDialogListener: DialogInterface.OnShowListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Screen x and y of the anchor as of the setAnchorView call; the expand and collapse tasks
     * read it as their target, so a later move of the anchor is not reflected.
     */
    internal var anchorLocation = IntArray(2)
    /**
     * Mini program id and launch path handed to WeChatHelper; both stay empty when no counselor is
     * passed.
     */
    private var wechatOriginalId: String = ""
    private var trackingParams: String = ""
    /**
     * Entrance style, overwritten from the arguments in bindCounselor: 1 plays the intro, 0
     * expands from the anchor, other values show the open envelope; 2 also makes close skip the
     * collapse.
     */
    private var showType = 1

    // 动画帧率，延时和时长按 帧数 * 1000 / fps 计算
    private var fps = 20
    /**
     * Held so onDestroyView can cancel it; the anchor expand and collapse sets are started without
     * being stored.
     */
    private var introAnimator: Animator? = null

    companion object {
        /**
         * The counselor travels as a Parcelable in the arguments, so it survives fragment
         * recreation; it may be null, and then bindCounselor binds nothing.
         */
        fun newInstance(showType: Int, counselorBean: Counselor?): AddTeacherDialog {
            val dialog = AddTeacherDialog()
            val args = bundleOf("showType" to showType, "counselor" to counselorBean)
            dialog.arguments = args
            return dialog
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_add_teacher_pad
    }

    /**
     * On tablets the width is the display width minus 20 dp of margin on each side, converted to
     * pixels by AppUtils.dpToPx; on phones the window fills the width.
     */
    override fun getWindowWidth(): Int {
        return if (DeviceUtils.isTablet()) {
            AppUtils.getDisplayWidth(requireContext()).toInt() - AppUtils.dpToPx(requireContext(), 20.0) * 2
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun getWindowHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun isCancelableOnTouchOutside(): Boolean {
        return true
    }

    /**
     * bindCounselor must run first, because it sets showType from the arguments and the branch
     * below reads it; before that the field holds its default of 1.
     */
    override fun initViews(view: View) {
        bindCounselor()
        bindClicks()

        when (showType) {
            // Posted so the container has been laid out, since the slide-up reads its measured
            // height and screen position; the check skips the intro if the fragment was detached
            // or its view is gone by then.
            1 -> requireView().findViewById<View>(R.id.ctl_container).post {
                if (!isDetached && this.view?.findViewById<View>(R.id.ctl_container) != null) {
                    playIntroAnimation()
                }
            }

            0 -> if (anchorView != null) {
                expandFromAnchor()
            } else {
                showStaticEnvelope()
            }

            else -> showStaticEnvelope()
        }

        // Only the listener set before this point is installed; a later setOnShowListener call
        // only updates the field.
        dialog?.setOnShowListener(showDialogListener)
    }

    /** Cancels the intro, so no delayed step runs on a destroyed view. */
    override fun onDestroyView() {
        introAnimator?.cancel()
        super.onDestroyView()
    }

    override fun configureWindow(window: Window) {
        super.configureWindow(window)
        // Hides the navigation bar with the immersive flag, which keeps it hidden until the user
        // swipes in from the edge.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE)
        // Assigning the attributes back through the setter makes the window apply them again.
        window.attributes = window.attributes
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.TRANSPARENT
        }
        // Dims what lies behind the transparent window to 70 %; the collapse task drops this to 0
        // as the envelope shrinks away.
        window.setDimAmount(0.7f)
    }

    override fun onResume() {
        super.onResume()
        // Re-applied on every resume, so the system bars are hidden again each time the dialog
        // comes back to the foreground.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The outside listener runs after the fragment's own dismiss handling.
        dismissListener?.onDismiss(dialog)
    }

    fun setAnchorView(anchor: View?) {
        anchorView = anchor
        // Takes a one-time snapshot of the anchor's screen position, so the anchor should already
        // be laid out when this is called. Passing null keeps the old coordinates, but they go
        // unused because anchorView is then null.
        anchorView?.getLocationOnScreen(anchorLocation)
    }

    fun setOnShowListener(listener: DialogInterface.OnShowListener) {
        showDialogListener = listener
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    private fun bindCounselor() {
        // Both values come from the Bundle built in newInstance; without arguments, showType falls
        // back to 1.
        val counselorBean = arguments?.getParcelable<Counselor>("counselor")
        showType = arguments?.getInt("showType", 1) ?: 1

        counselorBean?.let { counselor ->
            teacherId = counselor.id
            wechatOriginalId = counselor.wechatOriginalId ?: ""
            // Fills the %d placeholders: a path with traceUserId=%d&userId=%d, trace id 42 and
            // student id 7 becomes traceUserId=42&userId=7. A null userTraceInfo puts the text
            // null into the path.
            trackingParams = (counselor.wechatAppPath ?: "")
                .replace("traceUserId=%d", "traceUserId=${counselor.userTraceInfo?.id}")
                .replace("userId=%d", "userId=${AppSettings.getInstance().stuId}")

            // The activity picture, the round-cropped portrait and the QR code are looked up
            // through requireView, so this needs the view to exist, which holds when initViews
            // calls it.
            Glide.with(appContext)
                .load(counselor.configJson?.padPicUrl)
                .into(requireView().findViewById<ImageView>(R.id.iv_activity))

            Glide.with(appContext)
                .load(counselor.userTraceInfo?.portrait)
                .circleCrop()
                .into(requireView().findViewById<ImageView>(R.id.iv_teacher_head_pic))

            Glide.with(appContext)
                .load(counselor.userTraceInfo?.accountQrcodeUrl)
                .into(requireView().findViewById<ImageView>(R.id.iv_qr_code))

            // Names longer than 16 characters are cut: a 20-character name shows its first 16
            // followed by ..., while a name of exactly 16 stays whole.
            requireView().findViewById<TextView>(R.id.tvTeacherName).text =
                (counselor.userTraceInfo?.name?.toString() ?: "").let { name ->
                    if (name.length > 16) name.take(16) + "..." else name
                }

            requireView().findViewById<TextView>(R.id.tv_wechat_account).text =
                counselor.userTraceInfo?.wxAccount

            requireView().findViewById<TextView>(R.id.tv_add_teacher).text =
                counselor.configJson?.padButtonText
        }
    }

    private fun bindClicks() {
        // Reports the click first, then opens the mini program with the id and path built in
        // bindCounselor; the last argument is a message suggesting the user scan the code instead.
        ViewClickUtils.setDebouncedClick(requireView().findViewById<TextView>(R.id.tv_add_teacher)) {
            TrackEventBuilder.obtain().apply {
                setType(1)
                setPageName("加微弹窗")
                setClickName("去添加老师")
                setId(teacherId.toInt())
                setProject("客户端 3.9.0")
                report()
            }
            WeChatHelper.launchMiniProgram(
                appContext,
                wechatOriginalId,
                trackingParams,
                "应用未安装，建议扫码添加哦～"
            )
        }

        ViewClickUtils.setDebouncedClick(requireView().findViewById<ImageView>(R.id.iv_close)) {
            // Plain dismiss when showType is 2 or there is no anchor; otherwise the collapse task
            // animates into the anchor and dismisses the dialog when it ends.
            if (showType == 2 || anchorView == null) {
                dismissIfShowing()
                return@setDebouncedClick
            }
            collapseToAnchor()
        }
    }

    /**
     * Posted on fl_root so the task reads the root's screen position after layout.
     */
    private fun collapseToAnchor() {
        anchorView?.let { anchor ->
            requireView().findViewById<View>(R.id.fl_root).post(CollapseEnvelopeTask(anchor, this))
        }
    }

    /**
     * Posted after layout like collapseToAnchor; with no anchor nothing happens, but initViews
     * only calls it when one is set.
     */
    private fun expandFromAnchor() {
        anchorView?.let { anchor ->
            requireView().findViewById<View>(R.id.fl_root).post(ExpandEnvelopeTask(anchor, this))
        }
    }

    /**
     * Shows the intro's end state at once. The picture sits behind the envelope front and the
     * teacher info above both, the seal is hidden, the lid is flipped open, and the picture and
     * add button are visible.
     */
    private fun showStaticEnvelope() {
        requireView().findViewById<View>(R.id.fl_root).visibility = View.VISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<View>(R.id.iv_activity).translationZ = 1f
            requireView().findViewById<View>(R.id.iv_envelope_front).translationZ = 2f
            requireView().findViewById<View>(R.id.ctl_teacher_info).translationZ = 3f
        }

        requireView().findViewById<View>(R.id.ctl_teacher_info).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.iv_envelope_seal).visibility = View.INVISIBLE
        // Posted because the lid's measured width is only known after layout; with the pivot at
        // its top centre, a 180-degree rotation flips the lid up around its top edge.
        requireView().findViewById<View>(R.id.fl_envelope_lid).post {
            if (view?.findViewById<View>(R.id.fl_envelope_lid) != null && !isDetached) {
                requireView().findViewById<View>(R.id.fl_envelope_lid).pivotX =
                    (requireView().findViewById<View>(R.id.fl_envelope_lid).measuredWidth / 2).toFloat()
                requireView().findViewById<View>(R.id.fl_envelope_lid).pivotY = 0f
                requireView().findViewById<View>(R.id.fl_envelope_lid).rotation = 180f
            }
        }

        requireView().findViewById<View>(R.id.iv_lid_close).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.iv_lid_open).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.iv_activity).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.tv_add_teacher).visibility = View.VISIBLE
    }

    /**
     * Runs every part together, staggered by their startDelay values. At fps 20, n frames last n *
     * 50 ms: container slide and fade 0–500 ms, seal fade 650–850, lid fold 650–1250, container
     * settle 1500–1800, teacher info 2050–2600, picture rise 2150–3250, add button 2700–3250,
     * close 3050–3600.
     */
    private fun playIntroAnimation() {
        introAnimator = AnimatorSet().apply {
            playTogether(
                createContainerSlideUpAnimator(),
                createContainerFadeAnimator(),
                createSealFadeAnimator(),
                createLidScaleAnimator(),
                createContainerTranslateAnimator(),
                createPictureRiseAnimator(),
                createTeacherInfoFadeIn(),
                createCloseFadeAnimator(),
                createAddButtonFadeAnimator()
            )
            // Makes the root visible as the set starts; the other entrance paths make it visible
            // themselves.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    requireView().findViewById<View>(R.id.fl_root).visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * The location is read when the posted intro runs, after layout. The start offset lifts the
     * container above the screen top by its screen y plus its measured height passed through
     * dpToPx. The end leaves it 115 dp above its place, a gap that
     * createContainerTranslateAnimator later closes.
     */
    private fun createContainerSlideUpAnimator(): Animator {
        val location = IntArray(2)
        requireView().findViewById<View>(R.id.ctl_container).getLocationOnScreen(location)

        return ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.ctl_container),
            "translationY",
            -(location[1] + AppUtils.dpToPx(
                appContext,
                requireView().findViewById<View>(R.id.ctl_container).measuredHeight.toDouble()
            )).toFloat(),
            -AppUtils.dpToPx(appContext, 115.0).toFloat()
        ).also { animator ->
            animator.duration = 10000 / fps.toLong()
            animator.addListener(object : Animator.AnimatorListener {
                // Close and add button are hidden as the slide begins and return through their own
                // fade-ins at 3050 and 2700 ms.
                override fun onAnimationStart(animation: Animator) {
                    requireView().findViewById<View>(R.id.iv_close).visibility = View.INVISIBLE
                    requireView().findViewById<View>(R.id.tv_add_teacher).visibility = View.INVISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    private fun createContainerFadeAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.ctl_container),
            "alpha",
            0f,
            1f
        ).also { animator ->
            animator.duration = 10000 / fps.toLong()
        }
    }

    /**
     * The seal fades out as the lid starts folding, both at 650 ms.
     */
    private fun createSealFadeAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.iv_envelope_seal),
            "alpha",
            1f,
            0f
        ).also { animator ->
            animator.startDelay = 13000 / fps.toLong()
            animator.duration = 4000 / fps.toLong()
        }
    }

    /**
     * Scaling 1 to 0 to 1 around a top-centre pivot folds the lid flat and back; because it is
     * swapped to the open image while flat, the second half unfolds it open.
     */
    private fun createLidScaleAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.fl_envelope_lid),
            "scaleY",
            1f,
            0f,
            1f
        ).also { animator ->
            animator.startDelay = 13000 / fps.toLong()
            animator.duration = 12000 / fps.toLong()
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // The pivot is set when the animation starts, once the lid has been measured.
                    requireView().findViewById<View>(R.id.fl_envelope_lid).pivotX =
                        requireView().findViewById<View>(R.id.fl_envelope_lid).measuredWidth.toFloat() / 2
                    requireView().findViewById<View>(R.id.fl_envelope_lid).pivotY = 0f
                }

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
            animator.addUpdateListener { value ->
                val progress = value.animatedValue as Float
                // 盖子压扁时翻转过来，换成打开状态
                if ((progress * 10).toInt() == 0) {
                    view?.findViewById<View>(R.id.fl_envelope_lid)?.rotation = 180f
                    view?.findViewById<View>(R.id.iv_lid_close)?.visibility = View.INVISIBLE
                    view?.findViewById<View>(R.id.iv_lid_open)?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Closes the remaining 115 dp gap left by the slide-up, between 1500 and 1800 ms.
     */
    private fun createContainerTranslateAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.ctl_container),
            "translationY",
            -AppUtils.dpToPx(appContext, 115.0).toFloat(),
            0f
        ).also { animator ->
            animator.startDelay = 30000 / fps.toLong()
            animator.duration = 6000 / fps.toLong()
        }
    }

    /**
     * The picture rises 128 dp into place; its Z of 1 against the front's 2 keeps it drawn behind
     * the envelope front while it moves.
     */
    private fun createPictureRiseAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.iv_activity),
            "translationY",
            AppUtils.dpToPx(requireContext(), 128.0).toFloat(),
            0f
        ).also { animator ->
            animator.startDelay = 43000 / fps.toLong()
            animator.duration = 22000 / fps.toLong()
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requireView().findViewById<View>(R.id.iv_activity).translationZ = 1f
                        requireView().findViewById<View>(R.id.iv_envelope_front).translationZ = 2f
                    }
                    requireView().findViewById<View>(R.id.iv_activity).visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    /**
     * Teacher info becomes visible at the start of the fade with Z 3, so it draws above the
     * picture and the envelope front.
     */
    private fun createTeacherInfoFadeIn(): Animator {
        return ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.ctl_teacher_info),
            "alpha",
            0f,
            1f
        ).also { animator ->
            animator.startDelay = 41000 / fps.toLong()
            animator.duration = 11000 / fps.toLong()
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    requireView().findViewById<View>(R.id.ctl_teacher_info).visibility = View.VISIBLE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        requireView().findViewById<View>(R.id.ctl_teacher_info).translationZ = 3f
                    }
                }

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    /**
     * The close button becomes visible when its fade begins, the last step of the intro.
     */
    private fun createCloseFadeAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.iv_close),
            "alpha",
            0f,
            1f
        ).also { animator ->
            animator.startDelay = 61000 / fps.toLong()
            animator.duration = 11000 / fps.toLong()
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    requireView().findViewById<View>(R.id.iv_close).visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    /**
     * The add button is brought back after the container slide hid it.
     */
    private fun createAddButtonFadeAnimator(): Animator {
        return ObjectAnimator.ofFloat(
            requireView().findViewById(R.id.tv_add_teacher),
            "alpha",
            0f,
            1f
        ).also { animator ->
            animator.startDelay = 54000 / fps.toLong()
            animator.duration = 11000 / fps.toLong()
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    requireView().findViewById<View>(R.id.tv_add_teacher).visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }
}
