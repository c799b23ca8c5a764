/*
 * Answers whether the app has a usable network and whether it is Wi-Fi or cellular, in both cases
 * through the ConnectivityManager taken from LawApplication.instance. On API 23 and later both
 * methods read the active network's NetworkCapabilities. Below that they fall back to the older
 * NetworkInfo. isNetworkDisconnected is the plain negation of isNetworkConnected.
 */
package com.calmevex.stu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.calmevex.stu.base.LawApplication;

public class NetworkUtils {

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) LawApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean connect = false;

        if (Build.VERSION.SDK_INT >= 23) {
            Network activeNetwork = cm.getActiveNetwork();
            NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);
            // Requires both INTERNET and VALIDATED, so a network that is up but has not passed the
            // system's connectivity check, such as one behind a sign-in portal, counts as
            // disconnected. No active network gives null capabilities and false.
            if (nc == null || !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) || !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                connect = false;
            } else {
                connect = true;
            }
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                connect = false;
            } else {
                connect = true;
            }
        }
        return connect;
    }

    public static boolean isNetworkDisconnected() {
        return !isNetworkConnected();
    }


    public static int getNetworkType(Context ctx) {
        int type = -1;
        ConnectivityManager cm = (ConnectivityManager) LawApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            Network activeNetwork = cm.getActiveNetwork();
            NetworkCapabilities nc = cm.getNetworkCapabilities(activeNetwork);
            // Wi-Fi is tested first, so a network with both transports reports TYPE_WIFI. Other
            // transports, such as Ethernet, leave -1.
            if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                type = ConnectivityManager.TYPE_WIFI;
            } else if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                type = ConnectivityManager.TYPE_MOBILE;
            }
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Older path: no connection gives -1, and connected types other than mobile or Wi-Fi
            // also stay -1.
            if (networkInfo == null || !networkInfo.isConnected()) {
                type = -1;
            } else {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    type = ConnectivityManager.TYPE_MOBILE;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = ConnectivityManager.TYPE_WIFI;
                }
            }
        }
        return type;
    }
}
