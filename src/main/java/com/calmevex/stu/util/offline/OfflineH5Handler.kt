/*
 * Serves WebView resource requests from local files under offline_h5/acc in app storage, returning
 * null whenever no file matches. interceptRequest maps the request URL to a file through
 * resolveFile and wraps it in a WebResourceResponse with a MIME type guessed from the extension.
 * The page entry, static assets and favicon come from the offline folder, and every other path
 * comes from the data folder. The clear methods delete those folders together with the matching
 * entries in CourseVersionCache.
 */
package com.calmevex.stu.util.offline

import android.net.Uri
import android.webkit.WebResourceResponse
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.util.StorageUtil
import java.io.File
import java.io.FileInputStream
import java.util.Locale

class OfflineH5Handler {

    companion object {
        /**
         * This is computed once, when the companion is first used, from the storage root of the
         * application context.
         */
        private val offlineRoot = StorageUtil.getStorageRoot(LawApplication.getAppContext()) + "/offline_h5"

        @JvmStatic
        fun interceptRequest(type: Int, enName: String, url: String): WebResourceResponse? {
             // Only type 5 is mapped; any other type returns null at once.
             val file = when (type) {
                5 -> resolveFile(enName, url)
                else -> return null
            }
            val path = file?.absolutePath ?: ""
            val mimeType = guessMimeType(path)
            if (file?.exists() == true && file.isFile) {
                return WebResourceResponse(mimeType, "UTF-8", FileInputStream(file))
            }
            // 未命中离线文件，返回null
            return null
        }

        fun getOfflineDir(type: Int): String {
            val courseDir = getCourseDir(type)
            return "$courseDir/offline"
        }

        fun getDataDir(type: Int): String {
            val courseDir = getCourseDir(type)
            return "$courseDir/data"
        }

        /**
         * Returns offline_h5/acc for every type value.
         */
        fun getCourseDir(type: Int): String {
            return resolveUnderRoot("acc")
        }

        private fun resolveUnderRoot(path: String): String {
            return "$offlineRoot/$path"
        }

        private fun guessMimeType(path: String): String {
            val dotIndex = path.lastIndexOf('.')
            // Takes the text after the last dot in lower case: ".../main.JS" gives "js" and
            // text/javascript, while a path with no dot gets application/octet-stream.
            val ext = if (dotIndex > 0) path.substring(dotIndex + 1).lowercase(Locale.getDefault()) else ""
            return when (ext) {
                "html", "htm" -> "text/html"
                "css" -> "text/css"
                "js" -> "text/javascript"
                "xml" -> "text/xml"
                "json" -> "application/json"
                "jpg", "jpeg" -> "image/jpeg"
                "ico" -> "image/vnd.microsoft.icon"
                else -> "application/octet-stream"
            }
        }

        /**
         * 将[enName]相关的URL映射到离线文件
         * @param enName 课程英文名
         * @return 找不到返回null
         */
        fun resolveFile(enName: String, url: String): File? {
            val uri = Uri.parse(url)
            var filePath: String
            var baseDir: String
            // Every URL under /acc/<enName> loads index.html, whatever follows it. A /static path
            // keeps its path under the offline folder, and an unmatched path is looked up under
            // the data folder.
            if (uri.path?.startsWith("/acc/${enName}") == true) {
                baseDir = getOfflineDir(5)
                filePath = "${getOfflineDir(5)}/index.html"
            } else if (uri.path?.startsWith("/static") == true) {
                baseDir = getOfflineDir(5)
                filePath = "${getOfflineDir(5)}${uri.path}"
            }  else if (uri.path?.contains("favicon.ico") == true) {
                baseDir = getOfflineDir(5)
                filePath = "${getOfflineDir(5)}/favicon.ico"
            } else {
                baseDir = getDataDir(5)
                filePath = "${getDataDir(5)}${uri.path}"
            }
            val file = File(filePath)
            // A path that resolves outside its base folder, for example through ../ segments,
            // gives null.
            if (!isInsideDir(baseDir, file)) return null
            return if (file.exists() && file.isFile) file else null
        }

        private fun isInsideDir(baseDir: String, file: File): Boolean {
            return try {
                val basePath = File(baseDir).canonicalPath
                // The added separator means only entries below the base count, not the base itself
                // or a sibling folder whose name starts with it. A canonicalization error also
                // gives false.
                file.canonicalPath.startsWith(basePath + File.separator)
            } catch (e: Exception) {
                false
            }
        }
        
        fun clearCourseVersion(version: Int) {
             // Splits the number into parts: 10203 gives "l1u2c3", which names both the folder
             // under data and the cache key acc_l1u2c3.
             val fileVersionName = "l" + version / 10000 + "u" + (version / 100) % 100 + "c" + version % 100
             deleteResource(5, fileVersionName)
             CourseVersionCache.clearCourse(fileVersionName)
        }

        private fun deleteResource(type: Int, dirName: String) {
            val dataDir = getDataDir(type)
            val path = "$dataDir/$dirName"
            StorageUtil.deletePath(path)
        }

        fun clearOfflineData() {
            StorageUtil.deletePath(offlineRoot)
            CourseVersionCache.clearAll()
        }
    }
}
