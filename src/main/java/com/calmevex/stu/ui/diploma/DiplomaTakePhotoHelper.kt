package com.calmevex.stu.ui.diploma

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.ui.diploma.factory.HeadPictureViewModel

/**
 * Binds the head-photo screen to its view model: once the cropped photo is saved, the screen
 * returns its path as "headPicturePath" to the certificate screen.
 */
class DiplomaTakePhotoHelper(activity: BaseActivity, viewModel: HeadPictureViewModel) {
    init {
        viewModel.getHeadPictureLiveData().observe(activity, Observer { path ->
            activity.hideWaitDialog()
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("headPicturePath", path))
            activity.finish()
        })
    }
}
