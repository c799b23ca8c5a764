/*
 * Fills the booking dialog's time-span grid with one text cell per span. The dialog passes the
 * chosen day and whether it is today through setSelectedDay, and the chosen span id through
 * setSelectedSpanId, and then calls notifyDataSetChanged. On every redraw bindItem reads those
 * fields to style each cell as normal, selected or disabled.
 */
package app.torsanor.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.SchedSpanListBean;
import com.calmevex.stu.util.DateUtils;
import com.calmevex.stu.util.DeviceUtils;

import java.util.ArrayList;

public class TorsanorSpanAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<SchedSpanListBean.SchedSpan> spans;
    private Context context;
    private int selectedDay = 0;
    /**
     * The dialog passes 0 here to mean that no span is chosen.
     */
    private long selectedSpanId = 0;
    /**
     * Mirrors the dialog's isToday. Past spans are disabled only when this is true and the day is
     * 1.
     */
    private boolean showDisabledForToday = true;

    public TorsanorSpanAdapter(Context context, ArrayList<SchedSpanListBean.SchedSpan> list) {
        this.context = context;
        spans = list;
        inflater = LayoutInflater.from(context);
    }

    private void setItemNormalStyle(TextView dayTextView) {
        dayTextView.setTextColor(context.getResources().getColor(R.color.color_333333));
        if (DeviceUtils.isPhone()) {
            dayTextView.setBackground(context.getResources().getDrawable(R.drawable.tv_bg_no_select));
        } else {
            dayTextView.setActivated(true);
            dayTextView.setSelected(false);
        }
    }

    private void setItemSelectedStyle(TextView dayTextView) {
        dayTextView.setTextColor(context.getResources().getColor(R.color.color_00A0FF));
        if (DeviceUtils.isPhone()) {
            dayTextView.setBackground(context.getResources().getDrawable(R.drawable.tv_bg_select));
        } else {
            dayTextView.setActivated(false);
            dayTextView.setSelected(true);
        }
    }

    public void setSelectedDay(int day, boolean isToday) {
        selectedDay = day;
        showDisabledForToday = isToday;
    }

    @Override
    public int getCount() {
        return spans.size();
    }

    @Override
    public Object getItem(int position) {
        return spans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions. Selection is tracked by span id instead, through selectedSpanId.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int layoutId;
        // Cells are reused. A new cell is inflated with a phone or tablet layout and its TextView
        // is cached in a ViewHolder tag, while a recycled cell reads that holder back.
        if (convertView == null) {
            if (DeviceUtils.isPhone()) {
                layoutId = R.layout.item_torsanor_layout;
            } else {
                layoutId = R.layout.item_torsanor_layout_pad;
            }
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.timeView = convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    public void setSelectedSpanId(long spanId) {
        selectedSpanId = spanId;
    }

    private void bindItem(ViewHolder holder, int position) {
        // The style is reset first, because a recycled cell may still carry another span's
        // selected or disabled style. Disabled takes precedence over selected, so a past span
        // never appears chosen.
        setItemNormalStyle(holder.timeView);
        holder.timeView.setText(spans.get(position).startTime);
        if (selectedDay == 1 && showDisabledForToday && DateUtils.isExpired(spans.get(position).startTime)) {
            setItemDisabledStyle(holder.timeView);
        } else if (spans.get(position).id == selectedSpanId) {
            setItemSelectedStyle(holder.timeView);
        }
    }

    /**
     * Phones grey the text and keep the unselected background. Tablets use a lighter grey and
     * clear both activated and selected, a state neither other style sets.
     */
    private void setItemDisabledStyle(TextView dayTextView) {
        if (DeviceUtils.isPhone()) {
            dayTextView.setTextColor(context.getResources().getColor(R.color.color_999999));
            dayTextView.setBackground(context.getResources().getDrawable(R.drawable.tv_bg_no_select));
        } else {
            dayTextView.setTextColor(context.getResources().getColor(R.color.color_CCCCCC));
            dayTextView.setActivated(false);
            dayTextView.setSelected(false);
        }
    }

    public final class ViewHolder {
        private TextView timeView;
    }
}
