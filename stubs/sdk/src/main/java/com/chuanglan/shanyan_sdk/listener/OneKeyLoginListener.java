package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the ShanYan SDK's OneKeyLoginListener: the login's outcome; 1000 with {"token": …}. */
public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
