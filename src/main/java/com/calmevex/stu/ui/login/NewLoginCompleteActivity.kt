/*
 * Collects a new learner's gender, English name and birthday, saves them through
 * PersonInfoViewModel, and then leaves for the main screen or a drainage "touch" page. initUI
 * picks a tablet or phone layout, binds the views and hooks keyboard changes to an animated top
 * margin on svRoot. initData then wires click handlers that call the view model and observers that
 * react to what it emits, so the lateinit views must be bound before initData uses them. After a
 * save, phones first load issue-touch config and go to NewerTouchActivity only for newly
 * registered users with an open page and config. Every other outcome, including an issue-touch
 * error, ends in goToMain.
 */
package com.calmevex.stu.ui.login

import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.gyf.immersionbar.OnKeyboardListener
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.data.models.IssueTouchBean
import com.calmevex.stu.ui.login.viewmodel.PersonInfoViewModel
import com.calmevex.stu.ui.login.request.SavePersonInfoParameters
import com.calmevex.stu.ui.main.phone.MainPhoneActivity
import com.calmevex.stu.ui.main.tablet.TabletMainActivity
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.CloudAnimUtil
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.widget.CloudAnim.CloudAnimListener
import com.calmevex.stu.widget.TimePickView.OnTimeSelectListener
import com.calmevex.stu.widget.TimePickView.TimePickerBuilder
import com.calmevex.stu.widget.TimePickView.TimePickerView
import com.umeng.analytics.MobclickAgent
import f.k.b.exception.BusinessException
import app.config.AppSettings
import app.inject.viewmodel.ViewModelFactory
import app.resources.ids.ResourceIds
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import javax.inject.Inject

class NewLoginCompleteActivity : BaseDaggerActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var viewModel: PersonInfoViewModel
    /**
     * Starts at 0, so the first back press always falls into the hint branch.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Sent to getRandomName and to the save request; stays 1 if neither option is tapped.
     */
    private var gender = 1 //1男 2女
    /**
     * Read once in initData from the "is_new_register" extra; missing extra or null intent leaves
     * it false.
     */
    private var newRegister = false//新注册用户需要跳转到特定页面

    private lateinit var rlBoy: RelativeLayout
    private lateinit var tvBoy: TextView
    private lateinit var rlGirl: RelativeLayout
    private lateinit var tvGirl: TextView
    private lateinit var tvAiName: TextView
    private lateinit var etName: EditText
    private lateinit var cvBirthday: View
    private lateinit var tvBirthday: TextView
    private lateinit var cvStart: FrameLayout

    private lateinit var svRoot: ScrollView

    /**
     * Held in a field so ImmersionBar's listener can be dropped in onDestroy.
     */
    private var keyListener: OnKeyboardListener? = null

    override fun onBackPressed() {
        // A second press within 2000 ms exits the app. Example: a press when 5000 ms have passed
        // since the last recorded one shows the hint and records the time; another 1500 ms later
        // is not over 2000, so it exits.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.showDefaultToastSafely(this@NewLoginCompleteActivity, "再按一次退出程序")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
            LawApplication.exitApp()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        keyListener = null
    }

    override fun onResume() {
        super.onResume()
        // Runs in onResume, so the bar styling is reapplied each time the screen comes back to the
        // front.
        if (DeviceUtils.isTablet()) {
            mImmersionBar.navigationBarColor(R.color.white).init()
        } else {
            mImmersionBar
                .statusBarDarkFont(true)
                .navigationBarEnable(false)
                .init()
        }
    }

    override fun initUI() {
        super.initUI()
        // Both layouts must hold every ID looked up below, since findViewById is used without null
        // checks.
        if (DeviceUtils.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            setContentView(R.layout.login_complete_tablet_activity)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            setContentView(R.layout.login_complete_phone_activity)
        }
        rlBoy = findViewById(R.id.rl_boy)
        val civBoy = findViewById<ImageView>(R.id.civ_boy)
        tvBoy = findViewById(R.id.tv_boy)
        rlGirl = findViewById(R.id.rl_girl)
        tvGirl = findViewById(R.id.tv_girl)
        val civGirl = findViewById<ImageView>(R.id.civ_girl)
        tvAiName = findViewById(R.id.tv_ai_name)
        etName = findViewById(R.id.et_name)
        cvBirthday = findViewById(R.id.cv_birthday)
        tvBirthday = findViewById(R.id.tv_birthday)
        cvStart = findViewById(R.id.cv_start)
        svRoot = findViewById(R.id.svRoot)
        // Must come after svRoot is bound, because the listener and the animations read svRoot's
        // layout params.
        setupScrollListener()
    }

    /**
     * 键盘弹出/收起时调整ScrollView的上边距
     * */
    private fun setupScrollListener() {
        // keyboardOpen drops repeated callbacks that report the same state, so the margin only
        // animates on a real open or close.
        keyListener = object : OnKeyboardListener {
            private var keyboardOpen = false
            override fun onKeyboardChange(isPopup: Boolean, height: Int) {
                if (keyboardOpen == isPopup) {
                    return
                }
                keyboardOpen = isPopup
                val mParams = svRoot.layoutParams as RelativeLayout.LayoutParams
                if (DeviceUtils.isTablet()) {
                    animateTabletRootForKeyboard(isPopup, height)
                } else {
                    animatePhoneRootForKeyboard(isPopup, height)
                }
            }
        }
        // keyboardEnable plus the listener make ImmersionBar report keyboard height changes to
        // keyListener.
        mImmersionBar
            .keyboardEnable(true)
            .setOnKeyboardListener(keyListener)
            .init()

    }

    override fun initData() {
        super.initData()
        // The factory is field-injected, so injection must have happened before initData runs.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(PersonInfoViewModel::class.java)
        if (intent != null) {
            newRegister = intent.getBooleanExtra("is_new_register", false)
        }
        // Rejects any typed or pasted chunk that holds a CJK character; see filter.
        etName.filters = arrayOf(filter)
        // Each gender tap shows one selected marker, hides the other and swaps the blue and grey
        // text colours.
        rlBoy.setOnClickListener {
            gender = 1
            findViewById<View>(ResourceIds.view_boy_selected).visibility = View.VISIBLE
            findViewById<View>(ResourceIds.view_girl_selected).visibility = View.GONE
            tvBoy.setTextColor(resources.getColor(R.color.color_00A0FF))
            tvGirl.setTextColor(resources.getColor(R.color.color_999999))
        }
        rlGirl.setOnClickListener {
            gender = 2
            findViewById<View>(ResourceIds.view_boy_selected).visibility = View.GONE
            findViewById<View>(ResourceIds.view_girl_selected).visibility = View.VISIBLE
            tvBoy.setTextColor(resources.getColor(R.color.color_999999))
            tvGirl.setTextColor(resources.getColor(R.color.color_00A0FF))
        }
        // The wait dialog is closed by the nameResult observer on success or by errorData on
        // failure.
        tvAiName.setOnClickListener {
            showWaitDialog()
            viewModel.getRandomName(gender)
        }
        cvBirthday.setOnClickListener {
            AppUtils.hideKeyboard(it)
            showBirthdayPicker()
        }
        // Validation runs before the fast-click guard, so a rapid tap on invalid input still shows
        // the toast. The birthday is sent as the text shown in tvBirthday, which the picker writes
        // as yyyy-MM-dd.
        cvStart.setOnClickListener {
            if (validateInput()) {
                if (AppUtils.isFastClick()) return@setOnClickListener
                showWaitDialog()
                viewModel.savePersonInfo(
                    SavePersonInfoParameters(
                        AppSettings.getInstance().stuId, etName.text.toString(),
                        tvBirthday.text.toString(), gender
                    )
                )
            }
        }
        // Shared by every view-model call that reports through errorData: it shows the message and
        // closes any wait dialog.
        viewModel.errorData.observe(this, Observer<BusinessException?> {
            ToastUtils.showToastSafely(this@NewLoginCompleteActivity, it?.errorMessage, 0)
            hideWaitDialog()
        })
        // resetNameFocus stops the filled-in field from taking focus straight away. Phones also
        // log an analytics event tagged with the learner's stuId.
        viewModel.nameResult.observe(this, Observer<String?> {
            etName.setText(it)
            resetNameFocus()
            hideWaitDialog()
            if (DeviceUtils.isPhone()) {
                val map = HashMap<String, String>()
                map["stuId"] = "" + AppSettings.getInstance().stuId
                MobclickAgent.onEvent(this, "c2_app_RandomName", map)
            }
        })
        // Any emission counts as a finished save, whatever its Boolean value. Phones then wait for
        // issueTouchResult or issueTouchError before leaving.
        viewModel.saveResult.observe(this, Observer<Boolean> {
            if (DeviceUtils.isPhone()) {
                viewModel.loadIssueTouch()
                return@Observer
            } else
                goToMain()
        })
        viewModel.issueTouchResult.observe(this, Observer<IssueTouchBean?> {
            // All four conditions are needed for the touch page: a bean, isPageOpen not 0,
            // drainage config present and a new registration. Otherwise the user goes straight to
            // the main screen.
            if (it != null && it.isPageOpen != 0 && it.drainageConfigInfo != null && newRegister)
                openTouchPage(it)
            else
                goToMain()
        })
        // A failed issue-touch load still goes to the main screen, so the flow is never stuck
        // after a save.
        viewModel.issueTouchError.observe(this, Observer<BusinessException?> {
            goToMain()
        })
    }

    /**
     * 对输入的数据进行校验
     */
    private fun validateInput(): Boolean {
        // The checks run in order and the first failure toasts and stops. Example: "O'Neil" is not
        // empty and is 6 characters, so with a birthday chosen it fails only the apostrophe check.
        return when {
            TextUtils.isEmpty(etName.text.toString()) -> {
                ToastUtils.showDefaultToastSafely(this, "宝贝英文名不能为空")
                false
            }
            etName.text.toString().length > 10 -> {
                ToastUtils.showDefaultToastSafely(this, "英文名不能超过10个字符")
                false
            }
            tvBirthday.text.toString().isEmpty() -> {
                ToastUtils.showDefaultToastSafely(this, "请选择生日")
                false
            }
            etName.text.toString().contains("'") -> {
                ToastUtils.showDefaultToastSafely(this, "英文名中含有非法字符")
                false
            }
            else -> {
                true
            }
        }
    }

    /**
     * Turning off focusable-in-touch-mode before clearFocus keeps the field from grabbing focus
     * back at once. The 350 ms delay then restores it so later taps can still edit the name.
     */
    private fun resetNameFocus() {
        etName.isFocusableInTouchMode = false
        etName.clearFocus()
        etName.postDelayed({
            etName.isFocusableInTouchMode = true
        }, 350)
    }

    /**
     * Phones start MainPhoneActivity and finish at once. Tablets hand the intent to CloudAnimUtil,
     * and finishListener finishes this activity once the cloud animation ends.
     */
    private fun goToMain() {
        hideWaitDialog()
        if (DeviceUtils.isPhone()) {
            val intent = Intent(this, MainPhoneActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            CloudAnimUtil.startWithCloudAnim(this, Intent(this, TabletMainActivity::class.java), finishListener)
        }
    }

    /**
     * Finishing waits for the animation end, so this screen stays underneath while the animation
     * plays.
     */
    private var finishListener: CloudAnimListener = object : CloudAnimListener {
        override fun onAnimEnd() {
            finish()
        }
    }

    /**
     * On tablets this only closes the wait dialog. issueTouchResult is loaded only from the phone
     * branch of saveResult.
     */
    private fun openTouchPage(bean: IssueTouchBean) {
        hideWaitDialog()
        if (DeviceUtils.isPhone()) {
            val intent = Intent(this, NewerTouchActivity::class.java)
            intent.putExtra("drainagePic", bean.picUrl)
            intent.putExtra("drainageInfo", bean.drainageConfigInfo)
            startActivity(intent)
            finish()
        }
    }

    /***
     * 生日选择
     */
    fun showBirthdayPicker() {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val selectedDate = Calendar.getInstance()
        // Calendar months are zero-based, so the picker opens on 1 January 2010.
        selectedDate.set(2010, 0, 1)
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // The range runs from 1 January 2000 to today, so future birthdays cannot be picked.
        startDate.set(2000, 0, 1)
        endDate.set(
            Calendar.getInstance().get(Calendar.YEAR),
            Calendar.getInstance().get(Calendar.MONTH),
            Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        )
        // The type array turns on only the year, month and day columns, matching the yyyy-MM-dd
        // output.
        var startTimePickView = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            tvBirthday.text = sdf.format(date)
        })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setTitleSize(20)
            .setTitleText("")
            .setOutSideCancelable(false)
            .isCyclic(true)
            .setTitleColor(Color.BLACK)
            .setSubmitColor(resources.getColor(R.color.color_3BC7FC))//确定按钮文字颜色
            .setCancelColor(resources.getColor(R.color.color_495057))//取消按钮文字颜色
            .setTitleBgColor(resources.getColor(R.color.color_FFFFFF))//标题背景颜色
            .setBgColor(resources.getColor(R.color.color_FFFFFF))
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)//是否显示为对话框样式
            .isCyclic(false)
        if (DeviceUtils.isTablet())
            startTimePickView.setWidth(-1)
        val timePickerView = startTimePickView
            .build()
        // The picker reuses the keyboard margin animation with a fixed height (130 dp on tablets,
        // 100 dp on phones) so the card moves up as it would for a keyboard. On close,
        // resetNameFocus stops the name field from taking focus back.
        timePickerView.setTimePickerViewCallBack(object : TimePickerView.TimePickerViewCallBack {
            override fun onShowChanged(show: Boolean) {
                if (DeviceUtils.isTablet()) {
                    animateTabletRootForKeyboard(show, AppUtils.dpToPx(LawApplication.instance, 130.0))
                } else {
                    animatePhoneRootForKeyboard(show, AppUtils.dpToPx(LawApplication.instance, 100.0))
                }
                if (!show) {
                    resetNameFocus()
                }
            }
        })
        timePickerView.show()
    }

    /**
     * Returning "" drops the whole inserted chunk, and null keeps it unchanged. Example: pasting
     * "Tom中" inserts nothing, not "Tom". dest is not read, so text already in the field does not
     * affect the check.
     */
    private val filter = object : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            for (i in start until end) {
                if (isChineseChar(source[i])) {
                    return ""
                }
            }
            return null
        }
    }


    /**
     * The top margin is screen height minus keyboard height minus svRoot height minus any nav bar,
     * clamped to between -keyboardHeight/2 and 47 dp. Example at 2x density (47 dp = 94 px): 1600
     * - 600 - 900 - 0 = 100 is capped to 94. With svRoot at 1200 the result is -200, above the
     * -300 floor, so it stays.
     */
    private fun animateTabletRootForKeyboard(show: Boolean, keyboardHeight: Int) {
        if (show) {
            //键盘弹出时根据键盘高度计算上边距，将卡片上移
            val screenHeight = AppUtils.getDisplayHeight(this).toInt()
            val keyboardTopY = screenHeight - keyboardHeight
            var margin =
                keyboardTopY - svRoot.height - AppUtils.getNavBarHeightIfExist(this@NewLoginCompleteActivity)
            if (margin < -keyboardHeight / 2) {
                margin = -keyboardHeight / 2
            }
            if (margin > AppUtils.dpToPx(this, 47.0)) {
                margin = AppUtils.dpToPx(this, 47.0)
            }
            val scrollMarginParams = svRoot.layoutParams as RelativeLayout.LayoutParams
            // Each frame edits the same LayoutParams object and assigns it back, which makes
            // svRoot lay out again with the new margin.
            val mAnim = ValueAnimator.ofFloat(scrollMarginParams.topMargin.toFloat(), margin.toFloat())
            mAnim.duration = 150
            mAnim.addUpdateListener { animation ->
                scrollMarginParams.setMargins(0, (animation.animatedValue as Float).toInt(), 0, 0)
                svRoot.layoutParams = scrollMarginParams
            }
            mAnim.start()
        } else {
            // On close the margin animates from wherever it is back to 47 dp over 150 ms.
            val scrollMarginParams = svRoot.layoutParams as RelativeLayout.LayoutParams
            val mAnim = ValueAnimator.ofFloat(
                scrollMarginParams.topMargin.toFloat(),
                AppUtils.dpToPx(this, 47.0).toFloat()
            )
            mAnim.duration = 150
            mAnim.addUpdateListener { animation ->
                scrollMarginParams.setMargins(0, (animation.animatedValue as Float).toInt(), 0, 0)
                svRoot.layoutParams = scrollMarginParams
            }
            mAnim.start()
        }
    }

    /**
     * Same formula as the tablet version, but clamped to 30–93 dp, and on close it returns to 93
     * dp. Example at 3x density (93 dp = 279 px, 30 dp = 90 px): 2000 - 800 - 1000 - 100 = 100
     * lies inside the range and is used as is.
     */
    private fun animatePhoneRootForKeyboard(show: Boolean, keyboardHeight: Int) {
        if (show) {
            //键盘弹出时根据键盘高度计算上边距，将卡片上移
            val screenHeight = AppUtils.getDisplayHeight(this@NewLoginCompleteActivity).toInt()
            val keyboardTopY = screenHeight - keyboardHeight
            var margin =
                keyboardTopY - svRoot.height - AppUtils.getNavBarHeightIfExist(this@NewLoginCompleteActivity)
            if (margin > AppUtils.dpToPx(this, 93.0)) {
                margin = AppUtils.dpToPx(this, 93.0)
            }
            if (margin < AppUtils.dpToPx(this, 30.0)) {
                margin = AppUtils.dpToPx(this, 30.0)
            }
            val scrollMarginParams = svRoot.layoutParams as RelativeLayout.LayoutParams
            val mAnim = ValueAnimator.ofFloat(scrollMarginParams.topMargin.toFloat(), margin.toFloat())
            mAnim.duration = 150
            mAnim.addUpdateListener { animation ->
                scrollMarginParams.setMargins(0, (animation.animatedValue as Float).toInt(), 0, 0)
                svRoot.layoutParams = scrollMarginParams
            }
            mAnim.start()
        } else {
            val scrollMarginParams = svRoot.layoutParams as RelativeLayout.LayoutParams
            val mAnim = ValueAnimator.ofFloat(
                scrollMarginParams.topMargin.toFloat(),
                AppUtils.dpToPx(this, 93.0).toFloat()
            )
            mAnim.duration = 150
            mAnim.addUpdateListener { animation ->
                scrollMarginParams.setMargins(0, (animation.animatedValue as Float).toInt(), 0, 0)
                svRoot.layoutParams = scrollMarginParams
            }
            mAnim.start()
        }
    }

    /**
     * 是否是汉字的方法
     */
    private fun isChineseChar(c: Char): Boolean {
        // Besides CJK ideographs, this also matches general punctuation, CJK symbols and
        // half/fullwidth forms. So curly quotes, dashes and fullwidth Latin letters are rejected
        // too.
        val ub = Character.UnicodeBlock.of(c)
        return (ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub === Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub === Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
    }
}
