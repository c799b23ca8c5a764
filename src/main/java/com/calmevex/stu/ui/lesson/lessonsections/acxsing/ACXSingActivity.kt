/*
 * Runs a singing lesson inside one container, R.id.content_fragment, and swaps the current stage
 * fragment in and out of it. It opens on SingingResourceFragment. The public show methods then
 * replace it with playback, composing, result or a fresh recording stage. Each switch builds a new
 * argument Bundle from the launching Intent's extras and dismisses any open ConfirmDialog first.
 * All exits go through exitWithResult, which frees each hosted fragment's players and the shared
 * PlayerManager, then returns RESULT_OK with a normalExit flag. onPause releases the player again
 * when the activity is finishing.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.resources.ids.ResourceIds
import app.ui.dialog.ConfirmDialog
import app.update.ApkDownloader
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.SingingDetailInfoBean
import com.calmevex.stu.bean.SingingSimpleInfoBean
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.SingingLessonViewModel.SubtitleItem
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.ACXSingPlaybackFragment
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.AcxSingPlayFragment
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.ComposeMediaFragment
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.ResultFragment
import com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback.SingingResourceFragment
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils2
import com.calmevex.stu.util.StorageUtil
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.video.PlayerManager
import java.io.File

class ACXSingActivity : BaseDaggerActivity() {

    var singingSimpleInfo: SingingSimpleInfoBean? = null
    var singingDetailInfo: SingingDetailInfoBean? = null
    var integrityScore = 0
    private var courseSectionId: Long = 0
    private var sectionType: Int = 0
    private var courseDetailId: Long = 0
    // A field, so the fragments' activity.dialog reach it: Kotlin 1.7 compiles that to a field read
    // (BaseActivity has a public field of the name), which a private backing field refuses.
    @JvmField
    var dialog: ConfirmDialog? = null

    // 专属歌曲缓存路径
    private val singingCacheDir = StorageUtil.getStorageRoot(LawApplication.instance) + "/acxSinging"

    var items = ArrayList<SubtitleItem>()
    var songTitle = ""
    private var levelUnit = ""

    var playMode = 1
    // 作品状态，为3或5时退出需确认
    var workStatus = -1
    private var loadingCover: String = ""

    override fun initUI() {
        super.initUI()
        setContentView(R.layout.activity_acx_sing)
        // The view lookup has to run after setContentView so that flBg exists and already has
        // layout params for fitVideoAspect to resize.
        fitVideoAspect(findViewById<ConstraintLayout>(ResourceIds.flBg))
    }


    /**
     * 释放资源
     */
    private fun releasePlayer() {
        StorageUtil.ensureDir(singingCacheDir)

        // 停止播放
        if (PlayerManager.getInstance().isPlaying) {
            PlayerManager.getInstance().stop()
        }

        // 释放播放器实例
        PlayerManager.getInstance().release()

        // 取消正在进行的网络请求
        ApkDownloader.currentCall?.cancel()
    }

    /**
     * 从Intent中获取参数
     * 提取并初始化相关参数
     */
    private fun readIntentExtras() {
        // Missing extras fall back to 0 for ids and types and to an empty string for levelUnit and
        // loadingCover. Only initData uses these fields; the show methods read the Intent directly
        // and get the same values.
        sectionType = intent.getIntExtra("sectionType", 0)
        courseSectionId = intent.getLongExtra("courseSectionId", 0)
        levelUnit = intent.getStringExtra("level_unit") ?: ""
        courseDetailId = intent.getLongExtra("courseDetailId", 0)
        loadingCover = intent.getStringExtra("loadingCover") ?: ""
    }

    /**
     * 初始化返回按钮点击事件
     * 设置防抖点击事件，防止快速连续点击
     */
    private fun initBackButton() {
        ViewClickUtils.setDebouncedClick(findViewById<ImageView>(ResourceIds.ivBack)) {
            // 作品未完成时，弹出确认对话框
            if (workStatus == 3 || workStatus == 5) {
                // The dialog is stored in the field so its callbacks and the show methods can
                // dismiss it. Each tap while workStatus is 3 or 5 builds a new dialog and
                // overwrites the reference.
                dialog = ConfirmDialog(this, "你的专属歌曲作品尚未完成，确定要退出吗？", object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        dialog?.dismiss()
                        exitWithResult()
                    }

                    override fun onCancel() {
                        dialog?.dismiss()
                    }
                })
                dialog?.show()
            } else {
                // 其他状态下直接退出
                exitWithResult()
            }
        }
    }

    // 在页面初始化时创建专属歌曲缓存目录
    private fun ensureCacheDir() {
        val cacheDir = File(singingCacheDir)
        if (!cacheDir.exists()) {
            // mkdirs also creates any missing parent directories under the storage root.
            cacheDir.mkdirs()
        }
    }

    /**
     * 加载回顾页Fragment
     * @param starCounts 星星数
     * @param awardCounts 奖励数
     */
    fun showResultFragment(starCounts: Int, awardCounts: Int) {
        val args = Bundle()
        args.putLong("courseSectionId", intent.getLongExtra("courseSectionId", 0))
        args.putInt("sectionType", intent.getIntExtra("sectionType", 0))
        args.putString("level_unit", intent.getStringExtra("level_unit"))
        args.putLong("courseDetailId", intent.getLongExtra("courseDetailId", 0))
        args.putInt("starCounts", starCounts)
        args.putInt("awardCounts", awardCounts)
        // Dismissing before the replace means a confirm dialog opened on the previous stage does
        // not stay on screen over the result page.
        dialog?.dismiss()

        val fragment = ResultFragment()
        fragment.arguments = args
        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.content_fragment, fragment)
        // commit only schedules the transaction, so the ResultFragment is attached on a later
        // main-thread pass, not before this method returns.
        transaction.commit()
    }
    fun showPlayFragment(playType: Int) {
        val args = Bundle().apply {
            putLong("courseSectionId", intent.getLongExtra("courseSectionId", 0))
            putInt("sectionType", intent.getIntExtra("sectionType", 0))
            putString("level_unit", intent.getStringExtra("level_unit"))
            putLong("courseDetailId", intent.getLongExtra("courseDetailId", 0))
            putInt("playType", playType)

            dialog?.dismiss()

            // 判断系统内存是否超过4G
            val totalMemory = DeviceUtils2.getMemTotalFromProc()
            // The memory figure is compared against 4294967296, which the code treats as 4 GB. For
            // example, a device reporting exactly 4294967296 is not greater, so it gets
            // ACXSingPlaybackFragment. Only larger values get AcxSingPlayFragment.
            val shouldUseFragment = totalMemory > 4294967296L // 4GB = 4 * 1024 * 1024 * 1024

            // 如果系统内存超过4G，使用AcxSingPlayFragment；否则使用ACXSingPlaybackFragment
            val fragment: Fragment = if (shouldUseFragment) {
                // 使用AcxSingPlayFragment
                AcxSingPlayFragment()
            } else {
                // 使用ACXSingPlaybackFragment
                ACXSingPlaybackFragment()
            }

            // Inside Bundle().apply, this is the Bundle being built, so the chosen fragment
            // receives the extras plus playType put above.
            fragment.arguments = this

            // Bundle has no supportFragmentManager, so this name resolves to the activity's
            // manager even inside the apply block.
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.content_fragment, fragment)
                commit()
            }
        }
    }


    override fun initData() {
        super.initData()
        StorageUtil.ensureDir(singingCacheDir)

        // 从Intent中获取参数
        readIntentExtras()

        // 初始化返回按钮
        initBackButton()

        // 默认加载资源页Fragment
        val fragment = SingingResourceFragment()
        val args = Bundle()

        // 传递参数给Fragment
        args.apply {
            putLong("courseSectionId", courseSectionId)
            putInt("sectionType", sectionType)
            putString("level_unit", levelUnit)
            putLong("courseDetailId", courseDetailId)
            // false marks the first entry into the resource stage; showDoAgainFragment builds the
            // same arguments with true.
            putBoolean("fromBtnDoAgain", false)
            putString("loadingCover", loadingCover)
        }
        // 确保缓存目录存在
        ensureCacheDir()
        // 初始化返回按钮
        initBackButton()
        // The arguments must be attached before the commit below, while the fragment is still
        // unattached.
        fragment.arguments = args
        // 替换Fragment
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.content_fragment, fragment)
            commit()
        }
    }

    /**
     * 退出时向上一页返回"正常退出"标记
     */
    fun exitWithResult() {
        // The try block wraps only the release steps. If any release throws, the rest are skipped,
        // but the result is still set and the activity still finishes.
        try {
            // 释放各个 Fragment 中的播放器资源
            val fragmentManager = supportFragmentManager
            // Each stage type exposes a differently named release method, so the when dispatches
            // by concrete class. Fragments of any other type are left alone.
            val fragments = fragmentManager.fragments
            for (fragment in fragments) {
                if (fragment != null) {
                    when (fragment) {
                        is SingingResourceFragment -> fragment.releasePlayer()
                        is AcxSingPlayFragment -> fragment.releaseResources()
                        is ACXSingPlaybackFragment -> fragment.releaseResources()
                        is ComposeMediaFragment -> fragment.releaseResources()
                        is ResultFragment -> fragment.releasePlayers()
                    }
                }
            }
            
            // 释放 Activity 级别的 PlayerManager
            if (PlayerManager.getInstance().isPlaying) {
                PlayerManager.getInstance().stop()
            }
            // release is called whether or not playback was running; stop is issued only when
            // isPlaying is true.
            PlayerManager.getInstance().release()
            
            dialog?.dismiss()
        } catch (e: Exception) {
            // 忽略所有异常
        }
        // A fresh Intent is used, so the result carries only normalExit and none of the launch
        // extras.
        val intent = Intent()
        intent.putExtra("normalExit", true)
        setResult(RESULT_OK, intent)
        finish()
    }

    // 返回键走返回按钮的点击逻辑
    override fun onBackPressed() {
        // Hardware back goes through the same debounced click handler, so it also asks for
        // confirmation when workStatus is 3 or 5. super is not called, so back alone never closes
        // the activity without going through exitWithResult.
        findViewById<ImageView>(ResourceIds.ivBack).callOnClick()
    }

    override fun onPause() {
        super.onPause()
        // 如果Activity正在结束，释放播放器资源
        if (isFinishing) {
            releasePlayer()
        }
    }

    /**
     * Fragment间传参接口
     * showDoAgainFragment再次录制
     * */
    fun showDoAgainFragment() {
        val fragment = SingingResourceFragment()
        val args = Bundle()
        args.apply {
            putLong("courseSectionId", intent.getLongExtra("courseSectionId", 0))
            putInt("sectionType", intent.getIntExtra("sectionType", 0))
            putString("level_unit", intent.getStringExtra("level_unit"))
            putLong("courseDetailId", intent.getLongExtra("courseDetailId", 0))
            // true tells the new resource stage it was opened for a repeat recording rather than
            // the first entry.
            putBoolean("fromBtnDoAgain", true)
            putString("loadingCover", loadingCover)
        }
        dialog?.dismiss()
        fragment.arguments = args
        // 替换Fragment
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.content_fragment, fragment)
            commit()
        }

    }

    /**
     * Fragment间传参接口
     * showScoreFragment合成
     * */
    fun showScoreFragment(integrityScore: Int, score: Float, accuracy: Int, videoDuration: Long) {
        val fragment = ComposeMediaFragment()
        val args = Bundle()
        args.apply {
            putLong("courseSectionId", intent.getLongExtra("courseSectionId", 0))
            putInt("sectionType", intent.getIntExtra("sectionType", 0))
            putString("level_unit", intent.getStringExtra("level_unit"))
            putLong("courseDetailId", intent.getLongExtra("courseDetailId", 0))
            // The parameter shadows the integrityScore field, so only the Bundle gets this value
            // and the field keeps its old one.
            putInt("integrityScore", integrityScore)
            putInt("score", accuracy) // 准确度分数
            putFloat("finalScore", score) // 作品总得分
            putLong("videoDuration", videoDuration)
            // singingSimpleInfo is whatever was last assigned to the public field and can still be
            // null here.
            putSerializable("singSingBean", singingSimpleInfo)
        }
        dialog?.dismiss()
        fragment.arguments = args
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.content_fragment, fragment)
            commit()
        }
    }

    private fun fitVideoAspect(video: View) {
        val screenHeight = AppUtils.getScreenHeight(LawApplication.instance)
        val screenWidth = AppUtils.getScreenWidth(LawApplication.instance)
        val videoLayoutParams = video.layoutParams
        // Screen sizes come from the application context. For a 2400x1080 screen, 1080*16/9 = 1920
        // < 2400, so the width becomes 1920 and the height is left as is. For a 1920x1200 screen,
        // 1200*16/9 ≈ 2133 is not less, so the height becomes 1920*9/16 = 1080.
        if (screenHeight * 16 / 9.0 < screenWidth) { // 需要匹配高度
            videoLayoutParams.width = (screenHeight * 16 / 9.0).toInt()
        } else {
            videoLayoutParams.height =
                (screenWidth * 9 / 16.0).toInt()
        }
        // Assigning the params back through setLayoutParams is what requests a new layout pass
        // with the changed size.
        video.layoutParams = videoLayoutParams
    }

}
