package com.stkouyu.listener;

/** Stand-in for the stkouyu speech SDK's OnInitEngineListener: how an engine start went. */
public interface OnInitEngineListener {

    void onStartInitEngine();

    void onInitEngineSuccess();

    void onInitEngineFailed();
}
