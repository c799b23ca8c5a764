/*
 * A text view that shows a lesson's live status and checks it again on every tick from the shared
 * DelayedDispatcher. A setter stores either a start time with a status code or a start and end
 * time. refresh then resolves the status through LessonStatusResolver, and applyStatus writes the
 * text and notifies the listener. The view takes ticks only while the status is WAITING or
 * COUNT_DOWN.
 */
package com.calmevex.stu.ui.lesson.detail.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.share.wechat.DelayedDispatcher
import app.lesson.status.LessonStatus2
import app.lesson.status.LessonStatusResolver
import com.calmevex.stu.data.models.basicdatamapper.ClassSchStatus
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime

class LessonSchStatusView : AppCompatTextView, DelayedDispatcher.Listener {
    var statusFormatter: StatusFormatter = DefaultStatusFormatter()

    private var startTime: LocalDateTime? = null
    private var statusCode = ClassSchStatus.WAITING.status
    private var hasEndTime = false
    private var endTime: LocalDateTime? = null
    private var status: LessonStatus2? = null
    private var listener: StatusListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onNotify(now: LocalDateTime) {
        refresh(now, false)
    }

    /**
     * Runs only when the status changes or a setter forces a refresh, so ticks stop once the
     * lesson is in class or ended.
     */
    private fun updateEventRegistration() {
        if (status == LessonStatus2.COUNT_DOWN || status == LessonStatus2.WAITING) {
            if (!DelayedDispatcher.getInstance().isRegistered(this)) {
                DelayedDispatcher.getInstance().register(this)
            }
        } else {
            DelayedDispatcher.getInstance().unregister(this)
        }
    }


    /**
     * After this, refresh returns at once because startTime is null, so nothing updates until
     * setCountDown or setTimeRange supplies a new start.
     */
    fun reset() {
        startTime = null
        endTime = null
        listener = null
        statusCode = ClassSchStatus.WAITING.status
        DelayedDispatcher.getInstance().unregister(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refresh(LocalDateTime.now(), false)
        // applyStatus registers only on a status change. A status kept from before detaching does
        // not count as a change, so registration is repeated here.
        if (status == LessonStatus2.WAITING || status == LessonStatus2.COUNT_DOWN) {
            if (!DelayedDispatcher.getInstance().isRegistered(this)) {
                DelayedDispatcher.getInstance().register(this)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears stale text; onAttachedToWindow redraws it.
        text = ""
        if (DelayedDispatcher.getInstance().isRegistered(this)) {
            DelayedDispatcher.getInstance().unregister(this)
        }
    }

    fun setListener(listener: StatusListener) {
        this.listener = listener
    }

    fun setCountDown(startTime: LocalDateTime, statusCode: Int) {
        this.hasEndTime = false
        this.startTime = startTime
        this.statusCode = statusCode
        refresh(LocalDateTime.now(), true)
    }

    fun setTimeRange(startTime: LocalDateTime, endTime: LocalDateTime) {
        this.hasEndTime = true
        this.startTime = startTime
        this.endTime = endTime
        refresh(LocalDateTime.now(), true)
    }

    private fun refresh(now: LocalDateTime, force: Boolean) {
        val startTime = this.startTime ?: return

        when {
            this.hasEndTime && this.endTime == null -> return
            this.hasEndTime -> {
                val endTime = this.endTime ?: return
                val status = LessonStatusResolver.resolveByEndTime(startTime, endTime, now)
                // Positive while the start lies ahead: a start of 10:05:00 and a now of 10:03:30
                // give 90 s, which the default formatter shows as 01:30.
                val duration = Duration.between(now, startTime)
                applyStatus(status, duration, force)
            }
            else -> {
                val status = LessonStatusResolver.resolveByStatus(startTime, now, statusCode)
                val duration = Duration.between(now, startTime)
                applyStatus(status, duration, force)
            }
        }
    }

    private fun applyStatus(newStatus: LessonStatus2, duration: Duration, force: Boolean) {
        // The text is rewritten on every tick so the countdown moves. The formatter gets the
        // lesson start time as its first argument.
        text = statusFormatter.formatStatus(startTime, newStatus, duration)
        // A forced call from a setter always notifies the listener, even when the status is
        // unchanged; ticks notify only on a change.
        if (force) {
            status = newStatus
            listener?.onStatusChanged(newStatus)
            updateEventRegistration()
        } else if (status != newStatus) {
            status = newStatus
            listener?.onStatusChanged(newStatus)
            updateEventRegistration()
        }
    }

    interface StatusFormatter {
        fun formatStatus(now: LocalDateTime?, status: LessonStatus2, duration: Duration): String
    }

    interface StatusListener {
        fun onStatusChanged(status: LessonStatus2)
    }
}
