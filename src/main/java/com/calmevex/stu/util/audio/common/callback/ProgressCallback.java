/*
 * Callback that reports integer progress, then completion or an error.
 */
package com.calmevex.stu.util.audio.common.callback;

public interface ProgressCallback {
    void onProgress(int progress);
    void onFinish();
    void onError();
}
