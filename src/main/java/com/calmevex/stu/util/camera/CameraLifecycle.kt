/*
 * Hooks for driving a camera through start, stop, pause, destroy and release.
 */
package com.calmevex.stu.util.camera

interface CameraLifecycle {
    fun onStart()
    fun onStop()
    fun onPause()
    fun onDestroy()
    fun release()
}
