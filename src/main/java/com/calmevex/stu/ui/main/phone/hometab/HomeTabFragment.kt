/*
 * Shows the phone home tab as several sections: a banner carousel, recommended courses,
 * activities, hot courses and an introduce strip. Each section is fed by a LiveData on
 * HomeViewModel. onCreate builds the view model and registers the observers. onViewCreated builds
 * the banner, activity and hot-course adapters, while the recommend and introduce adapters are
 * created only when their first non-empty data arrives. Each observer shows or hides its section's
 * title and list depending on whether data came in. onResume and onHiddenChanged reload the data
 * and reapply the status bar style.
 */
package com.calmevex.stu.ui.main.phone.hometab

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppSettings
import app.share.wechat.NavigationHelper
import app.analytics.TrackEventBuilder
import com.gyf.immersionbar.ImmersionBar
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseFragment
import com.calmevex.stu.bean.ACIntroduceBean
import com.calmevex.stu.bean.BannerBean
import com.calmevex.stu.bean.DrainageInfoBean
import com.calmevex.stu.bean.ListCourseInfoBean
import com.calmevex.stu.ui.h5.WebActivity
import com.calmevex.stu.ui.main.phone.hometab.adapter.ACIntroduceAdapter
import com.calmevex.stu.ui.main.phone.hometab.adapter.ActivityAdapter
import com.calmevex.stu.ui.main.phone.hometab.adapter.BannerAdapter
import com.calmevex.stu.ui.main.phone.hometab.adapter.CourseAdapter
import com.calmevex.stu.ui.main.phone.hometab.adapter.RecommendCourseAdapter
import com.calmevex.stu.ui.main.phone.hometab.viewmodel.HomeViewModel
import com.calmevex.stu.util.AppUtils
import com.to.aboomy.pager2banner.Banner
import com.to.aboomy.pager2banner.IndicatorView as BannerIndicator

class HomeTabFragment : BaseFragment() {
    /**
     * Built in onCreate through HomeTabViewModelFactory; every observer and every reload goes
     * through this instance.
     */
    private lateinit var viewModel: HomeViewModel
    /**
     * Banner, activity and hot-course adapters are created in onViewCreated; the recommend and
     * introduce adapters stay null until renderRecommend or renderIntroduce first gets a non-empty
     * list.
     */
    private var bannerAdapter: BannerAdapter? = null
    private var hotCourseAdapter: CourseAdapter? = null
    private var activityAdapter: ActivityAdapter? = null
    private var recommendAdapter: RecommendCourseAdapter? = null
    private var introduceAdapter: ACIntroduceAdapter? = null
    /**
     * renderCourses sets these from the last item with courseType 0 (mainCourse) or 1
     * (secondaryCourse), since later matches overwrite earlier ones. Their ids go to
     * NavigationHelper on banner clicks, and are null if no such course has arrived yet. They are
     * not cleared in onDestroyView, so they carry over when the view is recreated.
     */
    private var mainCourse: ListCourseInfoBean.CourseInfo? = null
    private var secondaryCourse: ListCourseInfoBean.CourseInfo? = null
    /**
     * Created once in onCreate and reused by onResume and onHiddenChanged to restyle the status
     * bar.
     */
    private lateinit var immersionBar: ImmersionBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // HomeViewModel takes constructor arguments, so a factory is needed to build it instead of
        // the default no-argument creation.
        viewModel = ViewModelProvider(
            this,
            HomeTabViewModelFactory()
        )[HomeViewModel::class.java]

        // 初始化沉浸式状态栏
        immersionBar = ImmersionBar.with(this)
        immersionBar.init()

        // 观察ViewModel
        viewModel.banners.observe(this) { banners ->
            bannerAdapter?.setBanners(banners)
        }

        // Any exception thrown while rendering, including requireView() throwing when no view
        // exists, is printed and swallowed, so one section cannot stop the tab.
        viewModel.drainage.observe(this) { items ->
            try {
                renderRecommend(items)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // An empty list hides both the activity title and the list. Otherwise both are shown and
        // the adapter receives the new list.
        viewModel.activities.observe(this) { activities ->
            if (activities.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tvActivityTitle).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvActivityList).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvActivityTitle).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvActivityList).visibility = View.VISIBLE
                activityAdapter?.setActivities(activities)
            }
        }

        // The value may be null; renderCourses then changes nothing.
        viewModel.hotCourse.observe(this) { courses ->
            try {
                renderCourses(courses)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        viewModel.introduce.observe(this) { introduce ->
            try {
                renderIntroduce(introduce)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 为 true 时隐藏推荐课程
        viewModel.loading.observe(this) { loading ->
            if (loading) {
                // This observer only ever hides the section. Nothing here shows it again when
                // loading turns false; that happens in renderRecommend when non-empty items
                // arrive.
                requireView().findViewById<TextView>(R.id.tvRecommendCourse).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvRecommendCourse).visibility = View.GONE
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_tab_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Observer calls use ?., so after the view is gone these updates are skipped until
        // new adapters are built.
        bannerAdapter = null
        activityAdapter = null
        hotCourseAdapter = null
        recommendAdapter = null
        introduceAdapter = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the fragment again after hide does not trigger onResume, so the reload and the
        // status bar setup are repeated here.
        if (!hidden) {
            // 从隐藏状态变为显示状态时调用
            viewModel.loadHomeData()
            // 重新配置状态栏
            immersionBar.navigationBarEnable(false)
                .statusBarDarkFont(true)
                .init()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so home data is fetched again each time the tab returns to the
        // foreground.
        viewModel.loadHomeData()
        // 重新配置状态栏
        immersionBar.navigationBarEnable(false)
            .statusBarDarkFont(true)
            .init()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The banner turns automatically every 5000 ms. Its indicator sits bottom-centre, 8 dp
        // above the bottom edge.
        bannerAdapter = BannerAdapter()
        val indicatorParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        indicatorParams.bottomMargin = AppUtils.dipToPx(8)
        requireView().findViewById<Banner>(R.id.banner)
            .setAutoTurningTime(5000) // 设置轮播时间
            .setIndicator(BannerIndicator(context)
                .setParams(indicatorParams) // 设置指示器布局参数
                .setIndicatorColor(0xaaffffff.toInt()) // 未选中颜色
                .setIndicatorSelectedColor(Color.WHITE) // 选中颜色
                .setIndicatorStyle(3)
                .setIndicatorSelectedRatio(2f))
            .setAdapter(bannerAdapter)
        bannerAdapter?.setListener(object : BannerAdapter.OnBannerClickListener {
            override fun onBannerClick(position: Int, banner: BannerBean) {
                // The context null check skips clicks that arrive after the fragment has detached,
                // where requireContext would throw.
                if (context != null) {
                    NavigationHelper.handleBannerClick(requireContext(), banner, position, mainCourse?.id, secondaryCourse?.id)
                }
            }
        })

        activityAdapter = ActivityAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvActivityList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvActivityList).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val params = view.layoutParams as RecyclerView.LayoutParams
                val position = params.viewLayoutPosition
                // Every activity item except the last gets 8 dp of space below it. For example,
                // with 3 items, positions 0 and 1 get the gap and position 2 does not. If
                // activityAdapter is null, every item gets the gap.
                if (activityAdapter == null || position != activityAdapter!!.itemCount - 1) {
                    outRect.bottom = AppUtils.dipToPx(8)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvActivityList).adapter = activityAdapter

        hotCourseAdapter = CourseAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvHotCourse).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvHotCourse).adapter = hotCourseAdapter
        // After the first card, each card is pulled up by 8 dp (see HotCourseItemDecoration).
        requireView().findViewById<RecyclerView>(R.id.rvHotCourse).addItemDecoration(HotCourseItemDecoration())

        // Opens the consult page in WebActivity through the "url" extra, then reports a type 1
        // click event.
        requireView().findViewById<ImageView>(R.id.ivConsult).setOnClickListener {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("url", "https://chat.example/chat/h5/v2/index.html?sysnum=SOBOT_SYSNUM_PLACEHOLDER&source=2")
            startActivity(intent)

            val event = TrackEventBuilder.obtain()
            event.setProject("客户端3.13.0")
            event.setType(1)
            event.setPageName("移动端首页")
            event.setClickName("客服咨询")
            event.report()
        }

        // Reports a type 0 page event once each time the view is created.
        val event = TrackEventBuilder.obtain()
        event.setProject("客户端3.13.0")
        event.setType(0)
        event.setPageName("首页")
        event.setClickName("首页-无订单用户")
        event.report()
    }

    /**
     * Shows the section only when items is non-empty. The adapter and its non-scrolling layout
     * manager are created once, on the first non-empty list, and reused afterwards; later calls
     * only replace the items.
     */
    private fun renderRecommend(items: List<DrainageInfoBean>) {
        if (items.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvRecommendCourse).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvRecommendCourse).visibility = View.VISIBLE
            if (recommendAdapter == null) {
                recommendAdapter = RecommendCourseAdapter()
                // 禁止滚动
                val layoutManager = object : LinearLayoutManager(requireContext()) {
                    override fun canScrollHorizontally(): Boolean = false
                    override fun canScrollVertically(): Boolean = false
                }
                requireView().findViewById<RecyclerView>(R.id.rvRecommendCourse).layoutManager = layoutManager
                requireView().findViewById<RecyclerView>(R.id.rvRecommendCourse).adapter = recommendAdapter
            }
            // 设置数据
            recommendAdapter?.setItems(items)
            // 延迟刷新
            requireView().findViewById<RecyclerView>(R.id.rvRecommendCourse).postDelayed({
                recommendAdapter?.notifyDataSetChanged()
            }, 200)
        } else {
            requireView().findViewById<TextView>(R.id.tvRecommendCourse).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvRecommendCourse).visibility = View.GONE
        }
    }
    /**
     * Does nothing when bean or its data is null, so the visibility stays as it was.
     */
    private fun renderCourses(bean: ListCourseInfoBean?) {
        if (bean?.data != null) {
            // 显示对应tip
            requireView().findViewById<TextView>(R.id.tvCourseTitle).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvHotCourse).visibility = View.VISIBLE

            // Only courseType 0 and 1 are kept; other types are still passed to the adapter but
            // are not remembered.
            bean.data.forEach { item ->
                when (item.courseType) {
                    0 -> mainCourse = item
                    1 -> {
                        secondaryCourse = item
                        // Only the type 1 course id is stored in AppSettings; the type 0 course is
                        // kept only in memory.
                        AppSettings.getInstance().setNasaCourseId(item.id)
                    }
                }
            }
            hotCourseAdapter?.setCourses(bean.data)
            // The section is hidden only when the adapter reports 0 items. If hotCourseAdapter is
            // null, itemCount is null rather than 0, so the section is shown.
            if (hotCourseAdapter?.itemCount == 0) {
                requireView().findViewById<TextView>(R.id.tvCourseTitle).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvHotCourse).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvCourseTitle).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvHotCourse).visibility = View.VISIBLE
            }
        }
    }
    /**
     * Follows the same pattern as renderRecommend. The adapter is created once, reading
     * viewModel.isLoggedIn() at that moment, and lays items out horizontally; later calls only
     * replace the items.
     */
    private fun renderIntroduce(list: List<ACIntroduceBean>) {
        if (list.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvIntroduce).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvIntroduce).visibility = View.VISIBLE
            if (introduceAdapter == null) {
                introduceAdapter = ACIntroduceAdapter(viewModel.isLoggedIn())
                requireView().findViewById<RecyclerView>(R.id.rvIntroduce).layoutManager =
                    LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
                requireView().findViewById<RecyclerView>(R.id.rvIntroduce).addItemDecoration(
                    IntroduceItemDecoration(),
                )
                requireView().findViewById<RecyclerView>(R.id.rvIntroduce).adapter = introduceAdapter
            }
            introduceAdapter?.setItems(list)
        } else {
            requireView().findViewById<TextView>(R.id.tvIntroduce).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvIntroduce).visibility = View.GONE
        }
    }
    /**
     * Gives every item except the first a negative top offset of 8 dp, so it overlaps the item
     * above it.
     */
    private class HotCourseItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val params = view.layoutParams as RecyclerView.LayoutParams
            val position = params.viewLayoutPosition
            if (position != 0) { // 第一个item不需要偏移
                outRect.top = AppUtils.dipToPx(-8)
            }
        }
    }
    /**
     * Adds 8 dp to the left of every item except the first in the horizontal strip. It uses the
     * adapter position, while the other two decorations use the layout position.
     */
    private class IntroduceItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            if (position != 0) {
                outRect.left = AppUtils.dipToPx(8)
            }
        }
    }
}
