package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

/** Stand-in for the ShanYan SDK's ShanYanCustomInterface: a click on a custom view of the authorization page. */
public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
