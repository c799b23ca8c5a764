/*
 * Shows a generated diploma certificate, lets the student add a graduation photo, and lets them
 * share or save the image. onCreate reads the certificate bean, course id and level from the
 * intent, wires the buttons, subscribes to CertificateViewModel and asks it to generate the
 * certificate. The resulting bitmap is kept in a field and shown. Taking a photo opens
 * DiplomaTakePhotoActivityPhone with request code 1, and the path it returns triggers regeneration
 * with the head picture. The share and save buttons pass the cached bitmap and hasPhoto() to the
 * view model, while animateShareViewsIn slides the page up after the first layout.
 */
package com.calmevex.stu.ui.diploma.phone

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.bean.AccCertificateBean
import com.calmevex.stu.ui.diploma.factory.CertificateViewModel
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.ViewClickUtils
import app.ui.dialog.ConfirmDialog

class DiplomaActivityPhone : BaseActivity() {
    private lateinit var viewModel: CertificateViewModel
    /**
     * Latest certificate image from the view model. It stays null until the first bitmap arrives,
     * and the share and save calls receive whatever is here at click time.
     */
    private var bitmap: Bitmap? = null
    /**
     * Created on the first save-state event and reused after that, so later events show the same
     * dialog instead of building a new one.
     */
    private var tipDialog: ConfirmDialog? = null

    private var diplomaInfo: AccCertificateBean? = null
    private var courseId:Long = 0
    private var level:Int = 0
    /**
     * Path returned by the photo screen. It stays empty until a photo comes back, and hasPhoto()
     * treats a blank path as no photo.
     */
    private var headPicturePath=""

    private fun observeViewModel() {
        // Both the bitmap event and the generate-state event close the wait dialog opened before
        // generation, so whichever arrives first dismisses it.
        viewModel.getBitmapLiveData().observe(this, Observer {
            hideWaitDialog()
            bitmap = it
            findViewById<ImageView>(R.id.iv_diploma).setImageBitmap(it)
        })

        viewModel.getGenerateStateLiveData().observe(this, Observer {
            hideWaitDialog()
        })



        // The event's value is not read here. Each save-state event shows the prompt to take a
        // graduation photo, and confirming opens the photo screen with request code 1, which
        // onActivityResult handles.
        viewModel.getSaveStateLiveData().observe(this, Observer {
            if ( tipDialog == null) {
                tipDialog=ConfirmDialog(
                    this, "你还没有拍摄毕业照哦~",
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {

                            tipDialog?.dismiss()

                            startActivityForResult(
                                Intent(
                                    this@DiplomaActivityPhone,
                                    DiplomaTakePhotoActivityPhone::class.java
                                ), 1
                            )
                        }

                        override fun onCancel() {}
                    }
                )

            }
            tipDialog?.setConfirmText("去拍摄")
            tipDialog?.show()
        })
    }

    /**
     * True when the bean carries a non-blank portrait or a photo path has been returned. For
     * example, a null portrait with headPicturePath "" gives false.
     */
    private fun hasPhoto(): Boolean {
        val portrait=diplomaInfo?.userInfo?.portrait
        return (!portrait.isNullOrBlank())||
                headPicturePath.isNotBlank()
    }


    /**
     * Hides the container and the three share buttons below their final places, then animates them
     * back once the layout has a size.
     */
    private fun animateShareViewsIn(){
        val shareViews = listOf<View>(
            findViewById<TextView>(R.id.tv_share_friends),
            findViewById<TextView>(R.id.tv_share_wechat),
            findViewById<TextView>(R.id.tv_share_local_save)
        )


        //开始进入场景动画，为下面动画做准备
        findViewById<ConstraintLayout>(R.id.root_container).viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                //View绘制完成才可进入动画
                if(findViewById<ConstraintLayout>(R.id.root_container).measuredHeight>0){
                    findViewById<ConstraintLayout>(R.id.root_container).viewTreeObserver.removeOnGlobalLayoutListener(this);
                    // Pushes the container down by its full height so it starts just off-screen.
                    findViewById<ConstraintLayout>(R.id.root_container).translationY=findViewById<ConstraintLayout>(R.id.root_container).measuredHeight.toFloat()

                    // 60dp converted to pixels. At density 3.0 this is 180px, so a button measured
                    // at 120px starts 300px below its place.
                    val paddingBottom=resources.displayMetrics.density* 60
                    //分享按钮先移出底部，容器动画结束后再逐个弹入
                    shareViews.forEach { view ->
                        view.translationY =view.measuredHeight+paddingBottom
                    }
                    findViewById<ConstraintLayout>(R.id.root_container).animate().translationY(0f).setListener(object : AnimatorListenerAdapter(){
                        override fun onAnimationEnd(animation: Animator?) {

                            // Runs only after the container has reached its place. Start delays of
                            // 0, 100 and 200ms make the three buttons bounce in one after another,
                            // each over 400ms with the elastic curve.
                            shareViews.forEachIndexed { index, view ->
                                view.animate().translationY(
                                    0f
                                ).setDuration(400).setInterpolator(ElasticOutInterpolator)
                                    .setStartDelay(index * 100L)
                                    .start()
                            }

                        }
                    }).setDuration(400)
                        .start()
                }
            }
        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the tip dialog and the take-photo button use request code 1. A cancelled result or
        // a null intent leaves the current certificate as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data!=null) {
            // A missing extra becomes an empty path, which hasPhoto() treats as no photo, but
            // regeneration is still requested.
            headPicturePath=data.getStringExtra("headPicturePath")?:""
            showWaitDialog()
            viewModel.generateCertificateWithHead(this,diplomaInfo,headPicturePath)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diploma_phone)


        // The factory builds the view model together with its completion-request dependency.
        viewModel = ViewModelProviders.of(this,
            DiplomaViewModelFactory()
        )
            .get(CertificateViewModel::class.java)


        diplomaInfo=intent.getParcelableExtra<AccCertificateBean>("diploma_info")
        courseId=intent.getLongExtra("courseId",0)
        level=intent.getIntExtra("level",0)

        // Records completion only when the status is 0. A null bean or level certificate makes the
        // comparison false, so nothing is recorded.
        if(diplomaInfo?.levelCertificate?.completeStatus==0){
            viewModel.recordCertificate(courseId,level )
        }

        animateShareViewsIn()
        val portrait=diplomaInfo?.userInfo?.portrait
         // Shows the photo tip whenever portrait is non-null, even if it is blank. The tip is
         // hidden again once camera permission is granted.
         if(portrait!=null){
             findViewById<ImageView>(R.id.iv_take_photo_tip).visibility=View.VISIBLE
        }


        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(R.id.iv_close)) {
            finish()
        }

        ViewClickUtils.setDebouncedClick( findViewById<ImageView>(R.id.iv_take_photo)) {
            // Camera permission must be granted before the photo screen opens. On denial only a
            // toast is shown.
            requestCASPermission(object : BaseActivity.PermissionGrantedCallback {
                override fun run() {
                    findViewById<ImageView>(R.id.iv_take_photo_tip).visibility=View.GONE
                    startActivityForResult(
                        Intent(
                            this@DiplomaActivityPhone,
                            DiplomaTakePhotoActivityPhone::class.java
                        ), 1
                    )
                }
            }, object : BaseActivity.PermissionDeniedCallback {
                override fun run(permissions: Array<out String>, otherPermissions: Array<out String>?) {
                    ToastUtils.showToastSafely(this@DiplomaActivityPhone, "权限被拒绝",
                        Toast.LENGTH_LONG)
                }
            })
        }


        ViewClickUtils.setDebouncedClick(findViewById<TextView>(R.id.tv_share_friends)) {
            // Passes 1 (the timeline) for this button and 0 (a chat) for the WeChat button, as the
            // tablet does. Both pass the current bitmap and hasPhoto().
            viewModel.saveCertificateImage(this,1,hasPhoto(),bitmap)
        }

        ViewClickUtils.setDebouncedClick(findViewById<TextView>(R.id.tv_share_wechat)) {
            viewModel.saveCertificateImage(this,0,hasPhoto(),bitmap)
        }


        ViewClickUtils.setDebouncedClick(findViewById<TextView>(R.id.tv_share_local_save)) {
            // Saving to the album asks for storage permission first. On denial a toast asks the
            // user to enable it in settings.
            requestStoragePermission(object : BaseActivity.PermissionGrantedCallback {
                override fun run() {
                    viewModel.saveBitmapToAlbum(this@DiplomaActivityPhone,hasPhoto(),bitmap)
                }
            },object : BaseActivity.PermissionDeniedCallback {
                override fun run(permissions: Array<out String>, otherPermissions: Array<out String>?) {
                    ToastUtils.showDefaultToastSafely(
                        this@DiplomaActivityPhone,
                        "图片保存失败，请到设置中打开权限"
                    )
                }

            })

        }
        // Observers are attached before generation starts, so its events close the wait dialog
        // opened on the next line.
        observeViewModel()

        showWaitDialog(false)
        viewModel.generateCertificate(this,diplomaInfo)

    }



    override fun onResume() {
        super.onResume()
        // Re-applied on every resume. It pads the title bar for the status bar, uses dark status
        // bar text and leaves the navigation bar unstyled.
        ImmersionBar.with(this).titleBar(findViewById<FrameLayout>(R.id.fl_title_bar))
            .statusBarDarkFont(true)
            .navigationBarEnable(false).init()
    }
}
