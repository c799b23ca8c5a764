/*
 * Drives a teacher-call screen: it finds or downloads a level's background picture and video and
 * publishes bitmaps, files, errors, exit and dismiss signals as LiveData. Both loaders store files
 * under cacheDirectory/courseLevelId, named after the last URL path segment, so a later call for
 * the same level reads the disk copy instead of downloading. Cache hits assign values
 * synchronously and must run on the main thread, while download callbacks post.
 * completeTeacherCall and applyAspectRatio stand apart from the LiveData flow.
 */
package com.calmevex.stu.ui.lesson.acc.detail

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCLessonLevelTestBean
import com.calmevex.stu.ui.lesson.acc.factory.CompleteTeacherCallParams
import com.calmevex.stu.ui.lesson.acc.factory.CompleteTeacherCallRequest
import com.calmevex.stu.util.FileDownloader
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.ToastUtils
import java.io.File

class TeacherCallViewModel(private val completeTeacherCallUseCase: CompleteTeacherCallRequest) : ViewModel() {

    /**
     * Computed once per ViewModel from the application context; every level gets its own
     * subdirectory below it.
     */
    private val cacheDirectory = "${StorageUtil.getCacheRoot(LawApplication.appContext)}/acc/teacherCall"

    private val _backgroundBitmap = MutableLiveData<Bitmap>()
    private val _teacherVideoFile = MutableLiveData<File>()
    private val _errorEvent = MutableLiveData<Any>()
    private val _exitEvent = MutableLiveData<ExitEvent>()
    private val _dismissEvent = MutableLiveData<Boolean>()

    val backgroundBitmap: LiveData<Bitmap> get() = _backgroundBitmap
    val teacherVideoFile: LiveData<File> get() = _teacherVideoFile
    val errorEvent: LiveData<Any> get() = _errorEvent
    val exitEvent: LiveData<ExitEvent> get() = _exitEvent
    val dismissEvent: LiveData<Boolean> get() = _dismissEvent

    /**
     * The exit button always requests an interrupted exit; other callers choose through
     * postExitEvent.
     */
    fun onExitClicked() {
        postExitEvent(true)
    }

    fun onDismissClicked() {
        _dismissEvent.postValue(true)
    }

    fun loadBackgroundPicture(it: ACCLessonLevelTestBean?) {
        if (it == null || it.teacherCall == null) {
            ToastUtils.showDefaultToastSafely(LawApplication.appContext, "数据为空")
            return
        }
        // For courseLevelId 12 this is cacheDirectory/12.
        val picturePath = "$cacheDirectory/${it.section.courseLevelId}"
        val encodedUrl = it.teacherCall.backgroundPic
        // A URL ending in /bg/a.png gives the name a.png; a null URL gives headPicture, and the
        // download is then handed an empty string.
        val pictureName = encodedUrl?.substringAfterLast("/") ?: "headPicture"
        val file = File(picturePath, pictureName)
        if (file.exists()) {
            // decodeFile runs on the calling thread and yields null for an undecodable file, which
            // is then set as the value.
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            _backgroundBitmap.value = bitmap
        } else {
            FileDownloader.download(picturePath, it.teacherCall.backgroundPic ?: "") {
                // The download reports on OkHttp's thread, so the results are posted.
                setOnSuccess {
                    val bitmap = BitmapFactory.decodeFile(it.absolutePath)
                    _backgroundBitmap.postValue(bitmap)
                }
                // Only a true flag is emitted; the failing URL and exception are not passed on.
                setOnError { url, e ->
                    _errorEvent.postValue(true)
                }
            }
        }
    }

    fun loadTeacherVideo(it: ACCLessonLevelTestBean?) {
        // A null bean or teacher call shows a toast and also signals errorEvent, unlike the
        // background picture path.
        if (it == null || it.teacherCall == null) {
            ToastUtils.showDefaultToastSafely(LawApplication.appContext, "数据为空")
            _errorEvent.value = true
            return
        }
        val videoPath = "$cacheDirectory/${it.section.courseLevelId}"
        val encodedUrl = it.teacherCall.videoUrl
        // A null videoUrl falls back to the name teacherVideo, but the null URL itself is passed
        // to the download.
        val videoName = encodedUrl?.substringAfterLast("/") ?: "teacherVideo"
        val file = File(videoPath, videoName)
        if (file.exists()) {
            _teacherVideoFile.value = file
        } else {
            FileDownloader.download(videoPath, it.teacherCall.videoUrl) {
                setOnSuccess {
                    _teacherVideoFile.postValue(it)
                }
                setOnError { url, e ->
                    _errorEvent.postValue(true)
                }
            }
        }
    }

    /**
     * The request's outcome is not observed by this ViewModel.
     */
    fun completeTeacherCall(courseId: Int, levelId: Int) {
        completeTeacherCallUseCase.execute(CompleteTeacherCallParams(courseId, levelId))
    }

    /**
     * Resizes the view to a 16:9 box that fits within its measured size.
     */
    private class AspectRatioRunnable(private val view: View) : Runnable {
        /**
         * Worked example: a 1080x1920 view has ratio 0.5625 below 16/9, so the height becomes
         * 1080/1.778, which is 607, and the width stays 1080; a 2000x1000 view has ratio 2, so the
         * width becomes 1777 and the height stays 1000.
         */
        override fun run() {
            var screenWidth = view.measuredWidth
            var screenHeight = view.measuredHeight
            val aspectRatio = 16.0f / 9.0f
            val viewRatio = screenWidth.toFloat() / screenHeight.toFloat()
            // A view narrower than 16:9 keeps its width and shrinks its height, and a wider one
            // keeps its height and shrinks its width, so the box never exceeds the measured size.
            if (aspectRatio > viewRatio) {
                screenHeight = (screenWidth.toFloat() / aspectRatio).toInt()
            } else {
                screenWidth = (screenHeight.toFloat() * aspectRatio).toInt()
            }
            val params = view.layoutParams
            params.width = screenWidth
            params.height = screenHeight
            view.layoutParams = params
        }
    }

    fun applyAspectRatio(view: View) {
        // Posting defers the resize to the view's queue, so the measured size is read later than
        // this call rather than immediately.
        view.post(AspectRatioRunnable(view))
    }

    /**
     * Posted rather than set, so it may be called from any thread.
     */
    fun postExitEvent(isProhibit: Boolean) {
        _exitEvent.postValue(ExitEvent(isProhibit))
    }
}
