/*
 * Relays the lifecycle owner's events to a CameraLifecycle, so the camera follows the screen's
 * state. ON_DESTROY, ON_PAUSE, ON_START and ON_STOP go to the methods of the same name, while
 * ON_RESUME calls release().
 */
package com.calmevex.stu.util.camera

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class CameraLifecycleObserver(private val mICameraLifecycleObserver: CameraLifecycle) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        mICameraLifecycleObserver.onDestroy()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mICameraLifecycleObserver.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mICameraLifecycleObserver.release()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        mICameraLifecycleObserver.onStart()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        mICameraLifecycleObserver.onStop()
    }
}
