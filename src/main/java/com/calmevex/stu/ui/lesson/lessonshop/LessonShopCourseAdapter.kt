/*
 * Binds course entries into horizontal shop cards that show a cover, a name, a price or status
 * label and an optional activity badge. Tapping a card calls trackAndOpen, which reports a click
 * event and then starts the course screen matching courseType, passing the course id. View holders
 * are recycled, so convert sets both the shown and the hidden state of the spacer and the badge on
 * every bind.
 */
package com.calmevex.stu.ui.lesson.lessonshop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.TrackEventBuilder
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calmevex.stu.R
import com.calmevex.stu.bean.ListCourseInfoBean
import com.calmevex.stu.ui.lesson.nasa.NASACourseActivity
import com.calmevex.stu.ui.lesson.ngk.NGKCourseActivity
import com.calmevex.stu.ui.lesson.phc.PhonicsCourseActivity
import com.calmevex.stu.ui.lesson.pu.PUCourseActivity
import com.calmevex.stu.util.AppUtils
import com.calmevex.stu.util.CommonUtils

class LessonShopCourseAdapter(private val appContext: Context, recyclerView: RecyclerView) :
        BaseQuickAdapter<ListCourseInfoBean.CourseInfo, BaseViewHolder>(R.layout.buy_lesson_item) {

    init {
        recyclerView.layoutManager = LinearLayoutManager(appContext, RecyclerView.HORIZONTAL, false)
        setHeaderAndEmpty(true)
        // Inflated against the RecyclerView without attaching it, so its layout params fit that
        // parent; BaseQuickAdapter shows this view while the list is empty.
        setEmptyView(LayoutInflater.from(appContext).inflate(R.layout.lesson_shop_empty_course, recyclerView, false))
    }


    override fun convert(helper: BaseViewHolder, item: ListCourseInfoBean.CourseInfo?) {
        val viewLeftTemp = helper.getView<View>(R.id.viewLeftTemp)
        val flPrice: FrameLayout = helper.getView(R.id.flPrice)
        if (helper.layoutPosition == 0) {
            val params = viewLeftTemp.layoutParams
            // Only the first card gets a leading spacer that is 10.8% of the display width; a
            // display 1920 px wide gives a 207 px spacer.
            params.width = (AppUtils.getDisplayWidth(mContext) * 0.108).toInt()
            viewLeftTemp.layoutParams = params
            viewLeftTemp.visibility = View.VISIBLE
        } else {
            viewLeftTemp.visibility = View.GONE
        }
        Glide.with(appContext).load(item?.coverVPhoto).into(helper.getView<ImageView>(R.id.iv_lesson_pic))
        helper.setText(R.id.tv_lesson_name, item?.cnName)
        // A null item has a null status, which matches no branch and gives an empty label; in the
        // first branch the item is non-null because its status matched.
        var ps = when (item?.stuStatus) {
            in arrayListOf(0, 1, 3) -> {
                // Statuses 0, 1 and 3 show either a gray sold-out label when configuredGoods is 0,
                // or a red price that CommonUtils.centsToYuan builds from goodsMaxPrice.
                if (item!!.configuredGoods == 0) {
                    flPrice.setBackgroundResource(R.drawable.lesson_shop_price_gray)
                    "已售罄"
                } else {
                    flPrice.setBackgroundResource(R.drawable.lesson_shop_price_red)
                    "¥" + CommonUtils.centsToYuan(item.goodsMaxPrice)
                }
            }
            // Status 2 shows a red purchased label, and status 4 a gray expired label.
            2 -> {
                flPrice.setBackgroundResource(R.drawable.lesson_shop_price_red)
                "已购买"
            }
            4 -> {
                flPrice.setBackgroundResource(R.drawable.lesson_shop_price_gray)
                "已到期"
            }
            else -> ""
        }

        helper.setText(R.id.tv_lesson_price, ps)

        // The badge is hidden explicitly in the other case, so a recycled holder does not keep the
        // previous card's badge.
        if (item != null && item.activityShow == 1){
            Glide.with(mContext).load(item.activityPadIconUrl).into(helper.getView<ImageView>(R.id.ivActStatus))
            helper.setVisible(R.id.ivActStatus, true)
        } else {
            helper.setVisible(R.id.ivActStatus, false)
        }

        helper.setOnClickListener(R.id.frameLayoutLessonBg, object : View.OnClickListener {
            override fun onClick(v: View?) {
                item?.let {
                    // The position is read at click time, not bind time, so the reported rank
                    // follows later moves; a holder that is no longer in the adapter reports -1,
                    // which gives rank 0.
                    trackAndOpen(it, helper.adapterPosition)
                }
            }
        })
    }

    private fun trackAndOpen(item: ListCourseInfoBean.CourseInfo, adapterPosition: Int) {
        // When isFastClick returns true, the tap neither reports an event nor opens a screen.
        if (AppUtils.isFastClick()) {
            return
        }

        TrackEventBuilder
                .create()
                .apply {
                    setProject("客户端 3.10.0")
                    setType(1)
                    setPageName("首页")
                    setClickName("官方课程")
                    // Ranks start at 1: the first card, at adapter position 0, reports rank 1.
                    setRankId(adapterPosition + 1)
                    setCourseId(item.id)
                    report()
                }


        val intent = Intent()
        // An unknown courseType opens nothing, but the click event above has already been
        // reported.
        when (item.courseType) {
            1 -> {
                intent.setClass(mContext, NASACourseActivity::class.java)
                startCourseActivity(intent, item)
            }
            0 -> {
                intent.setClass(mContext, NGKCourseActivity::class.java)
                startCourseActivity(intent, item)
            }
            2 -> {
                intent.setClass(mContext, PhonicsCourseActivity::class.java)
                startCourseActivity(intent, item)
            }
            3 -> {
                intent.setClass(mContext, PUCourseActivity::class.java)
                startCourseActivity(intent, item)
            }
            else -> {
            }
        }
    }

    private fun startCourseActivity(intent: Intent, item: ListCourseInfoBean.CourseInfo) {
        intent.putExtra("courseId", item.id)
        intent.putExtra("fromLessonShop", 1)
        mContext.startActivity(intent)
        // overridePendingTransition exists only on Activity; passing 0 for both animations starts
        // the course screen without a transition.
        if (mContext is Activity) {
            (mContext as Activity).overridePendingTransition(0, 0)
        }
    }
}
