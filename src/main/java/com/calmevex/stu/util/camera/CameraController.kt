/*
 * Builds a camera object from settings collected in a fluent builder and forwards photo requests
 * to it. CameraBuilder fills one CameraParam, and build() hands the builder to the private
 * constructor, whose init block picks Camera1Preview or Camera2Preview from the requested API. A
 * request for the newer API is honoured only when isCamera2Supported passes. Otherwise it drops to
 * the older API and writes that choice back into the builder's param, so the chosen implementation
 * reads the API actually used.
 */
package com.calmevex.stu.util.camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Build
import androidx.lifecycle.LifecycleOwner

class CameraController private constructor(builder: CameraBuilder) :
    CameraCapture {
    class CameraBuilder(
        val context: Context
    ) {
        /**
         * Every setter writes into this one object and returns the builder, so calls can chain
         * before build().
         */
        val param = CameraParam()
        fun setCameraApi(cameraApi: CameraApi): CameraBuilder {
            param.cameraApi = cameraApi
            return this
        }

        fun setCameraType(cameraType: CameraType): CameraBuilder {
            param.cameraType = cameraType
            return this
        }

        fun setPreview(preview: CameraPreview): CameraBuilder {
            param.cameraPreview = preview
            return this
        }

        fun setLifecycleOwner(lifecycleOwner: LifecycleOwner): CameraBuilder {
            param.lifecycleOwner = lifecycleOwner
            return this
        }

        fun build(): CameraController {
            return CameraController(this)
        }
    }

    /**
     * Set once in init and never replaced; takePhoto only delegates to it.
     */
    private val camera: CameraCapture
    override fun takePhoto(path: String?, takePhotoCallback: TakePhotoCallback) {
        camera.takePhoto(path, takePhotoCallback)
    }

    /**
     * 根据参数构造相机
     */
    init {
        camera = when (builder.param.cameraApi) {
            CameraApi.CAMERA1 -> {
                Camera1Preview(builder)
            }
            CameraApi.CAMERA2 -> {
                if (isCamera2Supported(builder.context)) {
                    builder.setCameraApi(CameraApi.CAMERA2)
                    Camera2Preview(builder)
                } else {
                    // 降级到api1
                    builder.setCameraApi(CameraApi.CAMERA1)
                    Camera1Preview(builder)
                }
            }
        }
    }

    private fun isCamera2Supported(context: Context): Boolean {
        // Stays false unless the loop over every camera id finishes; each early
        // return@runCatching, and any exception swallowed by runCatching, leaves it false.
        // Example: a back camera at FULL level and a front camera at LEGACY level give false, so
        // init falls back to the older API.
        var camera2Supported = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            kotlin.runCatching {
                val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                val idList = manager.cameraIdList
                if (!idList.isNullOrEmpty()) {
                    for (cameraId in idList) {
                        if (cameraId.trim().isEmpty()) {
                            return@runCatching
                        }
                        val characteristics = manager.getCameraCharacteristics(cameraId)
                        //获取是否支持某个特性
                        characteristics[CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL]
                            ?.let { hardwareLevel ->
                                // LEGACY 级别的相机不使用api2
                                if (hardwareLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                                    return@runCatching
                                }
                            }
                    }
                    camera2Supported = true
                }
            }
        }
        return camera2Supported
    }
}
