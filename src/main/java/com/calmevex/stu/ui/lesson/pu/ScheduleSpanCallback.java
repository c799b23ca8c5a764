/*
 * Receives the schedule-slot list requested by loadSchedSpans and frees the activity's
 * schedSpanLoading guard on every outcome. A non-empty list opens a TorsanorDialog on the activity
 * with its courseType. The dialog's confirm goes to ScheduleSpanSelectListener, which reads stuId
 * and classSchId back from this object. An empty list shows nothing, and errors and failures show
 * the message.
 */
package com.calmevex.stu.ui.lesson.pu;

import com.calmevex.stu.bean.SchedSpanListBean;
import com.calmevex.stu.util.ToastUtils;

import app.torsanor.ui.TorsanorDialog;
import app.net.ApiObserver;

class ScheduleSpanCallback extends ApiObserver<SchedSpanListBean> {
    final PULessonListActivity outer;
    final long stuId;
    final long classSchId;

    ScheduleSpanCallback(PULessonListActivity owner, long stuId, long classSchId) {
        this.outer = owner;
        this.stuId = stuId;
        this.classSchId = classSchId;
    }

    @Override
    protected void onSuccess(SchedSpanListBean data) {
        outer.schedSpanLoading = true;
        if (data == null || data.data == null || data.data.size() <= 0)
            return;
        outer.schedSpanDialog = new TorsanorDialog(outer, outer.courseType, data.data, new ScheduleSpanSelectListener(this));
        outer.schedSpanDialog.show();
    }

    @Override
    protected void onError(int code, String message) {
        outer.schedSpanLoading = true;
        ToastUtils.showDefaultToastSafely(outer, message);
    }

    @Override
    protected void onFailed(int code, String message) {
        outer.schedSpanLoading = true;
        ToastUtils.showDefaultToastSafely(outer, message);
    }
}
