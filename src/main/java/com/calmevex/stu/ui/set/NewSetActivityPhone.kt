/*
 * Builds the settings hub screen: initUI sets the layout, wires every row through
 * setupClickListeners, then fills the reminder, eye-care and version labels and the update dot
 * from AppSettings and LawApplication. Most rows log an analytics event through logEvent and then
 * open another screen. The reminder and eye-care rows instead open a two-button ConfirmDialog
 * whose handlers store the setting, show a toast, update the status label and notify StudyTimer or
 * EyeCareManager. Logout goes through showExitDialog, which sets touchBlocked so that
 * dispatchTouchEvent drops all later touches until the activity finishes.
 */
package com.calmevex.stu.ui.set

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.ids.ResourceIds
import app.config.AppSettings
import app.config.ServerUrls
import app.ui.dialog.ConfirmDialog
import app.eyecare.EyeCareManager
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ProfileResultBean
import com.calmevex.stu.ui.h5.WebActivity
import com.calmevex.stu.ui.login.NewLoginActivity
import com.calmevex.stu.util.StudyTimer
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.offline.OfflineH5Handler
import com.calmevex.stu.util.ViewClickUtils.setDebouncedClick
import com.calmevex.stu.widget.CommonTitleBar
import com.umeng.analytics.MobclickAgent

class NewSetActivityPhone : BaseActivity() {
    override fun initData() {
        super.initData()
    }

    override fun initUI() {
        super.initUI()
        setContentView(R.layout.activity_new_set_phone)
        setupClickListeners()
        // Status labels are read from AppSettings once here. After that, only the dialog handlers
        // change them.
        findViewById<TextView>(ResourceIds.tv_duration_usage_reminder_status).text = if (AppSettings.getInstance().isDurationUsageReminder) "开启" else "关闭"
        findViewById<TextView>(ResourceIds.tv_eye_care_status).text = if (AppSettings.getInstance().isEyeCare) "开启" else "关闭"
        // The label is "v" followed by the version name; for example, name 2.3.1 gives v2.3.1.
        findViewById<TextView>(ResourceIds.tv_app_version).text = "v" + LawApplication.getVersionName(this)
        // The clear-offline-resources entry is made visible and clickable only when
        // AppSettings.isDebug is true; otherwise it keeps its layout visibility and gets no
        // listener.
        if (AppSettings.getInstance().isDebug) {
            findViewById<TextView>(ResourceIds.tv_clear_all_offline_resource).visibility = View.VISIBLE
            setDebouncedClick(findViewById<TextView>(ResourceIds.tv_clear_all_offline_resource)) {
                OfflineH5Handler.clearOfflineData()
                ToastUtils.showDefaultToastSafely(this@NewSetActivityPhone, "清除成功")
            }
        }
        // With no cached version info, the update dot keeps whatever visibility the layout gives
        // it.
        val versionInfo: ProfileResultBean.VersionInfo? = AppSettings.getInstance().versionInfo
        if (versionInfo != null) {
            // The dot shows only when the server build id is strictly greater than the installed
            // version code. For example, buildId 120 against code 118 shows it, and 118 against
            // 118 hides it.
            findViewById<ImageView>(ResourceIds.iv_update_point).visibility = if (versionInfo.buildId > LawApplication.getVersionCode(this)) View.VISIBLE else View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        mImmersionBar.titleBar(findViewById<CommonTitleBar>(ResourceIds.titleBar)).statusBarDarkFont(true).navigationBarEnable(false).init()
    }

    /**
     * Used by the navigation rows; every event carries the student id as its only property.
     */
    private fun logEvent(eventId: String) {
        val properties = HashMap<String, String>()
        properties["stuId"] = AppSettings.getInstance().stuId.toString() + ""
        MobclickAgent.onEvent(this, eventId, properties)
    }

    private fun setupClickListeners() {
        findViewById<CommonTitleBar>(ResourceIds.titleBar).setOnTitleBarListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onBackClick(v: View) {
                // The title bar's back action finishes the activity directly instead of going
                // through onBackPressed.
                finish()
            }
        })

        setDebouncedClick(findViewById<TextView>(ResourceIds.tv_change_dns)) {
            logEvent("c2_app_My_Settings_ChooseLine")
            startActivity(Intent(this@NewSetActivityPhone, NewChangeDnsActivity::class.java))
        }

        setDebouncedClick(findViewById<TextView>(ResourceIds.tv_extreme_mode)) {
            logEvent("c2_app_My_Settings_SpeedMode")
            startActivity(Intent(this@NewSetActivityPhone, NewExtremeModeActivityPhone::class.java))
        }

        // This row and the account-manage row open their screens without logging an event.
        setDebouncedClick(findViewById<TextView>(ResourceIds.tv_ai_measuring_distance)) {
            startActivity(Intent(this@NewSetActivityPhone, AIMeasuringDistanceActivity::class.java))
        }

        setDebouncedClick(findViewById<LinearLayout>(ResourceIds.ll_duration_usage_reminder)) {
            showDurationReminderDialog()
        }

        setDebouncedClick(findViewById<LinearLayout>(ResourceIds.ll_eye_care)) {
            showEyeCareDialog()
        }

        setDebouncedClick(findViewById<LinearLayout>(ResourceIds.ll_about_me)) {
            logEvent("c2_app_My_Settings_Aboutus")
            startActivity(Intent(this@NewSetActivityPhone, NewAboutUsActivity::class.java))
        }

        setDebouncedClick(findViewById<TextView>(ResourceIds.tv_logout)) {
            logEvent("c2_app_My_Settings_Logout")
            showExitDialog()
        }

        setDebouncedClick(findViewById<TextView>(ResourceIds.tv_account_manage)) {
            val intent = Intent(this@NewSetActivityPhone, WebActivity::class.java)
            // WebActivity receives the account management address under the "url" extra.
            intent.putExtra("url", ServerUrls.getAccountManageUrl())
            startActivity(intent)
        }
    }

    private fun showExitDialog() {
        ConfirmDialog(this, getString(R.string.text_my_exit), object : ConfirmDialog.ConfirmDialogListener {
            override fun onCancel(dialog: ConfirmDialog?) {
                dialog?.dismiss()
            }

            override fun onConfirm(dialog: ConfirmDialog?) {
                // This is set before the dialog is dismissed, so no touch reaches the screen
                // between confirming logout and finish.
                touchBlocked = true
                dialog?.dismiss()
                // The shared isLoginExpiredShown flag lets only the first path that reaches here
                // reset user data and open the login screen. If the flag is already set, this
                // screen just finishes.
                if (!LawApplication.isLoginExpiredShown) {
                    LawApplication.isLoginExpiredShown = true
                    LawApplication.resetUserData()
                    val intent = Intent(this@NewSetActivityPhone, NewLoginActivity::class.java)
                    startActivity(intent)
                }
                // Runs in both branches, so the settings screen always closes once logout is
                // confirmed.
                finish()
            }
        }).show()
    }

    // Swallows all touch input once logout has started
    private var touchBlocked = false

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true marks the event as consumed without passing it to any view.
        return if (touchBlocked) true else super.dispatchTouchEvent(ev)
    }

    private fun showDurationReminderDialog() {
        // The dialog text promises a rest prompt after 60 minutes of continuous use.
        val dialog = ConfirmDialog(this, "开启使用时长提醒后,持续使用60分钟,会提示休息一下哦~", object : ConfirmDialog.ConfirmDialogListener {
            // In this dialog, onCancel turns the reminder on and onConfirm turns it off;
            // setButtonTexts below supplies the two button labels.
            override fun onCancel(dialog: ConfirmDialog) {
                dialog.dismiss()
                AppSettings.getInstance().isDurationUsageReminder = true
                ToastUtils.showDefaultToastSafely(this@NewSetActivityPhone, "已开启使用时长提醒")
                // Enabling calls markForeground on StudyTimer and disabling calls markBackground,
                // each after the setting is stored.
                StudyTimer.getInstance().markForeground()
                // The nullable lookup means the label update is skipped if the view is not found.
                val statusTextView = findViewById<TextView?>(ResourceIds.tv_duration_usage_reminder_status)
                statusTextView?.text = "开启"
            }

            override fun onConfirm(dialog: ConfirmDialog) {
                dialog.dismiss()
                AppSettings.getInstance().isDurationUsageReminder = false
                ToastUtils.showDefaultToastSafely(this@NewSetActivityPhone, "已关闭使用时长提醒")
                StudyTimer.getInstance().markBackground()
                val statusTextView = findViewById<TextView?>(ResourceIds.tv_duration_usage_reminder_status)
                statusTextView?.text = "关闭"
            }
        })
        // Passes the off label then the on label, in that order, to ConfirmDialog.
        dialog.setButtonTexts("关闭", "开启")
        dialog.show()
    }

    private fun showEyeCareDialog() {
        val dialog = ConfirmDialog(this, "开启护眼模式，保护眼睛吧~", object : ConfirmDialog.ConfirmDialogListener {
            // Follows the same pattern as the reminder dialog: onCancel enables eye care and
            // onConfirm disables it. Here EyeCareManager is told last, after the setting, toast
            // and label are updated.
            override fun onCancel(dialog: ConfirmDialog) {
                dialog.dismiss()
                AppSettings.getInstance().isEyeCare = true
                ToastUtils.showDefaultToastSafely(this@NewSetActivityPhone, "已开启护眼模式")
                val statusTextView = findViewById<TextView?>(ResourceIds.tv_eye_care_status)
                statusTextView?.text = "开启"
                EyeCareManager.setEnabled(true)
            }

            override fun onConfirm(dialog: ConfirmDialog) {
                dialog.dismiss()
                AppSettings.getInstance().isEyeCare = false
                ToastUtils.showDefaultToastSafely(this@NewSetActivityPhone, "已关闭护眼模式")
                val statusTextView = findViewById<TextView?>(ResourceIds.tv_eye_care_status)
                statusTextView?.text = "关闭"
                EyeCareManager.setEnabled(false)
            }
        })
        dialog.setButtonTexts("关闭", "开启")
        dialog.show()
    }
}
