/*
 * Binds MessageBean items to a RecyclerView, where itemType chooses a message row or the NO_MORE
 * footer. A message row shows the icon, title and content, a date relative to nowTime, a
 * read-state color, and a detail button for msgType 1 or 2. A tap reports a tracking event, then
 * shows a toast for type 1 or opens WebActivity for type 2. data is replaced by setNewData or
 * extended by appendData, and nowTime is set by the owning screen.
 */
package com.calmevex.stu.ui.message.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.share.wechat.NavigationHelper
import app.analytics.TrackEventBuilder
import com.bumptech.glide.Glide
import com.calmevex.stu.R
import com.calmevex.stu.bean.MessageBean
import com.calmevex.stu.ui.h5.WebActivity
import com.calmevex.stu.util.ToastUtils
import com.calmevex.stu.util.setDebouncedClick
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MessageAdapter(private val context: Context, var data: MutableList<MessageBean> = arrayListOf()) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Reference time in milliseconds for the today/yesterday labels. Until it is set, dates are
     * compared against 0.
     */
    var nowTime = 0L
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            MessageBean.MESSAGE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_message_phone, parent, false)
                MessageViewHolder(view)
            }
            MessageBean.NO_MORE -> {
                val view = LayoutInflater.from(context).inflate(R.layout.message_recycle_footer, parent, false)
                FooterViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.item_message_phone, parent, false)
                MessageViewHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].itemType
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        // Footer holders bind nothing; only message rows are filled in.
        if (holder is MessageViewHolder) {
            Glide.with(context).load(bean.icon).error(R.drawable.message_icon_default).into(holder.cover)
            holder.title.text = bean.title
            holder.pushTime.text = formatDate(nowTime, bean.pushTime)
            holder.content.text = bean.content
            // readStatus 1 means read and uses color_text_4. Any other value uses color_text_1.
            if (bean.readStatus == 1) {
                holder.detailButton.setTextColor(ContextCompat.getColor(context, R.color.color_text_4))
            } else {
                holder.detailButton.setTextColor(ContextCompat.getColor(context, R.color.color_text_1))
            }
            if (bean.msgType == 1 || bean.msgType == 2) {
                holder.detailButton.visibility = View.VISIBLE
            } else {
                holder.detailButton.visibility = View.GONE
            }
            // A tap always reports first. msgType values other than 1 and 2 only report and do
            // nothing else.
            holder.itemView.setDebouncedClick {
                reportMessageClick(bean.id)
                if (bean.msgType == 1) {
                    ToastUtils.showDefaultToastSafely(context, "请更新到最新版")
                } else if (bean.msgType == 2) {
                    val intent = Intent(context, WebActivity::class.java)
                    intent.putExtra("url", NavigationHelper.addUrlParams(bean.jumpUrl))
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Compares year, month and day in the default time zone of Calendar.getInstance().
     */
    private fun isSameDay(now: Long, push: Long): Boolean {
        val nowCalendar = Calendar.getInstance()
        nowCalendar.time = Date(now)
        val pushCalendar = Calendar.getInstance()
        pushCalendar.time = Date(push)
        if (nowCalendar.get(Calendar.YEAR) != pushCalendar.get(Calendar.YEAR)) return false
        if (nowCalendar.get(Calendar.MONTH) != pushCalendar.get(Calendar.MONTH)) return false
        return nowCalendar.get(Calendar.DAY_OF_MONTH) == pushCalendar.get(Calendar.DAY_OF_MONTH)
    }

    fun setNewData(data: List<MessageBean>) {
        this.data = data.toMutableList()
        notifyDataSetChanged()
    }

    fun appendData(data: List<MessageBean>) {
        val newData = data.toMutableList()
        // Walks the incoming list backwards so that removeAt does not shift indices still to be
        // visited. Example: existing ids {1, 2} and incoming ids {2, 3} append only 3. Repeated
        // ids inside the incoming list itself are kept.
        for (i in newData.size - 1 downTo 0) {
            for (item in this.data) {
                if (item.id == newData[i].id) {
                    newData.removeAt(i)
                    break
                }
            }
        }
        this.data.addAll(newData)
        notifyDataSetChanged()
    }

    fun markAllRead() {
        data.forEach {
            // Every bean is marked read, the footer bean included.
            it.readStatus = 1
            notifyDataSetChanged()
        }
    }

    /**
     * The base text is yyyy-MM-dd formatted in GMT+08:00. It becomes the 今天 label when push falls
     * on now's day, or the 昨天 label when push plus 24 hours does. Example: now is day D at 09:00
     * and push is D-1 at 22:00; push plus a day is D at 22:00, so the result is yesterday.
     */
    private fun formatDate(now: Long, push: Long): String {
        val date = Date(push)
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("GMT+08:00")
        var dateText = sdf.format(date)
        if (isSameDay(now, push)) {
            dateText = "今天"
        } else if (isSameDay(now, push + 1000 * 60 * 60 * 24)) {
            dateText = "昨天"
        }
        return dateText
    }

    /**
     * The child views are looked up once, when the holder is created, and reused on every bind.
     */
    private class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: ImageView = itemView.findViewById(R.id.iv_message_cover)
        val title: TextView = itemView.findViewById(R.id.tv_message_title)
        val content: TextView = itemView.findViewById(R.id.tv_message_content)
        val pushTime: TextView = itemView.findViewById(R.id.tv_push_time)
        val detailButton: TextView = itemView.findViewById(R.id.tv_look_detail)
    }

    private class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Builds one tracking event from fixed project, type, page and click values plus the message
     * id, then sends it with report().
     */
    private fun reportMessageClick(messageId: Int) {
        val event = TrackEventBuilder.obtain()
        event.setProject("客户端3.10.0")
        event.setType(1)
        event.setPageName("消息中心")
        event.setClickName("消息点击")
        event.setId(messageId)
        event.report()
    }
}
