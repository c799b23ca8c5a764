/*
 * Shows a generated certificate image in a dialog and lets the user add a head photo, share the
 * image or save it to the album. Arguments from newInstance are read in initViews, which also sets
 * up the view model, the click handlers and the observers, and starts the first certificate
 * generation. The generated bitmap arrives through a LiveData, is shown and kept in shareBitmap,
 * and every share or save click passes that bitmap on. Taking a photo starts
 * DiplomaTakePhotoActivityPad with request code 1, and onActivityResult regenerates the
 * certificate with the returned head picture path.
 */
package com.calmevex.stu.ui.diploma.pad

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.share.wechat.PermissionRequester
import app.ui.dialog.ConfirmDialog
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDialogFragment
import com.calmevex.stu.bean.AccCertificateBean
import com.calmevex.stu.ui.diploma.factory.CertificateViewModel
import com.calmevex.stu.ui.diploma.phone.DiplomaViewModelFactory
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.setDebouncedClick
import kotlinx.android.synthetic.main.dialog_diploma_pad.*

class DiplomaShareFragment : BaseDialogFragment() {

    private lateinit var mViewModel: CertificateViewModel

    private var courseId: Long = 0
    private var level = 0

    private var accCertificate: AccCertificateBean? = null

    private var headPicturePath: String = ""

    private fun observeViewModel() {
        // Each emitted bitmap replaces shareBitmap, so the share and save buttons always use the
        // latest generated image, including the one rebuilt with the head photo.
        mViewModel.getBitmapLiveData().observe(this, Observer { bitmap ->
            shareBitmap = bitmap
            iv_diploma.setImageBitmap(bitmap)
        })
        // The emitted value is ignored, so every emission opens a new prompt that sends the user
        // to take a photo.
        mViewModel.getSaveStateLiveData().observe(this, Observer {
            tipDialog = ConfirmDialog(requireContext(), "你还没有拍摄毕业照哦~",
                object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        tipDialog?.dismiss()
                        val intent = Intent(requireContext(), DiplomaTakePhotoActivityPad::class.java)
                        // Uses the same request code 1 as the camera button so onActivityResult
                        // handles both paths.
                        startActivityForResult(intent, 1)
                    }

                    override fun onCancel() {}
                })
            tipDialog?.setConfirmText("去拍摄")
            tipDialog?.show()
        })
    }

    // True if the bean has a non-blank portrait or a photo path came back from the camera. For
    // example, with a null portrait and the path "/img/a.jpg" this is false || true, which is
    // true.
    private fun hasHeadPicture(): Boolean = accCertificate?.userInfo?.portrait?.isNotBlank()
        ?: false || headPicturePath.isNotBlank()

    private var shareBitmap: Bitmap? = null
    private var tipDialog: ConfirmDialog? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture or a missing result intent leaves headPicturePath and the current
        // image as they are.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing extra becomes an empty string, so hasHeadPicture() stays false unless the
            // bean has a portrait.
            headPicturePath = data.getStringExtra("headPicturePath") ?: ""
            mViewModel.generateCertificateWithHead(requireContext(), accCertificate, headPicturePath)
        }
    }

    override fun initViews(view: View) {

        // Missing keys fall back to 0, and a missing bean leaves accCertificate null, which the
        // later optional calls simply skip.
        arguments?.let {
            courseId = it.getLong("courseId", 0L)
            level = it.getInt("level", 0)
            accCertificate = it.getParcelable("diploma_info")
        }

        mViewModel = ViewModelProviders.of(this,
            DiplomaViewModelFactory()
        )
            .get(CertificateViewModel::class.java)

        accCertificate?.levelCertificate?.let {
            // The certificate is recorded only while its completeStatus is 0.
            if (it.completeStatus == 0) {
                mViewModel.recordCertificate(courseId, level)
            }
        }

        // The tip shows whenever the portrait field is non-null, even if it is blank.
        accCertificate?.userInfo?.portrait?.let {
            iv_take_photo_tip.visibility = View.VISIBLE
        }

        iv_close.setDebouncedClick { dismissIfShowing() }

        iv_take_photo.setDebouncedClick {
            // The camera activity opens only once all three permissions are granted, and no denial
            // callback is passed here.
            permissionHelper.request(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                object: PermissionRequester.PermissionAction {
                    override fun run() {
                        iv_take_photo_tip.visibility = View.GONE
                        val intent = Intent(requireContext(), DiplomaTakePhotoActivityPad::class.java)
                        startActivityForResult(intent, 1)
                    }
                }
            )
        }

        iv_share_wechat.setDebouncedClick {
            // The second argument is 0 here and 1 for the friends button, which tells the two
            // share targets apart in the same view model call.
            mViewModel.saveCertificateImage(appContext, 0, hasHeadPicture(), shareBitmap)
        }

        iv_share_friends.setDebouncedClick {
            mViewModel.saveCertificateImage(appContext, 1, hasHeadPicture(), shareBitmap)
        }

        iv_share_local_save.setDebouncedClick {
            permissionHelper.request(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE),
                object : PermissionRequester.PermissionAction {
                    override fun run() {
                        // The bitmap is read when the permission grant arrives, not when the
                        // button was clicked.
                        mViewModel.saveBitmapToAlbum(appContext,
                            hasHeadPicture(), shareBitmap)
                    }
                },
                object : PermissionRequester.DeniedCallback {
                    override fun onDenied(rejected: Array<String>) {
                        ToastUtils.showDefaultToastSafely(appContext, "图片保存失败，请到设置中打开权限")
                    }
                })
        }

        // Observers are registered before generation starts so the first bitmap is shown in the
        // dialog.
        observeViewModel()
        mViewModel.generateCertificate(requireContext(), accCertificate)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_diploma_pad
    }

    override fun isCancelableOnTouchOutside(): Boolean {
        return false
    }

    override fun getDialogTheme(): Int {
        return R.style.CommProgressDialog
    }

    companion object Factory {
        /**
         * The bundle keys must match the ones read in initViews.
         */
        fun newInstance(accCertificateBean: AccCertificateBean, courseId: Long, level: Int): DiplomaShareFragment {
            val fragment = DiplomaShareFragment()
            fragment.arguments = bundleOf(
                "diploma_info" to accCertificateBean,
                "courseId" to courseId,
                "level" to level)
            return fragment
        }
    }

}
