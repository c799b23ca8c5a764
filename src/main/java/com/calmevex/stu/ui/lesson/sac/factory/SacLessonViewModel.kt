/*
 * Drives a lesson screen's data through a fixed chain and shows QR-code prompts. loadCourseInfo
 * starts course info, and each successful course info requests unit sizes for that course and
 * level. Each successful unit size in turn asks accClassesUseCase to load its units, whose result
 * feeds classesLiveData, so callers only need to trigger the first step. Every stage republishes
 * its use case's success value on its own MediatorLiveData, and course-info, unit-size and class
 * failures land on errorLiveData. Bought-lesson data loads independently through
 * loadStuBoughtCourseInfo.
 */
package com.calmevex.stu.ui.lesson.sac.factory

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.ACCUnitSizeInfoBean
import com.calmevex.stu.bean.CourseInfoBean
import com.calmevex.stu.bean.StudentLessonBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.lesson.acc.unlock.UnlockAllLessonDialog
import com.calmevex.stu.ui.lesson.acx.unitdetail.StudentLessonLoader
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.BitmapUtils
import com.calmevex.stu.util.QrCodeUtils
import com.calmevex.stu.util.WeChatHelper
import app.data.repository.UnitLessonViewModel
import app.data.repository.UnitSizeViewModel
import app.data.repository.LessonRepository as StudentCourseInfoUseCase
import app.ui.dialog.CustomDialog

class SacLessonViewModel(
    val accClassesUseCase: UnitLessonViewModel,
    val accUnitSizeUseCase: UnitSizeViewModel,
    private val studentCourseInfoUseCase: StudentCourseInfoUseCase,
    private val stuBoughtCourseInfoUseCase: StudentLessonLoader
) : ViewModel() {

    /**
     * Filled only at the end of the chain, after unit sizes have arrived and loadUnits has
     * completed.
     */
    private val _classesLiveData = MediatorLiveData<UnitLessonViewModel.ACCResultBean>()
    val classesLiveData: LiveData<UnitLessonViewModel.ACCResultBean>
        get() = _classesLiveData

    private val _unitSizeLiveData = MediatorLiveData<ACCUnitSizeInfoBean>()
    val unitSizeLiveData: LiveData<ACCUnitSizeInfoBean>
        get() = _unitSizeLiveData

    private val _courseInfoLiveData = MediatorLiveData<CourseInfoBean.CourseInfo>()
    val courseInfoLiveData: LiveData<CourseInfoBean.CourseInfo>
        get() = _courseInfoLiveData

    /**
     * Holds a fixed text for course-info and unit-size failures but the exception message for
     * class failures, which may be null.
     */
    val errorLiveData = MediatorLiveData<String>()

    /**
     * Receives the QR content when the save button in the unlock dialog is tapped, so an observer
     * can act on it.
     */
    val messageLiveData = MediatorLiveData<String>()

    val studentLessonLiveData = MediatorLiveData<StudentLessonBean>()

    init {
        // Failures here are dropped, so studentLessonLiveData keeps its last successful value and
        // errorLiveData is not touched.
        studentLessonLiveData.addSource(stuBoughtCourseInfoUseCase.liveData) { result ->
            when (result) {
                is AResult.Success -> {
                    studentLessonLiveData.value = result.data
                }
                is AResult.Error -> {
                }
                else -> {}
            }
        }
        _classesLiveData.addSource(accClassesUseCase.liveData) { result ->
            when (result) {
                is AResult.Success -> {
                    _classesLiveData.value = result.data
                }
                is AResult.Error -> {
                    errorLiveData.value = result.exception.message
                }
                else -> {}
            }
        }

        _unitSizeLiveData.addSource(accUnitSizeUseCase.liveData) { result ->
            when (result) {
                is AResult.Success -> {
                    // The class request is started before unit size is published, so observers of
                    // unitSizeLiveData can see a class load already in flight.
                    accClassesUseCase.loadUnits(result.data)
                    _unitSizeLiveData.value = result.data
                }
                is AResult.Error -> {
                    errorLiveData.value = "获取单元列表数据出错"
                }
                else -> {}
            }

        }

        _courseInfoLiveData.addSource(studentCourseInfoUseCase.liveData) { result ->
            when (result) {
                is AResult.Success -> {
                    val courseInfo = result.data
                    // Course id and student level from the fetched course become the unit-size
                    // request parameters, so unit sizes always match the last course info
                    // received.
                    val maps = HashMap<String, Any>()
                    maps["courseId"] = courseInfo.id
                    maps["level"] = courseInfo.stuLevel
                    accUnitSizeUseCase.fetchUnitSize(maps)

                    _courseInfoLiveData.value = courseInfo
                }
                is AResult.Error -> {
                    errorLiveData.value = "获取单元列表数据出错"
                }
                else -> {}
            }
        }
    }

    fun loadCourseInfo(params: HashMap<String, Any>) {
        // Requires a "courseId" entry boxed as Long; an absent entry or one stored as Int makes
        // this cast throw.
        val courseId = params["courseId"] as Long
        studentCourseInfoUseCase.load(courseId)
    }

    fun showUnlockAllLessonDialog(context: Context, qrCodeContent: String?) {

        // Declared before building so both click lambdas capture it; it is assigned at create(),
        // and taps can only arrive after show().
        var dialog: CustomDialog? = null
        val builder = CustomDialog.Builder(context)
        builder.setContentView(R.layout.dialog_phone_unlock_all_lesson)
        builder.setWidthRes(R.dimen.DP_274)
        builder.setHeightRes(R.dimen.DP_360)
        builder.setTheme(R.style.CommProgressDialog)
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(false)
        builder.setText(R.id.tvWechatTitle, "关注服务号，领取课程升级红包")
        builder.setClickListener(R.id.tvSaveQRCodeAndStartWechat) {
            // Posts the QR content, which may be null, before dismissing the dialog.
            messageLiveData.value = qrCodeContent
            dialog?.dismiss()
        }
        builder.setClickListener(R.id.ivClose) {
            dialog?.dismiss()
        }

        dialog = builder.create()

        // Draws a 120dp by 120dp black-on-transparent code; null content is encoded as an empty
        // string.
        val qrCodeBitmap = QrCodeUtils.createQrBitmap(qrCodeContent ?: "", AppUtils.dpToPx(
            LawApplication.instance, 120.0), AppUtils.dpToPx(
            LawApplication.instance, 120.0), "UTF-8", "H",
            "2", Color.BLACK, Color.TRANSPARENT)

        // Looks the image view up in the created dialog's content view, so the layout must contain
        // ivQRCode.
        dialog.contentView.findViewById<ImageView>(R.id.ivQRCode).setImageBitmap(qrCodeBitmap)

        dialog.show()
    }

    fun loadStuBoughtCourseInfo(courseId: Long) {
        stuBoughtCourseInfoUseCase.load(courseId)
    }

    /**
     * Shows the fragment-based unlock dialog with the QR content (empty when null).
     */
    fun showAccClassDialog(context: Context, qrCodeContent: String?, fragmentManager: FragmentManager) {
        val dialog = UnlockAllLessonDialog()
        dialog.setQrCodeContent(qrCodeContent ?: "")
        dialog.setBackgroundType(1)
        dialog.showSafely(fragmentManager)
    }

    /**
     * Builds a shareable image without showing anything: inflates a layout, fills in a 120dp code
     * and renders the whole view into a 360dp by 514dp bitmap. It saves that bitmap under the name
     * "wechat_aircourse" and then opens WeChat.
     */
    fun showWechatQrCode(context: Context, qrCodeContent: String) {

        // Inflated without a parent and never attached, so it is sized only by the explicit
        // dimensions given to viewToBitmap.
        val wechatQrCodeView = LayoutInflater.from(context).inflate(R.layout.view_wechat_qr_code, null,false)
        val qrCodeView = wechatQrCodeView.findViewById<ImageView>(R.id.ivQRCode)
        val qrCodeBgView = wechatQrCodeView.findViewById<ConstraintLayout>(R.id.ctlQrCodeBg)
        qrCodeBgView.setBackgroundResource(R.drawable.sac_wechat_qr_code_bg)

        val qrCode = QrCodeUtils.createQrBitmap(qrCodeContent, AppUtils.dpToPx(
            LawApplication.instance, 120.0), AppUtils.dpToPx(
            LawApplication.instance, 120.0), "UTF-8", "H",
            "2", Color.BLACK, Color.TRANSPARENT)
        qrCodeView.setImageBitmap(qrCode)

        val bitmap = BitmapUtils.viewToBitmap(wechatQrCodeView,
            AppUtils.dpToPx(LawApplication.instance, 360.0),AppUtils.dpToPx(
                LawApplication.instance, 514.0))

        BitmapUtils.saveBitmap(context, bitmap,"wechat_aircourse")
        WeChatHelper.openWeChat(context)
    }
}
