/*
 * Turns four one-shot events from LessonAppointViewModel into dialogs shown on the given activity.
 * bind attaches one observer per event after the base class has registered its own. Each observer
 * reads the payload through getContentIfNotHandled and shows nothing when that returns null. A
 * confirm either runs a task carried by the event or, for an already-booked lesson, opens the main
 * screen. Cancel only dismisses the dialog.
 */
package com.calmevex.stu.ui.lesson.detail.action

import android.content.Intent
import androidx.lifecycle.Observer
import app.analytics2.EventBuilder
import app.torsanor.ui.TorsanorDialog
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.HighlightTextBuilder
import app.ui.dialog.SpanHelper
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.bean.SchedSpanListBean
import com.calmevex.stu.data.models.LessonDetail
import com.calmevex.stu.result.Event
import com.calmevex.stu.ui.lesson.detail.viewmodel.AppointLessonParam
import com.calmevex.stu.ui.lesson.detail.viewmodel.CheckAppointedLessonParam
import com.calmevex.stu.ui.lesson.detail.viewmodel.LessonAppointViewModel
import com.calmevex.stu.ui.main.phone.MainPhoneActivity
import com.calmevex.stu.ui.main.tablet.TabletMainActivity
import com.calmevex.stu.util.formatRelativeDateTime
import com.calmevex.stu.util.DeviceUtils

class LessonDetailObserver : LessonDetailObservers() {

    /**
     * The observers are registered with owner as the lifecycle owner, so they receive events only
     * while that activity's lifecycle allows it.
     */
    fun bind(owner: BaseActivity, viewModel: LessonAppointViewModel) {
        bindObservers(owner, viewModel)
        viewModel.confirmAppointEvent.observe(owner, ContentAwardObserver(owner))
        viewModel.appointParamEvent.observe(owner, SchedSpanPickObserver(owner))
        viewModel.checkAppointedEvent.observe(owner, StartClassObserver(viewModel, owner))
        viewModel.cancelAppointEvent.observe(owner, CancelBookingObserver(owner))
    }

    /**
     * Shows a warning that embeds lessonDetail.lessonAwardCnt. The appointment continues only if
     * the user confirms, because confirming runs the task the event carries.
     */
    private class ContentAwardObserver(private val activity: BaseActivity) :
        Observer<Event<LessonDetail>> {
        override fun onChanged(event: Event<LessonDetail>) {
            val lessonDetail = event.getContentIfNotHandled()
            if (lessonDetail != null) {
                val dialog = ConfirmDialog(
                    activity, "你已经获得了" + lessonDetail.lessonAwardCnt + "钻石的课程奖励，\n" +
                            "本次上课只能获得超过的部分哦～",
                    object : ConfirmDialog.ConfirmDialogListener {
                        override fun onCancel(dialog: ConfirmDialog) {
                            dialog.dismiss()
                        }

                        override fun onConfirm(dialog: ConfirmDialog) {
                            dialog.dismiss()
                            // If the event carries no pendingTask, confirming only closes the
                            // dialog and nothing else happens.
                            event.pendingTask?.run()
                        }

                    })
                dialog.setButtonTexts("继续约课", "取消")
                dialog.show()
            }
        }

    }

    /**
     * Shows a time-span picker for param.courseType over the dates in param.date. The span the
     * user picks is handed to the event's biTask.
     */
    private class SchedSpanPickObserver(private val activity: BaseActivity) :
        Observer<Event<AppointLessonParam>> {
        override fun onChanged(event: Event<AppointLessonParam>) {
            val param = event.getContentIfNotHandled()
            if (param != null) {
                // The dates are copied into a fresh ArrayList because TorsanorDialog takes an
                // ArrayList, not the parameter's own collection.
                val sch: ArrayList<SchedSpanListBean.SchedSpan> = ArrayList()
                sch.addAll(param.date)
                val dialog = TorsanorDialog(activity, param.courseType,
                    sch, object : TorsanorDialog.OnSpanSelectedListener {
                        override fun onSpanSelected(
                            dialog: TorsanorDialog,
                            classDate: String, id: Long, startTime: String
                        ) {
                            dialog.dismiss()
                            // Only id, classDate and startTime are filled from the callback. Any
                            // other SchedSpan field keeps its default value.
                            val selSpan = SchedSpanListBean.SchedSpan()
                            selSpan.id = id
                            selSpan.classDate = classDate
                            selSpan.startTime = startTime
                            // attachedData is set before run so that the task can read the chosen
                            // span. If biTask is null, the selection is dropped after the dialog
                            // closes.
                            event.biTask?.attachedData = selSpan
                            event.biTask?.run()
                        }
                    })
                dialog.show()
            }
        }

    }

    /**
     * Handles a lesson that is already booked. It logs an analytics event, then offers to jump to
     * the main screen where the class is taken.
     */
    private class StartClassObserver(
        private val viewModel: LessonAppointViewModel,
        private val activity: BaseActivity
    ) : Observer<Event<CheckAppointedLessonParam>> {

        /**
         * This is a nested class rather than an inner one. It reaches the activity through the
         * observer reference it is given.
         */
        class StartClassDialogListener(
            private val param: CheckAppointedLessonParam,
            private val observer: StartClassObserver
        ) : ConfirmDialog.ConfirmDialogListener {
            override fun onCancel(dialog: ConfirmDialog) {
                dialog.dismiss()
            }

            override fun onConfirm(dialog: ConfirmDialog) {
                dialog.dismiss()
                // The destination matches the device form factor, mirroring the tablet and phone
                // wording chosen in onChanged.
                val intent = if (DeviceUtils.isTablet()) {
                    Intent(observer.activity, TabletMainActivity::class.java)
                } else {
                    Intent(observer.activity, MainPhoneActivity::class.java)
                }
                // With CLEAR_TOP, if the main activity is already in the task, the activities
                // above it are cleared rather than stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("classSchId", param.schId)
                observer.activity.startActivity(intent)
            }

        }

        override fun onChanged(event: Event<CheckAppointedLessonParam>) {
            // A consumed or empty event returns here, before any analytics are built.
            val param = event.getContentIfNotHandled() ?: return
            val courseTypeAndTag = viewModel.courseTypeAndTag
            val builder = EventBuilder.create(activity, null)
            // courseTypeAndTag is indexed at 0 and 1 without a bounds check, so it must hold at
            // least two entries. The map supplies event names for keys 1 to 4.
            builder.setEventFromMap(
                courseTypeAndTag[0], courseTypeAndTag[1], mapOf(
                    1 to "c2_app_MITClassDetailPop_Jump2Table",
                    2 to "c2_app_PhonicsClassDetailPop_Jump2Table",
                    3 to "c2_app_STEM2ClassDetailPop_Jump2Table",
                    4 to "c2_app_SPHClassDetailPop_Jump2Table"
                ), emptyMap()
            )
            builder.setStuId()
            builder.setLevel(viewModel.courseDetailLevel)
            builder.setCourseDetailId(viewModel.courseDetailId)
            builder.setClassSchId(viewModel.classSchId)
            // This analytics event is sent after the content check, so it fires only for a
            // delivery that shows the dialog.
            builder.send()
            param.let {
                // The dialog starts with an empty message. The styled text is set below, once the
                // device type has picked the wording.
                val dialog = ConfirmDialog(activity, "", StartClassDialogListener(it, this))
                val txt: String
                // Tablet and phone differ only in the button labels and the message. Both embed
                // it.startTime.
                if (DeviceUtils.isTablet()) {
                    dialog.setButtonTexts("前往首页", "暂时不了")
                    txt = "你已预约 " + it.startTime + " 的课程\n请准时前往首页上课"
                } else {
                    dialog.setButtonTexts("前往课表", "暂时不了")
                    txt = "你已预约 " + it.startTime + " 的课程\n请准时前往课表页上课"
                }
                dialog.setMessage(SpanHelper.createStyledText(txt))
                dialog.show()
            }
        }

    }

    /**
     * Asks the user to confirm cancelling a booking. The event's pendingTask runs only on confirm.
     */
    private class CancelBookingObserver(private val activity: BaseActivity) :
        Observer<Event<LessonDetail>> {
        override fun onChanged(event: Event<LessonDetail>) {
            val detail = event.getContentIfNotHandled()
            if (detail != null) {
                // A null or empty classSchList shows no dialog, so pendingTask never runs for such
                // a detail.
                detail.classSchList?.let {
                    if (it.isNotEmpty()) {
                        // Only the first schedule entry is used. Its classStartTime is passed
                        // through formatRelativeDateTime into the highlighted question.
                        val sch = detail.classSchList[0]
                        val dialog = ConfirmDialog(
                            activity, "",
                            object : ConfirmDialog.ConfirmDialogListener {
                                override fun onCancel(dialog: ConfirmDialog) {
                                    dialog.dismiss()
                                }

                                override fun onConfirm(dialog: ConfirmDialog) {
                                    dialog.dismiss()
                                    event.pendingTask?.run()
                                }

                            }
                        )
                        dialog.setButtonTexts("确定取消", "我再想想")
                        dialog.setMessage(
                            HighlightTextBuilder.build(
                                "确定取消 " +
                                        formatRelativeDateTime(sch.classStartTime) + " 的约课吗？"
                            )
                        )
                        dialog.show()
                    }
                }
            }
        }
    }
}
