/*
 * Backs a screen that edits a student's profile: Chinese and English name, birthday, gender and
 * portrait. Three injected use cases feed it through MediatorLiveData, so loaded student info, the
 * outcome of a save and the state of a portrait upload are forwarded to LiveData the view
 * observes. The photo sheet, gender dialog and birthday wheel report choices only by posting to
 * LiveData such as pickEvent, pickSource and birthday. The view must observe those values and then
 * call openGallery, takePhoto, cropPhoto or uploadFile itself. Saving and discarding read the
 * current widget text each time and send it, or compare it, against the profile held in
 * AppSettings.
 */
package com.calmevex.stu.ui.set.personinfo

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.calmevex.stu.R
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.GetTokenByPhoneAndSmsResultBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.ChineseCharUtil
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.GenderDialogHelper
import com.calmevex.stu.util.PhotoPickUtils
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.widget.TimePickView.OnTimeSelectListener
import com.calmevex.stu.widget.TimePickView.TimePickerBuilder
import com.calmevex.stu.widget.TimePickView.TimePickerView
import com.umeng.analytics.MobclickAgent

import app.config.AppSettings
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.CustomDialog
import app.viewmodel.StudentInfoViewModel

import com.calmevex.stu.ui.complain.complaint.FileUploadViewModel
import com.calmevex.stu.ui.complain.complaint.UploadFileParameters
import com.calmevex.stu.ui.complain.complaint.UploadState
import com.calmevex.stu.ui.set.usecase.StuInfo
import com.calmevex.stu.ui.set.usecase.UpdateStuInfoUseCase

import f.k.b.viewmodel.BaseViewModel

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class PersonInfoViewModel(app: Application, private val loadStuInfoCase: StudentInfoViewModel, private val updatePersonInfoUseCase: UpdateStuInfoUseCase, private val uploadFileUseCase: FileUploadViewModel) :
    BaseViewModel(app) {

    /**
     * Receives only successful loads, because the init observer drops every other result, so
     * observers keep the last success.
     */
    private val stuInfoResult= MediatorLiveData<AResult<GetTokenByPhoneAndSmsResultBean.studenInfo>>()
    val stuInfo:MediatorLiveData<AResult<GetTokenByPhoneAndSmsResultBean.studenInfo>>
        get() = stuInfoResult

    /**
     * Gender chosen in the gender dialog; showGenderPicker posts only 1 or 2 here.
     */
    val pickSource=MediatorLiveData<Int>()
    /**
     * Date picked in the birthday wheel, formatted as yyyy-MM-dd, for example 2005-03-07.
     */
    val birthday=MediatorLiveData<String>()
    /**
     * Photo source picked in the sheet, either "gallery" or "camera".
     */
    val pickEvent=MediatorLiveData<String>()
    /**
     * Tracks whether the birthday wheel is visible; the gender dialog callback also posts false
     * here when it returns.
     */
    val timePickerShown=MediatorLiveData<Boolean>()

    /**
     * Save outcome: the use case's Boolean on success, and false for any other result, including a
     * null one.
     */
    private val discardResult= MediatorLiveData<Boolean>()
    val discardLive:MediatorLiveData<Boolean>
        get() = discardResult


    /**
     * Upload state forwarded from the upload use case; non-success results are not passed on.
     */
    private val uploadResult= MediatorLiveData<UploadState>()
    val uploadLive:MediatorLiveData<UploadState>
        get() = uploadResult


    /**
     * A failed check in savePersonInfo posts both toastMessage and errorMessage; saveErrorMessage
     * is posted once every check has passed, just before the save request.
     */
    val errorMessage=MediatorLiveData<String>()
    val saveErrorMessage=MediatorLiveData<String>()
    val toastMessage=MediatorLiveData<String>()


    //中文名输入过滤
    var chineseNameFilter: InputFilter = InputFilter { source, start, end, _, _, _ ->
        for (i in start until end){
            // The test uses all of source on each pass. Returning an empty string replaces the
            // inserted text, so all of it is dropped, while null after the loop keeps it as typed.
            if (!ChineseCharUtil.isChineseText(source)) {
                return@InputFilter ""
            }
        }
        null
    }
        private set

    //英文名输入过滤，拦截中文字符
    var englishNameFilter: InputFilter = InputFilter { source, start, end, _, _, _ ->
        for (i in start until end){
            // A single Chinese character anywhere in the inserted range rejects the whole
            // insertion; for example, pasting "Tom李" inserts nothing.
            if (ChineseCharUtil.isChineseChar(source[i])) {
                return@InputFilter ""
            }
        }
        null
    }
        private set

    /**
     * Each bridge uses postValue, so the forwarded values reach observers on the main thread
     * whichever thread the use case emits from.
     */
    init {
        stuInfoResult.addSource(loadStuInfoCase.liveData, object : Observer<AResult<GetTokenByPhoneAndSmsResultBean.studenInfo>> {
            override fun onChanged(result: AResult<GetTokenByPhoneAndSmsResultBean.studenInfo>?) {
                if(result is AResult.Success){
                    stuInfoResult.postValue(result)
                }
            }

        })

        discardResult.addSource(updatePersonInfoUseCase.liveData,object : Observer<AResult<Boolean>> {
            override fun onChanged(result: AResult<Boolean>?) {
                if(result is AResult.Success){
                    discardResult.postValue(result.data)
                }else{
                    discardResult.postValue(false)
                }
            }

        })

        uploadResult.addSource(uploadFileUseCase.liveData,object : Observer<AResult<UploadState>> {
            override fun onChanged(result: AResult<UploadState>?) {
                if(result is AResult.Success){
                    uploadResult.postValue(result.data)
                }
            }

        })

    }

    /**
     * Null or non-positive ids are ignored; for example, an id of 0 starts no load.
     */
    fun loadStuInfo(id:Long?){
        id?.let{
            if(it>0){
                loadStuInfoCase.loadStudentInfo(it)
            }
        }
    }

    /**
     * The listeners are set before the dialog exists. Each one reads payDialog only when clicked,
     * and by then it holds the dialog created at the end of this method.
     */
    fun showPhotoPicker(context: Context){

        var payDialog: Dialog? = null
        val builder: CustomDialog.Builder = CustomDialog.Builder(context)
        // Phones get a full-width bottom sheet. Other devices get a centered, screen-height sheet
        // with a transparent background, where tapping rlContainer dismisses it.
        if (DeviceUtils.isPhone()) {
            builder.setCanceledOnTouchOutside(false)
                .setContentView(R.layout.dialog_select_img)
                .setTheme(R.style.ActionSheetDialogStyle)
                .setGravity(Gravity.BOTTOM)
                .setFullWidth(true)
        } else {
            builder.setCanceledOnTouchOutside(false)
                .setContentView(R.layout.dialog_pad_select_img)
                .setTheme(R.style.DialogAlphaAnimationStyle)
                .setGravity(Gravity.CENTER)
                .setHeight(AppUtils.getScreenHeight(context).toInt())
                .setBackgroundColor(Color.TRANSPARENT)
                .setFullWidth(true)
                .setClickListener(
                    R.id.rlContainer,
                    View.OnClickListener { view: View? -> payDialog?.dismiss() })
        }

        // Gallery and camera only post the choice and dismiss, so opening the picker is up to
        // whoever observes pickEvent; cancel only dismisses.
        builder.setClickListener(
            R.id.TextView_gallery,
            View.OnClickListener {
                pickEvent.postValue("gallery")
                payDialog?.dismiss()
            })
            .setClickListener(
                R.id.TextView_camera,
                View.OnClickListener { view: View? ->
                    pickEvent.postValue("camera")
                    payDialog?.dismiss()
                })
            .setClickListener(
                R.id.TextView_cancel,
                View.OnClickListener { view: View? -> payDialog?.dismiss() })

        payDialog = builder.create()
        payDialog?.show()
    }

    /**
     * The outcome comes back on uploadLive through the source added in init.
     */
    fun uploadFile(filePath: String){
        val param= UploadFileParameters(filePath)
        uploadFileUseCase.execute(param)
    }



    /**
     * The outcome comes back on discardLive through the updatePersonInfoUseCase source added in
     * init.
     */
    private fun saveStuInfo(stuInfo: StuInfo) {
        updatePersonInfoUseCase.load(stuInfo)
    }


    fun showGenderPicker(context: Activity, currentIndex:Int){
        GenderDialogHelper.showChangeGenderDialog(context, currentIndex) { value ->
            timePickerShown.postValue(false)
            // Values other than 1 or 2 still clear timePickerShown but leave pickSource unchanged.
            if ((1==value)||(2==value)){
                pickSource.postValue(value)
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one message is shown per attempt.
     */
    fun savePersonInfo(etCnName:EditText, etEnName:EditText, tvBirthday:TextView, tvGender:TextView, newIconImgUrl:String){
        var gender: Int
        val cnName = etCnName.text.toString()
        val enName = etEnName.text.toString()
        val time = tvBirthday.text.toString()
        val sex = tvGender.text.toString()
        val url = newIconImgUrl
        // Gender encoding: "男" gives 1, any other non-empty text gives 2, and empty text gives 0;
        // confirmDiscardEdit uses the same encoding.
        if (!TextUtils.isEmpty(sex)) {
            gender = if (sex == "男") {
                1
            } else {
                2
            }
        } else {
            gender = 0
        }
        if (TextUtils.isEmpty(cnName)) {
            toastMessage.postValue("中文名不能为空")
            errorMessage.postValue("")
            return
        }
        // length counts UTF-16 units, so up to five Chinese characters pass and a sixth fails.
        if (cnName.length > 5) {
            toastMessage.postValue("中文名不能超过5个字")
            errorMessage.postValue("")
            return
        }
        if (TextUtils.isEmpty(enName)) {
            toastMessage.postValue("英文名不能为空")
            errorMessage.postValue("")
            return
        }
        // For example, "Christopher" (11 characters) is rejected, while "Christophe" (10) passes.
        if (enName.length > 10) {
            toastMessage.postValue( "英文名不能超过10个字符")
            errorMessage.postValue("")
            return

        }
        // A name such as "O'Neil" is stopped here even though it passed the length check.
        if (enName.contains("'")) {
            toastMessage.postValue( "英文名中含有非法字符")
            errorMessage.postValue("")
            return
        }
        saveErrorMessage.postValue("")
        // An empty url falls back to the portrait already stored in AppSettings.
        val icon = if (url.isEmpty()) AppSettings.getInstance().portrait else url
        // The student id comes from AppSettings, not from the id passed to loadStuInfo.
        val stuInfo =  StuInfo(AppSettings.getInstance().stuId, enName, cnName, time, gender, icon)
        saveStuInfo(stuInfo)
        // The analytics event carrying the student id is sent only on phones, right after the save
        // request and without waiting for its result.
        if (DeviceUtils.isPhone()) {
            val map: MutableMap<String, String> = HashMap()
            map.put("stuId", "" + AppSettings.getInstance().stuId)
            MobclickAgent.onEvent(app, "c2_app_My_InfoEdit_Save", map)
        }

    }

    /**
     * Both overloads hand their request code to PhotoPickUtils, so activities and fragments can
     * each start the album.
     */
    fun openGallery(activity: Activity,requestCode:Int){
        PhotoPickUtils.openAlbum(activity,requestCode)
    }

    fun openGallery(fragment: Fragment,requestCode:Int){
        PhotoPickUtils.openAlbum(fragment,requestCode)
    }

    /**
     * Each field is compared with the values held in AppSettings. Gender is encoded as in
     * savePersonInfo, and the stored sex is turned into a string, so stored 1 equals "1" from "男".
     */
    fun confirmDiscardEdit(context: Context, etCnName:EditText, etEnName:EditText, tvBirthday:TextView, tvGender:TextView, newIconImgUrl:String, onDiscard:(()->Unit)?){
            var payDialog: ConfirmDialog? = null
            val AppsettingsCnName = AppSettings.getInstance().cnName
            val AppsettingsEnName = AppSettings.getInstance().enName
            val AppsettingsIconUrl = AppSettings.getInstance().portrait
            val AppsettingsBirthday = AppSettings.getInstance().birDate
            // The stored sex is turned into a string so it can be matched with gender.toString();
            // for example, stored 2 and gender text "女" give "2" == "2".
            val AppsettingsSex = "" + AppSettings.getInstance().sex
            val enName = etEnName.text.toString()
            val time = tvBirthday.text.toString()
            val sex = tvGender.text.toString()
            val url = newIconImgUrl
            var gender: Int
            if (!TextUtils.isEmpty(sex)) {
                gender = if (sex == "男") {
                    1
                } else {
                    2
                }
            } else {
                gender = 0
            }
            val cnName = etCnName.text.toString()
            var isSameCnName = false
            var isSameEnName = false
            var isSameSex = false
            var isSameBirthday = false
            var isSameIconUrl = false
            // Each field is compared with plain string equality, so even a trailing space in a
            // name counts as a change.
            if (AppsettingsCnName == cnName) {
                isSameCnName = true
            }
            if (AppsettingsEnName == enName) {
                isSameEnName = true
            }
            // An empty url means no new image was picked, so it counts as the stored portrait,
            // as in savePersonInfo.
            if (url.isEmpty() || AppsettingsIconUrl == url) {
                isSameIconUrl = true
            }
            if (AppsettingsBirthday == time) {
                isSameBirthday = true
            }
            if (AppsettingsSex == gender.toString()) {
                isSameSex = true
            }
            // The dialog is created even when nothing changed, but it is shown only when at least
            // one field differs. Confirming dismisses it and runs onDiscard, while cancelling only
            // dismisses it.
            payDialog = ConfirmDialog(context, "是否放弃个人信息的修改？", object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    payDialog?.dismiss()
                    onDiscard?.invoke()
                }

                override fun onCancel() {
                    payDialog?.dismiss()
                }
            })
            payDialog?.setButtonTexts("放弃", "取消")
            //与已保存的信息一致时直接放弃，否则弹窗确认
            if (isSameCnName && isSameEnName && isSameIconUrl && isSameBirthday && isSameSex) {
                onDiscard?.invoke()
                return
            }
            payDialog?.show()
    }

    fun showBirthdayPicker(context: Context){
        // Locale.US keeps the formatted digits ASCII whatever the device locale is.
        val mFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // selectedDate is today, so the wheel opens on the current date.
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
//      2000-01-01 到今天
        startDate[2000, 0] = 1
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero-based, which
        // is also why 0 above means January.
        endDate[Calendar.getInstance()[1], Calendar.getInstance()[2]] = Calendar.getInstance()[5]
        //时间选择器
        val pvTime = TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) { //选中事件回调
                birthday.postValue(mFormat.format(date))
            }
        })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消") //取消按钮文字
            .setSubmitText("确定") //确认按钮文字
            .setTitleSize(20) //标题文字大小
            .setTitleText("") //标题文字
            .setOutSideCancelable(DeviceUtils.isTablet()) //点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true) //是否循环滚动
            .setTitleColor(Color.BLACK) //标题文字颜色
            .setSubmitColor(context.resources.getColor(R.color.color_3BC7FC)) //确定按钮文字颜色
            .setCancelColor(context.resources.getColor(R.color.color_495057)) //取消按钮文字颜色
            .setTitleBgColor(context.resources.getColor(R.color.color_FFFFFF)) //标题背景颜色
            .setBgColor(context.resources.getColor(R.color.color_FFFFFF)) //滚轮背景颜色
            .setDate(selectedDate)
            .setRangDate(startDate, endDate) //起始终止年月日设定
            .setLabel("年", "月", "日", "时", "分", "秒") //默认设置为年月日时分秒
            .isCenterLabel(false) //是否只显示中间选中项的label文字
            .isDialog(false) //是否显示为对话框样式
            .isCyclic(false)
        // Non-phone devices get an extra width setting that phones skip.
        if (!DeviceUtils.isPhone()) {
            pvTime.setWidth(-1)
        }
        //时间选择器
        val view=pvTime.build()
        view.show()
        // The callback is attached after show(), and timePickerShown then follows each visibility
        // change it reports.
        view.setTimePickerViewCallBack(object : TimePickerView.TimePickerViewCallBack{
            override fun onShowChanged(value: Boolean) {
                timePickerShown.postValue(value)
            }
        })
    }
    /**
     * A holderResId of 0 means no placeholder. PREFER_RGB_565 uses 2 bytes per pixel instead of 4,
     * at the cost of transparency.
     */
    fun loadImage(url:String,iv:ImageView,holderResId:Int=0){
        if(holderResId==0){
            Glide.with(iv).load(url).format(DecodeFormat.PREFER_RGB_565).into(iv)
        }else{
            Glide.with(iv).load(url).placeholder(holderResId).format(DecodeFormat.PREFER_RGB_565).into(iv)
        }

    }

    fun takePhoto(activity: Activity,requestCode:Int){
        // Both takePhoto overloads point the camera at the same photo.jpg under the storage root,
        // so each capture writes to one path.
        val uri=getUriForFile(activity,File(StorageUtil.getStorageRoot(LawApplication.getAppContext()) + "/photo.jpg"));
        PhotoPickUtils.openCamera(activity,uri,requestCode)
    }

    fun takePhoto(fragment: Fragment,requestCode:Int){
        val activity=fragment.context;
        // Returns without opening the camera when the fragment has no context, for example when it
        // is detached.
        if(activity==null){
            return;
        }
        val uri=getUriForFile(activity,File(StorageUtil.getStorageRoot(LawApplication.getAppContext()) + "/photo.jpg"));
        PhotoPickUtils.openCamera(fragment,uri,requestCode)
    }

    fun getUriForFile(activity:Context,file:File):Uri{
        val photoUri: Uri
        photoUri = if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(activity, "com.calmevex.stu.fileProvider", file)
        } else {
            Uri.fromFile(file)
        }
       return photoUri;
    }

    fun cropPhoto(activity:Activity,oldPhotoUri:Uri,requestCode:Int){
        // Both cropPhoto overloads request a 1:1 aspect and 480x480 output written to
        // crop_photo.jpg. The output URI is always a file URI, unlike the camera URI from
        // getUriForFile.
        val newUri = Uri.fromFile(File(StorageUtil.getStorageRoot(LawApplication.getAppContext()) + "/crop_photo.jpg"))
        PhotoPickUtils.cropImage(activity, oldPhotoUri, newUri, 1, 1, 480, 480,requestCode)
    }

    fun cropPhoto(fragment:Fragment,oldPhotoUri:Uri,requestCode:Int){
        val newUri = Uri.fromFile(File(StorageUtil.getStorageRoot(LawApplication.getAppContext()) + "/crop_photo.jpg"))
        PhotoPickUtils.cropImage(fragment, oldPhotoUri, newUri, 1, 1, 480, 480,requestCode)
    }


}
