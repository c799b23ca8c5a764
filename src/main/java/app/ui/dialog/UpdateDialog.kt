/*
 * Shows an app update prompt and lets the user download and install the new APK. The version info
 * and the forced-update flag come from the fragment arguments. A confirm tap first asks for
 * storage permissions. On Android O and later it also checks the install-unknown-apps permission,
 * sending the user to system settings when it is missing; that settings screen reports back
 * through onActivityResult with request code 1000. Progress and completion arrive as ApkDownloader
 * listener callbacks, which are posted to the handler to update the progress row and restore the
 * buttons. A downloaded file is kept in apkFile, so later taps install it instead of downloading
 * again.
 */
package app.ui.dialog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import app.config.AppSettings
import app.share.wechat.PermissionRequester
import app.update.ApkDownloader
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialogFragment
import com.calmevex.stu.bean.ProfileResultBean
import com.calmevex.stu.util.DateUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.SpanUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.soundeffect.MultiFunctionTextView
import java.io.File

class UpdateDialog : BaseDialogFragment(), ApkDownloader.DownloadListener {
    companion object {
        /**
         * Stores both values in the arguments bundle under the keys that initViews reads back.
         * initViews uses getSerializable with a safe cast, so a missing or differently typed
         * versionInfo leaves the dialog with no text and no click handlers.
         */
        @JvmStatic
        fun newInstance(versionInfo: ProfileResultBean.VersionInfo, mustUpdate: Boolean): UpdateDialog {
            return UpdateDialog().apply {
                arguments = bundleOf(
                    "versionInfo" to versionInfo,
                    "isMustUpdate" to mustUpdate
                )
            }
        }
    }

    /**
     * Stays null when the arguments lack it; then initViews configures nothing and startDownload
     * does nothing.
     */
    private var versionInfo: ProfileResultBean.VersionInfo? = null
    private var mustUpdate: Boolean = false
    /**
     * Set only in onFinish. When non-null, the confirm buttons and the settings return install
     * this file instead of starting a new download.
     */
    private var apkFile: File? = null
    /**
     * Held so the permission-denied dialog's own button callbacks can dismiss it.
     */
    private var dialog: ConfirmDialog? = null
    /**
     * ApkDownloader callbacks are posted here; onDestroyView drops pending ones so none runs
     * against a destroyed view.
     */
    private val handler = UpdateHandler()

    /**
     * Phone and tablet layouts differ in their button area. The rest of the class branches on
     * DeviceUtils to pick rl_down, TextView_cancel or tv_must_update accordingly.
     */
    override fun getLayoutId(): Int {
        return if (DeviceUtils.isTablet()) R.layout.dialog_update_app_pad else R.layout.dialog_update_app
    }

    override fun isCancelableOnTouchOutside(): Boolean {
        return false
    }

    override fun getDialogTheme(): Int {
        return R.style.CommProgressDialog
    }

    override fun shouldOffsetWindowY(): Boolean = true

    /**
     * The granted branch needs canRequestPackageInstalls on Android O and later; a null package
     * manager counts as not allowed and opens the settings page instead of downloading.
     */
    private fun requestStorageAndDownload() {
        val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        permissionHelper.request(permissions, object : PermissionRequester.PermissionAction {
            override fun run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val pckManager = appContext.packageManager
                    val haveInstallPermission = pckManager != null && pckManager.canRequestPackageInstalls()
                    if (haveInstallPermission) {
                        startDownload()
                    } else {
                        openUnknownSourcesSettings()
                    }
                } else {
                    startDownload()
                }
            }
        }, object : PermissionRequester.DeniedCallback {
            override fun onDenied(rejected: Array<String>) {
                // Only a non-empty rejected list shows the prompt offering to open this app's
                // details page in system settings.
                if (rejected.isNotEmpty()) {
                    dialog = ConfirmDialog(appContext, "您已经禁止了读写权限,是否现在去开启", object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.parse("package:" + appContext.packageName)
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                            dialog?.dismiss()
                        }

                        override fun onCancel() {
                            dialog?.dismiss()
                        }
                    })
                    dialog?.setButtonTexts("好的", "取消")
                    dialog?.show()
                }
            }
        })
    }

    /**
     * Hides whichever button area is showing and reveals the progress row before starting the
     * download. On phones that area is rl_down; on tablets it is tv_must_update for forced updates
     * and rl_down otherwise. onFinish reverses exactly this choice, so the two branches must stay
     * in step.
     */
    private fun startDownload() {
        versionInfo?.let {
            if (DeviceUtils.isPhone()) {
                requireView().findViewById<RelativeLayout>(R.id.rl_down).visibility = View.GONE
            } else {
                if (mustUpdate) {
                    requireView().findViewById<MultiFunctionTextView>(R.id.tv_must_update).visibility = View.GONE
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rl_down).visibility = View.GONE
                }
            }
            requireView().findViewById<LinearLayout>(R.id.ll_progress).visibility = View.VISIBLE
            ApkDownloader.downloadApk(it.url, appContext)
        }
    }

    /**
     * Request code 1000 must match the check in onActivityResult.
     */
    private fun openUnknownSourcesSettings() {
        val packageURI = Uri.parse("package:" + appContext.packageName)
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
        startActivityForResult(intent, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on RESULT_OK for request 1000. With a file already downloaded, the calling
        // thread pauses 2000 ms before installing; otherwise the download starts now that the
        // setting has been returned from.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            if (apkFile != null) {
                try {
                    Thread.sleep(2000L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                ApkDownloader.installApk(appContext, apkFile!!)
            } else {
                startDownload()
            }
        }
    }

    /**
     * Unregisters the listener set in initViews and discards queued UI updates tied to this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 清理下载监听
        ApkDownloader.clearListener()
        handler.removeCallbacksAndMessages(null)
    }

    override fun initViews(view: View) {
        arguments?.let {
            versionInfo = it.getSerializable("versionInfo") as? ProfileResultBean.VersionInfo
            mustUpdate = it.getBoolean("isMustUpdate", false)
        }


        // Everything below, including the listener registration, depends on versionInfo being
        // present.
        versionInfo?.let { versionInfo ->

            if (mustUpdate) {
                if (DeviceUtils.isPhone()) {
                    // 手机的版本隐藏取消按钮
                    requireView().findViewById<TextView>(R.id.TextView_cancel).visibility = View.GONE
                    requireView().findViewById<View>(R.id.mline).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rl_down).visibility = View.GONE
                    requireView().findViewById<MultiFunctionTextView>(R.id.tv_must_update).visibility = View.VISIBLE
                }
            }

            // The version number and the fixed title text are appended in opposite orders on
            // tablet and phone, each followed by its own color. For buildVersion "2.3", the tablet
            // puts "v2.3" first in blue, while the phone puts it last.
            if (DeviceUtils.isTablet()) {
                val spanUtils = SpanUtils()
                spanUtils.append("v${versionInfo.buildVersion}")
                spanUtils.setForegroundColor(ContextCompat.getColor(appContext, R.color.color_00A0FF))
                spanUtils.append("版本更新")
                spanUtils.setForegroundColor(ContextCompat.getColor(appContext, R.color.color_333333))
                requireView().findViewById<TextView>(R.id.tv_version).text = spanUtils.create()
            } else {
                val spanUtils = SpanUtils()
                spanUtils.append("版本更新")
                spanUtils.setForegroundColor(ContextCompat.getColor(appContext, R.color.color_333333))
                spanUtils.append("v${versionInfo.buildVersion}")
                spanUtils.setForegroundColor(Color.parseColor("#82C5FE"))
                requireView().findViewById<TextView>(R.id.tv_version).text = spanUtils.create()
            }

            requireView().findViewById<TextView>(R.id.tv_remark).text = versionInfo.remark

            // Saves the start of today in milliseconds as the last update-prompt time before
            // closing.
            requireView().findViewById<TextView>(R.id.TextView_cancel).setDebouncedClick {
                val today = DateUtils.getTodayStartMillis()
                AppSettings.getInstance().setLastShowUpdateTime(today)
                dismissIfShowing()
            }

            // Also saves today's start time. It then installs an already downloaded file, or else
            // runs the permission check that leads to download.
            requireView().findViewById<TextView>(R.id.TextView_sure).setDebouncedClick {
                val today = DateUtils.getTodayStartMillis()
                AppSettings.getInstance().setLastShowUpdateTime(today)
                if (apkFile != null) {
                    ApkDownloader.installApk(appContext, apkFile!!)
                } else {
                    requestStorageAndDownload()
                }
            }
            // Only tablet layouts have tv_must_update, which repeats the confirm behavior for
            // forced updates.
            if (DeviceUtils.isTablet()) {
                requireView().findViewById<MultiFunctionTextView>(R.id.tv_must_update)
                    .setDebouncedClick {
                        val today = DateUtils.getTodayStartMillis()
                        AppSettings.getInstance().setLastShowUpdateTime(today)
                        if (apkFile != null) {
                            ApkDownloader.installApk(appContext, apkFile!!)
                        } else {
                            requestStorageAndDownload()
                        }
                    }
            }

            // 设置下载监听
            ApkDownloader.setListener(this)
        }

    }

    /**
     * Progress 0 is ignored, as is a missing view. For example, 42 sets the bar to 42 and the
     * label to the downloading text ending "42%".
     */
    override fun onProgress(progress: Int) {
        handler.post {
            val fileSeekBar = view?.findViewById<ProgressBar>(R.id.fileSeekBar)
            if (progress > 0 && fileSeekBar != null) {
                fileSeekBar.progress = progress
                requireView().findViewById<TextView>(R.id.tv_progress)!!.text = "正在下载$progress%"
            }
        }
    }

    /**
     * On success the file is stored, the visible confirm button is relabeled to install, and
     * installation starts at once when the file is non-null. On failure only a toast is shown.
     * Both paths then restore the button area hidden by startDownload and hide the progress row,
     * so the user can retry or install.
     */
    override fun onFinish(success: Boolean, file: File?) {
        handler.post {
            if (success) {
                apkFile = file
                ToastUtils.showDefaultToastSafely(appContext, "下载成功")
                if (file != null) {
                    // 下载完成后立刻弹出安装界面
                    if (mustUpdate) {
                        // Forced update on phones keeps TextView_sure as the only button, while
                        // tablets show tv_must_update, so the label goes to whichever is visible.
                        if (DeviceUtils.isPhone()) {
                            requireView().findViewById<TextView>(R.id.TextView_sure).text = "立即安装"
                        } else {
                            requireView().findViewById<MultiFunctionTextView>(R.id.tv_must_update)
                                .text = "立即安装"
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.TextView_sure).text = "立即安装"
                    }
                    ApkDownloader.installApk(appContext, file)
                }
            } else {
                ToastUtils.showDefaultToastSafely(appContext, "下载失败！")
            }
            if (DeviceUtils.isPhone()) {
                requireView().findViewById<RelativeLayout>(R.id.rl_down).visibility = View.VISIBLE
            } else {
                if (mustUpdate) {
                    requireView().findViewById<MultiFunctionTextView>(R.id.tv_must_update)
                        .visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rl_down).visibility =
                        View.VISIBLE
                }
            }
            requireView().findViewById<LinearLayout>(R.id.ll_progress).visibility = View.GONE
        }
    }

    override fun onSuccess() {
    }

    /**
     * handleMessage only defers to super; the handler serves only for post and
     * removeCallbacksAndMessages.
     */
    private class UpdateHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }
}
