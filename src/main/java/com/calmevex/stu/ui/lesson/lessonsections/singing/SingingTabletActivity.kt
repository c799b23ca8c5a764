/*
 * Hosts a full-screen singing lesson section and swaps step fragments (practice, play, compose
 * score, result) in one content container. Setup reads required intent extras, empties and
 * recreates a scratch singing directory, fits the content to 16:9 and starts with
 * SingingPracticeFragment. Fragments move the flow forward through the public show methods. Each
 * of these builds its arguments from the launching intent and dismisses any open exit dialog. Back
 * presses go through one debounced button that may ask for confirmation. exitToPrevious then
 * releases fragment media and the shared PlayerManager, and finishes with a normalExit result that
 * triggers cleanup in onPause.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.TrackEventBuilder
import app.config.AppSettings
import app.ui.dialog.ConfirmDialog
import app.update.ApkDownloader
import com.gyf.immersionbar.BarHide
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.SingingDetailInfoBean
import com.calmevex.stu.bean.SingingSimpleInfoBean
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingPlayFragment
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingPlayFragment2
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingComposeFragment
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingPracticeFragment
import com.calmevex.stu.ui.lesson.lessonsections.singing.compose.SingingResultFragment
import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingViewModel.Zimu as LyricLine
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.DeviceUtils2
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.setDebouncedClick as onSingleClick
import com.calmevex.stu.video.PlayerManager
import com.umeng.analytics.MobclickAgent
import java.io.File

class SingingTabletActivity : BaseDaggerActivity() {

    /**
     * Stays at -1 unless assigned outside this class; the values 3 or 5 make the back button ask
     * for confirmation before leaving.
     */
    var workState = -1
    var unitType = 1
    /**
     * Null, or a non-null value whose sectionItemMap is empty, makes the back-click analytics
     * report status 0.
     */
    var detailInfo: SingingDetailInfoBean? = null
    var sectionIndex = 0
    /**
     * Passed as the serializable "singSingBean" to SingingComposeFragment; it stays null unless
     * setSimpleInfo was called first.
     */
    private var simpleInfo: SingingSimpleInfoBean? = null

    private var courseSectionId = 0L
    private var sectionType = 0
    private var courseDetailId = 0L
    private var levelUnit = ""
    private var coverPath: String? = null
    var resultTag = ""

    /**
     * Held so each show method and exitToPrevious can dismiss a confirm dialog that is still open
     * when the screen changes.
     */
    var exitDialog: ConfirmDialog? = null

    /**
     * Built when the activity is constructed from the application's storage root; it is wiped on
     * create and again when the activity finishes.
     */
    private var singingDir = StorageUtil.getStorageRoot(LawApplication.instance) + "/singing"

    /**
     * Creates the directory and any missing parents only when it does not already exist.
     */
    private fun createSingingDir() {
        val dir = File(singingDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

   val itemList = ArrayList<LyricLine>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_singing_tablet)
        // Hides the system bars for full screen before any content is laid out.
        mImmersionBar.fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init()
        initContent()
    }

    private fun initContent() {
        super.initUI()

        //适配手机
        val constraintLayout = findViewById<ConstraintLayout>(R.id.flBg)
        // Letterboxes the background layout to 16:9 so the content keeps its shape on phone-shaped
        // screens.
        adjustAspectLayout(constraintLayout)
        val dir = singingDir
        // Clears files left by an earlier session; createSingingDir below recreates the directory
        // empty, so this delete must come first.
        StorageUtil.deletePath(dir)

        //读取意图中的参数
        readIntentArgs()

        val fragment = SingingPracticeFragment()


        // Holds the values that readIntentArgs stored in fields. fromBtnDoAgain false marks the
        // first run, unlike showDoAgainFragment, and a missing cover becomes "".
        val bundle = Bundle()
        bundle.putLong("courseSectionId", courseSectionId)
        bundle.putInt("sectionType", sectionType)
        bundle.putString("level_unit", levelUnit)
        bundle.putLong("courseDetailId", courseDetailId)
        bundle.putBoolean("fromBtnDoAgain", false)
        bundle.putString("cover_path", coverPath ?: "")
        createSingingDir()
        bindBackButton()


        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_fragment, fragment)
            .commit()
    }

    /**
     * Missing numeric extras default to 0, and a zero courseSectionId or sectionType throws
     * IllegalArgumentException, which aborts onCreate. A missing level_unit becomes "", while
     * coverPath may stay null.
     */
    private fun readIntentArgs() {
        sectionType = intent.getIntExtra("sectionType", 0)
        // courseSectionId=课程环节ID
        courseSectionId = intent.getLongExtra("courseSectionId", 0)
        levelUnit = intent.getStringExtra("level_unit") ?: ""
        courseDetailId = intent.getLongExtra("courseDetailId", 0)
        coverPath = intent.getStringExtra("loadingCover")
        if (courseSectionId == 0L) {
            throw IllegalArgumentException("缺少必要的参数courseSectionId")
        }
        if (sectionType == 0) {
            throw IllegalArgumentException("缺少必要的参数sectionType")
        }
    }

    /**
     * Cleans up only when the activity is finishing, so sending the app to the background keeps
     * the files and playback intact.
     */
    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            stopPlayback()
        }
    }

    /**
     * Deletes the scratch directory, stops and releases the shared player, and cancels any
     * in-flight ApkDownloader call.
     */
    private fun stopPlayback() {
        val dir = singingDir
        StorageUtil.deletePath(dir)
        if (PlayerManager.getInstance().isPlaying) {
            PlayerManager.getInstance().stop()
        }
        PlayerManager.getInstance().release()
        ApkDownloader.currentCall?.cancel()
    }



    override fun onResume() {
        super.onResume()
        // Reapplies a transparent bar style each time the activity returns to the foreground.
        mImmersionBar.transparentBar().init()
    }

    fun setSimpleInfo(simpleInfo: SingingSimpleInfoBean?) {
        this.simpleInfo = simpleInfo
    }

    /**
     * Sends the Umeng event only when DeviceUtils.isPhone() is true, tagged with the student id,
     * courseDetailId and level_unit.
     */
    private fun trackEvent(s: String) {
        if (DeviceUtils.isPhone()) {
            val map: MutableMap<String, String> = HashMap()
            map["stuId"] = AppSettings.getInstance().stuId.toString()
            map["courseDetailId"] = courseDetailId.toString()
            map["level_unit"] = levelUnit
            MobclickAgent.onEvent(this, s, map)
        }
    }

    private fun bindBackButton() {
        // The analytics below run on every press, whichever branch is taken, so a click that only
        // opens the dialog is still reported as a quit.
        findViewById<ImageView>(R.id.ivBack).onSingleClick {
            //在k歌区游玩未完成并想退出时，弹出确认弹框
            if (workState == 3 || workState == 5) {
                // A new dialog is built and stored on each press; confirming closes it and leaves,
                // and cancelling only closes it.
                exitDialog = ConfirmDialog(
                    this@SingingTabletActivity,
                    "你的专属歌曲作品尚未完成，确定要退出吗？",
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            exitDialog?.dismiss()
                            exitToPrevious()
                        }

                        override fun onCancel() {
                            exitDialog?.dismiss()
                        }
                    }
                )
                exitDialog?.show()
            } else {
                exitToPrevious()
            }
            trackEvent("c2_app_ACC_Singing_Quit")
            val builder = TrackEventBuilder.obtain()
            builder.setPageName("ACC课程环节")
            builder.setClickName("返回")
            builder.setType(1)
            //课程环节的详情id
            builder.setCourseDetailId(courseDetailId)
            builder.setKind(5)
            // If detailInfo is null or sectionItemMap is empty, status is 0. If detailInfo exists
            // but data or sectionItemMap is null, the isEmpty check is not true, so status is 1.
            builder.setStatus(if (detailInfo?.data?.sectionItemMap?.isEmpty() == true || detailInfo == null) 0 else 1)
            builder.setProject("客户端 3.9.0")
            builder.report()
        }
    }

    /**
     * Reads its arguments straight from the intent, so level_unit can be null here, while
     * initContent substitutes "" for it.
     */
    fun showResultFragment(starCounts: Int, awardCounts: Int) {
        val bundle = Bundle()
        bundle.putLong("courseSectionId", intent.getLongExtra("courseSectionId", 0))
        bundle.putInt("sectionType", intent.getIntExtra("sectionType", 0))
        bundle.putString("level_unit", intent.getStringExtra("level_unit"))
        bundle.putLong("courseDetailId", intent.getLongExtra("courseDetailId", 0))
        bundle.putInt("starCounts", starCounts)
        bundle.putInt("awardCounts", awardCounts)
        exitDialog?.dismiss()
        val fragment = SingingResultFragment()
        fragment.setArguments(bundle)
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_fragment, fragment)
            .commit()
    }

    /**
     * The argument keys do not match the parameter names: accuracy goes to integrityScore,
     * wordScore to score, and score to finalScore.
     */
    fun showScoreFragment(
        accuracy: Int,
        score: Float,
        wordScore: Int,
        durationTimeStamp: Long
    ) {
        val fragment = SingingComposeFragment()
        val bundle = Bundle()
        bundle.putLong("courseSectionId", intent.getLongExtra("courseSectionId", 0))
        bundle.putInt("sectionType", intent.getIntExtra("sectionType", 0))
        bundle.putString("level_unit", intent.getStringExtra("level_unit"))
        bundle.putLong("courseDetailId", intent.getLongExtra("courseDetailId", 0))
        bundle.putInt("integrityScore", accuracy)
        bundle.putInt("score", wordScore)
        bundle.putFloat("finalScore", score)
        bundle.putLong("videoDuration", durationTimeStamp)
        bundle.putSerializable("singSingBean", simpleInfo)

        exitDialog?.dismiss()
        fragment.setArguments(bundle)
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_fragment, fragment)
            .commit()
    }

    fun showPlayFragment(playType: Int) {
        val bundle = Bundle()
        bundle.putLong("courseSectionId", intent.getLongExtra("courseSectionId", 0))
        bundle.putInt("sectionType", intent.getIntExtra("sectionType", 0))
        bundle.putString("level_unit", intent.getStringExtra("level_unit"))
        bundle.putLong("courseDetailId", intent.getLongExtra("courseDetailId", 0))
        bundle.putInt("playType", playType)
        exitDialog?.dismiss()
        // 总内存大于4G时使用SingingPlayFragment
        val fragment = if (DeviceUtils2.getMemTotalFromProc() > (4L shl 30)) {
            SingingPlayFragment()
        } else {
            SingingPlayFragment2()
        }
        fragment.setArguments(bundle)
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_fragment, fragment)
            .commit()
    }

    /**
     * Each fragment type has its own release method, so the loop checks every attached fragment
     * against every type. Afterwards the shared player is released, and finish() leads to onPause
     * with isFinishing true, which runs stopPlayback.
     */
    fun exitToPrevious() {
        for (fragment1 in supportFragmentManager.fragments) {
            if (fragment1 != null) {
                if (fragment1 is SingingPracticeFragment) {
                    fragment1.releasePlayer()
                }
                if (fragment1 is SingingPlayFragment) {
                    fragment1.releaseResources()
                }
                if(fragment1 is SingingPlayFragment2) {
                    fragment1.release()
                }
                if(fragment1 is SingingComposeFragment) {
                    fragment1.releaseResources()
                }
                if (fragment1 is SingingResultFragment) {
                    fragment1.releaseMedia()
                }
            }
        }
        if (PlayerManager.getInstance().isPlaying) {
            PlayerManager.getInstance().stop()
        }
        PlayerManager.getInstance().release()
        exitDialog?.dismiss()
        val i = Intent()
        i.putExtra("normalExit", true)
        setResult(RESULT_OK, i)
        finish()
    }

    /**
     * Sends the system back press through the same debounced button, so the confirm rule and
     * analytics apply. super is not called, so the default finish never runs here.
     */
    override fun onBackPressed() {
        findViewById<ImageView>(R.id.ivBack).callOnClick()
    }

    /**
     * Forces the parent to match_parent, then sizes the target to the largest 16:9 box that fits
     * the screen.
     */
    private fun adjustAspectLayout(targetLayout: View) {
        val parentView = targetLayout.parent as ViewGroup
        var parentViewParams = parentView.layoutParams

        parentViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        parentViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        parentView.layoutParams = parentViewParams

        val parentViewAR = (AppUtils.getScreenWidth(this) / AppUtils.getScreenHeight(this)).toFloat()

        //获取view的layoutParams
        val layoutParams = targetLayout.layoutParams

        // For a 2400x1080 screen the ratio is about 2.22, at least 16/9, so the size becomes
        // 1920x1080 with side gaps. For 1920x1200 the ratio is 1.6, so the size becomes 1920x1080
        // with top and bottom gaps.
        if (parentViewAR >= 16f / 9) {
            //左右留空
            layoutParams.height = AppUtils.getScreenHeight(this).toInt()
            layoutParams.width = (AppUtils.getScreenHeight(this) / 9f * 16f).toInt()

        } else {
            //上下留空
            layoutParams.width = AppUtils.getScreenWidth(this).toInt()
            layoutParams.height = (AppUtils.getScreenWidth(this) / 16f * 9f).toInt()

        }
        //设置view的layoutParams
        targetLayout.layoutParams = layoutParams
    }


    /**
     * Restarts practice with fromBtnDoAgain true. Unlike initContent it passes no cover_path and
     * does not reset the scratch directory.
     */
    fun showDoAgainFragment() {
        val fragment = SingingPracticeFragment()

        val bundle = Bundle()
        bundle.putLong("courseSectionId", intent.getLongExtra("courseSectionId", 0))
        bundle.putInt("sectionType", intent.getIntExtra("sectionType", 0))
        bundle.putString("level_unit", intent.getStringExtra("level_unit"))
        bundle.putLong("courseDetailId", intent.getLongExtra("courseDetailId", 0))
        bundle.putBoolean("fromBtnDoAgain", true)
        exitDialog?.dismiss()
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .replace(R.id.content_fragment, fragment)
            .commit()
    }

}
