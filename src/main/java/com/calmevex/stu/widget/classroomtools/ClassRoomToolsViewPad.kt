/*
 * A FrameLayout that inflates a row of live-room tool buttons, reports a tracking event for each
 * tap, and passes most taps to a ClassRoomToolsViewPhone.OnOptionListener. Its expand and pack-up
 * buttons are handled here instead: they animate the width of fl_root_container and fade the
 * ll_expand row in or out. The public setters store the silence flag and the schedule id, which
 * are later read into each event, and swap the icons for network signal, network status and
 * silence. The expand animation records the starting width, and the pack-up animation returns to
 * that recorded width, so pack-up relies on an earlier expand.
 */
package com.calmevex.stu.widget.classroomtools

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import app.analytics.TrackEventBuilder
import com.calmevex.stu.R
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.setDebouncedClick

/**
 * 直播间工具Pad（包含以下功能）
 * 当前网络、刷新、全员静音、诊断、切换线路、客服、举报、皮肤、展开收起
 */
class ClassRoomToolsViewPad : FrameLayout {

    /**
     * Stays null until setOptionClickListener is called; before that, taps still report events but
     * go to no listener.
     */
    private var mOnOptionClickListener: ClassRoomToolsViewPhone.OnOptionListener? = null
    /**
     * Written only by setSilenceStatus. Its value at tap time becomes the event kind, so the event
     * records the state before the listener reacts.
     */
    private var mHasSilence: Boolean = false
    /**
     * Stays 0 until setClassSchId is called, so any event reported earlier carries 0.
     */
    private var mClassSchId: Long = 0
    //展开后的宽度
    private var mAfterExpandWidth: Int = AppUtils.dipToPx(480)
    //展开前的宽度
    private var mRootContainerStartWidth: Int = 0

    /**
     * Both shorter constructors chain to the three-argument one, passing null attrs and a
     * defStyleAttr of 0.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // Inflation has to come first, because every later findViewById looks for children that
        // only exist after the layout has been inflated into this view.
        initView()
        // stateListAnimator exists only from Lollipop on, so older devices get no press animation
        // but still get click handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setAllStateListAnimator()
        }
        initClickListener()
    }

    /**
     * 埋点上报
     */
    private fun esEvent(clickName: String, kind: Int? = null) {
        // Every event gets the same project, type and page name. Only the click label, the current
        // mClassSchId and the optional kind differ between taps.
        val builder = TrackEventBuilder.obtain()
        builder.setProject("客户端3.10.0")
        builder.setType(1)
        builder.setPageName("直播间")
        builder.setClickName(clickName)
        builder.setClassSchId(mClassSchId)
        // kind is set only when given. Plain buttons report without it, while silence and
        // expand/pack-up pass 0 or 1.
        if (kind != null) {
            builder.setKind(kind)
        }
        builder.report()
    }

    private fun initClickListener() {
        findViewById<TextView>(R.id.tv_current_network).setDebouncedClick {
            esEvent("当前网络")
            mOnOptionClickListener?.onCurrentNetworkClick(it)
        }

        findViewById<TextView>(R.id.tv_refresh).setDebouncedClick {
            esEvent("刷新")
            mOnOptionClickListener?.onRefreshClick(it)
        }

        findViewById<TextView>(R.id.tv_silence).setDebouncedClick {
            // The kind is 1 if the room was already silenced when tapped and 0 if not. It is read
            // before the listener runs, so it reflects the pre-tap state.
            esEvent("全员静音", if (mHasSilence) 1 else 0)
            mOnOptionClickListener?.onSilenceClick(it)
        }

        findViewById<TextView>(R.id.tv_diagnose).setDebouncedClick {
            esEvent("诊断")
            mOnOptionClickListener?.onDiagnoseClick(it)
        }

        findViewById<TextView>(R.id.tv_line).setDebouncedClick {
            esEvent("切换线路")
            mOnOptionClickListener?.onLineClick(it)
        }

        findViewById<TextView>(R.id.tv_customer_service).setDebouncedClick {
            esEvent("客服")
            mOnOptionClickListener?.onCustomerServiceClick(it)
        }

        findViewById<TextView>(R.id.tv_complain).setDebouncedClick {
            esEvent("举报")
            mOnOptionClickListener?.onComplainClick(it)
        }

        findViewById<TextView>(R.id.tv_change_skin).setDebouncedClick {
            esEvent("皮肤")
            mOnOptionClickListener?.onChangeSkinClick(it)
        }

        // Expanding is handled inside this view and is not forwarded to the listener. It is
        // reported with kind 0.
        findViewById<TextView>(R.id.tv_more).setDebouncedClick {
            esEvent("展开收起", 0)
            startExpandAnimation()
        }

        // Pack-up is also handled locally. It shares the expand event label but uses kind 1.
        findViewById<TextView>(R.id.tv_pack_up).setDebouncedClick {
            esEvent("展开收起", 1)
            startPackUpAnimation()
        }
    }

    private fun initView() {
        // Passing this as the root attaches the inflated children directly to this FrameLayout.
        inflate(context, R.layout.layout_class_room_tools_pad, this)
    }

    /**
     * Each button loads its own instance of the same press animator. tv_pack_up is not given one.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setAllStateListAnimator() {
        //给各个button设置点击动画
        findViewById<TextView>(R.id.tv_current_network).stateListAnimator =
            AnimatorInflater.loadStateListAnimator(
                context,
                R.animator.live_room_press_animator
            )
        findViewById<TextView>(R.id.tv_refresh).stateListAnimator =
            AnimatorInflater.loadStateListAnimator(
                context,
                R.animator.live_room_press_animator
            )
        findViewById<TextView>(R.id.tv_silence).stateListAnimator =
            AnimatorInflater.loadStateListAnimator(
                context,
                R.animator.live_room_press_animator
            )
        findViewById<TextView>(R.id.tv_diagnose).stateListAnimator =
            AnimatorInflater.loadStateListAnimator(
                context,
                R.animator.live_room_press_animator
            )
        findViewById<TextView>(R.id.tv_line).stateListAnimator =
            AnimatorInflater.loadStateListAnimator(
                context,
                R.animator.live_room_press_animator
            )
        findViewById<TextView>(R.id.tv_customer_service).stateListAnimator =
            AnimatorInflater.loadStateListAnimator(
                context,
                R.animator.live_room_press_animator
            )
        findViewById<TextView>(R.id.tv_complain).stateListAnimator =
            AnimatorInflater.loadStateListAnimator(
                context,
                R.animator.live_room_press_animator
            )
        findViewById<TextView>(R.id.tv_change_skin).stateListAnimator =
            AnimatorInflater.loadStateListAnimator(
                context,
                R.animator.live_room_press_animator
            )
        findViewById<TextView>(R.id.tv_more).stateListAnimator =
            AnimatorInflater.loadStateListAnimator(
                context,
                R.animator.live_room_press_animator
            )
    }

    /**
     * 展开动画
     */
    private fun startExpandAnimation() {
        //保存初始宽度
        mRootContainerStartWidth = findViewById<FrameLayout>(R.id.fl_root_container).measuredWidth

        // Clamps the target so expanding never shrinks the bar. For example, if the container
        // measures 600 px and the target is 540 px, the target becomes 600 and the width stays
        // steady. The field keeps the raised value for later pack-ups.
        if (mAfterExpandWidth < mRootContainerStartWidth) {
            mAfterExpandWidth = mRootContainerStartWidth
        }

        //背景动画
        val changeRootView = ValueAnimator.ofFloat(
            mRootContainerStartWidth.toFloat(),
            mAfterExpandWidth.toFloat()
        )

        // The 300 ms width change runs alongside the fade below.
        changeRootView.duration = 300
        changeRootView.addUpdateListener {
            val value = it.animatedValue as Float

            // Each frame writes the interpolated width into the layout params. The following
            // requestLayout is what makes the new width take effect.
            findViewById<FrameLayout>(R.id.fl_root_container).layoutParams.width = value.toInt()
            findViewById<FrameLayout>(R.id.fl_root_container).requestLayout()
        }
        changeRootView.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            // The buttons are swapped when the animation starts, not when it ends, so tv_pack_up
            // is already showing while the bar grows.
            override fun onAnimationStart(animator: Animator) {
                findViewById<TextView>(R.id.tv_more).visibility = View.GONE
                findViewById<TextView>(R.id.tv_pack_up).visibility = View.VISIBLE
            }

        })

        //展开区域透明度动画，有层次
        val expandAnimator = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.ll_expand),
            "alpha",
            0f,
            1f
        )
        // The fade starts 60 ms after the width change, so the extra row appears once the bar has
        // begun to widen. This gives the layered effect.
        expandAnimator.startDelay = 60
        expandAnimator.duration = 300
        expandAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                // The row is made visible when its own animator starts. Its alpha begins at 0, so
                // it does not flash.
                findViewById<LinearLayout>(R.id.ll_expand).visibility = View.VISIBLE
            }

        })

        //set
        val set = AnimatorSet()
        // Both animators start together in one set. With the delay, the whole expansion takes
        // about 360 ms.
        set.playTogether(changeRootView, expandAnimator)
        set.start()
    }

    /**
     * 收起动画
     */
    private fun startPackUpAnimation() {
        //背景动画
        val changeRootView = ValueAnimator.ofFloat(
            mAfterExpandWidth.toFloat(),
            mRootContainerStartWidth.toFloat()
        )

        changeRootView.duration = 300
        changeRootView.addUpdateListener {
            val value = it.animatedValue as Float

            // The per-frame width update is the same as in the expand animation.
            findViewById<FrameLayout>(R.id.fl_root_container).layoutParams.width = value.toInt()
            findViewById<FrameLayout>(R.id.fl_root_container).requestLayout()
        }
        changeRootView.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                // tv_more returns and tv_pack_up hides immediately, while the bar is still
                // shrinking.
                findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_pack_up).visibility = View.GONE
            }

        })

        //展开区域透明度动画
        val packUpAnimator = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.ll_expand),
            "alpha",
            1f,
            0f
        )
        // There is no start delay, so the row fades over the same 300 ms as the width shrinks.
        packUpAnimator.duration = 300
        packUpAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // ll_expand is hidden only after the fade ends. Hiding it at the start would cut
                // off the fade, and GONE also releases its layout space.
                findViewById<LinearLayout>(R.id.ll_expand).visibility = View.GONE
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {

            }

        })

        //set
        val set = AnimatorSet()
        set.playTogether(changeRootView, packUpAnimator)
        set.start()
    }

    /**
     * 切换皮肤
     */
    fun changeSkin(isLight: Boolean) {
        // Only the container background changes between light and night; the buttons and icons
        // stay as they are.
        if (isLight) {
            findViewById<FrameLayout>(R.id.fl_root_container).setBackgroundResource(R.drawable.bg_live_room_tools_light_pad)
        } else {
            findViewById<FrameLayout>(R.id.fl_root_container).setBackgroundResource(R.drawable.bg_live_room_tools_night_pad)
        }
    }

    /**
     * Later event reports use the stored id.
     */
    fun setClassSchId(classSchId: Long){
        mClassSchId = classSchId
    }

    /**
     * 根据网络信号强度改变图标样式
     * 1:4格；2:3格；3:2格；4:1格；其他:无
     */
    fun setNetworkSignal(networkSignal: Int) {
        // Lower values mean more bars: 1 shows four bars and 4 shows one. For example, 2 selects
        // the three-bar icon, while 0, 5 or any negative value falls to the no-signal icon.
        val drawable = when (networkSignal) {
            1 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_live_room_tools_network_signal_four)
            }
            2 -> {
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_live_room_tools_network_signal_three
                )
            }
            3 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_live_room_tools_network_signal_two)
            }
            4 -> {
                ContextCompat.getDrawable(context, R.drawable.ic_live_room_tools_network_signal_one)
            }
            else -> {
                ContextCompat.getDrawable(context, R.drawable.ic_live_room_tools_network_signal_none)
            }
        }
        // setCompoundDrawables draws a drawable at its existing bounds, so the bounds are set to
        // its minimum size first. The icon is placed above the text.
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_current_network).setCompoundDrawables(null, drawable, null, null)
        }
    }

    /**
     * 根据网络状态改变图标样式
     * true:正常；false:网络不好；
     */
    fun setNetworkStatus(isNormal: Boolean) {
        var drawable: Drawable? = null

        // The normal or error icon goes on the diagnose button, not on the network button.
        if (isNormal) {
            drawable = ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_live_room_tools_diagnose_network_normal
                )
        } else {
            drawable = ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_live_room_tools_diagnose_network_error
                )
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_diagnose).setCompoundDrawables(null, drawable, null, null)
        }
    }

    /**
     * Replaces any earlier listener, and all forwarded taps go to it.
     */
    fun setOptionClickListener(onOptionListener: ClassRoomToolsViewPhone.OnOptionListener) {
        mOnOptionClickListener = onOptionListener
    }

    fun setSilenceStatus(isSilence: Boolean) {
        // The flag is stored before the icon changes, so the next tap on tv_silence reports this
        // state.
        mHasSilence = isSilence

        // true shows the open-silence icon and false shows the close-silence icon. As with the
        // other icons, the drawable is skipped if it cannot be loaded.
        val drawable = if (isSilence) {
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_live_room_tools_open_silence
            )
        } else {
            ContextCompat.getDrawable(
                context,
                R.drawable.ic_live_room_tools_close_silence
            )
        }

        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_silence).setCompoundDrawables(null, drawable, null, null)
        }
    }
}
