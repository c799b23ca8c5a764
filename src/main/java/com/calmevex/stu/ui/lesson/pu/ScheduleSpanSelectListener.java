/*
 * Turns the slot picked in the TorsanorDialog into a booking. It calls bookLesson on the activity
 * with the stored stuId, the lesson id kept as classSchId, the picked date, time and slot id. It
 * then logs a subscribe event, on phones only.
 */
package com.calmevex.stu.ui.lesson.pu;

import com.calmevex.stu.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import app.torsanor.ui.TorsanorDialog;
import app.config.AppSettings;

import java.util.HashMap;

class ScheduleSpanSelectListener implements TorsanorDialog.OnTorsanorConfirmListener {
    final ScheduleSpanCallback owner;

    ScheduleSpanSelectListener(ScheduleSpanCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onTorsanorConfirm(String date, long schId, String time) {
        owner.outer.bookLesson(owner.stuId, owner.classSchId, date, time, schId);
        if (DeviceUtils.isPhone()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("stuId", "" + AppSettings.getInstance().getStuId());
            params.put("classSchId", "" + owner.classSchId);
            MobclickAgent.onEvent(owner.outer, "c2_app_STEM2ClassDetailPop_Subscribe_OK", params);
        }
    }
}
