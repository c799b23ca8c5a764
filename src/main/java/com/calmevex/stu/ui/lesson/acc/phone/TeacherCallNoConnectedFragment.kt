/*
 * Shows the incoming-call screen that comes before a teacher call is answered. onViewCreated shows
 * a loading indicator and asks the injected view model for a background picture and the teacher
 * video. Each of the two observers sets its own ready flag and calls connectCall, which continues
 * only once both have arrived. It then hides the loading indicator, shows the answer button, sets
 * the background, loops the ringtone and starts an SVGA animation. Tapping answer requests camera
 * permission. If granted, the ringtone stops and the view model is told to dismiss the screen; if
 * denied, a dialog offers to open the app's system settings.
 */
package com.calmevex.stu.ui.lesson.acc.phone

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import com.gyf.immersionbar.ImmersionBar
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseFragment
import com.calmevex.stu.bean.ACCLessonLevelTestBean
import com.calmevex.stu.ui.lesson.acc.detail.TeacherCallViewModel
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.SoundPlayer
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.ViewClickUtils
import app.config.StoragePaths
import app.share.wechat.PermissionRequester
import app.ui.dialog.ConfirmDialog

class TeacherCallNoConnectedFragment : BaseFragment() {


    private var viewModel: TeacherCallViewModel? = null

    private var dialog: ConfirmDialog? = null

    /**
     * Holds the picture from the view model until connectCall shows it.
     */
    private var bitmap: Bitmap? = null

    /**
     * In this code, neither ready flag is ever reset after it is set. Once both are true,
     * connectCall runs in full on every later delivery.
     */
    private var imageReady: Boolean = false;

    private var audioReady: Boolean = false;

    private val permissionHelper = PermissionRequester.create(this)

    private var player: SoundPlayer? = SoundPlayer.create()

    /**
     * Produces basicSoundPath followed by "/client_TeacherCall_Ring.mp3".
     */
    private val ringtonePath =
        "%s/%s.mp3".format(StoragePaths.basicSoundPath, "client_TeacherCall_Ring")

    // Replays the ringtone each time it finishes
    private val playerListener = object : SoundPlayer.PlayCallback() {
        override fun onStatusChanged(status: SoundPlayer.PlayStatus) {
            if (status == SoundPlayer.PlayStatus.COMPLETE) {
                playRingtone()
            }
        }
    }

    companion object {

        fun newInstance(bean: ACCLessonLevelTestBean?): TeacherCallNoConnectedFragment {
            return TeacherCallNoConnectedFragment().apply {
                // The bean can be null. It is stored as a Parcelable and read back in
                // onViewCreated.
                arguments = bundleOf("level_test_info" to bean)
            }
        }
    }

    private fun observeViewModel() {
        viewModel?.backgroundBitmap?.observe(this) {
            bitmap = it
            imageReady = true
            // The order of arrival does not matter. If the bitmap arrives first, this call returns
            // early, and the later video delivery completes the connection.
            connectCall()
        }

        viewModel?.teacherVideoFile?.observe(this) {
            // Only the fact that the video arrived is recorded; the file itself is not used on
            // this screen.
            audioReady = true
            connectCall()
        }

        viewModel?.errorEvent?.observe(this) {
            // An error only hides the loading indicator. It does not set either ready flag, so
            // connectCall still waits.
            dismissLoading()
        }
    }

    private fun isReady(): Boolean {
        return imageReady && audioReady
    }

    private fun playRingtone() {
        player?.play(ringtonePath, playerListener)
    }

    /**
     * 缺失权限的弹窗
     */
    private fun requestCameraPermission() {
        permissionHelper.request(arrayOf(Manifest.permission.CAMERA),
            object : PermissionRequester.PermissionAction {
                override fun run() {
                // The ringtone is stopped before dismissing, because its completion callback would
                // otherwise keep restarting it.
                player?.stopAndRelease()
                viewModel?.onDismissClicked()
                }
            }, object : PermissionRequester.DeniedCallback {
              override fun onDenied(deniedPermissions: Array<String>) {
                // The dialog is shown only when at least one permission was actually denied.
                if (deniedPermissions.isNotEmpty()) {
                    // The dialog is built once and reused on later denials, so the same listener
                    // and button texts apply each time.
                    if (null == dialog) {
                        dialog = ConfirmDialog(
                            context,
                            "您已经禁止了相机，是否现在去开启",
                            object : ConfirmDialog.ConfirmListener {
                                override fun onConfirm() {
                                    startActivity(
                                        Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        ).apply {
                                            // A package: URI makes the settings screen open this
                                            // app's own details page.
                                            data = Uri.parse("package:${requireContext().packageName}")
                                            addCategory(Intent.CATEGORY_DEFAULT)
                                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        }
                                    )
                                    dialog?.dismiss()
                                }

                                override fun onCancel() {
                                    dialog?.dismiss()
                                }

                            })
                        dialog?.setButtonTexts("好的", "取消")
                    }
                    dialog?.show()
                }
              }
            })
    }


    private fun connectCall() {
        // Both the picture and the video must have arrived before the call screen can switch to
        // its connected state.
        if (!isReady()) {
            return
        }
        dismissLoading()
        requireView().findViewById<ImageView>(R.id.iv_line_connected)
            .visibility = View.VISIBLE

        // A local copy is taken so that one read of the mutable field is passed to the ImageView.
        val tempBitmap = bitmap
        requireView().findViewById<ImageView>(R.id.iv_background).setImageBitmap(tempBitmap)
        playRingtone()
        playBackgroundAnimation()
    }

    private fun playBackgroundAnimation() {
        SVGAParser(requireContext()).decodeFromAssets(
            "teacher_call_head_picture_bg.svga",
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // Decoding finishes asynchronously and may complete after the view is gone, in
                    // which case nothing is done.
                    val rootView = this@TeacherCallNoConnectedFragment.view ?: return
                    val drawable = SVGADrawable(videoItem)
                    rootView.findViewById<SVGAImageView>(R.id.siv_teacher_head_pic_background)
                        .setImageDrawable(drawable)
                    rootView.findViewById<SVGAImageView>(R.id.siv_teacher_head_pic_background)
                        .startAnimation()
                }

                // Parse failures are ignored, and the background then stays static.
                override fun onError() {}
            }
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        if (DeviceUtils.isTablet()) {
            return inflater.inflate(
                R.layout.fragment_teacher_call_no_connected_pad,
                container,
                false
            )
        } else {
            return inflater.inflate(
                R.layout.fragment_teacher_call_no_connected_phone,
                container,
                false
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the ringtone loop and the SVGA animation together with the view.
        player?.stopAndRelease()
        requireView().findViewById<SVGAImageView>(R.id.siv_teacher_head_pic_background).stopAnimation()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The spread turns Array<out String> into the Array<String> that the helper expects, so it
        // can match the result to its pending request.
        permissionHelper.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, so the transparent navigation bar comes back after returning
        // from another screen.
        ImmersionBar.with(this).transparentNavigationBar().init()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null when the fragment was created without arguments or with a null bean. It is passed
        // on to both load calls unchanged.
        val bean = arguments?.getParcelable<ACCLessonLevelTestBean>("level_test_info")

        viewModel?.applyAspectRatio(requireView().findViewById<ImageView>(R.id.iv_background))

        ViewClickUtils.setDebouncedClick(
            requireView().findViewById<ImageView>(
                R.id.iv_back
            )
        ) {
            viewModel?.postExitEvent(true)
        }

        ViewClickUtils.setDebouncedClick(
            requireView().findViewById<ImageView>(
                R.id.iv_line_connected
            )
        ) {
            // Taps before both resources have arrived do not request permission; a toast is shown
            // instead.
            if (isReady()) {
                requestCameraPermission()
            } else {
                ToastUtils.showDefaultToastSafely(requireContext(), "无法接通");
            }
        }

        // The loading indicator stays up until connectCall or an error event hides it.
        observeViewModel()
        showLoading(false)
        viewModel?.loadBackgroundPicture(bean)
        viewModel?.loadTeacherVideo(bean)
    }

    fun setViewModel(viewModel: TeacherCallViewModel) {
        this.viewModel = viewModel
    }

}
