package com.calmevex.stu.ui.lesson.sph;

import com.calmevex.stu.bean.SchedSpanListBean;
import com.calmevex.stu.util.ToastUtils;

import app.net.ApiObserver;
import app.torsanor.ui.TorsanorDialog;

/**
 * Handles the slot list requested by subscribeLesson. Every callback resets bookingSchedule. A
 * null or empty list shows nothing; otherwise a TorsanorDialog opens and books through
 * SubscribeOkCallback, which reads these fields.
 */
class SchedSpanListCallback extends ApiObserver<SchedSpanListBean> {

    final SPHLessonListActivity activity;
    final long stuId;
    final long courseDetailId;

    SchedSpanListCallback(SPHLessonListActivity activity, long stuId, long courseDetailId) {
        this.activity = activity;
        this.stuId = stuId;
        this.courseDetailId = courseDetailId;
    }

    @Override
    protected void onSuccess(SchedSpanListBean response) {
        this.activity.bookingSchedule = true;
        if (response != null && response.data != null && response.data.size() > 0) {
            this.activity.scheduleDialog = new TorsanorDialog(this.activity,
                    this.activity.courseType, response.data, new SubscribeOkCallback(this));
            this.activity.scheduleDialog.show();
        }
    }

    @Override
    protected void onError(int errCode, String errMsg) {
        this.activity.bookingSchedule = true;
        ToastUtils.showDefaultToastSafely(this.activity, errMsg);
    }

    @Override
    protected void onFailed(int errCode, String errMsg) {
        this.activity.bookingSchedule = true;
        ToastUtils.showDefaultToastSafely(this.activity, errMsg);
    }
}
