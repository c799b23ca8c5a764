/*
 * Adds a pre-class appointment flow on top of LessonDetailViewModel: booking a schedule span,
 * rebooking after a confirmation step, and cancelling a booking. Work for the view is handed out
 * as one-shot Event values that carry the next step to run (biTask or pendingTask), and the
 * receiver continues the flow by running that step. Each successful booking or cancellation ends
 * in submitAppointment. resolveLessonType decides when an appointment entry type applies, and
 * enterClassroom takes the appointment path only for those types. cancelEnabled derives its state
 * from the status of the first class schedule only, taking the current time whenever its lambda
 * runs.
 */
package com.calmevex.stu.ui.lesson.detail.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.lesson.status.LessonStatus2
import app.lesson.status.LessonStatusResolver
import com.calmevex.stu.bean.SchedSpanListBean
import com.calmevex.stu.data.models.LessonDetail
import com.calmevex.stu.data.models.LessonDetailPlatform
import com.calmevex.stu.result.BiTask
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.lesson.detail.model.EntryType
import com.calmevex.stu.ui.lesson.detail.presenter.LessonDetailRequest
import com.calmevex.stu.ui.lesson.detail.load.ScheduleRequester
import com.calmevex.stu.util.formatRelativeDateTime
import com.calmevex.stu.util.map as mapLiveData
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

// 课前预约 课程详情viewmodel
open class LessonAppointViewModel(
    private val appointmentCase: ScheduleRequester,
    detailRequest: LessonDetailRequest,
    app: Application
) : LessonDetailViewModel(detailRequest, app) {

    // 已排课且课程尚未开始时可取消预约
    val cancelEnabled: LiveData<Boolean> = lessonDetail.mapLiveData { detail ->
        detail is LessonDetailPlatform
                && LessonTypes.appointCourseTypes().contains(detail.courseType)
                && detail.classSchList != null && detail.classSchList.isNotEmpty()
                && LessonStatusResolver.resolveByStatus(
            detail.classSchList[0].classStartTime,
            LocalDateTime.now(),
            detail.classSchStatus
        ) == LessonStatus2.WAITING
    }
    /**
     * Each event is exposed read-only but created as MutableLiveData; this class casts back and
     * uses setValue, so posting must happen on the main thread.
     */
    val confirmAppointEvent: LiveData<Event<LessonDetail>> = MutableLiveData()
    val appointParamEvent: LiveData<Event<AppointLessonParam>> = MutableLiveData()
    val checkAppointedEvent: LiveData<Event<CheckAppointedLessonParam>> = MutableLiveData()
    val cancelAppointEvent: LiveData<Event<LessonDetail>> = MutableLiveData()

    private fun submitAppointment() {
        // Reads the lesson at call time rather than a captured one, and does nothing if none is
        // loaded; the third argument to submitStudyRecord is always null here.
        val detail = lessonDetail.value ?: return
        submitStudyRecord(detail.courseType, detail.courseDetailId, null)
    }

    override fun enterClassroom() {
        val entryType = lessonType.value
        val detail = lessonDetail.value
        // 课前预约时：点击第一次预约 / 再次预约
        if (detail == null || detail !is LessonDetailPlatform || entryType == null
            || entryType != EntryType.NEW_APPOINT && entryType != EntryType.APPOINT_AGAIN
        ) {
            // Any other case keeps the base behaviour, including a lesson not yet loaded, a
            // non-platform lesson, or an entry type other than NEW_APPOINT or APPOINT_AGAIN.
            super.enterClassroom()
            return
        }

        // A true result from checkAccess ends the flow before any request is made.
        if (checkAccess(detail)) return

        val task = object : BiTask() {
            override fun run() {
                // The task is built now but runs later; unless attachedData holds a SchedSpan, run
                // does nothing.
                if (attachedData == null || attachedData !is SchedSpanListBean.SchedSpan) return
                val span = attachedData as SchedSpanListBean.SchedSpan

                // Joins classDate and startTime with a space and parses them strictly as
                // yyyy-MM-dd HH:mm. A startTime with seconds, such as 09:30:00, leaves unparsed
                // text, so the result is an empty string rather than a thrown exception.
                fun formatDateTime(date: String, time: String): String {
                    return try {
                        val dateTime = LocalDateTime.parse("$date $time", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                        formatRelativeDateTime(dateTime)
                    } catch (e: Exception) {
                        e.printStackTrace(); ""
                    }
                }
                appointmentCase.bookClassSchSub(
                    detail.courseDetailId,
                    span.classDate,
                    span.id
                ) { result, classSchId, error ->
                    if (result) {
                        // The booked id from the callback is passed on, with 0L used when it is
                        // null.
                        val dateTime = formatDateTime(
                            span.classDate,
                            span.startTime
                        )
                        (checkAppointedEvent as MutableLiveData<Event<CheckAppointedLessonParam>>).value =
                            Event(CheckAppointedLessonParam(dateTime, classSchId ?: 0L))

                        // The study entry is recorded only after a successful booking; a failed
                        // booking posts the error instead.
                        submitAppointment()
                    } else
                        postMessage(error)

                }
            }
        }

        val openAppointAction = Runnable {
            // Spans are fetched again each time this action runs, so running it after a
            // confirmation still uses a current list.
            appointmentCase.fetchSchedSpans(detail.courseDetailId) { result, spanBeans, msg ->
                if (result)
                    (appointParamEvent as MutableLiveData<Event<AppointLessonParam>>).value =
                        Event(AppointLessonParam(detail.courseType, spanBeans)).apply {
                            // The booking task travels with the event, so whoever receives it can
                            // run the booking.
                            biTask = task
                        }
                else
                    postMessage(msg)
            }
        }
        // APPOINT_AGAIN shows a confirmation first and fetches spans only when the receiver runs
        // pendingTask; NEW_APPOINT fetches at once.
        if (entryType == EntryType.APPOINT_AGAIN) {
            (confirmAppointEvent as MutableLiveData<Event<LessonDetail>>).value = Event(detail).apply {
                pendingTask = openAppointAction
            }
        } else {
            openAppointAction.run()
        }

    }

    fun requestCancelAppoint() {
        val detail = lessonDetail.value ?: return
        if (detail !is LessonDetailPlatform) return
        (cancelAppointEvent as MutableLiveData<Event<LessonDetail>>).value =
            Event(detail).apply { pendingTask = CancelAppointTask(detail, this@LessonAppointViewModel) }
    }

    override fun resolveLessonType(detail: LessonDetail): EntryType {
        return if (detail is LessonDetailPlatform && LessonTypes.appointCourseTypes()
                .contains(detail.courseType) && detail.classSchList.let { it == null || it.isEmpty() }
        ) {
            // This applies to an appointable platform lesson whose classSchList is null or empty:
            // a non-null classSchStartTime gives APPOINT_AGAIN, while a null one gives
            // NEW_APPOINT. For example, an empty list with a start time set makes enterClassroom
            // ask for confirmation first.
            if (detail.classSchStartTime != null) EntryType.APPOINT_AGAIN else EntryType.NEW_APPOINT
        } else {
            super.resolveLessonType(detail)
        }
    }

    /**
     * The class is nested so it can reach the private appointmentCase and submitAppointment; it
     * holds the view model until the task is run or dropped.
     */
    private class CancelAppointTask(
        private val detail: LessonDetail,
        private val viewModel: LessonAppointViewModel
    ) : Runnable {
        override fun run() {
            // The cast holds because requestCancelAppoint builds this task only for a
            // LessonDetailPlatform.
            viewModel.appointmentCase.cancelClassSchSub((detail as LessonDetailPlatform).subClassSchId) { result, e ->
                if (result) {
                    viewModel.postMessage("取消预约成功")
                    // submitAppointment uses whatever lesson is loaded at this moment, not the
                    // captured detail.
                    viewModel.submitAppointment()
                } else {
                    viewModel.postMessage(e?.errorMessage ?: "无法取消预约")
                }
            }
        }
    }
}
