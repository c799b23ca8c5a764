/*
 * Receives the file of a captured photo from takePhoto.
 */
package com.calmevex.stu.util.camera

import java.io.File

interface TakePhotoCallback {
    fun onPhotoTaken(file: File)
}
