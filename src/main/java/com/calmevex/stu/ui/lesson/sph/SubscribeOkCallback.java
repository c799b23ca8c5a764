/*
 * Receives the slot the student confirmed in TorsanorDialog and books it through the activity's
 * bookClass. The student and course detail ids come from the SchedSpanListCallback that opened the
 * picker.
 */
package com.calmevex.stu.ui.lesson.sph;

import com.calmevex.stu.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import app.config.AppSettings;
import app.torsanor.ui.TorsanorDialog;

import java.util.HashMap;

class SubscribeOkCallback implements TorsanorDialog.OnTorsanorConfirmListener {

    final SchedSpanListCallback owner;

    SubscribeOkCallback(SchedSpanListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onTorsanorConfirm(String date, long schId, String schTime) {
        // The picker's time goes through for the success text only. The phone-only analytics event
        // below is sent after the booking request has started.
        this.owner.activity.bookClass(this.owner.stuId, this.owner.courseDetailId, date, schTime,
                schId);
        if (DeviceUtils.isPhone()) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("stuId", "" + AppSettings.getInstance().getStuId());
            hashMap.put("level", "" + this.owner.activity.level);
            hashMap.put("classSchId", "" + this.owner.courseDetailId);
            MobclickAgent.onEvent(this.owner.activity,
                    "c2_app_SPHClassDetailPop_Subscribe_OK", hashMap);
        }
    }
}
