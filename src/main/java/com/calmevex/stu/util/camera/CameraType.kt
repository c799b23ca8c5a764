/*
 * Selects which camera, front or back, CameraParam asks for.
 */
package com.calmevex.stu.util.camera

enum class CameraType {
    FRONT, BACK
}
