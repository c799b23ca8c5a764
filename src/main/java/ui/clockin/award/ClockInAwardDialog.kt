/*
 * Shows a full-screen dialog for an earned clock-in award and closes it by shrinking its content
 * toward a given screen rectangle. Callers chain setTask, setStartBounds and setCallback before
 * the dialog shows. onCreate reads the award from the "award" argument and dismisses the dialog
 * when there is none. initViews fills the views from that award, and both buttons close the dialog
 * through animateDismiss. The task runs on either button, while the callback runs only after the
 * action button, once the shrink has finished, and is told whether an address is required.
 */
package ui.clockin.award

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialogFragment
import com.calmevex.stu.data.models.ClockInActivity
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.setDebouncedClick

class ClockInAwardDialog : BaseDialogFragment() {

    /**
     * Read from the "award" argument in onCreate; initViews fills in nothing when it stays null.
     */
    private var clockInActivity: ClockInActivity? = null

    /**
     * Runs synchronously at the start of either button's click, before the closing animation
     * begins.
     */
    private var task: Runnable? = null

    /**
     * Screen position (x, y) of the target rectangle, paired with startSize (width, height); both
     * must be set for the shrink animation, otherwise the dialog closes at once.
     */
    private var startLocation : IntArray? = null
    private var startSize: IntArray? = null
    /**
     * Receives true when the award needs a delivery address; only the action button triggers it.
     */
    private var callback: ((Boolean)->Unit)? = null

    override fun getLayoutId() =
        if (DeviceUtils.isPhone()) R.layout.clock_in_award_dialog_phone else R.layout.clock_in_award_dialog_pad

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        clockInActivity = this.arguments?.getParcelable<ClockInActivity>("award")
        clockInActivity?.apply {
            // The dialog stays open only for a non-zero isHasAward with a userAwardDetail; the
            // elvis branch also dismisses when the argument is missing.
            if (isHasAward == 0 || userAwardDetail == null) {
                dismiss()
                return
            }
        } ?: dismiss()
    }

    fun setTask(task: Runnable): ClockInAwardDialog {
        this.task = task
        return this
    }

    /**
     * Returns this so the setters can be chained; the stored values are only read later, when a
     * button is clicked.
     */
    fun setStartBounds(location: IntArray, size: IntArray): ClockInAwardDialog {
        startLocation = location
        startSize = size
        return this
    }

    fun setCallback(callback: (Boolean) -> Unit): ClockInAwardDialog {
        this.callback = callback
        return this
    }

    // Shrinks the content towards the start bounds (if set), then runs [onEnd] and dismisses.
    private fun animateDismiss(onEnd: Runnable?) {
        // Removing the dim lets the screen behind show through while the content shrinks toward
        // the start bounds.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val location = startLocation
        val size = startSize
        if (location == null || size == null) {
            onEnd?.run()
            dismiss()
        } else {
            // Only cl_content is scaled and moved, so the close icon is hidden rather than left in
            // place.
            requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.INVISIBLE
            val contentLocation = IntArray(2)
            requireView().findViewById<ConstraintLayout>(R.id.cl_content)
                ?.getLocationOnScreen(contentLocation)
            val sAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                addUpdateListener {
                    val v = it.animatedValue as Float
                    view?.findViewById<ConstraintLayout>(R.id.cl_content)?.scaleX = v
                    view?.findViewById<ConstraintLayout>(R.id.cl_content)?.scaleY = v
                }
            }
            // Moves the content's centre onto the centre of the start bounds. With location[0]=100
            // and size[0]=40 (centre 120), and contentLocation[0]=0 with a width of 400 (centre
            // 200), translateX is -80.
            val translateX = (location[0] + size[0] / 2) -
                    (contentLocation[0] + requireView().findViewById<ConstraintLayout>(R.id.cl_content).measuredWidth / 2)
            // Same centring as translateX on the vertical axis, using the content's measured
            // height.
            val translateY = (location[1] + size[1] / 2) -
                    (contentLocation[1] + requireView().findViewById<ConstraintLayout>(R.id.cl_content).measuredHeight / 2)
            val xAnimator = ValueAnimator.ofInt(0, translateX).apply {
                addUpdateListener {
                    val v = it.animatedValue as Int
                    view?.findViewById<ConstraintLayout>(R.id.cl_content)?.translationX =
                        v.toFloat()
                }
            }
            val yAnimator = ValueAnimator.ofInt(0, translateY).apply {
                addUpdateListener {
                    val v = it.animatedValue as Int
                    view?.findViewById<ConstraintLayout>(R.id.cl_content)?.translationY =
                        v.toFloat()
                }
            }
            // Scale and both translations share one 400 ms set, so the content reaches scale 0 as
            // its centre lands on the target; onEnd runs before dismiss.
            AnimatorSet().apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        onEnd?.run()
                        dismiss()
                    }
                })
                playTogether(sAnimator, xAnimator, yAnimator)
                duration = 400
            }.start()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews(view: View) {
        ImmersionBar.with(this)
            .transparentBar()
            .init()
        requireView().findViewById<ImageView>(R.id.iv_close)?.setDebouncedClick {
            task?.run()
            animateDismiss(null)
        }

        clockInActivity?.let {
            it.userAwardDetail?.apply {
                requireView().findViewById<TextView>(R.id.tv_award_title).text = name?:""
                requireView().findViewById<TextView>(R.id.tv_award_reason).text =
                    "恭喜您，" + "已完成打卡${threshold}天"
                Glide.with(view.context).load(bigAwardPic?:"").into(requireView().findViewById<ImageView>(R.id.iv_award_pic))
                requireView().findViewById<TextView>(R.id.tv_award_name).text = awardName ?: ""
                // Only a value of exactly 1 counts as needing an address, and that branch skips
                // the next-award hint entirely.
                val requireAddress = isNeedAddress == 1
                val tvAward = requireView().findViewById<TextView>(R.id.tv_award_action)
                val tvHint = requireView().findViewById<TextView>(R.id.tv_next_award_hint)
                if (requireAddress) {
                    tvAward.text = "填写收货地址"
                    tvHint.text = "请尽快填写收货地址，领取实物奖励"
                } else {
                    tvAward.text = "开心收下"
                    nextAwardDetail?.apply {
                        val nextAwardName = awardName ?: ""
                        val nextThreshold = threshold
                        // Days remaining is the next award's threshold minus the current award's
                        // threshold: a next threshold of 14 after a current one of 7 gives 7.
                        val daysLeft = nextThreshold - it.userAwardDetail?.threshold!!
                        tvHint.text = "继续打卡${daysLeft}天可得$nextAwardName"
                    }
                }

                requireView().findViewById<TextView>(R.id.tv_award_action)
                    ?.setDebouncedClick {
                        task?.run()
                        // The callback is deferred until the animation ends, or runs at once when
                        // no start bounds were set.
                        animateDismiss {
                            callback?.invoke(requireAddress)
                        }
                    }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Match-parent on both axes makes the dialog window cover the whole screen, under the
     * transparent system bars set in initViews.
     */
    override fun getWindowWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getWindowHeight(): Int {
        return  WindowManager.LayoutParams.MATCH_PARENT
    }
}
