/*
 * Lists server lines the user can switch between. initData gets LineConfigViewModel, triggers
 * reload and observes lineConfig, and each emission rebuilds up to five rows in ll_dns_address.
 * Tapping an unselected row saves its id and JSON to AppSettings, moves the checkmark, logs an
 * analytics event on phones and reinitializes RetrofitManager. Rendering and the click handlers
 * share selectedLineId and itemViews.
 */
package com.calmevex.stu.ui.set

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.config.AppSettings
import app.config.ServerUrls
import app.inject.viewmodel.ViewModelFactory
import app.net.RetrofitManager
import com.calmevex.stu.R
import com.calmevex.stu.base.BaseDaggerActivity
import com.calmevex.stu.bean.NewLineConfigBean
import com.calmevex.stu.ui.set.personinfo.LineConfigViewModel
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.JsonUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.ViewClickUtils
import com.calmevex.stu.widget.CommonTitleBar
import com.umeng.analytics.MobclickAgent
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_new_change_dns.*

class NewChangeDnsActivity : BaseDaggerActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var mViewModel: LineConfigViewModel
    // This starts at 0. During rendering it takes the id of the row that matches the current line
    // in AppSettings, and it keeps its old value when no row matches.
    private var selectedLineId: Int = 0
    // Holds the rows of the latest render, so a click can hide every checkmark before showing its
    // own.
    private val itemViews = ArrayList<View>()

    override fun initData() {
        super.initData()
        mViewModel = ViewModelProviders.of(this, viewModelFactory)[LineConfigViewModel::class.java]
        // Observing after reload still receives the result, because LiveData delivers its latest
        // value to an observer once it becomes active.
        mViewModel.reload()
        observeLineConfig()
    }

    private fun observeLineConfig() {
        mViewModel.lineConfig.observe(this, Observer<NewLineConfigBean> { data ->
            // 最多显示5条线路
            val lineList = data.replacement.take(5)
            renderLineItems(lineList)
        })
    }

    override fun initUI() {
        super.initUI()
        setContentView(R.layout.activity_new_change_dns)
        titleBar.setOnTitleBarListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onBackClick(view: View) {
                onBackPressed()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        mImmersionBar
            .titleBar(titleBar)
            .statusBarDarkFont(true)
            .navigationBarEnable(false)
            .init()
    }

    private fun renderLineItems(lineConfig: List<NewLineConfigBean.replacement>) {
        // Rows and itemViews are cleared together, so each emission replaces the list instead of
        // appending to it.
        if (ll_dns_address.childCount != 0) {
            ll_dns_address.removeAllViews()
            itemViews.clear()
        }
        for (item in lineConfig) {
            val view = LayoutInflater.from(this@NewChangeDnsActivity).inflate(R.layout.item_new_dns_layout, ll_dns_address, false)
            view.findViewById<TextView>(R.id.tv_address_name).text = item.name
            // Besides choosing the visibility, this branch sets selectedLineId for the row
            // matching the stored line.
            view.findViewById<ImageView>(R.id.iv_select).visibility =
                if (AppSettings.getInstance().currentDnsLineId == item.id) {
                    selectedLineId = item.id
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            ViewClickUtils.setDebouncedClick(view) {
                // Tapping the line that is already selected does nothing.
                if (selectedLineId != item.id) {
                    selectedLineId = item.id
                    for (tiem in itemViews) {
                        tiem.findViewById<ImageView>(R.id.iv_select).visibility = View.INVISIBLE
                    }
                    view.findViewById<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                    AppSettings.getInstance().currentDnsLineId = item.id
                    // The whole item is serialized to JSON and stored alongside its id.
                    AppSettings.getInstance().setDnsReplace(JsonUtils.toJson(item))
                    ToastUtils.showDefaultToastSafely(this@NewChangeDnsActivity, "已成功切换线路")
                    if (DeviceUtils.isPhone()) {
                        val map = HashMap<String, String>()
                        // Concatenating with an empty string turns the numeric ids into the String
                        // values the event map needs.
                        map["stuId"] = "" + AppSettings.getInstance().stuId
                        map["lineId"] = "" + selectedLineId
                        MobclickAgent.onEvent(this@NewChangeDnsActivity, "c2_app_My_Settings_ChooseLine_Line", map)
                    }
                    // This runs after the new line is saved, so ServerUrls.getApiBaseUrl is read
                    // after the change.
                    RetrofitManager.getInstance().init(ServerUrls.getApiBaseUrl())
                }

            }
            // The row was inflated with attachToRoot false, so it is added here explicitly and
            // tracked in itemViews.
            ll_dns_address.addView(view)
            itemViews.add(view)
        }
    }
}
