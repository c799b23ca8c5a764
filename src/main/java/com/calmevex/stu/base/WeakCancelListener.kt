/*
 * Cancel listener holding its delegate weakly; if that delegate was null or collected, onCancel
 * does nothing.
 */
package com.calmevex.stu.base

import android.content.DialogInterface
import java.lang.ref.WeakReference

class WeakCancelListener(listener: DialogInterface.OnCancelListener?) :
    DialogInterface.OnCancelListener {

    private val listenerRef = WeakReference(listener)

    override fun onCancel(dialog: DialogInterface) {
        listenerRef.get()?.onCancel(dialog)
    }
}
