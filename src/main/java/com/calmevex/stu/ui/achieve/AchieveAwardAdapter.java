/*
 * Lists achievement rewards in an adapter-backed list, one row per reward, and lets the user claim
 * rewards that are ready. getView inflates a tablet or phone row layout once for each new row
 * view, caches its child views in a ViewHolder stored as the view's tag, and hands the row to
 * bindHolder. bindHolder sets the icon, title, threshold text and claim state from the reward's
 * status. Claims are not handled here: tapping a claimable row's button passes the row position to
 * the OnAwardClickListener supplied by the caller, who indexes the same list.
 */
package com.calmevex.stu.ui.achieve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.bean.AchieveAwardBean;
import com.calmevex.stu.util.DeviceUtils;

import java.util.ArrayList;

/**
 * The type Achieve award adapter.
 */
public class AchieveAwardAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<AchieveAwardBean.AchieveAward> achieveList;
    /**
     * Receives the list position of a tapped claim button; it is only attached to rows whose
     * status is 0.
     */
    private OnAwardClickListener listener;
    private LayoutInflater mInflater;

    /**
     * The interface On award click listener.
     */
    public interface OnAwardClickListener {
        /**
         * On claim.
         * @param index the index
         */
        void onClaim(int index);
    }

    /**
     * Instantiates a new Achieve award adapter.
     *
     * @param context      the context
     * @param achieveList  the achieve list
     * @param listener     the listener
     */
    public AchieveAwardAdapter(Context context, ArrayList<AchieveAwardBean.AchieveAward> achieveList, OnAwardClickListener listener) {
        this.context = context;
        this.achieveList = achieveList;
        this.listener = listener;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * The type View holder.
     */
    public final class ViewHolder {
        private LinearLayout baseLayout;
        private TextView titleView, pointView, awardGotView, awardView;
        private ImageView gotIconView, iconView;

    }

    /**
     * Gets count.
     *
     * @return the count
     */
    @Override
    public int getCount() {
        // The row count reads the shared list directly, so the caller must call
        // notifyDataSetChanged after changing that list for the view to pick up the change.
        return achieveList.size();
    }

    /**
     * Gets item.
     *
     * @param position the position
     * @return the item
     */
    @Override
    public Object getItem(int position) {
        return achieveList.get(position);
    }


    /**
     * Gets item id.
     *
     * @param position the position
     * @return the item id
     */
    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id no longer points at the same reward once the list is
        // reordered.
        return position;
    }

    /**
     * Gets view.
     *
     * @param position    the position
     * @param convertView the convert view
     * @param parent      the parent
     * @return the view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Only the tablet layout has the background container, so baseLayout stays null on
            // phones and every later use of it is guarded by the same isTablet check.
            if (DeviceUtils.isTablet()) {
                convertView = mInflater.inflate(R.layout.tab_item_achieve_award_list, parent, false);
                holder.baseLayout = convertView.findViewById(R.id.llBaseView);
            } else {
                convertView = mInflater.inflate(R.layout.item_achieve_award_list, parent, false);
            }

            holder.titleView = convertView.findViewById(R.id.tvAchieveTitle);
            holder.pointView = convertView.findViewById(R.id.tvAchievePoint);
            holder.gotIconView = convertView.findViewById(R.id.ivGot);
            holder.awardGotView = convertView.findViewById(R.id.tvAwardGot);
            holder.awardView = convertView.findViewById(R.id.tvAward);
            holder.iconView = convertView.findViewById(R.id.ivIcon);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups
            // above.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindHolder(holder, position);


        return convertView;
    }

    /**
     * Rows are recycled, so each status branch below must overwrite the visibility, text,
     * background and listener that an earlier reward left on this holder.
     */
    private void bindHolder(ViewHolder holder, int position) {

        // Cleared first so a recycled row never shows the previous reward's button text; the
        // status 2 branch hides the button and sets no text of its own.
        holder.awardView.setText("");
        if (DeviceUtils.isTablet()) {
            // Tablets load pcIcon and phones mpIcon; a failed load shows the drawable given to
            // error.
            Glide.with(context).load(achieveList.get(position).pcIcon)
                    .error(R.drawable.ak_load_occupancy_chart_normal)
                    .into(holder.iconView);
        } else {
            Glide.with(context).load(achieveList.get(position).mpIcon)
                    .error(R.drawable.ak_load_occupancy_chart_normal)
                    .into(holder.iconView);
        }

        // Status 2 shows the reward as received: the received icon and label appear and the claim
        // button is hidden.
        if (achieveList.get(position).status == 2) {
            holder.gotIconView.setVisibility(View.VISIBLE);
            holder.awardGotView.setVisibility(View.VISIBLE);
            holder.awardView.setVisibility(View.GONE);

            if (DeviceUtils.isTablet()) {
                holder.baseLayout.setBackground(null);
            }
        } else {
            if (DeviceUtils.isTablet()) {
                holder.baseLayout.setBackgroundResource(R.drawable.tab_achieve_item_canget_bg);
            }
            holder.gotIconView.setVisibility(View.GONE);
            holder.awardGotView.setVisibility(View.GONE);
            holder.awardView.setVisibility(View.VISIBLE);

            // Status 0 makes the button claimable; any other status besides 2 shows it as not
            // reached and removes the click listener so a reused row cannot trigger a claim.
            if (achieveList.get(position).status == 0) {
                holder.awardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the final parameter captured at bind time, so the listener
                        // reports the row this view showed when it was last bound.
                        listener.onClaim(position);
                    }
                });
                if (DeviceUtils.isTablet()) {
                    holder.awardView.setText("领取");
                    holder.awardView.setBackgroundResource(R.drawable.tab_btn_achieve_canget_blue);
                } else {
                    holder.awardView.setText("领取");
                    holder.awardView.setBackgroundResource(R.drawable.btn_achieve_canget);
                }
            } else {
                holder.awardView.setOnClickListener(null);
                if (DeviceUtils.isTablet()) {
                    holder.awardView.setText("未达成");
                    holder.awardView.setBackgroundResource(R.drawable.tab_img_achieve_cannotget_g);
                } else {
                    holder.awardView.setText("未达成");
                    holder.awardView.setBackgroundResource(R.drawable.btn_achieve_cannotget);
                }
            }

        }
        holder.titleView.setText(achieveList.get(position).name);
        // Prefixes the threshold with a fixed label, so a threshold of 500 shows as that label
        // followed by 500.
        holder.pointView.setText("成就点达到" + achieveList.get(position).threshold);
    }


}
