package com.umeng.commonsdk.listener;

/** Stand-in for Umeng's OnGetOaidListener: told the device's OAID, or null. */
public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
