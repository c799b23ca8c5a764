/*
 * Declares the callbacks a live classroom screen must implement on top of ActionCallback: video
 * and audio state, network grades, courseware loading, awards, countdowns, socket messages and
 * end-of-class results. The interface holds no state, and each implementation decides how each
 * call is shown.
 */
package com.calmevex.stu.ui.live;

import android.view.SurfaceView;
import android.webkit.ValueCallback;

import com.calmevex.stu.bean.EndClassBean;
import com.calmevex.stu.bean.H5ProgressBarBean;
import com.calmevex.stu.bean.H5StageBean;
import com.calmevex.stu.bean.WebSocketResultBean;
import com.calmevex.stu.ui.live.base.ActionCallback;
import com.calmevex.stu.ui.live.bean.H5EvaluateBean;
import com.calmevex.stu.ui.live.bean.H5MonitorVolume;
import com.calmevex.stu.ui.live.bean.WSGetAward;

import java.util.ArrayList;
import java.util.List;

public interface LiveRoomView extends ActionCallback {

    void showVideoTimeout(int timeoutSeconds);

    void showTeacherChanged();

    void showAwardAnimation(int style, String title, float centerX, float centerY);

    void showNetCheckStarted();

    void updateUserVolume(int uid, int volume);

    void setAudioState(int volume);

    /**
     * Takes separate upload and download quality values for a single signal reading.
     */
    void updateNetworkSignal(int txQuality, int rxQuality);

    void showTeacherChanging();

    void loadCourseware(String courseUrl);

    void finishWithMessage(String msg);

    void showWarning(String msg);

    void showToast(String msg);

    void onPageWillTurn();

    void startCountDown(int counts, int type);

    /**
     * Hands over an Android SurfaceView for the given uid; where it is placed is left to the
     * implementation.
     */
    void attachVideoView(int uid, SurfaceView surfaceView);

    void showChoiceWinCrown(float centerX, float top);

    void setVideoState(int uid);

    void showEvaluateError();

    void clearAwardAnimation();

    void showNetCheckResult(int courseRank, int videoRank);

    void handleUserOffline(int uid);

    void showStartWaitDialog();

    void showStage(H5StageBean stageBean);

    void handleCommand(WebSocketResultBean websocketResultBean);

    void handleBroadcast(WebSocketResultBean websocketResultBean);

    void handleSocketResult(WebSocketResultBean websocketResultBean);

    /**
     * Takes the same socket result as handleSocketResult plus a list of string ids supplied by the
     * caller.
     */
    void handleSocketResultWithIds(WebSocketResultBean websocketResultBean, ArrayList<String> alreadyCompletedList);

    void showProgressBar(H5ProgressBarBean progressBarBean);

    void showEvaluate(H5EvaluateBean h5EvaluateBean);

    void showMonitorVolume(H5MonitorVolume h5MonitorVolume);

    void showEndClass(EndClassBean endClassBean, List<WebSocketResultBean.Student> students, int myPosition);

    void showAward(WSGetAward award, List<WebSocketResultBean.Student> students);

    void showNotice(String msg);

    /**
     * ValueCallback<String> is the Android WebView callback type that receives a script's result
     * as a string. An implementation can pass js to WebView.evaluateJavascript and hand it this
     * callback.
     */
    void evaluateJs(String js, ValueCallback<String> callback);

    void logEvent(String evt);

    void hideLoading();
}
