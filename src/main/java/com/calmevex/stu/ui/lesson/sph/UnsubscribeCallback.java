/*
 * Confirm listener for the activity's cancel-booking dialog: both buttons close unsubscribeDialog,
 * and confirm cancels the booked class schedule id held in the activity's courseDetail for the
 * current student.
 */
package com.calmevex.stu.ui.lesson.sph;

import com.calmevex.stu.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.ui.dialog.ConfirmDialog;

import java.util.HashMap;

class UnsubscribeCallback  implements ConfirmDialog.ConfirmListener {
    final SPHLessonListActivity activity;

    UnsubscribeCallback(SPHLessonListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.unsubscribeDialog.dismiss();
        activity.cancelClass(AppSettings.getInstance().getStuId(), activity.courseDetail.subClassSchId);
        // Only phones send the Umeng event, tagged with the student id, level and class schedule
        // id as strings.
        if (DeviceUtils.isPhone()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("stuId", AppSettings.getInstance().getStuId() + "");
            map.put("level", activity.level + "");
            map.put("classSchId", activity.courseDetail.subClassSchId + "");
            MobclickAgent.onEvent(activity, "c2_app_SPHClassDetailPop_Unsubscribe_OK", map);
        }
    }

    @Override
    public void onCancel() {
        activity.unsubscribeDialog.dismiss();
    }
}
