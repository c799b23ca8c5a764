package com.stkouyu.listener;

/**
 * Stand-in for the stkouyu speech SDK's OnRecordListener: a recording's start, its level as audio
 * comes in (passTime in tens of milliseconds) and its result, a JSON string.
 */
public interface OnRecordListener {

    void onRecordStart();

    void onRecording(int volume, int passTime);

    void onRecordEnd(String result);
}
