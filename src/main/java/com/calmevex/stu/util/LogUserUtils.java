/*
 * Sets up the crash-reporting library with channel, version and package name, and allows only the
 * main process to upload. The main process is found by comparing the process name read from /proc
 * with the package name. setUserId tags later reports with a student id.
 */
package com.calmevex.stu.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class LogUserUtils {
    public static void initCrashReport(Context ctx, boolean isDebug, String appId, String channelName, String appVersion){
        String packageName = ctx.getPackageName();
        String proc = readProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(ctx);
        // A null process name counts as the main process, so uploading stays on when /proc cannot
        // be read. A secondary process named like package:suffix does not match, so uploading is
        // switched off there.
        boolean sRef = proc == null || proc.equals(packageName);

        //只在主进程上报崩溃信息
        strategy.setUploadProcess(sRef);
        strategy.setAppChannel(channelName);
        strategy.setAppVersion(appVersion);
        strategy.setAppPackageName(packageName);
        CrashReport.initCrashReport(ctx, appId, isDebug, strategy);
    }

    private static String readProcessName(int pid) {
        BufferedReader reader = null;
        String result = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            // cmdline ends in NUL characters, which trim removes because it strips every char at
            // or below a space.
            result = reader.readLine();
            if (!TextUtils.isEmpty(result))
                result = result.trim();
        } catch (Throwable e) {
            e.printStackTrace();
        }finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static void setUserId(String stuId){
        CrashReport.setUserId(stuId);
    }
}
