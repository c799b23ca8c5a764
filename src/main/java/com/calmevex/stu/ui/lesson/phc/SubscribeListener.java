/*
 * Turns a slot chosen in the picker into a booking request on the owning activity, using the ids
 * held by the SchedSpanCallback that created it, and logs the confirmation on phones.
 */
package com.calmevex.stu.ui.lesson.phc;

import com.calmevex.stu.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.torsanor.ui.TorsanorDialog;

import java.util.HashMap;

class SubscribeListener implements TorsanorDialog.OnTorsanorConfirmListener {
    final SchedSpanCallback callback;

    SubscribeListener(SchedSpanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTorsanorConfirm(String classDate, final long schId, String schTime) {
        // confirmBooking takes the time before schId, so the picker's argument order is swapped
        // here.
        callback.owner.confirmBooking(callback.stuId, callback.courseDetailId, classDate, schTime, schId);

        if (DeviceUtils.isPhone()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("stuId", "" + AppSettings.getInstance().getStuId());
            map.put("level", "" + callback.owner.level);
            map.put("classSchId", "" + callback.courseDetailId);
            MobclickAgent.onEvent(callback.owner, "c2_app_PhonicsClassDetailPop_Subscribe_OK", map);
        }
    }
}
