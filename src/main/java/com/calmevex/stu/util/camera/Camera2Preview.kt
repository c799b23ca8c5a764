/*
 * Runs preview and still capture with the camera2 API on a TextureView, doing camera work on its
 * own HandlerThread. Construction picks a camera id and creates an ImageReader for JPEG stills.
 * release() opens the device once the texture exists, and onOpened builds a capture session whose
 * outputs are the texture surface and the reader surface. sessionCallback starts a repeating
 * preview request, takePhoto sends one still request to the reader, and captureCallback restarts
 * the preview while the reader's listener saves the bytes on the main thread. onStop closes only
 * the session; onDestroy tears down the device, reader and thread, and after that the object
 * cannot start a session again.
 */
package com.calmevex.stu.util.camera

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface
import android.view.TextureView
import androidx.core.content.ContextCompat

@TargetApi(21)
class Camera2Preview(builder: CameraController.CameraBuilder) :
    BaseCamera(builder) {

    private var mCameraManager: CameraManager? = null

    private var cameraDevice: CameraDevice? = null

    /**
     * Assigned in init by setupImageReader, so it is set before any other method runs.
     */
    private lateinit var mImageReader: ImageReader

    private var captureSession: CameraCaptureSession? = null

    /**
     * Preview request built in createPreviewSession; both callbacks read it with !! and build a
     * fresh request from it each time.
     */
    private var requestBuilder: CaptureRequest.Builder? = null

    private var surface: Surface? = null

    /**
     * Path and callback from the latest takePhoto call, read later by the ImageReader listener; a
     * second call made before the image arrives replaces them.
     */
    private var photoPath: String? = null

    private var photoCallback: TakePhotoCallback? = null

    /**
     * Texture buffer size in camera (landscape) orientation, set in openCamera and zero until
     * then.
     */
    private var previewWidth = 0

    private var previewHeight = 0

    /**
     * Empty until chooseCameraId finds a match, and stays empty when none exists.
     */
    private var cameraId = ""

    // 专门开辟一个后台线程，处理相机操作相关工作，避免阻塞主线程
    private val backgroundThread = HandlerThread("preview").apply { start() }

    // 绑定到后台线程的子线程handler，用来执行一些任务
    private var backgroundHandler: Handler? = Handler(backgroundThread.looper)

    /**
     * Used only for ImageReader callbacks, so saveImage and onPhotoTaken run on the main thread.
     */
    private var mainHandler = Handler(Looper.getMainLooper())

    private var sessionCallback: CameraCaptureSession.StateCallback? =
        object : CameraCaptureSession.StateCallback() {
            // Runs on backgroundHandler when the session requested in createPreviewSession is
            // ready; requestBuilder is set before that request is made. Any exception is
            // swallowed, and no preview then starts.
            override fun onConfigured(session: CameraCaptureSession) {
                captureSession = session
                try {
                    // 重复捕获会话请求
                    session.setRepeatingRequest(
                        requestBuilder!!.build(),
                        null,
                        backgroundHandler
                    )
                } catch (e: Exception) {
                }
            }

            override fun onConfigureFailed(session: CameraCaptureSession) {}
        }

    private var captureCallback: CameraCaptureSession.CaptureCallback? =
        object : CameraCaptureSession.CaptureCallback() {
            // Runs after each capture that takePhoto submits. It returns early once closeSession
            // has cleared the session, so a stopped preview is not restarted.
            override fun onCaptureCompleted(
                session: CameraCaptureSession,
                request: CaptureRequest,
                result: TotalCaptureResult
            ) {
                super.onCaptureCompleted(session, request, result)
                try {
                    if (captureSession == null) return
                    // 拍照完成后恢复重复预览请求
                    captureSession?.setRepeatingRequest(
                        requestBuilder!!.build(),
                        null,
                        backgroundHandler
                    )
                } catch (e: Exception) {
                }
            }
        }

    /**
     * Order matters here. chooseCameraId creates mCameraManager and the cameraId used by
     * openCamera, and setupImageReader fills the lateinit field that createPreviewSession and
     * takePhoto read.
     */
    init {
        chooseCameraId()
        setupImageReader()
    }

    /**
     * Uses a fixed 1920x1080 JPEG output, independent of the preview size. JPEG data arrives in a
     * single plane, read below.
     */
    private fun setupImageReader() {
        // 2代表ImageReader中最多可以获取两帧图像流
        mImageReader = ImageReader.newInstance(1920, 1080, ImageFormat.JPEG, 2)
            .apply {
                setOnImageAvailableListener(object : ImageReader.OnImageAvailableListener {
                    override fun onImageAvailable(reader: ImageReader?) {
                        // Each image is copied and closed at once. With at most two images
                        // allowed, unclosed images would block further acquisitions.
                        val image = mImageReader.acquireNextImage()
                        val buf = image.planes[0].buffer
                        val bytes = ByteArray(buf.remaining())
                        buf.get(bytes)
                        image.close()
                        // When saveImage returns null the callback is not called.
                        saveImage(photoPath, bytes)?.let {
                            photoCallback?.onPhotoTaken(it)
                        }
                    }
                }, mainHandler)
            }
    }

    /**
     * Every camera not reported as front, including back and external lenses, is treated as back.
     * When several match, the last id in the list wins.
     */
    private fun chooseCameraId() {
        mCameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameras = mCameraManager?.cameraIdList ?: arrayOf()
        var frontCameraId = ""
        var backCameraId = ""
        for (id in cameras) {
            val characteristics = mCameraManager?.getCameraCharacteristics(id)
            val facing = characteristics?.get(CameraCharacteristics.LENS_FACING)
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                // 前置摄像头信息
                val map =
                    characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)
                frontCameraId = id
            } else {
                // 后置摄像头信息
                val map =
                    characteristics?.get(CameraCharacteristics.SENSOR_ORIENTATION)
                backCameraId = id
            }
        }
        when (config) {
            CameraType.FRONT -> cameraId = frontCameraId
            CameraType.BACK -> cameraId = backCameraId
        }
    }

    /**
     * Returns silently without the CAMERA permission, leaving cameraDevice null so no session is
     * built. In portrait the measured sides are swapped so that previewWidth/previewHeight are
     * landscape: a 1080x1920 view at ROTATION_0 gives 1920x1080.
     */
    @SuppressLint("MissingPermission")
    private fun openCamera() {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        when (windowManager?.defaultDisplay?.rotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                previewWidth = getPreview().preview.measuredHeight
                previewHeight = getPreview().preview.measuredWidth
            }
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                previewWidth = getPreview().preview.measuredWidth
                previewHeight = getPreview().preview.measuredHeight
            }
        }
        // 超过匹配范围的缩放方式
        configureTransform(previewWidth, previewHeight)
        // The device opens asynchronously on backgroundHandler, and the session is built only from
        // onOpened.
        mCameraManager?.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                cameraDevice = camera
                createPreviewSession()
            }

            // On disconnect or error the device is closed and the field no longer references it.
            override fun onDisconnected(camera: CameraDevice) {
                camera.close()
                cameraDevice = null
            }

            override fun onError(camera: CameraDevice, error: Int) {
                camera.close()
                cameraDevice = null
            }
        }, backgroundHandler)
    }

    override fun onStart() {

    }

    override fun onPause() {

    }

    override fun onDestroy() {
        registerLifecycle()
    }

    override fun onStop() {
        // Only the session is closed; the device stays open so release() can rebuild the session
        // without reopening it.
        closeSession()
    }

    override fun release() {
        when (val preview = getPreview().preview) {
            is TextureView -> if (preview.isAvailable) {
                // A device kept open since onStop only needs its session built again.
                if (cameraDevice == null) openCamera() else createPreviewSession()
            } else {
                preview.surfaceTextureListener = object :
                    TextureView.SurfaceTextureListener {

                    override fun onSurfaceTextureAvailable(
                        surfaceTexture: SurfaceTexture,
                        width: Int, height: Int
                    ) {
                        // openCamera returns before the device is open, so the
                        // createPreviewSession call right after returns at once; the session comes
                        // from onOpened.
                        openCamera()
                        createPreviewSession()
                    }

                    override fun onSurfaceTextureSizeChanged(
                        surfaceTexture: SurfaceTexture,
                        width: Int, height: Int
                    ) {
                        // Recomputes the transform for the new view size, keeping the last preview
                        // buffer size.
                        configureTransform(width, height)
                    }

                    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                        return true
                    }

                    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
                    }
                }
            }
        }
    }

    /**
     * Captures are aborted before the device closes, and the background thread is quit last. After
     * this call backgroundHandler and sessionCallback are null, so this instance cannot open a new
     * session.
     */
    fun registerLifecycle() {
        surface?.release()
        // 终止所有进行中的捕获
        try {
            captureSession?.abortCaptures()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        cameraDevice?.close()
        cameraDevice = null
        mImageReader.close()
        backgroundHandler?.removeCallbacksAndMessages(null)
        backgroundHandler = null
        backgroundThread.quitSafely()
        mCameraManager = null
        captureSession = null
        sessionCallback = null
        captureCallback = null
    }

    /**
     * Only a TextureView supplies a new surface; otherwise a surface from an earlier call is
     * reused, and with none the method returns. Both the preview surface and the reader surface
     * are declared as session outputs, because camera2 accepts only request targets that belong to
     * the session. The repeating request targets only the preview surface.
     */
    fun createPreviewSession() {
        if (cameraDevice == null) return
        when (val preview = getPreview().preview) {
            is TextureView -> {
                // 设置surfaceTexture宽高
                preview.surfaceTexture.setDefaultBufferSize(previewWidth, previewHeight)
                // 获取Surface显示预览数据,如果使用SurfaceView，这里传进surfaceHolder.surface
                surface = Surface(preview.surfaceTexture)
            }
        }

        if (surface == null) return // surface未就绪

        // 创建预览请求的builder TEMPLATE_PREVIEW：预览
        requestBuilder = cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        // 设置预览的显示界面
        requestBuilder?.addTarget(surface!!)

        // 创建相机捕获会话(第一个参数是捕获数据的输出Surface列表，第二个参数是CameraCaptureSession的状态回调接口，第三个参数是子线程)
        cameraDevice?.createCaptureSession(
            arrayListOf(
                surface,
                mImageReader.surface
            ), sessionCallback!!, backgroundHandler
        )
    }

    /**
     * Leaves the device open; clearing the field also stops captureCallback from restarting the
     * preview.
     */
    fun closeSession() {
        captureSession?.close()
        captureSession = null
    }

    /**
     * Maps the camera buffer onto the view for the current rotation. In landscape, bufferRect
     * (previewHeight x previewWidth) is centred on the view and the matrix maps the view onto it.
     * It then rotates by 90*(rotation-2): ROTATION_90 (value 1) gives -90 degrees and ROTATION_270
     * (value 3) gives 90. ROTATION_180 only rotates 180 degrees about the centre, and ROTATION_0
     * keeps the identity matrix.
     */
    private fun configureTransform(viewWidth: Int, viewHeight: Int) {
        // 默认为竖屏，即只有ROTATION_90/ROTATION_270才会触发
        val rotation = windowManager?.defaultDisplay?.rotation ?: 0
        val matrix = Matrix()
        // 宽和高是从相机返回的，未被旋转。即如果是竖屏的，这里存的是它旋转90°的宽和高
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        // bufferRect是否被旋转取决于相机是否就是竖屏的
        val bufferRect = RectF(0f, 0f, previewHeight.toFloat(), previewWidth.toFloat())
        // viewRect.centerX() 和 viewRect.centerY() 都是基于宽和高是从相机返回的，未被旋转计算出来的
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()

        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            // rect:由setRectToRect的方法目标就是设置一个matrix用来将src的rect转换到dst的rect
            // 前提条件是，传入的矩阵不能是已经进行过一次变换的矩阵
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            val scale = Math.max(
                viewHeight.toFloat() / previewHeight,
                viewWidth.toFloat() / previewWidth
            );
            matrix.postRotate((90 * (rotation - 2)).toFloat(), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            matrix.postRotate(180f, centerX, centerY);
        }
        // 在setTransform后生效
        (getPreview().preview as? TextureView)?.setTransform(matrix)
    }

    /**
     * 拍照
     */
    override fun takePhoto(path: String?, takePhotoCallback: TakePhotoCallback) {
        // Stored for the ImageReader listener, which receives the image asynchronously on the main
        // thread.
        photoPath = path
        photoCallback = takePhotoCallback
        val captureRequestBuilder =
            cameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)

        // The still request targets only the reader surface, which is one of the session's
        // outputs.
        captureRequestBuilder?.addTarget(mImageReader.surface)

        // 自动聚焦
        captureRequestBuilder?.set(
            CaptureRequest.CONTROL_AF_MODE,
            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
        )

        // Nothing is sent when the device or session is missing, and the callback is then never
        // called.
        captureRequestBuilder?.let {
            captureSession?.capture(
                it.build(),
                captureCallback,
                backgroundHandler
            )
        }
    }
}
