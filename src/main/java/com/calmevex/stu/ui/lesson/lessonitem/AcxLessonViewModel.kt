/*
 * Holds the lesson screen's state as LiveData fed by five injected loaders, and shows the two
 * dialogs for buying lessons through a teacher's WeChat account. Each public load method only
 * starts a loader. Results arrive through the MediatorLiveData sources registered in init, which
 * unwrap AResult values into data fields or into error and toast messages. Unit size info chains
 * into a second load: its success hands the data to the same presenter whose liveData feeds
 * acxClassesResult, and buyPending can redirect that presenter's next successful result to
 * purchaseResult. Sources only deliver while their mediator has an active observer.
 */
package com.calmevex.stu.ui.lesson.lessonitem

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.analytics2.EventBuilder
import app.acx.levelselect.usecase.LoadAcxLevelUseCase
import app.ui.dialog.CustomDialog
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCLessonBean
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.ACXLevelBean
import com.calmevex.stu.bean.StudentLessonBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.lesson.acx.unitdetail.LessonUnitLoader
import com.calmevex.stu.ui.lesson.acx.unitdetail.StudentLessonLoader
import com.calmevex.stu.ui.lesson.acx.unitdetail.UnitDetailPresenter
import com.calmevex.stu.ui.lesson.acx.unitdetail.UnitSizeLoader
import com.calmevex.stu.util.WeChatHelper

class AcxLessonViewModel(private val loadAcxClassesUseCase: UnitDetailPresenter,
                         private val loadAcxUnitSizeInfoUseCase: UnitSizeLoader,
                         private val loadTargetAcxClassesUseCase: LessonUnitLoader,
                         private val loadStuBoughtCourseInfoCase: StudentLessonLoader,
                         private val loadACXPurchasedLevelUseCase: LoadAcxLevelUseCase): ViewModel() {

    private val _unitSizeInfo = MediatorLiveData<ACCUnitSizeInfoBean>()
    val unitSizeInfo: LiveData<ACCUnitSizeInfoBean> get() = _unitSizeInfo

    private val _acxClassesResult = MediatorLiveData<UnitDetailPresenter.ACCResultBean>()
    val acxClassesResult: LiveData<UnitDetailPresenter.ACCResultBean> get() = _acxClassesResult

    /**
     * Unlike the private-backed fields above, this is exposed as a mutable MediatorLiveData, so
     * callers can also set it directly.
     */
    val levelList = MediatorLiveData<List<ACXLevelBean>>()

    private val _unitList = MediatorLiveData<List<ACCLessonBean.ACCUnitBean>>()
    val unitList: LiveData<List<ACCLessonBean.ACCUnitBean>> get() = _unitList

    val errorMessage = MediatorLiveData<String>()

    val purchaseResult = MediatorLiveData<UnitDetailPresenter.ACCResultBean>()

    val studentLesson = MediatorLiveData<StudentLessonBean>()

    val toastMessage = MediatorLiveData<String>()

    // When set, the next loaded lesson result goes to purchaseResult instead of acxClassesResult.
    // Set to true before a load whose result should go there; the next successful lesson result
    // resets it.
    var buyPending = false

    init {
        // Loading and other states that are neither Success nor Error fall into the empty else
        // branch, so nothing changes until a final result arrives. Level failures post a fixed
        // text to toastMessage, so the exception message is dropped.
        levelList.addSource(loadACXPurchasedLevelUseCase.liveData, Observer {
            when (it) {
                is AResult.Success -> levelList.value = it.data
                is AResult.Error -> toastMessage.value= "加载出错"
                else -> {}
            }
        })
        // Failures here pass the raw exception message to errorMessage.
        studentLesson.addSource(loadStuBoughtCourseInfoCase.liveData, Observer {
            when (it) {
                is AResult.Success -> studentLesson.value = it.data
                is AResult.Error -> errorMessage.value = it.exception.message
                else -> {}
            }
        })

        // Errors are ignored, so unitList keeps its last successful list and no message is shown.
        _unitList.addSource(loadTargetAcxClassesUseCase.liveData, Observer {
            when (it) {
                is AResult.Success -> _unitList.value = it.data
                is AResult.Error -> return@Observer
                else -> {}
            }
        })

        // buyPending is consumed only on success, so an error leaves it set and the next success
        // still goes to purchaseResult.
        _acxClassesResult.addSource(loadAcxClassesUseCase.liveData, Observer {
            when (it) {
                is AResult.Success -> {
                    // For example, with buyPending true one success goes to purchaseResult and
                    // clears the flag, and the following success goes to acxClassesResult again.
                    if (buyPending) {
                        buyPending = false
                        purchaseResult.value = it.data
                    } else {
                        _acxClassesResult.value = it.data
                    }
                }
                is AResult.Error -> errorMessage.value = it.exception.message
                else -> {}
            }
        })
        _unitSizeInfo.addSource(loadAcxUnitSizeInfoUseCase.liveData, Observer {
            when (it) {
                is AResult.Success -> {
                    // Starts the lesson load before publishing the size info, and any result from
                    // that presenter is routed by the observer above, not returned here.
                    loadAcxClassesUseCase.loadUnits(it.data)
                    _unitSizeInfo.value = it.data
                }
                is AResult.Error -> {
                    // IllegalArgumentException messages are shown as they are, while any other
                    // failure is replaced by a fixed text.
                    if (it.exception is IllegalArgumentException) {
                        errorMessage.value = it.exception.message
                    } else {
                        errorMessage.value = "获取单元列表数据出错"
                    }
                }
                else -> {}
            }
        })
    }

    /**
     * The result appears in unitSizeInfo, and the follow-up lesson load it triggers lands in
     * acxClassesResult or purchaseResult.
     */
    fun loadAcxUnitSizeInfo(parameters: HashMap<String, Any?>) {
        loadAcxUnitSizeInfoUseCase.load(parameters)
    }

    fun loadTargetAcxClasses(parameters: HashMap<String, Any?>) {
        loadTargetAcxClassesUseCase.loadUnits(parameters)
    }

    /**
     * Results reach levelList, and failures reach toastMessage.
     */
    fun loadAcxPurchasedLevel(params: Long) {
        loadACXPurchasedLevelUseCase.loadLevels(params)
    }

    fun loadStuBoughtCourseInfo(params: Long) {
        loadStuBoughtCourseInfoCase.load(params)
    }

    /**
     * The dialog is not cancelable and ignores outside touches, so it closes only through its two
     * click targets.
     */
    fun showBuyLessonTabletDialog(context: Context, account: String, qrUrl: String) {
        val builder = CustomDialog.Builder(context)
        // Declared before the listeners so they can capture it. It is assigned at create, before
        // show, so it is non-null by the time a click can happen.
        var dialog :CustomDialog? = null
        builder.setContentView(R.layout.dialog_acx_buy_lesson_tablet)
        builder.setWidthRes(R.dimen.DP_474)
        builder.setHeightRes(R.dimen.DP_457)
        builder.setTheme(R.style.CommProgressDialog)
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(false)
        builder.setText(R.id.tvTeacherWechatAccount, "微信号 $account")
        builder.setClickListener(R.id.tvBuyLesson, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The account is copied and WeChat is opened only when the helper reports
                    // WeChat as installed. The dialog is dismissed in both cases.
                    if (WeChatHelper.isWeChatInstalled(context, "应用未安装，建议扫码添加哦～")) {
                        copyToClipboard(account)
                        WeChatHelper.openWeChat(context)
                    }
                    dialog?.dismiss()
                }
            })
        builder.setClickListener(R.id.ivClose, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog?.dismiss()
                }
            })
        dialog = builder.create()
        // The QR view is read from the created dialog's contentView, and Glide loads the URL into
        // it asynchronously.
        val ivQrCode = dialog.contentView.findViewById<ImageView>(R.id.ivQRCode)
        Glide.with(context).load(qrUrl).into(ivQrCode)
        dialog.show()
    }

    /**
     * Follows the same flow as the tablet dialog, with a smaller layout and a different button id.
     * Its button also sends an analytics event before the WeChat check.
     */
    fun showBuyLessonPhoneDialog(context: Context, account: String, qrUrl: String) {
        val builder = CustomDialog.Builder(context)
        var dialog: CustomDialog? = null
        builder.setContentView(R.layout.dialog_acx_buy_lesson_phone)
        builder.setWidthRes(R.dimen.DP_285)
        builder.setHeightRes(R.dimen.DP_336)
        builder.setTheme(R.style.CommProgressDialog)
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(false)
        builder.setText(R.id.tvTeacherWechatAccount, "微信号 $account")
        builder.setClickListener(R.id.tvSaveAccountAndStartWechat, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The event is sent on every click, whether or not WeChat is installed.
                    val analytics = EventBuilder.create(LawApplication.application, null)
                    analytics.setEventName("c2_app_ACXDetail_Teacher_Wechat")
                    analytics.setStuId()
                    analytics.send()
                    if (WeChatHelper.isWeChatInstalled(context, "应用未安装，建议扫码添加哦～")) {
                        copyToClipboard(account)
                        WeChatHelper.openWeChat(context)
                    }
                    dialog?.dismiss()
                }
            })
        builder.setClickListener(R.id.ivClose, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog?.dismiss()
                }
            })
        dialog = builder.create()
        val ivQrCode = dialog.contentView.findViewById<ImageView>(R.id.ivQRCode)
        Glide.with(context).load(qrUrl).into(ivQrCode)
        dialog.show()
    }

    /**
     * Uses the application context, so it does not depend on the dialog's context. The account
     * serves as both the clip label and the clip text.
     */
    private fun copyToClipboard(content: String) {
        val clipboard =
            LawApplication.application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(content, content)
        clipboard.setPrimaryClip(clip)
    }
}
