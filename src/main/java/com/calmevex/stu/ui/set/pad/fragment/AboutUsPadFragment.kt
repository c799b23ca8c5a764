/*
 * Shows the app's version and links to a website, the customer rules and the privacy page. It also
 * offers an update dialog when a newer build is known. Version info is read once from
 * `AppSettings` when the view is created and cached in `versionInfo`. That one snapshot both
 * styles the status label and decides whether tapping the version row opens the dialog. A build
 * counts as newer when its `buildId` is greater than the installed version code.
 */
package com.calmevex.stu.ui.set.pad.fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.config.AppSettings
import app.config.ServerUrls
import app.ui.dialog.UpdateDialog
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseUMFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ProfileResultBean
import com.calmevex.stu.ui.h5.TabWebActivity
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.SoundManager
import com.calmevex.stu.util.setDebouncedClick

class AboutUsPadFragment : BaseUMFragment() {

    /**
     * This holds the `AppSettings` snapshot taken in `bindVersionInfo`. It stays null when no
     * version info is stored, and then the version row ignores taps.
     */
    private var versionInfo: ProfileResultBean.VersionInfo? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_new_about_us_pad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        // `versionInfo` is assigned here before the click listeners exist. Those listeners read
        // the field when tapped, not when they are bound.
        bindVersionInfo()
        bindClickListeners()
    }

    private fun setupViews() {
    }

    private fun bindClickListeners() {
        // Opens the URL from the string resource with `ACTION_VIEW`, so the system picks an
        // outside app to show it. Unlike the other links, this one plays no sound.
        requireView().findViewById<TextView>(R.id.tvHostUrl).setDebouncedClick {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(resources.getString(R.string.text_about_my_url_value))
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.tvXieYi).setDebouncedClick {
            SoundManager.playTicktackValid()

            // `TabWebActivity` receives the page address in its "url" extra.
            // `overridePendingTransition(0, 0)` turns off the switch animation.
            val intent = Intent(context, TabWebActivity::class.java)
            intent.putExtra("url", ServerUrls.getCustomerRulesUrl())
            activity?.startActivity(intent)
            activity?.overridePendingTransition(0, 0)
        }
        requireView().findViewById<TextView>(R.id.tvPrivacy).setDebouncedClick {
            SoundManager.playTicktackValid()

            val intent = Intent(context, TabWebActivity::class.java)
            intent.putExtra("url", ServerUrls.getPrivacyUrl())
            activity?.startActivity(intent)
            activity?.overridePendingTransition(0, 0)
        }
        requireView().findViewById<FrameLayout>(R.id.flVersionInfo).setDebouncedClick {
            versionInfo?.let { currentVersionInfo ->
                if (currentVersionInfo.buildId > LawApplication.getVersionCode(context)) {
                    // `fragmentManager` is nullable, so the dialog is only shown while the
                    // fragment still has a manager.
                    fragmentManager?.let {
                        val dialog = UpdateDialog.newInstance(currentVersionInfo, false)
                        dialog.showSafely(it)
                    }
                }
            }
        }
    }

    private fun bindVersionInfo() {
        versionInfo = AppSettings.getInstance().versionInfo

        // The version text comes from `AppUtils.getAppVersionName()` with a "V " prefix and is set
        // even when `versionInfo` is null.
        requireView().findViewById<TextView>(R.id.tvVersion).text = "V ${AppUtils.getAppVersionName()}"
        // AppSettings may not hold version info yet when the view is created; then the status
        // label is left as it is.
        versionInfo?.apply {
            // This uses the same `buildId` comparison as the version-row click, so the label and
            // the tap behavior always agree for this snapshot.
            if (buildId > LawApplication.getVersionCode(context)) {
                requireView().findViewById<TextView>(R.id.tvVersionStatus).text = "有新版本"
                requireView().findViewById<TextView>(R.id.tvVersionStatus).setTextColor(Color.WHITE)
                // `dipToPx` turns the dp values into pixels, giving 13dp horizontal and 5dp
                // vertical padding around the highlighted label.
                requireView().findViewById<TextView>(R.id.tvVersionStatus).setPadding(
                    AppUtils.dipToPx(13),
                    AppUtils.dipToPx(5),
                    AppUtils.dipToPx(13),
                    AppUtils.dipToPx(5))
                requireView().findViewById<TextView>(R.id.tvVersionStatus).setBackgroundResource(R.drawable.bg_ff3f36_rect_with_15dp)
            } else {
                requireView().findViewById<TextView>(R.id.tvVersionStatus).text = "已是最新版本"
                requireView().findViewById<TextView>(R.id.tvVersionStatus).setTextColor(Color.parseColor("#252629"))
                // The right padding is 0 here, and the background is removed below, so the
                // up-to-date label is drawn as plain text.
                requireView().findViewById<TextView>(R.id.tvVersionStatus).setPadding(
                    AppUtils.dipToPx(13),
                    AppUtils.dipToPx(5),
                    AppUtils.dipToPx(0),
                    AppUtils.dipToPx(5))
                requireView().findViewById<TextView>(R.id.tvVersionStatus).background = null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
