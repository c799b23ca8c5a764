/*
 * Handles the confirm dialog for cancelling a booked lesson. Confirm closes unsubscribeDialog and
 * asks the activity to cancel the booking, using the current student id and
 * courseDetail.subClassSchId. On phones it also sends a Umeng event carrying both ids. Cancel only
 * closes the dialog.
 */
package com.calmevex.stu.ui.lesson.pu;

import com.calmevex.stu.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.ui.dialog.ConfirmDialog;

import java.util.HashMap;

// 取消约课
class UnsubscribeListener implements ConfirmDialog.ConfirmListener {

    final PULessonListActivity activity;

    UnsubscribeListener(PULessonListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // The cancel request reads activity.courseDetail, so that lesson must be set before this
        // dialog is confirmed.
        activity.unsubscribeDialog.dismiss();
        activity.cancelLesson(AppSettings.getInstance().getStuId(), activity.courseDetail.subClassSchId);
        // Tablets skip the analytics event, so only the cancel request runs there.
        if (DeviceUtils.isPhone()) {
            HashMap<String, String> map = new HashMap<>();
            // The ids are turned into strings with "" + concatenation, because the event map holds
            // only String values.
            map.put("stuId", "" + AppSettings.getInstance().getStuId());
            map.put("classSchId", "" + activity.courseDetail.subClassSchId);
            MobclickAgent.onEvent(activity, "c2_app_STEM2ClassDetailPop_Unsubscribe_OK", map);
        }
    }

    @Override
    public void onCancel() {
        activity.unsubscribeDialog.dismiss();
    }
}
