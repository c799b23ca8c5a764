/*
 * Shows a lesson's status text and keeps it current while the lesson is waiting or counting down.
 * bind stores the start time, a status int and a listener, resolves a LessonStatus2 through
 * LessonStatusResolver, and formats it with the replaceable statusFormatter. While the status is
 * WAITING or COUNT_DOWN, the view stays registered with the shared DelayedDispatcher, whose
 * onNotify calls resolve and refresh again; any other status unregisters it. Attaching to a window
 * refreshes and registers again, and detaching clears the text and unregisters.
 */
package com.calmevex.stu.helpers.lessonstatus.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import app.share.wechat.DelayedDispatcher
import app.lesson.status.LessonStatus2
import app.lesson.status.LessonStatusResolver

import com.calmevex.stu.data.models.basicdatamapper.ClassSchStatus

import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

/**
 * 显示课程状态的TextView
 *
 * 显示内容包括::
 * 1、[LessonStatus2.WAITING] 显示开课时间
 * 2、[LessonStatus2.COUNT_DOWN] 上课前的倒计时
 * 3、[LessonStatus2.IN_CLASS] 上课中
 * 4、[LessonStatus2.ENDED] 课程已结束
 *
 */
class LessonStatusTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), DelayedDispatcher.Listener {

    interface StatusFormatter {
        fun format(startTime: LocalDateTime?, status: LessonStatus2, duration: Duration): String
    }

    interface Listener {
        fun onStatusChanged(status: LessonStatus2)
    }

    private var startTime: LocalDateTime? = null
    private var listener: Listener? = null
    private var lessonStatus: LessonStatus2? = null
    var statusFormatter: StatusFormatter = DefaultStatusFormatter()
    /**
     * Raw status int handed to LessonStatusResolver; it starts as, and reset restores,
     * ClassSchStatus.WAITING's value.
     */
    private var statusValue = ClassSchStatus.WAITING.status

    private fun updateTicker() {
        // Only WAITING and COUNT_DOWN need periodic ticks; any other status, or a null one, drops
        // the dispatcher registration.
        if (lessonStatus !== LessonStatus2.COUNT_DOWN && lessonStatus !== LessonStatus2.WAITING) {
            DelayedDispatcher.getInstance().unregister(this)
            return
        }

        if (!DelayedDispatcher.getInstance().isRegistered(this)) {
            DelayedDispatcher.getInstance().register(this)
        }
    }

    /**
     * Called by DelayedDispatcher with the current time; without a start time nothing is
     * refreshed.
     */
    override fun onNotify(now: LocalDateTime) {
        this.startTime?.let {
            val status = LessonStatusResolver.resolveByStatus(it, now, statusValue)
            // Duration.between(now, start) is positive before the start, e.g. 150 seconds when the
            // start is two and a half minutes away.
            val duration = Duration.between(now, it)
            refreshText(status, duration, false)
        }
    }

    /**
     * lessonStatus and the text are left as they are; the next bind overwrites them because it
     * passes isIni as true.
     */
    fun reset() {
        startTime = null
        listener = null
        statusValue = ClassSchStatus.WAITING.status
        DelayedDispatcher.getInstance().unregister(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startTime?.let {
            val now = LocalDateTime.now()
            val status = LessonStatusResolver.resolveByStatus(it, now, statusValue)
            val duration = Duration.between(now, it)
            refreshText(status, duration, false)
            // refreshText registers only when the status changed, so this covers an unchanged
            // status after a detach unregistered the view.
            if ((lessonStatus === LessonStatus2.WAITING || lessonStatus === LessonStatus2.COUNT_DOWN) && !DelayedDispatcher.getInstance().isRegistered(this)) {
                DelayedDispatcher.getInstance().register(this)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        setText("")
        if (DelayedDispatcher.getInstance().isRegistered(this)) {
            DelayedDispatcher.getInstance().unregister(this)
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun bind(startTime: LocalDateTime?, status: Int, listener: Listener?) {
        this.startTime = startTime
        this.listener = listener
        statusValue = status
        this.startTime?.let {
            val now = LocalDateTime.now()
            val lStatus = LessonStatusResolver.resolveByStatus(it, now, statusValue)
            val duration = Duration.between(now, it)
            refreshText(lStatus, duration, true)
        }
    }

    /**
     * 刷新
     *
     * @param status   课程状态
     * @param duration 上课前倒计时时间间隔，当status == [LessonStatus2.COUNT_DOWN] 生效
     */
    private fun refreshText(status: LessonStatus2, duration: Duration, isIni: Boolean) {
        text = statusFormatter.format(startTime, status, duration)

        val oldLessonStatus = lessonStatus

        // isIni forces the listener call and the ticker update even when the status is unchanged,
        // so each bind reports its status once.
        if (isIni) {
            this.lessonStatus = status
            listener?.onStatusChanged(status)
            updateTicker()
        } else {
            // Ticks notify the listener only on an actual change, e.g. WAITING to COUNT_DOWN.
            if (oldLessonStatus != status) {
                this.lessonStatus = status
                listener?.onStatusChanged(status)
                updateTicker()
            }
        }
    }

}
