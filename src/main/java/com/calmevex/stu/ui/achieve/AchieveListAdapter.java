/*
 * Turns a list of achievement beans into rows for an adapter-backed list view. getView builds a
 * row once, choosing the tablet or phone layout through DeviceUtils.isTablet(), and keeps its
 * child views in a ViewHolder stored as the row's tag; a recycled row gets its holder back from
 * that tag. On tablets the row's views are also resized in code when it is built. bindView then
 * fills the holder from the bean at the row's position. The list passed to the constructor is kept
 * as the backing list, so getCount, getItem and bindView all read it live.
 */
package com.calmevex.stu.ui.achieve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calmevex.stu.R;
import com.calmevex.stu.bean.StuAchieveBean;
import com.calmevex.stu.util.AppUtils;
import com.calmevex.stu.util.DeviceUtils;

import java.util.ArrayList;

public class AchieveListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list indexed by position; it is the caller's own list object, and nothing here
     * copies it or calls notifyDataSetChanged.
     */
    private ArrayList<StuAchieveBean.AchieveBean> achieves;

    /**
     * baseView and bottomView are looked up only in the tablet branch of getView, so on phone rows
     * they stay null and only the other five fields are usable.
     */
    public final class ViewHolder {
        private ImageView icon;
        private TextView title;
        private ProgressBar progressBar;
        private ImageView finishIcon;
        private ImageView limitedIcon;
        private RelativeLayout baseView;
        private RelativeLayout bottomView;
    }

    public AchieveListAdapter(Context context, ArrayList<StuAchieveBean.AchieveBean> achieves) {
        this.context = context;
        this.achieves = achieves;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Each visibility is set on every call, because a recycled row would otherwise keep the
     * limited or finish icon of the bean it showed before.
     */
    private void bindView(ViewHolder viewHolder, int position) {
        StuAchieveBean.AchieveBean bean = achieves.get(position);
        Glide.with(context).load(bean.icon).into(viewHolder.icon);
        viewHolder.title.setText(bean.name);
        if (bean.isTimeLimit == 1) {
            viewHolder.limitedIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.limitedIcon.setVisibility(View.GONE);
        }
        viewHolder.finishIcon.setVisibility(View.GONE);
        // Achievements with one level (or a levelCnt of zero or less) get no bar, which also keeps
        // the division below from running with a zero divisor.
        if (bean.levelCnt <= 1) {
            viewHolder.progressBar.setVisibility(View.GONE);
        } else {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            // A finished multi-level achievement shows the finish icon and a full bar of 100.
            if (bean.currentLevel == bean.levelCnt) {
                viewHolder.finishIcon.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(100);
            } else {
                // Integer percent, multiplied before dividing so it doesn't truncate to 0:
                // currentLevel 2 of levelCnt 5 gives 200 / 5 = 40.
                viewHolder.progressBar.setProgress(bean.currentLevel * 100 / bean.levelCnt);
            }
        }
    }

    @Override
    public int getCount() {
        return achieves.size();
    }

    @Override
    public Object getItem(int i) {
        return achieves.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // The device check only matters when a new row is inflated; a recycled row keeps
            // whichever layout and holder it was built with.
            if (DeviceUtils.isTablet()) {
                view = inflater.inflate(R.layout.tab_item_my_achieve_list, viewGroup, false);
                holder = new ViewHolder();
                holder.icon = view.findViewById(R.id.ivAchieveIcon);
                holder.title = view.findViewById(R.id.tvAchieveTitle);
                holder.progressBar = view.findViewById(R.id.progressBar);
                holder.finishIcon = view.findViewById(R.id.ivAchieveFinish);
                holder.limitedIcon = view.findViewById(R.id.ivLimited);
                holder.baseView = view.findViewById(R.id.rlBaseView);
                holder.bottomView = view.findViewById(R.id.rlBottomView);

                RelativeLayout.LayoutParams baseViewParam = (RelativeLayout.LayoutParams) holder.baseView.getLayoutParams();
                // Every tablet size and margin is overwritten from AppUtils.getScreenHeightRatio,
                // using the same first argument 601 and a per-view second value. This runs once at
                // inflation and replaces the layout file's values.
                baseViewParam.width = AppUtils.getScreenHeightRatio(601,139f);
                baseViewParam.height = AppUtils.getScreenHeightRatio(601,162f);
                holder.baseView.setLayoutParams(baseViewParam);

                RelativeLayout.LayoutParams iconParam = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
                iconParam.width = AppUtils.getScreenHeightRatio(601,110f);
                iconParam.height = AppUtils.getScreenHeightRatio(601,110f);
                iconParam.topMargin = AppUtils.getScreenHeightRatio(601,9f);
                holder.icon.setLayoutParams(iconParam);

                RelativeLayout.LayoutParams titleParam = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
                titleParam.rightMargin = AppUtils.getScreenHeightRatio(601,12f);
                titleParam.leftMargin = AppUtils.getScreenHeightRatio(601,12f);
                holder.title.setLayoutParams(titleParam);

                RelativeLayout.LayoutParams bottomViewParam = (RelativeLayout.LayoutParams) holder.bottomView.getLayoutParams();
                bottomViewParam.width = AppUtils.getScreenHeightRatio(601,58f);
                bottomViewParam.height = AppUtils.getScreenHeightRatio(601,13f);
                holder.bottomView.setLayoutParams(bottomViewParam);

                RelativeLayout.LayoutParams finishIconParam = (RelativeLayout.LayoutParams) holder.finishIcon.getLayoutParams();
                finishIconParam.width = AppUtils.getScreenHeightRatio(601,12f);
                finishIconParam.height = AppUtils.getScreenHeightRatio(601,12f);
                finishIconParam.leftMargin = AppUtils.getScreenHeightRatio(601,1f);
                holder.finishIcon.setLayoutParams(finishIconParam);

                RelativeLayout.LayoutParams limitedIconParam = (RelativeLayout.LayoutParams) holder.limitedIcon.getLayoutParams();
                limitedIconParam.width = AppUtils.getScreenHeightRatio(601,45f);
                limitedIconParam.height = AppUtils.getScreenHeightRatio(601,27f);
                limitedIconParam.topMargin = AppUtils.getScreenHeightRatio(601,22f);
                limitedIconParam.rightMargin = AppUtils.getScreenHeightRatio(601,3f);
                holder.limitedIcon.setLayoutParams(limitedIconParam);
                // The tag is what the convertView branch reads back, so it must be set before the
                // row is returned.
                view.setTag(holder);
            } else {
                view = inflater.inflate(R.layout.item_my_achieve_list, viewGroup, false);
                holder = new ViewHolder();
                holder.icon = view.findViewById(R.id.ivAchieveIcon);
                holder.title = view.findViewById(R.id.tvAchieveTitle);
                holder.progressBar = view.findViewById(R.id.progressBar);
                holder.finishIcon = view.findViewById(R.id.ivAchieveFinish);
                holder.limitedIcon = view.findViewById(R.id.ivLimited);
                view.setTag(holder);
            }
        } else {
            // Expects any row passed back here to have been built by this adapter and to carry a
            // ViewHolder tag.
            holder = (ViewHolder) view.getTag();
        }
        // 设置资源
        bindView(holder, i);
        return view;
    }
}
