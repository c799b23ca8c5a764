/*
 * Builds one of two counselor dialog fragments, gives it the views it needs and any show or
 * dismiss listener, then shows it through showSafely on the given FragmentManager.
 * showCounselorDialog is a static shortcut to showDialog that passes no listeners.
 * showSingleViewDialog uses the other dialog class, which takes only an anchor view.
 */
package com.calmevex.stu.util

import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.FragmentManager
import app.ui.dialog.AddTeacherDialog
import app.ui.dialog.AddTeacherDialog2
import com.calmevex.stu.data.models.Counselor

class CounselorDialogUtils {
    companion object {

        /**
         * This entry always passes source itself, so the default of 2 in showDialog applies only
         * to Kotlin callers that leave it out.
         */
        @JvmStatic
        fun showCounselorDialog(fm: FragmentManager, dialogView: View?, anchorView: View?, source: Int, counselor: Counselor?) =
            CounselorDialogUtils.showDialog(fm, dialogView, anchorView, source, counselor)

        fun showDialog(
            fragmentManager: FragmentManager,
            dialogView: View?,
            anchorView: View?,
            source: Int = 2,
            counselor: Counselor?,
            onShowListener: DialogInterface.OnShowListener? = null,
            onDismissListener: DialogInterface.OnDismissListener? = null,
        ) {
            // Listener setters run only for non-null listeners. Both views may be null and are
            // passed through as given.
            AddTeacherDialog2.newInstance(source, counselor)
                .let { fragment ->
                    fragment.setEnvelopeView(dialogView)
                    fragment.setTargetView(anchorView)
                    onShowListener?.let { fragment.setOnShowListener(it) }
                    onDismissListener?.let {
                        fragment.setOnDismissListener(it)
                    }
                    // fragmentManager is non-null, so this let always runs and only forwards it.
                    fragmentManager.let { it1 ->
                        fragment.showSafely(it1)
                    }
                }
        }

        fun showSingleViewDialog(
            fragmentManager: FragmentManager,
            anchorView: View?,
            source: Int = 2,
            counselor: Counselor?,
            onShowListener: DialogInterface.OnShowListener? = null,
            onDismissListener: DialogInterface.OnDismissListener? = null,
        ) {
            // Same steps as showDialog, except there is no envelope view and the anchor is set
            // after the listeners.
            AddTeacherDialog.newInstance(source, counselor)
                .let { fragment ->
                    onShowListener?.let { fragment.setOnShowListener(it) }
                    onDismissListener?.let {
                        fragment.setOnDismissListener(it)
                    }
                    fragment.setAnchorView(anchorView)
                    fragmentManager.let { it1 ->
                        fragment.showSafely(it1)
                    }
                }
        }
    }
}
