/*
 * Contract for taking a photo to an optional path, reporting through TakePhotoCallback.
 */
package com.calmevex.stu.util.camera

interface CameraCapture {
    fun takePhoto(path: String?, takePhotoCallback: TakePhotoCallback)
}
