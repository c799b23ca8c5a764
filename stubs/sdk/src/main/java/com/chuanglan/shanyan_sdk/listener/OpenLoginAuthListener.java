package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the ShanYan SDK's OpenLoginAuthListener: whether the authorization page opened (1000). */
public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
