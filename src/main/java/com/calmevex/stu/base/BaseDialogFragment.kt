/*
 * Base for dialog fragments that inflate a subclass layout inside an EyeCareLayout and size and
 * place the window through overridable hooks. onAttach stores the context and permission helper,
 * and onCreate applies the style. onCreateView builds the wrapper, onViewCreated registers it with
 * EyeCareManager and then calls initViews, and onDismiss unregisters it. Window parameters are
 * applied in onActivityCreated, after the dialog and its window exist. The dialog is a
 * ListenerWrapperDialog, so listeners set on it are held weakly.
 */
package com.calmevex.stu.base

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.share.wechat.PermissionRequester
import app.eyecare.EyeCareManager
import com.calmevex.stu.ui.eyecardmode.widget.EyeCareLayout
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils

abstract class BaseDialogFragment : DialogFragment() {
    protected lateinit var permissionHelper: PermissionRequester
    protected lateinit var appContext: Context
    private lateinit var eyeCareLayout: EyeCareLayout

    protected abstract fun getLayoutId(): Int

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Any cancel, dismiss or show listener set on the returned dialog is wrapped in a weak
        // reference.
        return ListenerWrapperDialog(requireContext(), theme)
    }

    open fun dismissIfShowing() {
        val dialog = dialog
        // A null dialog or one not showing returns early, so repeated or early calls do nothing.
        if (dialog?.isShowing != true) {
            return
        }
        // Allowing state loss lets this run after the host has saved its state, where a plain
        // dismiss would throw.
        dismissAllowingStateLoss()
    }

    protected open fun configureWindow(window: Window) {}

    protected open fun createWindowBackground(): Drawable? {
        return ColorDrawable(Color.TRANSPARENT)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        applyWindowParams()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context
        // Created on attach so the helper exists before any result reaches
        // onRequestPermissionsResult.
        permissionHelper = PermissionRequester.create(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE drops the title bar; the default 0 from getDialogTheme keeps the default
        // dialog theme.
        setStyle(STYLE_NO_TITLE, getDialogTheme())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(getLayoutId(), container, false)
        // 护眼
        eyeCareLayout = EyeCareLayout(rootView.context)
        // Eye care starts off here; the wrapper is registered in onViewCreated and unregistered in
        // onDismiss.
        eyeCareLayout.disableEyeCare()
        eyeCareLayout.addView(rootView)
        // The wrapper, not the inflated layout, becomes the fragment view, so initViews receives
        // the wrapper and finds children beneath it.
        return eyeCareLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the view is torn down so subclasses can drop view references.
        clearCachedViews()
    }

    /** Subclasses that cache their looked-up views drop them here. */
    protected open fun clearCachedViews() {}


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        EyeCareManager.unregister(eyeCareLayout)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so permissionHelper can complete requests started from this fragment.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EyeCareManager.register(eyeCareLayout)
        // Registration comes first, so initViews runs with the wrapper already known to
        // EyeCareManager.
        initViews(view)
    }

    protected abstract fun initViews(view: View)

    protected open fun getWindowHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    protected open fun getWindowGravity() = Gravity.CENTER

    protected open fun getWindowWidth() = ViewGroup.LayoutParams.WRAP_CONTENT

    protected open fun isCancelableOnTouchOutside() = true

    private fun applyWindowParams() {
        // With no dialog or window nothing here runs, but isCancelable below is still set.
        dialog?.window?.let { window ->
            val layoutParams = window.attributes
            window.setBackgroundDrawable(createWindowBackground())
            layoutParams.width = getWindowWidth()
            layoutParams.height = getWindowHeight()
            layoutParams.gravity = getWindowGravity()
            window.attributes = layoutParams
            if (DeviceUtils.isTablet() && shouldOffsetWindowY()){
                // Only tablets whose subclass opts in get this offset; for a 2000 px display
                // height, y = -(120.0).toInt() = -120.
                layoutParams.y = -(AppUtils.getDisplayHeight(requireContext()) * 0.06f).toInt()
            }
            configureWindow(window)
        }
        // isCancelable covers back press and outside touch alike, so false makes the dialog ignore
        // both.
        isCancelable = isCancelableOnTouchOutside()
    }

    protected open fun getDialogTheme(): Int {
        return 0
    }

    protected open fun shouldOffsetWindowY(): Boolean {
        return false
    }

    open fun showSafely(manager: FragmentManager): BaseDialogFragment {
        // Showing is skipped once state is saved or the manager is destroyed, where show would
        // throw.
        if (!manager.isStateSaved && !manager.isDestroyed) {
            // The simple class name is the tag, so instances of one class share a tag.
            show(manager, this::class.java.simpleName)
        }
        // Returns this whether or not it was shown, so callers can chain but cannot tell.
        return this
    }
}
