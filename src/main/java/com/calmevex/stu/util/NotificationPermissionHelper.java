/*
 * Checks whether the app may post notifications and, if it may not, shows a dialog whose button
 * opens the app's system settings page. showNotificationDialog calls isNotificationEnabled first
 * and builds the dialog only when it returns false. The dialog's two buttons either close it or
 * call openAppSettings.
 */
package com.calmevex.stu.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.calmevex.stu.R;
import com.calmevex.stu.base.LawApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.ui.dialog.CustomDialog;

public class NotificationPermissionHelper {

    /**
     * 判断通知栏权限是否打开
     */
    public static boolean isNotificationEnabled(Context context) {
        // From API 24 the shared NotificationManager on LawApplication answers directly. Older
        // versions query AppOpsManager through reflection, because checkOpNoThrow and
        // OP_POST_NOTIFICATION are hidden there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return LawApplication.notificationManager.areNotificationsEnabled();
        }

        try {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The argument to Field.get is ignored for a static field.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            // Any reflection failure reports notifications as disabled, so the dialog is shown.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 去设置页面
     */
    private static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets the settings screen start from a context that is not an Activity, such as
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Holds the most recently created dialog. Each close button dismisses the dialog it belongs
     * to.
     */
    private static CustomDialog dialog;

    /**
     * 弹框提醒
     */
    public static void showNotificationDialog(Context context, String msg) {
        boolean isEnable = NotificationPermissionHelper.isNotificationEnabled(context);

        if (!isEnable) {
            // A one-slot array lets the close listener, built before the dialog exists, reach the
            // dialog created by this call. The slot is filled before show(), so it is set by the
            // time a click can happen. A later call that replaces the static field does not change
            // which dialog this button closes.
            final CustomDialog[] own = new CustomDialog[1];
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            // Phones use the compact layout with a fixed width resource; other devices use the pad
            // layout at its own width.
            if (DeviceUtils.isPhone()) {
                builder.setContentView(R.layout.dialog_notification)
                        .setWidthRes(R.dimen.DP_260);

            } else {
                builder.setContentView(R.layout.dialog_notification_pad);
            }

            // Back presses and outside taps do not dismiss it; only the close button does, and the
            // settings button leaves it open.
            builder.setCanceledOnTouchOutside(false)
                    .setCancelable(false)
                    .setTheme(R.style.CommProgressDialog)

                    .setText(R.id.tv_msg, msg)
                    .setClickListener(R.id.iv_close, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            own[0].dismiss();
                        }
                    })
                    .setClickListener(R.id.tv_set, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NotificationPermissionHelper.openAppSettings(context);
                        }
                    })
                    .create();

            dialog = own[0] = builder.create();
            dialog.show();
        }
    }
}
