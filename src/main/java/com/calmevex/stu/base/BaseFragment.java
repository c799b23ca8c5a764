/*
 * Base fragment that keeps one shared loading dialog, handles camera permission results and shows
 * view-model messages as toasts. onCreateView returns whatever a subclass has put in rootView.
 * activityContext is set only in onActivityCreated, so the permission dialogs and toasts that use
 * it depend on that callback having run. Permission results go to PermissionResultHandler, which
 * calls back into onPermissionGranted, showPermissionSettingsDialog or showPermissionDeniedToast.
 */
package com.calmevex.stu.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.base.binding.AppMarker;
import app.ui.dialog.WaitDialog;
import f.k.b.viewmodel.BaseViewModel;

import com.calmevex.stu.util.ToastUtils;

public class BaseFragment extends com.trello.rxlifecycle3.components.support.RxFragment
        implements AppMarker {

    /**
     * onCreateView returns this field as it is, so subclasses must assign it before that callback
     * or the fragment has no view.
     */
    public View rootView;
    public Context activityContext;
    /**
     * A non-null value means a loading dialog exists. It allows at most one dialog at a time, and
     * dismissLoading resets it to null.
     */
    public WaitDialog loadingDialog = null;

    /**
     * Does nothing while a dialog exists, so a second call cannot change cancelability. Exceptions
     * are swallowed; if one is thrown after the dialog is assigned, the field stays set and later
     * calls return early.
     */
    public void showLoading(boolean cancelable) {
        try {
            if (this.loadingDialog != null) {
                return;
            }
            this.loadingDialog = new WaitDialog(this.getContext());
            this.loadingDialog.setCancelable(cancelable);
            this.loadingDialog.setCanceledOnTouchOutside(cancelable);
            // A dim amount of zero leaves the screen behind the loading dialog undimmed.
            this.loadingDialog.getWindow().setDimAmount(0.0f);
            this.loadingDialog.show();
        } catch (Exception ignored) {

        }
    }

    public void dismissLoading() {
        try {
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
                // Clearing the field lets the next showLoading or showCancelableLoading create a
                // new dialog.
                this.loadingDialog = null;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * PermissionResultHandler calls this when the camera was denied and no rationale is due. The
     * positive button opens this app's details page in system settings.
     */
    void showPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setPositiveButton("好的", (dialog, which) -> {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package: URI selects this app's settings page. activityContext must already
                // be set, or this line throws.
                intent.setData(Uri.parse("package:" + activityContext.getPackageName()));
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.cancel();
            });
        builder.setNegativeButton("取消", (dialog, which) -> dialog.cancel());
        builder.setCancelable(false);
        builder.setMessage("您已经禁止了相机权限,是否现在去开启");
        builder.show();
    }

    /**
     * Long toast used both for a plain camera denial and for pre-API-23 targets that lack camera
     * access.
     */
    void showPermissionDeniedToast() {
        ToastUtils.showToast(activityContext, "权限被拒绝",
                Toast.LENGTH_LONG);
    }

    /**
     * Behaves like showLoading(true): the same single-dialog rule and the same swallowed
     * exceptions.
     */
    public void showCancelableLoading() {
        try {
            if (this.loadingDialog != null) {
                return;
            }
            this.loadingDialog = new WaitDialog(this.getContext());
            this.loadingDialog.setCancelable(true);
            this.loadingDialog.setCanceledOnTouchOutside(true);
            this.loadingDialog.getWindow().setDimAmount(0.0f);
            this.loadingDialog.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Empty hook that subclasses override to act once request code 3 is granted.
     */
    public void onPermissionGranted() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activityContext stays null until this point, and dialogs, toasts and observeToastEvents
        // all read it.
        activityContext = getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionResultHandler acts only on request code 3, so other codes get only the
        // superclass handling.
        PermissionResultHandler.handlePermissionResult(this, requestCode, grantResults);
    }

    public void observeToastEvents(BaseViewModel viewModel) {
        if (viewModel != null) {
            // Using the fragment as the lifecycle owner ties the subscription to the fragment's
            // lifecycle.
            viewModel.getMessageLiveData().observe(this, event -> {
                String msg = event.getContentIfNotHandled();
                // Empty or null messages are dropped, and so are messages that arrive before
                // activityContext is set.
                if (!TextUtils.isEmpty(msg) && activityContext != null) {
                    ToastUtils.showDefaultToastSafely(activityContext, msg);
                }
            });
        }
    }

}
