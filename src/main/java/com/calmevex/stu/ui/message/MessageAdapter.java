/*
 * RecyclerView adapter for the message list, holding the loaded messages plus one trailing footer
 * row. MessageActivity feeds it pages through replaceItems for the first page and appendItems for
 * later ones; each call also records the server's current timestamp. Item rows render icon, title,
 * content, a read-state dimming, and a date label that reads today, yesterday, or a yyyy-MM-dd
 * date relative to that timestamp. Taps route by message type: type 2 goes to the activity's
 * listener, type 1 shows an update prompt, other types do nothing.
 */
package com.calmevex.stu.ui.message;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.bean.MsgListBean;
import com.calmevex.stu.util.DeviceUtils;
import com.calmevex.stu.util.ToastUtils;
import com.calmevex.stu.widget.MultiShapeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MsgListBean.DataBean> items = new ArrayList<>();

    /**
     * Server time from the latest page; every bound row compares its push time against this, so
     * appending a page can relabel rows already shown once they rebind.
     */
    private long lastTimestamp;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, MsgListBean.DataBean messageBean);
    }

    public MessageAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so the count is never zero even with no messages.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        //最后一项为底部视图
        if (items.size() > 0) {
            if (position == items.size()) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders are skipped; only message rows bind data and a click listener.
        if (holder instanceof ItemViewHolder) {
            MsgListBean.DataBean bean = items.get(position);
            if (bean != null) {
                ItemViewHolder itemHolder = ((ItemViewHolder) holder);
                itemHolder.bind(bean);
                itemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 1 shows a prompt to update the app, type 2 forwards to the
                        // listener, and any other type ignores the tap even though the row is
                        // clickable.
                        if (bean.getMsgType() == 1) {
                            ToastUtils.showDefaultToastSafely(context, "请更新到最新版本");
                        } else if (bean.getMsgType() == 2) {
                            if (listener != null) {
                                listener.onItemClick(position, bean);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Chooses tablet or phone layouts for each view type; any type other than 2 inflates a
        // message row.
        if (viewType == 2) {
            if (DeviceUtils.isTablet()) {
                return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.tab_message_recycle_footer, parent, false));
            } else {
                return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.message_recycle_footer, parent, false));
            }
        } else {
            if (DeviceUtils.isTablet()) {
                return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.tab_message_recycle_item, parent, false));
            } else {
                return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.message_recycle_item, parent, false));
            }
        }
    }

    public void replaceItems(long currentTimestamp, List<MsgListBean.DataBean> newItems) {
        // Replaces the whole list and refreshes every row, including the footer.
        lastTimestamp = currentTimestamp;
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Appends only messages whose id is not already loaded; duplicates within the new page itself
     * are kept.
     */
    public void appendItems(long currentTimestamp, List<MsgListBean.DataBean> newItems) {
        lastTimestamp = currentTimestamp;
        List<MsgListBean.DataBean> tmpList = new ArrayList<>(newItems);
        //去掉已加载过的消息
        try {
            // Walking newItems' indices backward keeps earlier indices in tmpList valid after
            // remove(i); for loaded ids 1, 2, 3 and a new page 3, 4, index 1 (id 4) stays and
            // index 0 (id 3) is removed, leaving 4.
            for (int i = newItems.size() - 1; i >= 0; i--) {
                for (MsgListBean.DataBean bean : items) {
                    if (bean.getId() == tmpList.get(i).getId()) {
                        tmpList.remove(i);
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        items.addAll(tmpList);
        notifyDataSetChanged();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout rootLayout;
        private MultiShapeView coverView;
        private TextView titleView;
        private TextView timeView;
        private TextView detailView;
        private View lineView;
        private TextView enterView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.llRoot);
            coverView = (MultiShapeView) itemView.findViewById(R.id.msvCover);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);
            detailView = (TextView) itemView.findViewById(R.id.tvDetail);
            lineView = itemView.findViewById(R.id.vLine);
            enterView = (TextView) itemView.findViewById(R.id.tvEnter);
        }

        public void bind(MsgListBean.DataBean bean) {

            Glide.with(context).load(bean.getIcon()).error(R.drawable.message_icon_default).into(coverView);
            titleView.setText(bean.getTitle());

            timeView.setText(formatDate(lastTimestamp, bean.getPushTime()));
            detailView.setText(bean.getContent());

            // Read status 1 dims title, content, time, and enter label to 30% opacity; any other
            // value restores full opacity, which matters because holders are reused.
            if (bean.getReadStatus() == 1) {
                titleView.setAlpha(0.3f);
                detailView.setAlpha(0.3f);
                timeView.setAlpha(0.3f);
                enterView.setAlpha(0.3f);
            } else {
                titleView.setAlpha(1);
                detailView.setAlpha(1);
                timeView.setAlpha(1);
                enterView.setAlpha(1);
            }

            // The divider and enter label appear only for types 1 and 2, the same types that react
            // to taps.
            if (bean.getMsgType() == 1 || bean.getMsgType() == 2) {
                lineView.setVisibility(View.VISIBLE);
                enterView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
                enterView.setVisibility(View.GONE);
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Compares calendar year, month, and day of two millisecond instants using Time's default
     * zone, which is the device's current time zone.
     */
    public static boolean isSameDay(long a, long b) {
        Time ta = new Time();
        ta.set(b);
        int year = ta.year, month = ta.month, day = ta.monthDay;
        ta.set(a);
        return year == ta.year && month == ta.month && day == ta.monthDay;
    }

    /**
     * Changes only the in-memory beans and rebinds every row, so they dim at once.
     */
    public void markAllRead() {
        if (items != null) {
            for (MsgListBean.DataBean dataBean : items) {
                dataBean.setReadStatus(1);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The fallback date text is formatted in GMT+08:00, while the today and yesterday checks use
     * isSameDay with the device's default zone.
     */
    private String formatDate(long currentTimestamp, long pushTime) {
        Date date = new Date(pushTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String dateStr = sdf.format(date);
        if (isSameDay(currentTimestamp, pushTime)) {
            dateStr = "今天";
        } else if (isSameDay(currentTimestamp, pushTime + 24 * 3600 * 1000)) {
            dateStr = "昨天";
        }
        return dateStr;
    }

}
