/*
 * Mutable settings filled by CameraBuilder; the defaults ask for the newer API and the back
 * camera.
 */
package com.calmevex.stu.util.camera

import androidx.lifecycle.LifecycleOwner

data class CameraParam(
    var cameraApi: CameraApi = CameraApi.CAMERA2,
    var cameraType: CameraType = CameraType.BACK,
    var cameraPreview: CameraPreview? = null,
    var lifecycleOwner: LifecycleOwner? = null
)
