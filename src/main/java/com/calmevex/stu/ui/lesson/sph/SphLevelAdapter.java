/*
 * Binds a list of level cards. Each card gets the level's icon by position, a tag when it is the
 * current level, and either a progress count or a purchase prompt. A tap is reduced to a click
 * status of 0, 1 or 2 and handed, with the position, to the OnLevelClickListener. The view holder
 * sizes the card and its images from screen ratios. setCurrentLevel only stores the one-based
 * level, so the tag moves on the next bind.
 */
package com.calmevex.stu.ui.lesson.sph;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.stu.R;
import com.calmevex.stu.bean.SPHLevelBean;
import com.calmevex.stu.util.AppUtils;

import java.util.ArrayList;

/**
 * 语音级别列表Adapter
 */

public class SphLevelAdapter extends RecyclerView.Adapter<SphLevelAdapter.LevelViewHolder> {
    public OnLevelClickListener listener;
    public Context context;
    public ArrayList<SPHLevelBean.SPHLevel> levels;
    /**
     * One-based level number; the default 0 matches no position, so no tag shows until
     * setCurrentLevel is called.
     */
    private int currentLevel;

    public SphLevelAdapter(Context context, ArrayList<SPHLevelBean.SPHLevel> levels, OnLevelClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.levels = levels;
    }

    @Override
    public void onBindViewHolder(final LevelViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // buyStatus 2 is checked first, so it yields status 2 even for an unlocked level;
                // otherwise a lockStatus of 0 gives 0 and any other lockStatus gives 1.
                if (levels.get(position).buyStatus == 2) {
                    listener.onItemClick(position, 2);
                } else if (levels.get(position).lockStatus == 0) {
                    listener.onItemClick(position, 0);
                } else {
                    listener.onItemClick(position, 1);
                }
            }
        });
        // The icon comes from levelIcons by position, so positions must stay below the six
        // drawables listed there.
        com.bumptech.glide.Glide.with(context).load(Integer.valueOf(levelIcons[position])).into(holder.levelImage);
        // Example: setCurrentLevel(2) tags the card at position 1 and hides the tag on every other
        // card.
        if (currentLevel == (position + 1)) {
            holder.tagImage.setVisibility(View.VISIBLE);
        } else {
            holder.tagImage.setVisibility(View.GONE);
        }
        // Progress shows when lockStatus is 1 or buyStatus is not 2; only a buyStatus of 2
        // together with any other lockStatus gets the purchase prompt.
        if (levels.get(position).lockStatus == 1 || levels.get(position).buyStatus != 2) {
            holder.countText.setText("完成进度" + levels.get(position).curProgress + "/" + levels.get(position).totalProgress);
        } else {
            holder.countText.setText("购买完整课程后体验");
        }
    }

    @Override
    public int getItemCount() {
        return levels.size();
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pad_phonics_level_item, parent, false);
        LevelViewHolder viewHolder = new LevelViewHolder(view);
        return viewHolder;
    }

    public class LevelViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layoutBg;
        public ImageView levelImage;
        public ImageView tagImage;
        public TextView countText;

        public LevelViewHolder(View itemView) {
            super(itemView);
            layoutBg = (RelativeLayout) itemView.findViewById(R.id.RelativeLayout_bg);
            levelImage = (ImageView) itemView.findViewById(R.id.ImageView_level);
            tagImage = (ImageView) itemView.findViewById(R.id.ImageView_tag);
            countText = (TextView) itemView.findViewById(R.id.TextView_count);

            ViewGroup.LayoutParams bgParams = layoutBg.getLayoutParams();
            // Height comes from the screen-ratio helper and width keeps the 264:340 shape; for a
            // returned height of 170 the width is 170 / 340 * 264 = 132.
            bgParams.height = AppUtils.getScreenHeightRatio(600, 340.0f);
            bgParams.width = (int) (bgParams.height / 340d * 264d);
            layoutBg.setLayoutParams(bgParams);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) levelImage.getLayoutParams();
            params.height = AppUtils.getScreenHeightRatio(600, 340.0f);
            // The level image takes the same size as the card background.
            params.width = (int) (params.height / 340d * 264d);
            levelImage.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) tagImage.getLayoutParams();
            params.height = AppUtils.getScreenHeightRatio(600, 37.0f);
            // The tag keeps a 56:37 shape, so a height of 74 gives a width of 112; its top and
            // right margins come from the same helpers and scale with the screen.
            params.width = (int) (params.height / 37d * 56d);
            params.setMargins(0, AppUtils.getScreenHeightRatio(600, 270.5f), AppUtils.getScreenWidthRatio(1110, 12.2f), 0);
            tagImage.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) countText.getLayoutParams();
            params.setMargins(0, AppUtils.getScreenHeightRatio(600, 280.0f), 0, 0);
            countText.setLayoutParams(params);
        }
    }

    public void setCurrentLevel(int level) {
        this.currentLevel = level;
    }

    public interface OnLevelClickListener {
        void onItemClick(int position, int clickStatus);
    }

    /**
     * One drawable per level, read by adapter position in onBindViewHolder.
     */
    private int[] levelIcons = {
            R.drawable.tab_sph_change_level_1,
            R.drawable.tab_sph_change_level_2,
            R.drawable.tab_sph_change_level_3,
            R.drawable.tab_sph_change_level_4,
            R.drawable.tab_sph_change_level_5,
            R.drawable.tab_sph_change_level_6,
    };
}
