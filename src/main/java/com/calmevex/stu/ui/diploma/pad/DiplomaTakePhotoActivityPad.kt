/*
 * Captures a head photo with the front camera and passes it to HeadPictureViewModel, together with
 * the preview size and the position of the mask ring. The view model comes from the injected
 * factory, and a DiplomaTakePhotoHelper is built with this activity and the view model but is not
 * kept. Each shutter click saves a photo into the image directory, shows a wait dialog and then
 * calls processPicture.
 */
package com.calmevex.stu.ui.diploma.pad

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import app.inject.viewmodel.ViewModelFactory
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.ui.diploma.DiplomaTakePhotoHelper
import com.calmevex.stu.ui.diploma.factory.HeadPictureViewModel
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.camera.CameraApi
import com.calmevex.stu.util.camera.CameraController
import com.calmevex.stu.util.camera.CameraType
import com.calmevex.stu.util.camera.TakePhotoCallback
import com.calmevex.stu.util.setDebouncedClick
import kotlinx.android.synthetic.main.activity_diploma_take_photo_pad.*
import java.io.File
import javax.inject.Inject

class DiplomaTakePhotoActivityPad : BaseDaggerActivity() {

    @Inject lateinit var viewModelFactory: ViewModelFactory

    private lateinit var mViewModel: HeadPictureViewModel
    private lateinit var mCameraManager: CameraController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diploma_take_photo_pad)

        mViewModel = ViewModelProviders.of(this, viewModelFactory).get(HeadPictureViewModel::class.java)

        // The instance is not stored, so whatever it does has to come from its constructor.
        DiplomaTakePhotoHelper(this, mViewModel)

        // Front camera through the Camera2 API, previewed in cp_front_preview
        val builder = CameraController.CameraBuilder(this)
        builder.setCameraApi(CameraApi.CAMERA2)
        builder.setPreview(cp_front_preview)
        builder.setCameraType(CameraType.FRONT)
        builder.setLifecycleOwner(this)
        // The builder is given this activity as lifecycle owner, so the controller can follow the
        // activity lifecycle.
        mCameraManager = builder.build()

        iv_back.setDebouncedClick {
            finish()
        }

        iv_take_photo.setDebouncedClick {
            mCameraManager.takePhoto(StorageUtil.getImageDir(this), object : TakePhotoCallback {

                override fun onPhotoTaken(photo: File) {
                    // The wait dialog is shown before processing starts, and this class never
                    // dismisses it.
                    showWaitDialog()
                    // The preview's measured size is read at capture time and passed with the mask
                    // ring's horizontal bias, vertical bias and radius, so the photo can be
                    // related to what the preview showed.
                    mViewModel.processPicture(cp_front_preview.measuredWidth.toFloat(),
                        cp_front_preview.measuredHeight.toFloat(),
                        dmv_mask.ringHorizontalBias,
                        dmv_mask.ringVerticalBias,
                        dmv_mask.ringRadius,
                        photo)
                }

            })
        }
    }

    override fun onResume() {
        super.onResume()
        // The transparent immersion bar is applied again on every resume.
        mImmersionBar.transparentBar().init()
    }

}
