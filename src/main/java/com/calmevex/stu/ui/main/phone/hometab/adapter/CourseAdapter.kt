/*
 * Lists courses on the home tab. It keeps the full list given to setCourses but shows only entries
 * whose disable value is not 1. Each row shows a cover, name, description and buyer count, plus an
 * optional purchase-state label. It also shows either a sold-out label or a price built with
 * SpanUtils from the maximum goods price in cents. The courseType decides what a tap does. Types 0
 * to 3 each open their own course activity after a fast-click check and a network check; they then
 * log a Umeng event on phones and report a click with a 1-based rank. Types 4 to 7 ignore taps,
 * and any other type shows a prompt to update the app.
 */
package com.calmevex.stu.ui.main.phone.hometab.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.bean.ListCourseInfoBean
import com.calmevex.stu.ui.lesson.nasa.NASACourseActivity
import com.calmevex.stu.ui.lesson.ngk.NGKCourseActivity
import com.calmevex.stu.ui.lesson.phc.PhonicsCourseActivity
import com.calmevex.stu.ui.lesson.pu.PUCourseActivity
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.CommonUtils
import com.calmevex.stu.util.DeviceUtils
import com.calmevex.stu.util.NetworkUtils
import com.calmevex.stu.util.SpanUtils
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.widget.RoundCornerImageView
import com.umeng.analytics.MobclickAgent
import app.analytics.TrackEventBuilder
import app.config.AppSettings

/**
 * 首页课程Adapter
 * 
 */
class CourseAdapter(private val context: Context) : RecyclerView.Adapter<CourseAdapter.CourseViewHolder>() {
    
    /**
     * Holds the last list passed to setCourses, from which the visible list is rebuilt; it stays
     * null until a non-null list arrives.
     */
    private var allCourses: ArrayList<ListCourseInfoBean.CourseInfo>? = null
    /**
     * The subset actually shown; item count and bind positions refer to this list, not to
     * allCourses.
     */
    private val visibleCourses = ArrayList<ListCourseInfoBean.CourseInfo>()
    
    override fun getItemCount(): Int = visibleCourses.size
    
    fun setCourses(courses: ArrayList<ListCourseInfoBean.CourseInfo>?) {
        allCourses = courses
        filterCourses()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.fragment_tab_find_item, parent, false)
        return CourseViewHolder(view)
    }
    
    private fun filterCourses() {
        // A null list leaves the current rows and the display unchanged, so setCourses(null) does
        // not empty the adapter.
        allCourses?.let { courses ->
            visibleCourses.clear()
            // Only a disable value of exactly 1 hides a course; for example, values 0, 1 and 2
            // keep the first and third entries.
            courses.filter { it.disable != 1 }
                  .forEach { visibleCourses.add(it) }
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        holder.bind(visibleCourses[position])
    }

    inner class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cover: RoundCornerImageView = itemView.findViewById(R.id.ivCover)
        private val name: TextView = itemView.findViewById(R.id.tvCourseCnName)
        private val desc: TextView = itemView.findViewById(R.id.tvCourseDesc)
        private val status: TextView = itemView.findViewById(R.id.tvStatus)
        private val price: TextView = itemView.findViewById(R.id.tvPrice)
        private val buyCount: TextView = itemView.findViewById(R.id.tvBuyNumber)

        fun bind(info: ListCourseInfoBean.CourseInfo) {
            // An empty or null cover URL sets the placeholder drawable directly, with no Glide
            // request. Otherwise the image is requested at 270 by 360 pixels, with the same
            // drawable shown while it loads.
            if (!TextUtils.isEmpty(info.coverVPhoto)) {
                Glide.with(context).load(info.coverVPhoto)
                        .placeholder(R.drawable.ak_load_occupancy_chart_normal)
                        .override(270, 360)
                        .into(cover)
            } else {
                cover.setImageResource(R.drawable.ak_load_occupancy_chart_normal)
            }

            name.text = info.cnName
            desc.text = info.description
            // For example, a stuCnt of 120 gives the text 已有120人购买.
            buyCount.text = "已有" + info.stuCnt + "人购买"
            
            // Only stuStatus 2 and 4 show a label, the purchased and the expired text. Any other
            // value hides it with GONE, so a recycled row does not keep an old label.
            when (info.stuStatus) {
                2 -> {
                    status.visibility = View.VISIBLE
                    status.text = "已购买"
                }
                4 -> {
                    status.visibility = View.VISIBLE
                    status.text = "已到期"
                }
                else -> {
                    status.visibility = View.GONE
                }
            }
            
            // A configuredGoods value of 0 shows the sold-out text in the muted text color instead
            // of a price.
            if (info.configuredGoods == 0) {
                price.text = "已售罄"
                price.setTextColor(ContextCompat.getColor(context, R.color.color_text_4))
                price.visibility = View.VISIBLE
            } else {
                // The price text is built from two appended parts: the currency sign with size 15,
                // then the amount from CommonUtils.centsToYuan with size 21, both in the main
                // color.
                val priceSpan = SpanUtils().apply {
                    append("￥")
                    setFontSize(15, true)
                    setForegroundColor(ContextCompat.getColor(context, R.color.color_main))
                    append(CommonUtils.centsToYuan(info.goodsMaxPrice))
                    setFontSize(21, true)
                    setForegroundColor(ContextCompat.getColor(context, R.color.color_main))
                }
                price.text = priceSpan.create()
            }
            
            // 根据课程类型设置点击事件
            when (info.courseType) {
                // Rows are recycled, so the listener must be cleared here. Otherwise a row reused
                // for one of these types would keep the previous course's click handler.
                4, 5, 6, 7 -> {
                    // 这些课程类型不响应点击事件
                    itemView.setOnClickListener(null)
                }
                0 -> { // NGK
                    itemView.setOnClickListener {
                        // Drops taps that AppUtils.isFastClick flags as too quick, so a double tap
                        // does not open the course twice.
                        if (AppUtils.isFastClick()) {
                            return@setOnClickListener
                        }
                        // A network type of -1 is treated as offline: a toast is shown, and
                        // nothing is opened or reported.
                        if (NetworkUtils.getNetworkType(context) == -1) {
                            ToastUtils.showDefaultToastSafely(context, "网络开小差了，请检查网络")
                            return@setOnClickListener
                        }
                        // The course id travels in the courseId extra. The Umeng event, sent only
                        // on phones, and the click report both follow startActivity.
                        val intent = Intent(context, NGKCourseActivity::class.java)
                        intent.putExtra("courseId", info.id)
                        context.startActivity(intent)
                        if (DeviceUtils.isPhone()) {
                            val map = HashMap<String, String>()
                            map["stuId"] = "" + AppSettings.getInstance().stuId
                            MobclickAgent.onEvent(context, "c2_app_Discovery__NGKModule", map)
                        }

                        TrackEventBuilder.obtain().run {
                            setProject("客户端 3.10.0")
                            setType(1)
                            setPageName("首页")
                            setClickName("官方课程")
                            // adapterPosition is read at click time, so the rank is the row's
                            // current position in the visible list plus one; for example, the
                            // third course shown reports 3.
                            setRankId(adapterPosition + 1)
                            setId(info.id.toInt())
                            report()
                        }
                    }
                }
                1 -> { // NASA
                    // Follows the same sequence as type 0; only the target activity and the Umeng
                    // event name differ.
                    itemView.setOnClickListener {
                        if (AppUtils.isFastClick()) {
                            return@setOnClickListener
                        }
                        if (NetworkUtils.getNetworkType(context) == -1) {
                            ToastUtils.showDefaultToastSafely(context, "网络开小差了，请检查网络")
                            return@setOnClickListener
                        }
                        val intent = Intent(context, NASACourseActivity::class.java)
                        intent.putExtra("courseId", info.id)
                        context.startActivity(intent)
                        if (DeviceUtils.isPhone()) {
                            val map = HashMap<String, String>()
                            map["stuId"] = "" + AppSettings.getInstance().stuId
                            MobclickAgent.onEvent(context, "c2_app_Discovery_MITModule", map)
                        }
                        TrackEventBuilder.obtain().run {
                            setProject("客户端 3.10.0")
                            setType(1)
                            setPageName("首页")
                            setClickName("官方课程")
                            setRankId(adapterPosition + 1)
                            setId(info.id.toInt())
                            report()
                        }

                    }
                }
                2 -> { // Phonics
                    // Follows the same sequence as type 0, with PhonicsCourseActivity and its own
                    // Umeng event name.
                    itemView.setOnClickListener {
                        if (AppUtils.isFastClick()) {
                            return@setOnClickListener
                        }
                        if (NetworkUtils.getNetworkType(context) == -1) {
                            ToastUtils.showDefaultToastSafely(context, "网络开小差了，请检查网络")
                            return@setOnClickListener
                        }
                        val intent = Intent(context, PhonicsCourseActivity::class.java)
                        intent.putExtra("courseId", info.id)
                        context.startActivity(intent)
                        if (DeviceUtils.isPhone()) {
                            val map = HashMap<String, String>()
                            map["stuId"] = "" + AppSettings.getInstance().stuId
                            MobclickAgent.onEvent(context, "c2_app_Discovery_PhonicsModule", map)
                        }
                        TrackEventBuilder.obtain().run {
                            setProject("客户端 3.10.0")
                            setType(1)
                            setPageName("首页")
                            setClickName("官方课程")
                            setRankId(adapterPosition + 1)
                            setId(info.id.toInt())
                            report()
                        }

                    }
                }
                3 -> { // Pu
                    // Follows the same sequence as type 0, with PUCourseActivity and its own Umeng
                    // event name.
                    itemView.setOnClickListener {
                        if (AppUtils.isFastClick()) {
                            return@setOnClickListener
                        }
                        if (NetworkUtils.getNetworkType(context) == -1) {
                            ToastUtils.showDefaultToastSafely(context, "网络开小差了，请检查网络")
                            return@setOnClickListener
                        }
                        val intent = Intent(context, PUCourseActivity::class.java)
                        intent.putExtra("courseId", info.id)
                        context.startActivity(intent)
                        if (DeviceUtils.isPhone()) {
                            val map = HashMap<String, String>()
                            map["stuId"] = "" + AppSettings.getInstance().stuId
                            MobclickAgent.onEvent(context, "c2_app_Discovery_STEM2Module", map)
                        }
                        TrackEventBuilder.obtain().run {
                            setProject("客户端 3.10.0")
                            setType(1)
                            setPageName("首页")
                            setClickName("官方课程")
                            setRankId(adapterPosition + 1)
                            setId(info.id.toInt())
                            report()
                        }

                    }
                }
                else -> {
                    // Unknown course types still answer taps after the same fast-click check, but
                    // only with a toast asking the user to update. There is no network check,
                    // navigation or report.
                    itemView.setOnClickListener {
                        if (AppUtils.isFastClick()) {
                            return@setOnClickListener
                        }
                        ToastUtils.showDefaultToastSafely(context, "请更新到最新版本")
                    }
                }
            }
        }
    }
}
