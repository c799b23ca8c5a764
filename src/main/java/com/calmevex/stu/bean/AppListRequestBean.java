/*
 * Request body that pairs a device string with a list of AppInfo entries. Both fields start null
 * until their setters are called.
 */
package com.calmevex.stu.bean;

import java.util.ArrayList;

public class AppListRequestBean {
    private String device;

    public String getDevice() {
        return device;
    }

    private ArrayList<AppInfo> apps;

    public ArrayList<AppInfo> getApps() {
        return apps;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setApps(ArrayList<AppInfo> apps) {
        this.apps = apps;
    }
}
