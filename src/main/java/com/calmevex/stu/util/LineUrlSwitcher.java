/*
 * Rewrites request URLs onto an alternate set of hosts when the app's host setting is 1, and
 * otherwise passes them through untouched. It reads the original host set from AppSettings, or
 * from a built-in default config. It can append the student id to URLs on the kj or client host.
 * It then loads the replacement host set and swaps in the first matching host among oss, api, ws,
 * kj and client. Every value is read from AppSettings on each call, and nothing is cached.
 */
package com.calmevex.stu.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calmevex.stu.bean.LineConfigBean;

import app.config.AppSettings;

public class LineUrlSwitcher {

    public static String switchLineUrl(String originUrl) {
        // By default the acid and cdn query parameters are appended.
        return switchLineUrl(originUrl, true);
    }

    public static String switchLineUrl(String originUrl, boolean isAppendParams) {

        try {
            // Any host setting other than 1 returns the URL as given, even when it is null or
            // empty.
            if (AppSettings.getInstance().getHost() != 1) {
                return originUrl;
            }

            if (TextUtils.isEmpty(originUrl)) {
                return "";
            }

            Gson gsonParser = new Gson();
            LineConfigBean.LineData.original originalData = null;
            // With no saved original host set, a built-in default config is parsed and its
            // data.original entry is used.
            if (TextUtils.isEmpty(AppSettings.getInstance().getOriginal())) {
                originalData = JsonUtils.fromJson("{\"errorCode\":0,\"data\":{\"original\":{\"name\":\"原始地址\",\"oss\":\"oss.lessons.example\",\"api\":\"api.lessons.example\",\"ws\":\"socket.lessons.example\",\"kj\":\"kj.lessons.example\",\"client\":\"client.lessons.example\"},\"replacement\":[{\"id\":1,\"desc\":\"\",\"name\":\"原始地址\",\"type\":0,\"oss\":\"oss.lessons.example\",\"api\":\"api.lessons.example\",\"ws\":\"socket.lessons.example\",\"kj\":\"kj.lessons.example\",\"client\":\"client.lessons.example\"}]},\"currentTime\":\"2019-08-3014: 50: 49\",\"currentTimestamp\":1567147849460,\"success\":true}", LineConfigBean.class).data.original;
            } else {
                originalData = gsonParser.fromJson(AppSettings.getInstance().getOriginal(), LineConfigBean.LineData.original.class);
            }

            // 自动追加参数
            if (originalData != null && isAppendParams) {
                // acid is joined with ? or & depending on whether a query already exists. A URL
                // that contains both the kj and the client host gets it twice.
                if (originUrl.contains(originalData.kj)) {
                    if (originUrl.contains("?")) {
                        originUrl = originUrl + "&acid=" + AppSettings.getInstance().getStuId();
                    } else {
                        originUrl = originUrl + "?acid=" + AppSettings.getInstance().getStuId();
                    }
                }
                if (originUrl.contains(originalData.client)) {
                    if (originUrl.contains("?")) {
                        originUrl = originUrl + "&acid=" + AppSettings.getInstance().getStuId();
                    } else {
                        originUrl = originUrl + "?acid=" + AppSettings.getInstance().getStuId();
                    }
                }
            }

            LineConfigBean.LineData.replacement replacementData = gsonParser.fromJson(AppSettings.getInstance().getDnsReplace(), LineConfigBean.LineData.replacement.class);
            // Without a replacement set, the URL is returned with any acid already appended but
            // its hosts unchanged.
            if (originalData == null || replacementData == null) {
                return originUrl;
            }
            String ossOriginal = originalData.oss;
            String apiOriginal = originalData.api;
            String wsOriginal = originalData.ws;
            String kjOriginal = originalData.kj;
            String clientOriginal = originalData.client;
            // Checks run in the order oss, api, ws, kj, client, and only the first match is
            // rewritten; String.replace swaps every occurrence of that host. A host is skipped
            // when its original value or its replacement value is empty.
            if (!TextUtils.isEmpty(ossOriginal) && originUrl.contains(ossOriginal) && !TextUtils.isEmpty(replacementData.oss)) {
                return originUrl.replace(ossOriginal, replacementData.oss);
            }
            if (!TextUtils.isEmpty(apiOriginal) && originUrl.contains(apiOriginal) && !TextUtils.isEmpty(replacementData.api)) {
                return originUrl.replace(apiOriginal, replacementData.api);
            }
            if (!TextUtils.isEmpty(wsOriginal) && originUrl.contains(wsOriginal) && !TextUtils.isEmpty(replacementData.ws)) {
                return originUrl.replace(wsOriginal, replacementData.ws);
            }
            if (!TextUtils.isEmpty(kjOriginal) && originUrl.contains(kjOriginal) && !TextUtils.isEmpty(replacementData.kj)) {
                // For kj and client hosts the current line id is appended as cdn before the host
                // swap. The acid step has already put a ? in such URLs, so this joins with &.
                if (isAppendParams) {
                    // 追加当前线路参数
                    if (originUrl.contains("?")) {
                        originUrl = originUrl + "&cdn=" + AppSettings.getInstance().getCurrentDnsLineId();
                    } else {
                        originUrl = originUrl + "?cdn=" + AppSettings.getInstance().getCurrentDnsLineId();
                    }
                }
                return originUrl.replace(kjOriginal, replacementData.kj);
            }
            if (!TextUtils.isEmpty(clientOriginal) && originUrl.contains(clientOriginal) && !TextUtils.isEmpty(replacementData.client)) {
                if (isAppendParams) {
                    // 追加当前线路参数
                    if (originUrl.contains("?")) {
                        originUrl = originUrl + "&cdn=" + AppSettings.getInstance().getCurrentDnsLineId();
                    } else {
                        originUrl = originUrl + "?cdn=" + AppSettings.getInstance().getCurrentDnsLineId();
                    }
                }
                return originUrl.replace(clientOriginal,replacementData.client);
            }

        } catch (Exception e) {
            // Any exception, such as malformed saved JSON, makes the method return the URL as
            // modified so far.
            e.printStackTrace();
        }

        return originUrl;
    }
}
