/*
 * Builds the pad settings screen. Four switches start from values saved in AppSettings, and each
 * flip plays a tick sound, writes the new value back and shows a toast. Other rows open the device
 * check, the account page and a logout confirmation. After the switches are wired, the view model
 * is created and its lineConfig is observed; each result rebuilds up to five line buttons. Picking
 * a line saves its id and JSON, then re-initialises RetrofitManager. selectedLineId and itemViews
 * are shared between each render pass and the row click handlers.
 */
package com.calmevex.stu.ui.set.pad.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bitvale.switcher.SwitcherX
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.NewLineConfigBean
import com.calmevex.stu.ui.h5.TabWebActivity
import com.calmevex.stu.ui.login.NewLoginActivity
import com.calmevex.stu.ui.phonecheck.NewPhoneCheckActivityPad
import com.calmevex.stu.ui.set.personinfo.LineConfigStateViewModel
import com.calmevex.stu.util.ActivityUtils
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.JsonUtils
import com.calmevex.stu.util.SoundManager
import com.calmevex.stu.util.StudyTimer
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.util.offline.OfflineH5Handler
import app.resources.ids.ResourceIds
import app.config.AppSettings
import app.config.ServerUrls
import app.inject.viewmodel.ViewModelFactory
import app.net.RetrofitManager
import app.ui.dialog.ConfirmDialog
import app.eyecare.EyeCareManager
import javax.inject.Inject

class SettingPadFragment : BaseDaggerFragment() {

    /**
     * Id of the highlighted line. It is set while rendering when a row matches the saved line id,
     * and on each click. It stays 0 when no row matches, so a row whose id is 0 counts as already
     * selected.
     */
    private var selectedLineId = 0
    private lateinit var viewModel: LineConfigStateViewModel
    /**
     * Rows from the latest render. Click handlers loop over it to clear every highlight, so it
     * must be emptied whenever the container is emptied.
     */
    private val itemViews = mutableListOf<View>()

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_new_set_pad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Switches are wired first. The view model comes after, because its observer uses
        // viewLifecycleOwner and renderLineOptions calls requireView, which both need the view to
        // exist.
        initSwitches(view)
        initViewModel()
    }

    private fun toggleEyeCare(isEnabled: Boolean) {
        // The flag is saved before EyeCareManager applies it.
        AppSettings.getInstance().setEyeCare(isEnabled)
        if (isEnabled) {
            ToastUtils.showDefaultToastSafely(requireContext(), "已开启护眼模式")
            EyeCareManager.setEnabled(true)
        } else {
            ToastUtils.showDefaultToastSafely(requireContext(), "已关闭护眼模式")
            EyeCareManager.setEnabled(false)
        }
    }

    private fun toggleExtremeMode(isOpen: Boolean) {
        // Stored as an int, 1 for on and 0 for off. initSwitches only treats the value 1 as
        // checked.
        AppSettings.getInstance().modeExtremeMode = if (isOpen) 1 else 0
        if (isOpen) {
            ToastUtils.showDefaultToastSafely(requireContext(), "已开启极速模式")
        } else {
            ToastUtils.showDefaultToastSafely(requireContext(), "已关闭极速模式")
        }
    }

    private fun toggleAiMeasuring(isOpen: Boolean) {
        AppSettings.getInstance().setHasOpenAiMeasuringDistance(isOpen)
        if (isOpen) {
            ToastUtils.showDefaultToastSafely(requireContext(), "已开启AI智能测距")
        } else {
            ToastUtils.showDefaultToastSafely(requireContext(), "已关闭AI智能测距")
        }
    }

    private fun toggleDurationReminder(isEnabled: Boolean) {
        AppSettings.getInstance().setDurationUsageReminder(isEnabled)
        if (isEnabled) {
            ToastUtils.showDefaultToastSafely(requireContext(), "已开启使用时长提醒")
            // Turning the reminder on marks StudyTimer as foreground, and turning it off marks it
            // background.
            StudyTimer.getInstance().markForeground()
        } else {
            ToastUtils.showDefaultToastSafely(requireContext(), "已关闭使用时长提醒")
            StudyTimer.getInstance().markBackground()
        }
    }

    private fun observeLineConfig() {
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        // Only the first five replacement entries are rendered: seven lines give five buttons.
        viewModel.lineConfig.observe(viewLifecycleOwner, Observer<NewLineConfigBean> { lines ->
            renderLineOptions(lines.replacement.take(5))
        })
    }

    private fun initViewModel() {
        // Scoped to the fragment, so the same view model instance is returned when the view is
        // recreated. reload runs on each onViewCreated.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(LineConfigStateViewModel::class.java)
        observeLineConfig()
        viewModel.reload()
    }

    private fun showLogoutDialog() {
        ConfirmDialog(requireContext(), getString(R.string.text_my_exit), object : ConfirmDialog.ConfirmDialogListener {
            override fun onCancel(dialog: ConfirmDialog?) {
                dialog?.dismiss()
            }

            override fun onConfirm(dialog: ConfirmDialog?) {
                dialog?.dismiss()
                // The isLoggingOut flag makes a repeated confirm do nothing. The flag is set
                // before user data is reset and is not cleared here.
                if (!LawApplication.isLoggingOut) {
                    LawApplication.isLoggingOut = true
                    LawApplication.resetUserData()
                    val intent = Intent(requireContext(), NewLoginActivity::class.java)
                    startActivity(intent)
                    // Finishes the host activity after the login screen is started.
                    activity?.finish()
                }
            }
        }).show()
    }

    /**
     * Each switch gets its saved state before any listener is attached. Those setChecked calls
     * therefore cannot reach the toggle methods or their toasts.
     */
    private fun initSwitches(view: View) {
        // 初始化开关状态
        view.findViewById<SwitcherX>(ResourceIds.sx_extreme_mode)
            .setChecked(AppSettings.getInstance().modeExtremeMode == 1)
        view.findViewById<SwitcherX>(ResourceIds.sx_ai_measuring_distance)
            .setChecked(AppSettings.getInstance().hasOpenAiMeasuringDistance == 1)
        view.findViewById<SwitcherX>(ResourceIds.sx_eye_care)
            .setChecked(AppSettings.getInstance().isEyeCare)
        view.findViewById<SwitcherX>(ResourceIds.sx_duration_usage_reminder)
            .setChecked(AppSettings.getInstance().isDurationUsageReminder)

        // 极速模式开关
        view.findViewById<SwitcherX>(ResourceIds.sx_extreme_mode).setOnCheckedChangeListener { isOpen: Boolean ->
            SoundManager.playTicktackValid()
            toggleExtremeMode(isOpen)
        }

        // AI测距：低性能设备禁用
        if (ActivityUtils.isLowEndDevice(requireContext())) {
            // On low-end devices, a tap on the row container shows a warning and the switch stops
            // taking clicks. The switch listener below checks the device again.
            view.findViewById<FrameLayout>(ResourceIds.fl_ai_measuring_distance).setDebouncedClick {
                ToastUtils.showDefaultToastSafely(requireContext(), "当前设备性能不佳，不支持开启此功能哦~")
            }
            view.findViewById<SwitcherX>(ResourceIds.sx_ai_measuring_distance).isClickable = false
        }

        view.findViewById<SwitcherX>(ResourceIds.sx_ai_measuring_distance).setOnCheckedChangeListener { isOpen ->
            SoundManager.playTicktackValid()
            // Only switching on is blocked on low-end devices. In that case nothing is written;
            // switching off still saves normally.
            if (isOpen && ActivityUtils.isLowEndDevice(requireContext())) {
                ToastUtils.showDefaultToastSafely(requireContext(), "当前设备性能不佳，不支持开启此功能哦~")
            } else {
                toggleAiMeasuring(isOpen)
            }
        }

        view.findViewById<SwitcherX>(ResourceIds.sx_eye_care).setOnCheckedChangeListener { isOpen ->
            SoundManager.playTicktackValid()
            toggleEyeCare(isOpen)
        }
        view.findViewById<SwitcherX>(ResourceIds.sx_duration_usage_reminder).setOnCheckedChangeListener { isOpen ->
            SoundManager.playTicktackValid()
            toggleDurationReminder(isOpen)
        }

        view.findViewById<TextView>(ResourceIds.tv_equipment_inspection).setDebouncedClick {
            SoundManager.playTicktackValid()
            startActivity(Intent(requireContext(), NewPhoneCheckActivityPad::class.java))
        }

        // 清空离线资源
        if (AppSettings.getInstance().isDebug) {
            // The clear-offline-data row is shown and wired only when the debug flag is set.
            view.findViewById<TextView>(ResourceIds.tv_clear_all_offline_resource).visibility = View.VISIBLE
            view.findViewById<TextView>(ResourceIds.tv_clear_all_offline_resource).setDebouncedClick {
                OfflineH5Handler.clearOfflineData()
                ToastUtils.showDefaultToastSafely(requireContext(), "清空成功")
            }
        }

        view.findViewById<TextView>(ResourceIds.tv_logout).setDebouncedClick {
            SoundManager.playTicktackValid()
            showLogoutDialog()
        }

        view.findViewById<TextView>(ResourceIds.tv_account_manage).setDebouncedClick {
            val intent = Intent(requireContext(), TabWebActivity::class.java)
            // The account URL and a full-screen flag are passed as the extras "url" and "isFull".
            intent.putExtra("url", ServerUrls.getAccountManageUrl())
            intent.putExtra("isFull", true)
            startActivity(intent)
        }
    }

    private fun renderLineOptions(list: List<NewLineConfigBean.replacement>) {
        val container = requireView().findViewById<LinearLayout>(ResourceIds.ll_line_options)
        // Old rows are removed before building new ones, so each new lineConfig result replaces
        // the list rather than adding to it.
        if (container.childCount != 0 || itemViews.isNotEmpty()) {
            container.removeAllViews()
            itemViews.clear()
        }
        list.forEachIndexed { index, replacement ->
            val itemView = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_new_dns_layout_pad, container, false)

            val tvName = itemView.findViewById<TextView>(ResourceIds.tv_address_name)
            var addressName = replacement.name
            // Names longer than four characters are cut: "ABCDEF" becomes "ABCD...".
            if (addressName.length > 4) {
                addressName = addressName.take(4) + "..."
            }
            tvName.text = addressName
            // A row starts highlighted when its id equals the saved current line id.
            tvName.isSelected = (AppSettings.getInstance().currentDnsLineId == replacement.id)
            if (tvName.isSelected) selectedLineId = replacement.id

            itemView.setDebouncedClick {
                // A click on the selected row only plays the invalid sound. Otherwise every row is
                // unhighlighted, this row is highlighted, and the choice is saved.
                if (selectedLineId != replacement.id) {
                    SoundManager.playTicktackValid()
                    selectedLineId = replacement.id
                    itemViews.forEach { view ->
                        view.findViewById<TextView>(ResourceIds.tv_address_name).isSelected = false
                    }
                    tvName.isSelected = true
                    AppSettings.getInstance().currentDnsLineId = replacement.id
                    // The whole replacement entry is saved as JSON next to its id.
                    AppSettings.getInstance().setDnsReplace(JsonUtils.toJson(replacement))
                    ToastUtils.showDefaultToastSafely(requireContext(), "已成功切换线路")
                    // The client is rebuilt with ServerUrls.getApiBaseUrl() only after the new
                    // line is stored. This order lets the new client be created after the change.
                    RetrofitManager.getInstance().init(ServerUrls.getApiBaseUrl())
                } else {
                    SoundManager.playTicktackInvalid()
                }
            }

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Every row except the last gets a 13dp end margin. With three rows, only the first
            // two get it.
            if (index != list.size - 1) {
                layoutParams.marginEnd = AppUtils.dipToPx(13)
            }
            container.addView(itemView, layoutParams)
            itemViews.add(itemView)
        }
    }
}
