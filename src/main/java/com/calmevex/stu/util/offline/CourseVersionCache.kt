/*
 * Keeps the downloaded version number of the shared offline resources and of each course in one
 * private SharedPreferences file, under the key "acc_common" or "acc_" plus the course name. Every
 * read and write first calls ensurePrefs, which opens the file through the application context on
 * first use, so callers need no setup order. The setters store a Long, the AtLeast checks compare
 * it with the latest version, and the clear methods drop one course key or every key.
 */
package com.calmevex.stu.util.offline

import android.content.Context
import android.content.SharedPreferences
import com.calmevex.stu.base.LawApplication

class CourseVersionCache {

    companion object {
        /** 存储资源版本键值对的 SharedPreferences 实例 */
        var prefs: SharedPreferences? = null

        /** 确保数据存储实例已经初始化 */
        private fun ensurePrefs() {
            if (prefs == null) {
                prefs = LawApplication.getAppContext().getSharedPreferences("acc_course_offline_resource_version", Context.MODE_PRIVATE)
            }
        }

        private fun putLong(key: String, version: Long) {
            ensurePrefs()
            prefs?.edit()?.putLong(key, version)?.apply()
        }

        private fun removeKey(key: String) {
            ensurePrefs()
            prefs?.edit()?.remove(key)?.apply()
        }

        /** 比较指定Key的缓存版本号是否大于或等于最新版本号 */
        private fun isVersionAtLeast(key: String, version: Long): Boolean {
            ensurePrefs()
            // A key that was never written reads as 0, so any version above 0 counts as not yet
            // cached.
            val cachedVersion = prefs?.getLong(key, 0L) ?: 0L
            return cachedVersion >= version
        }

        fun clearCourse(courseSimpleEnName: String) {
            removeKey("acc_$courseSimpleEnName")
        }
        
        fun setCommonVersion(version: Long) {
            putLong("acc_common", version)
        }
        
        /**
         * 比如最新版本查询返回的版本是 2，comonVersion是1，那么isCommonVersionAtLeast(2) = false。  
         * 如果comonVersion是2或3，那么isCommonVersionAtLeast(2) = true。
         */
        fun isCommonVersionAtLeast(version: Long): Boolean {
            return isVersionAtLeast("acc_common", version)
        }

        fun setCourseVersion(courseSimpleEnName: String, version: Long) {
            putLong("acc_$courseSimpleEnName", version)
        }
        
        fun isCourseVersionAtLeast(courseSimpleEnName: String, version: Long): Boolean {
            return isVersionAtLeast("acc_$courseSimpleEnName", version)
        }

        // --- 全局缓存管理 ---
        fun clearAll() {
            ensurePrefs()
            prefs?.edit()?.clear()?.apply()
        }
    }
}
