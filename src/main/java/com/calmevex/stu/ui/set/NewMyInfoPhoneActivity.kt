/*
 * Shows an editable student profile (Chinese and English name, gender, birthday, portrait) and
 * forwards edits to PersonInfoViewModel. initUI sets the layout, creates the view model and
 * registers its observers, and initData also uses that view model, so initUI must run first.
 * initData fills the views from AppSettings, binds clicks and input filters, then asks for the
 * student info; each emission of that info refills the views. Every edit, picker result or
 * returned image goes through showSaveButton, whose dirty flag gates saving. A new portrait moves
 * from camera or gallery to cropping to upload, and request codes carry each step through
 * onActivityResult.
 */
package com.calmevex.stu.ui.set

import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.GetTokenByPhoneAndSmsResultBean
import com.calmevex.stu.result.AResult
import com.calmevex.stu.ui.complain.complaint.UploadState
import com.calmevex.stu.ui.set.personinfo.PersonInfoViewModel
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.PhotoPickUtils
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.CommonTitleBar
import com.calmevex.stu.widget.MultiShapeView
import app.config.AppSettings
import app.inject.viewmodel.ViewModelFactory
import java.io.File
import javax.inject.Inject

class NewMyInfoPhoneActivity : BaseDaggerActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: PersonInfoViewModel

    /**
     * Set only by showSaveButton and never cleared in this class, so after the first edit the save
     * button stays active. It also stops the text watchers from calling showSaveButton again.
     */
    private var dirty = false

    /**
     * loadProfile runs from initData and again on every stuInfo emission. This flag makes sure the
     * two text watchers are added only once.
     */
    private var watchersAttached = false

    /**
     * True while loadProfile writes stored values into the fields, so the watchers ignore those
     * programmatic setText calls and do not mark the form dirty.
     */
    private var refilling = false

    /**
     * View缓存Map，用于存储findViewById的结果，提升性能
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Trimmed name text captured in beforeTextChanged and compared with the new trimmed text in
     * onTextChanged.
     */
    private var cnName: String = ""
    private var enName: String = ""
    /**
     * Current portrait URL, taken from AppSettings or from an upload result. It is passed to both
     * save and discard checks.
     */
    private var portrait: String = ""

    /**
     * 观察ViewModel的数据变化
     */
    private fun observeViewModel() {
        // 观察用户信息变化
        viewModel.stuInfo.observe(this, Observer<AResult<GetTokenByPhoneAndSmsResultBean.studenInfo>> {
            // The emitted result is not read here. loadProfile refills the views from AppSettings,
            // with refilling set so the watchers stay quiet.
            loadProfile()
        })
        
        // 观察性别选择结果
        viewModel.pickSource.observe(this, Observer<Int> { gender ->
            val tvGender = getCachedView(R.id.tvGender) as TextView
            // A picked value of 1 shows 男. Any other value, 2 included, shows 女.
            tvGender.text = if (gender == 1) "男" else "女"
            showSaveButton()
        })
        
        // 观察生日选择结果
        viewModel.birthday.observe(this, Observer<String> { birthday ->
            val tvUserBirthday = getCachedView(R.id.tvBirthday) as TextView
            tvUserBirthday.text = birthday
            showSaveButton()
        })
        
        // 观察保存结果
        viewModel.discardLive.observe(this, Observer<Boolean> { success ->
            hideWaitDialog()
            // The wait dialog closes for any result, but only a true result shows the success
            // toast.
            if (success) {
                ToastUtils.showToastSafely(this, "保存成功", Toast.LENGTH_SHORT)
            }
        })
        
        // 观察拍照/相册选择事件
        viewModel.pickEvent.observe(this, Observer<String> { action ->
            requestCSPermission(object : BaseActivity.PermissionGrantedCallback {
                override fun run() {
                    // Only the strings "gallery" and "camera" open a source; any other action does
                    // nothing once permission is granted.
                    when (action) {
                        "gallery" -> {
                            viewModel.openGallery(this@NewMyInfoPhoneActivity, REQUEST_IMAGE)
                        }
                        "camera" -> {
                            viewModel.takePhoto(this@NewMyInfoPhoneActivity, REQUEST_CAMERA)
                        }
                    }
                }
            })
        })
        
        // 观察上传结果
        viewModel.uploadLive.observe(this, Observer<UploadState> { state ->
            if (state is UploadState.UploadSuccess) {
                // A null upload url keeps the previous portrait. A null thumbnail falls back to
                // that portrait: url "a" with thumbUrl null stores and displays "a".
                portrait = state.url ?: portrait
                val thumbUrl = state.thumbUrl ?: portrait
                val msvUserIcon = getCachedView(R.id.msvUserIcon) as MultiShapeView
                viewModel.loadImage(thumbUrl, msvUserIcon)
            }
        })
        
        // 观察错误消息
        viewModel.errorMessage.observe(this, Observer<String> { message ->
            hideWaitDialog()
        })
        
        // 观察 Toast 消息
        viewModel.toastMessage.observe(this, Observer<String> { message ->
            if (!message.isNullOrEmpty()) {
                ToastUtils.showDefaultToastSafely(this, message)
            }
        })
        
        // 显示等待对话框
        viewModel.saveErrorMessage.observe(this, Observer<String> { message ->
            showWaitDialog()
        })
    }
    
    /**
     * 设置点击监听器
     */
    private fun bindListeners() {
        (getCachedView(R.id.titleBar) as CommonTitleBar).setOnTitleBarListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onBackClick(view: View) {
                val etCnName = getCachedView(R.id.etCnName) as EditText
                val etEnName = getCachedView(R.id.etEnName) as EditText
                val tvUserBirthday = getCachedView(R.id.tvBirthday) as TextView
                val tvGender = getCachedView(R.id.tvGender) as TextView
                // The view model decides whether to close and calls finish through the callback.
                // onBackPressed uses the same call, so both back paths behave alike.
                viewModel.confirmDiscardEdit(
                    this@NewMyInfoPhoneActivity,
                    etCnName,
                    etEnName,
                    tvUserBirthday,
                    tvGender,
                    portrait
                ) {
                    finish()
                }
            }
        })

        val llUserGender = getCachedView(R.id.llUserGender) as LinearLayout
        llUserGender.setDebouncedClick {
            val tvGender = getCachedView(R.id.tvGender) as TextView
            // The current label picks the preselected option: 女 gives 2, and anything else, an
            // empty label included, gives 1.
            viewModel.showGenderPicker(
                this, if ("女" == tvGender.text) 2 else 1
            )
        }

        val llUserBirthday = getCachedView(R.id.llUserBirthday) as LinearLayout
        llUserBirthday.setDebouncedClick {
            viewModel.showBirthdayPicker(this)
        }

        val tvSave = getCachedView(R.id.tvSave) as TextView
        tvSave.setDebouncedClick {
            // Clicks before any edit do nothing. The keyboard is hidden before the field views are
            // passed on to be saved.
            if (dirty) {
                AppUtils.hideKeyboard(getCachedView(R.id.tvSave) as TextView)
                val etCnName = getCachedView(R.id.etCnName) as EditText
                val etEnName = getCachedView(R.id.etEnName) as EditText
                val tvUserBirthday = getCachedView(R.id.tvBirthday) as TextView
                val tvGender = getCachedView(R.id.tvGender) as TextView
                viewModel.savePersonInfo(
                    etCnName,
                    etEnName,
                    tvUserBirthday,
                    tvGender,
                    portrait
                )
            }
        }
        
        val flUserIcon = getCachedView(R.id.flUserIcon) as FrameLayout
        flUserIcon.setDebouncedClick {
            // Permission is requested here before the picker opens, and again when the view model
            // emits the chosen source.
            requestCSPermission(object : BaseActivity.PermissionGrantedCallback {
                override fun run() {
                    viewModel.showPhotoPicker(this@NewMyInfoPhoneActivity)
                }
            })
        }
    }

    /**
     * 一些Edittext的校验
     */
    private fun setupInputFilters() {
        val etCnName = getCachedView(R.id.etCnName) as EditText
        // Assigning filters replaces the whole filter array, so any filters set in the layout for
        // these fields no longer apply.
        etCnName.filters = arrayOf<InputFilter>(viewModel.chineseNameFilter)

        val etEnName = getCachedView(R.id.etEnName) as EditText
        etEnName.filters = arrayOf<InputFilter>(viewModel.englishNameFilter)
    }

    private fun loadProfile() {
        // Kept true until every field is written, so the TextWatchers added below treat these
        // writes as not user edits.
        refilling = true
        // 头像
        if (!TextUtils.isEmpty(AppSettings.getInstance().portrait)) {
            val portraitUrl = AppSettings.getInstance().portrait
            val msvUserIcon = getCachedView(R.id.msvUserIcon) as MultiShapeView
            viewModel.loadImage(portraitUrl, msvUserIcon, R.drawable.img_student)
            portrait = AppSettings.getInstance().portrait
        }

        // 中文名
        if (!TextUtils.isEmpty(AppSettings.getInstance().cnName)) {
            val etCnName = getCachedView(R.id.etCnName) as EditText
            etCnName.setText(AppSettings.getInstance().cnName)
            // Moves the cursor to the end of the restored name. An IndexOutOfBoundsException from
            // setSelection is swallowed.
            try {
                val editText = getCachedView(R.id.etCnName) as EditText
                val etCnNameRepeat = getCachedView(R.id.etCnName) as EditText
                editText.setSelection(etCnNameRepeat.text.toString().length)
            } catch (e: IndexOutOfBoundsException) {
            }
        }

        // 英文名
        if (!TextUtils.isEmpty(AppSettings.getInstance().enName)) {
            val etEnName = getCachedView(R.id.etEnName) as EditText
            etEnName.setText(AppSettings.getInstance().enName)
        }

        // 生日
        if (!TextUtils.isEmpty(AppSettings.getInstance().birDate)) {
            val birDate = AppSettings.getInstance().birDate
            val tvUserBirthday = getCachedView(R.id.tvBirthday) as TextView
            tvUserBirthday.text = birDate
        } else {
            val tvUserBirthday = getCachedView(R.id.tvBirthday) as TextView
            // With no stored birthday the label shows the fixed default 2018-01-01.
            tvUserBirthday.text = "2018-01-01"
        }

        // 性别
        if (AppSettings.getInstance().sex == 0) {
            val tvGender = getCachedView(R.id.tvGender) as TextView
            tvGender.text = ""
        } else {
            var gender = ""
            gender += AppSettings.getInstance().sex
            val genderText = if (gender == "2") "女" else "男"
            val tvGender = getCachedView(R.id.tvGender) as TextView
            tvGender.text = genderText
        }

        refilling = false
        // Later refills return here, because the watchers added on the first call stay attached to
        // the same cached EditTexts.
        if (watchersAttached) return
        watchersAttached = true
        // 监听该EditText值是否发生变化
        (getCachedView(R.id.etCnName) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Trims characters at or below a space from both ends, the way String.trim does.
                // For "  Li " startIndex stops at 2 and endIndex at 3, giving "Li". For an
                // all-space or empty string the loop ends with startIndex past endIndex and the
                // result is "".
                val val_st = (getCachedView(R.id.etCnName) as EditText).text.toString()
                var startIndex = 0
                var endIndex = val_st.length - 1
                var demarcation = false
                while (startIndex <= endIndex) {
                    val char = if (!demarcation) val_st[startIndex] else val_st[endIndex]
                    if (!demarcation) {
                        if (char > ' ') {
                            demarcation = true
                        } else {
                            startIndex++
                        }
                    } else {
                        if (char > ' ') {
                            break
                        } else {
                            endIndex--
                        }
                    }
                }
                cnName = val_st.subSequence(
                    startIndex,
                    endIndex + 1
                ).toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The text from before the change, already trimmed in beforeTextChanged. By this
                // point the EditText holds the new text.
                val s_st = cnName
                val value_st = (getCachedView(R.id.etCnName) as EditText).text.toString()
                var startIndex = 0
                var endIndex = value_st.length - 1
                var demarcation = false
                while (startIndex <= endIndex) {
                    val char = if (!demarcation) value_st[startIndex] else value_st[endIndex]
                    if (!demarcation) {
                        if (char > ' ') {
                            demarcation = true
                        } else {
                            startIndex++
                        }
                    } else {
                        if (char > ' ') {
                            break
                        } else {
                            endIndex--
                        }
                    }
                }
                val _st = value_st.subSequence(
                    startIndex,
                    endIndex + 1
                ).toString()
                // Only a change in trimmed content counts. Going from "Li" to "Li " trims to the
                // same value and does not enable saving.
                if (s_st != _st) {
                    // Skipped once already dirty, and skipped while loadProfile is refilling the
                    // field.
                    if (!dirty && !refilling) {
                        showSaveButton()
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        (getCachedView(R.id.etEnName) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                val val_st = (getCachedView(R.id.etEnName) as EditText).text.toString()
                var startIndex = 0
                var endIndex = val_st.length - 1
                var demarcation = false
                while (startIndex <= endIndex) {
                    val char = if (!demarcation) val_st[startIndex] else val_st[endIndex]
                    // The same two-ended trim as for the Chinese name, written in compact if-else
                    // form.
                    if (!demarcation) if (char > ' ') demarcation =
                        true else startIndex++ else if (char > ' ') break else endIndex--
                } //获取去除两端空格后的字符串,赋值给String
                enName = val_st.subSequence(
                    startIndex,
                    endIndex + 1
                ).toString()
            }

            // Compares the trimmed English name from before the change with the trimmed current
            // text, under the same dirty and refilling rules as the Chinese name watcher.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val s_st = enName
                val value_st = (getCachedView(R.id.etEnName) as EditText).text.toString()
                var startIndex = 0
                var endIndex = value_st.length - 1
                var demarcation = false
                while (startIndex <= endIndex) {
                    val char = if (!demarcation) value_st[startIndex] else value_st[endIndex]
                    if (!demarcation) if (char > ' ') demarcation =
                        true else startIndex++ else if (char > ' ') break else endIndex--
                }
                val _st = value_st.subSequence(
                    startIndex,
                    endIndex + 1
                ).toString()
                if (s_st != _st) {
                    if (!dirty && !refilling) {
                        showSaveButton()
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * The only place that marks the form as edited. It swaps the save button's background and sets
     * dirty, which the save click checks.
     */
    private fun showSaveButton() {
        val tvSave = getCachedView(R.id.tvSave) as TextView
        tvSave.background = resources.getDrawable(R.drawable.shape_corner_00a0ff_24)
        dirty = true
    }

    override fun initData() {
        super.initData()
        // Runs before setupInputFilters, so the names written by this first fill do not pass
        // through the filters. Later refills from stuInfo do.
        loadProfile()
        bindListeners()
        setupInputFilters()
        
        // 加载学生信息
        viewModel.loadStuInfo(AppSettings.getInstance().stuId)
    }

    override fun initUI() {
        super.initUI()
        // The layout must be set before any getCachedView call, or findViewById returns null for
        // these ids.
        setContentView(R.layout.activity_new_my_info_phone)
        
        // 使用ViewModelFactory创建ViewModel实例
        viewModel = viewModelFactory.create(PersonInfoViewModel::class.java)
        
        // 观察ViewModel的数据变化
        observeViewModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any successful result marks the form dirty at once, even a gallery or camera result
        // whose crop and upload are still pending.
        if (resultCode == RESULT_OK) {
            showSaveButton()
            when (requestCode) {
                REQUEST_IMAGE -> {
                    val uri: Uri?
                    val selectedImageUri: Uri? = data!!.data // 获取系统返回的照片的Uri
                    // Turns the gallery Uri into a file path, then into a Uri from the view model,
                    // and passes that on for cropping.
                    val imagePath = Uri.parse(
                        PhotoPickUtils.getPath(
                            this,
                            selectedImageUri
                        )
                    ).path
                    uri = viewModel.getUriForFile(this, File(imagePath))
                    viewModel.cropPhoto(this, uri, REQUEST_CROP)
                }
                REQUEST_CAMERA -> {
                    //从相机页面返回--裁剪照片
                    val photoPath =
                        StorageUtil.getStorageRoot(LawApplication.getAppContext()) + "/photo.jpg"
                    val uri = viewModel.getUriForFile(this, File(photoPath))
                    viewModel.cropPhoto(this, uri, REQUEST_CROP)
                }
                REQUEST_CROP -> {
                    //上传裁剪后的图片
                    val crop_filePath =
                        (StorageUtil.getStorageRoot(LawApplication.getAppContext())
                                + "/" + "crop_photo.jpg")
                    viewModel.uploadFile(crop_filePath)
                }
                else -> {}
            }
        }
    }

    /**
     * super is not called. The activity closes only when confirmDiscardEdit runs the finish
     * callback.
     */
    override fun onBackPressed() {
        val etCnName = getCachedView(R.id.etCnName) as EditText
        val etEnName = getCachedView(R.id.etEnName) as EditText
        val tvUserBirthday = getCachedView(R.id.tvBirthday) as TextView
        val tvGender = getCachedView(R.id.tvGender) as TextView
        viewModel.confirmDiscardEdit(
            this,
            etCnName,
            etEnName,
            tvUserBirthday,
            tvGender,
            portrait
        ) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume: dark status bar text with the title bar as the bar's anchor.
        mImmersionBar.titleBar((getCachedView(R.id.titleBar) as CommonTitleBar)).statusBarDarkFont(true).navigationBarEnable(false)
            .init()
    }


    /**
     * 通过id获取缓存的View，提升性能避免重复findViewById
     * @param id View的id资源ID
     * @return 对应的View对象
     */
    fun getCachedView(id: Int): View? {
        // The map is created on first use, so there is no need to set it up in initUI.
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        
        var view = viewCache!![id]
        // A null entry counts as a miss, so a lookup that returned null is tried again on the next
        // call and not kept for good.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        
        return view
    }

    companion object {
        /**
         * Request codes for the three steps of the portrait flow. onActivityResult dispatches on
         * them to move from picking to cropping to upload.
         */
        private const val REQUEST_IMAGE = 160
        private const val REQUEST_CAMERA = 161
        private const val REQUEST_CROP = 162
    }
}
