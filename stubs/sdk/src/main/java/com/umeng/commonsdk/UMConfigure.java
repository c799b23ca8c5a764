package com.umeng.commonsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.listener.OnGetOaidListener;

/**
 * Stand-in for Umeng's UMConfigure (served as com.umeng.umsdk:common 9.3.8, but its classes carry
 * no stack map frames, so a JVM's verifier rejects them). getOaid answers null on the main
 * thread: there is no OAID (a vendor advertising id) here.
 */
public final class UMConfigure {

    private UMConfigure() {
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetOaid(null));
    }
}
