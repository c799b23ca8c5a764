/*
 * Builds a multi-line diagnostic text from the AppSettings debug flag and host code, fixed version
 * and build numbers, and the channel name and id from AppUtils; a second method returns the build
 * number as a version label.
 */
package com.calmevex.stu.util;

import com.calmevex.stu.base.LawApplication;

import app.config.AppSettings;

public class AppBuildInfo {

    public static String getBuildInfo() {
        String mode = AppSettings.getInstance().isDebug() ? "Debug" : "Release";
        String env;
        // Host codes 2, 4 and 3 pick the pre-release, test and development labels; 1 and any
        // unknown code fall through to the production label.
        switch (AppSettings.getInstance().getHost()) {
            case 2:
                env = "预发服";
                break;
            case 4:
                env = "测试服";
                break;
            case 3:
                env = "开发服";
                break;
            case 1:
            default:
                env = "正式服";
                break;
        }
        return "Mode：" + mode +
                "\nServer：" + env +
                "\nVersion：3.14.1" +
                "\nCode：20112411" +
                "\nBuildType：release" +
                "\nChannel：" + AppUtils.getChannelName(LawApplication.getAppContext()) + " - " + AppUtils.getChannelId(LawApplication.getAppContext()) +
                "\n";
    }

    public static String getVersionName() {
        return "20112411版本";
    }

}
