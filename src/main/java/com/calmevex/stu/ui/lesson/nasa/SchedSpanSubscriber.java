/*
 * Receives the slot list fetched by loadSchedSpans and opens a TorsanorDialog on the host when
 * slots exist. It passes itself to SchedSpanSelectCallback so the booking keeps its student and
 * lesson ids.
 */
package com.calmevex.stu.ui.lesson.nasa;

import com.calmevex.stu.bean.SchedSpanListBean;
import com.calmevex.stu.util.ToastUtils;

import app.net.ApiObserver;
import app.torsanor.ui.TorsanorDialog;

class SchedSpanSubscriber extends ApiObserver<SchedSpanListBean> {

    final NASALessonListActivity host;
    final long stuId;
    final long courseDetailId;

    SchedSpanSubscriber(NASALessonListActivity activity, long stuId, long courseDetailId) {
        this.host = activity;
        this.stuId = stuId;
        this.courseDetailId = courseDetailId;
    }

    @Override
    protected void onSuccess(SchedSpanListBean data) {
        // Every callback sets subscribing back to true first. An empty or missing list re-allows
        // booking without showing a dialog or message.
        host.subscribing = true;
        if (data != null && data.data != null && data.data.size() > 0) {
            host.spanDialog = new TorsanorDialog(host, host.dialogType, data.data, new SchedSpanSelectCallback(this));
            host.spanDialog.show();
        }
    }

    @Override
    protected void onError(int code, String msg) {
        host.subscribing = true;
        ToastUtils.showDefaultToastSafely(host, msg);
    }

    @Override
    protected void onFailed(int code, String msg) {
        host.subscribing = true;
        ToastUtils.showDefaultToastSafely(host, msg);
    }

}
