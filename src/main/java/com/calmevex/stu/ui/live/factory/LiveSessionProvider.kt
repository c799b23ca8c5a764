/*
 * Decides which H5 resources need downloading. HEAD requests fetch the last-modified times of the
 * common zip and, when a course name is given, of the course zip. Those times are compared with
 * CourseVersionCache and the local folders, and the result is published as a LiveSessionInfo. Its
 * title/userId and url/startTime are what LiveRoomProvider.startDownload uses to choose stages and
 * record versions. A failed common HEAD posts an error and publishes no session. A failed course
 * HEAD is treated as version -1, meaning no course download.
 */
package com.calmevex.stu.ui.live.factory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calmevex.stu.util.DeviceUtils2
import com.calmevex.stu.util.OssFileManager
import com.calmevex.stu.util.offline.CourseVersionCache
import com.calmevex.stu.util.offline.OfflineH5Handler
import java.io.File

/**
 * 自制H5课件 H5资源信息
 */
class LiveSessionProvider() : ViewModel() {

    // 通用课件zip的CDN地址
    private val offlineZipUrl = "https://oss.example/kj/acc/static/offline.zip"

    // 指定课程课件的CDN地址
    private val commonUrlFormat = "https://oss.example/newkj/data/%s/%s/%s.zip"

    // 所需最小可用存储空间 500M ---- 500 * 1024 * 1024
    private val maxCacheSize: Int = 500 * 1024 * 1024

    private val errorLiveData = MutableLiveData<Exception>()
    val error: LiveData<Exception> = errorLiveData

    private val sessionLiveData = MutableLiveData<LiveSessionInfo>()
    val session: LiveData<LiveSessionInfo> = sessionLiveData

    /**
     * 获取文件信息，判断是否本地需要更新资源计算对应的相关标志
     */
    fun fetchResourceInfo(courseType: Int, courseUrl: String?) {
        // 处理通用课件
        OssFileManager.headObject(
            offlineZipUrl,
            { commonMetadata ->
                val commonVersion = commonMetadata.lastModified.time

                // 处理指定课程课件
                if (courseUrl == null) {
                    // With no course, the id is empty and the version is -1, so only the common
                    // zip can be requested.
                    applyResourceState(courseType, "", commonVersion, -1)
                } else {
                    // The name fills both path slots: "abc" becomes …/data/acc/abc/abc.zip.
                    val fileName = courseUrl
                    OssFileManager.headObject(
                        String.format(commonUrlFormat, "acc", fileName, fileName),
                        { courseMetadata ->
                            val courseVersion = courseMetadata.lastModified.time
                            applyResourceState(courseType, fileName, commonVersion, courseVersion)
                        },
                        { _ ->
                            applyResourceState(courseType, fileName, commonVersion, -1)
                        }
                    )
                }
            },
            { err ->
                errorLiveData.postValue(err)
            }
        )
    }


    /**
     * 判断可用存储空间是否大于所需大小
     */
    private fun isOverSizeLimit(): Boolean {
        // True when available storage exceeds maxCacheSize (500×1024×1024 = 524,288,000, which
        // fits in Int), meaning there is room to download.
        return DeviceUtils2.getAvailableStorage() > maxCacheSize
    }

    /**
     * 判断当前缓存的通用课件版本是否需要更新
     */
    private fun needsCommonDownload(courseType: Int, lastModified: Long): Boolean {
        // A missing folder, or one with at most one entry, always needs a download. Otherwise a
        // download is needed only when the cached version is older than lastModified.
        val commonDir = File(OfflineH5Handler.getOfflineDir(courseType))
        val isNewVersion = CourseVersionCache.isCommonVersionAtLeast(lastModified)
        if (commonDir.exists() && commonDir.isDirectory) {
            val files = commonDir.listFiles()
            if (files != null && files.size > 1) {
                return !isNewVersion
            }
        }
        return true
    }

    /**
     * 判断当前缓存的指定课件版本是否需要更新
     */
    private fun needsCourseDownload(courseType: Int, courseUrl: String, lastModified: Long): Boolean {
        // Checks dataDir/<name>, the same folder LiveRoomProvider unzips the course zip into.
        val courseDir = File("${OfflineH5Handler.getDataDir(courseType)}/$courseUrl")
        val isNewVersion = CourseVersionCache.isCourseVersionAtLeast(courseUrl, lastModified)

        if (courseDir.exists() && courseDir.isDirectory) {
            val files = courseDir.listFiles()
            if (files != null && files.size > 1) {
                return !isNewVersion
            }
        }
        return true
    }

    /**
     * 根据更新结果，判断是否提示用户更新
     */
    private fun applyResourceState(courseType: Int, courseId: String, commonVersion: Long, courseVersion: Long) {
        // A version of -1 (no course or a failed HEAD) never requests that download.
        val needsCommon = needsCommonDownload(courseType, commonVersion) && commonVersion != -1L
        val needsCourse = needsCourseDownload(courseType, courseId, courseVersion) && courseVersion != -1L
        val sessionInfo = LiveSessionInfo(active = false)

        // Recomputed without the -1 guard. For example, with course version -1 and no local course
        // folder, needsCourse is false but paused is also false.
        sessionInfo.paused = !needsCommonDownload(courseType, commonVersion) && !needsCourseDownload(courseType, courseId, courseVersion)
        if (needsCommon || needsCourse) {
            // Even when a download is needed, active stays false if storage is short.
            sessionInfo.active = isOverSizeLimit()
            if (needsCommon) {
                sessionInfo.title = offlineZipUrl
                // userId carries the common zip's last-modified time, which LiveRoomProvider
                // stores via setCommonVersion after unzipping.
                sessionInfo.userId = commonVersion
            }
            if (needsCourse) {
                sessionInfo.url = String.format(commonUrlFormat, "acc", courseId, courseId)
                // startTime carries the course zip's last-modified time, stored by
                // LiveRoomProvider as the course version.
                sessionInfo.startTime = courseVersion
            }
        } else {
            sessionInfo.active = false
        }
        // setValue delivers synchronously, and LiveData allows it only on the main thread.
        sessionLiveData.setValue(sessionInfo)
    }

}
