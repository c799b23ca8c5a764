/*
 * Shows a waiting screen while a live lesson's resources download, then hands over to
 * LiveRoomActivity. onCreate picks the tablet or phone layout, starts the APNG animations and
 * schedules a 15-second fallback, and initData reads the launching intent and starts the download
 * through LiveRoomProvider. Three paths lead into the room: a finished download, a download error,
 * or the manual button shown after the timeout. All of them go through openLiveRoom, whose
 * liveRoomOpening flag lets only the first one proceed. The intent extras are passed on to the
 * live room, plus flags for offline resources and the transition animation.
 */
package com.calmevex.stu.ui.live

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.analytics.TrackEventBuilder
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ConfirmDialog
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.gyf.immersionbar.BarHide
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.bean.ClassDetailWrapper
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage
import com.calmevex.stu.ui.live.factory.LiveRoomProvider
import com.calmevex.stu.ui.live.factory.LiveSessionInfo
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.LiveRoomTransition
import com.calmevex.stu.util.setDebouncedClick
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_live_room_transition_page_phone.*

class LiveRoomTransitionPageActivity : BaseDaggerActivity() {

	// Needed by initData: if the extra is missing or of another type it stays null, and the !! in
	// initData throws.
	private var resourceData: LiveSessionInfo? = null
	private var classDetail: ClassDetailWrapper? = null
	private var firstClass = false
	private var showNetDialog = false
	private var sectionList: ArrayList<SectionPage>? = null
	private var evaluateOnline: Int? = null
	private var classGuideVideo: String? = null
	// Course type passed to startDownload; falls back to 5 when no class detail came with the
	// intent.
	private var courseType = 5
	// Set on the first openLiveRoom call and never cleared, so later download events or taps
	// cannot start a second live room.
	private var liveRoomOpening = false

	@Inject
	lateinit var viewModelFactory: ViewModelFactory

	private val viewModel: LiveRoomProvider by lazy {
		ViewModelProviders.of(this, viewModelFactory).get(LiveRoomProvider::class.java)
	}

	override fun initData() {
		super.initData()
		readIntentExtras()
		observeViewModel()
		// readIntentExtras has to run first, because this call uses the courseType and
		// resourceData that it fills in.
		viewModel.startDownload(courseType, resourceData!!)
	}

	private fun observeViewModel() {
		// The value is treated as a percentage of the track width, 250dp on a phone and 421dp on a
		// tablet. For example, 50 on a phone gives the head a left margin of 125dp converted to
		// pixels, which slides it along with the bar.
		viewModel.progress.observe(this, Observer { downloadProgress ->
			progress.progress = downloadProgress

			val layoutParams =
				iv_progress_head.layoutParams as ConstraintLayout.LayoutParams
			layoutParams.leftMargin =
				(downloadProgress / 100f * AppUtils.dipToPx(if (DeviceUtils.isTablet()) 421 else 250)).toInt()
			iv_progress_head.layoutParams = layoutParams
		})

		viewModel.downloadedFile.observe(this, Observer {
			openLiveRoom(true)
		})

		// A download error does not block entry: the room is still opened, but told not to use
		// offline resources.
		viewModel.error.observe(this, Observer {
			openLiveRoom(false)
		})
	}

	private fun loadLoadingAnimation() {
		val loadingDrawable = APNGDrawable(
			AssetStreamLoader(
				this,
				"offline_download_loading.png"
			)
		)
		loadingDrawable.setLoopLimit(-1)
		iv_loading.setImageDrawable(loadingDrawable)
	}

	private fun loadProgressHeadAnimation() {
		val progressHeadDrawable = APNGDrawable(
			AssetStreamLoader(
				this,
				"offline_download_progress_head.png"
			)
		)
		progressHeadDrawable.setLoopLimit(-1)
		iv_progress_head.setImageDrawable(progressHeadDrawable)
	}

	private fun readIntentExtras() {
		intent?.also { cIntent ->
			resourceData = intent.getSerializableExtra("resourceData") as? LiveSessionInfo
			classDetail = cIntent.getSerializableExtra("class_detail") as? ClassDetailWrapper
			firstClass = cIntent.getBooleanExtra("isFirstClass", false)
			showNetDialog = cIntent.getBooleanExtra("isShowNetDialog", false)
			sectionList = cIntent.getParcelableArrayListExtra("sectionList")
			evaluateOnline = cIntent.getIntExtra("evaluate_online", 0)
			classGuideVideo = cIntent.getStringExtra("class_guide_video")
			courseType = classDetail?.courseType ?: 5
		}
	}

	// Back never leaves directly. A confirm dialog asks first; confirming reports the exit event
	// and finishes, while cancelling only dismisses the dialog.
	override fun onBackPressed() {
		ConfirmDialog(this,"还在赶往教室，确定要退出吗？",
			object :ConfirmDialog.ConfirmDialogListener{
				override fun onCancel(dialog: ConfirmDialog?) {
					dialog?.dismiss()
				}

				override fun onConfirm(dialog: ConfirmDialog?) {
					dialog?.dismiss()

					TrackEventBuilder.obtain().apply {
						setProject("客户端3.12.0")
						setKind(1)
						setPageName("课件预加载")
						setClickName("退出")
						setCourseId(classDetail?.courseId?:0L)
					}.report()
					finish()
				}
			}
		).show()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(
			if (DeviceUtils.isTablet()) R.layout.activity_live_room_transition_page_pad
			else R.layout.activity_live_room_transition_page_phone
		)

		// The on-screen back icon goes through the same confirm dialog as the system back key.
		iv_back.setDebouncedClick {
			onBackPressed()
		}

		// 15 秒后显示手动进入教室的入口
		iv_back.postDelayed(timeoutRunnable, 15 * 1000)

		// Manual entry reports the click and opens the room without offline resources, even if the
		// download is still running.
		iv_to_live_room.setDebouncedClick {

			TrackEventBuilder.obtain().apply {
				setProject("客户端3.12.0")
				setKind(1)
				setPageName("课件预加载")
				setClickName("进入教室")
				setCourseId(classDetail?.courseId?:0L)
			}.report()

			openLiveRoom(false)
		}

		loadLoadingAnimation()
		loadProgressHeadAnimation()
	}

	override fun onDestroy() {
		super.onDestroy()
		// Drops the pending 15-second callback so it cannot run after the activity is destroyed.
		iv_back.removeCallbacks(timeoutRunnable)
	}

	override fun onResume() {
		super.onResume()
		mImmersionBar
			.hideBar(BarHide.FLAG_HIDE_BAR)
			.init()
	}

	private fun openLiveRoom(isOfflineResource: Boolean) {
		if (liveRoomOpening) return
		liveRoomOpening = true
		LiveRoomTransition.showEnterAnimation(this, object : Animator.AnimatorListener {
			override fun onAnimationRepeat(animation: Animator) {

			}

			// The live room starts only after the enter animation ends, and then this page
			// finishes itself.
			override fun onAnimationEnd(animation: Animator) {
				val intent = Intent(this@LiveRoomTransitionPageActivity, LiveRoomActivity::class.java)
				// If a LiveRoomActivity is already in the task, CLEAR_TOP closes the activities
				// above it instead of stacking another copy on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				intent.putExtra("class_detail", classDetail)
				intent.putExtra("isFirstClass", firstClass)
				intent.putExtra("isShowNetDialog", showNetDialog)
				intent.putExtra("sectionList", sectionList)
				intent.putExtra("evaluate_online", evaluateOnline)
				intent.putExtra("class_guide_video", classGuideVideo)
				intent.putExtra("is_use_offline_resource", isOfflineResource)
				intent.putExtra("is_show_transition_animation", true)
				startActivityForResult(intent, 2001)
				// The live room gets no enter animation, and this page fades out with cloud_alpha.
				overridePendingTransition(0, R.anim.cloud_alpha)
				finish()
			}

			override fun onAnimationCancel(animation: Animator) {

			}

			override fun onAnimationStart(animation: Animator) {

			}
		})
	}

	// Runs 15 seconds after onCreate unless the activity is destroyed first. It reveals the manual
	// entry row and reports that it was shown, with kind 0 instead of the kind 1 used for clicks.
	private val timeoutRunnable = Runnable {
		ll_to_live_room?.visibility = View.VISIBLE

		TrackEventBuilder.obtain().apply {
			setProject("客户端3.12.0")
			setPageName("课件预加载")
			setKind(0)
			setClickName("进入教室")
			setCourseId(classDetail?.courseId?:0L)
		}.report()
	}
}
