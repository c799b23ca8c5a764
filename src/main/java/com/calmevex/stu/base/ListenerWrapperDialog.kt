/*
 * Dialog that wraps each cancel, dismiss and show listener in a weak-reference wrapper before
 * handing it to the base class. A listener nothing else holds may be collected, and its callback
 * then does nothing.
 */
package com.calmevex.stu.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

class ListenerWrapperDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(WeakCancelListener(listener))
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(WeakDismissListener(listener))
    }

    override fun setOnShowListener(listener: DialogInterface.OnShowListener?) {
        super.setOnShowListener(WeakShowListener(listener))
    }
}
