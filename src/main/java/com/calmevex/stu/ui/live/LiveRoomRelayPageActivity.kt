/*
 * Acts as a short-lived relay in front of the live room. It reads the class extras, asks
 * LiveSessionProvider for resource info for the course type and waits under a progress dialog.
 * Whichever arrives first, an error or a session, picks the next screen and forwards all the
 * extras to it. The relay then finishes itself.
 */
package com.calmevex.stu.ui.live

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.bean.ClassDetailWrapper
import com.calmevex.stu.ui.lesson.lessonsections.SectionPage
import com.calmevex.stu.ui.live.factory.LiveSessionInfo
import com.calmevex.stu.ui.live.factory.LiveSessionProvider
import com.calmevex.stu.util.DeviceUtils
import app.inject.viewmodel.ViewModelFactory
import javax.inject.Inject

class LiveRoomRelayPageActivity : BaseDaggerActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var mViewModel: LiveSessionProvider

    private var classDetail: ClassDetailWrapper? = null
    private var isFirstClass: Boolean = false
    private var isShowNetDialog: Boolean = false
    private var sectionList: ArrayList<SectionPage>? = null
    private var evaluateOnline: Int? = null
    private var classGuideVideo: String? = null

    /**
     * Stays 5 unless the intent's class detail supplies a course type.
     */
    private var courseType: Int = 5

    override fun initData() {
        super.initData()
        mViewModel =
                ViewModelProviders.of(this, viewModelFactory)[LiveSessionProvider::class.java]

        readIntentExtras()
        observeViewModel()

        // Shown before the fetch and hidden only in navigateToRoom, so it stays up until a session
        // or an error arrives.
        showWaitDialog()
        mViewModel.fetchResourceInfo(courseType, classDetail?.accIndexInfo)
    }

    override fun onResume() {
        super.onResume()

        if (DeviceUtils.isTablet()) {
            mImmersionBar.transparentBar().init()
        } else {
            mImmersionBar
                    .statusBarDarkFont(true)
                    .navigationBarEnable(false)
                    .init()
        }
    }

    private fun observeViewModel() {
        mViewModel.error.observe(this, Observer {
            // Any error still moves on: it is turned into an inactive session with no offline
            // resource, which leads to LiveRoomActivity.
            navigateToRoom(LiveSessionInfo(false), false)
        })

        mViewModel.session.observe(this, Observer {
            // The paused flag becomes the offline-resource flag, which is only read when the
            // session is inactive.
            navigateToRoom(it, it.paused)
        })
    }

    private fun readIntentExtras() {
        intent?.let {
            classDetail =
                    it.getSerializableExtra("class_detail") as? ClassDetailWrapper
            isFirstClass = it.getBooleanExtra("isFirstClass", false)
            isShowNetDialog = it.getBooleanExtra("isShowNetDialog", false)
            sectionList = it.getParcelableArrayListExtra("sectionList")
            // Defaults to 0, so once the intent is read this field is non-null.
            evaluateOnline = it.getIntExtra("evaluate_online", 0)
            classGuideVideo = it.getStringExtra("class_guide_video")

            courseType = classDetail?.courseType ?: 5
        }
    }

    private fun navigateToRoom(session: LiveSessionInfo, useOfflineResource: Boolean) {
        // Skips navigation once the activity is finishing, for example when a second emission
        // arrives after the first has already navigated.
        if (isFinishing) return

        hideWaitDialog()
        val cls =
                if (session.active)
                    LiveRoomTransitionPageActivity::class.java else LiveRoomActivity::class.java
        Intent(this, cls).apply {
            // An active session goes to the transition page carrying the session itself. Otherwise
            // LiveRoomActivity is opened directly with the offline flag, clearing any activities
            // above an existing instance.
            if (session.active) {
                putExtra("resourceData", session)
            } else {
                putExtra("is_use_offline_resource", useOfflineResource)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            putExtra("class_detail", classDetail)
            putExtra("isFirstClass", isFirstClass)
            putExtra("isShowNetDialog", isShowNetDialog)
            putExtra("sectionList", sectionList)
            putExtra("evaluate_online", evaluateOnline)
            putExtra("class_guide_video", classGuideVideo)
            startActivityForResult(this, 2001)
        }

        // Finished right after starting the next screen, so going back does not return to this
        // relay.
        finish()
    }
}
