/*
 * Runs a camera preview and still capture through the legacy android.hardware.Camera API on the
 * preview view that getPreview() supplies. Construction picks a camera index for the configured
 * facing. release() then opens that camera and fits its preview and picture sizes to the view's
 * shape. It starts streaming to a TextureView, waiting for the view's surface if needed.
 * startPreview binds the view and sets the display rotation, onStop halts streaming, and onDestroy
 * frees the device, while takePhoto passes JPEG bytes to saveImage and then resumes the preview.
 */
package com.calmevex.stu.util.camera

import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView
import kotlin.math.abs

class Camera1Preview(builder: CameraController.CameraBuilder) :
    BaseCamera(builder) {
    private var camera: Camera? = null
    private var parameters: Camera.Parameters? = null
    /**
     * Index passed to Camera.open; stays -1 when no camera of the requested facing exists.
     */
    private var cameraId = -1

    init {
        chooseCameraId()
    }

    /**
     * Combines the display rotation with the sensor mounting angle to get the value for
     * setDisplayOrientation, and returns 0 when there is no window manager. For a back sensor at
     * 90 with the display at ROTATION_0 the result is (90 - 0 + 360) % 360 = 90. For a front
     * sensor at 270 with the display at ROTATION_90 it is (360 - (270 + 90) % 360) % 360 = 0.
     */
    private fun getDisplayOrientation(): Int {
        var result = 0

        windowManager?.let {
            when (it.defaultDisplay.rotation) {
                Surface.ROTATION_0 -> result = 0
                Surface.ROTATION_90 -> result = 90
                Surface.ROTATION_180 -> result = 180
                Surface.ROTATION_270 -> result = 270
            }

            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)

            // 前置摄像头为镜像，需反向补偿旋转角度
            result = when (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                true -> (360 - (info.orientation + result) % 360) % 360
                false -> (info.orientation - result + 360) % 360
            }
        }

        return result
    }

    private fun configureParameters() {
        // Changes to this Parameters object reach the camera only when it is assigned back at the
        // end of the block.
        parameters = camera?.parameters

        parameters?.let {
            if (it.supportedFocusModes != null
                && it.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)
            ) {
                it.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            }

            // Measured sizes are read here, so the result is only meaningful once the view has
            // been laid out.
            val width = getPreview().preview.measuredWidth
            val height = getPreview().preview.measuredHeight

            // 设置预览图和拍摄图的尺寸
            val previewSize = chooseOptimalSize(
                width,
                height,
                it.previewSize,
                it.supportedPreviewSizes
            )

            it.setPreviewSize(previewSize.width, previewSize.height)

            // Reuses the preview size for pictures when the device lists it as a picture size, so
            // both outputs share one aspect ratio; Camera.Size equality compares width and height.
            val pictureSize = if (it.supportedPictureSizes.contains(previewSize)) {
                previewSize
            } else {
                chooseOptimalSize(
                    width,
                    height,
                    it.pictureSize,
                    it.supportedPictureSizes
                )
            }

            it.setPictureSize(pictureSize.width, pictureSize.height)

            // 照片格式一般都是jpeg
            it.pictureFormat = ImageFormat.JPEG

            camera?.parameters = it
        }
    }

    /**
     * Needs cameraId from chooseCameraId, and the view must be measured for configureParameters.
     */
    private fun openCamera() {
        camera = Camera.open(cameraId)
        configureParameters()
    }

    override fun onStart() {

    }

    override fun onPause() {

    }


    /**
     * Frees the camera device through registerLifecycle.
     */
    override fun onDestroy() {
        registerLifecycle()
    }

    override fun onStop() {
        stopPreview()
    }

    /**
     * Scans every camera once. When several cameras share a facing, the highest index wins, and a
     * missing facing leaves -1.
     */
    private fun chooseCameraId() {
        var backId = -1
        var frontId = -1
        for (i in 0 until Camera.getNumberOfCameras()) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(i, info)
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                // 标记后置摄像头的相机ID
                backId = i
            }
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                // 标记前置摄像头的相机ID
                frontId = i
            }
        }
        cameraId = when (config) {
            CameraType.BACK -> backId
            CameraType.FRONT -> frontId
        }
    }

    /**
     * Picks the choice whose width/height ratio is closest to the view's long-side to short-side
     * ratio. Camera sizes are landscape, so in portrait (ROTATION_0/180) height/width is used: a
     * 1080x1920 view gives 1.778, and a 1920x1080 option matches it with diff 0. Ties keep the
     * earlier option because the test is strict. An empty list returns fSize, and a missing window
     * manager leaves the target at 1.0.
     */
    private fun chooseOptimalSize(
        width: Int, height: Int, fSize: Camera.Size,
        choices: List<Camera.Size>
    ): Camera.Size {
        var aspectRatio = 1.0f
        when (windowManager?.defaultDisplay?.rotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 -> {
                aspectRatio = height.toFloat() / width.toFloat()
            }
            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                aspectRatio = width.toFloat() / height.toFloat()
            }
        }

        var minDiff = Long.MAX_VALUE.toFloat()
        var optimalSize = fSize
        for (option in choices) {
            val ratio = option.width.toFloat() / option.height.toFloat()
            val diff = abs(ratio - aspectRatio)
            if (diff < minDiff) {
                optimalSize = option
                minDiff = diff
            }
        }
        return optimalSize
    }

    /**
     * 打开相机并开始预览
     */
    override fun release() {
        // Only a TextureView preview is handled. If its surface already exists the camera opens at
        // once; otherwise opening waits for onSurfaceTextureAvailable, and other view types do
        // nothing.
        when (val preview = getPreview().preview) {
            is TextureView -> if (preview.isAvailable) {
                openCamera()
                startPreview()
            } else {
                preview.surfaceTextureListener = object :
                    TextureView.SurfaceTextureListener {

                    override fun onSurfaceTextureAvailable(
                        surfaceTexture: SurfaceTexture,
                        width: Int, height: Int
                    ) {
                        openCamera()
                        startPreview()
                    }

                    override fun onSurfaceTextureSizeChanged(
                        surfaceTexture: SurfaceTexture,
                        width: Int, height: Int
                    ) {
                    }

                    // Returning true lets the TextureView release its SurfaceTexture itself.
                    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                        return true
                    }

                    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
                    }
                }
            }
        }
    }

    fun registerLifecycle() {
        camera?.release()
    }

    /**
     * 开始预览
     */
    fun startPreview() {
        when (val preview = getPreview().preview) {
            is SurfaceView -> camera?.setPreviewDisplay(preview.holder)
            is TextureView -> camera?.setPreviewTexture(preview.surfaceTexture)
        }
        // The orientation is recomputed on each start, so the current display rotation applies.
        camera?.setDisplayOrientation(getDisplayOrientation())
        camera?.startPreview()
    }

    fun stopPreview() {
        camera?.stopPreview()
        // Clears any per-frame callback, so no frames are delivered after stopping.
        camera?.setPreviewCallback(null)
    }

    override fun takePhoto(path: String?, takePhotoCallback: TakePhotoCallback) {
        // Only the JPEG callback is supplied; the shutter and raw callbacks are null. The legacy
        // API stops the preview after a capture, so it is restarted here even when saveImage
        // returns null and the callback is skipped.
        camera?.takePicture(null, null, { bytes, _ ->
            saveImage(path, bytes)?.let {
                takePhotoCallback.onPhotoTaken(it)
            }
            camera?.startPreview()
        })
    }
}
