/*
 * Runs the login screen for phone and tablet layouts. It supports two ways to log in: an SMS or
 * voice verification code through LoginViewModel, and a one-key login SDK whose token is posted
 * straight to LoginApi. initUI picks the layout and orientation and binds the views and click
 * handlers; on a phone, when the launching intent asks for it, it opens the one-key authorization
 * page first. initData obtains the view model, shows any pending update or error prompt, and
 * subscribes to the view model's send-code and login results. Both login paths end in
 * onLoginSuccess, which routes to profile completion or the device's main screen. The AppSettings
 * singleton holds shared state such as the phone, the debug code and the returned profile.
 */
package com.calmevex.stu.ui.login

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import app.core.common.log.Logger
import app.config.AppSettings
import app.config.ServerUrls
import app.net.ApiObserver
import app.net.LoginApi
import app.net.RetrofitClient
import app.net.RxSchedulers
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.UpdateDialog

import com.bumptech.glide.Glide
import com.gyf.immersionbar.OnKeyboardListener
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.LoginBean
import com.calmevex.stu.bean.ProfileResultBean
import com.calmevex.stu.ui.h5.TabWebActivity
import com.calmevex.stu.ui.h5.WebActivity
import com.calmevex.stu.ui.login.request.LoginWithSMSParameters
import com.calmevex.stu.ui.login.request.SendMSCodeParameters
import com.calmevex.stu.ui.login.viewmodel.LoginViewModel
import com.calmevex.stu.ui.main.phone.MainPhoneActivity
import com.calmevex.stu.ui.main.tablet.TabletMainActivity
import com.calmevex.stu.util.LogUserUtils
import com.calmevex.stu.util.CloudAnimUtil
import com.calmevex.stu.util.AppBuildInfo
import com.calmevex.stu.util.DeviceUtils2
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.OneClickLoginUi
import com.calmevex.stu.util.SpanUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.LogReporter
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.widget.CloudAnim.CloudAnimListener
import com.calmevex.stu.widget.CountDownButtonHelper
import com.calmevex.stu.widget.DebugDialog
import com.umeng.analytics.MobclickAgent

import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener

import javax.inject.Inject

import org.json.JSONObject

class NewLoginActivity : BaseDaggerActivity() {

    /**
     * Factory used in initData to build LoginViewModel, so it must be injected before initData
     * runs.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var viewModel: LoginViewModel

    /**
     * View references are bound in initUI after setContentView, and most handlers dereference them
     * with !!, so those handlers must not run before initUI.
     */
    private var usernameInput: EditText? = null
    private var passwordInput: EditText? = null
    private var loginButton: TextView? = null
    private var getCodeButton: TextView? = null
    private var errorInfoView: TextView? = null
    private var audioCodeView: TextView? = null
    private var agreementView: TextView? = null
    private var rootScrollView: ScrollView? = null

    /**
     * Cached latest version info: initData compares its buildId with the installed version code,
     * and the login click re-shows a forced update dialog from it.
     */
    private var versionInfo: ProfileResultBean.VersionInfo? = null

    /**
     * True once a forced update is pending; while it is set and recordDenied is false, a login tap
     * shows the update dialog instead of logging in.
     */
    private var forceUpdating = false
    private var recordDenied = false

    /**
     * Time of the last back press that showed the exit toast, used for the two-press exit window.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Time of the last voice-code request; the audio-code link refuses new requests within 60
     * seconds of it.
     */
    private var lastSendTime: Long = 0

    private var smsCodeDialog: ConfirmDialog? = null
    private var errorDialog: ConfirmDialog? = null

    /**
     * Code delivery modes passed to SendMSCodeParameters, 0 for SMS and 1 for voice;
     * currentCodeMode records the last mode requested, so the sendCodeResult observer starts the
     * countdown only for SMS.
     */
    val smsCodeMode = 0
    var currentCodeMode = 0
    private var keyboardListener: OnKeyboardListener? = null

    /**
     * Device type sent with both login requests; initUI sets 4 for the tablet layout and 2
     * otherwise.
     */
    private var deviceType = 2

    /**
     * Request type passed with every code send from this screen.
     */
    val codeRequestType = 1
    val voiceCodeMode = 1

    /**
     * Kept as fields so onDestroy can drop them after removing the SDK listeners.
     */
    private var oauthCallback: OpenLoginAuthListener? = null
    private var oauthLoginListener: OneKeyLoginListener? = null

    /**
     * Confirms a voice-call code. On confirm it stamps lastSendTime before sending, so the
     * 60-second throttle starts at the request; it then switches currentCodeMode to voice and asks
     * the view model to send. Cancel only closes the dialog.
     */
    private fun showSmsCodeDialog() {
        smsCodeDialog = ConfirmDialog(this, "将以电话形式通知验证码，请保持电话畅通",
            object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    lastSendTime = System.currentTimeMillis()
                    smsCodeDialog!!.dismiss()
                    currentCodeMode = voiceCodeMode
                    viewModel.sendMSCode(SendMSCodeParameters(usernameInput!!.text.toString(), codeRequestType, currentCodeMode))
                }

                override fun onCancel() {
                    smsCodeDialog!!.dismiss()
                }
            })
        smsCodeDialog!!.setButtonTexts("确定", "取消")
        smsCodeDialog!!.show()
    }

    /**
     * Validates the phone field before a code request and writes the reason into the error view.
     * Only exactly 11 digits starting with 1 pass, so a 10-digit entry fails the regex and gets
     * the second message.
     */
    private fun checkPhoneInput(): Boolean {
        if (TextUtils.isEmpty(usernameInput!!.text.toString())) {
            errorInfoView!!.text = "账户名不能为空"
            return false
        }

        if (!usernameInput!!.text.toString().matches("^1[0-9]{10}$".toRegex())) {
            errorInfoView!!.text = "请输入正确的手机号"
            return false
        }

        return true
    }

    /**
     * Styles the audio-code string resource: characters 0–7 grey, characters 8–12 blue and
     * clickable. The indexes assume the resource is at least 13 characters long, otherwise setSpan
     * throws. LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
     * highlight hides the press flash.
     */
    private fun setupAudioCodeSpan() {
        val builder = SpannableStringBuilder(getString(R.string.text_audio_code))
        builder.setSpan(
            ForegroundColorSpan(Color.parseColor("#999999")),
            0,
            8,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        builder.setSpan(
            ForegroundColorSpan(Color.parseColor("#00A0FF")),
            8,
            13,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        audioCodeView!!.movementMethod = LinkMovementMethod.getInstance()
        val clickPart = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (AppUtils.isFastClick()) {
                    return
                }
                // 语音验证码一分钟内只能请求一次
                if (System.currentTimeMillis() - lastSendTime > 60 * 1000) {
                    if (checkPhoneInput()) {
                        showSmsCodeDialog()
                    }
                } else {
                    ToastUtils.showDefaultToastSafely(this@NewLoginActivity, "操作频繁，请稍后再试")
                }
            }

            // Keeps the link part free of the default underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        builder.setSpan(clickPart, 8, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        audioCodeView!!.highlightColor = Color.parseColor("#00ffffff")
        audioCodeView!!.text = builder
    }

    /**
     * Builds the agreement line with SpanUtils, calling each colour or click setter right after
     * the append it styles. The two policy titles open their URL in TabWebActivity on tablets and
     * in WebActivity otherwise, after a fast-click check.
     */
    private fun setupAgreementText() {
        agreementView?.movementMethod = LinkMovementMethod.getInstance()
        val utils = SpanUtils()
        utils.append("登录即代表阅读并同意示例")
        utils.setForegroundColor(ContextCompat.getColor(this, R.color.color_text_4))
        utils.append("《服务使用协议》")
        utils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (AppUtils.isFastClick()) {
                    return
                }
                if (DeviceUtils.isTablet()) {
                    val intent = Intent(this@NewLoginActivity, TabWebActivity::class.java)
                    intent.putExtra("url", ServerUrls.getServiceAgreementUrl())
                    startActivity(intent)
                } else {
                val intent = Intent(this@NewLoginActivity, WebActivity::class.java)
                intent.putExtra("url", ServerUrls.getServiceAgreementUrl())
                startActivity(intent)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(this@NewLoginActivity, R.color.color_text_2)
            }
        })
        utils.append("、")
        utils.setForegroundColor(ContextCompat.getColor(this, R.color.color_text_4))
        utils.append("《隐私政策》")
        utils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The privacy URL is read before the fast-click check; the rest mirrors the
                // service agreement handler.
                val url = ServerUrls.getPrivacyUrl()
                if (AppUtils.isFastClick()) {
                    return
                }
                if (DeviceUtils.isTablet()) {
                    val intent = Intent(this@NewLoginActivity, TabWebActivity::class.java)
                    intent.putExtra("url", url)
                    startActivity(intent)
                } else {
                val intent = Intent(this@NewLoginActivity, WebActivity::class.java)
                intent.putExtra("url", url)
                startActivity(intent)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(this@NewLoginActivity, R.color.color_text_2)
            }
        })
        agreementView?.text = utils.create()
        agreementView?.highlightColor = Color.parseColor("#00ffffff")
    }

    /**
     * Tablet-only, since phones return early. The listener ignores repeated callbacks that report
     * the same keyboard state and skips while finishing. Otherwise it animates the form's top
     * margin. It is registered on the base class's immersion bar with keyboard handling enabled.
     */
    private fun setupKeyboardListener() {
        if (DeviceUtils.isPhone()) return

        keyboardListener = object : OnKeyboardListener {
            private var keyboardShown = false

            override fun onKeyboardChange(isPopup: Boolean, keyboardHeight: Int) {
                if (keyboardShown == isPopup) {
                    return
                }
                keyboardShown = isPopup
                if (isFinishing) {
                    return
                }
                if (DeviceUtils.isTablet()) {
                    animateScrollView(isPopup, keyboardHeight)
                }
            }
        }
        mImmersionBar.keyboardEnable(true)
            .setOnKeyboardListener(keyboardListener)
            .init()
    }

    private fun setupPlaceholder() {

    }

    /**
     * Phone-only. The alternate background and promo image appear only when a promo image URL is
     * stored and the show flag is set. The flag is then cleared, so the promo appears once until
     * the flag is set again.
     */
    private fun setupBackground() {
        if (!DeviceUtils.isPhone()) return

        val appSettings = AppSettings.getInstance()
        val hasAd = !TextUtils.isEmpty(appSettings.getIssueTouchUrl())
        val showAd = hasAd && AppSettings.getInstance().isShowLoginTouch()
        val rootGo = findCachedView(R.id.root) as ConstraintLayout
        rootGo.background = ContextCompat.getDrawable(
            this, if (showAd) R.drawable.bg_login_2 else R.drawable.bg_login
        )

        if (showAd) {
            AppSettings.getInstance().setShowLoginTouch(false)
            (findCachedView(R.id.fl_tou_fang) as FrameLayout).visibility = View.VISIBLE

            Glide.with(this).load(AppSettings.getInstance().getIssueTouchUrl())
                .into(findCachedView(R.id.iv_tou_fang) as ImageView)
        } else {
            (findCachedView(R.id.fl_tou_fang) as FrameLayout).visibility = View.GONE
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, each writing its message to a toast
     * or the error view: disabled build, network, empty phone, empty code, phone format. A
     * debug-code match opens the debug dialog but does not return, so validation continues.
     */
    private fun validateLoginInputs(): Boolean {
        if (AppSettings.getInstance().getAppInvalid() == 1) {
            ToastUtils.showDefaultToastSafely(this, "调试安装包已禁用，请联系客服或重新安装正式版本")
            return false
        }

        // 账户名和验证码都填调试码时打开调试面板
        if ("" + AppSettings.getInstance().getDbCode().toString() == usernameInput!!.text.toString() && "" + AppSettings.getInstance().getDbCode().toString() == passwordInput!!.text.toString()) {
            DebugDialog(this).let {
                if (!isFinishing) it.show()
            }
        }

        // A network type of -1 is treated as no network, as in initData.
        if (getNetType() == -1) {
            errorInfoView!!.text = "请检查网络设置"
            return false
        }

        if (TextUtils.isEmpty(usernameInput!!.text.toString())) {
            errorInfoView!!.text = "账户名不能为空"
            return false
        }

        if (TextUtils.isEmpty(passwordInput!!.text.toString())) {
            errorInfoView!!.text = "验证码不能为空"
            return false
        }

        val appSettings = AppSettings.getInstance()
        val username = usernameInput!!.text.toString()
        // Debug builds also accept the 11-character form 001 followed by eight digits; other
        // builds accept only 1 followed by ten digits.
        if (!appSettings.isDebug()) {
            if (!username.matches("^1[0-9]{10}$".toRegex())) {
                errorInfoView!!.text = "请输入正确的手机号"
                return false
            }
        } else {
            if (!username.matches("^1[0-9]{10}$".toRegex()) &&
                !username.matches("^001[0-9]{8}$".toRegex())
            ) {
                errorInfoView!!.text = "请输入正确的手机号"
                return false
            }
        }

        return true
    }

    /**
     * Opens the one-key authorization page, and AuthLogCallback reports whether it opened. The
     * login listener handles the user's action. Code 1000 carries JSON whose token field goes to
     * loginWithToken, and 1011 means the user went back. Any other code toasts that the SMS form
     * will be used. Every code except 1011 also sends an analytics event.
     */
    private fun startOneKeyLogin() {
        oauthCallback = AuthLogCallback
        oauthLoginListener = object : OneKeyLoginListener {
            override fun getOneKeyLoginStatus(code: Int, result: String?) {
                // 1000：获取token成功，1011：用户点击授权页返回
                if (1011 == code) {
                    Logger.log("用户点击授权页返回： code==" + code + "   result==" + result)
                } else if (1000 == code) {
                    Logger.log("用户点击登录获取token成功：" + " code==" + code)
                    // optString yields an empty string when the token key is absent, and that
                    // value is still sent to loginWithToken.
                    val jObj = JSONObject(result)
                    val token = jObj.optString("token")
                    loginWithToken(token)
                } else {
                    ToastUtils.showDefaultToastSafely(this@NewLoginActivity,
                        "一键登录失败，跳转至短信验证码登陆")
                }
                if (code != 1011) {
                    val params = HashMap<String, String>()
                    params["stuId"] = "" + AppSettings.getInstance().getStuId().toString()
                    MobclickAgent.onEvent(this@NewLoginActivity, "c2_app_QuickLogin", params)
                }
            }
        }
        OneKeyLoginManager.getInstance().openLoginAuth(false, oauthCallback, oauthLoginListener)
    }

    /**
     * Creates the view model and marks the app as on the login page, then handles launch extras:
     * msg is toasted, and desc opens the error dialog gated by expiredTime. Last, it wires the
     * LiveData observers that finish each request.
     */
    override fun initData() {
        super.initData()

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(LoginViewModel::class.java)
        versionInfo = AppSettings.getInstance().getVersionInfo()
        LawApplication.inLoginPage = true
        LawApplication.isLoginExpiredShown = false

        // An update prompt appears only when the server buildId is greater than the installed
        // version code. A forced update sets forceUpdating so the login button keeps re-showing
        // the dialog. An optional one shows only when the current time is past the stored
        // last-show time.
        versionInfo?.let {
            if (it.buildId > LawApplication.getVersionCode(this)) {
                if (it.forceUpdate == 1) {
                    forceUpdating = true
                    UpdateDialog.newInstance(it, true).showSafely(supportFragmentManager)
                } else {
                    forceUpdating = false
                    val currTime = System.currentTimeMillis()
                    if (currTime > AppSettings.getInstance().getLastShowUpdateTime()) {
                        UpdateDialog.newInstance(it, false).showSafely(supportFragmentManager)
                    }
                }
            }
        }

        val msg = intent.getStringExtra("msg")
        if (msg != null && "" != msg) {
            ToastUtils.showDefaultToastSafely(LawApplication.getAppContext(), msg)
        }

        val alertContent = intent.getStringExtra("desc")
        if (!TextUtils.isEmpty(alertContent)) {
            val alertTimestamp = intent.getLongExtra("expiredTime", 99999999999L)
            showErrorDialog(alertContent!!, alertTimestamp)
        }

        // 无网络处理
        if (getNetType() == -1) {
            errorInfoView!!.text = "请检查网络设置。"
        }

        // Only tablets open a wait dialog for code requests, so only tablets hide it here.
        viewModel.sendCodeError.observe(this, Observer { error ->
            if (DeviceUtils.isTablet()) hideWaitDialog()
            ToastUtils.showDefaultToastSafely(this@NewLoginActivity, error?.errorMessage)
        })
        viewModel.loginError.observe(this, Observer { error ->
            hideWaitDialog()
            errorInfoView!!.text = error?.errorMessage
        })
        // Clears the error text. For SMS only, it toasts, starts the countdown on the get-code
        // button, and reveals the audio-code link when the countdown finishes. The voice option
        // therefore appears after the first SMS wait ends, and voice requests are throttled by
        // lastSendTime instead.
        viewModel.sendCodeResult.observe(this, Observer<Boolean> {
            errorInfoView!!.text = ""
            if (currentCodeMode == smsCodeMode) {
                if (DeviceUtils.isTablet()) hideWaitDialog()
                ToastUtils.showDefaultToastSafely(this@NewLoginActivity, "验证码已发送")
                val countDownHelper = CountDownButtonHelper(
                    getCodeButton, getCodeButton!!.text.toString(), 60, 1
                )
                countDownHelper.setOnFinishListener(object : CountDownButtonHelper.OnFinishListener{
                    override fun onFinish() {
                        audioCodeView?.visibility = View.VISIBLE
                    }

                })

                countDownHelper.start()
            }
        })
        // A successful SMS login goes straight to onLoginSuccess with the returned student data.
        viewModel.loginResult.observe(this, Observer<LoginBean?> {
            onLoginSuccess(it!!.data)
        })
    }

    /**
     * On phones, and only when the intent carries shanyan_login true, one-key login starts before
     * the base initUI and setContentView, with the SDK page themed by OneClickLoginUi. The layout
     * and orientation then follow the device class and the view fields are bound. The setup
     * helpers run last because they use those views.
     */
    override fun initUI() {
        if (DeviceUtils.isPhone() && intent != null && intent.getBooleanExtra(
                "shanyan_login", false
            )
        ) {
            OneKeyLoginManager.getInstance().setAuthThemeConfig(OneClickLoginUi.buildLoginView(applicationContext))
            startOneKeyLogin()
        }

        super.initUI()

        if (DeviceUtils.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            setContentView(R.layout.login_tablet_activity)
            deviceType = 4
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            setContentView(R.layout.login_phone_activity)
            deviceType = 2
        }

        usernameInput = findViewById(R.id.et_username)
        passwordInput = findViewById<View>(R.id.et_password) as EditText
        getCodeButton = findViewById<View>(R.id.tv_get_code) as TextView
        errorInfoView = findViewById<View>(R.id.tv_error_info) as TextView
        val usernameInputGo = findViewById<FrameLayout>(R.id.fl_input_phone)
        val passwordInputGo = findViewById<FrameLayout>(R.id.fl_get_smscode)
        loginButton = findViewById(R.id.btn_login)
        agreementView = findViewById(R.id.tv_xieyi)
        audioCodeView = findViewById(R.id.tv_audio_code)
        val debugView = findViewById<TextView>(R.id.tvDebug)
        rootScrollView = findViewById(R.id.sv_root)

        getCodeButton?.isActivated = true

        // Requires a valid phone and an activated button. It saves the phone so it is prefilled
        // next time and sends an SMS code. On tablets it shows a wait dialog that the send-code
        // observers hide.
        getCodeButton!!.setDebouncedClick {
            if (checkPhoneInput() && getCodeButton!!.isActivated) {
                AppSettings.getInstance().setPhone(usernameInput!!.text.toString())

                currentCodeMode = smsCodeMode
                viewModel.sendMSCode(SendMSCodeParameters(usernameInput!!.text.toString(), codeRequestType, currentCodeMode))

                if (DeviceUtils.isTablet()) showWaitDialog()
            }
        }
        // A pending forced update blocks login by re-showing the update dialog. Otherwise, after
        // validation, it stores the phone and shows the wait dialog that the login observers
        // dismiss. It then sends phone, code, channel, version, deviceType, the debug flag and
        // device identifiers. The analytics event fires when the request starts, not on success.
        loginButton!!.setDebouncedClick {
            if (!recordDenied && forceUpdating && versionInfo != null) {
                UpdateDialog.newInstance(versionInfo!!, true).showSafely(supportFragmentManager)
                forceUpdating = true
                return@setDebouncedClick
            }


            if (validateLoginInputs()) {
                AppSettings.getInstance().setPhone(usernameInput!!.text.toString())
                val phone = usernameInput!!.text.toString()
                val password = passwordInput!!.text.toString()
                val channel = AppUtils.getChannelId(this)
                val version = LawApplication.getVersionName(this)
                val debug = if (AppSettings.getInstance().isDebug()) 1 else 0

                showWaitDialog()
                viewModel.login(
                    LoginWithSMSParameters(
                        phone,
                        password,
                        channel,
                        version,
                        deviceType,
                        debug,
                        DeviceUtils2.getImei(this),
                        DeviceUtils2.oaid,
                        DeviceUtils2.getAndroidId(this)
                    )
                )

                val params = HashMap<String, String>()
                params["stuId"] = "" + AppSettings.getInstance().getStuId().toString()
                MobclickAgent.onEvent(this@NewLoginActivity, "c2_app_CodeLogin", params)
            }
        }

        // Debug builds show build info and, further down, prefill the code field with the debug
        // code; if the phone field also holds that code, a login tap opens the debug dialog.
        if (AppSettings.getInstance().isDebug()) {
            debugView.visibility = View.VISIBLE
            debugView.text = AppBuildInfo.getBuildInfo()
        }

        if (AppSettings.getInstance().getPhone() != "00000000000") {
            usernameInput!!.setText(AppSettings.getInstance().getPhone())
        }

        if (AppSettings.getInstance().isDebug()) {
            passwordInput!!.setText(
                AppSettings.getInstance().getDbCode().toString()
            )
        }

        setupBackground()
        setupAgreementText()
        setupAudioCodeSpan()
        setupPlaceholder()
        setupKeyboardListener()
    }

    // 连按两次返回键退出程序
    override fun onBackPressed() {
        // Example: a first press at t toasts and records t. A second press at t+1500 ms falls
        // inside the 2000 ms window and exits the app; one at t+2500 ms toasts again and restarts
        // the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.showDefaultToastSafely(this@NewLoginActivity, "再按一次退出程序")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
            LawApplication.exitApp()
        }
    }

    /**
     * After the base teardown, removes all SDK listeners and drops the references this activity
     * holds.
     */
    override fun onDestroy() {
        super.onDestroy()
        OneKeyLoginManager.getInstance().removeAllListener()
        keyboardListener = null
        oauthCallback = null
        oauthLoginListener = null
    }

    /**
     * Reapplies status bar styling on each resume: dark status text with navigation bar handling
     * off on phones, light text with a transparent navigation bar otherwise.
     */
    override fun onResume() {
        super.onResume()
        if (DeviceUtils.isPhone()) {
            mImmersionBar.statusBarDarkFont(true)
                .navigationBarEnable(false)
                .init()
        } else {
            mImmersionBar.statusBarDarkFont(false)
                .transparentNavigationBar()
                .init()
        }
    }

    /**
     * Runs the base handling and leaves recordDenied false, so the forced-update check in the
     * login click still applies.
     */
    override fun showStorageDenied() {
        super.showStorageDenied()
        recordDenied = false
    }

    // One key login

    private fun loginWithToken(token: String?) {

        // Exchanges the one-key token for a session directly through LoginApi rather than the view
        // model. The JSON body carries the token, app id, privacy flag, common client fields and
        // whichever device identifiers are non-empty. The request runs on the IO scheduler and
        // delivers its result on the main thread.
        val channel = AppUtils.getChannelId(this)
        val version = LawApplication.getVersionName(this)
        val debug = if (AppSettings.getInstance().isDebug()) 1 else 0

        val params = JSONObject()
        params.put("clToken", token) // shanyan login token
        params.put("clAppId", "YOUR_CL_APP_ID")
        params.put("privacyPolicy", 1)
        // common params
        params.put("channel", "MOBILE")
        params.put("channelId", channel)
        params.put("device", deviceType)
        params.put("osVersion", Build.VERSION.RELEASE)
        params.put("appVersion", version)
        params.put("debug", debug)

        // devices info
        if (!TextUtils.isEmpty(DeviceUtils2.getImei(this))) {
            params.put("imei", DeviceUtils2.getImei(this))
        }
        if (!TextUtils.isEmpty(DeviceUtils2.oaid)) {
            DeviceUtils2.fetchOaid(this)
            params.put("oaid", DeviceUtils2.oaid)
        }
        if (!TextUtils.isEmpty(DeviceUtils2.getAndroidId(this))) {
            params.put("androidId", DeviceUtils2.getAndroidId(this))
        }

        RetrofitClient.getInstance().getService(LoginApi::class.java)
            .oneKeyLogin(RetrofitClient.toJsonBody(params))
            .compose(RxSchedulers.ioMain())
            .subscribe(object : ApiObserver<LoginBean>() {

                // Copies the returned profile into AppSettings for later screens, overwriting
                // firstLoginTime only when the server sends a non-empty value. It records the
                // sign-in with logging and analytics, closes the SDK authorization page, then
                // continues as SMS login does.
                override fun onSuccess(bean: LoginBean) {
                    LawApplication.isLoggingOut = false
                    val studenInfo = bean.data

                    AppSettings.getInstance().setPhone(
                        studenInfo.phone
                    )
                    AppSettings.getInstance().setCnName(studenInfo.cnName)
                    AppSettings.getInstance().setEnName(studenInfo.enName)
                    AppSettings.getInstance().setStuId(studenInfo.id)
                    AppSettings.getInstance().setTraceId(
                        studenInfo.traceId
                    )
                    AppSettings.getInstance().setPortrait(
                        studenInfo.portrait
                    )
                    AppSettings.getInstance().setMvpCnt(studenInfo.mvpCnt)
                    AppSettings.getInstance().setAwardCnt(studenInfo.awardCnt)
                    AppSettings.getInstance().setHasLessonCnt(studenInfo.hasLessonCnt)
                    AppSettings.getInstance().setAccessToken(
                        studenInfo.accessToken
                    )
                    AppSettings.getInstance().setIsCompleteInfo(studenInfo.isCompleteInfo)
                    AppSettings.getInstance().setFirstCouponStatus(studenInfo.firstCouponStatus)
                    AppSettings.getInstance().setAchievePointCnt(studenInfo.achievePointCnt)

                    if (!TextUtils.isEmpty(studenInfo.firstLoginTime)) {
                        AppSettings.getInstance()
                            .setFirstLoginTime(studenInfo.firstLoginTime)
                    }

                    AppSettings.getInstance().setShowSyTouch(false)

                    LawApplication.isLoginExpiredShown = false

                    LogUserUtils.setUserId(AppSettings.getInstance().getPhone())
                    MobclickAgent.onProfileSignIn(
                        AppSettings.getInstance().getPhone()
                    )

                    OneKeyLoginManager.getInstance().finishAuthActivity()
                    onLoginSuccess(bean.data)
                }

                // Server-reported failures toast the server message for code 80030025 and a
                // generic fallback otherwise. Both close the authorization page, leaving the SMS
                // form visible.
                override fun onFailed(code: Int, msg: String) {
                    if (code == 80030025) {
                        ToastUtils.showDefaultToastSafely(this@NewLoginActivity, msg)
                    } else {
                        ToastUtils.showDefaultToastSafely(this@NewLoginActivity,
                            "一键登录失败，跳转至短信验证码登陆")
                    }
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                }

                override fun onError(code: Int, msg: String) {
                    ToastUtils.showDefaultToastSafely(this@NewLoginActivity,
                        "一键登录失败，跳转至短信验证码登陆")
                    OneKeyLoginManager.getInstance().finishAuthActivity()
                }
            })
    }

    /**
     * Nested object holding no reference to the activity. When the page opens successfully it
     * clears the show flag if a promo URL is stored; it logs the result either way.
     */
    private object AuthLogCallback : OpenLoginAuthListener {
        override fun getOpenLoginAuthStatus(code: Int, result: String?) {
            if (1000 == code) {
                if (!TextUtils.isEmpty(AppSettings.getInstance().getIssueTouchUrl())) {
                    AppSettings.getInstance().setShowSyTouch(false)
                }
                Logger.log("拉起授权页成功：" + " code==" + code + "   result==" + result)
            } else {
                Logger.log("拉起授权页失败： code==" + code + "   result==" + result)
            }
        }
    }

    /**
     * When the keyboard shows, the target top margin is the space above the keyboard left after
     * the form and nav bar, clamped to 0..67dp; when it hides, the margin returns to 67dp.
     * Example: display 1600 px, keyboard 700, form 600 and nav bar 100 give 200, clamped to 134 px
     * at density 2. The margin animates from its current value over 150 ms and layoutParams is
     * reassigned each frame to relayout. The cast needs a RelativeLayout parent.
     */
    private fun animateScrollView(isPopup: Boolean, keyboardHeight: Int) {
        var toMargin = 0
        if (isPopup) {
            toMargin = AppUtils.getDisplayHeight(this).toInt() - keyboardHeight
            toMargin -= rootScrollView!!.height + AppUtils.getNavBarHeightIfExist(this)
            if (toMargin < 0) {
                toMargin = 0
            }
            if (toMargin > AppUtils.dpToPx(this, 67.0)) {
                toMargin = AppUtils.dpToPx(this, 67.0)
            }
        } else {
            toMargin = AppUtils.dpToPx(this,
                67.0)
        }

        val params =
            rootScrollView!!.layoutParams as RelativeLayout.LayoutParams

        val valueAnimator =
            ObjectAnimator.ofFloat(params.topMargin.toFloat(), toMargin.toFloat())
        valueAnimator.duration = 150
        valueAnimator.addUpdateListener { animation ->
            params.setMargins(0, (animation.animatedValue as Float).toInt(), 0, 0)
            rootScrollView!!.layoutParams = params
        }
        valueAnimator.start()
    }

    /**
     * Hides the wait dialog, reports a login event, then routes. A positive stored student id with
     * incomplete info goes to NewLoginCompleteActivity, with is_new_register set when operate is
     * 1. Otherwise phones open MainPhoneActivity and finish at once. Tablets start
     * TabletMainActivity through the cloud animation, and finishListener finishes this activity
     * when it ends.
     */
    private fun onLoginSuccess(info: LoginBean.StudenInfo) {
        hideWaitDialog()
        LogReporter.reportError(1, 0, "登陆系统_登录页", 0L, "")
        if (AppSettings.getInstance().getStuId() > 0 && AppSettings.getInstance().getIsCompleteInfo() != 1) {
            val intent = Intent(this@NewLoginActivity, NewLoginCompleteActivity::class.java)
            intent.putExtra("is_new_register", info.operate == 1)
            startActivity(intent)
            finish()
            return
        }
        if (DeviceUtils.isPhone()) {
            startActivity(Intent(this@NewLoginActivity, MainPhoneActivity::class.java))
            finish()
        } else {
            CloudAnimUtil.startWithCloudAnim(this@NewLoginActivity, Intent(this@NewLoginActivity, TabletMainActivity::class.java), finishListener!!)
        }

    }

    /**
     * Auto-dismiss is off, so the single button closes the dialog only once the current time
     * reaches expiredTime. Earlier taps leave it open, and cancel does nothing.
     */
    fun showErrorDialog(msg: String, expiredTime: Long) {
        errorDialog = ConfirmDialog(this, msg,
            object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    if (System.currentTimeMillis() >= expiredTime) {
                        errorDialog!!.dismiss()
                    }
                }

                override fun onCancel() {

                }
            }
        )
        errorDialog!!.setSingleButtonText("我知道了")
        errorDialog!!.setAutoDismiss(false)
        errorDialog!!.show()
    }

    /**
     * Lazily created id-to-view cache for findCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns the cached view or looks it up and stores it. A null result is stored too, but the
     * elvis repeats the lookup on the next call. Only meaningful after setContentView.
     */
    fun findCachedView(id: Int): View? {
        val cacheV = viewCache ?: HashMap<Int, View?>().also {
            viewCache = it
        }

        return cacheV[id] ?: findViewById<View>(id).also { cacheV[id] = it }
    }

    private var finishListener: CloudAnimListener? = null

    /**
     * Created during construction so it exists before any login completes. onLoginSuccess hands it
     * to the cloud animation, which ends this activity when the animation finishes.
     */
    init {
        finishListener = object : CloudAnimListener {
            override fun onAnimEnd() {
                finish()
            }
        }
    }
}
