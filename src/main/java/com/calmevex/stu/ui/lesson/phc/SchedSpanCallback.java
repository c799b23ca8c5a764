/*
 * Receives the bookable slots for one lesson after subscribeClass and carries the student and
 * lesson ids on to the booking step. Every reply clears the owner's classSpanLoading; a non-empty
 * list opens the slot picker with a SubscribeListener, an empty one shows nothing, and errors show
 * the message.
 */
package com.calmevex.stu.ui.lesson.phc;

import com.calmevex.stu.bean.SchedSpanListBean;
import com.calmevex.stu.util.ToastUtils;

import app.net.ApiObserver;
import app.torsanor.ui.TorsanorDialog;

class SchedSpanCallback extends ApiObserver<SchedSpanListBean> {
    final PhonicsLessonListActivity owner;
    final long stuId;
    final long courseDetailId;

    SchedSpanCallback(PhonicsLessonListActivity owner, long stuId, long courseDetailId) {
        this.owner = owner;
        this.stuId = stuId;
        this.courseDetailId = courseDetailId;
    }

    @Override
    protected void onSuccess(SchedSpanListBean schedSpanListBean) {
        owner.classSpanLoading = true;
        if (schedSpanListBean != null && schedSpanListBean.data != null && schedSpanListBean.data.size() > 0) {
            // The picker is stored on the owner so confirmBooking can close it.
            owner.classListDialog = new TorsanorDialog(owner, owner.courseType, schedSpanListBean.data, new SubscribeListener(this));
            owner.classListDialog.show();
        }
    }

    @Override
    protected void onError(int code, String msg) {
        owner.classSpanLoading = true;
        ToastUtils.showDefaultToastSafely(owner, msg);
    }

    @Override
    protected void onFailed(int code, String msg) {
        owner.classSpanLoading = true;
        ToastUtils.showDefaultToastSafely(owner, msg);
    }
}
