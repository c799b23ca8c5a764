/*
 * Shared base for camera implementations built from a CameraController.CameraBuilder. It reads the
 * context, camera type, preview view and optional lifecycle owner from the builder's params.
 * Construction throws NullPointerException when no preview is set. The init block registers a
 * CameraLifecycleObserver, so the owner's lifecycle events reach this object's CameraLifecycle
 * methods. Subclasses pass captured JPEG bytes to saveImage, which mirrors front-camera shots and
 * writes them out as a file.
 */
package com.calmevex.stu.util.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.view.WindowManager
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.io.FileOutputStream

abstract class BaseCamera(builder: CameraController.CameraBuilder) : CameraCapture, CameraLifecycle {
    protected val context = builder.context
    protected val config = builder.param.cameraType
    private val preview = builder.param.cameraPreview ?: throw NullPointerException("must set CameraPreview")
    private val lifecycleOwner: LifecycleOwner? = builder.param.lifecycleOwner
    protected val windowManager: android.view.WindowManager?

    init {
        // The safe cast leaves windowManager null when the preview has no context or the service
        // is not a WindowManager.
        windowManager =
            preview.context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        registerLifecycle()
    }

    private fun registerLifecycle() {
        lifecycleOwner?.lifecycle?.addObserver(CameraLifecycleObserver(this))
    }

    protected fun saveImage(dirPath: String?, data: ByteArray): File? {
        // The directory is dirPath if given, otherwise the app's external Pictures folder,
        // otherwise the empty string.
        val cacheDir = dirPath
            ?: preview.context?.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES)?.absolutePath
            ?: ""
        val inBitmap = BitmapFactory.decodeByteArray(data, 0, data.size)

        // 新建矩阵，进行水平翻转
        val matrix = Matrix()
        // An x scale of -1 mirrors the image horizontally, as the front camera's preview shows it;
        // the back camera's image is kept as taken.
        if (config == CameraType.FRONT) matrix.postScale(-1f, 1f)

        // 翻转之后的bitmap
        val bitmap = Bitmap.createBitmap(inBitmap, 0, 0, inBitmap.width, inBitmap.height, matrix, true)
        // The file is named by the current millisecond, so two saves in the same millisecond write
        // to the same file.
        val photo = File(cacheDir, "${System.currentTimeMillis()}.jpg")
        return try {
            FileOutputStream(photo).use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                it.flush()
            }
            photo
        } catch (exception: Exception) {
            // A failed write is reported only as a null result; the exception is dropped.
            null
        }
    }

    protected fun getPreview(): CameraPreview {
        return preview
    }
}
