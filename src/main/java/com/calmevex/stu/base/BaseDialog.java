/*
 * Dialog base that can shift its window upward on phones and, while eye care is enabled, lays a
 * fresh EyeCareLayout over its decor view on each show(). Every constructor runs initWindow.
 * initWindow reads the window attributes and moves the dialog up by 6% of the display height, but
 * only on a phone and only if a subclass returns true from isOffsetY.
 */
package com.calmevex.stu.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calmevex.stu.ui.eyecardmode.widget.EyeCareLayout;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;

public class BaseDialog extends Dialog {

    /**
     * Holds the overlay added by the last show() so that the next show() can remove it before
     * adding a new one.
     */
    private EyeCareLayout mEyeCareLayout;

    public BaseDialog(Context context) {
        super(context);
        initWindow();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        initWindow();
    }

    protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initWindow();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (DeviceUtils.isPhone() && isOffsetY()) {
                // A negative y moves the dialog above centre. For a display height of 2000 pixels
                // this gives -(int)(2000 * 0.06) = -120.
                params.y = -(int) (AppUtils.getDisplayHeight(getContext()) * 0.06f);
            }
        }
    }

    /**
     * Subclasses override this to return true to get the upward offset. It runs from the
     * superclass constructor, so subclass fields are not yet initialised when it is called.
     */
    protected boolean isOffsetY() {
        return false;
    }

    @Override
    public void show() {
        super.show();
        if (app.eyecare.EyeCareManager.isEnabled() && getWindow() != null) {
            View decorView = getWindow().getDecorView();
            if (decorView instanceof ViewGroup) {
                // Removing the earlier overlay first keeps repeated shows from stacking several
                // layers on the decor view.
                if (mEyeCareLayout != null) {
                    ((ViewGroup) decorView).removeView(mEyeCareLayout);
                }
                EyeCareLayout eyeCareLayout = new EyeCareLayout(getContext());
                eyeCareLayout.setEyeCareEnabled(true);
                eyeCareLayout.disableEyeCare();
                ((ViewGroup) decorView).addView(eyeCareLayout);
                mEyeCareLayout = eyeCareLayout;
            }
        }
    }
}
