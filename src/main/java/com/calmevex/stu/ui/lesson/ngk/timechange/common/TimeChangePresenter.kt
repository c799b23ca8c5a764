/*
 * Connects the view model's LiveData to the screen. Span lists go to the adapter, a navigation
 * event closes the page, and a message event shows a warning dialog whose confirm button runs the
 * event's pending task. All observers are registered in init and tied to the page's lifecycle
 * owner, so creating the presenter is enough to wire everything. On phones, analytics events with
 * the student id record when the warning is shown and when it is confirmed.
 */
package com.calmevex.stu.ui.lesson.ngk.timechange.common

import androidx.lifecycle.Observer
import app.config.AppSettings
import app.ui.dialog.ConfirmDialog
import com.calmevex.stu.ui.lesson.ngk.timechange.viewmodel.TimeChangeViewModel
import com.calmevex.stu.util.DeviceUtils
import com.umeng.analytics.MobclickAgent
import java.util.HashMap

class TimeChangePresenter(
    val page: NGKTimeChangeView,
    val adapter: NGKTimeBaseAdapter,
    private val viewModel: TimeChangeViewModel
) {
    init {
        viewModel.schedSpans
            .observe(page.getLifecycleOwner(), Observer {
                adapter.items = it
            })

        viewModel.eventLiveData.observe(page.getLifecycleOwner(), Observer {
            // Events are consumed once, so a value delivered again to a new observer does not
            // close the page a second time.
            it.getContentIfNotHandled() ?: return@Observer
            page.onBack()
        })

        viewModel.messageEvents
            .observe(page.getLifecycleOwner(), Observer {
                it.getContentIfNotHandled() ?: return@Observer
                // The warning says that switching the class time will leave a team that is still
                // forming.
                ConfirmDialog(
                    page.getContext(),
                    "你有未开始的课程正在组队中，如果切换上课时间，将会离开组队，是否确认要切换上课时间",
                    object : ConfirmDialog.ConfirmDialogListener {
                        override fun onCancel(dialog: ConfirmDialog) {
                            dialog.dismiss()
                        }

                        override fun onConfirm(dialog: ConfirmDialog) {
                            if (DeviceUtils.isPhone()) {
                                val map: Map<String, String> = HashMap()
                                (map as HashMap<String, String>)["stuId"] =
                                    AppSettings.getInstance().stuId.toString() + ""
                                MobclickAgent.onEvent(
                                    page.getContext(),
                                    "c2_app_Study_NGK_SetClassTime_TeamRemind_OK",
                                    map
                                )
                            }
                            // The pending task runs only from confirm; cancel drops it, so the
                            // switch does not happen.
                            it.pendingTask?.run()
                        }
                    }
                ).show()
                // This event is logged as soon as the dialog shows, whatever the user then picks;
                // confirming logs a separate event.
                if (DeviceUtils.isPhone()) {
                    val map: Map<String, String> = HashMap()
                    (map as HashMap<String, String>)["stuId"] =
                        AppSettings.getInstance().stuId.toString() + ""
                    MobclickAgent.onEvent(
                        page.getContext(),
                        "c2_app_Study_NGK_SetClassTime_TeamRemind",
                        map
                    )
                }
            })
    }


}
