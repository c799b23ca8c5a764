/*
 * Captures a graduation photo with the front camera and passes it, with the circular mask's
 * geometry, to HeadPictureViewModel for processing. onCreate builds a Camera2-based
 * CameraController bound to the preview view and to this activity's lifecycle, and creates
 * DiplomaTakePhotoHelper with the activity and view model. The shutter saves the photo into the
 * app's image directory. Once the file exists, the preview size and the ring's biases and radius
 * are passed along so the ring region can be located in the photo.
 */
package com.calmevex.stu.ui.diploma.phone

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.ui.diploma.DiplomaMaskView
import com.calmevex.stu.ui.diploma.DiplomaTakePhotoHelper
import com.calmevex.stu.ui.diploma.factory.HeadPictureViewModel
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.util.camera.CameraApi
import com.calmevex.stu.util.camera.CameraController
import com.calmevex.stu.util.camera.CameraPreview
import com.calmevex.stu.util.camera.CameraType
import com.calmevex.stu.util.camera.TakePhotoCallback
import app.inject.viewmodel.ViewModelFactory
import java.io.File
import javax.inject.Inject

class DiplomaTakePhotoActivityPhone : BaseDaggerActivity() {
    /**
     * This is lateinit, so injection has to happen before onCreate reaches the ViewModelProviders
     * call, or that read throws.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: HeadPictureViewModel
    private lateinit var cameraManager: CameraController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diploma_take_photo_phone)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(HeadPictureViewModel::class.java)
        DiplomaTakePhotoHelper(this,viewModel)
        val cameraBuilder=CameraController.CameraBuilder(this)
        cameraBuilder.setCameraApi(CameraApi.CAMERA2)
        cameraBuilder.setPreview(findViewById(R.id.cp_front_preview))
        cameraBuilder.setCameraType(CameraType.FRONT)
        cameraBuilder.setLifecycleOwner(this)

        // Built only after the preview, front camera and lifecycle owner are set, so the
        // controller follows this screen's lifecycle.
        cameraManager=cameraBuilder.build()

        // 关闭
        ViewClickUtils.setDebouncedClick(findViewById<ImageView>( R.id.iv_close)) {
            finish()
        }

        // 拍照按钮
        ViewClickUtils.setDebouncedClick(findViewById<ImageView>( R.id.iv_take_photo)) {
            cameraManager.takePhoto(StorageUtil.getImageDir(this), object : TakePhotoCallback{
                override fun onPhotoTaken(file: File) {
                    // The wait dialog stays up while the view model processes the file.
                    showWaitDialog()
                    val cameraPreView=findViewById<CameraPreview>(R.id.cp_front_preview)
                    // Measured preview size in pixels, the frame against which the mask's biases
                    // and radius are read.
                    val w=cameraPreView.measuredWidth.toFloat()
                    val h= cameraPreView.measuredHeight.toFloat()

                    val diplomaMaskView = findViewById<DiplomaMaskView>(R.id.dmv_mask)
                    val horizontalBias=diplomaMaskView.ringHorizontalBias
                    val verticalBias=diplomaMaskView.ringVerticalBias
                    val radius=diplomaMaskView.ringRadius

                    viewModel.processPicture(w,h,  horizontalBias, verticalBias, radius, file)
                }

            })


        }

    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).titleBar(findViewById<FrameLayout>(R.id.fl_title_bar)).statusBarDarkFont(true).init()
    }


}
