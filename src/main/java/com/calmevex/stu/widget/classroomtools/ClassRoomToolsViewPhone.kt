/*
 * A phone-sized live-room tools panel that inflates a layout of option buttons, reports a tracking
 * event for each debounced click and then forwards it to an OnOptionListener. It also animates
 * between a collapsed and an expanded state. Each transition is an AnimatorSet of three parallel
 * animators: one for the height of fl_root_container, one for the alpha of ll_expand and one for
 * the scroll of nsv_option_container. Expanding captures the start height that collapsing later
 * animates back to, so an expand must precede a pack-up. mIsExpand and mIsLightSkin together
 * decide which container carries the skin background.
 */
package com.calmevex.stu.widget.classroomtools

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.analytics.TrackEventBuilder
import com.calmevex.stu.R
import com.calmevex.stu.util.ViewClickUtils
import kotlinx.android.synthetic.main.layout_class_room_tools_phone.view.*

class ClassRoomToolsViewPhone @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 刷新
     * 全员静音
     * 诊断
     * 切换线路
     * 客服
     * 举报
     * 皮肤
     *
     * 展开收起
     */

    interface OnOptionListener {
        /**
         * Every callback receives the clicked view. The panel does not change its own icons on
         * these clicks; setSilenceStatus and setNetworkStatus update them.
         */
        fun onRefreshClick(view: View)
        fun onSilenceClick(view: View)
        fun onDiagnoseClick(view: View)
        fun onLineClick(view: View)
        fun onCustomerServiceClick(view: View)
        fun onComplainClick(view: View)
        fun onChangeSkinClick(view: View)
        fun onCurrentNetworkClick(view: View)
        /**
         * Both focus-mode containers, the collapsed and the expanded variant, fire this callback,
         * so only the passed view tells them apart.
         */
        fun onFocusModeClick(view: View)
    }

    // Measured height of fl_root_container at the moment expansion starts. Pack-up animates back
    // to it, so it stays 0 until the first expand.
    private var mRootContainerStartHeight = 0

    // 展开后高度
    private var mAfterExpandHeight = 287.dp
    // Last value given to setSilenceStatus. The silence click reports it as kind 1 or 0, which is
    // the state before the listener reacts to the click.
    private var mHasSilence = false
    // Chooses between the light and night background drawables whenever the animations or
    // changeSkin move the background between containers.
    private var mIsLightSkin = false
    // Set to true when expansion starts and to false when pack-up starts. changeSkin reads it to
    // pick the container to repaint.
    private var mIsExpand = false

    // Null until setOptionClickListener is called. Clicks before that still report tracking events
    // but notify no one.
    private var mOnOptionClickListener: OnOptionListener? = null

    // Attached to every tracking event; it stays 0 until setClassSchId is called.
    private var mClassSchId: Long = 0

    // The layout must be inflated first, because the synthetic view references used by the next
    // two calls resolve children of that layout.
    init {
        initView()
        setAllStateListAnimator()
        initClickListener()
    }

    // Converts dp to pixels, rounding half up. For example, at density 2.75, 71 dp gives 71 × 2.75
    // + 0.5 = 195.75, which truncates to 195.
    private val Int.dp: Int
        get() {
            val scale = resources.displayMetrics.density
            return (this * scale + 0.5f).toInt()
        }

    // Builds and reports one event per click with a fixed project, type 1, page name, click name
    // and class id. kind is set only when supplied, so clicks without one omit it rather than
    // sending a default.
    private fun esEvent(clickName: String, kind: Int? = null) {
        TrackEventBuilder.obtain().apply {
            setProject("客户端3.10.0")
            setType(1)
            setPageName("直播间")
            setClickName(clickName)
            setClassSchId(mClassSchId)
            kind?.let {
                setKind(it)
            }
            report()
        }
    }

    // Each handler reports before notifying the listener. The expand and pack-up buttons report
    // kind 0 and 1 and run their animations locally without the listener. Focus-mode clicks report
    // nothing.
    private fun initClickListener() {
        ViewClickUtils.setDebouncedClick(tv_refresh) {
            esEvent("刷新")
            mOnOptionClickListener?.onRefreshClick(it)
        }
        ViewClickUtils.setDebouncedClick(tv_silence) {
            esEvent("全员静音", if (mHasSilence) 1 else 0)
            mOnOptionClickListener?.onSilenceClick(it)
        }
        ViewClickUtils.setDebouncedClick(tv_diagnose) {
            esEvent("诊断")
            mOnOptionClickListener?.onDiagnoseClick(it)
        }
        ViewClickUtils.setDebouncedClick(tv_line) {
            esEvent("切换线路")
            mOnOptionClickListener?.onLineClick(it)
        }
        ViewClickUtils.setDebouncedClick(tv_customer_service) {
            esEvent("客服")
            mOnOptionClickListener?.onCustomerServiceClick(it)
        }
        ViewClickUtils.setDebouncedClick(tv_complain) {
            esEvent("举报")
            mOnOptionClickListener?.onComplainClick(it)
        }
        ViewClickUtils.setDebouncedClick(tv_change_skin) {
            esEvent("皮肤")
            mOnOptionClickListener?.onChangeSkinClick(it)
        }
        ViewClickUtils.setDebouncedClick(tv_more) {
            esEvent("展开收起", 0)
            startExpandAnimation()
        }
        ViewClickUtils.setDebouncedClick(tv_pack_up) {
            esEvent("展开收起", 1)
            startPackUpAnimation()
        }
        ViewClickUtils.setDebouncedClick(fl_focus_mode_pack_up) {
            mOnOptionClickListener?.onFocusModeClick(it)
        }
        ViewClickUtils.setDebouncedClick(fl_focus_mode_expand) {
            mOnOptionClickListener?.onFocusModeClick(it)
        }
    }

    private fun initView() {
        inflate(context, R.layout.layout_class_room_tools_phone, this)
    }

    // State list animators need API 21 (LOLLIPOP), so on older versions the buttons have no press
    // animation. A separate animator is loaded for each view.
    private fun setAllStateListAnimator() {
        // 设置点击动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listOf(
                tv_refresh,
                tv_silence,
                tv_diagnose,
                tv_line,
                tv_customer_service,
                tv_complain,
                tv_change_skin,
                tv_more,
                tv_pack_up,
                tv_focus_mode_pack_up,
                tv_focus_mode_expand
            )
                .forEach {
                    it.apply {
                        stateListAnimator = AnimatorInflater.loadStateListAnimator(
                            context,
                            R.animator.live_room_press_animator
                        )
                    }
                }
        }
    }

    // Grows the panel to its expanded height, fades in the extra options and scrolls them into
    // view. The final backgrounds, height and scroll modes are applied only when all three
    // animators finish.
    private fun startExpandAnimation() {
        mIsExpand = true

        // 开始高度变化的动画
        mRootContainerStartHeight = fl_root_container.measuredHeight

        if (mAfterExpandHeight < mRootContainerStartHeight) {
            mAfterExpandHeight = mRootContainerStartHeight
        }

        // The target height is the whole view's measured height minus 71 dp, which replaces any
        // value set through setAfterExpandHeight. For example, a 1200 px view at density 3 gives
        // 1200 − 213 = 987 px.
        mAfterExpandHeight = measuredHeight - 71.dp
        // Animates the container's layout height from the captured start to the target over 300
        // ms, requesting a layout on every frame.
        val nsvExpandAnimation = ValueAnimator.ofFloat(mRootContainerStartHeight.toFloat(), mAfterExpandHeight.toFloat())
        nsvExpandAnimation.duration = 300
        nsvExpandAnimation.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            fl_root_container.layoutParams.height = animatedValue.toInt()
            fl_root_container.requestLayout()
        }
        nsvExpandAnimation.addListener(object:Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            // At the start, the "more" button is hidden and a transitional pack-up indicator is
            // shown until the scroll animator ends.
            override fun onAnimationStart(p0: Animator?) {
                tv_more.visibility = View.GONE
                tv_animation_pack_up.visibility = View.VISIBLE
            }
        })

        // Fades ll_expand in after a 60 ms delay. It is made visible when this animator starts,
        // because alpha alone does not show a GONE view.
        val alphaAnimation = ObjectAnimator.ofFloat(ll_expand, "alpha", 0f, 1f)
        alphaAnimation.startDelay = 60
        alphaAnimation.duration = 300
        alphaAnimation.addListener(object:Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
                ll_expand.visibility = View.VISIBLE
            }
        })

        // The scroll distance is 475 dp minus the expanded height. At density 3 with a 987 px
        // target, that is 1425 − 987 = 438 px. Results under 20 px, including negative ones when
        // the target is taller, scroll nothing.
        val scrollHeight = 475.dp - mAfterExpandHeight
        val valueAnimator = ValueAnimator.ofFloat(
            0f,
            if (scrollHeight < 20) {
                0f
            } else {
                scrollHeight.toFloat()
            }
        )
        // Starting 160 ms in, this animator ends at 460 ms, the last of the three, so its end
        // handler swaps the transitional indicator for the real tv_pack_up.
        valueAnimator.startDelay = 160
        valueAnimator.duration = 300
        valueAnimator.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            nsv_option_container.scrollTo(0, animatedValue.toInt())
        }
        valueAnimator.addListener(object:Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
                tv_animation_pack_up.visibility = View.GONE
                tv_pack_up.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {

            }
        })

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(nsvExpandAnimation, alphaAnimation, valueAnimator)
        animatorSet.addListener(object:Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {

            }

            // Once every animator finishes, root_container's scroll and over-scroll modes are
            // enabled. The skin background moves from fl_root_container to ll_option_container,
            // and the height snaps to the full measured height instead of the animated target,
            // which is 71 dp shorter.
            override fun onAnimationEnd(p0: Animator?) {
                root_container.setEnableLoadMore(true)
                root_container.setEnableOverScrollBounce(true)
                root_container.setEnableOverScrollDrag(true)
                root_container.setEnablePureScrollMode(true)

                fl_root_container.background = null
                ll_option_container.background = ContextCompat.getDrawable(context, if (mIsLightSkin) R.drawable.bg_live_room_tools_light_phone else R.drawable.bg_live_room_tools_night_phone)
                fl_root_container.layoutParams.height = measuredHeight
                fl_root_container.requestLayout()

                fl_focus_mode_pack_up.visibility = View.GONE
                fl_focus_mode_expand.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }
        })
        animatorSet.start()
    }

    private fun startPackUpAnimation() {
        // The flag flips immediately, while the background moves back to fl_root_container when
        // the set starts.
        mIsExpand = false

        // Reverses the height from mAfterExpandHeight to the start height captured by expand.
        // Before any expand, that start height is 0.
        val nsvPackUpAnimation = ValueAnimator.ofFloat(mAfterExpandHeight.toFloat(), mRootContainerStartHeight.toFloat())
        nsvPackUpAnimation.duration = 300
        nsvPackUpAnimation.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            fl_root_container.layoutParams.height = animatedValue.toInt()
            fl_root_container.requestLayout()
        }

        // Fades out without delay and sets the view to GONE at the end so the hidden options take
        // no space.
        val alphaAnimation = ObjectAnimator.ofFloat(ll_expand, "alpha", 1f, 0f)
        alphaAnimation.duration = 300
        alphaAnimation.addListener(object:Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
                ll_expand.visibility = View.GONE
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {

            }
        })

        // Scrolls from the current position, whatever the user scrolled to, back to the top.
        val valueAnimator = ValueAnimator.ofFloat(nsv_option_container.scrollY.toFloat(), 0f)
        valueAnimator.duration = 300
        valueAnimator.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            nsv_option_container.scrollTo(0, animatedValue.toInt())
        }
        valueAnimator.addListener(object:Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {

            }

            override fun onAnimationEnd(p0: Animator?) {
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            // tv_more returns at once. tv_pack_up becomes INVISIBLE rather than GONE, so it keeps
            // its layout space.
            override fun onAnimationStart(p0: Animator?) {
                tv_more.visibility = View.VISIBLE
                tv_pack_up.visibility = View.INVISIBLE
            }
        })

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(nsvPackUpAnimation, alphaAnimation, valueAnimator)
        animatorSet.addListener(object:Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {

            }

            override fun onAnimationEnd(p0: Animator?) {

            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
                fl_root_container.background = ContextCompat.getDrawable(context, if (mIsLightSkin) R.drawable.bg_live_room_tools_light_phone else R.drawable.bg_live_room_tools_night_phone)
                ll_option_container.background = null

                fl_focus_mode_pack_up.visibility = View.VISIBLE
                fl_focus_mode_expand.visibility = View.GONE
            }
        })
        // A second listener on the same set disables the scroll modes at the end, mirroring the
        // expand end handler.
        animatorSet.addListener(object:Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
                root_container.setEnableLoadMore(false)
                root_container.setEnableOverScrollBounce(false)
                root_container.setEnableOverScrollDrag(false)
                root_container.setEnablePureScrollMode(false)
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }
        })
        animatorSet.start()
    }

    // The current expand state decides which container holds the background. Both focus-mode
    // containers are always repainted.
    fun changeSkin(isLight: Boolean) {
        mIsLightSkin = isLight
        (if (mIsExpand) {
            ll_option_container
        } else {
            fl_root_container
        }).setBackgroundResource(if (isLight) R.drawable.bg_live_room_tools_light_phone else R.drawable.bg_live_room_tools_night_phone)

        fl_focus_mode_pack_up.setBackgroundResource(if (isLight) R.drawable.bg_live_room_tools_light_phone else R.drawable.bg_live_room_tools_night_phone)
        fl_focus_mode_expand.setBackgroundResource(if (!isLight) R.drawable.bg_live_room_tools_night_phone else R.drawable.bg_live_room_tools_light_phone)
    }

    // Each expand recomputes this value from the measured height. A value set here only serves as
    // the pack-up start height until the next expand.
    fun setAfterExpandHeight(afterExpandHeight: Int) {
        mAfterExpandHeight = afterExpandHeight
    }

    // Stores the state for the silence tracking kind and swaps the top compound drawable. Bounds
    // are set to the drawable's minimum size because setCompoundDrawables draws with whatever
    // bounds the drawable has. If getDrawable returns null, nothing changes.
    fun setSilenceStatus(hasSilence: Boolean) {
        mHasSilence = hasSilence

        ContextCompat.getDrawable(context, if (hasSilence) {
            R.drawable.ic_live_room_tools_open_silence
        } else {
            R.drawable.ic_live_room_tools_close_silence
        })?.apply {
            setBounds(0, 0, minimumWidth,minimumHeight)
            tv_silence.setCompoundDrawables(null, this, null, null)
        }
    }

    // Swaps the diagnose button's top icon between the normal and error network drawables, with
    // the same bounds handling as setSilenceStatus.
    fun setNetworkStatus(isNormal: Boolean) {
        ContextCompat.getDrawable(context, if (isNormal) {
            R.drawable.ic_live_room_tools_diagnose_network_normal
        } else {
            R.drawable.ic_live_room_tools_diagnose_network_error
        })?.apply {
            setBounds(0, 0, minimumWidth,minimumHeight)
            tv_diagnose.setCompoundDrawables(null, this, null, null)
        }
    }

    // Replaces any earlier listener; only one receives the callbacks.
    fun setOptionClickListener(optionClickListener: OnOptionListener) {
        mOnOptionClickListener = optionClickListener
    }

    // Used by every later tracking event; events already reported keep the old value.
    fun setClassSchId(classSchId: Long) {
        mClassSchId = classSchId
    }

}
