/*
 * Show listener holding its delegate weakly; if that delegate was null or collected, onShow does
 * nothing.
 */
package com.calmevex.stu.base

import android.content.DialogInterface
import java.lang.ref.WeakReference

class WeakShowListener(listener: DialogInterface.OnShowListener?) : DialogInterface.OnShowListener {

    private val listenerRef = WeakReference(listener)

    override fun onShow(di: DialogInterface?) {
        listenerRef.get()?.onShow(di)
    }
}
