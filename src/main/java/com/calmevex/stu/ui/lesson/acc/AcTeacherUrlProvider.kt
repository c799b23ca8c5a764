/*
 * Builds the teacher page URL. The host setting from AppSettings selects a branch, and the tablet
 * check picks the teacherService path on tablets or addTeacher otherwise. The path is appended to
 * the web base URL, and a query flag is added when isDebug is set.
 */
package com.calmevex.stu.ui.lesson.acc

import app.config.AppSettings
import app.config.ServerUrls
import com.calmevex.stu.util.DeviceUtils

class AcTeacherUrlProvider {

    companion object {

        fun getTeacherUrl(): String {

            var url = ""
            // Hosts 1 to 4 produce identical results. Any other host value matches no branch and
            // leaves url empty, so the method then returns "" or just "?debug=1".
            when (AppSettings.getInstance().getHost()) {

                1 -> {
                    // DeviceUtils.isTablet() is read on every call, so the chosen
                    // path follows its current value.
                    url = if (DeviceUtils.isTablet()) {
                        ServerUrls.getWxBaseUrl() + "/grow/teacherService"
                    } else {
                        ServerUrls.getWxBaseUrl() + "/grow/addTeacher"
                    }
                }

                2 -> {
                    url = if (DeviceUtils.isTablet()) {
                        ServerUrls.getWxBaseUrl() + "/grow/teacherService"
                    } else {
                        ServerUrls.getWxBaseUrl() + "/grow/addTeacher"
                    }
                }

                3 -> {
                    url = if (DeviceUtils.isTablet()) {
                        ServerUrls.getWxBaseUrl() + "/grow/teacherService"
                    } else {
                        ServerUrls.getWxBaseUrl() + "/grow/addTeacher"
                    }
                }

                4 -> {
                    url = if (DeviceUtils.isTablet()) {
                        ServerUrls.getWxBaseUrl() + "/grow/teacherService"
                    } else {
                        ServerUrls.getWxBaseUrl() + "/grow/addTeacher"
                    }
                }

            }

            // The branch paths carry no query string, so "?" starts one, for example base +
            // "/grow/addTeacher?debug=1".
            return if (AppSettings.getInstance().isDebug) {
                // 是否是测试应用
                url +
                        "?debug=1"
            } else {
                url
            }
        }

    }


}
