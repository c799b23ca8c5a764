/*
 * Debug settings dialog, anchored to the bottom at full width, that edits the debug mode, logging
 * and server host kept in AppSettings. onCreate sets the layout and window, then init binds the
 * views, sets each switch from AppSettings and attaches listeners that write changes back and
 * rebuild the detail text. The four server switches behave as one choice among host codes 1 to 4.
 * Confirm dismisses the dialog and runs reStartApp.
 */
package com.calmevex.stu.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.base.LawApplication;
import com.calmevex.stu.base.BaseDialog;
import com.calmevex.stu.util.AppUtils;

import app.config.AppSettings;
import app.config.ServerUrls;
import app.config.StoragePaths;

import java.io.File;

public class DebugDialog extends BaseDialog {
    private Context mContext;

    /**
     * sDevServer, sDebugServer, sPreServer and sReleaseServer map to hosts 3, 4, 2 and 1.
     */
    private SwitchButton sDebug, sLog, sDevServer, sDebugServer, sPreServer, sReleaseServer;
    private TextView tvConfirm;
    private TextView tvDetail;

    public DebugDialog(Context context) {
        super(context, R.style.translucentDialogTheme);
        mContext = context;
    }

    private void init() {
        tvDetail = findViewById(R.id.tvDetail);
        sDebug = findViewById(R.id.sDebug);
        sLog = findViewById(R.id.sLog);
        sDevServer = findViewById(R.id.sDevServer);
        sDebugServer = findViewById(R.id.sDebugServer);
        sPreServer = findViewById(R.id.sPreServer);
        sReleaseServer = findViewById(R.id.sReleaseServer);
        tvConfirm = findViewById(R.id.tvConfirm);

        // States are set before any listener is attached, so loading them does not write back to
        // AppSettings.
        if (AppSettings.getInstance().isDebug()) {
            sDebug.setChecked(true);
        } else {
            sDebug.setChecked(false);
        }

        if (AppSettings.getInstance().isLog()) {
            sLog.setChecked(true);
        } else {
            sLog.setChecked(false);
        }

        if (AppSettings.getInstance().getHost() == 3) {
            sDevServer.setChecked(true);
            sDebugServer.setChecked(false);
            sPreServer.setChecked(false);
            sReleaseServer.setChecked(false);
        } else if (AppSettings.getInstance().getHost() == 4) {
            sDevServer.setChecked(false);
            sDebugServer.setChecked(true);
            sPreServer.setChecked(false);
            sReleaseServer.setChecked(false);
        } else if (AppSettings.getInstance().getHost() == 2) {
            sDevServer.setChecked(false);
            sDebugServer.setChecked(false);
            sPreServer.setChecked(true);
            sReleaseServer.setChecked(false);
        } else {
            sDevServer.setChecked(false);
            sDebugServer.setChecked(false);
            sPreServer.setChecked(false);
            sReleaseServer.setChecked(true);
        }

        updateDetail();

        sDebug.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                AppSettings.getInstance().setDebug(true);
            } else {
                AppSettings.getInstance().setDebug(false);
            }

            updateDetail();
        }));

        sLog.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                AppSettings.getInstance().setLog(true);
            } else {
                AppSettings.getInstance().setLog(false);
            }

            updateDetail();
        }));

        // Only the checked case acts: unchecking the selected server switch by hand leaves the
        // stored host unchanged, so no server switch may look on while a host is still set.
        sDevServer.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                AppSettings.getInstance().setHost(3);
                sDebugServer.setChecked(false);
                sPreServer.setChecked(false);
                sReleaseServer.setChecked(false);
                updateDetail();
            }
        }));

        sDebugServer.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                AppSettings.getInstance().setHost(4);
                sDevServer.setChecked(false);
                sPreServer.setChecked(false);
                sReleaseServer.setChecked(false);
                updateDetail();
            }
        }));

        sPreServer.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                AppSettings.getInstance().setHost(2);
                sDevServer.setChecked(false);
                sDebugServer.setChecked(false);
                sReleaseServer.setChecked(false);
                updateDetail();
            }
        }));

        sReleaseServer.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            if (isChecked) {
                AppSettings.getInstance().setHost(1);
                sDevServer.setChecked(false);
                sDebugServer.setChecked(false);
                sPreServer.setChecked(false);
                updateDetail();
            }
        }));

        tvConfirm.setOnClickListener((view -> {
            dismiss();
            reStartApp();
        }));
    }

    /**
     * Runs in order: delete the file at StoragePaths.nativeResPath (File.delete removes only a
     * file or an empty directory and returns false otherwise), reset user data, then exit the app.
     */
    private void reStartApp() {
        new File(StoragePaths.nativeResPath).delete();
        LawApplication.resetUserData();
        LawApplication.exitApp();
    }

    /**
     * Rebuilt after every change; initEnvironment runs first so that the URLs read below follow
     * the current settings.
     */
    private void updateDetail() {
        ServerUrls.initEnvironment();
        String debugStr = AppSettings.getInstance().isDebug() ? "Debug" : "Release";
        String logStr = AppSettings.getInstance().isLog() ? "已开启" : "未开启";
        String urlStr = ServerUrls.getApiBaseUrl();
        String serverStr = "正式服";
        int host = AppSettings.getInstance().getHost();
        // Unknown host codes keep the 正式服 label set above.
        switch (host) {
            case 1:
                serverStr = "正式服";
                break;
            case 2:
                serverStr = "预发服";
                break;
            case 3:
                serverStr = "开发服";
                break;
            case 4:
                serverStr = "测试服";
                break;
        }

        String socketUrlStr = ServerUrls.getSocketUrl();
        String channelStr = AppUtils.getChannelName(LawApplication.getAppContext());

        // The version and time lines are fixed text; only the mode, log state, URLs and channel
        // change.
        String detailText = "模式：" + debugStr + "--" + serverStr + "\n" +
                "日志：" + logStr + "\n" +
                "版本：3.14.1_20112411_54ce53e0e_release\n" +
                "时间：2020-11-24 11:06\n" +
                "地址：" + urlStr + "\n" +
                socketUrlStr + "\n" +
                "渠道：" + channelStr;
        tvDetail.setText(detailText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before init, since init looks up its views in it.
        setContentView(R.layout.dialog_channel);
        Window window = getWindow();
        // Gravity and size are applied to the window attributes so the dialog shows as a
        // full-width panel at the bottom.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        init();
    }
}
