/*
 * Shows a full-screen dialog that downloads course cover bitmaps and plays a course animation from
 * an SVGA asset, with a sound. The animation's frame index drives the rest: a label slides in, one
 * card flies in per cover, and a receive button slides in. The setters must be called before the
 * view is built, because initViews dismisses at once when no cover URLs were set. Otherwise
 * initViews loads every bitmap on an IO thread and hands the list to loadSvgaAnimation on the main
 * thread, whose step callback adds the cards once at frame 84 and pauses at frame 110. When the
 * last card lands, CourseFlyListener restarts the same drawable from frame 111. When a root view
 * is set and the device isn't low-end, a draw listener copies that view once into a bitmap and
 * shows it blurred behind the dialog.
 */
package app.stucourse.ui.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.gyf.immersionbar.ImmersionBar
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.utils.SVGARange
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialogFragment
import com.calmevex.stu.util.ActivityUtils
import com.calmevex.stu.util.SoundPlayer
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.MultiShapeView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.wasabeef.glide.transformations.BlurTransformation

class CourseAnimationDialog : BaseDialogFragment() {
    /**
     * Filled only by setCoverUrls; one card is made per entry, in this order, and an empty entry
     * gets the default cover image.
     */
    private val coverUrls: MutableList<String> = mutableListOf()
    private lateinit var courseAnimator: SVGAImageView
    /**
     * Assigned in CourseSvgaCallback.onComplete; playCourseEntrance reads it only from step
     * callbacks, which begin after that assignment.
     */
    private lateinit var courseDrawable: SVGADrawable

    /**
     * Set in initViews to -80dp in pixels, so the label rises as it fades in; for example, density
     * 2 gives -160px.
     */
    private var labelOffset = 0f
    private lateinit var labelView: ImageView
    private val labelStartFrame = 12
    private val labelEndFrame = 23
    private var actionOffset = 0f
    /**
     * Set once the animation has been paused at actionShowFrame, so the run restarted from frame
     * 111 is not paused again.
     */
    private var actionShown = false
    private lateinit var actionView: TextView
    private val actionStartFrame = 115
    private val actionEndFrame = 126
    /**
     * Guards playCourseEntrance so the cards are added only once, even though every later frame
     * also passes the >= 84 check.
     */
    private var coursesShown = false
    /**到达该帧时对动画视图调用 pauseAnimation()*/
    private val actionShowFrame = 110
    /**课程图卡片出现帧数*/
    private val coursesStartFrame = 84
    private var dismissCallback: Runnable? = null
    /**
     * Supplied by setRootView; when it is null no draw listener is attached and no blurred
     * background is made.
     */
    private var rootView: View? = null
    private var blurBitmap: Bitmap? = null
    private var blurCanvas: Canvas? = null
    /**
     * Never cleared, so only the first draw of rootView schedules a capture.
     */
    private var blurPending = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * On a draw, waits 500ms, draws rootView into an RGB_565 bitmap sized to it, and has Glide
     * blur that bitmap into iv_blur_background; the bitmap and its canvas are created on the first
     * capture and reused after that.
     */
    private val drawListener = ViewTreeObserver.OnDrawListener {
        if (!blurPending) {
            blurPending = true
            mainHandler.postDelayed({
                if (blurBitmap == null) {
                    blurBitmap = Bitmap.createBitmap(
                        rootView?.width ?: 0,
                        rootView?.height ?: 0,
                        Bitmap.Config.RGB_565
                    )
                    blurCanvas = Canvas(blurBitmap!!)
                }
                rootView?.draw(blurCanvas!!)
                view?.findViewById<ImageView>(R.id.iv_blur_background)
                    ?.let {
                        Glide.with(requireContext())
                            .asBitmap()
                            .load(blurBitmap)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transform(BlurTransformation())
                            .into(it)
                    }
            }, 500)
        }
    }

    private val audioPlayer = SoundPlayer.create()

    override fun onDestroy() {
        audioPlayer.stopAndRelease()
        try {
            // removeOnDrawListener throws when the observer is no longer alive; catching that lets
            // super.onDestroy still run.
            rootView?.viewTreeObserver?.removeOnDrawListener(drawListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.run()
    }

    /**
     * Moves the label by a fraction of labelOffset and uses the same fraction as alpha, where
     * fraction = (frame - 12) / 11; for example, frame 17 gives 0.45, so at density 2 translationY
     * is about -73px and alpha is 0.45.
     */
    private fun applyLabelFrame(frameIndex: Int) {
        if (labelView.visibility != View.VISIBLE) {
            labelView.visibility = View.VISIBLE
        }
        val fraction = (frameIndex - labelStartFrame).toFloat() / (labelEndFrame - labelStartFrame)
        labelView.translationY = labelOffset * fraction
        labelView.alpha = fraction
        if (frameIndex >= labelEndFrame) {
            labelView.alpha = 1f
        }
    }

    /**
     * 加载课程动画资源
     */
    private fun loadSvgaAnimation(list: List<Bitmap>) {
        // Decodes the SVGA asset with the shared parser; the result reaches CourseSvgaCallback,
        // which keeps the bitmaps for the card entrance.
        val parser = SVGAParser.shareParser()
        val context: Context = requireContext()
        parser.init(context)
        parser.decodeFromAssets("new_course_animation.svga", CourseSvgaCallback(list))
    }

    /**
     * 处理课程动画资源解析结果的回调
     */
    private inner class CourseSvgaCallback(private val list: List<Bitmap>) : SVGAParser.ParseCompletion {
        /**
         *
         * 动画资源解析完成
         *
         * @param videoItem [SVGAVideoEntity]
         */
        override fun onComplete(videoItem: SVGAVideoEntity) {
            // Kept in a field because CourseFlyListener later sets this same drawable again to
            // restart playback from frame 111.
            courseDrawable = SVGADrawable(videoItem)
            courseAnimator.setImageDrawable(courseDrawable)
            // One loop only: the run is paused at frame 110 and restarted by the last card's
            // listener instead of repeating.
            courseAnimator.setLoops(1)
            courseAnimator.setCallback(CourseAnimationCallback())
            courseAnimator.startAnimation()
            activity?.let { audioPlayer.playAsset(it.assets, "new_course_audio.mp3", Runnable {}) }
        }

        /**
         *
         * 动画资源解析失败
         */
        override fun onError() {
            ToastUtils.showDefaultToastSafely(context, "动画解析错误")
            dismissIfShowing()
        }

        /**
         *  按播放到的帧数驱动课程标签、领取按钮和课程卡片的出现
         */
        private inner class CourseAnimationCallback : AnimationCallbackAdapter() {
            /**
             *
             * 帧动画监听器
             *
             * @param frameIndex 帧数
             * @param percentage 当前帧数占总帧数百分比
             */
            override fun onStep(frameIndex: Int, percentage: Double) {
                // Each range check is inclusive, while the card step and the pause use >= with a
                // flag, so they still fire once if their exact frame is never reported.
                if (labelStartFrame <= frameIndex && labelEndFrame >= frameIndex) {
                    applyLabelFrame(frameIndex)
                }
                if (actionStartFrame <= frameIndex && actionEndFrame >= frameIndex) {
                    applyActionFrame(frameIndex)
                }
                if (frameIndex >= coursesStartFrame && !coursesShown) {
                    coursesShown = true
                    playCourseEntrance(list)
                }
                if (frameIndex >= actionShowFrame && !actionShown) {
                    // Holds the animation at frame 110 until the last card's CourseFlyListener
                    // restarts it from 111; the button's frames 115 to 126 are reached only in
                    // that restarted range.
                    courseAnimator.pauseAnimation()
                    actionShown = true
                }
            }
        }
    }

    /**
     * Uses the same formula as applyLabelFrame over frames 115 to 126; for example, frame 120
     * gives 5/11 ≈ 0.45, so at density 3 (offset -300px) translationY is about -136px.
     */
    private fun applyActionFrame(frameIndex: Int) {
        if (actionView.visibility != View.VISIBLE) {
            actionView.visibility = View.VISIBLE
        }
        val fraction = (frameIndex - actionStartFrame).toFloat() / (actionEndFrame - actionStartFrame)
        actionView.translationY = actionOffset * fraction
        actionView.alpha = fraction
        if (frameIndex >= actionEndFrame) {
            actionView.alpha = 1f
        }
    }

    override fun initViews(view: View) {
        // Returns before the lateinit views are assigned, so with an empty list no animation or
        // frame callback ever starts.
        if (coverUrls.isEmpty()) {
            dismissIfShowing()
            return
        }
        labelView = view.findViewById(R.id.iv_new_course_label)
        actionView = view.findViewById(R.id.tv_receive)
        val container = view.findViewById<FrameLayout>(R.id.fl_course_container)
        courseAnimator = view.findViewById(R.id.iv_new_course_animator)
        actionView.setDebouncedClick {
            dismissIfShowing()
        }
        // Offsets are in pixels: -80dp for the label and -100dp for the button, which is -160px
        // and -200px at density 2.
        labelOffset = -view.context.resources.displayMetrics.density * 80
        actionOffset = -view.context.resources.displayMetrics.density * 100
        // Each Glide load blocks on get() on the IO thread, one after another, so the emitted list
        // matches the coverUrls order; a failed load throws and reaches the error handler below.
        Observable.create<List<Bitmap>> { emitter ->
            val bitmaps = arrayListOf<Bitmap>()
            coverUrls.forEach {
                when {
                    !TextUtils.isEmpty(it) -> {
                        bitmaps.add(
                            Glide.with(view.context)
                                .asBitmap()
                                .load(it)
                                .submit()
                                .get()
                        )
                    }
                    else -> {
                        bitmaps.add(
                            Glide.with(view.context)
                                .asBitmap()
                                .load(R.drawable.ic_default_course_cover)
                                .submit()
                                .get()
                        )
                    }
                }
            }
            emitter.onNext(bitmaps)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A dialog closed during the download has no context any more, so the result is
                // dropped (disposing would interrupt the blocking loads).
                if (context != null) {
                    loadSvgaAnimation(it)
                }
            }, {
                ToastUtils.showDefaultToastSafely(view.context, "课程图片下载失败")
                dismissIfShowing()
            })

        // 为真时不做背景模糊，直接隐藏模糊背景和遮罩
        if (!ActivityUtils.isLowEndDevice(view.context)) {
            // With rootView null the safe calls add nothing, so no blur is produced.
            rootView?.viewTreeObserver?.addOnDrawListener(drawListener)
        } else {
            // Low-end devices get neither the blurred image nor the dim overlay.
            view.findViewById<ImageView>(R.id.iv_blur_background).visibility = View.GONE
            view.findViewById<View>(R.id.view_dim).visibility = View.GONE
        }

        ImmersionBar.with(this)
                .transparentStatusBar()
                .init()
    }

    /**
     * Copies the entries into the dialog's own list, so later changes to coverList have no effect;
     * returns this for chaining.
     */
    fun setCoverUrls(coverList: List<String>): CourseAnimationDialog {
        coverUrls.clear()
        coverUrls.addAll(coverList)
        return this
    }

    fun setDismissCallback(callback: Runnable): CourseAnimationDialog {
        this.dismissCallback = callback
        return this
    }

    fun setRootView(view: View?) : CourseAnimationDialog {
        this.rootView = view
        return this
    }

    private fun playCourseEntrance(list: List<Bitmap>) {
        val context = context
        if (context == null) {
            // Without a context no cards are added. Only startAnimation() is called.
            courseAnimator.startAnimation()
            return
        }
        val displayMetrics = context.resources.displayMetrics
        val density = displayMetrics.density
        // Cards rise to -165dp, and each later card stops 10dp higher; at density 2, indexes 0 to
        // 2 end at -330px, -350px and -370px.
        val startTranslationY: Float = -density * 165
        val stackOffset = -density * 10f
        list.forEachIndexed { index, bitmap ->
            val target = createCourseView(context, bitmap)
            // Stays invisible until CourseFlyListener.onAnimationStart, so the card is hidden
            // during its start delay.
            target.alpha = 0f
            requireView().findViewById<FrameLayout>(R.id.fl_course_container).addView(target)
            target.scaleX = 0.1f
            target.scaleY = 0.1f
            target.rotationY = -180f
            val animator = target
                    .animate()
                    .translationY(startTranslationY + stackOffset * index)
                    .rotationY(0f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setListener(
                            CourseFlyListener(
                                    target,
                                    courseAnimator,
                                    courseDrawable,
                                    index == list.size - 1)
                    )
                    .setDuration(500)
            // Staggers the cards by 500ms, equal to the duration, so each card starts as the
            // previous one ends; only the last card gets isLastCourse true.
            animator.startDelay = 500L * index
            animator.start()
        }
    }

    /**
     * [CourseAnimationDialog.playCourseEntrance]时创建课程图View
     */
    private fun createCourseView(context: Context, bitmap: Bitmap): ImageView {
        // Makes a card 144×107dp with 15dp corners, centred at the bottom with a 35dp margin; at
        // density 2 that is 288×214px, a 30px radius and a 70px margin.
        val density = context.resources.displayMetrics.density
        val target = MultiShapeView(context)
        target.setRoundRadius(15 * density)
        target.setImageBitmap(bitmap)
        target.scaleType = ImageView.ScaleType.FIT_XY
        val params =
                FrameLayout.LayoutParams((144 * density).toInt(), (107 * density).toInt())
        params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        params.bottomMargin = (35 * density).toInt()
        target.layoutParams = params
        return target
    }

    /**
     * Shows its card when the fly-in starts; for the last card only, restarts the course drawable
     * from frame 111 once that card's fly-in ends.
     */
    private class CourseFlyListener(
            private val target: View,
            val courseAnimation: SVGAImageView,
            val drawable: SVGADrawable,
            /**最后一个课程卡片出现后替换动画*/
            private val isLastCourse: Boolean
    ) : AnimatorListenerAdapter() {
        private var played = false

        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)
            target.alpha = 1f
        }

        override fun onAnimationEnd(animation: Animator) {
            if (isLastCourse && !played) {
                played = true
                // Both branches make the same calls. Only the delay differs: 700ms while it is
                // still animating, else the next frame.
                if (courseAnimation.isAnimating) {
                    target.postDelayed({
                        courseAnimation.setImageDrawable(drawable)
                        courseAnimation.startAnimation(SVGARange(111, 15), false)
                    }, 700)
                } else {
                    target.post {
                        courseAnimation.setImageDrawable(drawable)
                        courseAnimation.startAnimation(SVGARange(111, 15), false)
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.new_course_animation_dialog_phone
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both window dimensions match the parent, so the dialog covers the whole screen.
     */
    override fun getWindowWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getWindowHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
}
