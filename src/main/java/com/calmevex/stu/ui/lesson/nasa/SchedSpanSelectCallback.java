/*
 * Receives the slot the student confirms in the TorsanorDialog and books it through the host
 * activity. It uses the student and lesson ids held by the SchedSpanSubscriber that opened the
 * dialog, and phones also log an event.
 */
package com.calmevex.stu.ui.lesson.nasa;

import com.calmevex.stu.util.DeviceUtils;

import app.config.AppSettings;
import app.torsanor.ui.TorsanorDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

class SchedSpanSelectCallback implements TorsanorDialog.OnTorsanorConfirmListener {

    private final SchedSpanSubscriber subscriber;

    SchedSpanSelectCallback(SchedSpanSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onTorsanorConfirm(String date, long schId, String schedSpan) {
        subscriber.host.bookClassDate(subscriber.stuId,
                subscriber.courseDetailId,
                date,
                schedSpan,
                schId);
        if (DeviceUtils.isPhone()) {
            //友盟事件统计-预约弹窗确认预约
            Map<String, String> map = new HashMap<String, String>();
            map.put("stuId", "" + AppSettings.getInstance().getStuId());
            map.put("classSchId", "" + subscriber.courseDetailId);
            MobclickAgent.onEvent(subscriber.host, "c2_app_MITDetail_Subscribe_OK", map);
        }
    }

}
