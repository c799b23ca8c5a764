/*
 * An about screen that shows the app version and update status, and offers links. initUI sets the
 * layout and the version name. initData reads the cached version info from AppSettings, styles the
 * update label and registers the click handlers, so the layout must already be set when initData
 * runs. The update row compares the cached buildId with the installed version code to choose
 * between an update dialog and a toast. The other rows open web pages, a browser URI or the
 * dialer.
 */
package com.calmevex.stu.ui.set

import android.content.Intent
import android.net.Uri
import android.view.View
import app.config.AppSettings
import app.config.ServerUrls
import app.ui.dialog.UpdateDialog
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ProfileResultBean
import com.calmevex.stu.ui.h5.WebActivity
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_new_about_us.*

class NewAboutUsActivity : BaseActivity() {
    // This is filled in initData. While it is null, tapping the update row does nothing.
    private var latestVersionInfo: ProfileResultBean.VersionInfo? = null

    private fun setupClickListeners() {
        titleBar.setOnTitleBarListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onBackClick(view: View) {
                onBackPressed()
            }
        })

        ViewClickUtils.setDebouncedClick(llUpdateVersion) {
            latestVersionInfo?.let {
                // For example, a cached buildId of 120 against an installed version code of 118
                // opens the dialog; an equal or lower buildId only shows the toast.
                if (it.buildId > LawApplication.getVersionCode(this)) {
                    val updateDialog = UpdateDialog.newInstance(it, false)
                    updateDialog.showSafely(supportFragmentManager)
                } else {
                    ToastUtils.showDefaultToastSafely(this, "已是最新版本")
                }
            }
        }

        ViewClickUtils.setDebouncedClick(llPolicy) {
            // The page to load is passed to WebActivity through the "url" extra. The next handler
            // uses the same extra key.
            val intent = Intent(this@NewAboutUsActivity, WebActivity::class.java)
            intent.putExtra("url", ServerUrls.getPrivacyUrl())
            startActivity(intent)
        }

        ViewClickUtils.setDebouncedClick(llServiceContent) {
            val intent = Intent(this@NewAboutUsActivity, WebActivity::class.java)
            intent.putExtra("url", ServerUrls.getCustomerRulesUrl())
            startActivity(intent)
        }

        ViewClickUtils.setDebouncedClick(llOurHost) {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            // The system picks an app to handle the generic VIEW intent for the URI stored in the
            // string resource.
            intent.data = Uri.parse(resources.getString(R.string.text_about_my_url_value))
            startActivity(intent)
        }

        ViewClickUtils.setDebouncedClick(llContact) {
            try {
                // DIAL opens the dialer with the number filled in but does not place the call.
                // Hyphens are stripped first, so a value like 123-456 becomes tel:123456. Failures
                // such as having no dialer app are caught and printed.
                val intent = Intent("android.intent.action.DIAL")
                val phoneNum =
                    resources.getString(R.string.text_about_my_phone_value).replace("-", "")
                intent.data = Uri.parse("tel:$phoneNum")
                startActivity(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun initData() {
        super.initData()
        latestVersionInfo = AppSettings.getInstance().versionInfo
        // AppSettings may not hold version info yet; then the status label is left as it is.
        val info = latestVersionInfo
        if (info != null && info.buildId > LawApplication.getVersionCode(this)) {
            // A newer build gets the warning color and the arrow icon. Otherwise the label says
            // the app is up to date and the arrow image is cleared.
            tvNewVersion.text = "有新版本"
            tvNewVersion.setTextColor(resources.getColor(R.color.color_warning))
            ivUpdateTriangle.setImageResource(R.drawable.ic_new_common_more_phone)
        } else if (info != null) {
            tvNewVersion.text = "已是最新版本"
            tvNewVersion.setTextColor(resources.getColor(R.color.color_text_3))
            ivUpdateTriangle.setImageBitmap(null)
        }

        // Listeners are registered after latestVersionInfo is assigned, so the update click reads
        // the cached value.
        setupClickListeners()
    }

    override fun initUI() {
        super.initUI()
        setContentView(R.layout.activity_new_about_us)
        tvVersion.text = "版本号：${AppUtils.getAppVersionName()}"
    }

    override fun onResume() {
        super.onResume()
        mImmersionBar
            .titleBar(titleBar)
            .statusBarDarkFont(true)
            .navigationBarEnable(false)
            .init()
    }

}
