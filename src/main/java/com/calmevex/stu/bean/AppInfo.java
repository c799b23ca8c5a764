/*
 * Holds an app's display name and package name, both starting as empty strings.
 */
package com.calmevex.stu.bean;

public class AppInfo {
    public String appName = "";
    public String packageName = "";
}
