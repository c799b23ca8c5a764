/*
 * Downloads H5 course resources in up to two stages: a common zip, then a course zip. Each zip is
 * unzipped on a TaskExecutor thread, and its version is recorded in CourseVersionCache. Progress,
 * the final file and errors reach observers through LiveData via postValue, so callbacks on any
 * thread can publish. When both stages run, the common stage fills 0–80 of the shown progress and
 * the course stage fills the rest. onCleared sets a flag that stops the second stage from starting
 * and cancels whichever task is current.
 */
package com.calmevex.stu.ui.live.factory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.calmevex.stu.util.OssFileManager
import com.calmevex.stu.util.unZipFile
import com.calmevex.stu.util.offline.CourseVersionCache
import com.calmevex.stu.util.offline.OfflineH5Handler
import foundation.kit.common.task.TaskExecutor
import java.io.File

/**
 * 封装处理H5类型课程的数据请求等操作
 */
class LiveRoomProvider() : ViewModel() {

    // 是否需要下载通用课件、指定课件及两者
    private var hasOfflineZip = true
    /**
     * Set by startDownload. hasBothResources only controls how the two stages' progress is
     * combined.
     */
    private var hasCourseUrl = true
    private var hasBothResources = true
    // OSS文件下载任务
    private var downloadTask: OSSAsyncTask<GetObjectResult>? = null
    /**
     * Written by onCleared and read on the unzip worker thread, hence volatile.
     */
    @Volatile
    private var cleared = false

    private val errorLiveData = MutableLiveData<Exception>()
    val error: LiveData<Exception> = errorLiveData

    private val downloadedFileLiveData = MutableLiveData<File>()
    val downloadedFile: LiveData<File> = downloadedFileLiveData

    private val progressLiveData = MutableLiveData<Int>()
    val progress: LiveData<Int> = progressLiveData
    /**
     * Raw course-zip progress at the last published step, used to compute deltas.
     */
    private var lastProgress = 0
    /**
     * Combined value published to progress. During the course stage it carries over what the
     * common stage reached.
     */
    private var displayedProgress = 0


    /**
     * 启动下载任务
     */
    fun startDownload(type: Int, sessionInfo: LiveSessionInfo) {
        // title carries the common zip address, and url the course zip address, as
        // LiveSessionProvider fills them.
        hasOfflineZip = sessionInfo.title != null
        hasCourseUrl  = sessionInfo.url != null
        hasBothResources = hasOfflineZip && hasCourseUrl
        // When both are needed the course zip starts only from the common stage's unzip callback,
        // so the two stages never run at once.
        if (hasOfflineZip) {
            downloadCommonZip(type, sessionInfo)
        } else {
            downloadCourse(type, sessionInfo)
        }
    }

    /**
     * 下载CDN通用课件
     */
    private fun downloadCommonZip(courseType: Int, courseSession: LiveSessionInfo) {
        // Restarts the combined bar at 0 for a fresh run.
        displayedProgress = 0
        downloadTask = OssFileManager.downloadFile(
            OfflineH5Handler.getOfflineDir(courseType),
            courseSession.title ?: "",
            {
                // With both stages, raw 50 shows as 40 and raw 100 as 80. With only this stage,
                // the raw value is shown unchanged.
                setOnProgress { _, progress ->
                    displayedProgress = if (hasBothResources) (progress * 0.8).toInt() else progress
                    progressLiveData.postValue(displayedProgress)
                }
                // The version is recorded only after the unzip succeeds.
                setOnSuccess { file ->
                    TaskExecutor.getInstance().execute {
                        // Unzips into the offline directory. The version is stored only in the
                        // success callback, so a failed unzip leaves the old version recorded.
                        file.unZipFile(
                            OfflineH5Handler.getOfflineDir(courseType),
                            { _ ->
                                 // 更新到最新版本号
                                 CourseVersionCache.setCommonVersion(courseSession.userId ?: 0)
                                 // Chains the second stage from here. If the ViewModel was
                                 // cleared, nothing starts and no file is posted.
                                 if (hasCourseUrl) {
                                     if (!cleared) {
                                         downloadCourse(courseType, courseSession)
                                     }
                                 } else {
                                     // Only the common zip was needed, so its completion ends the
                                     // whole download.
                                     downloadedFileLiveData.postValue(file)
                                 }
                                // 删除ZIP
                                file.delete()
                            },
                            { exception -> errorLiveData.postValue(exception) }
                        )
                    }
                }
                // Download failures are posted like unzip failures, so observers see a single
                // error stream.
                setOnError { _, exception -> errorLiveData.postValue(exception) }
            },
            true
        )
    }

    /**
     * 下载指定课程课件
     */
    private fun downloadCourse(courseType: Int, sessionInfo: LiveSessionInfo) {
        // Falls back to an empty address when url is null.
        val courseUrl = sessionInfo.url ?: ""
        downloadTask = OssFileManager.downloadFile(
            OfflineH5Handler.getDataDir(courseType),
            courseUrl,
            {
                // Resets the delta baseline so each course download measures from 0.
                setOnStart { lastProgress =  0 }
                setOnProgress { _, progress ->
                    if (progress - lastProgress > 5 || progress == 100) {
                        // 根据lastProgress刷新界面
                        if (hasBothResources) {
                            // Updates fire when raw progress has moved more than 5 since the last
                            // update, or has reached 100. With both stages, raw 0→10 adds
                            // (10×0.2)=2, e.g. 80→82. Truncation can leave the sum short, so at
                            // raw 100 the bar is set to exactly 100.
                            displayedProgress += if (progress == 100) 100 - displayedProgress else ((progress - lastProgress) * 0.2).toInt()
                        } else {
                            displayedProgress = progress
                        }
                        lastProgress = progress
                        progressLiveData.postValue(displayedProgress)
                    }
                }
                setOnSuccess { file ->
                    TaskExecutor.getInstance().execute {
                        // For an address ending in "abc.zip", fileNameSub is "abc" and the zip
                        // unpacks into dataDir/abc, the folder LiveSessionProvider checks.
                        val fileName = courseUrl.substringAfterLast("/")
                        val dotIndex = fileName.lastIndexOf(".")
                        val fileNameSub: String = fileName.substring(0, dotIndex)
                        val toPath = File(OfflineH5Handler.getDataDir(courseType), fileNameSub).absolutePath
                        file.unZipFile(
                            toPath,
                            { _ ->
                                CourseVersionCache.setCourseVersion(fileNameSub, sessionInfo.startTime ?: 0)
                                // The zip's File is posted and then deleted, so observers get its
                                // path after it is gone from disk.
                                downloadedFileLiveData.postValue(file)
                                // 删除ZIP
                                file.delete()
                            },
                            { errorLiveData.postValue(it) }
                        )

                    }
                }
                setOnError { _, exception -> errorLiveData.postValue(exception) }
            },
            true
        )
    }

    /**
     * cancel covers only the task currently in downloadTask. The cleared flag stops a common-stage
     * unzip still running from chaining the course download.
     */
    override fun onCleared() {
        super.onCleared()
        cleared = true
        // 取消下载任务
        downloadTask?.cancel()
    }

}
