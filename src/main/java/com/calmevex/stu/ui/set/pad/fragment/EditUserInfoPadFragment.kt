/*
 * Lets a user on a pad layout edit their profile (portrait, Chinese and English names, birthday,
 * gender) and save it through PersonInfoViewModel. onViewCreated subscribes to the view model's
 * LiveData, fills the fields from AppSettings, then requests fresh student info, whose arrival
 * fills the fields again. Any edit, picker choice or photo result calls enableSaveButton, which
 * sets the shared `modified` flag; that flag gates the save click and the discard check in
 * submitUserInfo, and only a true discardLive result clears it. The scroll container's top margin
 * is animated down from defaultTopMargin while the soft keyboard or a gender/birthday picker is
 * up, and back when it goes away.
 */
package com.calmevex.stu.ui.set.pad.fragment

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.OnKeyboardListener
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.base.BaseDaggerFragment
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.ui.complain.complaint.UploadState
import com.calmevex.stu.ui.set.pad.UserCenterPadActivity
import com.calmevex.stu.ui.set.personinfo.PersonInfoViewModel
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.PhotoPickUtils
import com.calmevex.stu.util.SoundManager
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.setDebouncedClick
import com.calmevex.stu.widget.MultiShapeView
import app.config.AppSettings
import app.inject.viewmodel.ViewModelFactory
import java.io.File
import javax.inject.Inject

class EditUserInfoPadFragment : BaseDaggerFragment() {
    
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    
    private lateinit var viewModel: PersonInfoViewModel
    
    private var immersionBar: ImmersionBar? = null
    private var keyboardListener: OnKeyboardListener? = null
    /**
     * cnName and enName hold the trimmed field text captured in beforeTextChanged, so
     * onTextChanged can tell whether the text really changed.
     */
    private var cnName = ""
    private var enName = ""
    /**
     * Current portrait URL, taken from AppSettings or from the latest successful upload; it is
     * passed to both the save call and the discard check.
     */
    private var portrait = ""
        
    /**
     * Set only by enableSaveButton and cleared only when discardLive reports true.
     */
    private var modified = false
    /**
     * Resting top margin of svRoot, set in initViews; adjustScroll also uses it as the upper limit
     * for the raised position.
     */
    private var defaultTopMargin = 0
    /**
     * Changed only through setKeyboardShown, which the pickers and timePickerShown drive. The
     * soft-keyboard listener moves the layout without touching this flag.
     */
    private var keyboardShown = false
    /**
     * Keeps loadUserInfo, which runs again on every stuInfo emission, from attaching a second pair
     * of TextWatchers. onViewCreated resets it so a recreated view gets its own watchers.
     */
    private var watchersAdded = false
    /**
     * True while loadUserInfo writes stored values, so the watchers do not count those setText
     * calls as user edits.
     */
    private var restoring = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pad_edit_user_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        viewModel = viewModelFactory.create(PersonInfoViewModel::class.java)
        watchersAdded = false
        
        // Observers are registered before initViews so the stuInfo result requested in initViews
        // is not missed.
        initHook()
        observeViewModel()

        initViews()
        
        setupFocusListeners()
    }
    
    private fun initHook() {
    }

    private fun initViews() {
        val screenHeight = AppUtils.getScreenHeight(context)
        // Example: a screen height of 1200 px gives 1200 × 0.1033 = 123.96, truncated to 123 px.
        defaultTopMargin = (screenHeight * 0.1033).toInt()
        
        val scrollView = requireView().findViewById<ScrollView>(R.id.svRoot)
        val layoutParams = scrollView.layoutParams as FrameLayout.LayoutParams
        layoutParams.topMargin = defaultTopMargin
        // Assigning the params back is what makes the view lay out again with the new margin.
        requireView().findViewById<ScrollView>(R.id.svRoot).layoutParams = layoutParams
        
        immersionBar = ImmersionBar.with(this)
        immersionBar?.transparentBar()?.init()
        
        // The fields are filled from cached AppSettings first; loadStuInfo then triggers a second
        // loadUserInfo through the stuInfo observer.
        loadUserInfo()
        bindClickListeners()
        
        setupInputFilters()
        
        viewModel.loadStuInfo(AppSettings.getInstance().stuId)
        
        setupKeyboardListener()
    }
    
    /**
     * Each row swaps between the focused and normal rounded backgrounds as focus changes. The
     * birthday and gender rows receive focus only through focusView, which makes them focusable
     * first.
     */
    private fun setupFocusListeners() {
        view?.findViewById<EditText>(R.id.etEnName)?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                view?.findViewById<LinearLayout>(R.id.llEnName)?.setBackgroundResource(R.drawable.round_25_login_state_focused)
            } else {
                view?.findViewById<LinearLayout>(R.id.llEnName)?.setBackgroundResource(R.drawable.round_25_login_state_normal)
            }
        }

        view?.findViewById<EditText>(R.id.etCnName)?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                view?.findViewById<LinearLayout>(R.id.llCnName)?.setBackgroundResource(R.drawable.round_25_login_state_focused)
            } else {
                view?.findViewById<LinearLayout>(R.id.llCnName)?.setBackgroundResource(R.drawable.round_25_login_state_normal)
            }
        }

        view?.findViewById<LinearLayout>(R.id.llBirthday)?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                view?.findViewById<LinearLayout>(R.id.llBirthday)?.setBackgroundResource(R.drawable.round_25_login_state_focused)
            } else {
                view?.findViewById<LinearLayout>(R.id.llBirthday)?.setBackgroundResource(R.drawable.round_25_login_state_normal)
            }
        }

        view?.findViewById<LinearLayout>(R.id.llGender)?.setOnFocusChangeListener { v, hasFocus ->
            Log.d("mlxcs", "当前焦点获取:${hasFocus}")
            if (hasFocus) {
                view?.findViewById<LinearLayout>(R.id.llGender)?.setBackgroundResource(R.drawable.round_25_login_state_focused)
            } else {
                view?.findViewById<LinearLayout>(R.id.llGender)?.setBackgroundResource(R.drawable.round_25_login_state_normal)
            }
        }
    }
    
    private fun setupInputFilters() {
        // Assigning `filters` replaces the whole array, so any filters set in the layout no longer
        // apply to these fields.
        requireView().findViewById<EditText>(R.id.etCnName).filters = arrayOf(viewModel.chineseNameFilter)
        requireView().findViewById<EditText>(R.id.etEnName).filters = arrayOf(viewModel.englishNameFilter)
    }
    
    private fun setupKeyboardListener() {
        keyboardListener = object : OnKeyboardListener {
            // Drops repeated callbacks that report the same visibility, so each show or hide
            // animates only once.
            private var lastVisible = false
            
            override fun onKeyboardChange(visible: Boolean, keyboardHeight: Int) {
                if (lastVisible == visible) return
                lastVisible = visible
                
                if (activity?.isFinishing == true) return
                
                // The reported height is scaled before use as the offset. For example, 800 px
                // becomes 240.
                val keyboardHeightDp = (keyboardHeight * 0.3F).toInt()
                adjustScroll(visible, keyboardHeightDp)
            }
        }
        // Re-initialises the same ImmersionBar created in initViews, now with keyboard tracking
        // turned on.
        immersionBar?.keyboardEnable(true)?.setOnKeyboardListener(keyboardListener)?.init()
    }
    
    /**
     * Returns null when the fragment is not attached to an activity or nothing in the window has
     * focus.
     */
    fun getCurrentFocus(): View? {
        val window = activity?.window
        return window?.decorView?.findFocus()
    }
    
    fun getKeyboardShown(): Boolean = keyboardShown

    @SuppressLint("ClickableViewAccessibility")
    private fun bindClickListeners() {
        // The listener returns true for every event, so the row's own touch handling never runs.
        // Only ACTION_DOWN opens the picker.
        requireView().findViewById<LinearLayout>(R.id.llGender).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                AppUtils.hideKeyboard(v)
                activity?.let { act ->
                    setKeyboardShown(true)
                    val currentText = requireView().findViewById<TextView>(R.id.tvGender).text
                    // "女" preselects index 2. Any other text, including the blank shown when sex
                    // is 0, preselects index 1.
                    val selectedIndex = if ("女" == currentText) 2 else 1
                    viewModel.showGenderPicker(act, selectedIndex)
                }
                focusView(requireView().findViewById<LinearLayout>(R.id.llGender))
            }
            true
        }

        requireView().findViewById<LinearLayout>(R.id.llBirthday).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                AppUtils.hideKeyboard(v)
                activity?.let { act ->
                    setKeyboardShown(true)
                    viewModel.showBirthdayPicker(act)
                }
                focusView(requireView().findViewById<LinearLayout>(R.id.llBirthday))
            }
            true
        }

        requireView().findViewById<MultiShapeView>(R.id.msvUserIcon).setDebouncedClick {
            // The photo picker opens only when the host is a BaseActivity and its permission
            // callback runs. With any other host the tap does nothing.
            if (activity is com.calmevex.stu.base.BaseActivity) {
                (activity as com.calmevex.stu.base.BaseActivity).requestCSPermission(object : com.calmevex.stu.base.BaseActivity.PermissionGrantedCallback {
                    override fun run() {
                        viewModel.showPhotoPicker(activityContext)
                    }
                })
            }
        }
        
        requireView().findViewById<View>(R.id.viewUserIconTop).setDebouncedClick {
            // Forwards taps on the overlay view to the portrait's click handler.
            requireView().findViewById<MultiShapeView>(R.id.msvUserIcon).callOnClick()
        }

        requireView().findViewById<TextView>(R.id.tvSave).setDebouncedClick {
            // Saving is allowed only after an edit; otherwise only the invalid sound plays. The
            // loading indicator shown here is dismissed by the discardLive or errorMessage
            // observers.
            if (modified) {
                showCancelableLoading()
                SoundManager.playTicktackValid()
                AppUtils.hideKeyboard(requireView().findViewById<TextView>(R.id.tvSave))
                val etCnName = requireView().findViewById<EditText>(R.id.etCnName)
                val etEnName = requireView().findViewById<EditText>(R.id.etEnName)
                val tvBirthday = requireView().findViewById<TextView>(R.id.tvBirthday)
                val tvGender = requireView().findViewById<TextView>(R.id.tvGender)
                // The views themselves are handed to the view model together with the current
                // portrait URL.
                viewModel.savePersonInfo(etCnName, etEnName, tvBirthday, tvGender, portrait)
            } else {
                SoundManager.playTicktackInvalid()
            }
        }
    }
    
    private fun loadUserInfo() {
        // Empty stored values leave the name fields and the portrait unchanged, so a portrait from
        // an earlier upload survives a refill.
        restoring = true
        if (!TextUtils.isEmpty(AppSettings.getInstance().portrait)) {
            viewModel.loadImage(AppSettings.getInstance().portrait, requireView().findViewById(R.id.msvUserIcon), R.drawable.img_student)
            portrait = AppSettings.getInstance().portrait
        }
        
        if (!TextUtils.isEmpty(AppSettings.getInstance().cnName)) {
            requireView().findViewById<EditText>(R.id.etCnName).setText(AppSettings.getInstance().cnName)
            try {
                // Places the cursor after the restored Chinese name. Any IndexOutOfBoundsException
                // from setSelection is swallowed.
                requireView().findViewById<EditText>(R.id.etCnName).setSelection(requireView().findViewById<EditText>(R.id.etCnName).text.toString().length)
            } catch (e: IndexOutOfBoundsException) {
            }
        }
        
        if (!TextUtils.isEmpty(AppSettings.getInstance().enName)) {
            requireView().findViewById<EditText>(R.id.etEnName).setText(AppSettings.getInstance().enName)
        }
        
        if (!TextUtils.isEmpty(AppSettings.getInstance().birDate)) {
            requireView().findViewById<TextView>(R.id.tvBirthday).text = AppSettings.getInstance().birDate
        } else {
            // A birthday is always shown: the stored date when there is one, otherwise
            // "2018-01-01".
            requireView().findViewById<TextView>(R.id.tvBirthday).text = "2018-01-01"
        }

        // sex 0 shows a blank gender, 2 shows "女", and any other value shows "男".
        if (AppSettings.getInstance().sex == 0) {
            requireView().findViewById<TextView>(R.id.tvGender).text = ""
        } else {
            requireView().findViewById<TextView>(R.id.tvGender).text = if ("" + AppSettings.getInstance().sex == "2") "女" else "男"
        }
        
        restoring = false
        // The first call attaches the watchers after restoring is already false. On later calls
        // the existing watchers see restoring = true while the fields are being set.
        if (watchersAdded) return
        watchersAdded = true
        requireView().findViewById<EditText>(R.id.etCnName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                cnName = requireView().findViewById<EditText>(R.id.etCnName).text.toString().trim { it <= ' ' }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val newName = requireView().findViewById<EditText>(R.id.etCnName).text.toString().trim { it <= ' ' }
                // Trimming drops all characters up to and including space at both ends. Typing
                // "Li" → "Li " compares "Li" with "Li" and does not enable save. Once modified is
                // true, the check is skipped entirely.
                if (cnName != newName && !modified && !restoring) {
                    enableSaveButton()
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        
        requireView().findViewById<EditText>(R.id.etEnName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                enName = requireView().findViewById<EditText>(R.id.etEnName).text.toString().trim { it <= ' ' }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val newName = requireView().findViewById<EditText>(R.id.etEnName).text.toString().trim { it <= ' ' }
                if (enName != newName && !modified && !restoring) {
                    enableSaveButton()
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }
    
    /**
     * The save click checks `modified`, not isEnabled, so this flag is what actually allows
     * saving.
     */
    private fun enableSaveButton() {
        requireView().findViewById<TextView>(R.id.tvSave).background = resources.getDrawable(R.drawable.bg_logout)
        requireView().findViewById<TextView>(R.id.tvSave).isEnabled = true
        modified = true
    }

    fun submitUserInfo(): Boolean {
        // The result is true only when no picker state is active and nothing is modified, meaning
        // the screen can be left without asking.
        var temp = true
        if (keyboardShown || modified) {
            temp = false
        }

        val etCnName = requireView().findViewById<EditText>(R.id.etCnName)
        val etEnName = requireView().findViewById<EditText>(R.id.etEnName)
        val tvBirthday = requireView().findViewById<TextView>(R.id.tvBirthday)
        val tvGender = requireView().findViewById<TextView>(R.id.tvGender)
        // The callback reads keyboardShown when it runs, but temp was fixed at call time. It opens
        // the user-center menu only for a modified form, with no picker state active, inside
        // UserCenterPadActivity.
        viewModel.confirmDiscardEdit(activityContext, etCnName, etEnName, tvBirthday, tvGender, portrait) {
            if (!keyboardShown && modified && !temp && activity is UserCenterPadActivity) {
                if (!keyboardShown) {
                    (activity as UserCenterPadActivity).showUserCenterMenuFragment()
                }
            }
        }
        
        return temp
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Any RESULT_OK marks the form modified before the request code is checked, even when
            // there is no attached activity.
            enableSaveButton()
            val act = activity ?: return
            // 160: gallery pick, 161: camera shot, 162: crop result
            when (requestCode) {
                160 -> {
                    // The picked item is resolved to a file path, wrapped in a File, and turned
                    // back into a URI by the view model before cropping.
                    val photoPath = PhotoPickUtils.getPath(act, data!!.data)
                    val photoUri = Uri.parse(photoPath)
                    val path = photoUri.path
                    val uri = viewModel.getUriForFile(act, File(path))
                    viewModel.cropPhoto(this, uri, 162)
                }
                161 -> {
                    // The camera and crop results are read from fixed file names under the storage
                    // root, not from the returned Intent.
                    val cameraPicPath = StorageUtil.getStorageRoot(LawApplication.getAppContext()) + "/" + "photo.jpg"
                    val cameraPicUri = viewModel.getUriForFile(act, File(cameraPicPath))
                    viewModel.cropPhoto(this, cameraPicUri, 162)
                }
                162 -> {
                    val cropPicPath = StorageUtil.getStorageRoot(LawApplication.getAppContext()) + "/" + "crop_photo.jpg"
                    viewModel.uploadFile(cropPicPath)
                }
            }
        }
    }
    
    private fun observeViewModel() {
        // Closing a picker lowers the layout and clears focus through setKeyboardShown.
        viewModel.timePickerShown.observe(this, Observer { shown ->
            setKeyboardShown(shown!!)
        })
        
        viewModel.stuInfo.observe(this, Observer {
            loadUserInfo()
        })
        
        // Value 1 shows "男"; any other value shows "女".
        viewModel.pickSource.observe(this, Observer { selectedTimeText ->
            requireView().findViewById<TextView>(R.id.tvGender).text = if (1 == selectedTimeText) "男" else "女"
            enableSaveButton()
        })
        
        viewModel.birthday.observe(this, Observer { selectedTimeText ->
            requireView().findViewById<TextView>(R.id.tvBirthday).text = selectedTimeText
            enableSaveButton()
        })
        
        // A true result resets the flag, greys the save button and shows a success toast. A false
        // result only hides the loading indicator.
        viewModel.discardLive.observe(this, Observer { isDiscard ->
            dismissLoading()
            if (isDiscard!!) {
                modified = false
                requireView().findViewById<TextView>(R.id.tvSave).setBackgroundResource(R.drawable.bg_view_unenabled)
                ToastUtils.showToastSafely(activityContext, "保存成功", Toast.LENGTH_SHORT)
            }
        })
        
        viewModel.pickEvent.observe(this, Observer { action ->
            if ("gallery" == action) {
                viewModel.openGallery(this, 160)
            } else if ("camera" == action) {
                viewModel.takePhoto(this, 161)
            }
        })
        
        viewModel.uploadLive.observe(this, Observer { state ->
            if (state is UploadState.UploadSuccess) {
                // A missing URL keeps the previous portrait, and a missing thumbnail falls back to
                // the portrait URL for display.
                portrait = state.url ?: portrait
                val thumb = state.thumbUrl ?: portrait
                viewModel.loadImage(thumb, requireView().findViewById(R.id.msvUserIcon))
            }
        })
        
        viewModel.errorMessage.observe(this, Observer {
            dismissLoading()
        })
        
        viewModel.toastMessage.observe(this, Observer { message ->
            if (!message.isNullOrEmpty()) {
                ToastUtils.showDefaultToastSafely(activityContext, message)
            }
        })

        viewModel.saveErrorMessage.observe(this, Observer {
            showCancelableLoading()
        })
    }
    
    fun setKeyboardShown(shown: Boolean) {
        // Hiding also clears the current focus, so the focused row's listener restores its normal
        // background. Both branches use a fixed 130 dp offset.
        if (!shown) {
            getCurrentFocus()?.clearFocus()
            adjustScroll(shown, AppUtils.dipToPx(130))
        } else {
            adjustScroll(shown, AppUtils.dipToPx(130))
        }
        keyboardShown = shown
    }
    
    private fun adjustScroll(shown: Boolean, offset: Int) {
        // Does nothing once the view or svRoot is gone, for example when a keyboard callback
        // arrives after teardown.
        view?.findViewById<ScrollView>(R.id.svRoot) ?: return
        
        if (shown) {
            // Example: display 1200, offset 240, svRoot height 800 and nav bar 48 give 112. With
            // defaultTopMargin 123 the target stays 112. A 1000 px svRoot gives −88, which is
            // clamped to 0.
            var targetMarginTop = AppUtils.getDisplayHeight(context).toInt() - offset - requireView().findViewById<ScrollView>(R.id.svRoot)!!.height - AppUtils.getNavBarHeightIfExist(context)
            if (targetMarginTop < 0) {
                targetMarginTop = 0
            }
            if (targetMarginTop > defaultTopMargin) {
                targetMarginTop = defaultTopMargin
            }
            
            val layoutParams = requireView().findViewById<ScrollView>(R.id.svRoot)!!.layoutParams as FrameLayout.LayoutParams
            // Each animation starts from the current margin, so a show or hide that interrupts a
            // running animation continues from where it is.
            val animator = ValueAnimator.ofFloat(
                *floatArrayOf(
                    layoutParams.topMargin.toFloat(),
                    targetMarginTop.toFloat()
                )
            )
            animator.duration = 150
            animator.addUpdateListener { valueAnimator ->
                val topMargin = (valueAnimator.animatedValue as Float).toInt()
                layoutParams.setMargins(0, topMargin, 0, 0)
                // The same params object is changed on every frame and reassigned, which forces a
                // new layout pass.
                requireView().findViewById<ScrollView>(R.id.svRoot)!!.layoutParams = layoutParams
            }
            animator.start()
        } else {
            // Hiding always animates back to defaultTopMargin, whatever offset was used to raise
            // the layout.
            val layoutParams = requireView().findViewById<ScrollView>(R.id.svRoot)!!.layoutParams as FrameLayout.LayoutParams
            val animator = ValueAnimator.ofFloat(
                *floatArrayOf(
                    layoutParams.topMargin.toFloat(),
                    defaultTopMargin.toFloat()
                )
            )
            animator.duration = 150
            animator.addUpdateListener { valueAnimator ->
                val topMargin = (valueAnimator.animatedValue as Float).toInt()
                layoutParams.setMargins(0, topMargin, 0, 0)
                requireView().findViewById<ScrollView>(R.id.svRoot)!!.layoutParams = layoutParams
            }
            animator.start()
        }
    }
    
    fun focusView(view: View) {
        // Clearing the old focus first lets its listener switch back to the normal background.
        // Making the row focusable in touch mode lets requestFocus succeed on a LinearLayout.
        getCurrentFocus()?.clearFocus()
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()
    }
}
