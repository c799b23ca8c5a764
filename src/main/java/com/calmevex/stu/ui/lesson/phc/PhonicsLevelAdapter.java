/*
 * Feeds a RecyclerView with one card per phonics level, sizing each card's parts once in the view
 * holder and binding icon, selection tag and progress text per row. Taps are reduced to a lock
 * code (2 when buyStatus is 2, else 0 when lockStatus is 0, else 1), which is handed with the row
 * position to the OnLevelClickListener. The highlighted row is set from outside through
 * setSelectedPosition, which takes a 1-based level number; the adapter does not refresh rows
 * itself after that change.
 */
package com.calmevex.stu.ui.lesson.phc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.bean.PhonicsLevelBean;
import com.calmevex.stu.util.AppUtils;

import java.util.ArrayList;

public class PhonicsLevelAdapter extends RecyclerView.Adapter<PhonicsLevelAdapter.LevelViewHolder> {
    /**
     * Drawables are picked by row position, so row 0 uses the first of these six icons and row 5
     * the last.
     */
    private int[] levelIcons = new int[]{R.drawable.tab_phonics_change_level_1, R.drawable.tab_phonics_change_level_2,
            R.drawable.tab_phonics_change_level_3, R.drawable.tab_phonics_change_level_4,
            R.drawable.tab_phonics_change_level_5, R.drawable.tab_phonics_change_level_6};
    /**
     * Compared against position + 1 in onBindViewHolder, so it holds a 1-based level number; the
     * default 0 matches no row.
     */
    private int selectedPosition;//选中状态

    public PhonicsLevelAdapter.OnLevelClickListener listener;
    public Context context;
    public ArrayList<PhonicsLevelBean.PhonicsLevel> levels;

    public PhonicsLevelAdapter(Context context, ArrayList<PhonicsLevelBean.PhonicsLevel> levels, PhonicsLevelAdapter.OnLevelClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.levels = levels;
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pad_phonics_level_item, parent, false);
        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buyStatus 2 takes priority over lockStatus: a row with buyStatus 2 reports code
                // 2 even when its lockStatus is 0.
                if (levels.get(position).buyStatus == 2) {
                    listener.onLevelClick(position, 2);
                } else {
                    if (levels.get(position).lockStatus == 0) {
                        listener.onLevelClick(position, 0);
                    } else {
                        listener.onLevelClick(position, 1);
                    }
                }
            }
        });

        Glide.with(context).load(Integer.valueOf(levelIcons[position])).into(holder.levelIcon);

        //更改tag
        if (selectedPosition == position + 1) {
            holder.tagImage.setVisibility(View.VISIBLE);
        } else {
            holder.tagImage.setVisibility(View.GONE);
        }

        // The purchase prompt replaces the progress only when buyStatus is 2 and lockStatus is
        // anything but 1; otherwise the text shows current over total, e.g. "完成进度3/10".
        if (levels.get(position).lockStatus != 1 && levels.get(position).buyStatus == 2) {
            holder.countText.setText("购买完整课程后体验");
        } else {
            holder.countText.setText("完成进度" + levels.get(position).curProgress + "/" + levels.get(position).totalProgress);
        }

    }

    @Override
    public int getItemCount() {
        return levels.size();
    }

    /**
     * Rows show the new value only after the caller notifies the adapter of a change.
     */
    public void setSelectedPosition(int selected) {
        selectedPosition = selected;
    }

    /**
     * lock receives 2, 0 or 1 as chosen in the click handler set in onBindViewHolder.
     */
    public interface OnLevelClickListener {
        void onLevelClick(int position, int lock);
    }

    public class LevelViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout background;//背景
        public ImageView levelIcon;//图标
        public ImageView tagImage;//标签
        public TextView countText;//数量

        public LevelViewHolder(View itemView) {
            super(itemView);

            this.background = itemView.findViewById(R.id.RelativeLayout_bg);
            this.levelIcon = itemView.findViewById(R.id.ImageView_level);
            this.tagImage = itemView.findViewById(R.id.ImageView_tag);
            this.countText = itemView.findViewById(R.id.TextView_count);

            /*background*/
            ViewGroup.LayoutParams bgParams = background.getLayoutParams();
            // Width is derived from the height to keep the 264:340 card shape; a height of 680
            // gives 680 / 340 * 264 = 528.
            bgParams.height = AppUtils.getScreenHeightRatio(600, 340F);
            bgParams.width = (int) (bgParams.height / 340D * 264D);
            background.setLayoutParams(bgParams);

            /*levelIcon*/
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) levelIcon.getLayoutParams();
            // The icon gets the same size as the background, so it covers the whole card.
            iconParams.height = AppUtils.getScreenHeightRatio(600, 340F);
            iconParams.width = (int) (iconParams.height / 340D * 264D);
            levelIcon.setLayoutParams(iconParams);

            /*tagImage*/
            RelativeLayout.LayoutParams tagParams = (RelativeLayout.LayoutParams) tagImage.getLayoutParams();
            tagParams.height = AppUtils.getScreenHeightRatio(600, 37F);
            // The tag keeps a 56:37 shape; a height of 74 gives 74 / 37 * 56 = 112, with the int
            // cast dropping any fraction.
            tagParams.width = (int) (tagParams.height / 37D * 56D);
            tagParams.setMargins(0, AppUtils.getScreenHeightRatio(600, 270.5F),
                    AppUtils.getScreenWidthRatio(1110, 12.2F), 0);
            tagImage.setLayoutParams(tagParams);

            /*countText*/
            RelativeLayout.LayoutParams countParams = (RelativeLayout.LayoutParams) countText.getLayoutParams();
            countParams.setMargins(0, AppUtils.getScreenHeightRatio(600, 280F), 0, 0);
            countText.setLayoutParams(countParams);
        }
    }
}
