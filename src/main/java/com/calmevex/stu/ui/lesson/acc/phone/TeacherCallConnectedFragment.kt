/*
 * Shows the connected state of a teacher call: a front-camera preview next to a teacher video that
 * starts playing when the view model delivers its file. The view model is passed in through
 * setViewModel rather than created here, and every call on it is skipped while it is null. A
 * CallHandler shows the hang-up button when the root is tapped and hides it three seconds later.
 * When playback reaches its end, the call is recorded as completed with the course and level from
 * the arguments, and an exit event is posted. The shared player is released in onDestroy.
 */
package com.calmevex.stu.ui.lesson.acc.phone

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlaybackException
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseFragment
import com.calmevex.stu.ui.lesson.acc.detail.TeacherCallViewModel
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.util.camera.CameraApi
import com.calmevex.stu.util.camera.CameraController
import com.calmevex.stu.util.camera.CameraPreview
import com.calmevex.stu.util.camera.CameraType
import com.calmevex.stu.util.camera.RoundRectOutlineProvider
import com.calmevex.stu.video.ExoVideoView
import com.calmevex.stu.video.PlayerManager
import com.calmevex.stu.util.AppUtils
import java.io.File
import java.lang.ref.WeakReference

class TeacherCallConnectedFragment : BaseFragment() {

    /**
     * Message 0 shows the hang-up button and message 1 hides it; see CallHandler.
     */
    private val handler = CallHandler(this)

    private var viewModel: TeacherCallViewModel? = null

    private var courseId: Int = 0

    private var level: Int = -1

    companion object {
        fun newInstance(courseId: Int, level: Int): TeacherCallConnectedFragment {
            return TeacherCallConnectedFragment().apply {
                arguments = bundleOf("courseId" to courseId, "level" to level)
            }
        }
    }

    /**
     * 0: show the hang-up button and hide it again after 3 seconds; 1: hide it.
     */
    private class CallHandler(teacherCallConnectedFragment: TeacherCallConnectedFragment) :
        Handler() {
        /**
         * The fragment is held weakly, so a pending delayed message does not keep it reachable. A
         * message that arrives after the fragment is collected is dropped by the null check in
         * handleMessage.
         */
        private val activityRef = WeakReference(teacherCallConnectedFragment)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = activityRef.get() ?: return
            when (msg.what) {
                0 -> {
                    activity.view?.findViewById<ImageView>(R.id.iv_hang_up_phone)?.visibility =
                        View.VISIBLE
                    // Clearing every pending message first makes each tap restart the three-second
                    // window instead of queuing several hides. For example, taps at 0 s and 2 s
                    // hide the button at 5 s, not at 3 s.
                    activity.handler.removeCallbacksAndMessages(null)
                    activity.handler.sendEmptyMessageDelayed(1, 3000)
                }

                1 -> {
                    activity.view?.findViewById<ImageView>(R.id.iv_hang_up_phone)
                        ?.visibility = View.INVISIBLE
                }
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        if (DeviceUtils.isTablet()) {
            return inflater.inflate(
                R.layout.fragment_teacher_call_connected_pad,
                container,
                false
            )
        } else {
            return inflater.inflate(
                R.layout.fragment_teacher_call_connected_phone,
                container,
                false
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        // PlayerManager is a shared instance, so this releases the playback started in playVideo
        // for anything else that uses it too.
        PlayerManager.getInstance().release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs before the arguments are read and does nothing if setViewModel was not called
        // before the view was created.
        viewModel?.applyAspectRatio(requireView().findViewById<ExoVideoView>(R.id.evv_teacher_video))

        arguments?.let {
            // The defaults 0 and -1 are used when the arguments are missing. These fields are what
            // completeTeacherCall receives when the video ends.
            courseId = it.getInt("courseId", 0)
            level = it.getInt("level", -1)
        }

        ViewClickUtils.setDebouncedClick(
            requireView().findViewById<ImageView>(
                R.id.iv_back
            )
        ) {
            // Passes true to postExitEvent, while the end of playback passes false.
            viewModel?.postExitEvent(true)
        }


        ViewClickUtils.setDebouncedClick(
            requireView().findViewById<ImageView>(
                R.id.iv_hang_up_phone
            )
        ) {
            viewModel?.onExitClicked()
        }

        ViewClickUtils.setDebouncedClick(
            requireView().findViewById<ConstraintLayout>(
                R.id.cl_root
            )
        ) {
            // This goes through the handler so that a tap shares the same reset-and-rehide logic
            // as message 0.
            handler.sendEmptyMessage(0)
        }
        // Schedules the first hide three seconds after the view is created, so the button
        // disappears even if the user never taps.
        handler.sendEmptyMessageDelayed(1, 3000)

        setupCameraPreview()

        observeViewModel()
    }

    private fun observeViewModel() {
        // The fragment itself is the lifecycle owner, not its view, and each file that is
        // delivered is passed to playVideo.
        viewModel?.teacherVideoFile?.observe(this) { file ->
            playVideo(file)
        }
    }


    private fun setupCameraPreview() {
        // Outline clipping needs API 21. On older versions the corners stay square, but the camera
        // is still set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A 15 dp corner radius is converted to pixels for the current screen density.
            requireView().findViewById<FrameLayout>(R.id.cp_front_preview).outlineProvider =
                RoundRectOutlineProvider(AppUtils.dpToPx(requireContext(), 15.0).toFloat())
            requireView().findViewById<FrameLayout>(R.id.cp_front_preview).clipToOutline = true

            requireView().findViewById<FrameLayout>(R.id.evv_teacher_video).outlineProvider =
                RoundRectOutlineProvider(AppUtils.dpToPx(requireContext(), 15.0).toFloat())
            requireView().findViewById<FrameLayout>(R.id.evv_teacher_video).clipToOutline = true
        }
        // setLifecycleOwner ties the camera's lifetime to this fragment. The result of build() is
        // not kept.
        CameraController.CameraBuilder(requireContext()).apply {
            setCameraApi(CameraApi.CAMERA2)
            setPreview(requireView().findViewById<CameraPreview>(R.id.cp_front_preview))
            setCameraType(CameraType.FRONT)
            setLifecycleOwner(this@TeacherCallConnectedFragment)
            build()
        }
    }

    private fun playVideo(file: File) {
        // Playback uses the shared PlayerManager instance, and its player is then attached to the
        // video view.
        PlayerManager.getInstance().play(file, true)

        requireView().findViewById<ExoVideoView>(R.id.evv_teacher_video)
            .setPlayer(PlayerManager.getInstance().getPlayer())

        // Every call to playVideo adds a listener. Only STATE_ENDED is acted on, using the
        // courseId and level read in onViewCreated.
        PlayerManager.getInstance().addListener(object : PlayerManager.PlayerListener {

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    viewModel?.completeTeacherCall(courseId, level)
                    viewModel?.postExitEvent(false)
                }
            }

            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onPlayerError(error: ExoPlaybackException?) {
                // The toast helper receives the nullable context and error message as they are.
                ToastUtils.showDefaultToastSafely(context, error?.message)
            }
        })
    }

    fun setViewModel(viewModel: TeacherCallViewModel) {
        this.viewModel = viewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
