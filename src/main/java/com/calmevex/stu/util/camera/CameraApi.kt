/*
 * Lists the two Android camera API generations, the legacy Camera and camera2.
 */
package com.calmevex.stu.util.camera

enum class CameraApi {
    CAMERA1, CAMERA2
}
