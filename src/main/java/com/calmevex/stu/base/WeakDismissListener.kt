/*
 * Dismiss listener holding its delegate weakly; if that delegate was null or collected, onDismiss
 * does nothing.
 */
package com.calmevex.stu.base

import android.content.DialogInterface
import java.lang.ref.WeakReference

class WeakDismissListener(listener: DialogInterface.OnDismissListener?) :
    DialogInterface.OnDismissListener {

    private val listenerRef = WeakReference(listener)

    override fun onDismiss(dialog: DialogInterface) {
        listenerRef.get()?.onDismiss(dialog)
    }
}
