/*
 * Handles both buttons of the unsubscribe confirm dialog: each closes it, and confirm also asks
 * the activity to cancel the student's booked class and, on phones only, records an analytics
 * event.
 */
package com.calmevex.stu.ui.lesson.phc;

import com.calmevex.stu.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.ui.dialog.ConfirmDialog;

import java.util.HashMap;

/**
 * Confirm listener for the unsubscribe dialog. It reads courseDetail at confirm time, not when
 * created.
 */
class UnsubscribeCallback implements ConfirmDialog.ConfirmListener {
    final PhonicsLessonListActivity activity;

    UnsubscribeCallback(PhonicsLessonListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.unsubDialog.dismiss();
        // The dialog is dismissed before the cancel call; the same booked class schedule id and
        // the activity's level then go into the analytics event.
        activity.cancelClass(AppSettings.getInstance().getStuId(), activity.courseDetail.subClassSchId);
        //umeng
        if (DeviceUtils.isPhone()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("stuId", "" + AppSettings.getInstance().getStuId());
            map.put("level", "" + activity.level);
            map.put("classSchId", "" + activity.courseDetail.subClassSchId);
            MobclickAgent.onEvent(activity, "c2_app_PhonicsClassDetailPop_Unsubscribe_OK", map);
        }
    }

    @Override
    public void onCancel() {
        activity.unsubDialog.dismiss();
    }
}
