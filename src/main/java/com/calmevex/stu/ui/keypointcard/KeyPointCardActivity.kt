/*
 * Shows a course's key points as a looping carousel of cards, and moves on to a transition screen
 * once the server grants an award. When the view model delivers the list, the activity fills the
 * adapter and the progress bar, marks the first card viewed and plays its audio. Each page
 * selection maps the pager position to a list index with modulo, marks that card finished once,
 * and replays its audio. The award path sets shared state (awardPending, pendingAwardDiamond,
 * audioFinishedMap) that selection, audio completion or a two-second delay later reads to launch
 * the transition. Leaving early asks for confirmation unless every card is finished.
 */
package com.calmevex.stu.ui.keypointcard

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.gyf.immersionbar.BarHide
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.base.LawApplication
import com.calmevex.stu.bean.KeyPointCardItemFinishBean
import com.calmevex.stu.data.models.KeyPoint
import com.calmevex.stu.ui.keypoint.KeyPointListActivity
import com.calmevex.stu.ui.keypointcard.adapter.KeyPointCardAdapter
import com.calmevex.stu.ui.keypointcard.transformer.CoverFlowLitePageTransformer
import com.calmevex.stu.ui.keypointcard.transformer.CoverFlowPageTransformer
import com.calmevex.stu.ui.keypointcard.transformer.FadeMaskPageTransformer
import com.calmevex.stu.ui.keypointcard.transformer.ScalePageTransformer
import com.calmevex.stu.ui.keypointcard.model.KeyPointCardViewModel
import com.calmevex.stu.ui.lesson.presections.transition.PreSectionTransitionActivity
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.FrameAnimator
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.KeyPointCardProgress
import app.analytics.TrackEventBuilder
import app.analytics2.EventBuilder
import app.inject.viewmodel.ViewModelFactory
import app.ui.dialog.ConfirmDialog
import javax.inject.Inject

class KeyPointCardActivity : BaseDaggerActivity() {

    /**
     * Read from the intent, defaulting to 0. It is sent to the view model and the list screen, and
     * added to every tracking event.
     */
    private var courseDetailId = 0L

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Created in initUI. It must exist before initData's observeViewModel and loadKeyPoints use
     * it.
     */
    private lateinit var viewModel: KeyPointCardViewModel
    private var adapter: KeyPointCardAdapter? = null
    private lateinit var backView: ImageView
    private lateinit var backgroundView: ImageView
    private lateinit var keyPointListView: ImageView
    private lateinit var playAudioView: ImageView
    private lateinit var cardPager: ViewPager2

    private lateinit var progressView: KeyPointCardProgress
    private lateinit var contentContainer: ConstraintLayout
    private lateinit var emptyContainer: ConstraintLayout
    private lateinit var calcView: TextView
    private lateinit var oneLineTextView: TextView
    private lateinit var twoLineTextView: TextView
    private lateinit var threeLineTextView: TextView

    // 声音图标帧动画
    private lateinit var voiceFrameAnimation: FrameAnimator

    /**
     * Never reused across clips: every stop or completion releases it and puts a fresh MediaPlayer
     * in its place.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var exitDialog: ConfirmDialog? = null

    // 课程类型
    private var courseType = -1

    // 特殊标记
    private var courseTagType = -1

    /**
     * Stays true until the first list has been shown, so card-switch tracking in selectKeyPoint is
     * not reported before then.
     */
    private var initialLoad = true

    // 音频完成状态，key=卡片 id，value=是否播放完成
    private val audioFinishedMap = HashMap<Long, Boolean>()

    /**
     * Runs on the main looper and carries the delayed transition for cards without audio.
     * onDestroy clears it so that jump cannot fire after the activity is gone.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 是否已经接收到奖励（完成时接收，此时音频可能还在播放）
     * 等音频播完再跳过渡页
     */
    private var awardPending = false
    /**
     * The award amount kept for launchPendingAward. It is reset to 0 after the transition
     * launches, so the jump happens only once.
     */
    private var pendingAwardDiamond = 0

    /**
     * Reads the extras first, because loadKeyPoints needs courseDetailId. Observers are registered
     * before the load so its result is not missed.
     */
    override fun initData() {
        super.initData()

        readIntentExtras()

        initClickListeners()

        observeViewModel()

        setupVoiceAnimation()

        // 加载知识点数据
        loadKeyPoints()
    }

    /**
     * The layout must be set before bindViews, and the views must be bound before loadBackground
     * and setupPager touch them.
     */
    override fun initUI() {
        super.initUI()

        // 根据设备类型设置布局文件
        if (DeviceUtils.isPhone()) {
            setContentView(R.layout.activity_key_point_card_phone)
        } else {
            setContentView(R.layout.activity_key_point_card_pad)
        }

        bindViews()

        loadBackground()

        setupPager()

        viewModel =
            viewModelFactory.create(KeyPointCardViewModel::class.java)
    }

    /**
     * Sends system back through the debounced back button, so the same confirmation and tracking
     * apply.
     */
    override fun onBackPressed() {
        backView.callOnClick()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        voiceFrameAnimation.pause()
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.stop()
                }
                mediaPlayer!!.release()
                mediaPlayer = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        mImmersionBar
            .statusBarDarkFont(false)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
    }

    private fun readIntentExtras() {
        courseDetailId = intent.getLongExtra("courseDetailId", 0)
        courseType = intent.getIntExtra("courseType", -1)
        courseTagType = intent.getIntExtra("courseTagType", -1)
    }

    private fun observeViewModel() {
        // An empty list shows the empty state and updates class status at once, since there is
        // nothing to study. Otherwise this builds the carousel and the progress bar.
        viewModel.knowledgeNodes.observe(this, object : Observer<List<KeyPoint>> {
            override fun onChanged(t: List<KeyPoint>?) {
                if (t!!.isEmpty()) {
                    showEmptyState()
                    // 没有需要学习的知识点，直接更新状态
                    viewModel.updateClassStatus(courseDetailId)
                    return
                }
                contentContainer.visibility = View.VISIBLE
                val dataList = ArrayList<KeyPoint>()
                dataList.addAll(t)
                // dataList holds the same KeyPoint objects as t. Status changes made through
                // progressView.dataList are therefore seen by the adapter's copy too.
                adapter?.setKeyPoints(t)

                // Starts far into the looping positions so the user can also swipe backward.
                // Because every lookup uses position % size, for 4 cards position 3600 maps to
                // index 0, the first card.
                cardPager.setCurrentItem(dataList.size * 900, false)

                initialLoad = false

                val layoutParams = progressView.layoutParams
                // Width is margin on both sides plus each bitmap plus the gaps between them. For
                // example, with margin 20, bitmap 30, gap 10 and 4 cards: 40 + 120 + 30 = 190.
                val width = (2 * progressView.firstBitmapMarginStart +
                        dataList.size * progressView.itemBmpWidth +
                        (dataList.size - 1) * progressView.bmpPerDistance).toInt()

                layoutParams.width = width
                progressView.layoutParams = layoutParams
                progressView.curSelectedIndex = 0

                // The first card counts as viewed as soon as the list arrives, without waiting for
                // a page selection.
                dataList.first().status = 1
                viewModel.finishKeyPointCard(dataList.first().id)
                playPointAudio(dataList.first())
                progressView.dataList = dataList
            }

        })

        // Only a positive awardCnt acts: it starts the pending-award logic and updates class
        // status. A null result or zero award is ignored.
        viewModel.finishResult.observe(this, object : Observer<KeyPointCardItemFinishBean> {
            override fun onChanged(t: KeyPointCardItemFinishBean?) {
                if (t != null) {
                    val awardDiamond = t.awardCnt
                    if (awardDiamond > 0) {
                        addAwardDiamond(awardDiamond)
                        viewModel.updateClassStatus(courseDetailId)
                    }
                }
            }
        })
    }

    private fun loadBackground() {
        // Whichever drawable ends up shown is decoded as RGB_565, which uses half the memory of
        // ARGB_8888.
        Glide.with(this).load("")
            .error(if (DeviceUtils.isTablet()) {
                R.drawable.start_img_tablet
            } else {
                R.drawable.start_img_phone
            })
            .format(DecodeFormat.PREFER_RGB_565)
            .into(backgroundView)
    }

    private fun setupPager() {
        val words = arrayOf(
            oneLineTextView, twoLineTextView, threeLineTextView
        )
        // The adapter receives the three line TextViews and the calc view so it can work with card
        // text.
        adapter = KeyPointCardAdapter(this, calcView, words)
        cardPager.adapter = adapter
        cardPager.offscreenPageLimit = 1

        val recyclerView = cardPager.getChildAt(0) as RecyclerView

        val dx = AppUtils.dipToPx(100)
        // The 100dp side padding with clipToPadding off lets neighbouring cards show beside the
        // centred one.
        recyclerView.setPadding(dx, 0, dx, 0)
        recyclerView.clipToPadding = false

        // Transformers run in the order they are added: scale, fade mask, then cover flow, with
        // the lighter variant on phones.
        val compositePageTransformer = CompositePageTransformer()
        compositePageTransformer.addTransformer(ScalePageTransformer())
        compositePageTransformer.addTransformer(FadeMaskPageTransformer())
        if (DeviceUtils.isPhone()) {
            // 精简版
            compositePageTransformer.addTransformer(CoverFlowLitePageTransformer())
        } else {
            compositePageTransformer.addTransformer(CoverFlowPageTransformer())
        }
        cardPager.setPageTransformer(compositePageTransformer)

        cardPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Any exception from selection handling is printed and swallowed, so a bad
                // position does not crash the pager callback.
                try {
                    selectKeyPoint(position)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // Clicking a card smooth-scrolls the pager to that card's position.
        adapter?.onItemClickListener = {
            cardPager.setCurrentItem(it, true)
        }
    }


    private fun initClickListeners() {
        // If every card is finished, this closes at once. Otherwise it shows a confirm dialog
        // whose message depends on courseType and courseTagType.
        ViewClickUtils.setDebouncedClick(backView) {
            if (isAllKeyPointsFinished()) {
                finish()
            } else {
                // Only courseType 0 or 7 combined with courseTagType 0 selects the first message.
                // Every other combination gets the second one.
                var tip: String = if (courseType == 0 || courseType == 7) {
                    if (courseTagType == 0) {
                        "“认单词”环节还未完成，\n确定要退出吗？"
                    } else {
                        "“知识点”环节还未完成，\n确定要退出吗？"
                    }
                } else {
                    "“知识点”环节还未完成，\n确定要退出吗？"
                }
                exitDialog = ConfirmDialog(this, tip,
                    object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            exitDialog?.dismiss()
                            finish()
                        }

                        override fun onCancel() {
                            exitDialog?.dismiss()
                            // Cancelling re-applies the hidden-bar immersion setting after the
                            // dialog is dismissed.
                            mImmersionBar
                                .hideBar(BarHide.FLAG_HIDE_BAR)
                                .init()
                        }

                    })
                exitDialog?.setButtonTexts("确定", "取消")
                exitDialog?.show()
            }

            // Reported on every back click, before the user answers any dialog. Status is 1 when
            // all cards are finished, otherwise 0.
            val defaultTrack = TrackEventBuilder.obtain()
            defaultTrack.setType(1)
            defaultTrack.setPageName("知识点页")
            defaultTrack.setClickName("返回")
            defaultTrack.setCourseDetailId(courseDetailId)
            defaultTrack.setStatus(if (isAllKeyPointsFinished()) 1 else 0)
            defaultTrack.setProject("客户端 3.9.0")
            defaultTrack.report()
        }

        ViewClickUtils.setDebouncedClick(keyPointListView) {
            val intent = Intent(this, KeyPointListActivity::class.java)
            intent.putExtra("courseDetailId", courseDetailId)
            startActivity(intent)

            val event = EventBuilder
                .create(LawApplication.application, null)
            event.setEventName("c2_app_Prepare_Complete")
            event.setStuId()
            event.setCourseDetailId(courseDetailId)
            event.send()
        }

        ViewClickUtils.setDebouncedClick(playAudioView) {
            // Maps the looping pager position to the card shown, in the same way as
            // selectKeyPoint.
            val index = cardPager.currentItem % progressView.dataList.size
            val keyPoint = progressView.dataList[index]

            playAudio(keyPoint.audioUrl, keyPoint.id)

            val defaultTrack = TrackEventBuilder.obtain()
            defaultTrack.setType(1)
            defaultTrack.setPageName("知识点页")
            defaultTrack.setClickName("播放音频")
            defaultTrack.setCourseDetailId(courseDetailId)
            defaultTrack.setId(keyPoint.id.toInt())
            defaultTrack.setProject("客户端 3.9.0")
            defaultTrack.report()
        }
    }

    private fun bindViews() {
        backView = findViewById(R.id.ivBack)
        backgroundView = findViewById(R.id.ivBg)
        playAudioView = findViewById(R.id.ivPlayAudio)
        keyPointListView = findViewById(R.id.ivGoToKeyPointList)
        cardPager = findViewById(R.id.vpKeyPointCard)
        progressView = findViewById(R.id.kpcProgress)
        emptyContainer = findViewById(R.id.ctlEmptyContainer)
        contentContainer = findViewById(R.id.ctlContentContainer)

        calcView = findViewById(R.id.tvCalcView)
        oneLineTextView = findViewById(R.id.tvOneLineWord)
        twoLineTextView = findViewById(R.id.tvTwoLineWord)
        threeLineTextView = findViewById(R.id.tvThreeLineWord)
    }

    private fun setupVoiceAnimation() {
        val animation = intArrayOf(
            R.drawable.icon_key_point_card_phone_volume_01,
            R.drawable.icon_key_point_card_phone_volume_02,
            R.drawable.icon_key_point_card_phone_volume_03
        )
        // Cycles the three volume frames every 250 ms on the play button. It is started when audio
        // is prepared and paused when audio completes or the activity is destroyed.
        voiceFrameAnimation = FrameAnimator(playAudioView, animation, 250, true, false)
    }

    /**
     * Returns early until progressView.dataList has been filled by the list observer.
     */
    private fun selectKeyPoint(position: Int) {
        if (progressView.dataList.isEmpty()) {
            return
        }

        val index = position % progressView.dataList.size

        val keyPoint = progressView.dataList[index]

        // Only status 0 changes, so each card is reported finished to the view model at most once.
        // isAllKeyPointsFinished reads this status.
        if (keyPoint.status == 0) {
            keyPoint.status = 1
            viewModel.finishKeyPointCard(keyPoint.id)
        }
        progressView.curSelectedIndex = index
        progressView.postInvalidate()
        // 先检查是否有待发放的奖励
        launchPendingAward()

        playPointAudio(keyPoint)

        // Takes the card one position before the selected one. For example, with 4 cards, position
        // 3601 gives index 1 and a previous index of 0.
        val preKeyPoint = progressView.dataList[(position - 1) % progressView.dataList.size]

        if (!initialLoad) {
            val defaultTrack = TrackEventBuilder.obtain()
            defaultTrack.setType(1)
            defaultTrack.setPageName("知识点页")
            defaultTrack.setClickName("切换")
            defaultTrack.setCourseDetailId(courseDetailId)

            // Reports the previous card's audio state: 0 when it has no audio, 1 when its audio
            // completed, and 2 otherwise.
            defaultTrack.setStatus(when {
                preKeyPoint.audioUrl.isNullOrEmpty() -> 0
                audioFinishedMap[preKeyPoint.id] == true -> 1
                else -> 2
            })
            defaultTrack.setProject("客户端 3.9.0")
            defaultTrack.report()
        }
    }

    private fun playPointAudio(keyPoint: KeyPoint) {
        val audioUrl = keyPoint.audioUrl
        // For a card without audio, this hides the play button and swaps in a fresh player. Audio
        // from the previous card therefore stops.
        if (audioUrl.isNullOrEmpty()) {
            playAudioView.visibility = View.GONE
            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer!!.isPlaying) {
                        mediaPlayer!!.stop()
                    }
                    mediaPlayer!!.release()
                    mediaPlayer = MediaPlayer()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            playAudio(keyPoint.audioUrl, keyPoint.id)
        }
    }

    private fun playAudio(audioUrl: String, curId: Long) {
        if (audioUrl.isEmpty()) {
            return
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            }
            if (mediaPlayer != null) {
                // The player is replaced rather than reused, since setDataSource works only on an
                // idle one and a player still preparing is not yet playing.
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.stop()
                }
                mediaPlayer!!.release()
                mediaPlayer = MediaPlayer()
                mediaPlayer!!.setDataSource(audioUrl)
                mediaPlayer!!.prepareAsync()
                // The button is shown and the animation started only once preparation finishes. If
                // preparation never finishes, neither happens.
                mediaPlayer!!.setOnPreparedListener { player ->
                    player.start()
                    playAudioView.visibility = View.VISIBLE
                    voiceFrameAnimation.start()
                }
                // Records completion by card id and may launch the pending award. It then swaps in
                // a fresh player and leaves the icon on its last frame.
                mediaPlayer!!.setOnCompletionListener {
                    // 标记音频播放完成
                    audioFinishedMap[curId] = true
                    // 音频播完后，检查是否有待发放的奖励
                    launchPendingAward()
                    mediaPlayer?.release()
                    mediaPlayer = MediaPlayer()
                    voiceFrameAnimation.pause()
                    playAudioView.setImageResource(R.drawable.icon_key_point_card_phone_volume_03)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 加载知识点数据
     */
    private fun loadKeyPoints() {
        viewModel.loadKnowledgeNode(courseDetailId)
    }

    /**
     * Shown in place of the carousel when the list is empty. It also replaces the background with
     * plain white.
     */
    private fun showEmptyState() {
        emptyContainer.visibility = View.VISIBLE
        backgroundView.setImageDrawable(ColorDrawable(Color.WHITE))
    }

    /**
     * Returns true when no card still has status 0, so an empty list also counts as all finished.
     */
    private fun isAllKeyPointsFinished(): Boolean {
        val dataList = progressView.dataList
        val downList: MutableList<KeyPoint> = ArrayList()
        for (keyPoint in dataList) {
            if (keyPoint.status == 0) {
                downList.add(keyPoint)
            }
        }
        return downList.isEmpty()
    }

    /**
     * 检查并发放待发放的奖励
     */
    private fun launchPendingAward() {
        // Both the flag and a positive amount are required, so a call before any award arrives
        // does nothing.
        if (awardPending && pendingAwardDiamond > 0) {
            launchPreSectionTransition(pendingAwardDiamond)
        }
    }

    private fun launchPreSectionTransition(diamond: Int) {
        val intent = Intent(this, PreSectionTransitionActivity::class.java)
        // Passes the preSectionList extra this activity was started with on to the transition
        // screen.
        intent.putExtra(
            "preSectionList",
            getIntent().getParcelableArrayListExtra<Parcelable>("preSectionList")
        )
        intent.putExtra("AwardDiamond", diamond)
        startActivity(intent)
        // The pending flags are cleared after finish() so that a later completion or selection
        // cannot launch the transition a second time.
        finish()
        // 清除pending状态
        awardPending = false
        pendingAwardDiamond = 0
    }

    /**
     * 接收到奖励后，不立即跳走，而是：
     * 1. 标记awardPending=true，等音频播完再跳
     * 2. 如果音频没有（audioUrl为空），延迟2秒后跳走
     */
    private fun addAwardDiamond(diamond: Int) {
        pendingAwardDiamond = diamond

        // If there is no adapter, this returns after storing the amount but before setting
        // awardPending. launchPendingAward then stays inactive.
        val keyPoints = adapter?.getKeyPoints() ?: return
        val currentPageIndex = cardPager.currentItem
        val dataList = progressView.dataList!!
        // 计算当前知识点索引
        val index = currentPageIndex % dataList.size
        // Uses the same modulo index as the progress view to look up the adapter's card. A null
        // entry ends the method without scheduling anything.
        val currentKeyPoint = keyPoints[index] ?: return

        val hasAudio = !currentKeyPoint.audioUrl.isNullOrEmpty()

        if (hasAudio) {
            val audioFinished = audioFinishedMap[currentKeyPoint.id]
            // A missing map entry counts as not finished, so the transition waits for completion
            // or the next card switch.
            if (audioFinished == true) {
                // 音频已经播放完毕，直接跳过渡页
                launchPreSectionTransition(diamond)
            } else {
                // 音频正在播放，等播完再跳
                awardPending = true
            }
        } else {
            // 没有音频的卡片，延迟2秒后跳过渡页
            handler.postDelayed({
                launchPreSectionTransition(diamond)
            }, 2000)
        }
    }
}
