/*
 * Shows custom-layout toasts through DToast on the main thread, optionally after checking that the
 * Context is still usable. showToast filters out two fixed messages, then posts a runnable to a
 * main-looper Handler. The runnable inflates the phone or pad layout, sets the text, and shows the
 * toast with vertical-center gravity and a y offset of minus 6% of the screen height. The "Safely"
 * variants first call isContextAlive, which accepts any Application, an Activity that is not
 * finishing, or a Service whose class is in ActivityManager's running-service list. Any other
 * Context is rejected.
 */
package com.calmevex.stu.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.LawApplication;

import com.dovar.dtoast.DToast;
import com.dovar.dtoast.inner.IToast;

import java.util.List;

/**
 * Toast Utils
 */

public class ToastUtils {

    /**
     * Bound to the main looper, so showToast can be called from any thread and the view work still
     * runs on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, String msg, int position) {
        // These two exact messages are dropped silently, before anything is posted.
        if ("accessToken错误".equals(msg) || "用户不存在".equals(msg)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View mView;
                    if (DeviceUtils.isPhone()) {

                        mView = View.inflate(context, R.layout.view_toast_custom, null);
                    } else {
                        mView = View.inflate(context, R.layout.view_pad_toast_custom, null);
                    }

                    // If inflation fails, the outer catch handles it instead of this check.
                    if (mView == null) return;
                    TextView tvMsg = mView.findViewById(R.id.tv_msg);
                    tvMsg.setText(msg);
                    IToast toast;
                    int verticalOffset;
                    // Both branches build the same toast and offset, so every position value gives
                    // the same result.
                    if (position == 0) {
                        toast = DToast.make(context).setView(mView);
                        // For example, a screen height of 2000 px gives an offset of -120.
                        verticalOffset = (int) (0.06 * (-AppUtils.getScreenHeight(LawApplication.getInstance())));
                    } else {
                        toast = DToast.make(context).setView(mView);
                        verticalOffset = (int) (0.06 * (-AppUtils.getScreenHeight(LawApplication.getInstance())));
                    }

                    try {
                        // 16 is Gravity.CENTER_VERTICAL; a failure in show is printed and does not
                        // reach the outer catch.
                        toast.setGravity(16, 0, verticalOffset).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 默认类型的Toast
     */
    public static void showDefaultToastSafely(Context context, String msg) {
        // Same checks as showToastSafely, with position fixed to 0.
        if (context != null) {
            if (isContextAlive(context)) {
                showToast(context, msg, 0);
            }
        }
    }

    /**
     * 检查 Context 有效后显示 Toast
     */
    public static void showToastSafely(Context context, String msg, int position) {
        if (context != null) {
            if (isContextAlive(context)) {
                showToast(context, msg, position);
            }
        }
    }



    /**
     * 判断服务是活着的
     *
     * @param context: 上下文
     * @param mClassName:服务名
     */
    public static boolean isServiceRunning(Context context, String mClassName) {
        boolean mIsRunning = false;
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry; on recent Android versions the list holds only
        // the calling app's own services.
        List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
                .getRunningServices(Integer.MAX_VALUE);
        if (mServiceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < mServiceList.size(); i++) {
            // Requires an exact match on the fully qualified class name.
            if (mServiceList.get(i).service.getClassName().equals(mClassName)) {
                mIsRunning = true;
                break;
            }
        }
        return mIsRunning;
    }

    /**
     * 检测Context的有效性，主要是为了检测Activity或Service
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        } else if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return false;
            }
            return true;
        } else if (context instanceof Application) {
            return true;
        } else if (context instanceof Service) {
            // Uses the runtime class, so a Service subclass is looked up under its own name.
            String serviceClassName = context.getClass().getName();
            boolean isServiceRunning = isServiceRunning(context,
                    serviceClassName);
            if (isServiceRunning) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
