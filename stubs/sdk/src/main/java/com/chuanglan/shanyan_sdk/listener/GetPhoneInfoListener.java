package com.chuanglan.shanyan_sdk.listener;

/** Stand-in for the ShanYan SDK's GetPhoneInfoListener: whether the number could be prefetched (1022). */
public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
