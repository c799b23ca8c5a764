/*
 * Growth tab screen that binds GrowthViewModel LiveData to the avatar, study stats, promo icons,
 * achievement points and an achievement grid. Observers are registered in onCreate with the
 * fragment as owner, so each checks view before touching widgets. The adapter and click handlers
 * are wired in onViewCreated, and the adapter is dropped in onDestroyView. Becoming visible,
 * through onResume or onHiddenChanged, calls viewModel.refresh and restyles the status bar.
 * One-shot events open WebActivity, MyAchievePhoneActivity or AchieveDetailActivity, and
 * newAchieveSeen keeps the new-award badge hidden once the achievement page has been opened.
 */
package com.calmevex.stu.ui.main.phone.growthtab

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseFragment
import com.calmevex.stu.ui.achieve.AchieveDetailActivity
import com.calmevex.stu.ui.achieve.MyAchievePhoneActivity
import com.calmevex.stu.ui.h5.WebActivity
import com.calmevex.stu.ui.main.phone.MainPhoneActivity
import com.calmevex.stu.ui.main.phone.growthtab.viewmodel.GrowthViewModel
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.MultiShapeView
import app.analytics.TrackEventBuilder
import app.config.AppSettings

class GrowthTabFragment : BaseFragment() {

    /**
     * Set when refreshEvent opens the achievement page; from then on this fragment instance keeps
     * the new-award badge hidden whatever showAchieveAward reports.
     */
    private var newAchieveSeen = false
    private lateinit var viewModel: GrowthViewModel

    /**
     * Exists only between onViewCreated and onDestroyView, so every user reaches it through a
     * null-safe call.
     */
    internal var adapter: AchievementAdapter? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built by AchievementViewModelFactory and scoped to this fragment, so it persists while
        // the fragment's view is torn down and recreated.
        viewModel = ViewModelProviders.of(this, AchievementViewModelFactory()).get(GrowthViewModel::class.java)

        // Because the owner is the fragment rather than its view lifecycle, updates can arrive
        // while no view exists, and each observer must guard widget access itself.
        viewModel.portrait.observe(this) { portrait ->
            //判断fragment的视图是否已销毁
            view?.let {
                // A null or zero-length portrait falls back to the bundled default avatar,
                // addressed as an android.resource URI built from the package name and drawable
                // id.
                val url: Uri = if (portrait != null && portrait.length > 0) {
                    Uri.parse(portrait)
                } else {
                    Uri.parse("android.resource://" + activityContext.packageName + "/" + R.drawable.user_default_portrait)
                }
                Glide.with(this).load(url).into(requireView().findViewById<MultiShapeView>(R.id.iv_user_avatar))
            }
        }
        viewModel.studyInfo.observe(this) { info ->
            view?.let {
                requireView().findViewById<TextView>(R.id.tv_study_progress).text = "今天是你学习的第${info.studyDayCnt}天"

                requireView().findViewById<TextView>(R.id.tv_diamond_count).text = info.awardCnt.toString()

                // Each stat shows its count followed by a smaller grey unit from
                // generateStudyInfoSpan; for example, lessonCnt 12 gives the text "12 次" with only
                // the unit styled.
                requireView().findViewById<TextView>(R.id.tv_study_times).run {
                    text = generateStudyInfoSpan(info.lessonCnt.toString(), "次")
                }

                requireView().findViewById<TextView>(R.id.tv_study_words).run {
                    text = generateStudyInfoSpan(info.wordsCnt.toString(), "个")
                }

                requireView().findViewById<TextView>(R.id.tv_study_mvp).run {
                    text = generateStudyInfoSpan(info.mvpCnt.toString(), "次")
                }
            }
        }

        viewModel.mobileEntryIcon.observe(this) { iconUrl ->
            view?.let {
                // A null or zero-length URL hides the clock-in entry; otherwise it is shown and
                // its icon is loaded with Glide.
                if (TextUtils.isEmpty(iconUrl)) {
                    requireView().findViewById<ImageView>(R.id.iv_clock_in_activity).visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_clock_in_activity).visibility = View.VISIBLE
                    Glide.with(this).load(iconUrl).into(requireView().findViewById<ImageView>(R.id.iv_clock_in_activity))
                }
            }
        }

        viewModel.diamondPicUrl.observe(this) { picUrl ->
            view?.let {
                // Same show-or-hide rule as the clock-in entry, applied to the diamond market
                // banner.
                if (TextUtils.isEmpty(picUrl)) {
                    requireView().findViewById<ImageView>(R.id.iv_diamond_market).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_diamond_market).visibility =
                        View.VISIBLE
                    Glide.with(this).load(picUrl).into(requireView().findViewById<ImageView>(R.id.iv_diamond_market))
                }
            }
        }

        viewModel.achievePointCount.observe(this) { count ->
            view?.let {
                // A count of zero or below returns without touching the label, so it keeps its
                // layout state or the last positive count shown.
                if (count <= 0) return@let
                requireView().findViewById<TextView>(R.id.tv_my_achieve_points).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_my_achieve_points).text = "${count}成就点"
            }
        }
        viewModel.showAchieveAward.observe(this) { show ->
            view?.let {
                // Once newAchieveSeen is true, the badge is forced hidden regardless of show.
                if (newAchieveSeen) {
                    requireView().findViewById<ImageView>(R.id.iv_new_achieve_award).visibility = View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_new_achieve_award).visibility = if (show) View.VISIBLE else View.GONE
                }
            }
        }

        viewModel.achievements.observe(this) { achievements ->
            view?.let { adapter?.setAchievements(achievements) }
        }

        // Handed to a dedicated observer that queues the award pop-ups and then animates the grid.
        viewModel.achieveListEvent.observe(this, AchievementsObserver(this))

        // jumpUrlEvent and mallUrlEvent both open WebActivity with the URL under the "url" extra,
        // and a consumed event yields null and is ignored.
        viewModel.jumpUrlEvent.observe(this) { url ->
            url.getContentIfNotHandled()?.let {
                startActivity(Intent(activityContext, WebActivity::class.java).putExtra("url", it))
            }
        }

        viewModel.mallUrlEvent.observe(this) {
            it.getContentIfNotHandled()?.let {
                startActivity(
                    Intent(activityContext, WebActivity::class.java).putExtra("url", it)
                )
            }
        }

        // Only the presence of content matters; it opens the achievement page and sets
        // newAchieveSeen so later badge updates and onViewCreated keep the badge hidden.
        viewModel.refreshEvent.observe(this) {
            if (it.getContentIfNotHandled() != null) {
                startActivity(Intent(activityContext, MyAchievePhoneActivity::class.java))
                newAchieveSeen = true
                requireView().findViewById<ImageView>(R.id.iv_new_achieve_award).visibility = View.GONE
            }

        }

        viewModel.achieveClickEvent.observe(this) {
            it.getContentIfNotHandled()?.let {
                startActivity(
                    Intent(activityContext, AchieveDetailActivity::class.java).apply {
                        // The detail screen receives the clicked achievement's id under the "id"
                        // extra.
                        putExtra("id", it.id)
                    }
                )
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.growth_tab_fragment, container, false)
    }

    /**
     * Releases the adapter along with the view so observers stop feeding a detached RecyclerView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
    }

    /**
     * Refresh and status-bar setup run each time the tab becomes visible; onResume repeats them
     * only when the tab is not hidden, so a hidden tab stays idle on resume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            viewModel.refresh()
            ImmersionBar.with(this)
                    .statusBarDarkFont(false)
                    .navigationBarEnable(false)
                    .init()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            viewModel.refresh()
            ImmersionBar.with(this)
                    .statusBarDarkFont(false)
                    .navigationBarEnable(false)
                    .init()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The greeting uses the English name stored in AppSettings.
        requireView().findViewById<TextView>(R.id.tv_user_name).text = "Hi," + AppSettings.getInstance().enName
        adapter = AchievementAdapter(viewModel)
        requireView().findViewById<RecyclerView>(R.id.rv_my_achieve).adapter = adapter
        // The achievement grid has four columns.
        requireView().findViewById<RecyclerView>(R.id.rv_my_achieve).layoutManager = GridLayoutManager(view.context, 4)

        // The entry click reports a tracking event, then clears the bubble flag and hides the
        // new-achievement view when the host is MainPhoneActivity, and finally calls
        // onMobileEntryClick.
        ViewClickUtils.setDebouncedClick(requireView().findViewById<ImageView>(R.id.iv_clock_in_activity)) {
            TrackEventBuilder.obtain().run {
                this.setProject("客户端3.11.0")
                this.setType(1)
                this.setPageName("移动端成长页")
                this.setClickName("到课奖励入口")
                this.report()
            }
            if (activity is MainPhoneActivity) {
                (activity as MainPhoneActivity).bubbleVisible = false
                (activity as MainPhoneActivity).newAchieveView?.visibility = View.GONE
            }
            viewModel.onMobileEntryClick()
        }

        // The diamond market click reports its own tracking event before delegating to
        // onDiamondMarketClick.
        ViewClickUtils.setDebouncedClick(requireView().findViewById<ImageView>(R.id.iv_diamond_market)) {
            TrackEventBuilder.obtain().run {
                this.setProject("客户端3.12.0")
                this.setType(1)
                this.setPageName("移动端成长页")
                this.setClickName("钻石商城入口")
                this.report()
            }
            viewModel.onDiamondMarketClick()
        }

        // The points label, forward arrow and new-award badge all route to trackAchievePageView.
        ViewClickUtils.setDebouncedClick(requireView().findViewById<TextView>(R.id.tv_my_achieve_points)) {
            viewModel.trackAchievePageView()
        }

        ViewClickUtils.setDebouncedClick(requireView().findViewById<ImageView>(R.id.iv_achieve_forward)) {
            viewModel.trackAchievePageView()
        }

        ViewClickUtils.setDebouncedClick(requireView().findViewById<ImageView>(R.id.iv_new_achieve_award)) {
            viewModel.trackAchievePageView()
        }
        // Applies the current badge state as soon as the view is recreated; if no value has
        // arrived yet, the method returns and the showAchieveAward observer sets the badge later.
        val showAward = viewModel.showAchieveAward.value
            ?: return
        if (!newAchieveSeen) {
            requireView().findViewById<ImageView>(R.id.iv_new_achieve_award).visibility = if (showAward) View.VISIBLE else View.GONE
        }
    }

    /**
     * @param mainData 主数据
     * @param subData 灰色文字
     */
    private fun generateStudyInfoSpan(mainData: String, subData: String): SpannableString {
        val colorStart = Color.parseColor("#C1C2C4")
        // The unit size is 11 scaled by screen density, for example 33 px at density 3.0.
        val textSize = 11 * resources.displayMetrics.density
        val spanString = SpannableString("$mainData $subData")

        // Subclassed because ForegroundColorSpan alone only sets the colour; updateDrawState also
        // shrinks the text.
        val customSpan = object : ForegroundColorSpan(colorStart) {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.textSize = textSize
            }
        }
        // The span covers only the unit after the single space: for mainData "12" and subData "次"
        // the text is "12 次" and the span runs from 3 to 4.
        spanString.setSpan(customSpan, mainData.length + 1, mainData.length + 1 + subData.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanString
    }
}
