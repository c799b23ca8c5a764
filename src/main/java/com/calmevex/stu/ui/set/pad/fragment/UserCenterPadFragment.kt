/*
 * Shows the pad user center: the avatar, name, a background chosen by the stored sex value and the
 * study day count, with tiles that open web pages, other activities or sibling fragments of
 * UserCenterPadActivity. When the view is created, the fragment loads user info, binds the click
 * handlers, asks the server for study days and preloads the learning report id into remondId. On
 * each resume, the content card plays a short wobble rotation unless the fragment had just started
 * an activity. startActivitySafely clears needAnimate so that returning from a launched screen
 * skips the wobble, and onResume sets the flag back afterwards.
 */
package com.calmevex.stu.ui.set.pad.fragment

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseActivity
import com.calmevex.stu.base.BaseDaggerFragment
import com.calmevex.stu.data.models.StuStudyInfo
import com.calmevex.stu.data.subscriber.SingleSubscriber
import com.calmevex.stu.ui.h5.TabWebActivity
import com.calmevex.stu.ui.set.CouponListActivity
import com.calmevex.stu.ui.set.pad.UserCenterPadActivity
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.LearningReportLoader
import com.calmevex.stu.util.MyFragmentUrlUtil
import com.calmevex.stu.util.SoundManager
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.MultiShapeView
import com.calmevex.stu.widget.PressScaleImageView
import com.calmevex.stu.widget.ScaleIconAndChangeBgTextView
import app.resources.ids.ResourceIds
import app.analytics.TrackEventBuilder
import app.config.AppSettings
import app.config.ServerUrls
import app.net.RetrofitManager
import app.net.RxSchedulers
import app.net.StudentApi
import kotlin.math.pow
import kotlin.math.sin

/**
 *@Description:  个人中心 Fragment
 */
class UserCenterPadFragment : BaseDaggerFragment() {

    /**
     * Cached learning report id. Values below zero mean no usable id has been loaded yet, so the
     * report click fetches one on demand instead of using this value.
     */
    private var remondId = -800
    /**
     * Read by animateContentContainer. It is set false only by startActivitySafely and set back to
     * true at the end of every onResume.
     */
    private var needAnimate = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_center_pad, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // loadUserInfo and bindClickListeners call requireView(), so they must run here, after the
        // view exists, and not in onCreateView.
        loadUserInfo()
        setupListeners()
        loadStudyDays()
        requestPickerPermission()
    }

    private fun requestPickerPermission() {
        // The callback overwrites remondId with whatever id is loaded, negative values included.
        LearningReportLoader.loadReportId(activity) { reportId -> remondId = reportId }
    }

    private fun loadStudyDays() {
        val apiService = RetrofitManager.getInstance().getService(StudentApi::class.java)
        apiService.getStudyInfo(AppSettings.getInstance().stuId)
            .compose(RxSchedulers.singleSchedulers())
            .subscribe(object : SingleSubscriber<StuStudyInfo>() {
                // The view may be gone when the response arrives, so the lookup is null-safe and a
                // late result is dropped. A studyDayCnt of 12 shows the twelfth-day text.
                override fun onRequestSuccess(data: StuStudyInfo) {
                    val tvDays = view?.findViewById<TextView>(ResourceIds.tvUserDetail)
                    tvDays?.text = "在乐学星学习的第${data.studyDayCnt}天"
                }

                // A failure leaves the day text as the layout defines it.
                override fun onRequestFailed(errorCode: Int, errorMessage: String) {
                }
            })
    }

    private fun setupListeners() {
        bindClickListeners()
    }

    private fun bindClickListeners() {

        //跟读作品
        requireView().findViewById<PressScaleImageView>(ResourceIds.ivSpeaking).let {
            // The button is disabled before the 100 ms delay and re-enabled only if the view still
            // exists when the delay ends. The activity start, tracking and sound all happen inside
            // that delayed block.
            ViewClickUtils.setDebouncedClick(it, onClick = { view ->
                val followUrl = MyFragmentUrlUtil.getPlayUrl()
                val intent = Intent(context, TabWebActivity::class.java)
                intent.putExtra("url", followUrl)
                intent.putExtra("isFull", true)
                requireView().findViewById<PressScaleImageView>(ResourceIds.ivSpeaking).isEnabled = false
                requireView().findViewById<PressScaleImageView>(ResourceIds.ivSpeaking).postDelayed({
                    // This null check keeps the launch from running after the fragment's view has
                    // been destroyed during the delay.
                    this@UserCenterPadFragment.view?.findViewById<PressScaleImageView>(ResourceIds.ivSpeaking)
                        ?.let {
                            startActivitySafely(intent)
                            requireView().findViewById<PressScaleImageView>(ResourceIds.ivSpeaking).isEnabled = true

                            TrackEventBuilder.obtain().apply {
                                setProject("客户端3.12.0")
                                setType(1)
                                setPageName("多个页面")
                                setClickName("跟读作品")
                            }.report()


                            SoundManager.playTicktackValid()
                        }
                }, 100)

            })

        }

        //学习报告
        requireView().findViewById<PressScaleImageView>(ResourceIds.ivLearningReport).let {
            // Uses a 1000 ms debounce. The button is re-enabled when the delay ends, before the
            // permission request, and handleReportClick sets it enabled again later.
            ViewClickUtils.setDebouncedClick(it, 1000, onClick = { view ->
                val reportUrl = MyFragmentUrlUtil.getHomeUrl()
                val intent = Intent(context, TabWebActivity::class.java)
                intent.putExtra("isFull", true)
                requireView().findViewById<PressScaleImageView>(ResourceIds.ivLearningReport).isEnabled = false

                requireView().findViewById<PressScaleImageView>(ResourceIds.ivLearningReport).postDelayed({
                    // If the view is gone after 100 ms, the whole permission and launch path is
                    // skipped.
                    val ivReport = this@UserCenterPadFragment.view?.findViewById<PressScaleImageView>(ResourceIds.ivLearningReport)
                        ?: return@postDelayed
                    ivReport.isEnabled = true
                    (activity as? BaseActivity)?.requestASPermission(object : BaseActivity.PermissionGrantedCallback {
                        override fun run() {
                            // A cached id of 0 or more is used directly. Otherwise the id is
                            // loaded now, and a negative result opens nothing and fires no
                            // tracking or sound.
                            if (remondId >= 0) {
                                handleReportClick(intent, reportUrl, remondId)
                            } else {
                                // The id loaded here is passed on but not stored in remondId.
                                LearningReportLoader.loadReportId(activity) { reportId ->
                                    if (reportId >= 0) {
                                        handleReportClick(intent, reportUrl, reportId)
                                    }
                                }
                            }
                        }
                    })
                }, 100)

            })
        }

        //关于我们
        requireView().findViewById<ScaleIconAndChangeBgTextView>(ResourceIds.stvAboutUs).let {
            // Only acts when hosted by UserCenterPadActivity. Under any other host the click does
            // nothing and is not tracked.
            it.clickListener = {
                (activity as? UserCenterPadActivity)?.let { activity ->
                    activity.showAboutUsFragment()
                    trackPageView("关于我们")
                }
            }
        }
        //我的优惠卷
        requireView().findViewById<ScaleIconAndChangeBgTextView>(ResourceIds.stvCoupon).clickListener = {
            val intent = Intent(activityContext, CouponListActivity::class.java)
            startActivitySafely(intent)
            trackPageView("优惠券")
        }

        //帮助中心
        requireView().findViewById<ScaleIconAndChangeBgTextView>(ResourceIds.stvHelp).clickListener = {
            val url = MyFragmentUrlUtil.getFeedbackUrl()
            val intent = Intent(activityContext, TabWebActivity::class.java).apply {
                putExtra("url", url)
            }
            startActivitySafely(intent)
            trackPageView("帮助中心")
        }

        //物流详情
        requireView().findViewById<ScaleIconAndChangeBgTextView>(ResourceIds.stvLogistics)
            .clickListener = {
                var url = ServerUrls.getLogisticsUrl()
                url += "?stuId=" + AppSettings.getInstance().stuId + "&channel=" + AppUtils.getChannelId(activityContext)

                val intent = Intent(activityContext, TabWebActivity::class.java).apply {
                    // The final URL has the form logisticsUrl?stuId=<id>&channel=<channel>, built
                    // by plain string concatenation with no encoding.
                    putExtra("url", url)
                }
                startActivitySafely(intent)
                trackPageView("物流详情")
            }

        //系统设置
        requireView().findViewById<ScaleIconAndChangeBgTextView>(ResourceIds.stvSysSetting).let {
            it.clickListener = {
                (activity as? UserCenterPadActivity)?.let { activity ->
                    activity.showSettingPadFragment()
                    trackPageView("系统设置")
                }
            }

        }

        //头像
        requireView().findViewById<MultiShapeView>(ResourceIds.msvUserAvatar).let {
            // Both viewEdit and tvUserName forward their clicks here through callOnClick, so all
            // three paths share this handler and its tracking.
            ViewClickUtils.setDebouncedClick(it, onClick = {
                (activity as? UserCenterPadActivity)?.let { activity ->
                    activity.showMyInfoFragment()
                    SoundManager.playTicktackValid()
                    trackPageView("头像昵称")
                }
            })

        }

        // callOnClick starts the avatar's debounced listener directly.
        requireView().findViewById<View>(ResourceIds.viewEdit).let {
            ViewClickUtils.setDebouncedClick(it, onClick = {
                requireView().findViewById<MultiShapeView>(ResourceIds.msvUserAvatar).callOnClick()
            })

        }

        //姓名文本
        requireView().findViewById<TextView>(ResourceIds.tvUserName).let {
            ViewClickUtils.setDebouncedClick(it, onClick = {
                requireView().findViewById<MultiShapeView>(ResourceIds.msvUserAvatar).callOnClick()
            })

        }


    }


    /**
     * 加载用户信息
     */
    private fun loadUserInfo() {

        val ivUserGround = requireView().findViewById<ImageView>(ResourceIds.ivUserContentContainerBg)
        // A sex value of 0 or 1 picks the boy background. Any other value, including unknown ones,
        // picks the girl background.
        val sex = if (listOf(0, 1).contains(AppSettings.getInstance().sex)) {
            R.drawable.user_center_pad_boy_content_bg
        } else {
            R.drawable.user_center_pad_girl_content_bg
        }
        // The sex-based drawable is given only as Glide's error image for this load.
        Glide.with(ivUserGround).load("").format(DecodeFormat.PREFER_RGB_565).error(sex).into(ivUserGround)


        val userAvatar = requireView().findViewById<MultiShapeView>(ResourceIds.msvUserAvatar)
        // The img_student placeholder shows while the portrait loads. RGB_565 halves the memory
        // per pixel compared with ARGB_8888.
        Glide.with(userAvatar).load(AppSettings.getInstance().portrait).placeholder(R.drawable.img_student)
            .format(DecodeFormat.PREFER_RGB_565).into(userAvatar)

        val tvUserName = requireView().findViewById<TextView>(ResourceIds.tvUserName)
        tvUserName.text = AppSettings.getInstance().enName
    }

    override fun onResume() {
        super.onResume()
        // The animation reads needAnimate before the flag is reset, so a resume right after
        // startActivitySafely skips the wobble once.
        animateContentContainer()
        needAnimate = true
    }


    /**
     * Waits 300 ms and then looks the view up again, since the fragment may have lost its view
     * during the delay.
     */
    private fun animateContentContainer() {
        if (needAnimate) {
            requireView().findViewById<ConstraintLayout>(ResourceIds.ctlUserContentContainer)
                .postDelayed({
                    val ctlUserContentContainer =
                        view?.findViewById<ConstraintLayout>(ResourceIds.ctlUserContentContainer)
                            ?: return@postDelayed
                    // Rotates the card from 0 to -7 degrees over 300 ms. With WobbleInterpolator
                    // it passes -7 and swings back toward it.
                    ObjectAnimator.ofFloat(ctlUserContentContainer, "rotation", 0f, -7f).apply {
                        duration = 300
                        interpolator = WobbleInterpolator
                        start()
                    }
                }, 300)
        }

    }

    /**
     * Every launch here goes through this method, which turns off the transition animation and
     * suppresses the next resume wobble. If the fragment has no activity, nothing starts, but
     * needAnimate is still cleared.
     */
    private fun startActivitySafely(intent: Intent) {
        activity?.startActivity(intent)
        activity?.overridePendingTransition(0, 0)
        needAnimate = false
    }

    private fun handleReportClick(intent: Intent, reportUrl: String, reportId: Int) {
        // An id of 0 opens the home report URL and a positive id opens the page URL for that id. A
        // negative id opens nothing, but the button is still re-enabled, tracked and given a
        // sound.
        if (reportId == 0) {
            intent.putExtra("url", reportUrl)
            startActivitySafely(intent)
        } else if (reportId > 0) {
            intent.putExtra("url", MyFragmentUrlUtil.getPageUrl(reportId))
            startActivitySafely(intent)
        }
        requireView().findViewById<PressScaleImageView>(ResourceIds.ivLearningReport).isEnabled = true
        trackPageView("学习报告")
        SoundManager.playTicktackValid()
    }

    /**
     * Reports a click event under the page name 横版个人中心, with the given label as the click name.
     */
    private fun trackPageView(pageName: String) {
        TrackEventBuilder.obtain().apply {
            setProject("客户端3.11.0")
            setType(1)
            setPageName("横版个人中心")
            setClickName(pageName)
        }.report()
    }


    /**
     * An elastic ease-out curve: 2^(-10t)·sin((t−0.15)·2π/0.6)+1.
     */
    private object WobbleInterpolator : TimeInterpolator {
        override fun getInterpolation(input: Float): Float {
            // At t=0 the value is 1·sin(−π/2)+1 = 0. At t=0.15 it is 1. At t=0.3 it is 0.125·1+1 =
            // 1.125, about −7.9°. At t=1 it is about 1.0005, so the motion settles close to −7°.
            return (2.0.pow((-10 * input).toDouble()) * sin((input - 0.6 / 4) * (2 * kotlin.math.PI) / 0.6) + 1).toFloat()
        }
    }
}
