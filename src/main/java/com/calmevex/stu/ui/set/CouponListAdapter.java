/*
 * BaseAdapter that draws each coupon row from a list shared with the activity. getView inflates a
 * row once, caches its child views in a CouponViewHolder stored as the row's tag, and hands the
 * holder to bindView. bindView resets every part that differs between rows before styling by
 * status, because ListView recycles rows. For status -1 and 0 it calls bindDescriptionToggle,
 * which sends taps on the row's more-info area to the listener; the listener flips the coupon's
 * showDescription and triggers a redraw.
 */
package com.calmevex.stu.ui.set;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.CouponListByUsableBean;
import com.calmevex.stu.util.CommonUtils;
import com.calmevex.stu.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CouponListAdapter extends BaseAdapter {

    /**
     * The same ArrayList the activity appends to; it is not copied, so outside changes appear
     * after notifyDataSetChanged.
     */
    private ArrayList<CouponListByUsableBean.CouponInfo> coupons;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Must be set before a row's more-info area is tapped; the click handler calls it without a
     * null check.
     */
    private DescriptionToggleListener listener;

    public CouponListAdapter(Context context, ArrayList<CouponListByUsableBean.CouponInfo> coupons) {
        this.context = context;
        this.coupons = coupons;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position is used.
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        CouponViewHolder holder;
        // A null convertView means no recycled row is available: inflate one and cache its views
        // in the tag; otherwise reuse the cached holder.
        if (convertview == null) {
            convertview = inflater.inflate(R.layout.coupon_list_item_layout, parent, false);
            holder = new CouponViewHolder();
            holder.amountView = convertview.findViewById(R.id.tv_couponAmount);
            holder.conditionView = convertview.findViewById(R.id.tv_couponConditionAmount);
            holder.nameView = convertview.findViewById(R.id.tv_couponName);
            holder.endTimeView = convertview.findViewById(R.id.tv_endTime);
            holder.startTimeView = convertview.findViewById(R.id.tv_startTime);
            holder.tipView = convertview.findViewById(R.id.tvTipLT);
            holder.moreInfoLayout = convertview.findViewById(R.id.ll_more_info);
            holder.rangeView = convertview.findViewById(R.id.tv_range);
            holder.messageView = convertview.findViewById(R.id.tv_msg);
            holder.moreIcon = convertview.findViewById(R.id.iv_coupon_more);
            holder.baseLayout = convertview.findViewById(R.id.llBaseView);
            holder.statusIcon = convertview.findViewById(R.id.ivStatus);
            convertview.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertview.getTag();
        }
        bindView(holder, position);
        return convertview;
    }

    public void setListener(DescriptionToggleListener listener) {
        this.listener = listener;
    }

    private void bindView(CouponViewHolder holder, int position) {
        // Hidden by default because a recycled row may still show another coupon's description;
        // bindDescriptionToggle shows it again when needed.
        holder.messageView.setVisibility(View.GONE);
        final CouponListByUsableBean.CouponInfo coupon = coupons.get(position);
        String amount = CommonUtils.centsToYuan(coupon.couponAmount) + "";
        SpannableStringBuilder builder = new SpannableStringBuilder("\u00A5" + amount);
        builder.setSpan(new RelativeSizeSpan(1.0f), 0, "\u00A5".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(1.7f), " ".length(), amount.length() + "\u00A5".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), " ".length(), amount.length() + "\u00A5".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.amountView.setBackground(null);
        holder.amountView.setText(builder);
        // Amounts are in cents. A zero threshold shows "no minimum"; otherwise the text says the
        // coupon applies once the order reaches the converted yuan amount.
        if (coupon.couponConditionAmount == 0) {
            holder.conditionView.setText("无使用门槛");
        } else {
            holder.conditionView.setText(
                    "满" + CommonUtils.centsToYuan(coupon.couponConditionAmount) + "元可用");
        }
        // Timestamps are turned into strings and formatted with a new formatter on each bind.
        holder.endTimeView.setText(
                "有效期至"
                        + DateUtils.formatTimestamp(
                                coupon.endTime + "", new SimpleDateFormat("yyyy-MM-dd HH:mm")));
        holder.startTimeView.setText(
                "生效时间"
                        + DateUtils.formatTimestamp(
                        coupon.beginTime + "", new SimpleDateFormat("yyyy-MM-dd HH:mm")));
        holder.nameView.setText(coupon.couponName);
        // Course type 0 means usable on the whole platform. Otherwise the course is named only
        // when exactly one is listed; a null or multi-course list shows a generic "selected
        // courses" text.
        if(coupon.couponCourseType == 0) {
            holder.rangeView.setText("全平台通用");
        } else {
            if(coupon.couponCourseInfos == null || coupon.couponCourseInfos.size() != 1) {
                holder.rangeView.setText("限定课程可以使用");
            } else {
                holder.rangeView.setText("购买《" + coupon.couponCourseInfos.get(0).cnName + "》可用");
            }
        }
        if(!TextUtils.isEmpty(coupon.couponDescription)) holder.messageView.setText("使用说明：" + coupon.couponDescription);
        else holder.messageView.setText("");
        // Defaults for every row: start time, tip and status icon hidden, usable background. The
        // branches below override them.
        holder.startTimeView.setVisibility(View.GONE);
        holder.tipView.setVisibility(View.GONE);
        holder.statusIcon.setVisibility(View.GONE);
        holder.baseLayout.setBackground(context.getResources().getDrawable(R.drawable.coupon_list_item_usable));
        // Status -1 rows also show the start time and tip. Status 0 rows look the same without
        // them. Both keep the expandable description.
        if (coupon.status == -1) {
            holder.startTimeView.setVisibility(View.VISIBLE);
            holder.tipView.setVisibility(View.VISIBLE);
            holder.moreInfoLayout.setVisibility(View.VISIBLE);
            holder.amountView.setTextColor(context.getResources().getColor(R.color.color_00A0FF));
            holder.conditionView.setTextColor(context.getResources().getColor(R.color.color_00A0FF));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.rangeView.setTextColor(context.getResources().getColor(R.color.color_333333));
            bindDescriptionToggle(coupon, holder, position);
        } else if (coupon.status == 0) {
            holder.moreInfoLayout.setVisibility(View.VISIBLE);
            holder.amountView.setTextColor(context.getResources().getColor(R.color.color_00A0FF));
            holder.conditionView.setTextColor(context.getResources().getColor(R.color.color_00A0FF));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
            holder.rangeView.setTextColor(context.getResources().getColor(R.color.color_333333));
            bindDescriptionToggle(coupon, holder, position);
        } else {
            // Any other status greys out the row, hides the description toggle and shows a status
            // stamp: used for 1 or 2, expired for 3, delisted for 4.
            holder.moreInfoLayout.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.baseLayout.setBackground(context.getResources().getDrawable(R.drawable.coupon_list_item_unusable));
            holder.amountView.setTextColor(context.getResources().getColor(R.color.color_B3B3B3));
            holder.conditionView.setTextColor(context.getResources().getColor(R.color.color_B3B3B3));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_B3B3B3));
            holder.rangeView.setTextColor(context.getResources().getColor(R.color.color_B3B3B3));
            if (coupon.status == 1|| coupon.status == 2) {
                holder.statusIcon.setBackground(context.getResources().getDrawable(R.drawable.img_coupon_used));
            } else if (coupon.status == 3) {
                holder.statusIcon.setBackground(context.getResources().getDrawable(R.drawable.img_coupon_overdue));
            } else if (coupon.status == 4) {
                holder.statusIcon.setBackground(context.getResources().getDrawable(R.drawable.img_coupon_lower_shelf));
            }
        }

    }

    /**
     * Sets the arrow icon from showDescription and shows the message when it is true. The click
     * listener is replaced on each bind, so it always reports the row's current position and flag.
     */
    public void bindDescriptionToggle (CouponListByUsableBean.CouponInfo coupon, CouponViewHolder holder, int position) {
        if (coupon.showDescription) {
            holder.moreIcon.setBackground(context.getResources().getDrawable(R.drawable.img_coupon_up));
            holder.messageView.setVisibility(View.VISIBLE);
        } else {
            holder.moreIcon.setBackground(context.getResources().getDrawable(R.drawable.img_coupon_down));
        }
        holder.moreInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDescriptionToggle(position, coupon.showDescription);
            }
        });
    }

    public interface DescriptionToggleListener {
        void onDescriptionToggle(int position, boolean showDesc);
    }

    /**
     * Holds a row's child views so getView skips findViewById for recycled rows.
     */
    public final class CouponViewHolder {
        private TextView amountView;
        private TextView conditionView;
        private TextView nameView;
        private TextView endTimeView;
        private TextView startTimeView;
        private TextView tipView;
        private LinearLayout moreInfoLayout;
        private TextView rangeView;
        private TextView messageView;
        private ImageView moreIcon;
        private LinearLayout baseLayout;
        private ImageView statusIcon;
    }
}
